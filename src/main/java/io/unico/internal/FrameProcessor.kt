package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import frames.FrameResult
import io.unico.liveness.sdk.customization.OzConfig
import java.io.ByteArrayOutputStream

/** Turns camera frames into upright bitmaps of the size the action's rules read. */
class FrameProcessor(private val config: OzConfig, private val context: Context) {

    /** The frame, turned upright and scaled to [size]; a frame that can't be read gives no bitmap. */
    fun process(frame: CameraFrame, size: Size, settings: LivenessScreen.Annotations): FrameResult {
        val jpeg = ByteArrayOutputStream()
        val readable = YuvImage(frame.data, ImageFormat.NV21, frame.width, frame.height, null)
            .compressToJpeg(Rect(0, 0, frame.width, frame.height), 95, jpeg)
        val decoded = if (readable) BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()) else null
        val upright = decoded?.let {
            if (frame.rotation % 360 == 0) it
            else Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(frame.rotation.toFloat()) }, true)
        }
        return FrameResult(upright?.let { Bitmap.createScaledBitmap(it, size.width, size.height, true) })
    }
}
