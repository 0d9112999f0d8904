package io.unico.sdk.capture

/** A key, and the value to resolve under it. */
class ResolveTarget(private val key: String, private val value: String?) {
    fun key(): String = key

    fun value(): String? = value
}
