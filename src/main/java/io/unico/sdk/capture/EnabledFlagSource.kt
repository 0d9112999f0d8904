package io.unico.sdk.capture

fun interface EnabledFlagSource {
    fun readEnabledFlag(): Boolean
}
