package io.unico.sdk.capture

/** The injection of a [CaptureDependency] into the loader's graph. */
class CaptureInjection(val dependency: CaptureDependency)
