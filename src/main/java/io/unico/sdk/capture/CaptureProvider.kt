package io.unico.sdk.capture

/** The capture provider that the service locator hands out. */
interface CaptureProvider
