package io.unico.sdk.capture

/** Takes a message, alone or with notes. */
interface onMultiWindowModeChanged {
    fun onErrorAcessoBio(input: String)
    fun onSystemClosedCameraTimeoutSession(input: String, bodyNotes: String)
}
