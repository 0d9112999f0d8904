/*
 * Holds a capture option made of a name plus an optional mode and visibility, compares and hashes
 * it by all three fields, and renders it as text whose fixed labels are produced at run time by
 * the companion's decode routine. decode walks its data characters one at a time. Each step calls
 * four helper methods fetched by reflection and kept in a shared cache keyed by fixed integers.
 * methodName supplies names for those lookups, and a CipherState object carries the running index
 * and key between the helper calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ClassResolver
import io.unico.sdk.capture.CipherIndex as CipherState

/**
 * Instances act as plain values: two options are equal exactly when name, mode and visibility all
 * match, and hashCode agrees with that.
 */
class CaptureOption(val name: String, val mode: CaptureMode? = null, val visibility: CaptureVisibility? = null) {

    override fun equals(other: Any?): Boolean {
        // The checks run in order and stop at the first mismatch; mode and visibility are compared
        // with Kotlin ==, so two nulls count as equal.
        return if (this === other) true
        else if (other !is CaptureOption) false
        else if (name != other.name) false
        else if (mode != other.mode) false
        else if (visibility != other.visibility) false
        else true
    }

    override fun hashCode(): Int {
        // On a null receiver Kotlin's hashCode extension yields 0, so an option with both mode and
        // visibility null hashes to 31 * (31 * h + 0) + 0 = 961 * h, where h is the name's hash.
        val result = 31 * name.hashCode() + mode.hashCode()
        return 31 * result + visibility.hashCode()
    }

    override fun toString(): String {
        // Each label is decoded into a one-element out array and cast to String; none of the three
        // decodes depends on the option's fields.
        val prefixOut = arrayOfNulls<Any>(1)
        decode(
            "", ExpandableListView.getPackedPositionGroup(0L),
            "",
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 55314).toChar(), "", prefixOut
        )
        val prefix = (prefixOut[0] as String).intern()
        val modeLabelOut = arrayOfNulls<Any>(1)
        decode(
            "", ViewConfiguration.getFadingEdgeLength() shr 16, "",
            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
            "", modeLabelOut
        )
        val modeLabel = (modeLabelOut[0] as String).intern()
        val visibilityLabelOut = arrayOfNulls<Any>(1)
        decode(
            "", ViewConfiguration.getKeyRepeatDelay() shr 16, "",
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
            "", visibilityLabelOut
        )
        val visibilityLabel = (visibilityLabelOut[0] as String).intern()
        // String templates render a null mode or visibility as the text null rather than throwing.
        return prefix + name + modeLabel + "$mode" + visibilityLabel + "$visibility" + ""
    }

    private companion object {
        /**
         * These constants enter decode only in its final XOR, where none of them changes between
         * iterations, so every output character is XORed with the same combined value on top of
         * the key and data terms.
         */
        private const val LONG_KEY = 5590184489254437126L
        private const val INT_KEY = 299911272
        private const val CHAR_KEY = '\u4868'
        private const val MASK = -0x5511e9ecee1fb798L

        /**
         * Byte table that methodName reads differences from.
         */
        private val STRING_BYTES = byteArrayOf()

        // Decodes an encoded string; the result is stored in out[0].
        private fun decode(seedText: String, shift: Int, data: String, mask: Char, keyText: String, out: Array<Any?>) {
            val keySource = keyText.toCharArray()
            val dataChars = data.toCharArray()
            val seedSource = seedText.toCharArray()
            val state = CipherState()
            // keyText needs at least four characters because the loop reads keyChars[index % 4],
            // and seedText at least three because of seedChars[2].
            val keyChars = keySource.copyOf()
            val seedChars = seedSource.copyOf()
            keyChars[0] = (keyChars[0].code xor mask.code).toChar()
            seedChars[2] = (seedChars[2].code + shift.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            // The helpers receive this same state object, so the position they see is the one
            // being decoded.
            state.index = 0
            while (state.index < dataChars.size) {
                // Each helper follows one pattern: look it up in the method cache by a fixed key,
                // and on a miss resolve its class through ClassResolver, get the method by name
                // and store it, so later iterations reuse the stored Method.
                val cache = ClassResolver.methodCache
                val seedIndex = try {
                    var method = cache[1654971293]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ClassResolver.resolve(
                            packedPosition.sign + 1094,
                            (13108 - zoomTimeout.sign).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 101
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(1, 0, -1, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java)
                        cache[1654971293] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause lets callers see the helper's own exception, falling
                    // back to the wrapper when there is no cause.
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var method = cache[1611408395]
                    if (method == null) {
                        val first = 105 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val complexValue = TypedValue.complexToFloat(0)
                        val complexValue1 = TypedValue.complexToFloat(0)
                        method = (ClassResolver.resolve(
                            first,
                            (35617 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                            37 - (if (complexValue1 > 0.0f) 1 else if (complexValue1 == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key character cycles through the first four positions, e.g. index 6 reads
                // keyChars[2].
                val keyProduct = keyChars[state.index % 4].code * 32718
                val seedChar = seedChars[seedIndex]
                try {
                    var method = cache[-1984982868]
                    if (method == null) {
                        val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ClassResolver.resolve(
                            1573 - elapsedNanos.sign,
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            50 - Color.green(0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, 0, -1, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, keyProduct, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextProduct = keyChars[keyIndex].code * 32718
                val nextSeedChar = seedChars[seedIndex]
                val nextChar = try {
                    var method = cache[-926706974]
                    if (method == null) {
                        val first = 412 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ClassResolver.resolve(
                            first,
                            (actionKeyTimeout.sign - 1).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 44
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(2, 0, -1, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = method
                    }
                    (method as Method).invoke(null, nextProduct, nextSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both arrays are overwritten at keyIndex, so later iterations read the seed and
                // key values written here.
                seedChars[keyIndex] = nextChar
                val current = state.key
                keyChars[keyIndex] = current
                val position = state.index
                // The output is the current key XOR the data character XOR the constant terms,
                // truncated back to a 16-bit Char.
                result[position] = (current.code.toLong() xor dataChars[position].code.toLong()
                        xor (LONG_KEY xor MASK)
                        xor (INT_KEY.toLong() xor MASK).toInt().toLong()
                        xor (CHAR_KEY.code.toLong() xor MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            out[0] = String(result)
        }

        // Builds a method name from the byte table; the result is stored in out[0].
        private fun methodName(valueOffset: Byte, length: Short, startIndex: Byte, out: Array<Any?>) {
            // Each output byte is the running value, which then grows by the next table byte, so
            // the table holds differences between consecutive characters, read from startIndex + 5
            // onward.
            val source = STRING_BYTES
            var index = startIndex + 4
            var value = 111 - valueOffset
            // With length 0 the size is 1, so one byte, 111 minus valueOffset, is written and the
            // method returns before reading the table; with length 1 it writes five bytes and
            // reads four table entries.
            val size = length * 4 + 1
            val bytes = ByteArray(size)
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                position++
                index++
                if (position == size) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += source[index]
            }
        }
    }

}
