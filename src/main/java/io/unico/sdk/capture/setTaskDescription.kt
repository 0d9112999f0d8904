package io.unico.sdk.capture

/** Starts an interaction of a session and gives its challenge, or the error it failed with. */
interface setTaskDescription {
    suspend fun AcessoBioListener(
        sessionId: String,
        cameraTransaction: isImmersive,
        faceSelection: List<String>
    ): getParentForAccessibility<setVolumeControlStream>
}
