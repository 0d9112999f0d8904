package io.unico.sdk.capture

/** Schedules the capture's work; the service locator hands it out. */
interface CaptureScheduler
