package io.unico.sdk.capture

/** The store that a [KeyValueStore] is made over. */
interface StoreDelegate
