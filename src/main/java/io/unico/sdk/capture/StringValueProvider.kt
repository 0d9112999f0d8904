package io.unico.sdk.capture

fun interface StringValueProvider {
    fun provide(first: String, second: String): String?
}
