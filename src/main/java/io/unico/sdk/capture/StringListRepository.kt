package io.unico.sdk.capture

interface StringListRepository {
    fun load(): List<String>?

    fun save(list: List<String>)
}
