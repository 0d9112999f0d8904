/*
 * Implements onMultiWindowModeChanged by sending both methods to the wrapped collaborator's
 * onSystemClosedCameraTimeoutSession overloads.
 */
package io.unico.sdk.capture

class stopLocalVoiceInteraction(private val onUserClosedCameraManually: onPerformDirectAction)
    :onMultiWindowModeChanged {
    /**
     * Forwards to the one-argument overload of the collaborator.
     */
    override fun onErrorAcessoBio(input: String) = onUserClosedCameraManually.onSystemClosedCameraTimeoutSession(input)
    override fun onSystemClosedCameraTimeoutSession(input: String, bodyNotes: String) = onUserClosedCameraManually.onSystemClosedCameraTimeoutSession(input, bodyNotes)
}
