package io.unico.sdk.capture

/** Reads a text from the values that [getAttributeResolutionStack] holds. */
interface sendOrderedBroadcastAsUser {
    fun onSystemClosedCameraTimeoutSession(values: Map<String, Any>): String?
}
