/*
 * Checks sizes and buffer directness for image plane copies, then hands the pixel work to
 * NativeLibWrapper functions that report success as a boolean. Each public method first works out
 * the smallest array length the native call will touch, checks it with require, and turns a false
 * native result into a RuntimeException. The error messages are built only when a check fails, by
 * two private decoders. Both decoders produce each character through static methods found by
 * reflection and stored in MethodCache.methods under fixed integer keys, so each lookup is reused
 * after the first; decodeName supplies the names for those lookups.
 */
package io.unico.internal

import android.graphics.Rect
import android.media.Image
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Copies and samples image plane data through the native library.
 */
object PlaneCopyUtils {

    // Encoded characters read by decodeIndexed.
    private val encodedChars = charArrayOf()

    // Seed bytes for the reflective method names built by decodeName.
    private val nameBytes = byteArrayOf()

    private const val INDEXED_KEY = 5021950865065632466L
    private const val KEYED_KEY = 3347291330001298379L

    /**
     * Extracts the cropped, subsampled region of [plane] into [bytes].
     */
    @JvmStatic
    fun copyPlaneCropped(
        plane: Image.Plane,
        bytes: ByteArray,
        offset: Int,
        pixelStride: Int,
        log2Sample: Int,
        crop: Rect,
    ) {
        // Counts up to the last byte written, not a whole pixelStride past it. Example: a 640x480
        // crop with log2Sample 1 gives 320*240 = 76800 samples, so with offset 0 and pixelStride 2
        // the minimum is 76799*2+1 = 153599.
        val needed =
            offset + (((crop.width() shr log2Sample) * (crop.height() shr log2Sample)) - 1) * pixelStride + 1
        // The native call reads the plane buffer in place, so a heap buffer is rejected here with
        // IllegalArgumentException; the message lambda runs only on failure.
        require(plane.buffer.isDirect) { decodeIndexed(14071.toChar(), 24, 0).intern() }
        require(bytes.size >= needed) { decodeKeyed("", 42451).intern() }
        val extracted =
            NativeLibWrapper.extractPlaneCropped(
                plane.buffer,
                plane.rowStride,
                plane.pixelStride,
                crop.left,
                crop.top,
                crop.right,
                crop.bottom,
                bytes,
                offset,
                pixelStride,
                log2Sample,
            )
        // The native result is the only failure signal from the copy, so false becomes an
        // unchecked exception rather than a silent partial copy.
        if (!extracted)
            throw RuntimeException(decodeKeyed("", 11411).intern())
    }

    /**
     * Writes [count] byte pairs from [output] into [buffer] with each pair swapped,
     * then advances the buffer position past them.
     */
    @JvmStatic
    fun copyPlaneFromBuffer(buffer: ByteBuffer, output: ByteArray, offset: Int, count: Int) {
        // Each pair is two bytes: count 100 with offset 10 needs an output of at least 210 bytes.
        val needed = offset + count * 2
        require(output.size >= needed) { decodeIndexed(32905.toChar(), 25, 24).intern() }
        require(buffer.isDirect) { decodeIndexed(0.toChar(), 24, 49).intern() }
        val position = buffer.position()
        // The bound uses capacity, not limit, so only capacity is compared with position +
        // count*2.
        val remaining = buffer.capacity()
        require(remaining >= position + count * 2) {
            decodeIndexed(16369.toChar(), 26, 73).intern()
        }
        val copied =
            NativeLibWrapper.putPairsSwapped(
                buffer,
                position,
                output,
                offset,
                count,
            )
        // On failure the buffer position stays where it was; on success the position moves forward
        // by count*2, so a caller can make repeated calls that append.
        if (!copied)
            throw RuntimeException(decodeKeyed("", 11411).intern())
        (buffer as Buffer).position(position + count * 2)
    }

    /**
     * Samples the NV12 frame in [frameData] down by [scale] into [planes].
     */
    @JvmStatic
    fun sampleNV12(frameData: ByteArray, planes: ByteArray, width: Int, height: Int, scale: Int) {
        // A full NV12 frame is width*height luma bytes plus half as many interleaved chroma bytes;
        // 640x480 needs 460800.
        val needed = width * height * 3 / 2
        require(frameData.size >= needed) { decodeIndexed(32905.toChar(), 25, 24).intern() }
        // scale is a right shift, so scale 1 halves each side: 640x480 gives 320*240*3/2 = 115200
        // bytes.
        val expectedSize = (width shr scale) * (height shr scale) * 3 / 2
        require(planes.size >= expectedSize) { decodeKeyed("", 42451).intern() }
        val sampled = NativeLibWrapper.sampleNV12(planes, frameData, width, height, scale)
        if (!sampled)
            throw RuntimeException(decodeKeyed("", 11411).intern())
    }

    /**
     * Copies a [width] x [height] region from [input] into [plane].
     */
    @JvmStatic
    fun copyPlane(
        input: ByteArray,
        offset: Int,
        rowStride: Int,
        pixelStride: Int,
        plane: Image.Plane,
        width: Int,
        height: Int,
    ) {
        // Index of the last source pixel plus one. Example: width 4, height 2, pixelStride 1,
        // rowStride 8, offset 0 gives 3+8+1 = 12. Only input is checked here; the destination
        // plane's bounds are left to the native call.
        val requiredSize = offset + (width - 1) * pixelStride + (height - 1) * rowStride + 1
        require(input.size >= requiredSize) { decodeIndexed(32905.toChar(), 25, 24).intern() }
        val buffer = plane.buffer
        require(buffer.isDirect) { decodeIndexed(0.toChar(), 24, 49).intern() }
        val copied =
            NativeLibWrapper.copyPlane(
                input,
                offset,
                rowStride,
                pixelStride,
                plane.buffer,
                plane.rowStride,
                plane.pixelStride,
                width,
                height,
            )
        if (!copied)
            throw RuntimeException(decodeKeyed("", 11411).intern())
    }

    // Decodes [length] characters of encodedChars starting at [offset].
    private fun decodeIndexed(key: Char, length: Int, offset: Int): String {
        // Works in two passes over the same cursor: the first turns each encoded char into a
        // numeric code, and the second truncates each code to a char.
        try {
            val cursor = DecodeCursor()
            val codes = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val encoded = encodedChars[offset + index]
                val methods = MethodCache.methods
                var unmask = methods[886793594]
                // A null entry means the method has not been looked up yet; it is stored under the
                // same key so later characters skip the reflection.
                if (unmask == null) {
                    unmask = (MethodCache.loadClass(0.toChar(), 33, 34) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    methods[886793594] = unmask
                }
                val value = (unmask as Method).invoke(null, encoded.code) as Long
                var mix = methods[-83422514]
                if (mix == null) {
                    mix = (MethodCache.loadClass(49408.toChar(), 1500, 38) as Class<*>)
                        .getMethod(
                            decodeName(0, 0, 2),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                    methods[-83422514] = mix
                }
                // Each code depends on the unmasked value, its position, INDEXED_KEY and the
                // caller's key, so the same encoded char can decode differently at different
                // positions.
                codes[index] = (mix as Method).invoke(null, value, index.toLong(), INDEXED_KEY, key.code) as Long
                advanceIndexed(cursor)
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                chars[index] = codes[index].toInt().toChar()
                advanceIndexed(cursor)
            }
            return String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown to
            // surface the original error; a throwable with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    /**
     * Both loops in decodeIndexed only stop if this reflective call moves cursor.index forward;
     * nothing else in them changes it.
     */
    private fun advanceIndexed(cursor: DecodeCursor) {
        val methods = MethodCache.methods
        var advance = methods[890162517]
        if (advance == null) {
            advance = (MethodCache.loadClass(22860.toChar(), 1682, 35) as Class<*>)
                .getMethod(decodeName(0, 0, nameBytes.size.toByte().toInt()), Any::class.java, Any::class.java)
            methods[890162517] = advance
        }
        (advance as Method).invoke(null, cursor, cursor)
    }

    // Decodes [encoded] with the given [key].
    private fun decodeKeyed(encoded: String, key: Int): String {
        // Follows the same two-pass shape as decodeIndexed, but the per-character transform
        // receives the cursor, which carries key.
        try {
            val chars = encoded.toCharArray()
            val cursor = KeyedDecodeCursor()
            cursor.key = key
            val codes = LongArray(chars.size)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                val methods = MethodCache.methods
                var transform = methods[199106373]
                if (transform == null) {
                    transform = (MethodCache.loadClass(0.toChar(), 1838, 44) as Class<*>)
                        .getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    methods[199106373] = transform
                }
                val value = (transform as Method).invoke(null, chars[index].code, cursor, cursor) as Long
                // The mask is fixed, KEYED_KEY combined with a literal, and is the same for every
                // position.
                codes[index] = value xor (KEYED_KEY xor 0x93b319a4c2165b1L)
                advanceKeyed(cursor)
            }
            val decoded = CharArray(chars.size)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                decoded[index] = codes[index].toInt().toChar()
                advanceKeyed(cursor)
            }
            return String(decoded)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * The loops in decodeKeyed depend on this call to advance cursor.index, as advanceIndexed does
     * for decodeIndexed.
     */
    private fun advanceKeyed(cursor: KeyedDecodeCursor) {
        val methods = MethodCache.methods
        var advance = methods[-661122706]
        if (advance == null) {
            advance = (MethodCache.loadClass(0.toChar(), 1225, 29) as Class<*>)
                .getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
            methods[-661122706] = advance
        }
        (advance as Method).invoke(null, cursor, cursor)
    }

    // Builds a method name from nameBytes.
    private fun decodeName(offsetSeed: Int, lengthSeed: Int, valueSeed: Int): String {
        // With lengthSeed 0, as in every call here, length is 1, so the loop writes the starting
        // value once and returns before reading nameBytes.
        var index = 3 - offsetSeed * 4
        val length = 1 - lengthSeed * 2
        val table = nameBytes
        var value = 105 - valueSeed * 2
        val out = ByteArray(length)
        var pos = 0
        while (true) {
            index++
            out[pos++] = value.toByte()
            if (pos == length)
                // Masking with 0xFF stops negative bytes from sign-extending, so each char falls
                // in 0..255.
                return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
            value -= table[index]
        }
    }

}
