package io.unico.sdk.capture

/** Keeps the id of the last creation. */
interface CreationStore {
    fun save(id: String)
}
