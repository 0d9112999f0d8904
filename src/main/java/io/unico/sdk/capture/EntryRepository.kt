package io.unico.sdk.capture

interface EntryRepository {
    fun process(key: String)

    fun accept(entry: DataEntry): Boolean

    fun lookup(key: String): List<Any>?
}
