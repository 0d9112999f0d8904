package io.unico.sdk.capture

/** A list of keyed entries, as [ClientInfoUpdater] reads them. */
interface EntryList {
    interface Entry {
        fun key(): String

        fun value(): Any?
    }
}
