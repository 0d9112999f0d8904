package io.unico.sdk.capture

/** The height in pixels that [CaptureData] holds; no field of it is read. */
class HeightPixelsData
