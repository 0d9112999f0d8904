package io.unico.sdk.capture

fun interface MapConsumer {
    fun handle(map: Map<String, Any?>): Any
}
