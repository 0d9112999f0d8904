package io.unico.sdk.capture

/** Gives the device's description from a [DeviceDataSource]. */
class DeviceRepository(private val dataSource: DeviceDataSource) {
    fun values(): List<String?> = dataSource.read()
}
