package io.unico.sdk.capture

fun interface ItemsHandler {
    fun handle(value: Any?): Any?
}
