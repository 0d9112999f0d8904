package io.unico.sdk.capture

/** The [DeviceInfoProvider] over a [DeviceInfoMapper]. */
class DeviceInfoProviderImpl(private val parser: JsonParser, private val mapper: DeviceInfoMapper) : DeviceInfoProvider {
    private val values by lazy { mapper.map() }

    override fun firstString() = values.getOrNull(0)

    override fun secondString() = values.getOrNull(1)

    override fun thirdString() = values.getOrNull(2)

    override fun fourthString() = values.getOrNull(3)

    override fun fifthString() = values.getOrNull(4)
}
