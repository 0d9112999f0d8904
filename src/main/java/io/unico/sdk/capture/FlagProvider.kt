package io.unico.sdk.capture

fun interface FlagProvider {
    fun getFlag(): Boolean
}
