package io.unico.sdk.capture

class PreviewControllerImpl(private val handler: SessionEventHandler) : PreviewController {
    override fun onSessionEvent(event: SessionEvent) {
        handler.onSessionEvent(event)
    }
}
