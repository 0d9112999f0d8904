package io.unico.sdk.capture

fun interface FocusableSource {
    suspend fun getFocusable(): FocusableResult?
}
