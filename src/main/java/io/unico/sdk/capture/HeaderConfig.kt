package io.unico.sdk.capture

fun interface HeaderConfig {
    /** The header that every request carries, as name and value. */
    fun headerPair(): Pair<String, String>
}
