package io.unico.sdk.capture

/** Handles the size changes that [getAttributeResolutionStack] is given, and its close. */
interface SizeChangeHandler {
    fun onSystemClosedCameraTimeoutSession(changed: onSizeChanged): Boolean
    fun onUserClosedCameraManually()
}
