package io.unico.sdk.capture

/** Why the host's JSON config asset could not be read or used. */
enum class ConfigError {
    EMPTY_PATH,
    READ_FAILED,
    INVALID_CONFIG,
    UNEXPECTED_ERROR,
}
