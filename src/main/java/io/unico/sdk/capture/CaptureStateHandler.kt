package io.unico.sdk.capture

/** Acts on the [JsonCaptureState] registered under a module's name. */
class CaptureStateHandler(private val state: JsonCaptureState)
