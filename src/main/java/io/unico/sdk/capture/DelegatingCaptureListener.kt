package io.unico.sdk.capture

/** A [CaptureListener] that hands every callback to its [CaptureListenerDelegate]. */
class DelegatingCaptureListener(delegate: CaptureListenerDelegate) : CaptureListener by delegate
