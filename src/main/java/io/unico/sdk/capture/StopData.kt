package io.unico.sdk.capture

/** The stop value that [CaptureData] holds; no field of it is read. */
class StopData
