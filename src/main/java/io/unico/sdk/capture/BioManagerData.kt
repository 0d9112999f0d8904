package io.unico.sdk.capture

/** The camera bio manager data that [CaptureData] holds; no field of it is read. */
class BioManagerData
