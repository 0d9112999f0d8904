package io.unico.sdk.capture

/** Takes the loaded parameters from [getAttributeResolutionStack]; null when it gives no answer. */
interface StyledAttributesHandler {
    fun onSystemClosedCameraTimeoutSession(attributes: obtainStyledAttributes): Boolean?
}
