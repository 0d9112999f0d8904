package io.unico.sdk.capture

/** Takes a message, alone or with notes; [stopLocalVoiceInteraction] hands both on to it. */
interface onPerformDirectAction {
    fun onSystemClosedCameraTimeoutSession(input: String)
    fun onSystemClosedCameraTimeoutSession(input: String, bodyNotes: String)
}
