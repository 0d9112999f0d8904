package io.unico.sdk.capture

/** Tells whether a thing is supported. */
fun interface SupportFlag {
    fun isSupported(): Boolean
}
