/*
 * Supplies a FilterStateHandler built on the CaptureService that ServiceLocator resolves, or
 * throws NotImplementedError naming the service when none is found. decode processes chars in
 * pairs through 16 rounds. In each round, one half is rewritten from a mix of the other half, a
 * running sum and a masked constant. The rewriting is done by a static helper found reflectively
 * and cached in ReflectionCache. The shared AutoFitTextureView state carries the position. A
 * second reflective helper receives that state, and the pair loop relies on it to move the
 * position on.
 */
package io.unico.sdk.capture

import android.widget.ExpandableListView
import android.graphics.Color
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal class GetFilterProvider : () -> FilterStateHandler {

    /**
     * Delegates to create so the provider can be registered as a () -> FilterStateHandler factory.
     */
    override fun invoke(): FilterStateHandler {
        return create()
    }

    fun create(): FilterStateHandler {
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            // The resolved value is cast without a check, so a wrongly typed registration throws
            // ClassCastException.
            return FilterStateHandler(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        // The length passed to decode is how many chars of the processed text are kept.
        val length = KeyEvent.normalizeMetaState(0) + 28
        val message = simpleName + decode("", length).intern()
        throw NotImplementedError(message)
    }

    companion object {
        private const val FIRST_ROUND_KEY = '\ubcd4'
        private const val FIRST_ROUND_OFFSET = '\u7079'
        private const val SECOND_ROUND_KEY = '\ud653'
        private const val SECOND_ROUND_OFFSET = '\ue885'
        private val KEY_MASK = 0xe78a2d4df26233dcuL.toLong()
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated message two characters at a time in 16 rounds.
        private fun decode(cipherText: String, length: Int): String {
            val cipher = cipherText.toCharArray()
            val state = AutoFitTextureView()
            // result matches the cipher length, and the returned string is then cut to length.
            val result = CharArray(cipher.size)
            state.index = 0
            val block = CharArray(2)
            // Each pass reads cipher[position + 1], so the cipher must have an even number of
            // chars. An odd count throws ArrayIndexOutOfBoundsException on the last pass.
            while (state.index < cipher.size) {
                val position = state.index
                block[0] = cipher[position]
                block[1] = cipher[position + 1]
                // sum starts at 58224 and drops by 40503 after each round. It is 17721 after the
                // first round and -589824 after all 16, well within Int range.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The constant is FIRST_ROUND_OFFSET xor KEY_MASK, narrowed to Int and then to
                    // Char, so only its low 16 bits enter the mix.
                    val firstMix = (left.code + sum) xor
                            ((left.code shl 4) + (FIRST_ROUND_OFFSET.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val firstShift = left.code ushr 5
                    val firstResult = try {
                        var method = ReflectionCache.methods[168141071]
                        if (method == null) {
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                2626 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 44
                            ) as Class<*>
                            method = type.getMethod(
                                methodName(1, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[168141071] = method
                        }
                        (method as Method).invoke(null, right.code, firstMix, firstShift, FIRST_ROUND_KEY.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the exception wrapped by Method.invoke so callers see the
                        // helper's own failure.
                        throw e.cause ?: e
                    }
                    block[1] = firstResult
                    // The second half-step mixes the new right half into the left, giving each
                    // round the two-sided update of a Feistel network.
                    val newLeft = block[0]
                    val secondMix = (firstResult.code + sum) xor
                            ((firstResult.code shl 4) + (SECOND_ROUND_OFFSET.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val secondShift = firstResult.code ushr 5
                    val secondResult = try {
                        // This lookup shares cache key 168141071 with the first one in the round,
                        // so both half-steps call the same cached Method.
                        var method = ReflectionCache.methods[168141071]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2626 - View.combineMeasuredStates(0, 0),
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 44
                            ) as Class<*>
                            method = type.getMethod(
                                methodName(1, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[168141071] = method
                        }
                        (method as Method).invoke(null, newLeft.code, secondMix, secondShift, SECOND_ROUND_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = secondResult
                    sum -= 40503
                }
                val target = state.index
                // The processed pair is written back at the position it was read from.
                result[target] = block[0]
                result[target + 1] = block[1]
                try {
                    var method = ReflectionCache.methods[556649694]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 545,
                            (Process.getGidForName("") + 1).toChar(),
                            53 - Color.blue(0)
                        ) as Class<*>
                        method = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.methods[556649694] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed the cipher length, or the String constructor throws
            // IndexOutOfBoundsException.
            return String(result, 0, length)
        }

        // Builds the name of a reflectively invoked helper method.
        private fun methodName(base: Int, offsetFactor: Int, lengthFactor: Int): String {
            // With lengthFactor 0 the name is one byte, equal to base*2 + 117, and methodNameBytes
            // is not read. The calls with base 1 and base 0 therefore produce names whose codes
            // differ by 2.
            var current = base * 2 + 117
            val bytes = methodNameBytes
            val length = lengthFactor * 2 + 1
            var offset = 4 - offsetFactor * 3
            val name = ByteArray(length)
            var position = 0
            if (bytes == null) {
                current = offset + length
                offset++
            }
            while (true) {
                val next = position + 1
                name[position] = current.toByte()
                if (next == length) {
                    return String(name, Charsets.ISO_8859_1)
                }
                val delta = bytes!![offset]
                offset++
                position = next
                current += delta
            }
        }
    }

}
