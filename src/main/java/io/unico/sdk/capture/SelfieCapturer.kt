package io.unico.sdk.capture

fun interface SelfieCapturer {
    suspend fun captureSelfie(): String?
}
