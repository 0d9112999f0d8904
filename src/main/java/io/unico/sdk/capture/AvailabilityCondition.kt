/*
 * Adapts an AvailabilitySource to the Condition interface, so the condition counts as met exactly
 * when the source reports it is available.
 */
package io.unico.sdk.capture

internal class AvailabilityCondition(private val source: AvailabilitySource) : Condition {
    override fun isMet(): Boolean {
        return source.isAvailable()
    }
}
