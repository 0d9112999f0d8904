package io.unico.sdk.capture

/** Gives the [CaptureResult] that [CaptureErrorMapper] falls back to. */
interface CaptureResultProvider {
    fun provide(): CaptureResult<*>
}
