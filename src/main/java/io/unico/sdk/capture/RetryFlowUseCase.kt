package io.unico.sdk.capture

/**
 * The host's retry flow, handed on to the liveness screens with its parameters. On the face scan
 * screen it drives the session; by default it asks the host's prediction once and ends the session.
 */
interface RetryFlowUseCase {
    val sessionState: String? get() = null

    val sessionMetrics: String? get() = null

    fun setFaceInference(faceInference: Int) = Unit

    /** A session whose scan data is incomplete stops at [ScanSessionListener.validate]. */
    suspend fun processSession(key: String, listener: ScanSessionListener) {
        if (listener.validate()) return
        val response = listener.fetchInfo()
        if (response == null) {
            listener.onFailure(ProcessingError(key))
            return
        }
        listener.onValidatedResult(response.approved)
        listener.onCancel()
        listener.onDone()
    }
}
