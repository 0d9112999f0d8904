package io.unico.sdk.capture

/** A named capture event; [ParameterizedEvent] adds its parameters. */
open class CaptureEvent(private val name: String) {
    open fun getName(): String = name
}
