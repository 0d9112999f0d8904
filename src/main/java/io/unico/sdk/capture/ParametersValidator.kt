package io.unico.sdk.capture

/** Checks a text together with the output and preference settings. */
interface ParametersValidator {
    fun validate(s: String, output: OutputSettings, preferences: PreferenceSettings): Boolean
}
