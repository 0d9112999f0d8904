/*
 * Adapts lambdas into an AnalysisListener so AnalysisRequest.run can take callbacks, forwarding
 * each event to its matching function.
 */
package io.unico.liveness.sdk.analysis

import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.exceptions.OzException

class CallbackAnalysisListener(
    private val onErrorCallback: (Exception) -> Unit,
    private val onSuccessCallback: (RequestResult) -> Unit,
    private val onStatusCallback: ((AnalysisRequest.AnalysisStatus) -> Unit)?
) :
    AnalysisRequest.AnalysisListener {
    override fun onStatusChange(status: AnalysisRequest.AnalysisStatus) {
        // When no status callback was given, status updates are dropped.
        onStatusCallback?.invoke(status)
    }

    override fun onSuccess(analysisResult: RequestResult) {
        onSuccessCallback(analysisResult)
    }

    override fun onError(ex: OzException) {
        // The OzException reaches the callback typed as a plain Exception.
        onErrorCallback(ex)
    }
}
