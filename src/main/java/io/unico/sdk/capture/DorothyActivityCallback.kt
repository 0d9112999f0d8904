package io.unico.sdk.capture

/** What the host hears from the liveness screen: its state, the prediction it asks for and the end, with the capture's metadata. */
interface DorothyActivityCallback {
    fun onStateChanged(value: Boolean)

    fun onFinish(result: DorothyResult, info: SessionFinishInfo?, finish: () -> Unit)

    fun requestPredict(payload: DorothyResult, listener: PredictResponseListener)
}
