package io.unico.sdk.capture

/** The host's platform, as the SDK's configuration records it. */
enum class OriginPlatform {
    ANDROID,
    FLUTTER,
    REACT_NATIVE,
}
