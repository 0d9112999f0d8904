package io.unico.sdk.capture

/** Sends the capture events on; the service locator hands it out. */
interface CaptureEventDispatcher
