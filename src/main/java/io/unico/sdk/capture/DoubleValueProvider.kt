package io.unico.sdk.capture

fun interface DoubleValueProvider {
    fun readValue(): Double?
}
