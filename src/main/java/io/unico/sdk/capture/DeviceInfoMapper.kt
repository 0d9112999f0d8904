package io.unico.sdk.capture

/** Maps the [DeviceRepository]'s values to the strings of a [DeviceInfoProvider]. */
class DeviceInfoMapper(private val repository: DeviceRepository) {
    fun map(): List<String?> = repository.values()
}
