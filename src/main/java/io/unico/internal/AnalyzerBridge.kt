package io.unico.internal

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/** Hands each CameraX analysis frame to the [recorder] as a YUV image, then frees the frame. */
internal class AnalyzerBridge(private val recorder: FrameRecorder) : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        try {
            image.image?.let { recorder.processImage(it) }
        } finally {
            image.close()
        }
    }
}
