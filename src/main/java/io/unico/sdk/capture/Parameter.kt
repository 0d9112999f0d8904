package io.unico.sdk.capture

/** One parameter of a capture: its key and its value. */
interface Parameter {
    fun type(): ParameterKey

    fun value(): Any
}
