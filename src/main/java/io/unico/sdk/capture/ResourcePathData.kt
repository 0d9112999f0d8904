package io.unico.sdk.capture

/** The resource path that [CaptureData] holds; no field of it is read. */
class ResourcePathData
