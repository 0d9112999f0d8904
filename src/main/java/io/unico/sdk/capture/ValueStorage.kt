package io.unico.sdk.capture

/** Keeps lists of values under keys; [SharedPreferencesStorage] is the one the program writes. */
interface ValueStorage {
    fun load(key: String): List<Any>?

    fun save(data: StorageEntry): Boolean

    fun clear(key: String)
}
