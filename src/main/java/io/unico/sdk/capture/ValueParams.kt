/*
 * Wraps a nullable string as a value object whose equality and hash depend only on that string.
 * asMap and toString build their text with decodeChars, which mixes each pair of chars over 16
 * rounds. The helper methods for that mixing are looked up by reflection and cached in
 * ClassResolver.methodCache, and decodeName builds their names from stringData. Every public
 * method also moves the shared companion counters recordOffset and recordIndex modulo 128. The
 * companion init fills stringData before any decoding can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * Holds one nullable string and compares instances by that string alone.
 */
class ValueParams(private val value: String?) {

    /**
     * Two distinct instances are equal only when other is a ValueParams and the values match under
     * Kotlin ==, so two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        var state = recordOffset
        // The counter steps keep recordIndex and recordOffset in 0..127; on the path for distinct
        // instances they do not change the returned result.
        val step = state + 27
        recordIndex = step % 128
        val parity = step % 2
        if (this !== other) {
            if (other !is ValueParams) {
                return false
            }
            if (value != other.value) {
                return false
            }
            val next = recordIndex + 37
            recordOffset = next % 128
            val nextParity = next % 2
            return true
        }
        state += 81
        recordIndex = state % 128
        return state % 2 != 0
    }

    /**
     * Returns the string's hash, or 0 for null, which agrees with the value comparison in equals.
     */
    override fun hashCode(): Int {
        val step = recordIndex + 63
        var state = step % 128
        recordOffset = state
        val parity = step % 2
        val value = this.value
        val hashCode: Int
        if (value != null) {
            hashCode = value.hashCode()
        } else {
            hashCode = 0
            state += 11
            recordIndex = state % 128
            val nextParity = state % 2
        }
        return hashCode
    }

    /**
     * Builds a one-entry map whose key is a decoded, interned string and whose value is the
     * wrapped value.
     */
    fun asMap(): Map<String, Any?> {
        val step = recordOffset + 59
        recordIndex = step % 128
        val parity = step % 2
        val length = 4 - TextUtils.indexOf("", "", 0)
        val out = arrayOfNulls<Any>(1)
        decodeChars("", length, out)
        val map = mapOf((out[0] as String).intern() to value)
        val next = recordIndex + 29
        recordOffset = next % 128
        if (next % 2 == 0) {
            return map
        }
        throw NullPointerException()
    }

    /**
     * Joins a decoded 14-char prefix with the value; a null value appears as the text "null".
     */
    override fun toString(): String {
        val length = Color.alpha(0) + 14
        val out = arrayOfNulls<Any>(1)
        decodeChars("", length, out)
        val text = (out[0] as String).intern() + value + ""
        val step = recordOffset + 33
        recordIndex = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {

        /**
         * Holds the delta bytes that decodeName adds up; it is set to an empty array by
         * initStringData.
         */
        private var stringData: ByteArray? = null
        private var seed = 0

        /**
         * These step counters are advanced modulo 128 by decodeChars.
         */
        private var opCounter = 0
        private var opIndex = 1

        private var recordOffset = 0
        private var recordIndex = 1

        /**
         * Key chars for the mixing steps; keyA and keyC pass through mask first, while keyB and
         * keyD go in unchanged.
         */
        private var keyA: Char = '\u3d4d'
        private var keyB: Char = '\ub1ad'
        private var keyC: Char = '\u5150'
        private var keyD: Char = '\uad5a'

        /**
         * Runs when the class loads, so stringData is non-null before decodeName first reads it.
         */
        init {
            initStringData()
        }

        /**
         * XORs the char code with a 64-bit constant and then narrows to Int and Char, so only the
         * low 16 bits of the constant affect the result.
         */
        private fun mask(c: Char): Int {
            return (c.code.toLong() xor 0xe78a2d4df26233dcUL.toLong()).toInt().toChar().code
        }

        /**
         * NaN fails both comparisons and gives -1.
         */
        private fun signOf(f: Float): Int {
            return if (f > 0.0f) 1 else if (f == 0.0f) 0 else -1
        }

        /**
         * Reflective invoke wraps failures in a cause chain, so this throws the underlying
         * exception when there is one and otherwise rethrows e itself.
         */
        private fun throwCause(e: Throwable): Nothing {
            e.cause?.let { throw it } ?: throw e
        }

        // Decodes an encoded string two chars at a time; the mixing steps are resolved reflectively.
        private fun decodeChars(encoded: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val step = opCounter + 57
                opIndex = step % 128
                val parity = step % 2
            } else {
                chars = null
            }
            val cs = chars
            val cursor = DecodeCursor()
            // A null encoded string fails here with a NullPointerException.
            val decoded = CharArray(cs!!.size)
            cursor.index = 0
            val pair = CharArray(2)
            // Chars are read in pairs, so the input must have even length; an odd length makes pos
            // run past the end of cs.
            while (cursor.index < cs.size) {
                var pos = cursor.index
                pair[0] = cs[pos]
                pos++
                pair[1] = cs[pos]
                // Sum starts at 58224 and drops by 40503 each round, for example 17721 after round
                // one and -22782 after round two; Int arithmetic lets it go negative.
                var sum = 58224
                val step = opCounter + 21
                opIndex = step % 128
                val parity = step % 2
                var round = 0
                while (round < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    val mixedRight = (left.code + sum) xor ((left.code shl 4) + mask(keyC))
                    val shiftedRight = left.code ushr 5
                    val rightResult = try {
                        val cache = ClassResolver.methodCache
                        // The method is resolved once and then reused from the cache; both halves
                        // use key 168141071, so whichever half resolves it first serves the other.
                        var method = cache[168141071]
                        if (method == null) {
                            val classId = KeyEvent.getModifierMetaStateMask().toByte() + 2627
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ClassResolver.resolveClass(
                                classId,
                                (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 44
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // With len 0, decodeName makes a one-byte name and stops before it
                            // indexes stringData.
                            decodeName(b, b1.toInt(), (b1 - 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            // The method is looked up as public with four int parameters and is
                            // invoked with a null receiver, so it must be static.
                            method = type.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, right.code, mixedRight, shiftedRight, keyD.code) as Char
                    } catch (e: Throwable) {
                        throwCause(e)
                    }
                    // The right half is replaced before the left half is mixed, so the left step
                    // uses the new right value; swapping the order would change the output.
                    pair[1] = rightResult
                    val newLeft = pair[0]
                    val mixedLeft = (rightResult.code + sum) xor ((rightResult.code shl 4) + mask(keyA))
                    val shiftedLeft = rightResult.code ushr 5
                    val leftKey = keyB
                    val leftResult = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[168141071]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val scrollFriction1 = ViewConfiguration.getScrollFriction()
                            val type = ClassResolver.resolveClass(
                                signOf(scrollFriction) + 2625,
                                (1 - signOf(scrollFriction1)).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 44
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), (b1 - 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        (method as Method).invoke(null, newLeft.code, mixedLeft, shiftedLeft, leftKey.code) as Char
                    } catch (e: Throwable) {
                        throwCause(e)
                    }
                    pair[0] = leftResult
                    // The sum changes only after both halves are updated, so both steps in a round
                    // see the same sum.
                    sum -= 40503
                    round++
                }
                val index = cursor.index
                // The pair is stored at the current cursor position before the cursor call below
                // runs.
                decoded[index] = pair[0]
                decoded[index + 1] = pair[1]
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[556649694]
                    if (method == null) {
                        val type = ClassResolver.resolveClass(
                            545 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            53 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toInt(), b1.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[556649694] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throwCause(e)
                }
            }
            // The output is cut to length chars; a length larger than decoded.size throws.
            out[0] = String(decoded, 0, length)
        }

        /**
         * Fills a byte array of size 1 - len*4 in which the first byte comes from offset and each
         * later byte is the previous one plus a delta from stringData read from pos onward. The
         * bytes are mapped to chars as unsigned values from 0 to 255.
         */
        private fun decodeName(b: Byte, offset: Int, len: Int, name: Array<Any?>) {
            var current = offset * 2 + 117
            var pos = b * 2 + 4
            // Any len above 0 gives a negative size, which throws NegativeArraySizeException.
            val size = 1 - len * 4
            val array = stringData
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (array == null) {
                current = pos + last
                pos++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = current.toByte()
                val next = index + 1
                // The name is stored only once the last slot is written, so for size 1 no delta is
                // ever read.
                if (index == last) {
                    name[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = array!![pos]
                pos++
                index = next
                current = delta + current
            }
        }

        /**
         * Resets stringData to an empty array and seed to 96; the companion init calls it before
         * any decoding.
         */
        fun initStringData() {
            stringData = ByteArray(0)
            seed = 96
        }
    }
}
