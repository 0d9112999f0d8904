/*
 * Produces label strings by running fixed inputs through decodeString: three when the class loads
 * and one or two per selectLabel call. decodeString remaps a char table through a method found by
 * reflection and derives a grid width the same way. It then turns each pair of input chars into
 * table chars by their rows and columns, and finally XORs every char with a fixed mask. Reflective
 * methods are cached in ReflectionCache.methodCache under fixed int keys, and some method names
 * are built by decodeBytes from dataBytes. The companion fields set by initData and initTable must
 * be in place before any decode, which the init block ensures by calling them first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The three constructor strings are kept as given; all decoding lives in the companion object,
 * whose state is shared by every instance.
 */
class CaptureLabels(val first: String, val second: String, val third: String) {
    companion object {
        /**
         * Read by decodeBytes as the running sums for reflective method names; set by initData,
         * which runs first in the init block.
         */
        private var dataBytes: ByteArray? = null
        private var seed: Int = 0
        /**
         * Passed through the cached reflective method to give the grid width in decodeString; set
         * by initTable.
         */
        private var markerChar: Char = '\u0000'
        /**
         * The grid that pair lookups index as row * width + column; decodeString works on a
         * remapped local copy and leaves this array as it is.
         */
        private var charTable: CharArray? = null
        /**
         * Both decode counters step by fixed amounts and are reduced mod 128 on each branch of
         * decodeString, so they stay in 0..127; their values feed only each other and never change
         * the decoded text.
         */
        private var decodeCounter: Int = 0
        private var decodeCounterNext: Int = 0
        /**
         * In selectLabel the parity of these counters picks which label is decoded first and
         * whether a NullPointerException is thrown, so any change to their steps changes which
         * branch runs.
         */
        private var labelCounter: Int = 0
        private var labelCounterNext: Int = 0

        /**
         * Set once in the init block from decodeString's output and interned, so equal strings
         * share one instance.
         */
        @Deprecated("")
        @JvmField
        var sessionTimeoutLabel: String

        @Deprecated("")
        @JvmField
        var faceInferenceLabel: String

        @Deprecated("")
        @JvmField
        var listenerLabel: String

        /**
         * initData and initTable must run before the first decodeString, which reads dataBytes,
         * charTable and markerChar; resetting the counters makes every class load start from the
         * same branch choices.
         */
        init {
            initData()
            decodeCounter = 0
            decodeCounterNext = 1
            labelCounter = 0
            labelCounterNext = 1
            initTable()

            // The first argument to decodeString is the output length; it is computed at runtime
            // from the process id shifted right by 22, plus 5.
            val sessionSize = (android.os.Process.myPid() shr 22) + 5
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            // The shift is 112 minus the sign of the packed position, so it can only be 111, 112
            // or 113.
            val sessionShift = (112 - packedPositionForChild.sign).toByte()
            val sessionOut = arrayOfNulls<Any>(1)
            decodeString(sessionSize, "", sessionShift, sessionOut)
            // decodeString returns its text through a one-element array, so the result is read
            // from index 0 and cast.
            sessionTimeoutLabel = (sessionOut[0] as String).intern()

            val faceSize = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9
            val faceShift = (KeyEvent.keyCodeFromString("") + 122).toByte()
            val faceOut = arrayOfNulls<Any>(1)
            decodeString(faceSize, "", faceShift, faceOut)
            faceInferenceLabel = (faceOut[0] as String).intern()

            val listenerSize = MotionEvent.axisFromString("") + 7
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val listenerShift = (79 - elapsedRealtimeNanos.sign).toByte()
            val listenerOut = arrayOfNulls<Any>(1)
            decodeString(listenerSize, "", listenerShift, listenerOut)
            listenerLabel = (listenerOut[0] as String).intern()

            // Advances the label counter by 33 within 0..127 after the three labels are built.
            val step = labelCounterNext + 33
            labelCounter = step % 128
            if (step % 2 != 0) {
                val unreachable = 64 / 0
            }
        }

        // Pairwise table cipher: each pair of input chars is mapped through the char table
        private fun decodeString(offset: Int, key: String, length: Byte, out: Array<Any?>) {
            // Chars are read by index up to the requested output length, so key must hold at least
            // that many chars.
            val input = key.toCharArray()
            // One ResultCamera carries the current position, the pair chars, and the row and
            // column fields between this loop and the reflective helpers it is passed to.
            val state = ResultCamera()
            var table = charTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (idx in 0 until size) {
                    val c = table[idx]
                    val mappedChar: Char = try {
                        // The Method is looked up once and then reused from the cache; the width
                        // lookup below uses the same key, so whichever runs first fills it for
                        // both.
                        val cache = ReflectionCache.methodCache
                        var method = cache[-852166558]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 1425,
                                (TextUtils.indexOf("", '0') + 41066).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 54
                            ) as Class<*>
                            val nameBase: Byte = 0
                            val nameKey = (nameBase - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // The method name is built by decodeBytes; with these arguments its
                            // offset parameter is 0.
                            decodeBytes(nameBase, nameKey.toInt(), (nameKey + 1).toByte().toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Integer.TYPE)
                            cache[-852166558] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflective invocation wraps exceptions thrown by the target, so
                        // rethrowing the cause gives callers the underlying error.
                        throw e.cause ?: e
                    }
                    mapped[idx] = mappedChar
                }
                // Only the local reference changes, so each call remaps afresh from the original
                // charTable.
                table = mapped
            }

            // Width of the char table grid
            val width: Int = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-852166558]
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.loadClass(
                        elapsedRealtime.sign + 1424,
                        (41065 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        54 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val nameBase: Byte = 0
                    val nameKey = (nameBase - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(nameBase, nameKey.toInt(), (nameKey + 1).toByte().toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Integer.TYPE)
                    cache[-852166558] = method
                }
                ((method as Method).invoke(null, markerChar.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The output buffer has exactly the requested length; each slot is filled once before
            // the final XOR pass.
            val decoded = CharArray(offset)
            val pairLimit: Int
            // With an odd length the last char has no partner, so it is only shifted down; for
            // length 7, pairLimit is 6 and decoded[6] = input[6] minus the shift.
            if (offset % 2 != 0) {
                pairLimit = offset - 1
                decoded[pairLimit] = (input[pairLimit].code - length).toChar()
            } else {
                pairLimit = offset
            }
            // Lengths 0 and 1 leave no full pair, so the table is not used at all.
            if (pairLimit > 1) {
                state.position = 0
                while (true) {
                    val pos = state.position
                    if (pos >= pairLimit) {
                        break
                    }
                    val first = input[pos]
                    state.firstChar = first
                    val second = input[pos + 1]
                    state.secondChar = second
                    // A pair of equal chars has no distinct grid positions, so both chars are only
                    // shifted down by the byte argument instead of being looked up.
                    if (first == second) {
                        val step = decodeCounter + 79
                        decodeCounterNext = step % 128
                        val parity = step % 2
                        decoded[pos] = (first.code - length).toChar()
                        decoded[pos + 1] = (second.code - length).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // The helper receives state and width and returns the first char's column;
                        // the loop then reads secondColumn, the rows and start from the same state
                        // object.
                        val firstColumn: Int = try {
                            var method = cache[-1316062875]
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    packedPositionForGroup.sign + 343,
                                    (1 - (if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar(),
                                    35 - View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>
                                val intType = Integer.TYPE
                                val types = arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod("", *types)
                                cache[-1316062875] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: the first char's table index comes from a second reflective
                        // helper, and the second char's index is computed directly.
                        if (firstColumn == secondColumn) {
                            val step = decodeCounterNext + 63
                            decodeCounter = step % 128
                            val parity = step % 2
                            val firstIndex: Int = try {
                                var method = cache[-1139171801]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        712 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        (Color.red(0) + 64743).toChar(),
                                        66 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                    ) as Class<*>
                                    val nameBase: Byte = 1
                                    val nameKey = (-nameBase).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // Here nameBase is 1, so the name key is -1 and decodeBytes
                                    // again gets an offset of 0.
                                    decodeBytes(nameBase, nameKey.toInt(), (nameKey + 1).toByte().toShort(), nameOut)
                                    val methodName = nameOut[0] as String
                                    val intType = Integer.TYPE
                                    val types = arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(methodName, *types)
                                    cache[-1139171801] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index; with width 5, row 2 and column 3 this gives 2 * 5 +
                            // 3 = 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.position
                            decoded[target] = table!![firstIndex]
                            decoded[target + 1] = table!![secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow != secondRow) {
                                // Rectangle case: swap columns
                                val secondIndex = secondRow * width + state.start
                                val target = state.position
                                // The first output takes the first row with the second column, and
                                // the second output takes the second row with state.start; with
                                // width 5, rows 1 and 3, start 0 and column 4, the indices are 9
                                // and 15.
                                decoded[target] = table!![firstRow * width + secondColumn]
                                decoded[target + 1] = table!![secondIndex]
                                val step = decodeCounterNext + 69
                                decodeCounter = step % 128
                                val parity = step % 2
                            } else {
                                // Same row: shift both columns one step back
                                val step = decodeCounter + 49
                                decodeCounterNext = step % 128
                                val parity = step % 2
                                // Adding width before the modulo keeps the result non-negative;
                                // with width 5, column 0 wraps to 4 and column 3 becomes 2.
                                val newStart = (state.start + width - 1) % width
                                state.start = newStart
                                val newSecondColumn = (secondColumn + width - 1) % width
                                state.secondColumn = newSecondColumn
                                val target = state.position
                                decoded[target] = table!![firstRow * width + newStart]
                                decoded[target + 1] = table!![secondRow * width + newSecondColumn]
                            }
                        }
                    }
                    // Each pass consumes two chars, so position stays even and stops at pairLimit.
                    state.position += 2
                }
            }
            // Every char, including shifted and looked-up ones, is XORed with the same mask; XOR
            // is its own inverse, so applying the mask twice restores a char.
            var idx = 0
            while (idx < offset) {
                val step = decodeCounterNext + 107
                decodeCounter = step % 128
                val parity = step % 2
                decoded[idx] = (decoded[idx].code xor 0x359a).toChar()
                idx++
            }
            // The decoded chars become a new String placed in out[0] for the caller to cast.
            out[0] = String(decoded)
        }

        @JvmStatic
        fun selectLabel(maxWidth: Boolean, usesPercentage: Boolean, verbose: Boolean): String {
            // Odd and even values of labelCounterNext + 103 select between two decodes with
            // different lengths and shifts.
            val step = labelCounterNext + 103
            labelCounter = step % 128
            var label: String
            if (step % 2 != 0) {
                val size = 112 shr (ViewConfiguration.getScrollDefaultDelay() ushr 122)
                val shift = (21 - TextUtils.lastIndexOf("", 'D', 1, 1)).toByte()
                val out = arrayOfNulls<Any>(1)
                decodeString(size, "", shift, out)
                label = (out[0] as String).intern()
            } else {
                val size = 6 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val shift = (TextUtils.lastIndexOf("", '0', 0, 0) + 79).toByte()
                val out = arrayOfNulls<Any>(1)
                decodeString(size, "", shift, out)
                label = (out[0] as String).intern()
            }
            // With usesPercentage true this whole block is skipped and the label comes from the
            // final decode below.
            if (!usesPercentage) {
                val next = labelCounter + 117
                var mod = next % 128
                labelCounterNext = mod
                // An even sum throws NullPointerException before any further label is chosen.
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                // When maxWidth is false the method returns here; verbose only decides whether the
                // label is decoded again.
                if (!maxWidth) {
                    if (verbose) {
                        mod += 45
                        labelCounter = mod % 128
                        val raw: Any?
                        if (mod % 2 != 0) {
                            val size = 4 / Color.green(1)
                            val length = PointF.length(2.0F, 1.0F)
                            // PointF.length(2, 1) is about 2.236, which is above 1, so the divisor
                            // is 1 and the shift is 110.
                            val shift = (110 / (if (length > 1.0F) 1 else if (length == 1.0F) 0 else -1)).toByte()
                            val out = arrayOfNulls<Any>(1)
                            decodeString(size, "", shift, out)
                            raw = out[0]
                        } else {
                            val size = 5 - Color.green(0)
                            val length = PointF.length(0.0F, 0.0F)
                            // PointF.length(0, 0) is 0, so the sign term is 0, the shift is 113,
                            // and the length is 5 - Color.green(0) = 5.
                            val shift = ((if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1) + 113).toByte()
                            val out = arrayOfNulls<Any>(1)
                            decodeString(size, "", shift, out)
                            raw = out[0]
                        }
                        label = (raw as String).intern()
                    }
                    // Returns either the first decoded label or, when verbose, the one decoded in
                    // the branch above.
                    return label
                }
            }
            // Reached when usesPercentage is true or maxWidth is true; the label decoded at the
            // top is replaced here.
            val complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            // The length is 9 minus the sign of the fraction, so it is 8, 9 or 10.
            val size = 9 - (if (complexToFraction > 0.0F) 1 else if (complexToFraction == 0.0F) 0 else -1)
            val shift = (121 - TextUtils.lastIndexOf("", '0', 0)).toByte()
            val out = arrayOfNulls<Any>(1)
            decodeString(size, "", shift, out)
            label = (out[0] as String).intern()
            return label
        }

        @JvmStatic
        fun initTable() {
            // Must run before decodeString, which reads both charTable and markerChar and derives
            // the grid width from markerChar.
            charTable = charArrayOf()
            markerChar = '\u68cf'
        }

        // Builds a name from the data bytes, each step adding the next byte to a running value
        private fun decodeBytes(length: Byte, key: Int, offset: Short, out: Array<Any?>) {
            val size = 1 - offset * 4
            var value = length * 3 + 98
            val bytes = dataBytes
            // index is incremented before each store, so the first byte added to the running value
            // is dataBytes[key + 5].
            var index = key + 4
            val result = ByteArray(size)
            val last = size - 1
            val pos0 = 0
            var pos = pos0
            // Without data bytes, the start value becomes index + last instead of the length-based
            // value.
            if (bytes == null) {
                value = index + last
            }
            while (true) {
                index++
                result[pos] = value.toByte()
                // The loop writes one byte per pass and stops after writing the last position, so
                // it adds one data byte fewer than the output length.
                if (pos == last) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                value += bytes!![index]
            }
        }

        @JvmStatic
        fun initData() {
            // Sets the data that decodeBytes reads; the init block calls this before initTable and
            // before any decode.
            dataBytes = byteArrayOf()
            seed = 60
        }
    }
}
