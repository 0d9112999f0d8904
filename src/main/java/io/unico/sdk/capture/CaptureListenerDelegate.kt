package io.unico.sdk.capture

/** The listener registered with the service locator that a [DelegatingCaptureListener] hands every callback to. */
interface CaptureListenerDelegate : CaptureListener
