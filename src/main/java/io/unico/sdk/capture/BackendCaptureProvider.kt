package io.unico.sdk.capture

/** The [CaptureProvider] made from the registered [CaptureBackend]. */
class BackendCaptureProvider(private val backend: CaptureBackend) : CaptureProvider
