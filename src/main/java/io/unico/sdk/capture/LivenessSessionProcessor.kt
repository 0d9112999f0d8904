package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

/** Responsável pela captura biométrica via FaceTec. */
internal class LivenessSessionProcessor(
  sessionToken: String,
  private val context: Context,
  private val onNextStep: (nextStep: SessionStep) -> Unit,
  private val onResult: (result: FaceTecSessionResult, data: CaptureData) -> Unit,
  private val sessionGuard: SessionGuard
) : BaseSessionProcessor(), FaceTecFaceScanProcessor {
  init {
    launchSession(sessionToken)
  }

  private fun launchSession(sessionToken: String) {
    try {
      FaceTecSessionActivity.createAndLaunchSession(context, this, sessionToken)
    } catch (exception: Exception) {
      onNextStep(SessionStep.Error(37))
    }
  }

  override fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, faceScanResultCallback: FaceTecFaceScanResultCallback) {
    storeResult(sessionResult)

    try {
      faceScanResultCallback.cancel()
      val next: SessionStep

      if (CaptureSettings.Flags.isSessionGuardEnabled()) {
        SessionResultMapper()
        next = SessionResultMapper.map(sessionResult)

        if ((next is SessionStep.Proceed) && sessionGuard.isBlocked(
            next.payload().id(), next.payload().type(),
            next.payload().value()
          )) {
          onNextStep(SessionStep.Error(43))
          return
        }
      }

      onResult(sessionResult, defaultCaptureData())
    } catch (exception: Exception) {
      onNextStep(SessionStep.Error(37))
    }
  }

  fun lastResult(): FaceTecSessionResult? = super.storedResult()

  companion object {
    /** Dados de captura contendo apenas a sessão atual. */
    @JvmStatic
    fun defaultCaptureData(): CaptureData {
      return CaptureData(BaseSessionProcessor.currentSession(), null, null, null)
    }
  }
}
