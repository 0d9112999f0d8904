package io.unico.sdk.capture

/** Which of the server environments the requests go to. */
enum class EnvironmentType {
    PRIMARY,
    SECONDARY,
    TERTIARY,
}
