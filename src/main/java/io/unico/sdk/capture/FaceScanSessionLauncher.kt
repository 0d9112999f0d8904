/*
 * Starts a FaceTec face-scan session as soon as an instance is built, and serves as that session's
 * processor. The scan result goes to onResult. A launch error and any error while handling the
 * result both go to onFailure.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

class FaceScanSessionLauncher(
    sessionToken: String,
    private val context: Context,
    private val onResult: (FaceTecSessionResult) -> Unit,
    private val onFailure: () -> Unit,
) : FaceTecFaceScanProcessor {

    /**
     * Runs during construction, so the session starts before the constructor returns, with `this`
     * handed to the SDK while still initialising.
     */
    init {
        launchSession(sessionToken)
    }

    private fun launchSession(sessionToken: String) {
        try {
            FaceTecSessionActivity.createAndLaunchSession(
                context,
                this,
                sessionToken,
            )
        } catch (e: Exception) {
            onFailure()
        }
    }

    override fun processSessionWhileFaceTecSDKWaits(
        sessionResult: FaceTecSessionResult,
        faceScanResultCallback: FaceTecFaceScanResultCallback,
    ) {
        try {
            // Cancels the SDK's wait before reporting, so nothing is sent back to the SDK. If
            // onResult then throws, onFailure runs after the cancel has already happened.
            faceScanResultCallback.cancel()
            onResult(sessionResult)
        } catch (e: Exception) {
            onFailure()
        }
    }
}
