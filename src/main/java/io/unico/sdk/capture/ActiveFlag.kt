package io.unico.sdk.capture

/** Tells whether a thing is active. */
fun interface ActiveFlag {
    fun isActive(): Boolean
}
