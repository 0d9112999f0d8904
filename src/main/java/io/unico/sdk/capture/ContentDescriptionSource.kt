package io.unico.sdk.capture

import io.unico.sdk.capture.DescriptionLoader as ValueLoader
import io.unico.sdk.capture.DescriptionReader as ValueReader
import io.unico.sdk.capture.DescriptionValueSource as ValueProvider
import io.unico.sdk.capture.FeatureToggle as EnabledFlag
import io.unico.sdk.capture.Startable as StartFlag

/**
 * Supplies a description string from the wrapped provider and reports every support, availability,
 * requirement, enabled, active and start flag as false. loadValue returns the provider's current
 * value, or null when that value is missing or empty or the call throws. readValue returns the
 * holder's converted value, or an empty string on any exception.
 */
class ContentDescriptionSource(private val after: DescriptionProvider) :
    ValueLoader,
    ValueReader,
    SupportFlag,
    AvailabilityFlag,
    RequirementFlag,
    EnabledFlag,
    ActiveFlag,
    StartFlag,
    ValueProvider {
    override fun isActive(): Boolean = false

    override fun isEnabled(): Boolean = false

    override fun isRequired(): Boolean = false

    override fun start(): Boolean = false

    override fun isAvailable(): Boolean = false

    override fun isSupported(): Boolean = false

    override suspend fun loadValue(): String? = try {
        // takeIf turns an empty string into null, so callers see either null or non-empty text.
        after.currentValue()?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    override fun readValue(): String = try {
        // Any exception from valueHolder or its conversion becomes an empty string, so this method
        // always returns a non-null value.
        after.valueHolder().tdlc2mx3()
    } catch (e: Exception) {
        ""
    }
}
