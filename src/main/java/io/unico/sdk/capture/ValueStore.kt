package io.unico.sdk.capture

interface ValueStore {
    fun <T> get(key: String): T?

    fun <T> put(key: String, value: T)
}
