package io.unico.sdk.capture

/** Takes the value that [getAttributeResolutionStack] reads from its [isRestricted]. */
interface startInstrumentation {
    fun onSystemClosedCameraTimeoutSession(value: Any?)
}
