package io.unico.sdk.capture

/** Why the host's JSON config asset could not be read. */
enum class ConfigError {
    EMPTY_PATH,
    READ_FAILED,
}
