package io.unico.sdk.capture

/**
 * The one-time set-up of [CaptureProxy] when it is first loaded: the proxy's tables are stripped,
 * so there is nothing to set.
 */
internal object CaptureSetup {
    @JvmStatic
    fun setup() = Unit
}
