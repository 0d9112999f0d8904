package io.unico.sdk.capture

fun interface ResultHandler {
    fun handle(value: Any?): Any?
}
