package io.unico.sdk.capture

/** Tells whether something is available. */
interface AvailabilitySource {
    fun isAvailable(): Boolean
}
