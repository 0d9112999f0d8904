package io.unico.sdk.capture

/** A store of protected values, read by [StorageQuery]. */
interface SecureStorage {
    fun read(query: StorageQuery): String?
}
