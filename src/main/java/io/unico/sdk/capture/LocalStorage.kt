package io.unico.sdk.capture

interface LocalStorage {
    fun getStringSet(key: String): Set<String>?

    fun remove(key: String)
}
