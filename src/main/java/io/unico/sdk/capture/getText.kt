package io.unico.sdk.capture

/** A stored value that is read as a map of its fields. */
interface getText {
    fun onUserClosedCameraManually(): Map<String, Any?>
}
