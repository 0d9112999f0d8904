package io.unico.sdk.capture

/** Where a capture event comes from. */
class EventOrigin(val name: String)
