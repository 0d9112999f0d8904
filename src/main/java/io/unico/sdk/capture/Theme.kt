package io.unico.sdk.capture

fun interface Theme {
    suspend fun load(): StyleResult?
}
