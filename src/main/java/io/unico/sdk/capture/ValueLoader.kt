package io.unico.sdk.capture

/** Loads the value for a key and keeps it. */
interface ValueLoader {
    suspend fun load(s: String)
}
