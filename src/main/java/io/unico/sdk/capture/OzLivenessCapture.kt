/*
 * Runs a liveness capture from a DorothyActivity. startCapture builds an intent from the OzAction
 * list and launches it through a launcher registered at construction. The returned DorothyResult
 * goes to handleResult, which swaps a Success for Error(43) when the session guard flag is on and
 * validateEntries returns true. The result is then passed to the listener with session metadata
 * and a callback that finishes the activity.
 */
package io.unico.sdk.capture

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.sdk.capture.BaseScanProcessor as LivenessCapture
import io.unico.sdk.capture.DorothyActivityCallback as LivenessResultListener
import io.unico.sdk.capture.DorothyResult as LivenessResult
import io.unico.sdk.capture.ErrorReporter as LivenessResultValidator
import io.unico.sdk.capture.SessionFinishInfo as CaptureMetadata

class OzLivenessCapture(
    private val activity: DorothyActivity,
    private val ozActions: List<OzAction>,
    private val event: LivenessResultListener?,
    private val resultHandler: LivenessResultValidator
) : LivenessCapture() {

    /**
     * androidx requires registerForActivityResult before the activity reaches STARTED, so this
     * object must be constructed early in the activity's lifecycle.
     */
    private val start: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val livenessResponse = LivenessResult.fromActivityResult(result.resultCode, result.data)

            handleResult(livenessResponse)
            // On success the activity stays open; closing it is left to the listener through
            // FinishHostAction.
            if (livenessResponse !is LivenessResult.Success) {
                activity.finish()
            }
        }

    fun startCapture() {
        val intent = OzLivenessSDK.createStartIntent(ozActions)
        start.launch(intent)
    }

    private fun handleResult(response: LivenessResult) {
        val rejected = CaptureSettings.Flags.isSessionGuardEnabled() &&
                response is LivenessResult.Success &&
                resultHandler.validateEntries(
                    response.key(),
                    response.value()
                )

        if (rejected) {
            // The recursion stops after one level because an Error result never passes the Success
            // check.
            handleResult(LivenessResult.Error(43))
            return
        }
        event?.onFinish(
            response,
            buildMetadata(),
            FinishHostAction(this)
        )
    }

    private fun buildMetadata(): CaptureMetadata = CaptureMetadata(
        LivenessCapture.currentSession(),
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
