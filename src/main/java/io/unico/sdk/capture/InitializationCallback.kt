package io.unico.sdk.capture

/** Hears how the liveness SDK's initialization ended. */
interface InitializationCallback {
    fun onInitialized()

    fun onInitializationFailed(error: InitializationError)
}
