package io.unico.sdk.capture

/** Checks [PreferenceSettings]; the answer is read through [ValidationResults.isValid]. */
interface PreferencesValidator {
    fun validate(preferences: PreferenceSettings): Boolean?
}
