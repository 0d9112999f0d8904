package io.unico.sdk.capture

/** The environment that a bundle identifier is checked for. */
enum class EnvironmentKey {
    PROD,
    UAT,
    DEV,
}
