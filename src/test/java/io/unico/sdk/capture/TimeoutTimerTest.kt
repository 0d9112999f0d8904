package io.unico.sdk.capture

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeoutTimerTest {

    @Test
    fun aRestartedTimeoutIsTheOneThatCancelStops() {
        var fired = 0
        val timer = TimeoutTimer { fired++ }
        timer.startTimeout(1000L)
        timer.startTimeout(1000L)

        timer.cancelTimeout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(0, fired)
    }
}
