package io.unico.sdk.capture

/** The default start that [CaptureData] holds; no field of it is read. */
class StartDefaultData
