// Stand-in for liboz_native.so, the native library of the liveness SDK that is not part of this
// project. NativeLibWrapper's native functions forward here. The plane copies and asset reads do
// their work in Kotlin; what needs the library's embedded keys (licence validity, the licence
// public key, log encryption) refuses, so no licence passes without the real library.
package io.unico.liveness.sdk.core

import android.content.res.AssetManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter

internal object OzNative {
    private const val NO_LIBRARY = "The native liveness library is not present"

    fun load() {}

    fun isLicenseValid(bundleKey: ByteArray, releaseMode: ByteArray, serverBased: ByteArray): Boolean = false

    fun getJWTToken(): String = throw SecurityException(NO_LIBRARY)

    fun setAnalyses(data: ByteArray, keepCRLF: Int): ByteArray = throw SecurityException(NO_LIBRARY)

    fun decryptByteArray(data: ByteArray, keepCRLF: Int): ByteArray = throw SecurityException(NO_LIBRARY)

    fun encryptAsset(assets: AssetManager, name: String): Interpreter = decryptAsset(assets, name)

    /** Loads a model from the assets; the stand-in reads models that are stored plain. */
    fun decryptAsset(assets: AssetManager, name: String): Interpreter {
        val bytes = assets.open(name).use { it.readBytes() }
        val model = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        model.put(bytes).rewind()
        return Interpreter(model)
    }

    /** The library's check of the file at [path]; without it nothing is detected. */
    fun isVirtualEnvironmentDetected(path: String): Boolean = false

    /** Copies a [width] x [height] region of [input] into [output] with the given strides. */
    fun copyPlane(
        input: ByteArray, offset: Int, rowStride: Int, pixelStride: Int, output: ByteBuffer,
        outRowStride: Int, outPixelStride: Int, width: Int, height: Int,
    ): Boolean {
        for (y in 0 until height) for (x in 0 until width) {
            output.put(y * outRowStride + x * outPixelStride, input[offset + y * rowStride + x * pixelStride])
        }
        return true
    }

    /** Writes [count] byte pairs of [input] from [offset] into [output] at [position], each pair swapped. */
    fun putPairsSwapped(output: ByteBuffer, position: Int, input: ByteArray, offset: Int, count: Int): Boolean {
        for (i in 0 until count) {
            output.put(position + 2 * i, input[offset + 2 * i + 1])
            output.put(position + 2 * i + 1, input[offset + 2 * i])
        }
        return true
    }

    /** Samples the NV12 frame [input] ([width] x [height]) down by 2^[scale] into [output]. */
    fun sampleNV12(output: ByteArray, input: ByteArray, width: Int, height: Int, scale: Int): Boolean {
        val outWidth = width shr scale
        val outHeight = height shr scale
        for (y in 0 until outHeight) for (x in 0 until outWidth) {
            output[y * outWidth + x] = input[(y shl scale) * width + (x shl scale)]
        }
        for (y in 0 until outHeight / 2) for (x in 0 until outWidth / 2) {
            val source = width * height + (y shl scale) * width + ((x shl scale) shl 1)
            val target = outWidth * outHeight + y * outWidth + 2 * x
            output[target] = input[source]
            output[target + 1] = input[source + 1]
        }
        return true
    }

    /** Copies the crop rectangle of [plane], sampled by 2^[log2Sample], into [output] from [offset]. */
    fun extractPlaneCropped(
        plane: ByteBuffer, rowStride: Int, pixelStride: Int, left: Int, top: Int, right: Int, bottom: Int,
        output: ByteArray, offset: Int, outPixelStride: Int, log2Sample: Int,
    ): Boolean {
        val outWidth = (right - left) shr log2Sample
        val outHeight = (bottom - top) shr log2Sample
        for (y in 0 until outHeight) for (x in 0 until outWidth) {
            val source = (top + (y shl log2Sample)) * rowStride + (left + (x shl log2Sample)) * pixelStride
            output[offset + (y * outWidth + x) * outPixelStride] = plane.get(source)
        }
        return true
    }
}
