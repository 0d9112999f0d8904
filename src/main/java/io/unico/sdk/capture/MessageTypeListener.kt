package io.unico.sdk.capture

fun interface MessageTypeListener {
    fun onMessageType(type: MessageType)
}
