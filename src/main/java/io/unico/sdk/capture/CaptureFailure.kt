package io.unico.sdk.capture

/** A failure of the capture, with the code and the message that [ErrorHintListener] passes on. */
interface CaptureFailure {
    fun errorCode(): Int

    fun getMessage(): String
}
