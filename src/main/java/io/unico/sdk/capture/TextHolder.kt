package io.unico.sdk.capture

/** Holds a text. */
fun interface TextHolder {
    fun text(): String
}
