package io.unico.sdk.capture

/** A stored value that is read as a map of its fields. */
interface FieldMapSource {
    fun AcessoBioListener(): Map<String, Any?>
}
