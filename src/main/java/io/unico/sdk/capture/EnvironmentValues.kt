package io.unico.sdk.capture

/**
 * The values of the server environments. Each is a setting: the system property
 * `unico.capture.` followed by the value's name (e.g. `unico.capture.PrimaryValue`), empty when unset.
 */
enum class EnvironmentValues {
    PrimaryValue,
    SecondaryValue,
    TertiaryValue,
    PrimarySingleValue,
    SecondarySingleValue,
    PrimaryPairFirst,
    PrimaryPairSecond,
    SecondaryPairFirst,
    SecondaryPairSecond;

    fun value(): String = System.getProperty("unico.capture.$name") ?: ""
}
