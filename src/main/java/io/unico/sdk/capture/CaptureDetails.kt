/*
 * CaptureDetails holds three nullable flags and nine-field text data as an immutable value with
 * field-by-field equality and hashing. Most getters return their field directly, but the fifth
 * text is read through a static companion accessor that takes the instance inside an array.
 * toString builds each label at runtime by passing an encoded string and a key computed from
 * platform calls to one of two decoders. Both decoders drive static methods found reflectively
 * through ReflectionCache, cache each Method under an int key, and rethrow a failed call's cause.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader

class CaptureDetails(
    private val firstFlag: Boolean?,
    private val secondFlag: Boolean?,
    private val thirdFlag: Boolean?,
    private val firstText: String?,
    private val secondText: String?,
    private val thirdText: String,
    private val fourthText: String?,
    private val fifthText: String?,
    private val sixthText: String?
) {

    /**
     * Passes this instance as the only array element to the companion accessor, which casts it
     * back and returns its fifthText field.
     */
    fun getFifthText(): String? =
        fifthTextOf(arrayOf(this), -1480631272, 1480631272, System.identityHashCode(this)) as String?
    fun getSecondText(): String? = secondText
    fun getFourthText(): String? = fourthText
    fun getFirstText(): String? = firstText
    fun getThirdText(): String = thirdText
    fun getSixthText(): String? = sixthText

    /**
     * Equality covers all nine fields in declaration order, and == on nullable fields treats two
     * nulls as equal, so this stays consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureDetails) return false

        if (firstFlag != other.firstFlag) return false
        if (secondFlag != other.secondFlag) return false
        if (thirdFlag != other.thirdFlag) return false
        if (firstText != other.firstText) return false
        if (secondText != other.secondText) return false
        if (thirdText != other.thirdText) return false
        if (fourthText != other.fourthText) return false
        if (fifthText != other.fifthText) return false
        if (sixthText != other.sixthText) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null reference yields 0, so null flags and texts hash safely; the
        // 31-multiplier chain wraps silently on Int overflow.
        var result = firstFlag.hashCode()
        result = 31 * result + secondFlag.hashCode()
        result = 31 * result + thirdFlag.hashCode()
        result = 31 * result + firstText.hashCode()
        result = 31 * result + secondText.hashCode()
        result = 31 * result + thirdText.hashCode()
        result = 31 * result + fourthText.hashCode()
        result = 31 * result + fifthText.hashCode()
        result = 31 * result + sixthText.hashCode()
        return result
    }

    override fun toString(): String {
        // Each label is decoded, then interned, so repeated toString calls share one String
        // instance per distinct label text.
        val firstLabel = decodeWithKey("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54949).intern()
        val secondLabel = decodeWithOffset("", KeyEvent.getModifierMetaStateMask().toByte() + 1).intern()
        val thirdLabel = decodeWithKey("", 54916 - KeyEvent.getModifierMetaStateMask().toByte()).intern()
        val fourthLabel = decodeWithOffset("", SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).intern()
        val fifthLabel = decodeWithOffset("", -1 - android.os.Process.getGidForName("")).intern()
        val sixthLabel = decodeWithKey("", (ViewConfiguration.getEdgeSlop() shr 16) + 14957).intern()
        val seventhLabel = decodeWithKey("", TextUtils.indexOf("", "", 0, 0) + 46171).intern()
        val eighthLabel = decodeWithOffset("", ViewConfiguration.getJumpTapTimeout() shr 16).intern()
        val ninthLabel = decodeWithOffset("", View.combineMeasuredStates(0, 0)).intern()
        // Labels alternate with fields in declaration order, and string concatenation renders any
        // null field as the text null.
        return firstLabel + firstFlag + secondLabel + secondFlag + thirdLabel + thirdFlag + fourthLabel +
            firstText + fifthLabel + secondText + sixthLabel + thirdText + seventhLabel + fourthText +
            eighthLabel + fifthText + ninthLabel + sixthText + ""
    }

    companion object {
        /**
         * Every methodName call here passes lengthFactor 0, which makes the name length 1, so this
         * table is never indexed.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 40
        private const val VALUE_KEY = 5844211688034614113L
        private const val CHAR_KEY = -7192650220322368207L

        @JvmStatic
        fun fifthTextOf(args: Array<Any?>, salt: Int, check: Int, identity: Int): Any? {
            // The first array element must be a CaptureDetails; an empty array or another type
            // throws instead of returning null.
            val details = args[0] as CaptureDetails
            return details.fifthText
        }

        // Builds the name of a reflectively looked-up decoding method.
        private fun methodName(seed: Int, lengthFactor: Int, offset: Short): String {
            // The length is 1 - 2 * lengthFactor, so lengthFactor 0 gives one byte: the loop
            // stores seed + 106 and returns before reading the table.
            var position = offset + 4
            val length = 1 - lengthFactor * 2
            val table = nameTable
            var value = seed + 106
            val bytes = ByteArray(length)
            var index = 0
            if (table == null) {
                // When no table is present, the starting byte comes from length plus position
                // instead of the seed.
                value = length + position
            }
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // Each byte becomes the char with the same unsigned value
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte adds the table entry at the advancing position to the previous
                // value, so a longer name needs a non-null table.
                value += table!![position]
                index = next
            }
        }

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Reflective invoke wraps exceptions thrown by the target, so the cause is
                // rethrown when present, and otherwise the failure itself.
                throw e.cause ?: e
            }

        /**
         * The lookup lambda runs only on a cache miss, so both decoder passes that use key
         * -682507279 share whichever Method was stored first.
         */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            val cache = ReflectiveLoader.methodCache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /**
         * NaN fails both comparisons and maps to -1, so, for example, signOf(NaN) and
         * signOf(-0.5f) both return -1.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes a label through the reflectively loaded cipher routines, keyed by an int.
        private fun decodeWithKey(encoded: String, key: Int): String {
            // The first pass turns every input char into a masked long through the shared state,
            // and the second pass turns those longs back into chars.
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.cursor = 0
            while (state.cursor < chars.size) {
                val index = state.cursor
                val value = unwrapping {
                    val method = cachedMethod(-36932451) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        (ReflectiveLoader.loadClass(
                            2064 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (12642 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            93 - zoomControlsTimeout.compareTo(0L)
                        ) as Class<*>).getMethod(
                            methodName(9, 0, -1),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                    }
                    // The char code and the same state object, passed twice, produce the long for
                    // this position.
                    method.invoke(null, chars[index].code, state, state) as Long
                }
                // The mask is the xor of VALUE_KEY with a fixed constant and is identical on every
                // iteration.
                values[index] = value xor (VALUE_KEY xor 0x825e8db4d170438cuL.toLong())
                unwrapping {
                    val method = cachedMethod(-682507279) {
                        (ReflectiveLoader.loadClass(
                            1033 - KeyEvent.keyCodeFromString(""),
                            (35043 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            -16777156 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod(
                            methodName(NAME_SEED and 0x1e, 0, -1),
                            Any::class.java, Any::class.java
                        )
                    }
                    // Nothing else in this loop changes state.cursor, so termination depends on
                    // this call advancing it.
                    method.invoke(null, state, state)
                }
            }
            val decoded = CharArray(length)
            // The cursor is reset because the first pass left it at the end of the input.
            state.cursor = 0
            while (state.cursor < chars.size) {
                val index = state.cursor
                // toChar keeps only the low 16 bits of each masked long.
                decoded[index] = values[index].toInt().toChar()
                unwrapping {
                    val method = cachedMethod(-682507279) {
                        (ReflectiveLoader.loadClass(
                            1033 - View.MeasureSpec.getMode(0),
                            (35043 - signOf(AudioTrack.getMinVolume())).toChar(),
                            59 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>).getMethod(
                            methodName(NAME_SEED and 0x1e, 0, -1),
                            Any::class.java, Any::class.java
                        )
                    }
                    // As in the first pass, this reflective call is what moves the cursor forward.
                    method.invoke(null, state, state)
                }
            }
            // The decoded text always has the same length as the encoded input.
            return String(decoded)
        }

        // Decodes a label through the reflectively loaded cipher routines, skipping a four-char header.
        private fun decodeWithOffset(encoded: String, offset: Int): String {
            val chars = encoded.toCharArray()
            val state = CharDecoder()
            // prepare receives CHAR_KEY xored with a constant, while the per-char call below gets
            // CHAR_KEY unchanged.
            val decoded = CharDecoder.prepare(CHAR_KEY xor 0x9e339bfded3e5b77uL.toLong(), chars, offset)
            // The first four prepared chars are a header used as rotating xor keys, so output
            // starts at index 4.
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                val position = index - 4
                state.position = position
                // For index 6, the char is xored with header char 2, and position becomes 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val positionValue = position.toLong()
                decoded[index] = unwrapping {
                    val method = cachedMethod(1091062713) {
                        val longType = Long::class.javaPrimitiveType
                        (ReflectiveLoader.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 3162,
                            TextUtils.getTrimmedLength("").toChar(),
                            37 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>).getMethod(methodName(0, 0, -1), longType, longType, longType)
                    }
                    // The decoded char overwrites the prepared one in place, and the header stays
                    // untouched for later index % 4 lookups.
                    method.invoke(null, mixed, positionValue, CHAR_KEY) as Char
                }
                unwrapping {
                    val method = cachedMethod(27327316) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        (ReflectiveLoader.loadClass(
                            3354 - View.resolveSize(0, 0),
                            (signOf(scrollFriction) - 1).toChar(),
                            53 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                    // state.index is not changed elsewhere in the loop, so this call must advance
                    // it.
                    method.invoke(null, state, state)
                }
            }
            // Only the chars after the header are returned, so the prepared array needs at least
            // four chars or this constructor throws.
            return String(decoded, 4, decoded.size - 4)
        }
    }
}
