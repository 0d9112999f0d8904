package io.unico.sdk.capture

/** Reads the object that a [KeyValueStore] keeps under a scope. */
interface ObjectLoader {
    fun <T> loadObject(scope: String): T?
}
