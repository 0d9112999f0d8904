package io.unico.sdk.capture

/** Where [StateReader] reads the capture state from. */
fun interface StateSource {
    fun read(): CaptureState
}
