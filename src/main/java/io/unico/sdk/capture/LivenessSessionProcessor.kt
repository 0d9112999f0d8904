/*
 * Starts a FaceTec session as soon as the processor is constructed. When the scan arrives, it
 * cancels the FaceTec callback and hands the result to onResult, or to onNextStep with a failure
 * step. Exceptions during launch or processing are recorded and become Failure(37).
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.BaseScanProcessor as BaseSessionProcessor
import io.unico.sdk.capture.CaptureOutcome as SessionStep
import io.unico.sdk.capture.SessionFinishInfo as CaptureData
import io.unico.sdk.capture.ErrorReporter as SessionGuard

/** Responsável pela captura biométrica via FaceTec. */
internal class LivenessSessionProcessor(
  sessionToken: String,
  private val context: Context,
  private val onNextStep: (nextStep: SessionStep) -> Unit,
  private val onResult: (result: FaceTecSessionResult, data: CaptureData) -> Unit,
  private val sessionGuard: SessionGuard
) : BaseSessionProcessor(), FaceTecFaceScanProcessor {
  /**
   * Because the launch runs in init, creating the processor opens the FaceTec session, and
   * sessionToken is never kept as a field.
   */
  init {
    launchSession(sessionToken)
  }

  private fun launchSession(sessionToken: String) {
    try {
      FaceTecSessionActivity.createAndLaunchSession(context, this, sessionToken)
    } catch (exception: Exception) {
      record(exception)
      onNextStep(SessionStep.Failure(37))
    }
  }

  override fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, faceScanResultCallback: FaceTecFaceScanResultCallback) {
    // The result is stored first, so lastResult() returns it even if a later step throws.
    updateSessionResult(sessionResult)

    try {
      faceScanResultCallback.cancel()
      val next: SessionStep

      if (CaptureSettings.Flags.isSessionGuardEnabled()) {
        next = FaceTecResultMapper.toNavigateUp(sessionResult)

        // A Success is sent to Failure(43) instead of onResult when validateFields returns true; a
        // null faceScan is checked as an empty string.
        if ((next is SessionStep.Success) && sessionGuard.validateFields(
            next.payload.faceScan.orEmpty(), next.payload.auditTrail,
            next.payload.lowQualityAuditTrail
          )) {
          onNextStep(SessionStep.Failure(43))
          return
        }
      }

      // Reached when the guard flag is off, when the mapped step is not Success, or when
      // validation returned false.
      onResult(sessionResult, defaultCaptureData())
    } catch (exception: Exception) {
      record(exception)
      onNextStep(SessionStep.Failure(37))
    }
  }

  fun lastResult(): FaceTecSessionResult? = sessionResult()

  companion object {
    /** Dados de captura contendo apenas a sessão atual. */
    @JvmStatic
    fun defaultCaptureData(): CaptureData {
      return CaptureData(BaseSessionProcessor.currentSession(), null, null, null)
    }
  }
}
