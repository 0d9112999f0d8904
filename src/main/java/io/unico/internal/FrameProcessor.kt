package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import frames.FrameResult
import io.unico.liveness.sdk.customization.OzConfig
import java.io.ByteArrayOutputStream

/** Turns camera frames into bitmaps of the size the action's rules read. */
class FrameProcessor(private val config: OzConfig, private val context: Context) {

    /** The frame scaled to [size]; a frame that can't be read gives no bitmap. */
    internal fun process(frame: ImageFrame, size: Size, settings: LivenessScreen.Annotations): FrameResult {
        val width = frame.width()
        val height = frame.height()
        val nv21 = frame.bytes.copyOf(width * height * 3 / 2)
        // A frame whose chroma comes U first gets each pair swapped into NV21's V-first order.
        if (!frame.isNv21) {
            for (i in width * height until nv21.size - 1 step 2) {
                val u = nv21[i]
                nv21[i] = nv21[i + 1]
                nv21[i + 1] = u
            }
        }
        val jpeg = ByteArrayOutputStream()
        val readable = YuvImage(nv21, ImageFormat.NV21, width, height, null)
            .compressToJpeg(Rect(0, 0, width, height), 95, jpeg)
        val decoded = if (readable) BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()) else null
        return FrameResult(decoded?.let { Bitmap.createScaledBitmap(it, size.width, size.height, true) })
    }
}
