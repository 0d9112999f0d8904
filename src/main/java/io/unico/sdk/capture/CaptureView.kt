package io.unico.sdk.capture

/** The capture view that [CaptureSettings] enables and disables. */
interface CaptureView {
    fun setEnabled(enabled: Boolean)
}
