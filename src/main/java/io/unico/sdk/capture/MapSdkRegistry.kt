package io.unico.sdk.capture

class MapSdkRegistry(
    private val _sdks: MutableMap<String, SdkEntry>
) : SdkRegistry {

    override fun registeredSdks(): List<SdkEntry> {
        return _sdks.values.toList()
    }

    // Keyed by the entry's simple class name, or by its hash code when the class has none.
    override fun register(sdk: SdkEntry): SdkEntry {
        _sdks[sdk::class.simpleName ?: sdk.hashCode().toString()] = sdk
        return sdk
    }
}
