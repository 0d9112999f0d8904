package io.unico.sdk.capture

/** Gives a flag. */
interface BooleanSource {
    fun fetch(): Boolean?

    fun read(): Boolean
}
