package io.unico.sdk.capture

interface SdkRegistry {
    fun registeredSdks(): List<SdkEntry>

    fun register(sdk: SdkEntry): SdkEntry
}
