/*
 * Gives read access to an EntryStore by passing getEntries straight through.
 */
package io.unico.sdk.capture

class EntryReader(private val store: EntryStore) {
    fun getEntries(): List<StoredEntry> {
        return store.getEntries()
    }
}
