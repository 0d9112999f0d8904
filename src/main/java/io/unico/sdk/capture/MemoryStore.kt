package io.unico.sdk.capture

/**
 * Keeps values in one process-wide HashMap; put replaces any earlier value under its key, and get
 * returns null for an unknown key.
 */
object MemoryStore : KeyValueStorage {
    private val values: MutableMap<String, Any> = HashMap()

    @JvmStatic
    fun getInstance(): MemoryStore = this

    override fun put(key: String, value: Any) {
        values[key] = value
    }

    override fun get(key: String): Any? = values[key]
}
