package io.unico.sdk.capture

/** A handle on a running capture, as [CaptureHandleFactory] makes it; its callers use no member of it. */
interface CaptureHandle
