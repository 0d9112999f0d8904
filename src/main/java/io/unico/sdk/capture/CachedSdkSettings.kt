package io.unico.sdk.capture

/** The SDK settings that [CachedSettingsRepository] keeps: how long to cache them, the configuration and the features. */
class CachedSdkSettings(
    private val cacheSettings: Long,
    private val configuration: Map<String, String>,
    private val features: Features,
) {
    fun cacheSettings() = cacheSettings

    fun configuration() = configuration

    fun features() = features

    /** The features that the settings turn on. */
    class Features(private val primary: Boolean, private val secondary: Boolean, private val tertiary: Boolean) {
        fun primaryFlag() = primary

        fun secondaryFlag() = secondary

        fun tertiaryFlag() = tertiary
    }
}
