package io.unico.sdk.capture

fun interface MessageHandler {
    fun handle(value: String?): Boolean?
}
