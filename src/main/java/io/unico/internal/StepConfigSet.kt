/*
 * Holds the start, reset and gesture step settings that Gson fills from JSON, and gives them value
 * equality, a hash and a text form. toString builds its three labels through the companion's
 * decode. decode rebuilds a char table through reflected calls, derives a key from tableKey, then
 * maps an input, read back to front, into characters. Reflected methods are looked up once and
 * kept in ReflectionCache.methods under fixed int keys, so later calls skip the class load.
 * readName supplies the method names for two of those lookups.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

class StepConfigSet {
    /**
     * Set only by Gson through the serialized name. Reading it before it is filled throws
     * UninitializedPropertyAccessException, and so do equals, hashCode and toString, since they
     * read it.
     */
    @field:SerializedName("start") private lateinit var start: StepConfig
    fun getStart(): StepConfig {
        return start
    }
    @field:SerializedName("reset") private lateinit var reset: StepConfig
    fun getReset(): StepConfig = reset

    @field:SerializedName("gesture") private lateinit var gesture: StepConfig
    fun getGesture(): StepConfig {
        return gesture
    }

    /**
     * Two sets are equal when all three steps are equal by StepConfig.equals, compared in start,
     * reset, gesture order, stopping at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StepConfigSet) return false

        if (start != other.start) return false
        if (reset != other.reset) return false
        if (gesture != other.gesture) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three hashes in field order with the usual multiplier 31, so sets that are
        // equal under equals get the same hash.
        var result = start.hashCode()
        result = 31 * result + reset.hashCode()
        result = 31 * result + gesture.hashCode()
        return result
    }

    override fun toString(): String {
        // Each label is written into a one-slot array by decode. The offset passed is 127, moved
        // by a platform call on zero or empty arguments.
        val startLabel = arrayOfNulls<Any>(1)
        decode(null, 127 - Drawable.resolveOpacity(0, 0), null, "", startLabel)
        val startPart = (startLabel[0] as String).intern()
        val startText = start.toString()
        val resetLabel = arrayOfNulls<Any>(1)
        decode(null, 127 - TextUtils.indexOf("", "", 0), null, "", resetLabel)
        val resetPart = (resetLabel[0] as String).intern()
        val resetText = reset.toString()
        val length = PointF.length(0.0f, 0.0f)
        val gestureLabel = arrayOfNulls<Any>(1)
        // The sign of the length of the zero vector is folded to -1, 0 or 1 before 127 is added.
        decode(null, (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127, null, "", gestureLabel)
        // The gesture is joined through its own toString by string concatenation, after the third
        // label.
        return startPart + startText + resetPart + resetText +
                (gestureLabel[0] as String).intern() + gesture + ""
    }

    companion object {
        // Source bytes for the reflected method names built by readName.
        private val nameBytes: ByteArray? = byteArrayOf()
        // Lookup table for decoding label strings.
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed through a reflected method in decode to get the key that is subtracted from every
         * mapped table char.
         */
        private var tableKey = -448221310
        /**
         * decodeBytes and decodeChars pick what decode reads. It reads the bytes of encoded when
         * decodeBytes is set, else the chars of text when decodeChars is set, else the int array
         * codes.
         */
        private var decodeChars = true
        private var decodeBytes = true

        // Decodes a label through the char table from chars, int codes or bytes, and stores it in out[0].
        private fun decode(text: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val state = DecodeState()
            // The table is remapped char by char into a new array on every call. charTable itself
            // is left unchanged, and an empty table gives an empty mapped table.
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val mappedChar: Char
                    try {
                        // On a cache miss the owner class is loaded and the method is found by a
                        // name from readName, then stored so later calls reuse it.
                        var method = ReflectionCache.methods[-1903672821]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (Color.blue(0) + 5104).toChar(),
                                Color.blue(0) + 911,
                                36 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            readName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-1903672821] = method
                        }
                        mappedChar = (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the target, so the cause is rethrown
                        // when there is one, else the error itself.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            val key: Int
            try {
                var method = ReflectionCache.methods[821754110]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        Color.blue(0).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 229,
                        Process.getGidForName("") + 35
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.methods[821754110] = method
                }
                // tableKey is read on every call, so the key follows any change made to it.
                key = (method as Method).invoke(null, tableKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!decodeBytes) {
                if (decodeChars) {
                    state.length = chars!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var last = state.length
                        if (index >= last) {
                            out[0] = String(result)
                            return
                        }
                        // Input is read from its end. For a length of 3, result index 0 takes
                        // input position 2, index 1 takes 1 and index 2 takes 0. Each char less
                        // offset indexes the table, and the key is subtracted from the table char.
                        last--
                        result[index] = (table!![chars[last - index].code - offset].code - key).toChar()
                        // The reflected call moves state.index forward.
                        try {
                            var method = ReflectionCache.methods[-1784288645]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    Color.argb(0, 0, 0, 0).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 2479,
                                    34 - View.resolveSize(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                readName(0, 1, 0, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods[-1784288645] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // With neither flag set, codes must be non-null or !! throws. Here the index is
                // advanced directly instead of through the reflected call.
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    var index = state.index
                    var last = state.length
                    if (index >= last) {
                        break
                    }
                    last--
                    result[index] = (table!![codes[last - index] - offset].code - key).toChar()
                    index++
                    state.index = index
                }
                out[0] = String(result)
                return
            }
            // encoded must be non-null on this path or !! throws.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                // Unlike the other two paths, each byte has offset added, not subtracted, before
                // it indexes the table. Bytes are signed, so values above 127 arrive as negative
                // numbers.
                last--
                result[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                // The reflected call moves state.index forward.
                try {
                    // Shares its cache key with the char path, so whichever path runs first fills
                    // the entry for both.
                    var method = ReflectionCache.methods[-1784288645]
                    if (method == null) {
                        val first = View.resolveSizeAndState(0, 0, 0).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            first,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2478,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        readName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1784288645] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from nameBytes and stores it in out[0].
        private fun readName(first: Byte, second: Short, third: Int, out: Array<Any?>) {
            val source = nameBytes
            // The start value drops by two for each unit of second, and the start position drops
            // by two for each unit of third.
            var value = 109 - second * 2
            // With first at 0 the result has one byte, so the loop writes the start value and
            // returns before it reads source at all.
            val size = 1 - first * 2
            var position = 4 - third * 2
            val result = ByteArray(size)
            var index = 0
            // A null source shifts the start value by the position and moves the position one step
            // on.
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == size) {
                    // The String constructor that takes a high byte of zero turns each byte into
                    // the char with the same low eight bits.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += source!![position]
                position++
                index = next
            }
        }
    }
}
