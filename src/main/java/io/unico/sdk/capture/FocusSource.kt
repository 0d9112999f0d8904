package io.unico.sdk.capture

fun interface FocusSource {
    suspend fun load(): FocusResult?
}
