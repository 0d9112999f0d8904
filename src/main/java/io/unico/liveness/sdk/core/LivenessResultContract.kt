package io.unico.liveness.sdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import io.unico.liveness.sdk.core.model.OzAction

/**
 * Activity result contract that starts the liveness flow for the given actions
 * and maps the returned result code to a [LivenessResult].
 */
class LivenessResultContract : ActivityResultContract<List<OzAction>, LivenessResult>() {
    override fun createIntent(context: Context, input: List<OzAction>): Intent =
        OzLivenessSDK.createStartIntent(input)

    override fun parseResult(resultCode: Int, intent: Intent?): LivenessResult =
        when (resultCode) {
            Activity.RESULT_OK -> {
                val result = OzLivenessSDK.getResultFromIntent(intent).let {
                    if (it.isNullOrEmpty()) {
                        null
                    } else {
                        it
                    }
                }
                LivenessResult.Success(result)
            }
            // Result code for a timed-out flow
            12 -> LivenessResult.Timeout
            // Result code for a flow closed by the user
            13 -> LivenessResult.UserClosed
            else ->
                LivenessResult.Error(resultCode, OzLivenessSDK.getErrorFromIntent(intent))
        }
}
