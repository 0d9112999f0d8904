package io.unico.sdk.capture

fun interface SelfieRequester {
    suspend fun requestSelfie(): String?
}
