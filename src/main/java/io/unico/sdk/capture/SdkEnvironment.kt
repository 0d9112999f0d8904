package io.unico.sdk.capture

/** The environment that [HavenDeviceProfiler] profiles the device for. */
enum class SdkEnvironment {
    PRODUCTION,
    UAT,
    STAGING,
}
