/*
 * Builds a PictureInPictureRequestedComponent from the PictureInPictureRequestedDependency found
 * in ServiceLocator, or throws NotImplementedError when none is registered. The error text is the
 * dependency's simple name followed by a message from decodeMessage. decodeMessage adds offset to
 * each encrypted char and passes the sum through a reflectively loaded transform with KEY, moving
 * a ShiftCipherState along with a second reflective call. It then optionally rotates and reverses
 * the result.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class PictureInPictureRequestedProvider : () -> PictureInPictureRequestedComponent {

    override fun invoke(): PictureInPictureRequestedComponent {
        return create()
    }

    fun create(): PictureInPictureRequestedComponent {
        val dependency = ServiceLocator.resolve(PictureInPictureRequestedDependency::class)
        return if (dependency != null) {
            PictureInPictureRequestedComponent(dependency as PictureInPictureRequestedDependency)
        } else {
            val simpleName = PictureInPictureRequestedDependency::class.simpleName
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            // Each comparison yields -1, 0 or 1, so rotation lies in 2 to 4, length in 28 to 30
            // and offset in 138 to 140.
            val rotation = 3 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val length = 29 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val offset = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 139
            val message = simpleName + decodeMessage(false, rotation, "", length, offset).intern()
            throw NotImplementedError(message)
        }
    }

    private companion object {
        private const val KEY = -1987507818

        // Byte deltas used to rebuild the names of the reflectively called methods.
        private val NAME_TABLE = byteArrayOf()

        /**
         * Produces size * 3 + 1 chars: the first has code 121 - seed * 3, and each later one adds
         * the NAME_TABLE byte at the next position, starting at index 4 - start * 3. With size 0
         * it returns one char before reading NAME_TABLE.
         */
        private fun decodeMethodName(start: Int, seed: Int, size: Int): String {
            var value = 121 - seed * 3
            var position = 3 - start * 3
            val count = size * 3 + 1
            val bytes = ByteArray(count)
            var i = 0
            while (true) {
                position++
                val next = i + 1
                bytes[i] = value.toByte()
                if (next == count) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = NAME_TABLE[position]
                i = next
                value += delta
            }
        }

        // Shifts each char, passes it through a reflectively loaded transform, then rotates and optionally reverses the result.
        private fun decodeMessage(reverse: Boolean, rotation: Int, encrypted: String, length: Int, offset: Int): String {
            val encryptedChars = encrypted.toCharArray()
            val state = ShiftCipherState()
            // output is sized by length rather than by encrypted, so encrypted must hold at least
            // length chars.
            var output = CharArray(length)
            state.index = 0
            try {
                // The loop never increments state.index itself and advances only through the
                // reflective advance call at its end.
                while (state.index < length) {
                    val position = state.index
                    state.current = encryptedChars[position]
                    val shifted = (offset + state.current.code).toChar()
                    output[position] = shifted
                    val cache = ReflectionCache.methods
                    var transform = cache[2143533142]
                    if (transform == null) {
                        val classId = 954 - KeyEvent.keyCodeFromString("")
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            78 - Process.getGidForName("")
                        ) as Class<*>
                        transform = owner.getMethod(
                            decodeMethodName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[2143533142] = transform
                    }
                    // The transform's result replaces the shifted char stored just above.
                    output[position] = (transform as Method).invoke(null, shifted.code, KEY) as Char
                    var advance = cache[413938983]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 343,
                            View.resolveSize(0, 0).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // Moves the first rotation chars to the end, which rotates left; for example
                // length 5 and rotation 2 turn abcde into cdeab. This needs rotation to be no
                // greater than length.
                if (rotation > 0) {
                    state.rotation = rotation
                    // The copy is needed because both arraycopy calls read from the unrotated
                    // chars while writing into output.
                    val copy = CharArray(length)
                    System.arraycopy(output, 0, copy, 0, length)
                    System.arraycopy(copy, 0, output, length - state.rotation, state.rotation)
                    System.arraycopy(copy, state.rotation, output, 0, length - state.rotation)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    // The index is reset because the reverse loop again relies on the advance call
                    // to move state.index.
                    state.index = 0
                    while (state.index < length) {
                        val position = state.index
                        reversed[position] = output[length - position - 1]
                        val cache = ReflectionCache.methods
                        var advance = cache[413938983]
                        if (advance == null) {
                            advance = (ReflectionCache.loadClass(
                                343 - (KeyEvent.getMaxKeyCode() shr 16),
                                View.MeasureSpec.getSize(0).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 36
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[413938983] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                    output = reversed
                }
            } catch (e: Throwable) {
                // The cause is unwrapped so that errors from the reflective calls surface as
                // thrown by the target rather than wrapped.
                throw e.cause ?: e
            }
            return String(output)
        }
    }
}
