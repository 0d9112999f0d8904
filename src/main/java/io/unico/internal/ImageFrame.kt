/*
 * Converts a YUV_420_888 camera Image into one byte array holding the full luma plane followed by
 * interleaved chroma, and can copy that array into another Image. The conversion runs once, the
 * first time bytes or isNv21 is read, and yields the array plus a flag telling whether V or U
 * bytes come first. The copy path depends on the OzConfig flags, the crop, the plane strides and a
 * memory probe on the chroma planes.
 */
package io.unico.internal

import android.graphics.ImageFormat
import android.media.Image
import io.unico.liveness.sdk.customization.OzConfig
import kotlin.LazyThreadSafetyMode
import kotlin.Pair
import kotlin.experimental.inv
import io.unico.internal.PlaneCopyUtils as ImagePlanes

/**
 * Passing a shared BufferCache makes same-sized frames fill one array, so an earlier frame's bytes
 * are overwritten by a later conversion.
 */
internal class ImageFrame(val image: Image, private val config: OzConfig, private val bufferCache: BufferCache = BufferCache()) {
    /**
     * Image.timestamp is in nanoseconds, so dividing by 1000 gives microseconds.
     */
    val timestampMicros: Long get() = image.timestamp / 1000

    val bytes: ByteArray
        get() = converted.first

    /** True when the chroma bytes follow the luma plane V first (NV21), false when U comes first. */
    val isNv21: Boolean
        get() = converted.second
    fun width(): Int {
        return image.width
    }
    fun height(): Int {
        return image.height
    }

    /**
     * Uses this frame's crop size. Chroma copies use half the width and height, reading the plane
     * whose bytes come first from frameSize and the other from frameSize + 1.
     */
    fun writeTo(image: Image) {
        val frameBytes = bytes
        val frameWidth = this.image.cropRect.width()
        val frameHeight = this.image.cropRect.height()
        ImagePlanes.copyPlane(frameBytes, 0, frameWidth, 1, image.planes[0], frameWidth, frameHeight)
        val frameSize = frameWidth * frameHeight
        if (isNv21) {
            ImagePlanes.copyPlane(frameBytes, frameSize + 1, frameWidth, 2, image.planes[1], frameWidth / 2, frameHeight / 2)
            ImagePlanes.copyPlane(frameBytes, frameSize, frameWidth, 2, image.planes[2], frameWidth / 2, frameHeight / 2)
        } else {
            ImagePlanes.copyPlane(frameBytes, frameSize, frameWidth, 2, image.planes[1], frameWidth / 2, frameHeight / 2)
            ImagePlanes.copyPlane(frameBytes, frameSize + 1, frameWidth, 2, image.planes[2], frameWidth / 2, frameHeight / 2)
        }
    }
    /**
     * NONE means no locking, and the relative gets advance each plane buffer's position, so the
     * planes are read only in this one computation.
     */
    private val converted: Pair<ByteArray, Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        if (image.format == ImageFormat.YUV_420_888) {
            val crop = image.cropRect
            val width = crop.width()
            val height = crop.height()
            val planes = image.planes
            val frameSize = width * height
            // For a 640x480 crop, frameSize is 307200 and the array holds 460800 bytes.
            val yuvBytes = bufferCache.obtain(frameSize * 3 / 2)
            val cropped = crop.left != 0 || crop.top != 0 || width != image.width || height != image.height
            // Packed means the rows have no padding and chroma steps by two, so bulk buffer copies
            // give the target layout.
            val packed = planes[0].rowStride == width && planes[0].pixelStride == 1 && planes[1].rowStride == width && planes[1].pixelStride == 2 && planes[2].rowStride == width && planes[2].pixelStride == 2

            var hasAlpha = false
            when {
                // With both flags set, this branch bulk-copies with V first without checking the
                // crop, strides or interleaving.
                config.nativeNV && config.swapUV -> {
                    planes[0].buffer.get(yuvBytes, 0, frameSize)
                    // One V byte, then frameSize / 2 - 1 bytes (153599 at 640x480) from the U
                    // buffer, which starts one byte later and continues the U, V run.
                    planes[2].buffer.get(yuvBytes, frameSize, 1)
                    planes[1].buffer.get(yuvBytes, frameSize + 1, frameSize / 2 - 1)
                    hasAlpha = true
                }
                !cropped && packed && isChromaInterleaved(planes[2], planes[1]) -> {
                    planes[0].buffer.get(yuvBytes, 0, frameSize)
                    planes[2].buffer.get(yuvBytes, frameSize, 1)
                    planes[1].buffer.get(yuvBytes, frameSize + 1, frameSize / 2 - 1)
                    hasAlpha = true
                }
                // If U and V interleave with U first, bulk-copy with U first; otherwise copy each
                // plane through the crop with V first.
                !config.nativeNV || config.swapUV -> {
                    if (!cropped && packed && isChromaInterleaved(planes[1], planes[2])) {
                        planes[0].buffer.get(yuvBytes, 0, frameSize)
                        planes[1].buffer.get(yuvBytes, frameSize, 1)
                        planes[2].buffer.get(yuvBytes, frameSize + 1, frameSize / 2 - 1)
                        hasAlpha = false
                    } else {
                        ImagePlanes.copyPlaneCropped(planes[0], yuvBytes, 0, 1, 0, crop)
                        ImagePlanes.copyPlaneCropped(planes[1], yuvBytes, 1 + frameSize, 2, 1, crop)
                        ImagePlanes.copyPlaneCropped(planes[2], yuvBytes, frameSize, 2, 1, crop)
                        hasAlpha = true
                    }
                }
                else -> {
                    planes[0].buffer.get(yuvBytes, 0, frameSize)
                    planes[1].buffer.get(yuvBytes, frameSize, 1)
                    planes[2].buffer.get(yuvBytes, 1 + frameSize, frameSize / 2 - 1)
                    hasAlpha = false
                }
            }
            Pair(yuvBytes, hasAlpha)
        } else {
            // Any other format is rejected, with the numeric format as the message.
            throw IllegalArgumentException("" + image.format)
        }
    }

    /** Keeps one byte array and reuses it while the requested size stays the same. */
    class BufferCache {
        private var buffer: ByteArray? = null
        fun obtain(size: Int): ByteArray {
            // A different size replaces the kept array.
            return this.buffer?.takeIf { it.size == size } ?: ByteArray(size).also { buffer = it }
        }
    }

    companion object {

        /** Writes a probe byte into the first plane and checks whether the second plane sees it, i.e. whether both share memory. */
        @JvmStatic
        private fun sharesMemory(plane1: Image.Plane, plane2: Image.Plane): Boolean {
            val orig = plane1.buffer[1]
            // Inverting every bit makes the probe differ from the original byte.
            val xor = (orig.inv()).toByte()
            return try {
                plane1.buffer.put(1, xor)
                plane2.buffer[0] == xor
            } catch (e: Exception) {
                // A read-only buffer throws on put, which counts as not shared.
                false
            } finally {
                try {
                    plane1.buffer.put(1, orig)
                } catch (e: Exception) {
                }

            }
        }

        /** Whether the second plane's data starts one byte after the first plane's, so both chroma planes form one interleaved buffer. */
        @JvmStatic
        private fun isChromaInterleaved(plane1: Image.Plane, plane2: Image.Plane): Boolean {
            return when {
                // The value comparison runs first, so the write probe happens only when the bytes
                // already match.
                plane1.buffer[1] == plane2.buffer[0] -> sharesMemory(plane1, plane2)
                else -> false
            }
        }
    }
}
