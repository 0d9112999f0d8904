package io.unico.sdk.capture

fun interface StringEventHandler {
    fun invoke(value: Any?): Any?
}
