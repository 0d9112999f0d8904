package io.unico.sdk.capture

/** Maps the errors of a [CaptureSession]. */
interface ErrorMapper
