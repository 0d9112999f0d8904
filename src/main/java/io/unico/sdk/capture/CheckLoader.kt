package io.unico.sdk.capture

fun interface CheckLoader {
    suspend fun load(): StyleResult?
}
