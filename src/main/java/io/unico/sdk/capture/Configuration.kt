package io.unico.sdk.capture

/** The configuration that [ConfigurationMapper] makes of a [ConfigurationResponse]. */
class Configuration(val value: String)
