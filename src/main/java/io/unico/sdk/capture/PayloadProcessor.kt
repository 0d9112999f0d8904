package io.unico.sdk.capture

fun interface PayloadProcessor {
    fun process(input: Payload): Any
}
