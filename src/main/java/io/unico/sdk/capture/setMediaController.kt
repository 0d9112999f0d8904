/*
 * Forwards a session request to taskDescription and converts its two-case result: the payload of
 * the onUserClosedCameraManually case is mapped through titleColor and rewrapped as
 * getVolumeControlStream, while the value of the other case is rewrapped in that same case.
 */
package io.unico.sdk.capture

class setMediaController(
    private val taskDescription: setTaskDescription,
    private val titleColor: getTitleColor
) : onCreateView {

    override suspend fun onErrorAcessoBio(
        sessionId: String,
        cameraTransaction: isImmersive,
        faceSelection: List<String>
    ): getParentForAccessibility<getVolumeControlStream> {
        val interactionId = taskDescription.AcessoBioListener(sessionId, cameraTransaction, faceSelection)
        return when (interactionId) {
            is getParentForAccessibility.onUserClosedCameraManually<*> -> {
                // The case is matched with a star type, so its payload is cast to
                // setVolumeControlStream before titleColor can map it.
                val challenge = interactionId.AcessoBioListener() as setVolumeControlStream
                getParentForAccessibility.onUserClosedCameraManually<getVolumeControlStream>(
                    titleColor.onSystemChangedTypeCameraTimeoutFaceInference(challenge)
                )
            }

            is getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference<*> ->
                getParentForAccessibility.onSystemChangedTypeCameraTimeoutFaceInference(
                    interactionId.onErrorAcessoBio()
                )
        }
    }
}
