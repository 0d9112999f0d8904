package io.unico.sdk.capture

/** A stored value that is read as a map of its fields, or null when it has none. */
interface OptionalFieldMapSource {
    fun onSystemChangedTypeCameraTimeoutFaceInference(): Map<String, Any?>?
}
