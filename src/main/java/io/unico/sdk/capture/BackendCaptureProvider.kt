package io.unico.sdk.capture

/** The [CaptureProvider] made from the registered [CaptureBackend], which it hands on. */
class BackendCaptureProvider(private val backend: CaptureBackend) : CaptureProvider {
    override fun onErrorAcessoBio(): Any? = backend
}
