/*
 * Runs one face-scan session and passes its outcome back through constructor callbacks. Building
 * the processor launches the session. When the session hands back a result, a completed scan goes
 * to the controller in a coroutine, and any other status cancels the session and is reported
 * through onResult. The listener given to the controller connects the controller's steps to the
 * session callback and to the owner's callbacks.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import io.unico.sdk.capture.CaptureOutcome as CaptureError
import io.unico.sdk.capture.FaceScanData
import io.unico.sdk.capture.PredictResponse as ScanResponse
import io.unico.sdk.capture.RetryFlowUseCase as SessionController
import io.unico.sdk.capture.FaceTecResultMapper as ScanResultMapper
import io.unico.sdk.capture.ErrorReporter as ScanValidator
import io.unico.sdk.capture.ScanSessionListener as SessionListener

internal class FaceScanProcessor(
    sessionId: String,
    private val context: Context,
    private val faceInference: Int,
    private val fetchResult: suspend (FaceScanData) -> ScanResponse?,
    private val onError: (CaptureError) -> Unit,
    private val onValidated: (Boolean) -> Unit,
    private val onResult: (FaceTecSessionResult, SessionFinishInfo) -> Unit,
    private val processKey: String,
    private val controller: SessionController,
    private val resultMapper: ScanResultMapper,
    private val validator: ScanValidator,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseScanProcessor(), FaceTecFaceScanProcessor, CoroutineScope {

    /**
     * The inference value reaches the controller before the session starts, so it is already set
     * when a result arrives.
     */
    init {
        controller.setFaceInference(faceInference)
        launchFaceTecSession(sessionId = sessionId)
    }

    /**
     * The context holds only the dispatcher, which is Dispatchers.IO by default, and no Job, so
     * launched coroutines have no parent and nothing here cancels them as a group.
     */
    override val coroutineContext: CoroutineContext get() = dispatcher

    override fun processSessionWhileFaceTecSDKWaits(
        result: FaceTecSessionResult,
        callback: FaceTecFaceScanResultCallback,
    ) {
        // The result goes to the base class before any branch, so this happens whichever outcome
        // follows.
        updateSessionResult(result)

        when {
            // Only a successful completion goes on to processing; every other status cancels the
            // session and reports the result.
            result.getStatus() == FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> true
            else -> false
        }.also { success ->
            try {
                when {
                    success -> handleResult(result, callback)
                    else -> {
                        callback.cancel()
                        notifyResult(result)
                    }
                }
            } catch (e: Exception) {
                // This catch sees only exceptions thrown synchronously. Exceptions inside the
                // coroutine started by handleResult do not reach it.
                record(e)
                onError(CaptureError.Failure(37))
            }
        }
    }

    private fun launchFaceTecSession(sessionId: String) {
        try {
            FaceTecSessionActivity.createAndLaunchSession(context, this, sessionId)
        } catch (e: Exception) {
            record(e)
            onError(CaptureError.Failure(37))
        }
    }

    /**
     * Reads the latest result back from the base class.
     */
    val faceTecSessionResult: FaceTecSessionResult?
        get() {
            return sessionResult()
        }

    private fun notifyResult(result: FaceTecSessionResult) {
        onResult(result, finishInfo)
    }

    /**
     * Built again on each read, so it shows the controller's state and metrics at the time of the
     * call.
     */
    val finishInfo: SessionFinishInfo
        get() = SessionFinishInfo(
            BaseScanProcessor.currentSession(),
            faceInference,
            controller.sessionState,
            controller.sessionMetrics,
        )

    private fun handleResult(
        result: FaceTecSessionResult,
        callback: FaceTecFaceScanResultCallback,
    ): Job {
        // The caller ignores the returned Job.
        return launch(coroutineContext) {
            controller.processSession(processKey, object : SessionListener {
                override fun auditTrail(): List<String> = result.getAuditTrailCompressedBase64().toList()
                // Maps the raw session result before handing it to the suspending fetch.
                override suspend fun fetchInfo(): ScanResponse? = fetchResult(mapSessionResult(result))
                override fun onValidatedResult(success: Boolean) { onValidated(success) }
                // Cancels the session first, then reports the result together with the current
                // finish info.
                override fun onCancel() { callback.cancel(); notifyResult(result = result) }
                override fun onNextStep(input: NextStepResponse) { callback.proceedToNextStep(input.payload.scanResultBlob()) }
                // The hint is not used; this always reports failure 37 and then cancels the
                // session.
                override fun onFailure(hint: ProcessingError) { onError(CaptureError.Failure(37)).also { callback.cancel(); } }
                override fun validate(): Boolean {
                    return mapSessionResult(result).let { data ->
                        validator.validateFields(data.faceScan.orEmpty(), data.auditTrail, data.lowQualityAuditTrail)
                    }.also { isValid ->
                        if (isValid) {
                            onError(CaptureError.Failure(43)).also { callback.cancel() }
                        }
                    }
                }
                override fun onDone() { }
            })
        }
    }

}
