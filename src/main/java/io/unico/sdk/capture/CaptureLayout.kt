package io.unico.sdk.capture

/** The layout part of [CaptureSessionComponents]; its callers use no member of it. */
interface CaptureLayout
