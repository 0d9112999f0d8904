package io.unico.sdk.capture

fun interface Startable {
    fun start(): Boolean
}
