package io.unico.sdk.capture

/** Controls the capture screen. */
class UiController(private val configuration: UiConfiguration)
