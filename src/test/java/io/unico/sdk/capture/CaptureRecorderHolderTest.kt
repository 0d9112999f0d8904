package io.unico.sdk.capture

import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CaptureRecorderHolderTest {

    @Test
    fun aCallerWaitingOnTheLockGetsTheRecorderAlreadyMade() {
        val release = CountDownLatch(1)
        val made = AtomicInteger()
        val factory = CaptureRecorderFactory {
            made.incrementAndGet()
            release.await()
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CaptureRecorder::class.java)) { _, _, _ -> null } as CaptureRecorder
        }
        var first: CaptureRecorder? = null
        var second: CaptureRecorder? = null
        val firstCaller = Thread { first = CaptureRecorderHolder.initialize(factory) }
        val secondCaller = Thread { second = CaptureRecorderHolder.initialize(factory) }

        firstCaller.start()
        while (made.get() == 0) Thread.sleep(1)
        secondCaller.start()
        while (secondCaller.state != Thread.State.BLOCKED) Thread.sleep(1)
        release.countDown()
        firstCaller.join()
        secondCaller.join()

        assertEquals(1, made.get())
        assertSame(first, second)
    }
}
