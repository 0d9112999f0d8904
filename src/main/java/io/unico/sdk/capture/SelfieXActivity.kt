/*
 * Implements StringListRepository by passing load and save straight to the given
 * StringListStorage, with no caching.
 */
package io.unico.sdk.capture

class SelfieXActivity(private val storage: StringListStorage) : StringListRepository {
    override fun load(): List<String>? {
        return storage.read()
    }

    override fun save(list: List<String>) {
        storage.write(list)
    }

}
