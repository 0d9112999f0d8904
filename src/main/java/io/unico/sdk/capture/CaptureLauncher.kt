package io.unico.sdk.capture

/** Holds the settings that [CaptureFlow] reads before it opens the camera screen. */
object CaptureLauncher {
    @JvmField
    val settings = Settings()

    /** Whether the camera screen's feature is on; off until a host turns it on, like [LocalizationFeature]. */
    class Settings {
        @Volatile
        var featureEnabled: Boolean = false

        fun isFeatureEnabled(): Boolean = featureEnabled
    }
}
