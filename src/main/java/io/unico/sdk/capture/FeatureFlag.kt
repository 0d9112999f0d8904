package io.unico.sdk.capture

/** Features of the capture core that a host turns on; each is off until then, like [LocalizationFeature]. */
enum class FeatureFlag : FeatureToggle {
    REPORTING;

    @Volatile
    var enabled: Boolean = false

    override fun isEnabled(): Boolean = enabled
}
