package io.unico.sdk.capture

fun interface AvailabilityFlag {
    fun isAvailable(): Boolean
}
