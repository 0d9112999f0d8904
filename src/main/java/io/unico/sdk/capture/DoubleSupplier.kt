package io.unico.sdk.capture

fun interface DoubleSupplier {
    fun supply(): Any?
}
