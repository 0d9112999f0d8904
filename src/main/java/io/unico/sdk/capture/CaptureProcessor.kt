package io.unico.sdk.capture

/** A part that [CaptureDependencies] registers in the service locator; its callers use no member of it. */
class CaptureProcessor
