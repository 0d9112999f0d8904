package io.unico.sdk.capture

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction

class OzLivenessCapture(
    private val activity: DorothyActivity,
    private val ozActions: List<OzAction>,
    private val event: LivenessResultListener?,
    private val resultHandler: LivenessResultValidator
) : LivenessCapture() {

    private val start: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val livenessResponse = LivenessResultParser(ResultInput(result.resultCode))
                .parse(result.data)

            handleResult(livenessResponse)
            if (livenessResponse !is LivenessResult.Success) {
                activity.finish()
            }
        }

    fun startCapture() {
        val intent = OzLivenessSDK.createStartIntent(ozActions)
        start.launch(intent)
    }

    private fun handleResult(response: LivenessResult) {
        val rejected = CaptureSettings.Default.isValidationEnabled() &&
                response is LivenessResult.Success &&
                resultHandler.isRejected(
                    response.data().key(),
                    response.data().value()
                )

        if (rejected) {
            handleResult(LivenessResult.Failure(43))
            return
        }
        event?.onLivenessResult(
            response,
            buildMetadata(),
            FinishHostAction(this)
        )
    }

    private fun buildMetadata(): CaptureMetadata = CaptureMetadata(
        LivenessCapture.defaultSource(),
        null,
        null,
        null
    )

    private class FinishHostAction(private val focus: OzLivenessCapture) : () -> Unit {
        override fun invoke() {
            focus.activity.finish()
        }
    }
}
