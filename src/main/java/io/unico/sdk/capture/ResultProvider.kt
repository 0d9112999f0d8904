package io.unico.sdk.capture

/** Gives the result of a capture workflow; [CaptureSession] is one. */
interface ResultProvider {
    suspend fun getResult(): String
}
