package io.unico.sdk.capture

fun interface CharsEventHandler {
    fun invoke(value: Any?): Any?
}
