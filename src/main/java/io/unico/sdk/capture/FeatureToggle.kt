package io.unico.sdk.capture

/** Tells whether a feature is on. */
interface FeatureToggle {
    fun isEnabled(): Boolean
}
