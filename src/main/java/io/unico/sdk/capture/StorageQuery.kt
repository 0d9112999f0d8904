package io.unico.sdk.capture

/** Which value a [SecureStorage] read asks for: its key, in a scope. */
class StorageQuery(val key: String, val scope: StorageScope)
