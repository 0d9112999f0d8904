@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import io.unico.liveness.sdk.customization.OzConfig
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFrameTest {
    private class Plane(private val buffer: ByteBuffer, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer() = buffer
    }

    /** A YUV_420_888 image of [size] x [size] with planar U and V; with [filled], each plane counts up from 10, 50 and 90. */
    private class YuvImage(private val size: Int, private val filled: Boolean) : Image() {
        private val planes = arrayOf(plane(size * size, size, 10), plane(size * size / 4, size / 2, 50), plane(size * size / 4, size / 2, 90))

        init {
            mIsImageValid = true
        }

        private fun plane(length: Int, rowStride: Int, first: Int) =
            Plane(ByteBuffer.allocateDirect(length).put(ByteArray(length) { if (filled) (first + it).toByte() else 0 }).apply { rewind() }, rowStride)

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = size
        override fun getHeight() = size
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Image.Plane> = arrayOf(*planes)
        override fun close() {
            mIsImageValid = false
        }
    }

    @Test
    fun aCroppedFrameIsWrittenAtItsCropSize() {
        val source = YuvImage(4, filled = true).apply { cropRect = Rect(0, 0, 2, 2) }
        val target = YuvImage(4, filled = false)

        ImageFrame(source, OzConfig()).writeTo(target)

        val luma = target.planes[0].buffer
        assertEquals(listOf<Byte>(10, 11, 14, 15), listOf(luma[0], luma[1], luma[4], luma[5]))
        assertEquals(listOf<Byte>(50, 90), listOf(target.planes[1].buffer[0], target.planes[2].buffer[0]))
    }
}
