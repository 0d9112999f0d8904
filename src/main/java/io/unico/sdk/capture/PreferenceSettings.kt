package io.unico.sdk.capture

/** The preference settings that a [ParametersValidator] checks. */
class PreferenceSettings
