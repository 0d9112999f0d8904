package io.unico.internal

/** What the native licence check is asked about: the app's bundle key and the build's mode. */
class LicenseParameters(
    private val bundleKey: String,
    private val releaseMode: Boolean,
    private val serverBased: Boolean,
) {
    fun bundleKey(): String = bundleKey

    fun releaseMode(): Boolean = releaseMode

    fun serverBased(): Boolean = serverBased
}
