package io.unico.sdk.capture

/** The [CaptureCallback] that the service locator hands out. */
interface CaptureCallbackImpl : CaptureCallback
