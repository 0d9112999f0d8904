package io.unico.sdk.capture

/** Whether a message matched what [MessageTypeResolver] looks for. */
enum class MessageType {
    MATCHED, OTHER
}
