package io.unico.sdk.capture

/** Resolves a name from its key and an encoded value, as [ContentView] asks. */
fun interface EncodedNameResolver {
    fun resolve(name: String, encoded: String): String?
}
