package io.unico.sdk.capture

/** Controls the [JsonCaptureState] registered under a module's name. */
class CaptureStateController(private val state: JsonCaptureState)
