/*
 * Holds an immutable entry of a label, a text and a detail, with value equality, hashing and a
 * readable form built from those three strings. Each method also advances two shared static
 * counters, flowStep and flowState, kept in 0..127, and the parity of the sums decides which
 * branch runs, so outcomes depend on earlier calls on any instance. toString takes its fixed
 * fragments from decode, which runs a block cipher over packed ints with a key schedule passed
 * through reflectively loaded methods cached in ReflectionCache. methodName supplies the name
 * those lookups use.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The label is also passed to the LabeledEntry constructor, but label() returns the copy held
 * here.
 */
class LabeledTextEntry(
    private val label: String,
    private val text: String,
    private val detail: String
) : LabeledEntry(label) {

    override fun label(): String {
        var step = flowStep
        val next = step + 99
        flowState = next % 128
        // With flowStep at 1, next is 100, so flowState becomes 100; the even branch then stores
        // (1 + 31) % 128 = 32 in flowState and returns the label.
        if (next % 2 == 0) {
            step += 31
            flowState = step % 128
            return label
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = flowStep + 39
            flowState = next % 128
            return next % 2 == 0
        }

        if (other !is LabeledTextEntry) {
            val next = flowStep + 83
            flowState = next % 128
            if (next % 2 == 0) {
                return false
            }
            throw NullPointerException()
        }
        // Fields are compared in label, text, detail order with structural String equality; the
        // first mismatch returns false, and only the text and detail mismatches write flowStep.
        if (label() != other.label()) {
            return false
        }

        if (text != other.text) {
            flowStep = (flowState + 43) % 128
            return false
        }

        if (detail != other.detail) {
            flowStep = (flowState + 5) % 128
            return false
        }

        return true
    }

    /**
     * Combines the three string hashes a, b, c as (31 * a + b) * 31 + c with Int overflow
     * wrapping, so entries equal under equals share a hash.
     */
    override fun hashCode(): Int {
        flowStep = (flowState + 83) % 128
        var result = label().hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + detail.hashCode()
        val next = flowStep + 59
        flowState = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun text(): String {
        // Returns the stored text unchanged; the writes only move the flow counters, e.g. flowStep
        // 1 gives flowState 2 and then flowStep 61.
        flowState = (flowStep + 1) % 128
        val value = text
        flowStep = (flowState + 59) % 128
        return value
    }

    fun detail(): String {
        // Only an odd sum reaches the return; with flowState 0, next is 109, flowStep becomes 109,
        // and step 109 + 71 = 180 leaves flowState at 52.
        val next = flowState + 109
        var step = next % 128
        flowStep = step
        if (next % 2 != 0) {
            val value = detail
            step += 71
            flowState = step % 128
            if (step % 2 != 0) {
                val quotient = 75 / 0
            }
            return value
        }
        throw NullPointerException()
    }

    /**
     * The result is fragment, label, fragment, text, fragment, detail and a closing parenthesis,
     * each fragment coming from decode and interned so repeated calls share one String instance
     * per value.
     */
    override fun toString(): String {
        val result = buildString {
            // compareTo yields -1, 0 or 1, so the length handed to decode here is 21, 22 or 23;
            // the next fragment's length is 10, 11 or 12 by the same rule.
            append(decode(intArrayOf(), 22 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern())
            append(label())
            append(decode(intArrayOf(), 11 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).intern())
            append(text)
            append(decode(intArrayOf(), View.resolveSizeAndState(0, 0, 0) + 28).intern())
            append(detail)
            append(')')
        }
        flowState = (flowStep + 113) % 128
        return result
    }

    companion object {
        /**
         * Byte steps read by methodName: every byte after the first is the previous value minus
         * the next table entry.
         */
        private var nameTable: ByteArray? = byteArrayOf()

        private var nameSeed = 79

        // Counters whose parity picks the path taken by decode()
        private var decodeState = 0

        private var decodeStep = 1

        // Counters whose parity picks the path taken by the accessors
        private var flowState = 0

        private var flowStep = 1

        /**
         * Source words for the round keys; decode passes each word through a reflectively invoked
         * method into a new array and never writes this array.
         */
        private var keySchedule: IntArray? = intArrayOf()

        // Decodes a packed string: each pair of ints holds four chars and runs
        // through 16 Feistel rounds keyed by the key schedule.
        private fun decode(data: IntArray, length: Int): String {
            // CipherState carries the two 32-bit halves and the block index between rounds and
            // into the reflective calls.
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = keySchedule
            if (keys != null) {
                val size = keys.size
                val transformed = IntArray(size)
                decodeStep = (decodeState + 23) % 128
                var index = 0
                while (index < size) {
                    val next = decodeState + 29
                    decodeStep = next % 128
                    if (next % 2 != 0) {
                        val key = keys[index]
                        transformed[index] = try {
                            // Each lookup happens once per cache key: the class comes from
                            // ReflectionCache.loadClass, the method is found by the name from
                            // methodName with one int parameter, and later calls reuse the cached
                            // Method.
                            var method = ReflectionCache.methods[-420434226]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    2998 - MotionEvent.axisFromString(""),
                                    (59855 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    45 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                                ReflectionCache.methods[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps an exception thrown by the target in
                            // InvocationTargetException, so the cause is rethrown to surface the
                            // original error; a throwable without a cause is rethrown as is.
                            throw e.cause ?: e
                        }
                        index++
                    } else {
                        val key = keys[index]
                        transformed[index] = try {
                            var method = ReflectionCache.methods[-420434226]
                            if (method == null) {
                                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2999,
                                    (KeyEvent.getDeadChar(0, 0) + 59855).toChar(),
                                    childPosition.compareTo(0L) + 46
                                ) as Class<*>
                                method = owner.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                                ReflectionCache.methods[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // the index is not advanced on this path
                    }
                }
                keys = transformed
            }
            // Each pass builds an array of keySchedule's size, and the block loop reads keys 0 to
            // 17, so at least 18 words are needed.
            val keyCount = keys!!.size
            val schedule = IntArray(keyCount)
            var source = keySchedule
            if (source != null) {
                val next = decodeState + 15
                decodeStep = next % 128
                val size = source.size
                val transformed = IntArray(size)
                // When decodeState + 15 is even, the pass starts at 1 and transformed[0] keeps its
                // default of 0.
                var index = if (next % 2 == 0) 1 else 0
                while (index < size) {
                    val key = source[index]
                    transformed[index] = try {
                        var method = ReflectionCache.methods[-420434226]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2999,
                                (Color.alpha(0) + 59855).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 45
                            ) as Class<*>
                            method = owner.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                source = transformed
            }
            // Only this second pass's output becomes the round keys.
            System.arraycopy(source, 0, schedule, 0, keyCount)
            state.index = 0
            while (true) {
                val index = state.index
                // The loop ends only when state.index reaches data.size; this method sets it to 0
                // and never changes it afterwards, so progress depends on the reflective calls
                // that receive state. An empty data array returns at once.
                if (index >= data.size) {
                    val result = String(chars, 0, length)
                    val next = decodeStep + 11
                    decodeState = next % 128
                    if (next % 2 == 0) {
                        return result
                    }
                    throw NullPointerException()
                }
                // Each block reads data[index] and data[index + 1], splitting each int into its
                // high and low 16 bits as chars, so index + 1 must lie within data.
                val high = data[index]
                block[0] = (high shr 16).toChar()
                block[1] = high.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                // The chars are joined back into 32-bit halves, e.g. 0x0001 and 0x0002 give
                // 0x00010002.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.reverseKeys(schedule)
                // Each of the 16 rounds XORs the left half with that round's key, feeds it through
                // mixHalf and a reflective call with state, then shifts right into left and puts
                // the call's result in right.
                for (round in 0 until 16) {
                    decodeStep = (decodeState + 7) % 128
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.mixHalf(state.left)
                    val next = try {
                        var method = ReflectionCache.methods[-1131739624]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (Process.myTid() shr 22) + 142,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                43 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methods[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // Keys 16 and 17 are applied after the rounds with the halves crossed: old left
                // with key 16 becomes the right output, old right with key 17 the left.
                val outRight = left xor schedule[16]
                state.right = outRight
                val outLeft = right xor schedule[17]
                state.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                CipherState.reverseKeys(schedule)
                val position = state.index
                // Two input ints yield four chars written from position * 2, which is why chars is
                // sized data.size * 2.
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    var method = ReflectionCache.methods[257699308]
                    if (method == null) {
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 73,
                            (52497 - childPosition.compareTo(0L)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the name table, one char per byte.
        private fun methodName(start: Byte, offset: Short, size: Byte): String {
            // With the arguments 0, 0, 0 used by decode, value starts at 104 and length is 1, so
            // one byte is written and the loop returns before any table entry is read.
            var value = 104 - start * 2
            val length = 1 - size * 3
            val table = nameTable
            var position = offset * 3 + 4
            val bytes = ByteArray(length)
            var index = 0
            // A null table moves the start position and lowers the first value by length; with
            // length 1 the first byte becomes 103.
            if (table == null) {
                position++
                value += -length
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has length chars.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = table!![position]
                position++
                value += -step
            }
        }
    }
}
