package io.unico.sdk.capture

interface EntryDataSource {
    fun process(key: String)

    fun accept(entry: DataEntry): Boolean

    fun lookup(key: String): List<Any>?
}
