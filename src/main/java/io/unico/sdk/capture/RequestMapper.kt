package io.unico.sdk.capture

fun interface RequestMapper {
    fun map(value: Any?): Any?
}
