package io.unico.sdk.capture

/** One value to keep in a [ValueStorage], under its key. */
class StorageEntry(val key: String, val value: Any)
