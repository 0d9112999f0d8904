package io.unico.sdk.capture

fun interface StringValueSource {
    fun read(first: String, second: String): String?
}
