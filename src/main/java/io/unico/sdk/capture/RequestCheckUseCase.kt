package io.unico.sdk.capture

/** Maps a value to the answer of a check. */
interface RequestCheckUseCase {
    fun apply(value: Any?): Any?
}
