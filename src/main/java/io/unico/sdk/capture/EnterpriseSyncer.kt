package io.unico.sdk.capture

fun interface EnterpriseSyncer {
    fun sync(): Boolean
}
