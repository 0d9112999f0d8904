/*
 * Adapts a StatusSource to the ValueProvider interface: execute casts its input to Void? and
 * returns the source's current Boolean status.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.StatusUseCase as ValueProvider

class CameraStatusAdapter(private val source: StatusSource) : ValueProvider {
    private fun readStatus(input: Void?): Boolean {
        return this.source.currentStatus()
    }

    override fun execute(input: Any?): Any? {
        return readStatus(input as Void?)
    }
}
