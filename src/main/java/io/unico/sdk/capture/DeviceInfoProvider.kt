package io.unico.sdk.capture

/** Strings that describe the device, as [DeviceStateCollector] reads them. */
interface DeviceInfoProvider {
    fun firstString(): String?

    fun secondString(): String?

    fun thirdString(): String?

    fun fourthString(): String?

    fun fifthString(): String?
}
