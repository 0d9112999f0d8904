package io.unico.sdk.capture

/** Reads whether capturing is enabled; [CaptureSettings.isEnabled] asks it. */
interface CaptureQuery {
    fun isEnabled(): Boolean
}
