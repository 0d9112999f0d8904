package io.unico.sdk.capture

/** The output settings that a [ParametersValidator] checks. */
class OutputSettings
