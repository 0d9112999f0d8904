package io.unico.sdk.capture

/** Maps the challenge that [setTaskDescription] gives to what [setMediaController] answers. */
interface getTitleColor {
    fun onSystemChangedTypeCameraTimeoutFaceInference(challenge: setVolumeControlStream): getVolumeControlStream
}
