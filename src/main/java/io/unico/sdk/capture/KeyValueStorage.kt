package io.unico.sdk.capture

/** Values kept under string keys; [MemoryStore] keeps them in memory. */
interface KeyValueStorage {
    fun put(key: String, value: Any)

    fun get(key: String): Any?

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun putString(key: String, value: String) = put(key, value)

    fun getString(key: String): String? = get(key) as? String

    /** The string under [key], or [default] when there is none. */
    fun isAvailable(key: String, default: String): String? = getString(key) ?: default
}
