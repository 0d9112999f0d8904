/*
 * Resizes an RGB TensorImage to a fixed output height and width as a TensorFlow Lite
 * ImageOperator, and maps points from output coordinates back to input coordinates. apply checks
 * the color space, then either scales the bitmap with Bitmap.createScaledBitmap or hands it to
 * FaceAligner.centerCropBitmap, loading the result into the same frame it returns. The companion's
 * decode builds the check's message text by passing a char table through methods found by
 * reflection and cached in ReflectionCache, and decodeName produces the names of some of those
 * methods. The output size reported to the pipeline is always the constructor's, whatever the
 * input size.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import org.tensorflow.lite.support.common.internal.SupportPreconditions
import org.tensorflow.lite.support.image.ColorSpaceType
import org.tensorflow.lite.support.image.ImageOperator
import org.tensorflow.lite.support.image.TensorImage
import io.unico.sdk.capture.ReflectionCache

/**
 * Target size of every image this operator produces; note the constructor takes height before
 * width.
 */
class ResizeTransformation(
    private val outputHeight: Int,
    private val outputWidth: Int
) : ImageOperator {
    /**
     * Scales each axis by input over output size, so with outputWidth 224 and inputWidth 448 an x
     * of 100 maps back to 200; the arithmetic is in float because f.x is a Float.
     */
    override fun inverseTransform(f: PointF, inputHeight: Int, inputWidth: Int): PointF {
        val f1 = PointF(f.x * inputWidth / outputWidth, f.y * inputHeight / outputHeight)
        return f1
    }

    override fun apply(frame: TensorImage): TensorImage {
        // Only RGB frames pass; checkArgument throws with the decoded message followed by the
        // actual color space name otherwise.
        val isRgb = frame.colorSpaceType == ColorSpaceType.RGB
        val message = arrayOfNulls<Any>(1)
        decode("", false, intArrayOf(), message)
        SupportPreconditions.checkArgument(isRgb, (message[0] as String).intern() + frame.colorSpaceType.name)
        val height = frame.bitmap.height
        val width = frame.bitmap.width
        // Both dimensions must reach the target to take the scaling path: 640x480 into 224x224
        // scales, while 200x300 has a short dimension and goes to the crop call below.
        if (height >= outputHeight && width >= outputWidth) {
            frame.load(Bitmap.createScaledBitmap(frame.bitmap, outputWidth, outputHeight, true))
            return frame
        }
        // Smaller than the target size: delegate to the resizer
        frame.load(FaceAligner.centerCropBitmap(frame.bitmap, outputHeight, outputWidth))
        return frame
    }

    /**
     * The input dimensions are ignored; the output size is fixed at construction.
     */
    override fun getOutputImageWidth(inputHeight: Int, inputWidth: Int): Int = outputWidth

    override fun getOutputImageHeight(inputHeight: Int, inputWidth: Int): Int = outputHeight

    companion object {
        /**
         * Read by decodeName at increasing positions to step from one output byte to the next.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * When null, decode skips the remapping pass and copies straight from the table.
         */
        private val charTable: CharArray? = charArrayOf()

        // Decodes an obfuscated string: remaps the char table, then applies the
        // per-char flags, rotation, reversal and shift given in params.
        @JvmStatic
        private fun decode(s: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // One flag byte per char in ISO_8859_1; a null string skips the per-char pass
            // entirely.
            val flags = s?.toByteArray(Charsets.ISO_8859_1)
            val state = DecodeState()
            // params is read as offset, length, shift and rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = try {
                        // Each reflective method is looked up once under a fixed key and reused
                        // from the cache on later calls.
                        var method = ReflectionCache.methodCache[-487325740]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 2246,
                                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 51
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = (b1 - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b1, b2.toInt(), (b2 + 4).toByte().toShort(), name)
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-487325740] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the underlying exception
                        // rather than the invocation error.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Takes the slice of length chars starting at offset from the possibly remapped table.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                state.index = 0
                // Each decoded char feeds into the next one's computation, so the chars must be
                // processed strictly in index order.
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    // A flag of 1 selects one two-argument method; any other value selects the
                    // second.
                    if (flags[index].toInt() == 1) {
                        decoded[index] = try {
                            var method = ReflectionCache.methodCache[-2011211297]
                            if (method == null) {
                                val target = ReflectionCache.loadClass(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 1152,
                                    37 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                ) as Class<*>
                                val b1: Byte = 0
                                val b2 = (b1 - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b1, b2.toInt(), (b2 + 3).toByte().toShort(), name)
                                method = target.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[-2011211297] = method
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method = ReflectionCache.methodCache[-1935613149]
                            if (method == null) {
                                val target = ReflectionCache.loadClass(
                                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 37442).toChar(),
                                    1538 - TextUtils.indexOf("", "", 0, 0),
                                    65 - (KeyEvent.getMaxKeyCode() shr 16)
                                ) as Class<*>
                                val b1: Byte = 0
                                val b2 = (b1 - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b1, b2.toInt(), (b2 + 1).toByte().toShort(), name)
                                method = target.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[-1935613149] = method
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Reads the just-written char as the input for the next index.
                    previous = decoded[state.index]
                    // Advances the state to the next index
                    try {
                        // The loop condition depends on this call changing state.index, since
                        // nothing else in this loop does.
                        var method = ReflectionCache.methodCache[901100856]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (View.MeasureSpec.getMode(0) + 59737).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 194,
                                AndroidCharacter.getMirror('0').code - 13
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[901100856] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation: with length 5 and rotation 2, split is 3, so "abcde"
            // becomes "cdeab".
            if (rotation > 0) {
                val rotated = CharArray(length)
                System.arraycopy(chars, 0, rotated, 0, length)
                val split = length - rotation
                System.arraycopy(rotated, 0, chars, split, rotation)
                System.arraycopy(rotated, rotation, chars, 0, split)
            }
            // Writes the chars in reverse order into a fresh array and then swaps it in.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Subtracts shift from every char, so with shift 3 a 'd' becomes 'a'; a shift of zero
            // or less leaves the chars unchanged.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = chars[state.index] - params[2]
                    state.index++
                }
            }
            // Result goes back through the one-element out array rather than a return value.
            out[0] = String(chars)
        }

        // Decodes a reflective method name from the name table
        @JvmStatic
        private fun decodeName(count: Byte, start: Int, seed: Short, out: Array<Any?>) {
            // The first byte comes from seed alone; each later byte is the previous one minus the
            // next table byte.
            var value = 104 - seed * 2
            val table = nameTable
            var position = start + 4
            // count fixes the name length at count * 2 + 1 bytes, so a count of 0 gives one byte
            // and a count of 1 gives three.
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                value = position + -value
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                val next = index + 1
                // Returns once the last byte is written, so with a count of 0 the table is never
                // read.
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                index = next
                value += -delta
            }
        }
    }

}
