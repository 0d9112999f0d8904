/*
 * Holds two nullable integers and renders them as a two-entry map, a string, an equality check and
 * a hash. The map keys and string labels are produced at runtime by decodeString, which rewrites a
 * char array one position at a time through static methods looked up reflectively and kept in the
 * shared ReflectionRegistry.methodCache. Every public method also steps the companion's
 * flowCounterA and flowCounterB by adding a constant and reducing modulo 128, so these counters
 * are shared by all instances. The companion initializer fills nameTable, which buildName reads,
 * before any decoding can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

class IntegerPairInfo(
    private val firstValue: Int?,
    private val secondValue: Int?
) {

    /**
     * Builds both keys with decodeString and pairs them with the stored values in declaration
     * order, first then second.
     */
    fun asMap(): Map<String, Any?> {
        val index = flowCounterA + 83
        flowCounterB = index % 128
        val firstOut = arrayOfNulls<Any>(1)
        // elapsedRealtimeNanos counts up from boot, so its sign is 1; the second key below also
        // uses seed 1, because Color.blue(0) is 0.
        decodeString("", SystemClock.elapsedRealtimeNanos().sign, firstOut)
        val firstPair = (firstOut[0] as String).intern() to firstValue
        val secondSeed = Color.blue(0) + 1
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondSeed, secondOut)
        val secondPair = (secondOut[0] as String).intern() to secondValue
        val pairArray = arrayOf(firstPair, secondPair)
        // mapOf keeps insertion order, so iteration yields the first key before the second.
        val map: Map<String, Any?> = mapOf(*pairArray)
        val index1 = flowCounterB + 103
        flowCounterA = index1 % 128
        if (index1 % 2 == 0) {
            return map
        }
        throw NullPointerException()
    }

    /**
     * Two instances match only if firstValue and secondValue both match, so this agrees with
     * hashCode, which mixes the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        val entryCounter = flowCounterB
        val step = entryCounter + 13
        var counter = step % 128
        flowCounterA = counter
        if (step % 2 != 0) {
            23 / 0
        }
        if (this === other) {
            counter += 109
            flowCounterB = counter % 128
            if (counter % 2 != 0) {
                return true
            }
            throw NullPointerException()
        }
        if (other !is IntegerPairInfo) {
            val next = entryCounter + 83
            flowCounterA = next % 128
            return false
        }
        // Kotlin's == on Int? is null-safe: two nulls are equal, and null never equals a number.
        if (firstValue != other.firstValue) {
            val next = flowCounterB + 35
            flowCounterA = next % 128
            return next % 2 != 0
        }
        return secondValue == other.secondValue
    }

    /**
     * When both values are non-null this gives first * 31 + second; for example, 2 and 3 hash to 2
     * * 31 + 3 = 65.
     */
    override fun hashCode(): Int {
        val step = flowCounterB + 15
        var counter = step % 128
        flowCounterA = counter
        var firstHash = 1
        var secondHash = 0
        val first = firstValue
        if (first != null) {
            firstHash = first.hashCode()
        } else {
            counter += 73
            flowCounterB = counter % 128
            if (counter % 2 != 0) {
                firstHash = 0
            }
        }
        val base = firstHash * 31
        val second = secondValue
        if (second != null) {
            secondHash = second.hashCode()
        } else {
            val current = flowCounterA
            flowCounterB = (current + 83) % 128
            flowCounterB = (current + 99) % 128
        }
        return base + secondHash
    }

    /**
     * Joins a decoded prefix, the first value, a decoded separator and the second value.
     */
    override fun toString(): String {
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", SystemClock.elapsedRealtimeNanos().sign, firstOut)
        val prefix = (firstOut[0] as String).intern()
        val firstText = firstValue.toString()
        val secondSeed = Color.red(0) + 1
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondSeed, secondOut)
        // A null value is appended as the text "null", so the result is never empty.
        val text = prefix + firstText + (secondOut[0] as String).intern() + secondValue + ""
        val next = flowCounterB + 89
        flowCounterA = next % 128
        return text
    }

    companion object {
        // Byte table used to build reflective method names
        private var nameTable: ByteArray? = null
        private var tableSeed = 0

        /**
         * This runs when the companion is initialized, before buildName can be called from
         * decodeString.
         */
        init {
            initTables()
        }

        private var decodeCounterA = 0
        private var decodeCounterB = 1
        /**
         * The same counters are shared by every instance and every thread; reducing modulo 128
         * keeps each one in 0..127.
         */
        private var flowCounterA = 0
        private var flowCounterB = 1
        private val cipherKey = 686474353982749126L

        @JvmStatic
        fun initTables() {
            nameTable = byteArrayOf()
            tableSeed = 108
        }

        // Decodes an obfuscated string and stores the result in out[0]
        private fun decodeString(s: String?, seed: Int, out: Array<Any?>) {
            val step = decodeCounterA + 35
            decodeCounterB = step % 128
            if (step % 2 == 0) {
                82 / 0
            }
            val input = s?.toCharArray()
            val state = CipherState()
            // The prepared array starts with a four-character block, and only the positions after
            // it become output.
            val decoded = CipherState.prepare(cipherKey xor 0x9e339bfded3e5b77uL.toLong(), input, seed)
            state.position = 4
            while (true) {
                val index = state.position
                if (index >= decoded.size) {
                    break
                }
                state.offset = index - 4
                // Each character is combined with one from the leading block; for example, index 6
                // is mixed with decoded[2] and passed with offset 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val cache = ReflectionRegistry.methodCache
                val charValue = try {
                    var method = cache[1091062713]
                    if (method == null) {
                        val owner = ReflectionRegistry.loadClass(
                            3163 - SystemClock.uptimeMillis().sign,
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().sign + 36
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, nameOut)
                        // The resolved Method takes three longs and is stored under a fixed key,
                        // so reflective lookup happens at most once while the cache keeps it.
                        method = owner.getMethod(
                            nameOut[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[1091062713] = method
                    }
                    (method as Method).invoke(null, mixed, offset, cipherKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception, so the underlying cause is rethrown
                    // to the caller.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                // This call receives the shared state. The loop never changes state.position
                // itself, so it only ends if this call advances it.
                try {
                    var method = cache[27327316]
                    if (method == null) {
                        method = (ReflectionRegistry.loadClass(
                            3354 - ExpandableListView.getPackedPositionType(0L),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            54 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result skips the four-character block, so a prepared array of length n gives a
            // string of n - 4 characters.
            val result = String(decoded, 4, decoded.size - 4)
            val next = decodeCounterB + 121
            decodeCounterA = next % 128
            out[0] = result
        }

        // Builds a name from the byte table and stores it in out[0]
        private fun buildName(first: Short, second: Byte, third: Short, out: Array<Any?>) {
            // For example, third = 0 asks for a single byte, which is just the starting value and
            // reads nothing from the table.
            val length = third * 4 + 1
            var source = 4 - first * 3
            val table = nameTable
            var value = 106 - second * 3
            val bytes = ByteArray(length)
            if (table == null) {
                source++
                value += length
            }
            var position = 0
            while (true) {
                val nextPosition = position + 1
                bytes[position] = value.toByte()
                if (nextPosition == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous byte plus the next table entry, so the output is
                // a running sum that starts from 106 - second * 3.
                val delta = table!![source]
                source++
                value = delta + value
                position = nextPosition
            }
        }
    }
}
