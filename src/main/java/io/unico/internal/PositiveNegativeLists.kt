/*
 * Holds a positive and a negative list of entries, which Gson reads and writes through
 * EntryListAdapter, and exposes them through getters, equality, hashing and text. Every public
 * method also moves the shared flowStateA/flowStateB counters by a fixed step modulo 128, and
 * those counters choose the branch taken in equals and hashCode. toString builds its fixed text
 * pieces at run time with decodeString, which resolves character helpers by reflection, caches
 * them in ReflectionCache.methods, then slices, rotates, reverses and shifts the characters.
 * decodeName builds the member names for those lookups from the nameKey bytes, which initKeys sets
 * in the companion init.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.DecodeState as AnalysisRequestAnalysisStatus
import io.unico.internal.OzAbstractMediaCompanion as EntryListAdapter
import io.unico.internal.OzAbstractMediaOzShotSet as ListEntry

/**
 * Both lists are vars with no setters, so after construction only Gson can replace them.
 */
class PositiveNegativeLists(
    @field:SerializedName("positive")
    @field:JsonAdapter(EntryListAdapter::class)
    private var positive: List<ListEntry>,
    @field:SerializedName("negative")
    @field:JsonAdapter(EntryListAdapter::class)
    private var negative: List<ListEntry>
) {
    /**
     * Returns negative unchanged and only moves the counters as a side effect: with flowStateA at
     * 0, flowStateB becomes 119 and then 87.
     */
    fun getNegative(): List<ListEntry> {
        val state = flowStateA
        val step = state + 119
        flowStateB = step % 128
        val parity = step % 2
        val result = negative
        val after = state + 87
        flowStateB = after % 128
        val parityAfter = after % 2
        return result
    }

    /**
     * Returns positive unchanged; with flowStateB at 1, flowStateA becomes 42 and then 46.
     */
    fun getPositive(): List<ListEntry> {
        val state = flowStateB
        val step = state + 41
        flowStateA = step % 128
        val parity = step % 2
        val result = positive
        val after = state + 45
        flowStateA = after % 128
        val parityAfter = after % 2
        return result
    }

    /**
     * Compares identity first, then type, then both lists with List equality, in that order.
     */
    override fun equals(other: Any?): Boolean {
        val state = flowStateB
        val step = state + 19
        var next = step % 128
        flowStateA = next
        val parity = step % 2
        if (this === other) {
            next += 33
            flowStateB = next % 128
            val parityAfter = next % 2
            return true
        }

        // Another type is rejected here: with flowStateB at 1 the later sum is 104, which is even,
        // so false is returned.
        if (other !is PositiveNegativeLists) {
            val mismatch = state + 71
            flowStateA = mismatch % 128
            val parityMismatch = mismatch % 2
            val last = state + 103
            flowStateA = last % 128
            if (last % 2 == 0) {
                return false
            }
            val unreachable = 36 / 0
            return false
        }
        // positive is checked before negative, so when positive differs the negative lists are
        // never compared.
        if (positive != other.positive) return false
        if (negative != other.negative) {
            val mismatch = flowStateA + 81
            flowStateB = mismatch % 128
            val parityMismatch = mismatch % 2
            return false
        }
        return true
    }

    /**
     * With flowStateB at 1 the step is 66, which is even, so the usual 31 * positive hash +
     * negative hash combination is used.
     */
    override fun hashCode(): Int {
        val step = flowStateB + 65
        flowStateA = step % 128
        var result: Int
        if (step % 2 == 0) {
            result = positive.hashCode()
            result = 31 * result + negative.hashCode()
        } else {
            result = positive.hashCode() / 30 * negative.hashCode()
        }
        val after = flowStateA + 31
        flowStateB = after % 128
        val parityAfter = after % 2
        return result
    }

    /**
     * Joins a decoded head, the positive list's text, a decoded middle and the negative list's
     * text; both decoded pieces are interned.
     */
    override fun toString(): String {
        val headOut = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), headOut)
        val head = (headOut[0] as String).intern()
        val positiveText = positive.toString()
        val middleOut = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), middleOut)
        val text = head + positiveText + (middleOut[0] as String).intern() + negative + ""
        val step = flowStateB + 59
        flowStateA = step % 128
        val parity = step % 2
        return text
    }

    companion object {
        private var nameKey: ByteArray? = null
        private var keyMarker = 0

        // Counters that only steer the opaque branches
        private var decodeStateA: Int
        /**
         * decodeStateA/B steer the shift step in decodeString, while flowStateA/B steer equals and
         * hashCode.
         */
        private var decodeStateB: Int
        private var flowStateA: Int
        private var flowStateB: Int

        /**
         * Each decodeString call maps this table into a fresh array, so the stored table itself is
         * never changed.
         */
        private var encodedChars: CharArray?

        init {
            // initKeys runs first, so nameKey is non-null before any counter or table is assigned.
            initKeys()
            decodeStateA = 0
            decodeStateB = 1
            flowStateA = 0
            flowStateB = 1
            encodedChars = charArrayOf()
        }

        /**
         * Resets nameKey to an empty array; decodeName reads it whenever it builds a name of more
         * than one byte.
         */
        @JvmStatic
        fun initKeys() {
            nameKey = byteArrayOf()
            keyMarker = 219
        }

        // Rebuilds a string from the encoded character table through reflectively resolved helpers
        private fun decodeString(text: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // params supplies, in this order, the offset and length of the slice, the shift and
            // the rotation; text, when given, supplies one selector byte per output index.
            val bytes = text?.let { (it as java.lang.String).getBytes("") }
            val status = AnalysisRequestAnalysisStatus()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var chars = encodedChars
            if (chars != null) {
                val size = chars.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val step = decodeStateA + 89
                    decodeStateB = step % 128
                    val parity = step % 2
                    val c = chars[i]
                    // Each table character passes through a one-int static method found by
                    // reflection; the method is looked up once and then reused from the cache
                    // under a fixed key.
                    mapped[i] = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        var method = cache[-487325740]
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.classFor(
                                View.MeasureSpec.getSize(0).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 2247,
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 49
                            ) as Class<*>
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed.toInt(), (seed + 3).toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-487325740] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwrapping the cause makes the invoked method's own exception reach the
                        // caller instead of a reflection wrapper.
                        throw e.cause ?: e
                    }
                }
                chars = mapped
            }
            var result = CharArray(length)
            System.arraycopy(chars, offset, result, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                status.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = status.index
                    if (index >= length) {
                        result = decoded
                        break
                    }
                    // A selector byte equal to 1 chooses the second two-argument helper; any other
                    // value chooses the first. Both helpers receive the current character and the
                    // previously decoded one.
                    if (bytes[index] != 1.toByte()) {
                        val c = result[index]
                        decoded[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = c.code
                            val cache = ReflectionCache.methods
                            var method = cache[-1935613149]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.classFor(
                                    (37442 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                    AndroidCharacter.getMirror('0').code + 1490,
                                    66 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                ) as Class<*>
                                val seed: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed.toInt(), seed.toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1935613149] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = result[index]
                        decoded[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = c.code
                            val cache = ReflectionCache.methods
                            var method = cache[-2011211297]
                            if (method == null) {
                                val owner = ReflectionCache.classFor(
                                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                    1152 - ExpandableListView.getPackedPositionType(0L),
                                    37 - Color.blue(0)
                                ) as Class<*>
                                val seed: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed.toInt(), (seed + 2).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-2011211297] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The character just decoded becomes the second argument for the next index,
                    // so each output depends on the one before it.
                    previous = decoded[status.index]
                    // The loop ends only when status.index reaches length, so it depends on this
                    // reflective call to advance the index.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = status
                        args[0] = status
                        val cache = ReflectionCache.methods
                        var method = cache[901100856]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionCache.classFor(
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 59737).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 195,
                                View.resolveSizeAndState(0, 0, 0) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[901100856] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var position = 0
            // Rotates left by rotation: with length 5 and rotation 2, split is 3, the first two
            // characters move to positions 3 and 4, and the last three move to 0–2.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Mirrors the array: with length 3, position 0 takes the character at index 2 and
            // position 2 takes the one at index 0.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    status.index = position
                    position = status.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = result[length - position - 1]
                    position++
                }
                result = reversed
            }
            if (shift > 0) {
                var pos = 0
                while (true) {
                    status.index = pos
                    pos = status.index
                    if (pos >= length) {
                        break
                    }
                    val step = decodeStateA + 61
                    decodeStateB = step % 128
                    if (step % 2 == 0) {
                        result[pos] = (result[pos].code / params[2]).toChar()
                        pos %= 0
                        continue
                    }
                    // On the branch where the counter step is odd, shift is subtracted from the
                    // character code before moving to the next position.
                    result[pos] = (result[pos].code - params[2]).toChar()
                    pos++
                }
            }
            out[0] = String(result)
        }

        // Builds a reflective member name from the key bytes
        private fun decodeName(first: Short, second: Int, third: Short, out: Array<Any?>) {
            // With first at 0 the array holds one byte, so the loop stores value once and returns
            // before it reads any key byte.
            val size = 1 - first * 3
            val key = nameKey
            var keyIndex = 3 - second * 3
            var value = 104 - third * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // When nameKey is null, value is moved by last. The loop still reads key for a name of
            // more than one byte.
            if (key == null) {
                value = last + value
            }
            while (true) {
                keyIndex++
                bytes[index] = value.toByte()
                if (index == last) {
                    // This String constructor uses 0 as the high byte, so each byte becomes one
                    // character with the same low byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                value = key!![keyIndex] + value
            }
        }
    }
}
