package io.unico.sdk.capture

/** Sends a text for [getAttributeResolutionStack]; the result holds a value or an error. */
interface checkPermission {
    fun onSystemClosedCameraTimeoutSession(value: String?): getParentForAccessibility<*>
}
