package io.unico.sdk.capture

interface SessionEventHandler {
    fun onSessionEvent(event: SessionEvent)
}
