package io.unico.sdk.capture

/** The [CaptureListener] that the service locator hands out by default. */
interface DefaultCaptureListener : CaptureListener
