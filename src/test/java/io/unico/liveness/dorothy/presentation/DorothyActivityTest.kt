package io.unico.liveness.dorothy.presentation

import android.app.Activity
import io.unico.sdk.capture.DorothyActivityCallback
import io.unico.sdk.capture.DorothyParams
import io.unico.sdk.capture.DorothyResult
import io.unico.sdk.capture.ErrorCodes
import io.unico.sdk.capture.ErrorReport
import io.unico.sdk.capture.PredictResponseListener
import io.unico.sdk.capture.RetryFlowUseCase
import io.unico.sdk.capture.SessionFinishInfo
import io.unico.sdk.capture.TraceableError
import io.unico.sdk.capture.UnicoStackTrace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorothyActivityTest {
    @Test
    fun aStartThatFailsIsTracedAndEndsTheScreenWithUnexpectedError() {
        val results = mutableListOf<DorothyResult>()
        val traced = mutableListOf<TraceableError>()
        val callback = object : DorothyActivityCallback {
            override fun onStateChanged(value: Boolean) = Unit

            override fun onFinish(result: DorothyResult, info: SessionFinishInfo?, finish: () -> Unit) {
                results += result
                finish()
            }

            override fun requestPredict(payload: DorothyResult, listener: PredictResponseListener) = fail("no capture ran")
        }
        val trace = object : UnicoStackTrace {
            override fun report(error: TraceableError) {
                traced += error
            }

            override fun onError(report: ErrorReport) = Unit
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DorothyActivity.start(host, DorothyParams(listOf("unknown")), callback, object : RetryFlowUseCase {}, trace)

        // The action mapper's string table reaches a class that the program does not register, so the start fails
        val activity = Robolectric.buildActivity(DorothyActivity::class.java).setup().get()

        assertEquals(listOf(DorothyResult.Error(ErrorCodes.UnexpectedError.INSTANCE.code())), results)
        assertEquals(1, traced.size)
        assertTrue(activity.isFinishing)
    }
}
