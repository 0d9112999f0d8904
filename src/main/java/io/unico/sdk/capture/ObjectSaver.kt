package io.unico.sdk.capture

/** Writes the object that a [KeyValueStore] keeps under a key. */
fun interface ObjectSaver {
    fun saveObject(key: String, value: Any)
}
