/*
 * Holds one environment choice in a companion object, so every instance reads and writes the same
 * value, and maps that choice to strings from EnvironmentValues. A setEnvironment call on any
 * instance changes what getValue and getValues return on all instances afterwards. The choice is
 * PRIMARY until a call changes it.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.EnvironmentType as Environment

class EnvironmentSettings : EnvironmentConfig {

    companion object {
        private var environment = Environment.PRIMARY
    }
    override fun getEnvironment(): Environment = environment

    /**
     * Returns one value for the current environment; the when needs no else because it covers each
     * Environment case.
     */
    override fun getValue(): String {
        return when (environment) {
            Environment.PRIMARY -> {
                EnvironmentValues.PrimaryValue.value()
            }
            Environment.TERTIARY -> {
                EnvironmentValues.TertiaryValue.value()
            }
            Environment.SECONDARY -> {
                EnvironmentValues.SecondaryValue.value()
            }
        }
    }

    override fun setEnvironment(state: Environment) {
        environment = state
    }
    /**
     * A non-null kind such as SINGLE gives one value paired with an empty string; a null kind
     * falls through to the two-part pair for the current environment.
     */
    override fun getValues(type: ValueKind?): Pair<String, String> {
        if (type != null) {
            return when (type) {
                ValueKind.SINGLE -> {
                    when (environment) {
                        Environment.PRIMARY -> Pair(
                            EnvironmentValues.PrimarySingleValue.value(),
                            ""
                        )

                        Environment.TERTIARY -> Pair(
                            EnvironmentValues.SecondarySingleValue.value(),
                            ""
                        )

                        Environment.SECONDARY -> Pair(
                            EnvironmentValues.SecondarySingleValue.value(),
                            ""
                        )
                    }
                }
            }
        }
        // Reached only when type is null.
        return when (environment) {
            Environment.PRIMARY -> Pair(
                EnvironmentValues.PrimaryPairFirst.value(),
                EnvironmentValues.PrimaryPairSecond.value()
            )

            Environment.TERTIARY -> Pair(
                EnvironmentValues.SecondaryPairFirst.value(),
                EnvironmentValues.SecondaryPairSecond.value()
            )

            Environment.SECONDARY -> Pair(
                EnvironmentValues.SecondaryPairFirst.value(),
                EnvironmentValues.SecondaryPairSecond.value()
            )
        }
    }
}
