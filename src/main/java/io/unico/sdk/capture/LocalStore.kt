package io.unico.sdk.capture

interface LocalStore {
    fun read(): String?

    fun store(content: String?)
}
