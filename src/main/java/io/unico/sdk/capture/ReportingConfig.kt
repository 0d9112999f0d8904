package io.unico.sdk.capture

/** Whether error reporting is on. No file sets it, so its listener answers off. */
object ReportingConfig {
    @JvmField
    val listener: FeatureToggle = object : FeatureToggle {
        override fun isEnabled(): Boolean = false
    }
}
