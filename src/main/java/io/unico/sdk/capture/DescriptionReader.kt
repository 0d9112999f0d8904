package io.unico.sdk.capture

/** Reads a description at once. */
interface DescriptionReader {
    fun readValue(): String
}
