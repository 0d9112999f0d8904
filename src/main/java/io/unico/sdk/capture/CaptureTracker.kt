package io.unico.sdk.capture

/** Tracks the capture; the service locator hands it out. */
class CaptureTracker
