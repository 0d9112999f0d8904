package io.unico.sdk.capture

/** Values kept under string keys; [MemoryStore] keeps them in memory. */
interface KeyValueStorage {
    fun put(key: String, value: Any)

    fun get(key: String): Any?

    fun putBoolean(key: String, value: Boolean) = put(key, value)
}
