package io.unico.sdk.capture

/** The camera part of [CaptureSessionComponents]; its callers use no member of it. */
interface CaptureCamera
