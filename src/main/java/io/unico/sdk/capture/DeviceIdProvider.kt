package io.unico.sdk.capture

/** Gives the identifier of the device, or null where none is known. */
fun interface DeviceIdProvider {
    fun deviceId(): String?
}
