package io.unico.sdk.capture

/** Reads the string that a [KeyValueStore] keeps under a scope for an environment. */
fun interface ScopedStringLoader {
    fun loadScopedString(scope: String, environment: String): String?
}
