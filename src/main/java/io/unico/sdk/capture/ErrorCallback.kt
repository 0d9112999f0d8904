package io.unico.sdk.capture

/** Receives an error that [SdkInjection] did not inject. */
fun interface ErrorCallback {
    fun invoke(error: String)
}
