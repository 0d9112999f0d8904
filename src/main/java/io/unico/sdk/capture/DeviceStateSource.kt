package io.unico.sdk.capture

fun interface DeviceStateSource {
    fun snapshot(): DeviceState
}
