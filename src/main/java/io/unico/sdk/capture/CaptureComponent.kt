package io.unico.sdk.capture

/** A component of the capture core that the service locator hands out. */
interface CaptureComponent
