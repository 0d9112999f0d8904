package io.unico.sdk.capture

/** The orientation that [CaptureSettings] is made with. */
class OrientationConfig
