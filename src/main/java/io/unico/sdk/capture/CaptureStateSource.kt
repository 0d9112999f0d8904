package io.unico.sdk.capture

/** Gives the current [CaptureState]; [StateProvider] reads it from a [CaptureStatus]. */
interface CaptureStateSource {
    fun currentState(): CaptureState
}
