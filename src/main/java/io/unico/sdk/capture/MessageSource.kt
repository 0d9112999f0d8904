package io.unico.sdk.capture

fun interface MessageSource {
    fun invoke(label: String): String?
}
