package io.unico.sdk.capture

/** Receives the host's answer to a prediction request. */
interface PredictResponseListener {
    fun onResponse(response: PredictResponse)
}
