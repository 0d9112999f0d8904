/*
 * Reads the current capture state by delegating each call to its StateSource.
 */
package io.unico.sdk.capture

class StateReader(private val source: StateSource) {

    fun read(): CaptureState = source.read()
}
