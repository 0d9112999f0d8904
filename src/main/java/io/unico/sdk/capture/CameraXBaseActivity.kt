/*
 * Forwards each session event unchanged to the listener supplied at construction.
 */
package io.unico.sdk.capture

internal class CameraXBaseActivity(private val listener: SessionListener) : SessionEventHandler {
    override fun onSessionEvent(event: SessionEvent) {
        listener.onSessionUpdate(event)
    }
}
