package io.unico.sdk.capture

/** What the host hears from the liveness screen: its state, the prediction it asks for and the end. */
interface DorothyActivityCallback {
    fun onStateChanged(value: Boolean)

    fun onFinish(result: DorothyResult, response: PredictResponse?, finish: () -> Unit)

    fun requestPredict(payload: DorothyResult, listener: PredictResponseListener)
}
