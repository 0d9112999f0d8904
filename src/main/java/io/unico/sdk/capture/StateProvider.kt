package io.unico.sdk.capture

/**
 * Builds a CaptureState snapshot from three source queries: session closed, liveness check
 * completed and face capture displayed. Every other position is filled with false or an empty
 * string, and getState simply returns currentState.
 */
class StateProvider(private val source: CaptureStatus) : CaptureStateSource {
    override fun currentState(): CaptureState {
        // Each call queries the source again, so a snapshot reflects the source at the moment of
        // the call.
        val sessionClosed = source.isSessionClosed()
        val livenessCheckCompleted = source.isLivenessCheckCompleted()
        val faceCaptureDisplayed = source.isFaceCaptureDisplayed()
        return CaptureState(
                false,
                faceCaptureDisplayed,
                false,
                livenessCheckCompleted,
                "",
                "",
                sessionClosed,
                false,
                false
        )
    }

    fun getState(): CaptureState = currentState()
}
