package io.unico.sdk.capture

/** Starts a capture with its [CaptureStarter]. */
class CaptureStartHandler(private val starter: CaptureStarter)
