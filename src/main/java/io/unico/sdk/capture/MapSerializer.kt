package io.unico.sdk.capture

fun interface MapSerializer {
    fun serialize(map: Map<Any, Any>): String
}
