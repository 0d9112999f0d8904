/*
 * MetaData is a Gson-mapped holder for one nullable string, with data-class-style destructuring,
 * copy, equality, hashing and text. Most of these members also step two shared companion counters,
 * accessCounter and accessPeerCounter, modulo 128. toString gets its prefix from decryptString,
 * which remaps a character table through a method resolved by reflection and decodes character
 * pairs by row and column rules over a grid. It then XORs every character. Reflective methods are
 * cached in ReflectionCache.methods under integer keys, and buildString makes member names from
 * keyBytes, which the companion init assigns before any decoding runs.
 */
package io.unico.liveness.sdk.network.model

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import io.unico.internal.DecodeIndex
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

class MetaData(
    @field:SerializedName("property")
    private val property: String?,
) {

    /**
     * Lets callers destructure, as in val (p) = metaData; it reads accessCounter once, so with a
     * value of 100 it writes (100+67)%128 = 39 and then (100+21)%128 = 121 to accessPeerCounter,
     * and the last write is the one that stays.
     */
    operator fun component1(): String? {
        val counter = accessCounter
        accessPeerCounter = (counter + 67) % 128
        val value = property
        accessPeerCounter = (counter + 21) % 128
        return value
    }

    /**
     * The default argument takes the current value, so copy() with no argument gives an instance
     * with the same property, and copy(x) replaces it; the counter is stepped after construction.
     */
    fun copy(property: String? = this.property): MetaData {
        val data = MetaData(property)
        accessCounter = (accessPeerCounter + 91) % 128
        return data
    }

    /**
     * Identity short-circuits before any type or field check, so comparing an instance with itself
     * never reads property.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val tick = accessCounter + 25
            accessPeerCounter = tick % 128
            if (tick % 2 == 0) {
                11 / 0
                return true
            }
            return true
        }
        if (other !is MetaData) {
            val tick = accessCounter + 113
            accessPeerCounter = tick % 128
            return tick % 2 == 0
        }
        if (property != other.property) {
            val tick = accessPeerCounter + 119
            accessCounter = tick % 128
            return tick % 2 != 0
        }
        // Reached when != finds the values equal; String? comparison is null-safe, so two null
        // properties also count as equal.
        return true
    }

    /**
     * Explicit getter needed because the constructor property is private; from accessPeerCounter 1
     * it writes 82 and then 94 to accessCounter.
     */
    fun getProperty(): String? {
        val counter = accessPeerCounter
        accessCounter = (counter + 81) % 128
        val value = property
        accessCounter = (counter + 93) % 128
        return value
    }

    /**
     * A null property hashes to 0 and anything else uses String.hashCode, so instances that equals
     * matches on property get the same hash.
     */
    override fun hashCode(): Int {
        val tick = accessCounter + 21
        accessPeerCounter = tick % 128
        if (tick % 2 == 0) {
            val value = property
            6 / 0
            if (value == null) {
                return 0
            }
        } else if (property == null) {
            return 0
        }
        // property is a private val, so after the null checks above it is smart-cast to String
        // here.
        val hash = property.hashCode()
        accessCounter = (accessPeerCounter + 97) % 128
        return hash
    }

    /**
     * The prefix comes from decryptString, called with an empty source string and a length and
     * shift built from platform calls.
     */
    override fun toString(): String {
        val length = 17 - MotionEvent.axisFromString("")
        val shift = (Gravity.getAbsoluteGravity(0, 0) + 43).toByte()
        val decoded = arrayOfNulls<Any>(1)
        decryptString(length, shift, "", decoded)
        // The decoded text is interned and joined with property; Kotlin string templates and
        // concatenation render a null property as "null".
        val text = (decoded[0] as java.lang.String).intern() + property + ""
        val tick = accessPeerCounter + 89
        accessCounter = tick % 128
        if (tick % 2 != 0) {
            74 / 0
            return text
        }
        return text
    }

    companion object {
        /**
         * Byte source read by buildString when it derives reflective member names; assigned by
         * initKeys.
         */
        private var keyBytes: ByteArray? = null
        private var keyMarker = 0
        /**
         * decodeCounter and decodePeerCounter are stepped only inside decryptString.
         */
        private var decodeCounter = 0
        private var decodePeerCounter = 0
        /**
         * accessCounter and accessPeerCounter are shared by every instance, since they live in the
         * companion, and the accessors above update them.
         */
        private var accessCounter = 0
        private var accessPeerCounter = 0
        /**
         * Character grid used by decryptString; an entry's index is row * width + column.
         */
        private var cipherTable: CharArray? = null
        /**
         * Passed through the same reflective mapping as the table entries to give the grid width.
         */
        private var tableWidthSeed: Char = '\u0000'

        /**
         * Runs once when the class initialises, so keyBytes is set before buildString can read it
         * and the counters start at 0 and 1.
         */
        init {
            initKeys()
            decodeCounter = 0
            decodePeerCounter = 1
            accessCounter = 0
            accessPeerCounter = 1
            cipherTable = charArrayOf()
            tableWidthSeed = '\u2e26'
        }

        /**
         * Decodes [length] characters of [str] pairwise through row/column lookups
         * in [cipherTable] and stores the result in result[0].
         */
        private fun decryptString(
            length: Int,
            shift: Byte,
            str: String?,
            result: Array<Any?>
        ) {
            val chars = str?.toCharArray()
            val index = DecodeIndex()
            // Each table entry is passed as an int to a cached static method and the char it
            // returns is stored at the same position; only the local table is replaced, and
            // cipherTable keeps its contents.
            var table = cipherTable
            if (table != null) {
                val tableSize = table.size
                val converted = CharArray(tableSize)
                decodePeerCounter = (decodeCounter + 39) % 128
                for (position in 0 until tableSize) {
                    val source = table[position]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ReflectionCache.methods
                        // Looked up by key and resolved only on a miss; the width lookup below
                        // uses the same key, so whichever runs first fills the cache for the
                        // other.
                        var method = cache[-105353563]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 33718).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 2003,
                                33 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            buildString(first, second, second.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-105353563] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps exceptions thrown by the target, so the cause is
                        // rethrown when there is one; otherwise the caught throwable itself is
                        // rethrown.
                        throw e.cause ?: e
                    }
                    converted[position] = value
                }
                table = converted
            }

            // width.code is the column count used in every row * width + column index below.
            val widthSeed = tableWidthSeed
            val width: Char
            try {
                val args = arrayOf<Any?>(widthSeed.code)
                val cache = ReflectionCache.methods
                var method = cache[-105353563]
                if (method == null) {
                    val seedChar = (33717 - TextUtils.indexOf("", '0')).toChar()
                    val seedValue = 2002 - (Process.myPid() shr 22)
                    val cpuTime = Process.getElapsedCpuTime()
                    val owner = ReflectionCache.resolveClass(
                        seedChar,
                        seedValue,
                        (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 32
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    buildString(first, second, second.toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-105353563] = method
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // With an odd length the last char is decoded on its own by subtracting shift, so for
            // length 5, output[4] = chars[4] - shift and the pair loop covers positions 0 to 3.
            val output = CharArray(length)
            val evenLength: Int
            if (length % 2 != 0) {
                evenLength = length - 1
                output[evenLength] = (chars!![evenLength].code - shift).toChar()
            } else {
                evenLength = length
            }
            // Pairs are walked through the shared DecodeIndex object, which carries the position
            // and both chars into the reflective calls.
            if (evenLength > 1) {
                decodePeerCounter = (decodeCounter + 123) % 128
                var position = 0
                while (true) {
                    index.pos = position
                    var current = index.pos
                    if (current >= evenLength) {
                        break
                    }
                    var tick = (decodePeerCounter + 35) % 128
                    decodeCounter = tick
                    val first = chars!![current]
                    index.firstChar = first
                    val second = chars[current + 1]
                    index.secondChar = second
                    // Identical chars skip the table and are only shifted back by shift.
                    if (first == second) {
                        output[current] = (first.code - shift).toChar()
                        current++
                        output[current] = (second.code - shift).toChar()
                        tick += 97
                        decodePeerCounter = tick % 128
                    } else {
                        val cache: MutableMap<Any?, Any?>
                        val firstColumnResult: Int
                        try {
                            // Thirteen arguments that alternate the index object with width; the
                            // Int result is compared with index.secondColumn to pick one of three
                            // cases.
                            val args = arrayOf<Any?>(
                                index, index, width.code, index, index, width.code, index,
                                index, width.code, index, index, width.code, index
                            )
                            cache = ReflectionCache.methods
                            var method = cache[-1250220914]
                            if (method == null) {
                                val seedChar = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                val realtime = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.resolveClass(
                                    seedChar,
                                    (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 1881,
                                    KeyEvent.getDeadChar(0, 0) + 34
                                ) as Class<*>
                                val nameFirst: Byte = 0
                                val nameSecond = (nameFirst + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(nameFirst, nameSecond, (nameSecond - 1).toByte().toInt(), name)
                                val methodName = name[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(methodName, *parameterTypes)
                                cache[-1250220914] = method
                            }
                            firstColumnResult = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = index.secondColumn
                        // Same-column case: the first char's table index comes from a second
                        // reflective call, and the second is computed directly, so with width 5,
                        // row 2 and column 3 it is 2*5+3 = 13.
                        if (firstColumnResult == secondColumn) {
                            // Both characters share a column.
                            val firstIndex: Int
                            try {
                                val args = arrayOf<Any?>(
                                    index, index, width.code, width.code, index, index,
                                    width.code, width.code, index, width.code, index
                                )
                                var method = cache[-1690014509]
                                if (method == null) {
                                    val owner = ReflectionCache.resolveClass(
                                        ((KeyEvent.getMaxKeyCode() shr 16) + 43197).toChar(),
                                        AndroidCharacter.getMirror('0').code + 261,
                                        31 - KeyEvent.getModifierMetaStateMask().toByte()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod("", *parameterTypes)
                                    cache[-1690014509] = method
                                }
                                firstIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = index.secondRow * width.code + index.secondColumn
                            val pos = index.pos
                            output[pos] = table!![firstIndex]
                            output[pos + 1] = table[secondIndex]
                        } else {
                            val firstRow = index.firstRow
                            val secondRow = index.secondRow
                            if (firstRow == secondRow) {
                                // Both characters share a row: step each column back by one.
                                val shiftedFirst = (index.firstColumn + width.code - 1) % width.code
                                index.firstColumn = shiftedFirst
                                val shiftedSecond = (secondColumn + width.code - 1) % width.code
                                index.secondColumn = shiftedSecond
                                val pos = index.pos
                                output[pos] = table!![firstRow * width.code + shiftedFirst]
                                output[pos + 1] = table[secondRow * width.code + shiftedSecond]
                            } else {
                                // Rectangle case: swap the columns.
                                val secondIndex = secondRow * width.code + index.firstColumn
                                val pos = index.pos
                                output[pos] = table!![firstRow * width.code + secondColumn]
                                output[pos + 1] = table[secondIndex]
                            }
                        }
                    }
                    // The next pair starts two past index.pos, which is read back from the shared
                    // object rather than from the local counter.
                    position = index.pos + 2
                }
            }
            // The XOR pass covers every output char, including the odd trailing char and identical
            // pairs, and applying the same constant twice restores the input.
            for (i in 0 until length) {
                decodeCounter = (decodePeerCounter + 43) % 128
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            // The function returns Unit, so the decoded string goes back to the caller through
            // slot 0 of result.
            result[0] = String(output)
        }

        /** Builds a reflective member name from [keyBytes] and stores it in result[0]. */
        private fun buildString(lengthSeed: Byte, valueSeed: Byte, offsetSeed: Int, result: Array<Any?>) {
            var value = valueSeed + 119
            var offset = offsetSeed * 2 + 4
            val source = keyBytes
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            // Without key bytes, the starting value and offset are recomputed from the last index.
            if (source == null) {
                value = -last + offset
                offset++
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Every later byte is the previous value minus the next source byte, and the
                // offset advances each step.
                val next = source!![offset]
                offset++
                value = -next + value
            }
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyMarker = 235
        }
    }
}
