package io.unico.sdk.capture

/** The environment that a capture runs against, as the service locator hands it on. */
interface CaptureEnvironment
