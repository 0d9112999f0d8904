package io.unico.sdk.capture

fun interface KeyMapper {
    fun getValue(key: String): String?
}
