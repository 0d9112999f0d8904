package io.unico.sdk.capture

/** What the host hears from the face scan screen: the prediction it is asked for and the end of the capture. */
interface CaptureCallbacks {
    fun onActivityDestroyed()

    fun onCaptureFinished(outcome: CaptureOutcome, info: SessionFinishInfo?, finish: () -> Unit = {})

    fun requestPredictResponse(payload: FaceScanData, callback: PredictResponseListener)

    fun onPredictResult(predicted: Boolean)
}
