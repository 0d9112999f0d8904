package io.unico.sdk.capture

/** Provides a flag. */
fun interface UnicoCheckLoaderloadSdkInjections14 {
    fun provide(): Boolean
}
