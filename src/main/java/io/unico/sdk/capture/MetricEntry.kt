/*
 * Holds a metric record of three nullable values: an integer code, an integer count and a double
 * weight. It provides value equality, hashing, a map form and a text form. The map keys and text
 * labels are not stored as literals: toMap and toString each call decode three times, passing an
 * offset built from platform values, and read the result from a one-slot array. decode resolves
 * helper methods by reflection and caches each Method in ReflectionCache.methods under a fixed
 * integer key, with decodeName supplying the method names. Counters in the companion are shared by
 * every instance and change on most calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * All three constructor values may be null, and each member handles null separately; toString
 * renders a null value as the text null.
 */
class MetricEntry(
    private val code: Int?,
    private val count: Int?,
    private val weight: Double?
) {
    /**
     * Identity gives true at once and any object that is not a MetricEntry gives false; otherwise
     * all three fields must match under ==, nulls included. Because weight is compared as a boxed
     * Double, Double.equals rules apply: NaN equals NaN, and 0.0 differs from -0.0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            // Only the shared counter changes here; step % 128 keeps flowState in 0..127 and does
            // not affect the returned value.
            val step = flowSeed + 85
            flowState = step % 128
            return true
        }
        if (other is MetricEntry) {
            if (this.code != other.code) return false
            if (this.count != other.count) return false
            // boxed comparison, as for any other object
            if ((this.weight as Any?) == (other.weight as Any?)) return true
            val step = flowSeed + 93
            flowState = step % 128
            return false
        }
        val step = flowState + 63
        flowSeed = step % 128
        return false
    }

    /**
     * The three field hashes are combined as (codeHash * 31 + countHash) * 31 + weightHash. For
     * example, code 2, count 3 and a weight hash of 0 give 2 * 31 = 62, then (62 + 3) * 31 = 2015,
     * then 2015 + 0 = 2015.
     */
    override fun hashCode(): Int {
        val codeHash: Int
        if (code == null) {
            val step = flowSeed + 117
            flowState = step % 128
            // A null code hashes to 1 when flowSeed + 117 is odd and to 0 when it is even, so the
            // value depends on the shared counter at call time; flowSeed 1 gives 118, which is
            // even, so the hash is 0.
            codeHash = if (step % 2 != 0) 1 else 0
        } else {
            codeHash = code.hashCode()
            val step = flowSeed + 119
            flowState = step % 128
        }
        var result = codeHash * 31
        val countHash: Int
        if (count == null) {
            // A null count always contributes 0.
            countHash = 0
        } else {
            countHash = count.hashCode()
            val step = flowState + 37
            flowSeed = step % 128
        }
        result = (result + countHash) * 31
        // A null weight contributes 1 unless flowState + 69 is odd, in which case it is cleared to
        // 0; a non-null weight uses Double.hashCode.
        var weightHash = 1
        if (weight == null) {
            val step = flowState + 69
            flowSeed = step % 128
            if (step % 2 != 0) {
                weightHash = 0
            }
        } else {
            weightHash = weight.hashCode()
        }
        return result + weightHash
    }

    /**
     * Builds a map of three pairs, in the order code, count and weight, with decoded and interned
     * keys. Null field values are kept as map values.
     */
    fun toMap(): Map<String, Any?> {
        var step = flowSeed + 121
        flowState = step % 128
        val codeOut = arrayOfNulls<Any>(1)
        // The offset is 127 minus the timeout shifted right by 16, so any timeout below 65536
        // gives an offset of exactly 127.
        decode(null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), "", codeOut)
        val codeEntry = (codeOut[0] as String).intern() to this.code
        val countOut = arrayOfNulls<Any>(1)
        decode(null, null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, "", countOut)
        val countEntry = (countOut[0] as String).intern() to this.count
        val weightOut = arrayOfNulls<Any>(1)
        decode(null, null, 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16), "", weightOut)
        val weightEntry = (weightOut[0] as String).intern() to this.weight
        val map: Map<String, Any?> = mapOf(codeEntry, countEntry, weightEntry)
        step = flowState + 27
        flowSeed = step % 128
        return map
    }

    /**
     * Joins the decoded labels with the three values in the order label, code, label, count,
     * label, weight.
     */
    override fun toString(): String {
        val scale = TypedValue.complexToFloat(0)
        val codeOut = arrayOfNulls<Any>(1)
        // complexToFloat(0) yields 0.0f, so the sign term is 0 and the offset is 127.
        decode(null, null, (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 127, "", codeOut)
        val codeLabel = (codeOut[0] as String).intern()
        val codeText = this.code.toString()
        val countOut = arrayOfNulls<Any>(1)
        // makeMeasureSpec(0, 0) is 0, so this offset is also 127.
        decode(null, null, View.MeasureSpec.makeMeasureSpec(0, 0) + 127, "", countOut)
        val countLabel = (countOut[0] as String).intern()
        val countText = count.toString()
        val weightOut = arrayOfNulls<Any>(1)
        // Any scroll bar size below 256 shifts to 0, leaving the offset at 127.
        decode(null, null, (ViewConfiguration.getScrollBarSize() shr 8) + 127, "", weightOut)
        val text = codeLabel + codeText + countLabel + countText + (weightOut[0] as String).intern() + weight + ""
        val step = flowSeed + 63
        flowState = step % 128
        return text
    }

    /**
     * State shared by all instances. The decode inputs are alphabet, nameTable and shiftKey;
     * useBytes and useChars select the decode path; the counters are kept in 0..127 by % 128.
     */
    companion object {
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameTableSize = 245
        private var decodeSeed = 0
        private var decodeState = 1
        private var flowState = 0
        private var flowSeed = 1
        private var alphabet: CharArray? = charArrayOf()
        /**
         * Passed through a reflected method in decode to give the per-char shift.
         */
        private var shiftKey = -765445017
        private var useChars = true
        /**
         * When true, decode reads from the data bytes no matter what the other flag says.
         */
        private var useBytes = true

        // Decodes one of the three sources (bytes of data, chars or codes) and stores the text in out[0].
        private fun decode(codes: IntArray?, chars: String?, offset: Int, data: String?, out: Array<Any?>) {
            // With decodeSeed at its initial 0, step is 109, which is odd, so data is converted to
            // bytes and decodeState becomes 109.
            var step = decodeSeed + 109
            decodeState = step % 128
            // the even path always fails
            val bytes: ByteArray? = if (step % 2 != 0) data?.toByteArray(charset("")) else throw ArithmeticException()

            // The shown callers pass null for chars, so charCodes stays null for them.
            val charCodes: CharArray? = if (chars != null) {
                step = decodeState + 21
                decodeSeed = step % 128
                if (step % 2 != 0) {
                    chars.toCharArray()
                    throw NullPointerException()
                }
                chars.toCharArray()
            } else {
                null
            }
            // Holds the index and length that the loops test, and it is passed to the reflective
            // step that advances them.
            val state = DecodeState()

            // When alphabet is set, each of its chars is passed through a reflected static method
            // that takes an int. The mapped copy replaces table for this call only, and the stored
            // alphabet is left unchanged.
            var table = alphabet
            if (table != null) {
                step = decodeState + 77
                decodeSeed = step % 128
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val source = table[index]
                    mapped[index] = try {
                        val cache = ReflectionCache.methods
                        // The Method is looked up on the first call only, then stored in the
                        // shared cache under this key and reused.
                        var method: Any? = cache[568246513]
                        if (method == null) {
                            val classId = 2318 - View.getDefaultSize(0, 0)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                classId,
                                (1 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)).toChar(),
                                45 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // Seed 0 selects the name of the char-mapping method; seed 1 is used
                            // further down for the shift method.
                            decodeName(0, -1, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[568246513] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (error: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the real failure; if there is no cause, the error
                        // itself is thrown.
                        throw error.cause ?: error
                    }
                }
                table = mapped
            }

            // The shift comes from a reflected int method applied to shiftKey, and it is added to
            // or subtracted from each table char below.
            val key = shiftKey
            val shift = try {
                val cache = ReflectionCache.methods
                var method: Any? = cache[-851749484]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1425,
                        (41064 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        Color.red(0) + 54
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, -1, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, key) as Int
            } catch (error: Throwable) {
                throw error.cause ?: error
            }

            // The path is chosen in this order: the bytes path when useBytes is set, the codes
            // path when both flags are clear, and the chars path otherwise. The chosen source must
            // be non-null, or !! throws.
            if (useBytes) {
                val source = bytes!!
                state.length = source.size
                val result = CharArray(state.length)
                state.index = 0
                // This loop never increments index itself; it ends only once the reflective call
                // on state has moved state.index up to state.length.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    step = decodeSeed + 91
                    decodeState = step % 128
                    // The parity of decodeSeed + 91 picks a formula for each char. The even branch
                    // indexes the table with length shr index modulo offset and adds shift, while
                    // the odd branch reads the source back to front and subtracts shift.
                    if (step % 2 == 0) {
                        result[index] = (table!![source[length shr index] % offset].code + shift).toChar()
                        // reflective step on the decode state
                        try {
                            val cache = ReflectionCache.methods
                            var method: Any? = cache[1434593025]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    MotionEvent.axisFromString("") + 106,
                                    (35617 - (Process.myPid() shr 22)).toChar(),
                                    37 - TextUtils.getCapsMode("", 0, 0)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    } else {
                        // Decrementing the local length makes length - index walk the source from
                        // its end: with 3 bytes, index 0 reads source[2].
                        length--
                        result[index] = (table!![source[length - index] + offset].code - shift).toChar()
                        // reflective step on the decode state
                        try {
                            val cache = ReflectionCache.methods
                            var method: Any? = cache[1434593025]
                            if (method == null) {
                                val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 105
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                method = (ReflectionCache.loadClass(
                                    classId,
                                    (35617 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                                    (Process.myPid() shr 22) + 37
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                }
            } else if (!useChars) {
                // Reads codes back to front, subtracts offset to pick a table char and then
                // subtracts shift. For 2 codes, index 0 reads codes[1] and index 1 reads codes[0].
                val source = codes!!
                state.length = source.size
                val result = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    length--
                    result[index] = (table!![source[length - index] - offset].code - shift).toChar()
                    // Unlike the other two paths, this loop advances index locally and never makes
                    // the reflective call.
                    index++
                }
                out[0] = String(result)
                return
            } else {
                // Uses the same back-to-front indexing as the codes path, applied to the char
                // values, but index advances through the reflective call on state.
                val source = charCodes!!
                state.length = source.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (table!![source[length - index].code - offset].code - shift).toChar()
                    // reflective step on the decode state
                    try {
                        val cache = ReflectionCache.methods
                        var method: Any? = cache[1434593025]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                105 - (ViewConfiguration.getTouchSlop() shr 8),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 35617).toChar(),
                                37 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
        }

        // Builds a method name from the name table and stores it in out[0].
        private fun decodeName(count: Short, offset: Int, seed: Short, out: Array<Any?>) {
            // The result has count * 2 + 1 chars. The first char is 116 - seed * 4, and each later
            // char adds the next nameTable byte, starting at index offset + 5. The shown callers
            // pass count 0, so only one char is produced and nameTable is never read.
            var position = offset + 4
            val length = count * 2 + 1
            var value = 116 - seed * 4
            val table = nameTable
            val bytes = ByteArray(length)
            // A null table raises the first value by offset + 4, which is 3 for the callers'
            // offset of -1.
            if (table == null) {
                value += position
            }
            var index = 0
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                index = next
                // position is advanced before each read, so the second char adds nameTable[offset
                // + 5] and the third adds nameTable[offset + 6].
                value += table!![position]
            }
        }
    }
}
