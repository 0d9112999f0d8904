package io.unico.sdk.capture

/** Is told of the client's and the session's events of a capture. */
interface CaptureEventListener {
    fun onClientEvent(input: ClientEvent)

    fun onSessionEvent(session: SessionEvent)
}
