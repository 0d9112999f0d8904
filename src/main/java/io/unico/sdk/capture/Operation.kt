package io.unico.sdk.capture

fun interface Operation {
    fun execute(param: Any?): Any
}
