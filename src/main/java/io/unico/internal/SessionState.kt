/*
 * Models the states of a capture session as a sealed hierarchy: objects for phases that carry no
 * data, and four classes that wrap a bitmap, an int with an optional icon, an error or a file,
 * each with equals and hashCode over its own fields. Each class's toString builds its label at run
 * time by passing stored text through a decoder in its companion object. Each decoder calls helper
 * methods looked up by reflection and cached in ReflectionCache.methodCache under fixed int keys,
 * so only the first call pays for the lookup. Each companion's init block fills its delta table
 * before any of its decoders can run.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.customization.Icon
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.IndexHolder as TeaCursor
import io.unico.internal.KeyedDecoderState as XorCursor
import io.unico.internal.ReverseCipherState as TableCursor
import java.io.File

/**
 * Because the class is sealed, every subtype is declared in this file, so a `when` over
 * SessionState can be exhaustive; the object cases compare by identity and the classes compare by
 * their fields.
 */
internal sealed class SessionState {

    companion object {
        /**
         * Delta table read by decodeMemberName; the companion init assigns it through
         * initMemberNameBytes before any decoder in this companion runs.
         */
        private var memberNameBytes: ByteArray? = null
        private var memberNameLength = 0
        /**
         * Delta table read by decodeMethodName; it is assigned in the same init block, just before
         * memberNameBytes.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameLength = 0

        // Key of the 16-bit TEA variant used by decodeTeaString
        private const val STRING_KEY_0 = '\u5377'
        private const val STRING_KEY_1 = '\u2382'
        private const val STRING_KEY_2 = '\u667d'
        private const val STRING_KEY_3 = '\u8e89'
        /**
         * Each key char is combined with this mask as a Long and then cut by toInt().toChar(), so
         * only the lowest 16 bits of the mask change the key value a round uses.
         */
        private const val STRING_KEY_MASK = 0x2761be1f50e737cbL

        /**
         * Runs once, when the companion is first touched; both tables must be set before
         * decodeTeaString asks decodeMethodName for a helper name, because a null table selects a
         * different start-value branch.
         */
        init {
            initMethodNameBytes()
            initMemberNameBytes()
        }

        // Decrypts pairs of chars in 16 rounds; the round steps run in reflectively loaded helpers.
        private fun decodeTeaString(encrypted: String, length: Int, out: Array<Any?>) {
            // Chars are taken two at a time, so the input length should be even; with an odd
            // length, reading the second char of the last block goes past the end of the array.
            val chars = encrypted.toCharArray()
            // The cursor holds the position shared with the reflective advance helper; the loop
            // reads cursor.index instead of a local counter because only that helper moves it.
            val cursor = TeaCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            // block[0] is the left half and block[1] the right half; each round overwrites both in
            // place.
            val block = CharArray(2)
            while (cursor.index < chars.size) {
                var position = cursor.index
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // sum starts at 58224 and drops by 40503 after every round, so it is 17721 in the
                // second round and -22782 in the third; it stays a full Int, and only the helper's
                // Char result is cut to 16 bits.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // mixed combines the left half with the running sum and with the left half
                    // shifted left by 4 plus the unmasked third key char; shifted supplies the
                    // right-shift term. The helper takes these together with the right half and
                    // the fourth key char and returns the new right half.
                    val mixed = (left.code + sum) xor ((left.code shl 4) +
                            (STRING_KEY_2.code.toLong() xor STRING_KEY_MASK).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val newRight = try {
                        val cache = ReflectionCache.methodCache
                        // On a cache miss, the class is resolved through ReflectionCache.loadClass
                        // from three values computed with platform calls, the method name comes
                        // from decodeMethodName, and the four-int signature is requested; the
                        // Method is then stored so later rounds and later calls skip the lookup.
                        var method = cache[1242914598]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 37092).toChar(),
                                1717 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                30 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                            // The same key is used by the second half of each round and by
                            // FileState.decodeString, so whichever of them runs first stores the
                            // Method and the others reuse it, whatever class and name their own
                            // loading branches would compute.
                            cache.put(1242914598, method)
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, STRING_KEY_3.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by the helper in an
                        // InvocationTargetException; rethrowing its cause surfaces the helper's
                        // own exception, and a throwable with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // The right half is updated before mixed2 is computed, so the second half of
                    // the round mixes with the new right half; swapping these steps would change
                    // every decoded pair.
                    block[1] = newRight
                    val nextLeft = block[0]
                    // Same shape as the first half, but it works on the new right half with the
                    // unmasked first key char; the helper's result becomes the new left half,
                    // combined with the old left half and the second key char.
                    val mixed2 = (newRight.code + sum) xor ((newRight.code shl 4) +
                            (STRING_KEY_0.code.toLong() xor STRING_KEY_MASK).toInt().toChar().code)
                    val shifted2 = newRight.code ushr 5
                    val newLeft = try {
                        val cache = ReflectionCache.methodCache
                        // Once the first half of a round has stored the Method, this lookup hits
                        // the cache, so the loading branch below runs only if the entry is
                        // missing.
                        var method = cache[1242914598]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 37092).toChar(),
                                1717 - Color.alpha(0),
                                30 - Process.getGidForName("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                            cache.put(1242914598, method)
                        }
                        (method as Method).invoke(null, nextLeft.code, mixed2, shifted2, STRING_KEY_1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    // The sum is lowered once per round, after both halves, so both halves of a
                    // round see the same value.
                    sum -= 40503
                }
                val index = cursor.index
                // The decoded pair is written at the block's own index, and the index moves only
                // when the helper below runs, so these writes must come before that call.
                decoded[index] = block[0]
                decoded[index + 1] = block[1]
                try {
                    val cache = ReflectionCache.methodCache
                    // The advance helper receives the cursor as both arguments; the while loop
                    // ends only once cursor.index reaches the input length, so termination depends
                    // on this call moving it forward.
                    var method = cache[-2036391530]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                            1284 - Process.getGidForName(""),
                            36 - Process.getGidForName("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-2036391530, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so padding chars after them are dropped;
            // length must not exceed the input size, or the String constructor throws.
            out[0] = String(decoded, 0, length)
        }

        /**
         * Packs two values into one Long, boxes it through a reflectively found static method of
         * java.lang.Long, and passes it with the code 201 to a method of the object held in a
         * static field of ValueReceiver.
         */
        private fun storeCombinedValue(low: Long, high: Long) {
            // high moves to the upper 32 bits, and low is sign-extended before the xor, so a
            // negative low also flips the upper half: low 5 with high 1 gives 4294967301, while
            // low -1 with high 0 gives -1.
            val combined = low xor (high shl 32)
            // The target comes from Field.get(null), which works only for a static field; a null
            // result would make the later invoke fail for an instance method.
            val target = ValueReceiver::class.java.getField("").get(null)
            val code = 201
            try {
                val decoded = arrayOfNulls<Any>(1)
                // The decoded name selects a static method of the Long wrapper class that takes a
                // primitive long, and invoking it with a null receiver yields the boxed value
                // passed on below.
                decodeTeaString("", (ViewConfiguration.getLongPressTimeout() shr 16) + 7, decoded)
                val boxed = Long::class.javaObjectType
                    .getMethod((decoded[0] as String).intern(), Long::class.javaPrimitiveType)
                    .invoke(null, combined)
                val name = arrayOfNulls<Any>(1)
                // Called with lengthSeed 0, so the name has 11 bytes; offsetSeed -1 makes
                // tableIndex start at 3, and because it is bumped before each read, the deltas are
                // taken from index 4 onward.
                decodeMemberName(0, -1, 0, name)
                // getDeclaredMethod finds the method only if ValueReceiver itself declares it with
                // exactly an int and a boxed Long parameter; inherited methods are not searched.
                ValueReceiver::class.java
                    .getDeclaredMethod(name[0] as String, Int::class.javaPrimitiveType, Long::class.javaObjectType)
                    .invoke(target, code, boxed)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds the name one byte at a time: it starts at 115 - 3*valueSeed, and each next byte
         * is the previous byte plus the next memberNameBytes entry minus 3. The length is 11 -
         * 2*lengthSeed, so seed 0 gives 11 bytes and seed 1 gives 9. The bytes are read as
         * ISO-8859-1, so each byte becomes exactly one char.
         */
        private fun decodeMemberName(lengthSeed: Short, offsetSeed: Short, valueSeed: Int, out: Array<Any?>) {
            var value = 115 - valueSeed * 3
            val length = 11 - lengthSeed * 2
            var tableIndex = offsetSeed + 4
            val table = memberNameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // When no table is assigned, the start value is raised by last - 3, which for 11 bytes
            // is 7.
            if (table == null) {
                value = last + value - 3
            }
            while (true) {
                bytes[position] = value.toByte()
                tableIndex++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Running values wrap through toByte, so a running value of 200 is stored as -56,
                // which ISO-8859-1 maps back to char 200.
                position++
                value = value + table!![tableIndex] - 3
            }
        }

        /**
         * The length is 3*lengthSeed + 1, the start value is 121 - 4*valueSeed, and each later
         * byte subtracts the next methodNameBytes entry, starting at index 4 - 2*offsetSeed. Every
         * call in this file passes lengthSeed 0, so the loop writes one byte and returns before
         * reading the table; a valueSeed of 1 lowers that byte by 4.
         */
        private fun decodeMethodName(lengthSeed: Byte, offsetSeed: Int, valueSeed: Short, out: Array<Any?>) {
            val table = methodNameBytes
            var tableIndex = 4 - offsetSeed * 2
            var value = 121 - valueSeed * 4
            val length = lengthSeed * 3 + 1
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // When no table is assigned, reading starts one entry later and the start value is
            // lowered by last.
            if (table == null) {
                tableIndex++
                value = -last + value
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![tableIndex]
                tableIndex++
                position = next
                // Entries are signed bytes, so subtracting a negative delta raises the next char
                // value.
                value = -delta + value
            }
        }

        /**
         * Reassigns the table and its length field; the init block calls it, and calling it again
         * replaces the table for every later decode in this companion.
         */
        fun initMemberNameBytes() {
            memberNameBytes = byteArrayOf()
            memberNameLength = 251
        }

        fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
            methodNameLength = 170
        }
    }

    /**
     * Wraps a Bitmap; the state's identity is the bitmap itself.
     */
    class BitmapState(val bitmap: Bitmap) : SessionState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BitmapState) return false
            // Delegates to the Bitmap's own equals, so two states holding the same Bitmap instance
            // are always equal.
            return bitmap == other.bitmap
        }

        /**
         * Uses the same single field as equals, so equal states land in the same hash bucket.
         */
        override fun hashCode(): Int = bitmap.hashCode()

        override fun toString(): String {
            // The offset is added to every signed input byte inside decodeString to turn it into a
            // non-negative table index.
            val offset = TextUtils.lastIndexOf("", '0', 0) + 128
            val out = arrayOfNulls<Any>(1)
            decodeString(null, offset, null, "", out)
            // The decoded prefix is interned and followed by the bitmap's own toString.
            return (out[0] as String).intern() + bitmap + ""
        }

        companion object {
            private var nameBytes: ByteArray? = null
            private var nameLength = 0
            /**
             * Holds table entries in their stored form; decodeString decodes a fresh copy on every
             * call and never writes the result back, so each call runs the helper once per entry.
             */
            private var charTable: CharArray? = charArrayOf()
            /**
             * Fed to a reflective helper to derive the shift that is subtracted from every output
             * char.
             */
            private const val OFFSET_KEY = -448221265
            private val useCharInput = true
            /**
             * Because this is true, decodeString always takes the byte path and returns there.
             */
            private val useByteInput = true

            init {
                initNameBytes()
            }

            // Maps each input value, read back to front, through the decoded char table.
            private fun decodeString(
                encrypted: String?,
                offset: Int,
                indices: IntArray?,
                encoded: String?,
                out: Array<Any?>
            ) {
                // bytes come from the encoded argument and chars from encrypted; the byte path
                // asserts bytes non-null with !!, so encoded must be non-null.
                val bytes = encoded?.toByteArray(charset(""))
                val chars = encrypted?.toCharArray()
                val cursor = TableCursor()
                var table = charTable
                // Each entry is replaced by the helper's result into a new array; only the local
                // reference changes, so the companion's charTable keeps its stored form.
                if (table != null) {
                    val length = table.size
                    val decodedTable = CharArray(length)
                    for (k in 0 until length) {
                        val raw = table[k]
                        decodedTable[k] = try {
                            val cache = ReflectionCache.methodCache
                            // The cache-or-load pattern again: the key is fixed, the method takes
                            // one int, and its name comes from decodeName.
                            var method = cache[-1903672821]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (5104 - Color.green(0)).toChar(),
                                    911 - KeyEvent.getDeadChar(0, 0),
                                    36 - ExpandableListView.getPackedPositionType(0L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, -1, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-1903672821, method)
                            }
                            (method as Method).invoke(null, raw.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decodedTable
                }
                // The shift is computed once per call and applied to every output char.
                val shift = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[821754110]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) - 1).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 229,
                            34 - View.getDefaultSize(0, 0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache.put(821754110, method)
                    }
                    (method as Method).invoke(null, OFFSET_KEY) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (useByteInput) {
                    // cursor.length holds the input length so the loop and the advance helper
                    // share the same bound.
                    val length = bytes!!.size
                    cursor.length = length
                    val result = CharArray(length)
                    cursor.index = 0
                    while (true) {
                        val index = cursor.index
                        val total = cursor.length
                        if (index >= total) {
                            break
                        }
                        // The input is read back to front: with 3 bytes, result[0] comes from
                        // bytes[2] and result[2] from bytes[0]. With an offset of 128, byte -128
                        // maps to index 0 and byte 127 to 255, so the table needs 256 entries for
                        // arbitrary bytes; an entry of 100 with a shift of 3 yields char 97.
                        result[index] = (table!![bytes[total - 1 - index] + offset].code - shift).toChar()
                        try {
                            val cache = ReflectionCache.methodCache
                            // The advance helper is cached under the same key used by the char
                            // path, so one Method serves both; the loop ends only once it brings
                            // cursor.index up to cursor.length.
                            var method = cache[-1784288645]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    View.getDefaultSize(0, 0).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2479,
                                    Process.getGidForName("") + 35
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(1, -1, 0, name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-1784288645, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Returning here keeps the later paths from running on the byte input.
                    out[0] = String(result)
                    return
                }
                if (!useCharInput) {
                    val length = indices!!.size
                    cursor.length = length
                    val result = CharArray(length)
                    var position = 0
                    while (true) {
                        cursor.index = position
                        position = cursor.index
                        val total = cursor.length
                        if (position >= total) {
                            out[0] = String(result)
                            return
                        }
                        result[position] = (table!![indices[total - 1 - position] - offset].code - shift).toChar()
                        position++
                    }
                }
                val length = chars!!.size
                cursor.length = length
                val result = CharArray(length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    val total = cursor.length
                    if (index >= total) {
                        out[0] = String(result)
                        return
                    }
                    result[index] = (table!![chars[total - 1 - index].code - offset].code - shift).toChar()
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1784288645]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2479,
                                33 - Process.getGidForName("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, -1, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1784288645, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            /**
             * Builds a name of 1 - 4*lengthSeed bytes starting at 109 - 2*valueSeed, adding the
             * next nameBytes entry for each later byte, read from index offsetSeed + 5. Every call
             * in this companion passes lengthSeed 0, so one byte is produced without reading the
             * table.
             */
            private fun decodeName(valueSeed: Int, offsetSeed: Short, lengthSeed: Byte, out: Array<Any?>) {
                var tableIndex = offsetSeed + 4
                val length = 1 - lengthSeed * 4
                val table = nameBytes
                var value = 109 - valueSeed * 2
                val bytes = ByteArray(length)
                var position = 0
                // When no table is assigned, the start value is raised by the starting table
                // index.
                if (table == null) {
                    value += tableIndex
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    if (next == length) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    tableIndex++
                    value += table!![tableIndex]
                    position = next
                }
            }

            /**
             * Assigns the delta table used by decodeName; the companion init calls it first.
             */
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameLength = 118
            }
        }
    }

    /**
     * Pairs an int with an optional Icon; a null icon is part of the state and compares equal only
     * to another null icon.
     */
    class IconState(
        val value: Int,
        val icon: Icon? = null
    ) : SessionState() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IconState) return false
            // Both fields must match; icon uses Icon's equals, and two null icons are equal.
            return value == other.value && icon == other.icon
        }

        override fun hashCode(): Int {
            // Combines both fields in the usual 31-multiplier form: value 2 with a null icon gives
            // 62.
            return value.hashCode() * 31 + (icon?.hashCode() ?: 0)
        }

        override fun toString(): String {
            // The label needs two decoded pieces, a prefix and a separator, each produced by
            // decodeString from arguments computed with platform calls.
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val prefix = arrayOfNulls<Any>(1)
            decodeString(
                (89 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 254326205,
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte(),
                -901780960 - TextUtils.getOffsetBefore("", 0),
                Color.red(0) - 87,
                prefix
            )
            val first = (prefix[0] as String).intern()
            val separator = arrayOfNulls<Any>(1)
            decodeString(
                ((ViewConfiguration.getTouchSlop() shr 8) - 30).toShort(),
                254326221 - TextUtils.indexOf("", '0', 0),
                View.MeasureSpec.getSize(0).toByte(),
                -901780989 - TextUtils.lastIndexOf("", '0', 0),
                TextUtils.indexOf("", "", 0, 0) - 98,
                separator
            )
            // The result has the form prefix, value, separator, icon; a null icon prints as
            // "null".
            return first + value + (separator[0] as String).intern() + icon + ""
        }

        companion object {
            private var nameBytes: ByteArray? = null
            private var nameLength = 0
            /**
             * Used for the length and the char deltas only when the decoded byte table is null;
             * its entries are stored xored with MASK.
             */
            private var shortTable: ShortArray? = null
            private const val OFFSET_KEY = 27273151
            private const val SHIFT_KEY = -243831403
            private const val STREAM_KEY = -994608172
            private var byteTable: ByteArray? = byteArrayOf()
            /**
             * Entries are xored with MASK as Longs and then truncated, so only the lowest 8 bits
             * matter for byte entries and the lowest 16 for short entries.
             */
            private val MASK: Long = 0xe5833e7ef1776dfcUL.toLong()

            init {
                initNameBytes()
            }

            // Each output char is the previous one plus a masked table entry, walking the table backwards.
            private fun decodeString(
                step: Short,
                start: Int,
                mask: Byte,
                seed: Int,
                lengthKey: Int,
                out: Array<Any?>
            ) {
                // The cursor carries the read index, the count of emitted chars, and the current
                // and previous chars between this method and the append helper.
                val cursor = StreamCursor()
                val builder = StringBuilder()
                // The helper maps lengthKey and SHIFT_KEY to a char count; a result of -1 means
                // the count must instead be read from a table at start.
                var count = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2063850973]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (TextUtils.indexOf("", "") + 46516).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 2441,
                            38 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 14, name)
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod(name[0] as String, intType, intType)
                        cache.put(-2063850973, method)
                    }
                    (method as Method).invoke(null, lengthKey, SHIFT_KEY) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // fromTable is 1 only for the -1 case, and it is also added to the starting read
                // index further down.
                val fromTable = if (count == -1) 1 else 0
                if (fromTable != 0) {
                    // Only whether this decoded copy is null chooses the branch below; the length
                    // byte itself is read from the stored byteTable and unmasked inline.
                    var table = byteTable
                    if (table != null) {
                        val length = table.size
                        val decodedTable = ByteArray(length)
                        for (k in 0 until length) {
                            val raw = table[k]
                            decodedTable[k] = try {
                                val cache = ReflectionCache.methodCache
                                var method = cache[1677967710]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        (37092 - View.MeasureSpec.getMode(0)).toChar(),
                                        View.MeasureSpec.getMode(0) + 1717,
                                        31 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache.put(1677967710, method)
                                }
                                (method as Method).invoke(null, raw.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        table = decodedTable
                    }
                    if (table == null) {
                        // Short path: the entry at start plus the unmasked OFFSET_KEY is unmasked,
                        // then the unmasked SHIFT_KEY is added, and the sum is wrapped to a Short.
                        count = ((shortTable!![start + (OFFSET_KEY.toLong() xor MASK).toInt()].toLong() xor MASK)
                            .toInt().toShort() + (SHIFT_KEY.toLong() xor MASK).toInt()).toShort().toInt()
                    } else {
                        val original = byteTable
                        // Byte path: a helper maps start and OFFSET_KEY to an index, and the entry
                        // there is unmasked and shifted like the short path but wrapped to a Byte,
                        // so the count can only fall between -128 and 127.
                        val index = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-2063850973]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (AndroidCharacter.getMirror('0').code + 46468).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 2441,
                                    38 - TextUtils.indexOf("", "")
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 14, name)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(name[0] as String, intType, intType)
                                cache.put(-2063850973, method)
                            }
                            (method as Method).invoke(null, start, OFFSET_KEY) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        count = ((original!![index].toLong() xor MASK).toInt().toByte() +
                                (SHIFT_KEY.toLong() xor MASK).toInt()).toByte().toInt()
                    }
                }
                // A count of zero or less skips decoding, and the method returns an empty string.
                if (count > 0) {
                    // Points the cursor at the far end of the run, since the loop below reads
                    // entries backwards by decrementing cursor.index.
                    cursor.index = start + count - 2 + (OFFSET_KEY.toLong() xor MASK).toInt() + fromTable
                    val appended = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2015480015]
                        if (method == null) {
                            val first = (33718 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val complex = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(
                                first,
                                (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 2003,
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 33
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 13, name)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, Any::class.java, intType, intType, Any::class.java)
                            cache.put(2015480015, method)
                        }
                        (method as Method).invoke(null, cursor, seed, STREAM_KEY, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (appended as StringBuilder).append(cursor.current)
                    // Seeding previous with the first char makes every later char a delta from the
                    // one before it.
                    cursor.previous = cursor.current
                    var table = byteTable
                    if (table != null) {
                        val length = table.size
                        val decodedTable = ByteArray(length)
                        for (k in 0 until length) {
                            // This unmasked copy only decides which table is read; the loop below
                            // reads byteTable again and unmasks each entry inline.
                            decodedTable[k] = (table[k].toLong() xor MASK).toInt().toByte()
                        }
                        table = decodedTable
                    }
                    val useBytes = if (table != null) 1 else 0
                    cursor.count = 1
                    // count starts at 1 because the first char is already appended, so the loop
                    // adds count - 1 chars for count in total.
                    while (cursor.count < count) {
                        if (useBytes != 0) {
                            val entry = (byteTable!![cursor.index--].toLong() xor MASK).toInt().toByte()
                            // Each char is the previous one plus (entry + step) xored with mask:
                            // previous 65, entry 3, step 2 and mask 0 give 70. The sum wraps to a
                            // byte first, so an entry of 127 with a step of 1 becomes -128 and
                            // lowers the char by 128.
                            cursor.current = (cursor.previous.code + ((entry + step).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // Same rule with a 16-bit wrap, so a short entry can move the char by
                            // up to 32767 in either direction before the final toChar wrap.
                            val entry = (shortTable!![cursor.index--].toLong() xor MASK).toInt().toShort()
                            cursor.current = (cursor.previous.code + ((entry + step).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                    }
                }
                // Callers read the string back from out[0]; it is empty when no chars were
                // produced.
                out[0] = builder.toString()
            }

            /**
             * Builds a name of 1 - 3*lengthSeed bytes starting at 122 - 4*valueSeed, subtracting
             * the next nameBytes entry for each later byte, read from index 2*offsetSeed + 4.
             * Every call here passes lengthSeed 0, so valueSeeds 13 and 14 differ only by 4 in the
             * single byte produced.
             */
            private fun decodeName(lengthSeed: Short, offsetSeed: Int, valueSeed: Short, out: Array<Any?>) {
                val table = nameBytes
                val length = 1 - lengthSeed * 3
                var value = 122 - valueSeed * 4
                var tableIndex = offsetSeed * 2 + 4
                val bytes = ByteArray(length)
                // position starts at -1 and is incremented at the top of the loop, so the first
                // byte lands at index 0.
                var position = -1
                val last = length - 1
                // When no table is assigned, the start value is lowered by the table index, and
                // reading starts one entry later.
                if (table == null) {
                    value -= tableIndex
                    tableIndex++
                }
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val delta = table!![tableIndex]
                    tableIndex++
                    value -= delta
                }
            }

            /**
             * Assigns the delta table used by decodeName; the companion init calls it before any
             * decode.
             */
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameLength = 51
            }
        }
    }

    /**
     * Phases that carry no data are singletons, so they need no equals or hashCode and match by
     * identity.
     */
    object onStatusChange : SessionState()

    object Started : SessionState()

    object Idle : SessionState()

    object onSuccess : SessionState()

    object AnalysisRequest : SessionState()

    object Processing : SessionState()

    object run : SessionState()

    object Closed : SessionState()

    /**
     * Wraps a Throwable; equality follows the throwable's equals, which Throwable inherits from
     * Object, so unless the exception class overrides it, two states are equal only when they hold
     * the same instance.
     */
    class ErrorState(val error: Throwable) : SessionState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ErrorState) return false
            return error == other.error
        }

        override fun hashCode(): Int = error.hashCode()

        override fun toString(): String {
            // keyMask is xored into the first key char, and shift, the sign of a packed position,
            // is added to the third table char before decoding.
            val keyMask = (63473 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val shift = if (packed < 0L) -1 else if (packed == 0L) 0 else 1
            // Two different arguments are passed the same empty literal, table and key;
            // decodeString copies each into its own array, so changes to one copy never affect the
            // other.
            val out = arrayOfNulls<Any>(1)
            decodeString(keyMask, "", shift, "", "", out)
            return (out[0] as String).intern() + error + ""
        }

        companion object {
            private var nameBytes: ByteArray? = null
            private var nameLength = 0
            /**
             * These three constants are each xored with MASK and then folded into every output
             * char, so each output char differs from key xor input by one fixed value.
             */
            private const val LONG_KEY = -8437651930052566540L
            private const val INT_KEY = 1832792986
            private const val CHAR_KEY = '\u339a'
            private const val MASK = 0x19c905af6d3e339aL

            init {
                initNameBytes()
            }

            // Stream cipher whose key state is advanced by reflectively loaded helpers.
            private fun decodeString(
                keyMask: Char,
                encrypted: String,
                shift: Int,
                table: String,
                key: String,
                out: Array<Any?>
            ) {
                // The key and the table are copied so that the per-call state changes below never
                // touch the caller's strings.
                val keySource = key.toCharArray()
                val tableSource = table.toCharArray()
                val input = encrypted.toCharArray()
                val cursor = XorCursor()
                val keyChars = CharArray(keySource.size)
                val tableChars = CharArray(tableSource.size)
                System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
                System.arraycopy(tableSource, 0, tableChars, 0, tableSource.size)
                // Requires a key of at least one char and a table of at least three, or these
                // writes go out of bounds.
                keyChars[0] = (keyChars[0].code xor keyMask.code).toChar()
                tableChars[2] = (tableChars[2].code + shift.toChar().code).toChar()
                val result = CharArray(input.size)
                // The loop is bounded by the input size, and the index is advanced only at the end
                // of each iteration, after the output char is written.
                cursor.index = 0
                while (cursor.index < input.size) {
                    // first is read from the cursor by a helper and used as the table position for
                    // both table reads below.
                    val first = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[428235435]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0).toChar(),
                                2295 - AndroidCharacter.getMirror('0').code,
                                51 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java)
                            cache.put(428235435, method)
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // second is read by a second helper, whose method name is looked up with a
                    // literal instead of decodeName, and it chooses which key and table slots are
                    // overwritten.
                    val second = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1711647489]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (TextUtils.getTrimmedLength("") + 43197).toChar(),
                                AndroidCharacter.getMirror('0').code + 261,
                                Color.red(0) + 32
                            ) as Class<*>).getMethod("", Any::class.java)
                            cache.put(-1711647489, method)
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key position cycles through 0 to 3, so index 5 uses keyChars[1], and the
                    // key needs at least 4 chars once the input has 4. Even the largest char,
                    // 65535, times 32718 is 2144174130, which fits in an Int.
                    val mixed = keyChars[cursor.index % 4].code * 32718
                    val tableChar = tableChars[first]
                    // This helper receives the cursor together with mixed and the table char;
                    // cursor.value, read further down, depends on what these calls leave in the
                    // cursor.
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-990976189]
                        if (method == null) {
                            val start = (46516 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                start,
                                2442 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                39 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(3, 0, 0, name)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, Any::class.java, intType, intType)
                            cache.put(-990976189, method)
                        }
                        (method as Method).invoke(null, cursor, mixed, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // keyChars[second] is read here before it is overwritten below, so this
                    // product uses the key char from before this step.
                    val mixed2 = keyChars[second].code * 32718
                    val tableChar2 = tableChars[first]
                    val next = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-472419909]
                        if (method == null) {
                            val start = (Color.argb(0, 0, 0, 0) + 39440).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                start,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 2034,
                                KeyEvent.getModifierMetaStateMask().toByte() + 36
                            ) as Class<*>
                            // The table size, cut to a Byte, feeds all three seeds, so the helper
                            // name follows the table length; for example, a size of 10 sets the
                            // last two seeds to 6 and gives a 13-byte name.
                            val size = nameBytes!!.size.toByte()
                            val shifted = (size - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(size, shifted.toInt(), shifted.toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, intType, intType)
                            cache.put(-472419909, method)
                        }
                        (method as Method).invoke(null, mixed2, tableChar2.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both slots named by second are replaced on every step, so later steps,
                    // including the key choice by index % 4, see the updated table and key.
                    tableChars[second] = next
                    keyChars[second] = cursor.value
                    val current = keyChars[second]
                    val index = cursor.index
                    // The key char and the input char are xored with three constant terms as
                    // Longs; toInt().toChar() keeps only the lowest 16 bits, so only those bits of
                    // the constants affect the result.
                    result[index] = ((current.code xor input[index].code).toLong()
                            xor (LONG_KEY xor MASK)
                            xor (INT_KEY.toLong() xor MASK).toInt().toLong()
                            xor (CHAR_KEY.code.toLong() xor MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    cursor.index = index + 1
                }
                out[0] = String(result)
            }

            /**
             * Builds a name of 2*lengthSeed + 1 bytes starting at 2*valueSeed + 108, subtracting
             * the next nameBytes entry for each later byte, read from index 4 - 3*offsetSeed. With
             * lengthSeed 0 it returns one byte before reading the table, and valueSeed 3 raises
             * that byte by 6.
             */
            private fun decodeName(valueSeed: Byte, offsetSeed: Int, lengthSeed: Int, out: Array<Any?>) {
                val table = nameBytes
                var value = valueSeed * 2 + 108
                var tableIndex = 4 - offsetSeed * 3
                val length = lengthSeed * 2 + 1
                val bytes = ByteArray(length)
                var position = 0
                // When no table is assigned, the start value is replaced by the table index minus
                // the length instead of being derived from valueSeed.
                if (table == null) {
                    value = tableIndex - length
                    tableIndex++
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    if (next == length) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val delta = table!![tableIndex]
                    tableIndex++
                    position = next
                    value -= delta
                }
            }

            /**
             * Assigns the delta table used by decodeName and the table-size-based seeds in
             * decodeString; the companion init calls it first.
             */
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameLength = 129
            }
        }
    }

    /**
     * Holds an optional File; a state with no file is a valid value and equals any other state
     * with no file.
     */
    class FileState(val file: File? = null) : SessionState() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FileState) return false
            return file == other.file
        }

        /**
         * A null file hashes to 0, which matches equals treating two null-file states as equal.
         */
        override fun hashCode(): Int = file?.hashCode() ?: 0

        override fun toString(): String {
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            // Only the sign of the zoom controls timeout matters: positive gives a length of 13,
            // zero gives 12 and negative gives 11.
            val length = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 12
            val out = arrayOfNulls<Any>(1)
            decodeString("", length, out)
            return (out[0] as String).intern() + file + ""
        }

        companion object {
            private var nameBytes: ByteArray? = null
            private var nameLength = 0

            // Key of the 16-bit TEA variant used by decodeString
            private const val KEY_0 = '\u20c3'
            private const val KEY_1 = '\u4886'
            private const val KEY_2 = '\u8593'
            private const val KEY_3 = '\ua5be'
            /**
             * This mask is the same value as the outer STRING_KEY_MASK, so both decoders turn
             * their key chars into round values the same way.
             */
            private const val KEY_MASK = 0x2761be1f50e737cbL

            init {
                initNameBytes()
            }

            /**
             * Runs the same 16-round pair decoder as the outer decodeTeaString with this
             * companion's keys, and shares the cache keys 1242914598 and -2036391530 with it, so
             * whichever decoder runs first fixes the helper Methods both use.
             */
            private fun decodeString(encrypted: String, length: Int, out: Array<Any?>) {
                val chars = encrypted.toCharArray()
                val cursor = TeaCursor()
                val decoded = CharArray(chars.size)
                cursor.index = 0
                val block = CharArray(2)
                while (cursor.index < chars.size) {
                    var position = cursor.index
                    // Reset for each pair, with the same schedule as the outer decoder: 58224,
                    // then 17721, then -22782, and so on.
                    var sum = 58224
                    block[0] = chars[position]
                    position++
                    block[1] = chars[position]
                    for (round in 0 until 16) {
                        val right = block[1]
                        val left = block[0]
                        val mixed = (left.code + sum) xor ((left.code shl 4) +
                                (KEY_2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        val shifted = left.code ushr 5
                        val newRight = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1242914598]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (37092 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 1717,
                                    31 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                // lengthSeed 0 gives a one-byte name, and valueSeed 1 puts it 4
                                // above the valueSeed 0 name used by the advance helper.
                                decodeName(1, -1, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                                cache.put(1242914598, method)
                            }
                            (method as Method).invoke(null, right.code, mixed, shifted, KEY_3.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[1] = newRight
                        val nextLeft = block[0]
                        // The operands appear in the opposite order from the first half, but xor
                        // is commutative, so the value has the same form as mixed.
                        val mixed2 = ((newRight.code shl 4) + (KEY_0.code.toLong() xor KEY_MASK).toInt().toChar().code) xor
                                (newRight.code + sum)
                        val shifted2 = newRight.code ushr 5
                        val newLeft = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1242914598]
                            if (method == null) {
                                val start = (37092 - Color.green(0)).toChar()
                                val complex = TypedValue.complexToFloat(0)
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.loadClass(
                                    start,
                                    1717 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                    32 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(1, -1, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                                cache.put(1242914598, method)
                            }
                            (method as Method).invoke(null, nextLeft.code, mixed2, shifted2, KEY_1.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        // Lowered after both halves of the round, keeping the halves of a round on
                        // the same sum.
                        sum -= 40503
                    }
                    val index = cursor.index
                    // The pair is written at the block's index before the advance helper moves the
                    // cursor; the loop stops only when that helper brings the index to the input
                    // size.
                    decoded[index] = block[0]
                    decoded[index + 1] = block[1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-2036391530]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("").toChar(),
                                TextUtils.indexOf("", "") + 1285,
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 37
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, -1, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-2036391530, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Keeps only the first length chars; length must not exceed the decoded size, or
                // the String constructor throws.
                out[0] = String(decoded, 0, length)
            }

            /**
             * Builds a name of 2*lengthSeed + 1 bytes starting at 4*valueSeed + 117, subtracting
             * the next nameBytes entry for each later byte; tableIndex starts at offsetSeed + 4
             * and is bumped before each read. Every call here passes lengthSeed 0, so a single
             * byte is returned.
             */
            private fun decodeName(valueSeed: Short, offsetSeed: Int, lengthSeed: Byte, out: Array<Any?>) {
                var tableIndex = offsetSeed + 4
                var value = valueSeed * 4 + 117
                val length = lengthSeed * 2 + 1
                val table = nameBytes
                val bytes = ByteArray(length)
                val last = length - 1
                var position = 0
                // When no table is assigned, the start value is replaced by the table index minus
                // the seeded value.
                if (table == null) {
                    value = -value + tableIndex
                }
                while (true) {
                    tableIndex++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value = -table!![tableIndex] + value
                }
            }

            /**
             * Assigns the delta table used by decodeName; the companion init calls it before
             * decodeString can run.
             */
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameLength = 60
            }
        }
    }
}
