package io.unico.sdk.capture

/** Writes the string that a [KeyValueStore] keeps under a scope. */
fun interface StringSaver {
    fun saveString(scope: String, value: String)
}
