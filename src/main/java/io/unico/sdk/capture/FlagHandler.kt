package io.unico.sdk.capture

fun interface FlagHandler {
    fun handle(value: Any?): Any?
}
