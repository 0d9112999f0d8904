/*
 * Builds a PictureInPictureModeComponent from the PictureInPictureModeDependency found in
 * ServiceLocator, or throws NotImplementedError when none is registered. The error text is the
 * dependency's simple name followed by the result of decodeMessage. decodeMessage fills its output
 * one char per pass, sharing an XorCipherState with four static methods that are looked up by
 * reflection and cached in ReflectionCache.methods. decodeMethodName rebuilds those methods' names
 * from NAME_TABLE. Each output char is the XOR of an evolving key char, the matching encrypted
 * char and a fixed value folded from the companion's KEY_ constants.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * As a function type the provider can be passed wherever a factory returning the component is
 * expected, and invoke only delegates to create.
 */
internal class PictureInPictureModeProvider : () -> PictureInPictureModeComponent {

    override fun invoke(): PictureInPictureModeComponent {
        return create()
    }

    fun create(): PictureInPictureModeComponent {
        val dependency = ServiceLocator.resolve(PictureInPictureModeDependency::class)
        return if (dependency != null) {
            PictureInPictureModeComponent(dependency as PictureInPictureModeDependency)
        } else {
            val simpleName = PictureInPictureModeDependency::class.simpleName
            // The message is built only on this failure path, and intern returns the canonical
            // pooled instance of the decoded text.
            val message = simpleName + decodeMessage(
                "\u0000\u0000\u0000\u0000",
                View.MeasureSpec.getMode(0),
                "",
                (MotionEvent.axisFromString("") + 61767).toChar(),
                ""
            ).intern()
            throw NotImplementedError(message)
        }
    }

    private companion object {
        private const val KEY_LONG = -6129937771644565400L
        private const val KEY_INT = 299911272
        private const val KEY_CHAR = '\u4e73'
        private const val KEY_MASK = -0x5511e9ecee1fb798L

        // Byte deltas used to rebuild the names of the reflectively called methods.
        private val NAME_TABLE = byteArrayOf()

        /**
         * Produces size * 2 + 1 chars: the first has code seed + 109, and each later one subtracts
         * the NAME_TABLE byte at the next position, starting at index start + 5. With size 0 the
         * loop returns before reading NAME_TABLE.
         */
        private fun decodeMethodName(start: Int, size: Int, seed: Int): String {
            var position = start + 4
            var value = seed + 109
            val last = size * 2
            val bytes = ByteArray(last + 1)
            var i = 0
            while (true) {
                position++
                bytes[i] = value.toByte()
                // i runs from 0 to last inclusive, which is why bytes holds last + 1 entries.
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                i++
                value -= NAME_TABLE[position]
            }
        }

        // Decodes an encoded message with a key stream produced by reflectively loaded helpers.
        private fun decodeMessage(seed: String, offset: Int, encrypted: String, mask: Char, key: String): String {
            val keyChars = key.toCharArray()
            val encryptedChars = encrypted.toCharArray()
            val seedChars = seed.toCharArray()
            val state = XorCipherState()
            // This step requires key to have at least one char and seed at least three, or the
            // array access throws.
            keyChars[0] = (keyChars[0].code xor mask.code).toChar()
            seedChars[2] = (seedChars[2].code + offset).toChar()
            val output = CharArray(encryptedChars.size)
            // state.index drives the loop and is also passed through state to each reflective
            // call, so it must be set before the first call.
            state.index = 0
            try {
                while (state.index < output.size) {
                    // Each method is resolved once under a fixed integer key, and every later pass
                    // and later call reuse the cached Method.
                    val cache = ReflectionCache.methods
                    var first = cache[1654971293]
                    if (first == null) {
                        val classId = 1093 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val classKey = (13107 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 100
                        ) as Class<*>
                        first = owner.getMethod(decodeMethodName(-1, 0, 1), Any::class.java)
                        cache[1654971293] = first
                    }
                    // The first two reflective calls read state and return the indices used into
                    // seedChars and keyChars in this pass.
                    val seedIndex = (first as Method).invoke(null, state) as Int
                    var second = cache[1611408395]
                    if (second == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        second = (ReflectionCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 104,
                            (KeyEvent.normalizeMetaState(0) + 35617).toChar(),
                            37 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = second
                    }
                    val keyIndex = (second as Method).invoke(null, state) as Int

                    // index % 4 cycles through positions 0 to 3, so key must have at least four
                    // chars.
                    val mixedKey = keyChars[state.index % 4].code * 32718
                    val seedChar = seedChars[seedIndex]
                    var third = cache[-1984982868]
                    if (third == null) {
                        val owner = ReflectionCache.loadClass(
                            1572 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 50
                        ) as Class<*>
                        third = owner.getMethod(
                            decodeMethodName(-1, 0, 2),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = third
                    }
                    (third as Method).invoke(null, state, mixedKey, seedChar.code)

                    // The fourth method combines the scaled key char with the seed char, and its
                    // Char result is written back into seedChars below.
                    val shiftedKey = keyChars[keyIndex].code * 32718
                    val pairedChar = seedChars[seedIndex]
                    var fourth = cache[-926706974]
                    if (fourth == null) {
                        val classId = Color.rgb(0, 0, 0) + 16777628
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar(),
                            45 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        ) as Class<*>
                        fourth = owner.getMethod(
                            decodeMethodName(-1, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = fourth
                    }
                    val nextChar = (fourth as Method).invoke(null, shiftedKey, pairedChar.code) as Char

                    // Writing the results back makes seedChars and keyChars evolve with every
                    // output char, so the passes must run in index order.
                    seedChars[keyIndex] = nextChar
                    keyChars[keyIndex] = state.current
                    val current = keyChars[keyIndex]
                    val index = state.index
                    // Apart from current and the encrypted char every operand is a constant, so
                    // this reduces to current XOR encrypted XOR one fixed value, cut to 16 bits by
                    // toChar.
                    output[index] = ((current.code xor encryptedChars[index].code).toLong()
                        xor (KEY_LONG xor KEY_MASK)
                        xor (KEY_INT.toLong() xor KEY_MASK).toInt().toLong()
                        xor (KEY_CHAR.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = index + 1
                }
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is rethrown when present to surface the
                // original error.
                throw e.cause ?: e
            }
            return String(output)
        }
    }
}
