package io.unico.sdk.capture

/** Loads a description, or null where there is none. */
interface DescriptionLoader {
    suspend fun loadValue(): String?
}
