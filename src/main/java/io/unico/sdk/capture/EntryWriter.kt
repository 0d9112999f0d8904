/*
 * Hands each accepted StoredEntry straight to the shared EntryStore through addEntry.
 */
package io.unico.sdk.capture

class EntryWriter(private val store: EntryStore) {
    fun accept(entry: StoredEntry) {
        store.addEntry(entry)
    }
}
