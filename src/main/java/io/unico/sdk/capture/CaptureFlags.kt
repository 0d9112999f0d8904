/*
 * Holds three boolean flags that define equality, hashing and a labelled text form, plus two
 * nullable flags exposed as Java fields that take no part in either. The accessors, equals,
 * hashCode and toString also step two counters kept in the companion, each modulo 128, and
 * getSecond, getThird and equals throw depending on the counters' parity. toString gets its three
 * labels from decodeString. decodeString shifts each char by an offset, passes it through a
 * reflectively loaded method cached in ReflectionCache.methods, then may rotate and reverse the
 * array. The companion also holds initiateOperation, a digraph grid decoder that resolves its
 * helper methods the same way and ends with an XOR mask.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Only the three-boolean constructor is public; both secondary constructors delegate to the
 * private no-argument primary constructor.
 */
class CaptureFlags private constructor() {
    /**
     * Exposed as a public Java field with no accessors; only the private two-argument constructor
     * sets it, and equals, hashCode and toString ignore it.
     */
    @JvmField
    var primaryFlag: Boolean? = false

    @JvmField
    var secondaryFlag: Boolean? = false

    /**
     * first, second and third are the values that equals compares, hashCode combines and toString
     * prints.
     */
    private var first: Boolean = false

    private var second: Boolean = false

    private var third: Boolean = false

    private constructor(primaryFlag: Boolean? = false, secondaryFlag: Boolean? = false) : this() {
        this.primaryFlag = primaryFlag
        this.secondaryFlag = secondaryFlag
    }

    constructor(first: Boolean, second: Boolean, third: Boolean) : this() {
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Returns first unchanged; the counter step only reads accessCounter and writes accessToggle,
     * so repeated calls leave accessCounter as it is.
     */
    fun getFirst(): Boolean {
        val base = accessCounter
        accessToggle = (base + 125) % 128
        val value = this.first
        accessToggle = (base + 49) % 128
        return value
    }

    fun getSecond(): Boolean {
        val base = accessCounter
        accessToggle = (base + 7) % 128
        val value = this.second
        val step = base + 105
        accessToggle = step % 128
        // Throws when base + 105 is even, which is when accessCounter is odd; from the initial 0
        // the step is 105, odd, so second is returned.
        if (step % 2 == 0) {
            // Deliberately throws ArithmeticException
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 34 / 0
        }
        return value
    }

    fun getThird(): Boolean {
        // Moves accessCounter on by 10 modulo 128 through accessToggle, e.g. 0 gives 5 and then
        // 10.
        val step = accessCounter + 5
        accessToggle = step % 128
        val toggle = accessToggle
        val value = this.third
        val next = toggle + 5
        accessCounter = next % 128
        // Throws when next is odd; starting from the initial 0, next is 10, even, so third is
        // returned.
        if (next % 2 != 0) {
            // Deliberately throws ArithmeticException
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 86 / 0
        }
        return value
    }

    /**
     * Combines the flags as ((first * 31) + second) * 31 + third, with each flag as 0 or 1, so all
     * true gives (31 + 1) * 31 + 1 = 993. It stays consistent with equals because both use only
     * these three fields.
     */
    override fun hashCode(): Int {
        var firstHash = if (this.first) 1 else 0
        if (firstHash != 0) {
            val step = accessCounter + 41
            accessToggle = step % 128
            firstHash = 1
        }
        var result = firstHash * 31
        var secondHash = if (this.second) 1 else 0
        if (secondHash != 0) {
            val step = accessToggle + 69
            accessCounter = step % 128
            secondHash = 1
        }
        result = (result + secondHash) * 31
        return result + (if (this.third) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        var base = accessCounter
        val step = base + 39
        var toggle = step % 128
        accessToggle = toggle
        // Throws before any comparison whenever accessCounter is odd, because step is
        // accessCounter + 39; at 0 the step is 39 and the comparison goes ahead.
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        // Any object that is not a CaptureFlags, null included, is unequal.
        if (other !is CaptureFlags) {
            toggle += 91
            accessCounter = toggle % 128
            return false
        }
        if (this.first != other.first) {
            return false
        }
        if (this.second != other.second) {
            return false
        }
        if (this.third != other.third) {
            base += 107
            accessToggle = base % 128
            return false
        }
        return true
    }

    override fun toString(): String {
        val firstLabel = arrayOfNulls<Any>(1)
        // The result has the form label + first + label + second + label + third. Each label comes
        // back from decodeString through a one-slot array, and the platform calls in the arguments
        // supply its rotation, length and offset.
        decodeString(false, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 13, "",
            (ViewConfiguration.getEdgeSlop() shr 16) + 24, 136 - TextUtils.lastIndexOf("", '0', 0), firstLabel)
        // intern makes repeated calls share one String instance per distinct label.
        val firstText = (firstLabel[0] as String).intern()
        val secondLabel = arrayOfNulls<Any>(1)
        decodeString(true, 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16), "",
            12 - ImageFormat.getBitsPerPixel(0), Color.argb(0, 0, 0, 0) + 127, secondLabel)
        val secondText = (secondLabel[0] as String).intern()
        val thirdRotation = Color.green(0) + 8
        val minVolume = AudioTrack.getMinVolume()
        val thirdLabel = arrayOfNulls<Any>(1)
        decodeString(false, thirdRotation, "", 13 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 123, thirdLabel)
        val text = firstText + this.first + secondText + this.second + (thirdLabel[0] as String).intern() +
            this.third + ""
        val step = accessToggle + 103
        accessCounter = step % 128
        return text
    }

    /**
     * All state here is static, so every CaptureFlags instance and both decoders share it.
     */
    private companion object {
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 1
        private var accessCounter: Int = 0
        private var accessToggle: Int = 1
        private var charKey: Int = -1987507838
        private var nameTable: ByteArray? = null
        private var nameTableBase: Int = 0

        init {
            // Runs once, when the companion is first initialized, before decodeString or
            // decodeName can read the name table.
            initDecodeTable()
        }

        @JvmStatic
        fun initDecodeTable() {
            nameTable = byteArrayOf()
            nameTableBase = 95
        }

        // Decodes an obfuscated string into result[0], rotating and optionally reversing the decoded characters.
        private fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, length: Int, offset: Int, result: Array<Any?>) {
            try {
                val encodedChars: CharArray?
                if (encoded != null) {
                    val entryStep = decodeCounter + 69
                    decodeToggle = entryStep % 128
                    // On an even step the chars are converted and then a NullPointerException is
                    // thrown instead of decoding; with decodeCounter at 0 the step is 69, odd, so
                    // decoding continues.
                    if (entryStep % 2 == 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    encodedChars = encoded.toCharArray()
                } else {
                    encodedChars = null
                }
                // The cursor carries the index, the current char and the rotation between this
                // method and the reflective helpers, which receive it as arguments.
                val cursor = DecodeCursor()
                var data = CharArray(length)
                cursor.index = 0
                val startStep = decodeToggle + 85
                decodeCounter = startStep % 128
                val methods = ReflectionCache.methods
                // The loop never increments cursor.index itself; the advance method invoked at the
                // end of each pass is what moves it.
                while (cursor.index < length) {
                    val position = cursor.index
                    val loopStep = decodeCounter + 117
                    decodeToggle = loopStep % 128
                    // encodedChars must be non-null and hold at least length chars, or this line
                    // throws.
                    cursor.current = encodedChars!![position]
                    // Each char is first shifted by offset, e.g. offset 10 turns code 65 into 75.
                    // It is then replaced by what the reflective method returns for that code and
                    // charKey.
                    val shifted = (offset + cursor.current.code).toChar()
                    data[position] = shifted
                    val key = charKey
                    // Looked-up methods are cached under numeric keys in ReflectionCache.methods,
                    // so the class load and getMethod run only on the first pass.
                    var method = methods[2143533142]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            955 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            79 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[2143533142] = method
                    }
                    data[position] = (method as Method).invoke(null, shifted.code, key) as Char
                    var advance = methods[413938983]
                    if (advance == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        advance = (ReflectionCache.loadClass(
                            344 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[413938983] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                // Rotates left by rotation: with length 5 and rotation 2, abcde becomes cdeab. A
                // rotation larger than length makes arraycopy throw.
                if (rotation > 0) {
                    cursor.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(data, 0, copy, 0, length)
                    val tail = cursor.rotation
                    System.arraycopy(copy, 0, data, length - tail, tail)
                    val head = cursor.rotation
                    System.arraycopy(copy, head, data, 0, length - head)
                }
                // Reversal runs after rotation, so the order matters: abcde with rotation 2 and
                // reverse gives baedc.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        val position = cursor.index
                        reversed[position] = data[length - position - 1]
                        // Shares its cache key with the advance method of the first loop, so it is
                        // already cached once that loop has run at least one pass.
                        var advance = methods[413938983]
                        if (advance == null) {
                            advance = (ReflectionCache.loadClass(
                                343 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                Color.blue(0).toChar(),
                                34 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[413938983] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                    data = reversed
                }
                // The text goes back through the single-slot array rather than a return value.
                result[0] = String(data)
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException; rethrowing the cause
                // surfaces the underlying exception, or e itself when it has no cause.
                throw e.cause ?: e
            }
        }

        // Builds the name of the reflective decode method from nameTable into result[0].
        private fun decodeName(length: Int, start: Int, seed: Short, result: Array<Any?>) {
            // Produces length * 2 + 1 bytes. The first byte comes from seed, and each later byte
            // subtracts the next table byte from the previous value.
            val size = length * 2 + 1
            var value = 121 - seed * 3
            val table = nameTable
            var position = 4 - start * 4
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // With a null table, value is lowered by the last index and position moves on by one.
            // The table is read only after the first byte, so with length 0 no entry is read at
            // all.
            if (table == null) {
                position++
                index = -1
                value = -last + value
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // each byte becomes the char with the same low eight bits
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                value = -delta + value
            }
        }

        /**
         * cipherBytes, encodedChars, encodedChar and cipherOffset are the inputs of
         * initiateOperation and setupKey; nothing here reassigns them.
         */
        private var cipherBytes: ByteArray = byteArrayOf()
        private var encodedChars: CharArray = charArrayOf()
        private var encodedChar: Char = '\u68ce'
        private var cipherOffset: Int = 0

        // Returns the cached reflective method for the key, creating and caching it when missing.
        private fun cachedMethod(key: Int, create: () -> Method): Method {
            // On a miss, create runs and its result is stored under key; on a hit, create is
            // skipped entirely.
            val methods = ReflectionCache.methods
            val cached = methods.get(key)
            if (cached != null) {
                return cached as Method
            }
            val method = create()
            methods.put(key, method)
            return method
        }

        // Decodes a string with a digraph substitution over the character grid, then an XOR mask.
        private fun initiateOperation(length: Int, source: String, shift: Byte): String {
            val sourceChars = source.toCharArray()
            val state = CipherState()
            var grid = encodedChars
            val anyType = Any::class.java
            val intType = Int::class.javaPrimitiveType
            try {
                // seed is cipherOffset cut to a byte, and it feeds every setupKey call below.
                val seed = cipherOffset.toByte()
                val mappedGrid = CharArray(grid.size)
                // Every grid char goes through the same cached transform before the grid is used
                // as a lookup table.
                for (i in grid.indices) {
                    val transform = cachedMethod(-852166558) {
                        (ReflectionCache.resolveClass(
                            1425 - Color.green(0),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 41065).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 54
                        ) as Class<*>).getMethod(setupKey(seed.toShort(), seed.toInt(), seed.toInt()), intType)
                    }
                    mappedGrid[i] = transform.invoke(null, grid[i].code) as Char
                }
                grid = mappedGrid

                // Reuses key -852166558, so when the grid has at least one char the method cached
                // in the loop is returned and this lambda does not run.
                val widthTransform = cachedMethod(-852166558) {
                    (ReflectionCache.resolveClass(
                        1425 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (41065 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        54 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>).getMethod(setupKey(seed.toShort(), seed.toInt(), seed.toInt()), intType)
                }
                // width is the row length of the grid: cell (row, column) sits at row * width +
                // column.
                val width = (widthTransform.invoke(null, encodedChar.code) as Char).code

                val result = CharArray(length)
                val pairEnd: Int
                // An odd length leaves the last char unpaired, and it is only shifted down by
                // shift, e.g. code 100 with shift 3 becomes 97.
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    result[pairEnd] = (sourceChars[pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }

                // Chars are taken in pairs at position and position + 1, and position moves on by
                // 2 after each pair.
                if (pairEnd > 1) {
                    state.position = 0
                    while (state.position < pairEnd) {
                        val index = state.position
                        val first = sourceChars[index]
                        state.firstChar = first
                        val second = sourceChars[index + 1]
                        state.secondChar = second
                        // A doubled pair skips the grid, and both chars are just shifted down by
                        // shift.
                        if (first == second) {
                            result[index] = (first.code - shift).toChar()
                            result[index + 1] = (second.code - shift).toChar()
                        } else {
                            val locateMethod = cachedMethod(-1316062875) {
                                (ReflectionCache.resolveClass(
                                    343 - TextUtils.getTrimmedLength(""),
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 35
                                ) as Class<*>).getMethod(
                                    "",
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType, anyType, intType,
                                    anyType
                                )
                            }
                            // column, start, firstRow and secondRow are read from state after this
                            // call and decide which branch below runs.
                            val located = locateMethod.invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                            val column = state.column
                            // When the located value equals state.column, another reflective
                            // method gives the first output index, while the second comes from
                            // secondRow and column.
                            if (located == column) {
                                val columnMethod = cachedMethod(-1139171801) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val classId = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 712
                                    val classKey = (64743 - View.MeasureSpec.getSize(0)).toChar()
                                    val complex = TypedValue.complexToFloat(0)
                                    val classSize = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 66
                                    (ReflectionCache.resolveClass(classId, classKey, classSize) as Class<*>).getMethod(
                                        setupKey((cipherOffset + 1).toByte().toShort(), seed.toInt(), seed.toInt()),
                                        anyType, anyType, intType, intType,
                                        anyType, anyType, intType, intType,
                                        anyType, intType, anyType
                                    )
                                }
                                val firstIndex = columnMethod.invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                                val secondIndex = state.secondRow * width + state.column
                                val position = state.position
                                result[position] = grid[firstIndex]
                                result[position + 1] = grid[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // On different rows, the first output uses firstRow with column
                                // and the second uses secondRow with start.
                                if (firstRow != secondRow) {
                                    val secondIndex = secondRow * width + state.start
                                    val position = state.position
                                    result[position] = grid[firstRow * width + column]
                                    result[position + 1] = grid[secondIndex]
                                } else {
                                    // same row: step both columns one to the left, wrapping around
                                    val firstColumn = (state.start + width - 1) % width
                                    // Adding width before the modulo keeps the result
                                    // non-negative: with width 5, column 0 wraps to 4. Both
                                    // shifted columns are written back into state.
                                    state.start = firstColumn
                                    val secondColumn = (column + width - 1) % width
                                    state.column = secondColumn
                                    val position = state.position
                                    result[position] = grid[firstRow * width + firstColumn]
                                    result[position + 1] = grid[secondRow * width + secondColumn]
                                }
                            }
                        }
                        state.position += 2
                    }
                }

                // The XOR with 0x359a is applied last, to every char including the shifted ones;
                // applying the same XOR twice restores a char.
                for (i in 0 until length) {
                    result[i] = (result[i].code xor 0x359a).toChar()
                }
                return String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the cipher bytes.
        private fun setupKey(base: Short, count: Int, offset: Int): String {
            val source = cipherBytes
            // Produces 1 - count * 2 bytes, so count must be 0 or negative. Starting at base * 3 +
            // 98, each later byte subtracts the next cipher byte, read from index offset * 4 + 4
            // onward.
            var sourceIndex = offset * 4 + 4
            val size = 1 - count * 2
            var value = base * 3 + 98
            val bytes = ByteArray(size)
            var index = 0
            while (true) {
                // toByte keeps only the low eight bits, so values outside -128..127 wrap around.
                bytes[index] = value.toByte()
                if (index + 1 == size) {
                    // each byte becomes the low byte of a char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value -= source[sourceIndex]
                sourceIndex++
                index++
            }
        }
    }
}
