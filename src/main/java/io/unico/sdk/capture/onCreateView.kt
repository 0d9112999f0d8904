package io.unico.sdk.capture

/** Starts an interaction of a session; [setMediaController] is the one that the program writes. */
interface onCreateView {
    suspend fun onErrorAcessoBio(
        sessionId: String,
        cameraTransaction: isImmersive,
        faceSelection: List<String>
    ): getParentForAccessibility<getVolumeControlStream>
}
