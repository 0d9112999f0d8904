package io.unico.sdk.capture

/** Whether the liveness screen follows the host's language; while it is off, the screen speaks Portuguese. */
enum class LocalizationFeature : FeatureToggle {
    Default;

    @Volatile
    var enabled: Boolean = false

    override fun isEnabled(): Boolean = enabled
}
