package io.unico.sdk.capture

/** Caches the session in the [LocalStorage]. */
class SessionCache(private val storage: LocalStorage)
