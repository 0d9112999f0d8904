package io.unico.sdk.capture

/** Passes the session's events to the selfie screen's handler. */
interface PreviewController {
    fun onSessionEvent(event: SessionEvent)
}
