package io.unico.sdk.capture

/** Sends the indexed requests that [getAttributeResolutionStack] collected; the result holds a value or an error. */
interface FilesDirHandler {
    fun onSystemClosedCameraTimeoutSession(requests: List<getExternalFilesDir>): getParentForAccessibility<*>
}
