package io.unico.sdk.capture

/** Makes the [CaptureRecorder] that [CaptureRecorderHolder] keeps. */
fun interface CaptureRecorderFactory {
    fun create(): CaptureRecorder
}
