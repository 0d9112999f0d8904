@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertSame
import org.junit.Test

class ProviderLoaderTest {

    // A provider future that is done only once the test runs it.
    private class PendingProvider(provider: ProcessCameraProvider) :
        FutureTask<ProcessCameraProvider>(Callable { provider }), ListenableFuture<ProcessCameraProvider> {
        override fun addListener(listener: Runnable, executor: Executor) = throw UnsupportedOperationException()
    }

    @Test(timeout = 10_000)
    fun loadWaitsWithoutHoldingTheCallersThread() = runBlocking {
        val provider = ProcessCameraProvider()
        val future = PendingProvider(provider)
        val loaded = async { ProviderLoader().load(future) }
        yield()
        future.run()
        assertSame(provider, loaded.await())
    }
}
