package io.unico.sdk.capture

import androidx.camera.core.CameraSelector

object CameraSelectors {
    @JvmStatic
    fun forLensFacing(lensFacing: Int): CameraSelector =
        CameraSelector.Builder().requireLensFacing(lensFacing).build()
}
