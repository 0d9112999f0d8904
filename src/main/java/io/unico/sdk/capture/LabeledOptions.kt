/*
 * Holds a label string and a map of options, exposes them through read-only properties, and
 * compares, hashes and prints instances by both values. The accessors and overrides also update
 * two counters shared in the companion, opaqueCounter and opaqueState, each kept mod 128, and
 * several results depend on whether a counter sum is odd. toString builds its text partly from
 * pieces made by the companion's decode routine. decode maps a shared character table through
 * static methods found by reflection and cached in ClassResolver.methodCache, and decodeName
 * builds those methods' names from nameBytes, which initTables sets when the companion loads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * The counters live in the companion, so every instance shares them, and a call on one instance
 * changes which branch the next call on any instance takes.
 */
class LabeledOptions(private val rawLabel: String, private val rawOptions: Map<String, Any>) {

    /**
     * Stores (opaqueCounter + 59) mod 128 in opaqueState and returns rawLabel only when the
     * unreduced sum is odd; otherwise a NullPointerException is thrown. With opaqueCounter at its
     * starting value 0, the sum 59 is odd, so rawLabel comes back.
     */
    val label: String
        get() {
            val i: Int = opaqueCounter + 59
            opaqueState = i % 128
            if (i % 2 != 0) {
                return rawLabel
            }
            throw NullPointerException()
        }

    /**
     * Always returns rawOptions, and also moves both counters. Starting from opaqueCounter 0,
     * opaqueState becomes 119 and opaqueCounter becomes (119 + 13) mod 128 = 4.
     */
    val options: Map<String, Any>
        get() {
            val i: Int = opaqueCounter + 119
            val state: Int = i % 128
            opaqueState = state
            val next: Int = state + 13
            opaqueCounter = next % 128
            return rawOptions
        }

    /**
     * Comparing with itself is true and comparing with anything that is not a LabeledOptions is
     * false; otherwise both fields are compared by value, with Map equality for the options.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i: Int = opaqueCounter + 17
            opaqueState = i % 128
            return true
        }
        if (other !is LabeledOptions) {
            val i: Int = opaqueState + 15
            opaqueCounter = i % 128
            return false
        }
        if (rawLabel != other.rawLabel) {
            return false
        }
        if (rawOptions != other.rawOptions) {
            return false
        }
        // Once both fields match, the result depends on parity again: an odd opaqueCounter + 83
        // returns true and an even one throws NullPointerException. From 0 the sum is 83, which is
        // odd.
        val i: Int = opaqueCounter + 83
        opaqueState = i % 128
        if (i % 2 != 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * Hashes the same two fields that equals compares, so instances that are equal by value get
     * equal hashes. opaqueCounter is written twice, and only the second value, (opaqueState + 43)
     * mod 128, remains.
     */
    override fun hashCode(): Int {
        val j: Int = opaqueState + 31
        opaqueCounter = j % 128
        // Label hash times 31 plus options hash, with Int overflow wrapping; for example, hashes 2
        // and 5 give 67.
        val i2: Int = (rawLabel.hashCode().times(31) + rawOptions.hashCode())
        val i: Int = opaqueState + 43
        opaqueCounter = i % 128
        return i2
    }

    /**
     * Joins a decoded prefix, the label, a decoded separator and the map's own string form. decode
     * hands back each piece through a one-element array, and the piece is cast to String and
     * interned.
     */
    override fun toString(): String {
        val prefixParts = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, prefixParts)
        val prefix: String = (prefixParts[0] as String).intern()
        val separatorParts = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, separatorParts)
        val text: String = prefix + rawLabel + (separatorParts[0] as String).intern() + rawOptions + ""
        val i: Int = opaqueCounter + 97
        opaqueState = i % 128
        // The parity of opaqueCounter + 97 decides between returning the text and throwing
        // ArithmeticException; from 0 the sum is 97, which is odd, so the text is returned.
        if (i % 2 != 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        /**
         * Byte deltas that decodeName subtracts one at a time to build a method name; initTables
         * assigns it.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        // Rolling counters that steer the branches of the string decoder.
        private var decodeState = 0
        private var decodeCounter = 1

        // Rolling counters that steer the branches of the instance methods.
        private var opaqueCounter = 0
        private var opaqueState = 1

        /**
         * Source characters for decode; every call maps the whole table before copying out the
         * slice it needs.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Runs when the companion class loads, so nameBytes is set before decode first asks
         * decodeName for a name.
         */
        init {
            initTables()
        }

        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 43
        }

        // Rebuilds a string from a slice of the shared character table; the per-character
        // transforms are resolved reflectively and cached in ClassResolver.methodCache.
        private fun decode(source: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // The bytes of source act as per-character flags; a null source skips the pairwise
            // transform below.
            val flags: ByteArray? = source?.toByteArray(charset(""))
            val cursor = Geolocation()
            // params must hold at least four entries: offset and length choose the slice taken
            // from the table, and shift and rotation control the later steps.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table: CharArray? = charTable
            // Each table entry goes through a one-argument static method into a new array. Both
            // parity branches use the same cache key and do the same work; they differ only in the
            // argument expressions used to resolve the owner class.
            if (table != null) {
                val original: CharArray = table
                val seed: Int = decodeCounter + 117
                decodeState = seed % 128
                val size = original.size
                val mapped = CharArray(size)
                var position = 0
                while (position < size) {
                    val step: Int = decodeCounter + 29
                    decodeState = step % 128
                    if (step % 2 != 0) {
                        val current = original[position]
                        val charValue: Char
                        try {
                            val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                            // The Method is resolved on first use only and stored under its key,
                            // so later characters and later decode calls reuse it.
                            var method: Any? = cache[-741071399]
                            if (method == null) {
                                val owner = ClassResolver.resolveClass(
                                    1847 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    Color.argb(0, 0, 0, 0).toChar(),
                                    46 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x38, names)
                                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache[-741071399] = method
                            }
                            charValue = (method as Method).invoke(null, current.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps failures in InvocationTargetException, so the
                            // underlying cause is rethrown when there is one.
                            throw e.cause ?: e
                        }
                        mapped[position] = charValue
                        position++
                    } else {
                        val current = original[position]
                        val charValue: Char
                        try {
                            val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                            var method: Any? = cache[-741071399]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ClassResolver.resolveClass(
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1846,
                                    (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 45
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x38, names)
                                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache[-741071399] = method
                            }
                            charValue = (method as Method).invoke(null, current.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[position] = charValue
                        position++
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // offset + length must fit inside the table; otherwise System.arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val transformed = CharArray(length)
                cursor.index = 0
                // previous starts as the zero char, so the first character is combined with 0.
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        val done: Int = decodeCounter + 23
                        decodeState = done % 128
                        chars = transformed
                        break
                    }
                    val step: Int = decodeCounter + 63
                    decodeState = step % 128
                    // A flag byte of 1 selects one two-argument method and any other value selects
                    // another. Both receive the current character and the previously produced
                    // output, so each result depends on the one written before it.
                    if (flags[index].toInt() == 1) {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                            var method: Any? = cache[-1630594109]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ClassResolver.resolveClass(
                                    654 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                    Color.blue(0) + 58
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x36, names)
                                method = owner.getMethod(
                                    names[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1630594109] = method
                            }
                            charValue = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                            var method: Any? = cache[637854715]
                            if (method == null) {
                                val first = View.combineMeasuredStates(0, 0) + 1929
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ClassResolver.resolveClass(
                                    first,
                                    (53091 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                    40 - View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, names)
                                method = owner.getMethod(
                                    names[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[637854715] = method
                            }
                            charValue = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = charValue
                    }
                    // previous is read before the cursor moves, so it holds the character that was
                    // just written.
                    previous = transformed[cursor.index]
                    // The reflective call advances cursor.index.
                    try {
                        val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                        var method: Any? = cache[-1724945334]
                        if (method == null) {
                            val owner = ClassResolver.resolveClass(
                                1969 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                35 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x35, names)
                            // The lookup passes cursor as both Object arguments; the loop ends
                            // only once cursor.index reaches length.
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates the slice left by rotation places, and rotation must not exceed length. For
            // example, with length 5 and rotation 2, "abcde" becomes "cdeab": copy[0..1] lands at
            // the tail and copy[2..4] at the front.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    val step: Int = decodeState + 9
                    decodeCounter = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = chars[length / index * 0]
                        index = index shr 0
                        continue
                    }
                    // On the odd branch, characters are taken from the far end; with length 3,
                    // index 0 receives chars[2].
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // Lowers each character code by params[2], the shift value; a shift of 3 turns 'd'
            // into 'a'.
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                    cursor.index = index
                    val step: Int = decodeState + 89
                    decodeCounter = step % 128
                }
            }
            // The result goes into out[0] rather than being returned, and callers cast it to
            // String.
            out[0] = String(chars)
        }

        // Builds the name of a reflectively looked-up method from nameBytes.
        private fun decodeName(count: Int, start: Int, base: Int, out: Array<Any?>) {
            // The first byte is 122 - base, and each later byte is the previous value minus the
            // next nameBytes entry, read from index 4 - start * 3. The output is count * 3 + 1
            // bytes long, so with count 0 only the first byte is produced; for example, base 2
            // gives 120.
            var position = 4 - start * 3
            var value = 122 - base
            val size = count * 3 + 1
            val source = nameBytes
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // A null nameBytes moves the read position up by one and lowers the starting value by
            // the old position before the loop begins.
            if (source == null) {
                var next = position
                next++
                index = -1
                value = -position + value
                position = next
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has one character
                    // per byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![position]
                position++
                value = -delta + value
            }
        }
    }
}
