/*
 * Maps a language string to an OzLocalizationCode and, when the companion initializes, fills four
 * deprecated string fields. Every string it compares against or stores is built at runtime by
 * decodeString. That method reads encoded units in reverse, offsets each by a shift, looks the
 * result up in a mapped copy of cipherTable and subtracts a key. The table mapping, the key and
 * the cursor step come from static methods found by reflection, named by decodeMethodName and
 * cached in ReflectionCache by integer id. initNameTable and initCipher must run before any
 * decode, and the companion init calls them first.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.lang.reflect.Method

/**
 * Holds only companion members, so all callers share one static state and the init block runs
 * once, when the companion is first initialized.
 */
class LocalizationCodeMapper {

    companion object {

        /**
         * Source bytes that decodeMethodName adds to its running value; they are read only when a
         * name longer than one byte is built.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Passed through a reflected int-to-int method in decodeString; the returned value, not
         * this one, is subtracted from each looked-up char.
         */
        private var cipherKey = 0
        /**
         * When true, decodeString takes the byte path and skips the char and int paths.
         */
        private var decodeFromBytes = false
        /**
         * decodeString maps each entry of this table through a reflected method into a new array
         * and indexes that copy, so this array itself is not changed.
         */
        private var cipherTable: CharArray? = null
        private var decodeFromChars = false
        /**
         * decodeStateLow and decodeStateHigh are counters stepped by fixed amounts modulo 128,
         * each step written from one into the other; only in the int path does their parity pick a
         * branch.
         */
        private var decodeStateLow = 0
        private var decodeStateHigh = 0
        /**
         * Counters stepped modulo 128 by the init block and by toLocalizationCode; no shown code
         * reads them to choose a result.
         */
        private var mapperState = 0
        private var mapperStateNext = 0

        /**
         * Assigned once in the companion init from a decoded, interned string; Kotlin requires
         * that assignment because the property has no initializer.
         */
        @Deprecated("")
        @JvmField
        var firstLegacyValue: String

        @Deprecated("")
        @JvmField
        var secondLegacyValue: String

        @Deprecated("")
        @JvmField
        var thirdLegacyValue: String

        @Deprecated("")
        @JvmField
        var fourthLegacyValue: String

        /**
         * Runs in textual order: the name table and cipher state must be set before the first
         * decodeString call, and the counters are reset so their stepping starts from fixed
         * values.
         */
        init {
            initNameTable()
            decodeStateLow = 0
            decodeStateHigh = 1
            mapperState = 0
            mapperStateNext = 1
            initCipher()

            // Each shift is a platform call's result plus a constant; the byte path adds it to
            // every encoded byte before the table lookup, so a different value selects different
            // table entries.
            val firstShift = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
            val firstOut = arrayOfNulls<Any>(1)
            decodeString(null, null, firstShift, "", firstOut)
            // intern returns the canonical instance, so the stored value is reference-identical to
            // any other interned string with the same content.
            firstLegacyValue = (firstOut[0] as String).intern()

            val secondShift = Process.getGidForName("") + 128
            val secondOut = arrayOfNulls<Any>(1)
            decodeString(null, null, secondShift, "", secondOut)
            secondLegacyValue = (secondOut[0] as String).intern()

            val thirdShift = KeyEvent.getModifierMetaStateMask().toByte() + 128
            val thirdOut = arrayOfNulls<Any>(1)
            decodeString(null, null, thirdShift, "", thirdOut)
            thirdLegacyValue = (thirdOut[0] as String).intern()

            val fourthShift = KeyEvent.normalizeMetaState(0) + 127
            val fourthOut = arrayOfNulls<Any>(1)
            decodeString(null, null, fourthShift, "", fourthOut)
            fourthLegacyValue = (fourthOut[0] as String).intern()

            val step = mapperState + 83
            mapperStateNext = step % 128
            val parity = step % 2
        }

        @JvmStatic
        fun initCipher() {
            // Sets both flags to true; nothing else shown changes them, so every decodeString call
            // here takes the byte path.
            cipherTable = charArrayOf()
            cipherKey = -765445076
            decodeFromChars = true
            decodeFromBytes = true
        }

        /**
         * Decodes an obfuscated string from one of three encoded inputs (bytes, chars or ints)
         * using a cipher table and key that are transformed by methods resolved at runtime.
         * The result is stored in [out] at index 0.
         */
        @JvmStatic
        private fun decodeString(codes: IntArray?, text: String?, shift: Int, raw: String?, out: Array<Any?>) {
            val step = decodeStateHigh + 21
            decodeStateLow = step % 128
            val parity = step % 2
            // raw feeds the byte path, text the char path and codes the int path; each path
            // dereferences its input with !!, so the input for the selected path must be non-null.
            val bytes: ByteArray? = raw?.toByteArray(charset(""))
            // The 27/10 comparison is only a null test on text: a non-null text becomes a char
            // array and also steps decodeStateHigh.
            val chars: CharArray? = if ((if (text != null) 27 else 10) != 27) {
                null
            } else {
                val charStep = decodeStateLow + 51
                decodeStateHigh = charStep % 128
                val charParity = charStep % 2
                text!!.toCharArray()
            }
            // Holds index and length across the reflected call, which receives this same cursor in
            // both argument slots.
            val cursor = Cursor()
            var table = cipherTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val value: Char = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        var method = cache.get(568246513)
                        // The Method is looked up once and stored under its id, so later calls
                        // reuse the cached instance.
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Process.getGidForName("") + 2319,
                                KeyEvent.normalizeMetaState(0).toChar(),
                                44 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val base: Byte = 0
                            val copy: Byte = base
                            val nameOut = arrayOfNulls<Any>(1)
                            // With every factor zero, decodeMethodName builds a one-byte name from
                            // its starting value 116.
                            decodeMethodName(base.toInt(), copy.toShort(), copy.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps a thrown exception in InvocationTargetException;
                        // rethrowing the cause surfaces the underlying exception, and an error
                        // with no cause is rethrown as it is.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            // The key subtracted from each decoded char is the reflected method's result for
            // cipherKey, computed once per decodeString call.
            val key: Int = try {
                val args = arrayOf<Any?>(cipherKey)
                val cache = ReflectionCache.methods
                var method = cache.get(-851749484)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        1425 - Drawable.resolveOpacity(0, 0),
                        (41065 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 54
                    ) as Class<*>
                    val base: Byte = 0
                    val next = (base + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // Here seedFactor is 1 and offsetFactor is 0, so the one-byte name starts from
                    // 116 - 4 = 112.
                    decodeMethodName(base.toInt(), next.toShort(), (next - 1).toByte().toInt(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // 97 equals 97 only when decodeFromBytes is true, so a true flag jumps to the byte
            // path; otherwise decodeFromChars chooses the char path over the int path.
            if ((if (decodeFromBytes) 97 else 39) != 97) {
                if (decodeFromChars) {
                    cursor.length = chars!!.size
                    val decoded = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        var end = cursor.length
                        if ((if (position < end) 0 else 1) != 0) {
                            out[0] = String(decoded)
                            return
                        }
                        // Reads from the end: with length 4, position 0 reads chars[3] and
                        // position 1 reads chars[2]; that char minus shift indexes the table, and
                        // the key is subtracted from the entry.
                        end--
                        decoded[position] = (table!![chars[end - position].code - shift].code - key).toChar()
                        // the resolved method advances the cursor
                        try {
                            // Nothing else in this loop moves cursor.index, so the loop ends only
                            // if this call advances it.
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionCache.methods
                            var method = cache.get(1434593025)
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.loadClass(
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 105,
                                    (TextUtils.indexOf("", "", 0, 0) + 35617).toChar(),
                                    36 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1434593025, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val loopStep = decodeStateHigh + 41
                        decodeStateLow = loopStep % 128
                        val loopParity = loopStep % 2
                    }
                }
                // Reached only when decodeFromBytes and decodeFromChars are both false.
                cursor.length = codes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    var position = cursor.index
                    var end = cursor.length
                    // Each iteration steps the counters and lets loopStep's parity pick the
                    // formula; here cursor.index is set directly rather than by a reflected call.
                    if ((if (position < end) 1 else 0) != 0) {
                        val loopStep = decodeStateLow + 111
                        var next = loopStep % 128
                        decodeStateHigh = next
                        if ((if (loopStep % 2 == 0) 36 else 96) != 96) {
                            decoded[position] = (table!![codes[end % 1 / position] * shift].code % key).toChar()
                            position *= 0
                        } else {
                            // Odd loopStep: the same reversed read as the other paths, with
                            // codes[end - position] minus shift as the table index, then position
                            // advances by one.
                            end--
                            decoded[position] = (table!![codes[end - position] - shift].code - key).toChar()
                            position++
                        }
                        cursor.index = position
                        next += 99
                        decodeStateLow = next % 128
                        val loopParity = next % 2
                        continue
                    }
                    // The result is stored only when endStep is odd; an even endStep throws
                    // NullPointerException instead.
                    val result = String(decoded)
                    val endStep = decodeStateLow + 5
                    decodeStateHigh = endStep % 128
                    if ((if (endStep % 2 == 0) 51 else 92) != 51) {
                        out[0] = result
                        return
                    }
                    throw NullPointerException()
                }
            }
            // This byte path is the one initCipher's flags select. Output is reversed, so with
            // three bytes position 0 reads bytes[2], and the shift is added, not subtracted,
            // before indexing the table.
            cursor.length = bytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val position = cursor.index
                var end = cursor.length
                if ((if (position < end) 1 else 0) == 0) {
                    out[0] = String(decoded)
                    return
                }
                end--
                decoded[position] = (table!![bytes[end - position] + shift].code - key).toChar()
                // the resolved method advances the cursor
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methods
                    var method = cache.get(1434593025)
                    if (method == null) {
                        // The class arguments come from different platform calls than in the char
                        // path, but the Method is cached under the same id 1434593025, so
                        // whichever path resolves it first supplies it to both.
                        val first = ExpandableListView.getPackedPositionChild(0L) + 106
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            first,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35617).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun toLocalizationCode(language: String): OzLocalizationCode {
            val code: OzLocalizationCode
            // Matching the hashCode first and then checking equality against the decoded string
            // stops a hash collision from returning a code; unmatched input falls through to PT.
            when (language.hashCode()) {
                // The comparison string is decoded again on every call that reaches this branch;
                // only the reflected Method lookups are cached.
                66092610 -> {
                    val shift = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString(null, null, shift, "", decoded)
                    if (language == (decoded[0] as String).intern()) {
                        return OzLocalizationCode.EN
                    }
                }
                // Two different hashes lead to ES; on a mismatch here only mapperStateNext is
                // stepped and control falls through to the PT default.
                66241069 -> {
                    val shift = TextUtils.getCapsMode("", 0, 0) + 127
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString(null, null, shift, "", decoded)
                    if (language != (decoded[0] as String).intern()) {
                        val step = mapperState + 109
                        mapperStateNext = step % 128
                        val parity = step % 2
                    } else {
                        return OzLocalizationCode.ES
                    }
                }
                66241322 -> {
                    val shift = (ViewConfiguration.getWindowTouchSlop() shr 8) + 127
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString(null, null, shift, "", decoded)
                    if (language == (decoded[0] as String).intern()) {
                        return OzLocalizationCode.ES
                    }
                }
                // A match returns PT, the same value as the default, after stepping mapperState.
                76429497 -> {
                    val shift = View.resolveSize(0, 0) + 127
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString(null, null, shift, "", decoded)
                    if (language == (decoded[0] as String).intern()) {
                        val matched = OzLocalizationCode.PT
                        val step = mapperStateNext + 61
                        mapperState = step % 128
                        val parity = step % 2
                        return matched
                    }
                }
                else -> {
                }
            }
            // Covers unmatched hashes and failed equality checks.
            code = OzLocalizationCode.PT
            return code
        }

        /** Builds a reflected method name from [methodNameBytes]; the result is stored in [out] at index 0. */
        @JvmStatic
        private fun decodeMethodName(sizeFactor: Int, seedFactor: Short, offsetFactor: Int, out: Array<Any?>) {
            // size is 3 * sizeFactor + 1, so sizeFactor 0 gives one byte and the loop writes the
            // starting value and returns before reading source.
            val size = sizeFactor * 3 + 1
            val source = methodNameBytes
            var offset = offsetFactor * 2 + 4
            var value = 116 - seedFactor * 4
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            // With no source, value is increased by last, which is 0 for a one-byte name, so it
            // stays the same.
            if (source == null) {
                offset++
                position = 0
                value = last + value
            } else {
                position = 0
            }
            // Each later byte is the previous value plus the next source byte, so byte k is the
            // starting value plus source[offset] through source[offset + k - 1], truncated to a
            // byte.
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // high byte 0: each byte becomes the low eight bits of a char
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val b = source!![offset]
                offset++
                value = b + value
            }
        }

        @JvmStatic
        fun initNameTable() {
            // Must run before decodeMethodName reads methodNameBytes; the companion init calls it
            // first.
            methodNameBytes = byteArrayOf()
            methodNameSeed = 137
        }
    }
}
