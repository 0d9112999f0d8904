package io.unico.sdk.capture

/** The options that [CaptureFlow] opens the camera screen with: the parameters' three optional texts. */
data class ScreenOptions(val first: String?, val second: String?, val third: String)
