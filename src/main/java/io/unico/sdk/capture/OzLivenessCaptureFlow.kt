/*
 * Runs one liveness capture and what follows it. Constructing the flow registers an
 * activity-result launcher on the given activity, and start() uses it to open the capture screen
 * for the listed actions. The returned result becomes an outcome. A success hands the session name
 * and a callback object to the controller on a coroutine. Any other outcome goes to the optional
 * listener with capture details, and then the activity closes.
 */
package io.unico.sdk.capture

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.unico.sdk.capture.BaseScanProcessor as CaptureFlow
import io.unico.sdk.capture.DorothyActivityCallback as CaptureResultListener
import io.unico.sdk.capture.DorothyResult as LivenessOutcome
import io.unico.sdk.capture.ErrorReporter as CaptureResultHandler
import io.unico.sdk.capture.PredictResponse as SessionResponse
import io.unico.sdk.capture.RetryFlowUseCase as LivenessSessionController
import io.unico.sdk.capture.SessionFinishInfo as CaptureDetails

internal class OzLivenessCaptureFlow(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val listener: CaptureResultListener?,
    private val timeout: Int,
    private val sessionFunction: suspend (LivenessOutcome) -> SessionResponse,
    private val callback: (Boolean) -> Unit,
    private val startName: String,
    private val sessionDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val controller: LivenessSessionController,
    private val result: CaptureResultHandler,
    private val context: CoroutineDispatcher = Dispatchers.IO
) : CaptureFlow(), CoroutineScope {

    /**
     * The scope's context is only the supplied dispatcher, IO by default, with no Job of its own.
     */
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Property initializers and init blocks run in declaration order, so the timeout reaches the
     * controller before the launcher below is registered.
     */
    init {
        controller.setFaceInference(timeout)
    }

    /**
     * AndroidX requires this registration before the activity reaches STARTED, so the flow must be
     * built early in the activity's lifecycle.
     */
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(result)
    }

    // A successful capture continues with the session request; any other outcome is reported and the activity closed.
    private fun handleActivityResult(result: ActivityResult) {
        when (val outcome = LivenessOutcome.fromActivityResult(result.resultCode, result.data)) {
            is LivenessOutcome.Success -> startSession(outcome)
            else -> {
                notifyListener(outcome)
                activity.finish()
            }
        }
    }

    private fun startSession(outcome: LivenessOutcome) {
        // The coroutine runs on the constructor's dispatcher, IO unless overridden.
        launch(coroutineContext) {
            // The callback carries this flow and the outcome, which it later reads through the
            // companion accessors.
            controller.processSession(startName, CameraTimeoutCallback(this@OzLivenessCaptureFlow, outcome))
        }
    }

    private fun notifyListener(outcome: LivenessOutcome) {
        // With no listener the outcome is dropped silently.
        val livenessListener = listener ?: return
        livenessListener.onFinish(
            outcome,
            buildCaptureDetails(),
            activity::finish
        )
    }

    /**
     * The details are rebuilt on each call, so they hold the controller's state and metrics at the
     * moment of reporting.
     */
    private fun buildCaptureDetails(): CaptureDetails =
        CaptureDetails(
            CaptureFlow.currentSession(),
            timeout,
            controller.sessionState,
            controller.sessionMetrics
        )

    fun start() {
        // This only works after construction has registered the launcher.
        launcher.launch(OzLivenessSDK.createStartIntent(actions))
    }

    companion object {
        // The session listener (CameraTimeoutCallback) and the decompiled coroutine steps reach the flow's parts through these.
        @JvmStatic fun start(flow: OzLivenessCaptureFlow): DorothyActivity = flow.activity
        @JvmStatic fun dispatcher(flow: OzLivenessCaptureFlow): CoroutineDispatcher = flow.sessionDispatcher
        @JvmStatic fun validator(flow: OzLivenessCaptureFlow): CaptureResultHandler = flow.result
        @JvmStatic fun setState(flow: OzLivenessCaptureFlow, state: LivenessOutcome) = flow.notifyListener(state)
        @JvmStatic fun toggleHandler(flow: OzLivenessCaptureFlow): (Boolean) -> Unit = flow.callback
        @JvmStatic fun processor(flow: OzLivenessCaptureFlow): suspend (LivenessOutcome) -> SessionResponse = flow.sessionFunction
    }
}
