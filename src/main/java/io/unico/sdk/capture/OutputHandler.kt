package io.unico.sdk.capture

fun interface OutputHandler {
    fun handle(value: Any?): Any?
}
