package io.unico.sdk.capture

/** Gives a value shown on the document screen. */
interface DocumentSource {
    fun value(): Any
}
