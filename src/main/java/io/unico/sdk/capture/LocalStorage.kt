package io.unico.sdk.capture

interface LocalStorage {
    fun getStringSet(key: String): Set<String>?

    fun remove(key: String)

    companion object {
        /** A [LocalStorage] over the lists that a [ValueStorage] keeps. */
        operator fun invoke(storage: ValueStorage): LocalStorage = object : LocalStorage {
            override fun getStringSet(key: String) = storage.load(key)?.map { it.toString() }?.toSet()

            override fun remove(key: String) = storage.clear(key)
        }
    }
}
