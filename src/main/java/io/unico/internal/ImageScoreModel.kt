/*
 * Scores a bitmap with a TensorFlow Lite interpreter obtained from the base model class, fitting
 * the image to the model's input size, running it and reading one float. process casts its input
 * and delegates to inferScore, while getModelName builds its text through decryptString.
 * decryptString runs a 16-round routine over pairs of chars, and its round and advance methods are
 * looked up by reflection through ReflectionCache on first use and then reused. The companion's
 * counters are static, so every instance updates the same values.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.internal.BitmapTensorConverter.Companion.toTensor
import java.lang.reflect.Method
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.Interpreter
import io.unico.sdk.capture.ReflectionCache

internal class ImageScoreModel : InterpreterModel<Bitmap, Float>() {
    private val tensorConverter = BitmapTensorConverter()

    /**
     * The untyped input is cast to a nullable Bitmap: a non-bitmap input throws
     * ClassCastException, while null reaches inferScore and scores 1.0.
     */
    override fun process(input: Any?): Float {
        // flowStep and flowStepMod are counters kept in 0..127, each recomputed from the other.
        var step = flowStep + 19
        flowStepMod = step % 128
        val score = inferScore(input as Bitmap?)
        step = flowStep + 121
        flowStepMod = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return score
    }

    /**
     * The name is written into a one-element out-array and then interned, so repeated calls return
     * the canonical String instance.
     */
    override fun getModelName(): String {
        val step = flowStepMod + 3
        flowStep = step % 128
        val result = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so the even branch passes a length of
        // 28.
        if (step % 2 == 0) {
            decryptString("", -16777188 - Color.rgb(0, 0, 0), result)
        } else {
            decryptString("", -16777188 shr Color.rgb(0, 0, 1), result)
        }
        return (result[0] as String).intern()
    }

    /**
     * get waits at most five seconds and throws TimeoutException if the interpreter is not ready
     * by then; a null interpreter returns 1.0 without running the model.
     */
    private fun inferScore(bitmap: Bitmap?): Float {
        val interpreter = getInterpreter().get(5L, TimeUnit.SECONDS) as Interpreter?
        if (interpreter == null) {
            return 1.0f
        }

        val width = interpreter.getInputTensor(0).shape()[2] // input shape: (batch, height, width, channels)
        val height = interpreter.getInputTensor(0).shape()[1]

        // Room for four floats, though only the first is read as the score.
        val ob = FloatBuffer.allocate(4)
        if (bitmap == null) return 1.0f
        // A bitmap taller or wider than the input goes to FaceAligner.centerCropBitmap with the
        // target size. Otherwise it is scaled. For example, a 100×100 bitmap for a 224×224 input
        // is scaled up, but 300×100 is cropped.
        val faceBitmap = if (bitmap.height > height) {
            FaceAligner.centerCropBitmap(bitmap, height, width)
        } else {
            val step = flowStep + 113
            flowStepMod = step % 128
            if (bitmap.width > width) {
                FaceAligner.centerCropBitmap(bitmap, height, width)
            } else {
                // With filter false this is nearest-neighbour scaling, and each axis is stretched
                // independently, so aspect ratio is not kept.
                Bitmap.createScaledBitmap(bitmap, width, height, false)
            }
        }
        // toTensor is the companion extension imported from BitmapTensorConverter, and the
        // interpreter writes its output into ob.
        interpreter.run(faceBitmap.toTensor(), ob)
        // An absolute get, so it reads index 0 regardless of the buffer's position.
        val score = ob[0]
        val step = flowStep + 41
        flowStepMod = step % 128
        return score
    }

    companion object {
        /**
         * Delta table read by decodeName; the companion init sets it before any call.
         */
        private var nameTable: ByteArray? = null

        private var nameSeed = 0

        private var cipherStep = 0

        private var cipherStepMod = 1

        private var flowStep = 0

        private var flowStepMod = 1

        /**
         * Key chars used in the round arguments, one shift/mix pair per half of the block.
         */
        private val secondShiftKey = '\uc655'

        private val secondMixKey = '\u90fc'

        private val firstShiftKey = '\uc919'

        private val firstMixKey = '\ud8ce'

        // Decrypts an obfuscated string two chars at a time in 16 rounds; the round and
        // advance steps are methods resolved by reflection and cached by numeric key.
        private fun decryptString(encrypted: String, length: Int, out: Array<Any?>) {
            var step = cipherStep + 67
            cipherStepMod = step % 128
            // Chars are consumed in pairs, so the input length must be even or position + 1 runs
            // past the end.
            val chars = encrypted.toCharArray()
            // state.index is never changed in this method, so the loop advances only through the
            // reflective advance call, which receives this state object.
            val state = CipherState()
            val result = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            step = cipherStepMod + 95
            cipherStep = step % 128
            while (state.index < chars.size) {
                val position = state.index
                block[0] = chars[position]
                block[1] = chars[position + 1]
                // sum is shared by both halves and drops by 40503 after each round, so the 16
                // rounds see 16 different values.
                var sum = 58224
                for (round in 0 until 16) {
                    val first = block[0].code
                    // For a half x the arguments are the other half, (x + sum) xor ((x shl 4) + a
                    // key-derived constant), x ushr 5, and the mix key; the Char returned replaces
                    // the other half.
                    val firstArgs = arrayOf<Any?>(
                        block[1].code,
                        (first + sum) xor ((first shl 4) + (firstShiftKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code),
                        first ushr 5,
                        firstMixKey.code
                    )
                    block[1] = try {
                        val cache = ReflectionCache.methodCache
                        // Resolved through loadClass and decodeName only when the shared cache
                        // lacks this key. Both halves use the same entry, so whichever resolves
                        // first fills it for all later rounds and calls.
                        var roundMethod = cache[1242914598]
                        if (roundMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                (37092 - TextUtils.indexOf("", "", 0)).toChar(),
                                1717 - Color.argb(0, 0, 0, 0),
                                31 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            roundMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            cache[1242914598] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, *firstArgs) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, and
                        // unwrapping its cause surfaces the invoked method's own exception.
                        throw e.cause ?: e
                    }

                    val second = block[1].code
                    val secondArgs = arrayOf<Any?>(
                        block[0].code,
                        (second + sum) xor ((second shl 4) + (secondShiftKey.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code),
                        second ushr 5,
                        secondMixKey.code
                    )
                    block[0] = try {
                        val cache = ReflectionCache.methodCache
                        var roundMethod = cache[1242914598]
                        if (roundMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 37092).toChar(),
                                View.resolveSize(0, 0) + 1717,
                                (ViewConfiguration.getEdgeSlop() shr 16) + 31
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            roundMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            cache[1242914598] = roundMethod
                        }
                        (roundMethod as Method).invoke(null, *secondArgs) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                    step = cipherStep + 79
                    cipherStepMod = step % 128
                }
                val index = state.index
                // The finished pair is stored at the same positions it was read from.
                result[index] = block[0]
                result[index + 1] = block[1]
                try {
                    val cache = ReflectionCache.methodCache
                    // advance has its own cache key and two Object parameters; it is invoked
                    // statically with the state passed as both.
                    var advance = cache[-2036391530]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 1285,
                            TextUtils.indexOf("", "", 0, 0) + 37
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-2036391530] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; a length above the input size or below zero
            // makes the String constructor throw.
            out[0] = String(result, 0, length)
        }

        // Builds a reflective method name from the seeds and the byte table.
        private fun decodeName(lengthSeed: Short, valueSeed: Byte, offsetSeed: Int, out: Array<Any?>) {
            // length is 1 - 2 * lengthSeed, and both callers pass 0, which gives one byte. value
            // is 121 - 4 * valueSeed, so valueSeed 1 starts at 117.
            val length = 1 - lengthSeed * 2
            var value = 121 - valueSeed * 4
            val table = nameTable
            var offset = offsetSeed * 2 + 4
            val bytes = ByteArray(length)
            var index = 0
            // A null table shifts the offset and the start value instead.
            if (table == null) {
                offset++
                value = -length + value
            }
            // Each pass stores value and then subtracts the next table delta. With length 1, the
            // loop stores one byte and returns before reading the table.
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // The hibyte constructor with 0 maps each byte to the char of its unsigned
                    // value.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = table!![offset]
                offset++
                index = next
                value = -delta + value
            }
        }

        /**
         * Gives nameTable a non-null array and sets nameSeed; it runs from the companion init,
         * before decodeName can be reached.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 37
        }

        init {
            initNameTable()
        }
    }
}
