/*
 * Holds a source type and a list of strings as a value object, with equality, hashing, accessors
 * and a text form. Every instance member moves two counters, flowSeed and flowState, that all
 * instances share through the companion object. Each member takes them modulo 128 and picks a
 * branch by parity, so results depend on the calls made before. toString gets its fixed text from
 * decode, which runs a 16-round cipher over pairs of characters. The round and cursor methods it
 * uses are found by reflection, named through decodeName and cached in ReflectionCache.methods.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Equality compares sourceType by reference and values by list equality, and which result comes
 * back also depends on the shared counters.
 */
class AcessoBioConfigDataSource(
    private val sourceType: SourceType,
    private val values: List<String>
) {
    override fun equals(other: Any?): Boolean {
        // Traced from flowSeed 1: step is 82 and flowState becomes 82, so comparing an object with
        // itself gives 82 + 81 = 163, which sets flowSeed to 35 and returns true because 163 is
        // odd.
        val step = flowSeed + 81
        var state = step % 128
        flowState = state
        if (this !== other) {
            if (other !is AcessoBioConfigDataSource) {
                return false
            }
            // Here the result is the parity of state + 97, not a fixed false.
            if (sourceType !== other.sourceType) {
                state += 97
                flowSeed = state % 128
                return state % 2 == 0
            }
            // Differing lists give false when flowState + 71 is odd and throw NullPointerException
            // when it is even; from flowState 82 the sum is 153, so false.
            if (values != other.values) {
                val next = flowState + 71
                flowSeed = next % 128
                if (next % 2 != 0) {
                    return false
                }
                throw NullPointerException()
            }
            return true
        }
        state += 81
        flowSeed = state % 128
        return state % 2 != 0
    }

    override fun hashCode(): Int {
        val step = flowSeed + 123
        flowState = step % 128
        // The formula follows the parity of flowSeed + 123; from flowSeed 1 the step is 124, which
        // is even, so the result is 31 * hash + values.hashCode(). Only flowState is updated here,
        // so the formula changes only after other members move flowSeed.
        val variant = if (step % 2 == 0) 3 else 2
        val hash = sourceType.hashCode()
        return if (variant != 3) {
            hash % 55 - values.hashCode()
        } else {
            hash * 31 + values.hashCode()
        }
    }

    fun sourceType(): SourceType {
        // flowSeed is read once, so both steps start from the same seed; from seed 1 the second
        // step is 88, which is even, so the field is returned, while an odd step throws
        // ArithmeticException.
        val seed = flowSeed
        val first = seed + 5
        flowState = first % 128
        val sourceType = this.sourceType
        val second = seed + 87
        flowState = second % 128
        if (second % 2 == 0) {
            return sourceType
        }
        throw ArithmeticException("/ by zero")
    }

    fun values(): List<String> {
        // From flowState 0: 9 is odd so no throw, flowSeed becomes 9, then 9 + 41 = 50 is even and
        // the list is returned; an even first step or an odd second one throws
        // NullPointerException.
        val step = flowState + 9
        var state = step % 128
        flowSeed = state
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val values = this.values
        state += 41
        flowState = state % 128
        if (state % 2 == 0) {
            return values
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // The two decoded part lengths come from platform calls with fixed arguments, added to 25
        // and 15.
        val firstLength = 25 - View.resolveSizeAndState(0, 0, 0)
        val firstPart = arrayOfNulls<Any>(1)
        decode("", firstLength, firstPart)
        val prefix = (firstPart[0] as String).intern()
        val type = sourceType.toString()
        val secondLength = TextUtils.indexOf("", '0', 0, 0) + 15
        val secondPart = arrayOfNulls<Any>(1)
        decode("", secondLength, secondPart)
        // The decoded prefix and middle text wrap the type and the list's own toString.
        val text = prefix + type + (secondPart[0] as String).intern() + values + ""
        val step = flowState + 77
        flowSeed = step % 128
        return text
    }

    companion object {
        // Lookup table and base for decodeName
        private var decodeTable: ByteArray? = byteArrayOf()
        private var decodeBase = 135

        // Branch state used by decode
        private var decodeState = 0
        /**
         * Advanced only inside decode, once per call with non-null input and once per character
         * pair.
         */
        private var decodeSeed = 1

        // Branch state used by the instance members
        private var flowState = 0
        /**
         * Shared by every instance, so calls on one object change the branches taken on another.
         */
        private var flowSeed = 1

        // Round keys of the string cipher
        private var secondMask = '\ud19e'
        private var secondKey = '\u3cb5'
        private var firstMask = '\u3875'
        private var firstKey = '\u15b0'

        /**
         * Decodes [encoded] two characters at a time in 16 rounds each, the rounds being
         * run by methods looked up by reflection, and puts the first [length] characters
         * into result[0].
         */
        private fun decode(encoded: String?, length: Int, result: Array<Any?>) {
            val chars: CharArray?
            if (encoded == null) {
                chars = null
            } else {
                val step = decodeSeed + 17
                decodeState = step % 128
                chars = encoded.toCharArray()
            }
            // Only the position field of this object is used, as the index of the current pair.
            val cursor = AutoFitTextureView()
            val output = CharArray(chars!!.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (true) {
                var position = cursor.position
                // Output is cut to length characters, so length must not exceed the input size.
                if (position >= chars.size) {
                    result[0] = String(output, 0, length)
                    return
                }
                pair[0] = chars[position]
                position++
                pair[1] = chars[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds.
                var sum = 58224
                val step = decodeSeed + 109
                decodeState = step % 128
                for (round in 0 until 16) {
                    val low = pair[1]
                    val high = pair[0]
                    // Each round mixes the high char with sum, its own left shift and the first
                    // mask, then the reflected method combines that with the low char to form the
                    // new low.
                    val mixed = (high.code + sum) xor
                            ((high.code shl 4) + (firstMask.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                    val shifted = high.code ushr 5
                    val newLow: Char
                    try {
                        val args = arrayOf<Any?>(low.code, mixed, shifted, firstKey.code)
                        val methodCache = ReflectionCache.methods
                        // The method is resolved once, stored under key 168141071, and reused by
                        // both halves of every round.
                        var method = methodCache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                2626 - Color.alpha(0),
                                Color.argb(0, 0, 0, 0).toChar(),
                                45 - SystemClock.elapsedRealtime().compareTo(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methodCache[168141071] = method
                        }
                        newLow = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures, so the cause is rethrown when there is one.
                        throw e.cause ?: e
                    }
                    pair[1] = newLow
                    val previousHigh = pair[0]
                    // The second half repeats the mix on the new low char with the second mask to
                    // produce the new high char.
                    val mixedLow = (newLow.code + sum) xor
                            ((newLow.code shl 4) + (secondMask.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                    val shiftedLow = newLow.code ushr 5
                    val newHigh: Char
                    try {
                        val args = arrayOf<Any?>(previousHigh.code, mixedLow, shiftedLow, secondKey.code)
                        val methodCache = ReflectionCache.methods
                        var method = methodCache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                SystemClock.elapsedRealtime().compareTo(0L) + 2625,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                KeyEvent.normalizeMetaState(0) + 44
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methodCache[168141071] = method
                        }
                        newHigh = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newHigh
                    sum -= 40503
                }
                val index = cursor.position
                // The pair is written back at the index it was read from.
                output[index] = pair[0]
                output[index + 1] = pair[1]
                // Moves the cursor on to the next pair
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methodCache = ReflectionCache.methods
                    // The cursor's position changes only through this reflected call, which is
                    // cached under key 556649694; without it the loop would keep reading the same
                    // pair.
                    var method = methodCache[556649694]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            SystemClock.uptimeMillis().compareTo(0L) + 544,
                            (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 53
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero, (zero + 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[556649694] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Builds a method name from [decodeTable] and puts it into result[0]. */
        private fun decodeName(seed: Short, count: Byte, shift: Short, result: Array<Any?>) {
            // With count 0 the length is 1, so only the starting value is written and the table is
            // never read.
            val length = count * 4 + 1
            var value = 119 - shift * 2
            val table = decodeTable
            var index = seed * 2 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            // A null table moves the start index on by one and adds the old index to value.
            if (table == null) {
                val previous = index
                position = 0
                index++
                value += previous
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val next = table!![index]
                index++
                value += next
            }
        }
    }
}
