package io.unico.sdk.capture

import android.content.Context

/** Opens the camera screen for [CaptureFlow] and holds what it captured. */
interface CameraScreenNavigator {
    fun applySettings(orientation: CaptureOrientation?)

    fun reset()

    fun enableFeature()

    fun open(
        context: Context,
        options: ScreenOptions,
        firstText: String,
        secondText: String,
        onCaptured: () -> Unit,
        onClosed: () -> Unit
    )

    fun capturedResult(): String?
}
