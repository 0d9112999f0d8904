package io.unico.sdk.capture

/** Keeps the capture session; the service locator hands it out. */
interface CaptureSessionStore
