package io.unico.sdk.capture

fun interface DoubleSource {
    fun value(): Double?
}
