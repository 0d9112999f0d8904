package io.unico.sdk.capture

/** Parses the results that a [CaptureSession] receives. */
interface ResultParser
