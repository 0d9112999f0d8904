package io.unico.sdk.capture

/** Takes a capture error from [getAttributeResolutionStack]; null when it gives no answer. */
interface startForegroundService {
    fun onSystemClosedCameraTimeoutSession(error: getString): Boolean?
}
