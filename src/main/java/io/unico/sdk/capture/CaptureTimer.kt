package io.unico.sdk.capture

/** Times a capture of a [CaptureSession]. */
interface CaptureTimer
