package io.unico.sdk.capture

/** Themes the liveness camera when the core prepares a camera. */
interface DocumentCameraListener {
    fun onCameraPrepared(camera: ThemeColors, showBranding: Boolean?)
}
