package io.unico.sdk.capture

fun interface CaptureErrorHandler {
    fun onError(error: CaptureError)
}
