package io.unico.sdk.capture

fun interface KeyEventHandler {
    fun invoke(value: Any?): Any?
}
