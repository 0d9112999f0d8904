package io.unico.sdk.capture

/** The scope of a [StorageQuery]. */
enum class StorageScope {
    SECRET,
}
