/*
 * TextPair holds an optional prefix and a required suffix, with value equality and hashing over
 * both, plus accessors and a toString that joins them with two decoded text pieces. Every member
 * reads or writes two counters, guardA and guardB, kept in 0–127 by modulo 128. They live in the
 * companion object, so they are shared by all instances, and calls on one instance change which
 * branches later calls take on any other. toString gets its fixed text from decodeString.
 * decodeString builds a character table through static methods found by reflection, turns the
 * input into output two characters at a time against a square grid, and then XORs every character.
 * decodeBytes supplies the method names for those lookups from keyBytes, which initKeys sets when
 * the companion is initialized.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The prefix may be null and the suffix may not; both are fixed at construction and feed equals,
 * hashCode and toString.
 */
class TextPair(private val prefix: String?, private val suffix: String) {

    /**
     * Equality is decided only by identity, type, prefix and suffix. The counter writes on the
     * early returns do not affect the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = guardB + 81
            guardA = next % 128
            return true
        }
        if (other !is TextPair) {
            val next = guardA + 63
            guardB = next % 128
            return false
        }
        // Kotlin's != calls equals with null handling, so two null prefixes compare equal and a
        // null against a non-null prefix does not.
        if (this.prefix != other.prefix) {
            val next = guardA + 7
            guardB = next % 128
            return false
        }
        return this.suffix == other.suffix
    }

    /**
     * Unlike equals, the result for a null prefix depends on guardA at the moment of the call,
     * because that counter picks the prefix hash.
     */
    override fun hashCode(): Int {
        var counter = guardA
        guardB = (counter + 3) % 128
        val text = prefix
        var prefixHash = 0
        if (text == null) {
            // Worked example: with guardA 0, counter becomes 97, which is odd, so prefixHash stays
            // 0; with guardA 1 it becomes 98, so prefixHash is 1.
            counter += 97
            guardB = counter % 128
            // a missing prefix hashes to 0 or 1 depending on the counter
            if (counter % 2 == 0) {
                prefixHash = 1
            }
        } else {
            prefixHash = text.hashCode()
        }
        // Worked example: prefix "a" (hash 97) and suffix "b" (hash 98) give 97 * 31 + 98 = 3105;
        // Int overflow simply wraps.
        val hash = prefixHash * 31 + suffix.hashCode()
        guardB = (guardA + 101) % 128
        return hash
    }

    /**
     * Returns the stored suffix; guardB is written twice and only the second value, guardA + 49
     * modulo 128, remains.
     */
    fun suffix(): String {
        val counter = guardA
        guardB = (counter + 33) % 128
        val value = suffix
        val next = counter + 49
        guardB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * This is the only member besides the companion init that writes guardA, so it steers the
     * branches in hashCode and suffix. Trace from the initial guardB of 1: next is 18, which is
     * even, so no exception; counter becomes 47 and guardB 47, which is odd, so the prefix is
     * returned.
     */
    fun prefix(): String? {
        val next = guardB + 17
        var counter = next % 128
        guardA = counter
        val value = prefix
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        counter += 29
        guardB = counter % 128
        if (counter % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Each decoded piece is returned through a one-slot array and cast back to String, so
     * decodeString must always fill output[0] before returning.
     */
    override fun toString(): String {
        val head = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 15,
            "",
            (14 - KeyEvent.getDeadChar(0, 0)).toByte(),
            head
        )
        val start = (head[0] as String).intern()
        val middle = arrayOfNulls<Any>(1)
        decodeString(
            ExpandableListView.getPackedPositionChild(0L) + 8,
            "",
            (19 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            middle
        )
        // String concatenation turns a null prefix into the text "null" instead of failing.
        val text = start + prefix + (middle[0] as String).intern() + suffix + ""
        guardB = (guardA + 61) % 128
        return text
    }

    companion object {

        /**
         * Key bytes read by decodeBytes when it builds a name longer than one byte; a null array
         * switches the start value to a formula based on size.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        /**
         * Step counters for decodeString, each advanced modulo 128; sequenceCounter + 41 picks
         * which odd-length branch runs.
         */
        private var sequenceIndex: Int = 0
        private var sequenceCounter: Int = 0

        private var guardA: Int = 0
        private var guardB: Int = 0

        /**
         * Source characters for the lookup grid; each one passes through a reflected method before
         * use, and the empty initial array yields an empty table.
         */
        private var encodedChars: CharArray? = null
        /**
         * Passed through the same reflected method as the grid characters, and the code of the
         * result is the grid's side length.
         */
        private var extraChar: Char = '\u0000'

        /**
         * initKeys runs first so keyBytes is set before any decode; the counters then start at
         * fixed values that the traces in prefix and hashCode use.
         */
        init {
            initKeys()
            sequenceIndex = 0
            sequenceCounter = 1
            guardA = 0
            guardB = 1
            encodedChars = charArrayOf()
            extraChar = '\u68cf'
        }

        /**
         * Decodes an obfuscated string.
         *
         * This method decodes a string using a custom character mapping and
         * permutation-based logic.
         */
        private fun decodeString(
            length: Int,
            str: String?,
            key: Byte,
            output: Array<Any?>
        ) {
            // A null str leaves encoded null, and with a positive length the later encoded!!
            // accesses throw NullPointerException.
            val encoded: CharArray?
            if (str != null) {
                val next = sequenceIndex + 109
                sequenceCounter = next % 128
                encoded = str.toCharArray()
            } else {
                encoded = null
            }
            // The state object is handed to the reflected methods and its row and column fields
            // are read back afterward. It also carries the loop position in state.index.
            val state = ResultCamera()
            var table = encodedChars
            if (table != null) {
                val size = table.size
                val mappedTable = CharArray(size)
                // Each grid character is mapped by a static method that takes an int and returns a
                // Char. The Method is cached in ReflectionCache.methods, so the class load and
                // name decoding happen only on the first miss.
                for (i in 0 until size) {
                    val c = table[i]
                    mappedTable[i] = try {
                        val cache = ReflectionCache.methods
                        var method: Any? = cache[-852166558]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1425 - View.MeasureSpec.getMode(0),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41065).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second.toShort(), second.toShort(), name)
                            method = owner.getMethod(name[0] as String, Integer.TYPE)
                            cache[-852166558] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps what the target throws in InvocationTargetException;
                        // rethrowing the cause passes the target's own exception to the caller.
                        throw e.cause ?: e
                    }
                }
                table = mappedTable
            }

            val extra = extraChar
            val gridSize: Int = try {
                val cache = ReflectionCache.methods
                // This uses the same cache key as the table mapping above, so whichever runs first
                // stores the Method and the other reuses it without loading the class.
                var method: Any? = cache[-852166558]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val classIndex = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1424
                    val classKey = (-16736151 - Color.rgb(0, 0, 0)).toChar()
                    val complexValue = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        classIndex,
                        classKey,
                        54 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)
                    ) as Class<*>
                    val first: Byte = 1
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second.toShort(), second.toShort(), name)
                    method = owner.getMethod(name[0] as String, Integer.TYPE)
                    cache[-852166558] = method
                }
                ((method as Method).invoke(null, extra.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // out has exactly length slots, and every slot is written either by the pair loop or
            // by the single trailing-character step.
            val out = CharArray(length)
            val pairLength: Int
            // For odd lengths the pair loop covers the first length - 1 characters and the last
            // one is decoded alone. In the else branch, length 5 gives pairLength 4 and out[4] =
            // encoded[4] - key.
            if (length % 2 != 0) {
                val next = sequenceCounter + 41
                sequenceIndex = next % 128
                if (next % 2 != 0) {
                    pairLength = length + 57
                    out[pairLength] = (encoded!![pairLength].code % key).toChar()
                } else {
                    pairLength = length - 1
                    out[pairLength] = (encoded!![pairLength].code - key).toChar()
                }
            } else {
                pairLength = length
            }

            // Pairs are read at state.index and state.index + 1, which stays below pairLength
            // because pairLength is even. Identical characters skip the grid; with key 3, 'D' (68)
            // becomes 65 before the final XOR.
            if (pairLength > 1) {
                val next = sequenceCounter + 5
                sequenceIndex = next % 128
                state.index = 0
                while (true) {
                    val i = state.index
                    if (i >= pairLength) {
                        break
                    }
                    val left = encoded!![i]
                    state.firstChar = left
                    val right = encoded[i + 1]
                    state.secondChar = right
                    if (left == right) {
                        out[i] = (left.code - key).toChar()
                        out[i + 1] = (right.code - key).toChar()
                    } else {
                        // The column result is compared with state.secondColumn, which the
                        // reflected call can set through the state it receives.
                        val column: Int = try {
                            val cache = ReflectionCache.methods
                            var method: Any? = cache[-1316062875]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    Color.alpha(0) + 343,
                                    (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                    Color.argb(0, 0, 0, 0) + 35
                                ) as Class<*>
                                method = owner.getMethod(
                                    "",
                                    Any::class.java,
                                    Any::class.java,
                                    Integer.TYPE,
                                    Any::class.java,
                                    Any::class.java,
                                    Integer.TYPE,
                                    Any::class.java,
                                    Any::class.java,
                                    Integer.TYPE,
                                    Any::class.java,
                                    Any::class.java,
                                    Integer.TYPE,
                                    Any::class.java
                                )
                                cache[-1316062875] = method
                            }
                            (method as Method).invoke(
                                null,
                                state,
                                state,
                                gridSize,
                                state,
                                state,
                                gridSize,
                                state,
                                state,
                                gridSize,
                                state,
                                state,
                                gridSize,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // When both characters share a column, the first output comes from the
                        // reflected index call and the second from the grid. With gridSize 5,
                        // secondRow 2 and secondColumn 3, the second index is 2 * 5 + 3 = 13.
                        if (column == secondColumn) {
                            val counter = sequenceIndex + 67
                            sequenceCounter = counter % 128
                            val upperIndex: Int = try {
                                val cache = ReflectionCache.methods
                                var method: Any? = cache[-1139171801]
                                if (method == null) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val owner = ReflectionCache.loadClass(
                                        712 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                        (64743 - (Process.myTid() shr 22)).toChar(),
                                        66 - View.getDefaultSize(0, 0)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(first, second.toShort(), second.toShort(), name)
                                    method = owner.getMethod(
                                        name[0] as String,
                                        Any::class.java,
                                        Any::class.java,
                                        Integer.TYPE,
                                        Integer.TYPE,
                                        Any::class.java,
                                        Any::class.java,
                                        Integer.TYPE,
                                        Integer.TYPE,
                                        Any::class.java,
                                        Integer.TYPE,
                                        Any::class.java
                                    )
                                    cache[-1139171801] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state,
                                    state,
                                    gridSize,
                                    gridSize,
                                    state,
                                    state,
                                    gridSize,
                                    gridSize,
                                    state,
                                    gridSize,
                                    state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val lowerIndex = state.secondRow * gridSize + state.secondColumn
                            val li = state.index
                            out[li] = table!![upperIndex]
                            out[li + 1] = table[lowerIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // same row: both characters shift one column back
                                state.start = (state.start + gridSize - 1) % gridSize
                                val firstColumn = state.start
                                state.secondColumn = (secondColumn + gridSize - 1) % gridSize
                                val shiftedColumn = state.secondColumn
                                val li = state.index
                                out[li] = table!![firstRow * gridSize + firstColumn]
                                out[li + 1] = table[secondRow * gridSize + shiftedColumn]
                            } else {
                                // different rows: swap the columns
                                val lowerIndex = secondRow * gridSize + state.start
                                val li = state.index
                                out[li] = table!![firstRow * gridSize + secondColumn]
                                out[li + 1] = table[lowerIndex]
                            }
                        }
                    }
                    // Steps by two so each iteration consumes one pair; the loop ends when
                    // state.index reaches pairLength.
                    state.index += 2
                }
            }

            // The XOR runs after all grid and key steps and covers the trailing odd character too;
            // applying the same XOR twice gives back the original code.
            var i2 = 0
            while (i2 < length) {
                out[i2] = (out[i2].code xor 13658).toChar()
                i2++
            }
            val result = String(out)
            val next = sequenceIndex + 19
            sequenceCounter = next % 128
            // The only result path is this slot, which toString and the name lookups cast to
            // String.
            output[0] = result
        }

        /** Builds a short string from the key bytes. */
        private fun decodeBytes(
            count: Byte,
            start: Short,
            end: Short,
            output: Array<Any?>
        ) {
            val key = keyBytes
            // start sets the length as start * 2 + 1, so the callers here, which pass 0, get a
            // single byte. The loop then stores it and returns on the first pass without reading
            // key.
            val size = start * 2 + 1
            var keyIndex = 3 - end * 3
            var value = 101 - count * 3
            val result = ByteArray(size)
            val last = size - 1
            // With no key array, the starting value is replaced by last - keyIndex, so it no
            // longer depends on count.
            if (key == null) {
                value = last + -keyIndex
            }
            var i = 0
            while (true) {
                result[i] = value.toByte()
                val nextIndex = i + 1
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, 0–255,
                    // so the name has one char per byte.
                    output[0] = result.toString(Charsets.ISO_8859_1)
                    return
                }
                keyIndex++
                val b = key!![keyIndex]
                i = nextIndex
                value += -b
            }
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 196
        }
    }
}
