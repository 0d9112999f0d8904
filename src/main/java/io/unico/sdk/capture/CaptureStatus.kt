package io.unico.sdk.capture

/** Where a capture stands: what [StateProvider] reads. */
interface CaptureStatus {
    fun isSessionClosed(): Boolean

    fun isLivenessCheckCompleted(): Boolean

    fun isFaceCaptureDisplayed(): Boolean
}
