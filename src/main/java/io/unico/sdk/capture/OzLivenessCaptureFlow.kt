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

    override val coroutineContext: CoroutineContext
        get() = context

    init {
        controller.setTimeout(timeout)
    }

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleActivityResult(result)
    }

    // A successful capture continues with the session request; any other outcome is reported and the activity closed.
    private fun handleActivityResult(result: ActivityResult) {
        when (val outcome = LivenessResultParser(ResultPayload(result.resultCode)).parse(result.data)) {
            is LivenessOutcome.Captured -> startSession(outcome)
            else -> {
                notifyListener(outcome)
                activity.finish()
            }
        }
    }

    private fun startSession(outcome: LivenessOutcome) {
        launch(coroutineContext) {
            controller.requestSession(startName, CameraTimeoutCallback(this@OzLivenessCaptureFlow, outcome))
        }
    }

    private fun notifyListener(outcome: LivenessOutcome) {
        val livenessListener = listener ?: return
        livenessListener.onCaptureResult(
            outcome,
            buildCaptureDetails(),
            activity::finish
        )
    }

    private fun buildCaptureDetails(): CaptureDetails =
        CaptureDetails(
            CaptureFlow.flowInfo(),
            timeout,
            controller.sessionData(),
            controller.requestData()
        )

    fun start() {
        launcher.launch(OzLivenessSDK.createStartIntent(actions))
    }
}
