package io.unico.sdk.capture

/** Reads the string that a [KeyValueStore] keeps under a scope. */
fun interface StringLoader {
    fun loadString(scope: String): String?
}
