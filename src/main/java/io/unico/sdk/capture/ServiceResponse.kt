/*
 * ServiceResponse is a Gson-mapped response holding a nested Body plus dateTime, endPointValidate,
 * extraBody and success, with equality and hashing over all five fields. toString builds its text
 * by putting field values between label strings that are worked out at runtime by decodeString,
 * not stored as literals. The outer class and Body each keep companion state (a key byte array, a
 * key index and counters), which their static initializers set before any decoding runs. Decoding
 * resolves helper methods reflectively and caches each Method in ReflectionCache.methods under a
 * fixed integer key, so each lookup is done once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ServiceResponse private constructor(
    @SerializedName("body") private val rawBody: Body? = null,
    @SerializedName("dateTime") @JvmField var dateTime: String? = null,
    @SerializedName("endPointValidate") @JvmField var endPointValidate: Any? = null,
    @SerializedName("extraBody") @JvmField var extraBody: Any? = null,
    @SerializedName("success") @JvmField var success: Boolean? = null
) {
    constructor() : this(null, null, null, null, null)

    val body: Body?
        get() = rawBody

    override fun equals(other: Any?): Boolean {
        // Identity is checked first, then the type and each field with ==, so two nulls compare
        // equal; for the Any? fields the result depends on the runtime type's own equals.
        return this === other || other is ServiceResponse && rawBody == other.rawBody && dateTime == other.dateTime && endPointValidate == other.endPointValidate && extraBody == other.extraBody && success == other.success
    }

    override fun hashCode(): Int {
        val h0 = rawBody?.hashCode() ?: 0
        val h1 = dateTime?.hashCode() ?: 0
        val h2 = endPointValidate?.hashCode() ?: 0
        val h3 = extraBody?.hashCode() ?: 0
        val h4 = success?.hashCode() ?: 0
        // Uses the 31-multiplier polynomial over the same five fields equals compares, with null
        // counted as 0, so equal objects hash alike. With every field null the result is 0; with
        // only success = true it is Boolean.TRUE.hashCode(), 1231.
        return 31 * (31 * (31 * (31 * h0 + h1) + h2) + h3) + h4
    }

    override fun toString(): String {
        // Each label is decoded into a one-element array used as an out-parameter; decodeString
        // writes its result into slot 0, and the int argument comes from platform calls such as
        // Color.alpha(0), which is 0.
        val prefix = arrayOfNulls<Any?>(1)
        decodeString("", Color.alpha(0), prefix)
        val afterBody = arrayOfNulls<Any?>(1)
        decodeString("", ViewConfiguration.getScrollDefaultDelay() shr 16, afterBody)
        val afterDateTime = arrayOfNulls<Any?>(1)
        decodeString("", ViewConfiguration.getWindowTouchSlop() shr 8, afterDateTime)
        val afterEndPoint = arrayOfNulls<Any?>(1)
        decodeString("", ViewConfiguration.getTouchSlop() shr 8, afterEndPoint)
        val afterExtraBody = arrayOfNulls<Any?>(1)
        decodeString("", ViewConfiguration.getScrollBarFadeDuration() shr 16, afterExtraBody)
        // The output order is label, body, label, dateTime, label, endPointValidate, label,
        // extraBody, label, success, and null fields print as "null". decodeString fills slot 0 on
        // every normal return, so the casts hold unless decoding threw.
        return (prefix[0] as String).intern() +
            rawBody +
            (afterBody[0] as String).intern() +
            dateTime +
            (afterDateTime[0] as String).intern() +
            endPointValidate +
            (afterEndPoint[0] as String).intern() +
            extraBody +
            (afterExtraBody[0] as String).intern() +
            success +
            ""
    }

    /**
     * Body holds a single keyBody value and follows the same pattern as the outer class, including
     * a private constructor, a public no-argument constructor and a toString label decoded at
     * runtime by decodeChars.
     */
    class Body private constructor(
        @SerializedName("keyBody") private val rawKey: String? = null
    ) {
        constructor() : this(null)

        val keyBody: String?
            get() = rawKey

        /**
         * Equality and hashing use rawKey alone, and a null key hashes to 0.
         */
        override fun equals(other: Any?): Boolean =
            this === other || other is Body && rawKey == other.rawKey

        override fun hashCode(): Int = rawKey?.hashCode() ?: 0

        override fun toString(): String {
            val out = arrayOfNulls<Any?>(1)
            // The true argument turns on the reversal stage of decodeChars, and the decoded label
            // comes back in slot 0.
            decodeChars("", intArrayOf(), true, out)
            return (out[0] as String).intern() +
                keyBody +
                ""
        }

        companion object {
            /**
             * keyBytes supplies the running offsets that decodeBytes adds, and keyIndex's low
             * three bits pick the arguments for one helper-name lookup.
             */
            @JvmStatic private var keyBytes: ByteArray? = null
            @JvmStatic private var keyIndex: Int = 0
            /**
             * tickA and tickB are counters that decodeChars updates modulo 128 as it walks the
             * characters.
             */
            @JvmStatic private var tickA: Int = 0
            @JvmStatic private var tickB: Int = 1
            @JvmStatic private var seqC: Int = 0
            @JvmStatic private var seqD: Int = 1
            /**
             * cache is the stored character table that decodeChars maps and then slices by offset
             * and length.
             */
            @JvmStatic private var cache: CharArray? = charArrayOf()

            /**
             * Kotlin runs property initializers and init blocks in textual order, so this block
             * runs after the field initializers and sets the keys before any decode call can read
             * them.
             */
            init {
                initKeys()
                tickA = 0
                tickB = 1
                seqC = 0
                seqD = 1
                cache = charArrayOf()
            }

            /**
             * initKeys is public, so callers can reset the key state. With keyIndex = 26, keyIndex
             * and 7 is 2, so the name lookups inside decodeChars call decodeBytes(2, 0, 0).
             */
            @JvmStatic
            fun initKeys() {
                keyBytes = byteArrayOf()
                keyIndex = 26
            }

            // Decodes a stored string; failures of the reflective steps rethrow their underlying cause.
            private fun decodeChars(key: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                // A null key leaves bytes null and skips the whole per-character combining stage
                // further down.
                val bytes: ByteArray? = key?.toByteArray(charset(""))
                // The Geolocation object serves as a shared cursor whose index both this method
                // and a reflective helper read and write.
                val cursor = Geolocation()
                // params is laid out as offset, length, shift and rotation, and params[2] is read
                // again directly in the shift loop.
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]

                // Every char of cache is first mapped through a one-int helper. The mapped copy,
                // not cache itself, is what gets sliced, and cache is left unchanged.
                var source = cache
                if (source != null) {
                    val mapped = CharArray(source.size)
                    for (i in source.indices) {
                        val c = source[i]
                        mapped[i] = try {
                            val args = arrayOf<Any?>(c.code)
                            val methods = ReflectionCache.methods
                            // On a cache miss, the class is loaded through
                            // ReflectionCache.loadClass, the method is found by a decoded name and
                            // then stored. Because the elvis operator evaluates its right side
                            // only on null, later calls skip the class and name computation.
                            val method = (
                                methods[-741071399]
                                    ?: (ReflectionCache.loadClass(1847 - (ViewConfiguration.getFadingEdgeLength() shr 16), (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(), 46 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>)
                                        .getMethod(
                                            arrayOfNulls<Any?>(1).also { decodeBytes(0, 0.toByte(), 0.toShort(), it) }[0] as String,
                                            Int::class.java
                                        ).also { m ->
                                            methods[-741071399] = m
                                        }
                                ) as Method
                            method.invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps the called method's exception in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // original, and throwables without a cause are rethrown as they are.
                            throw e.cause ?: e
                        }
                    }
                    source = mapped
                }

                var result = CharArray(length)
                // Copies length chars starting at offset; arraycopy throws
                // IndexOutOfBoundsException if that range runs past the mapped table.
                System.arraycopy(source, offset, result, 0, length)

                // For each position, the flag byte bytes[idx] picks which two-int helper combines
                // result[idx] with the previously decoded char, so bytes must be at least length
                // long.
                if (bytes != null) {
                    val decoded = CharArray(length)
                    cursor.index = 0
                    var previous: Char = 0.toChar()
                    while (true) {
                        val idx = cursor.index
                        if (idx >= length) {
                            result = decoded
                            break
                        }
                        // Worked case: tickB = 1 gives step 54, which is stored in tickA. On a
                        // flag of 1, step becomes 83 and tickB becomes 83, and because 83 is odd
                        // the code goes on to the helper call below.
                        var step = (tickB + 53) % 128
                        tickA = step
                        if (bytes[idx].toInt() == 1) {
                            step += 29
                            tickB = step % 128
                            if (step % 2 == 0) {
                                decoded[idx] = try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = previous.code
                                    args[0] = result[idx].code
                                    val methods = ReflectionCache.methods
                                    val method = (
                                        methods[-1630594109]
                                            ?: (ReflectionCache.loadClass(654 - Color.alpha(0), TextUtils.getTrimmedLength("").toChar(), 59 - (ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 })) as Class<*>)
                                                .getMethod(
                                                    arrayOfNulls<Any?>(1).also {
                                                        val b = (keyIndex and 7).toByte()
                                                        val b1 = (b - 2).toByte()
                                                        decodeBytes(b.toInt(), b1, b1.toShort(), it)
                                                    }[0] as String,
                                                    Int::class.java,
                                                    Int::class.java
                                                ).also { m ->
                                                    methods[-1630594109] = m
                                                }
                                        ) as Method
                                    method.invoke(null, *args) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                throw NullPointerException()
                            }
                            // A flag of 1 uses the helper cached under -1630594109, called with
                            // the current char and then the previous one.
                            decoded[idx] = try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = result[idx].code
                                val methods = ReflectionCache.methods
                                val method = (
                                    methods[-1630594109]
                                        ?: (ReflectionCache.loadClass(654 - (ViewConfiguration.getKeyRepeatDelay() shr 16), TextUtils.getTrimmedLength("").toChar(), 58 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>)
                                            .getMethod(
                                                arrayOfNulls<Any?>(1).also {
                                                    val b = (keyIndex and 7).toByte()
                                                    val b1 = (b - 2).toByte()
                                                    decodeBytes(b.toInt(), b1, b1.toShort(), it)
                                                }[0] as String,
                                                Int::class.java,
                                                Int::class.java
                                            ).also { m ->
                                                methods[-1630594109] = m
                                            }
                                    ) as Method
                                method.invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            // Any other flag value uses the helper under 637854715 with the same
                            // argument order.
                            decoded[idx] = try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = result[idx].code
                                val methods = ReflectionCache.methods
                                val method = (
                                    methods[637854715]
                                        ?: (ReflectionCache.loadClass(1929 - (ViewConfiguration.getDoubleTapTimeout() shr 16), (53091 - View.resolveSize(0, 0)).toChar(), 39 - android.os.Process.getGidForName("")) as Class<*>)
                                            .getMethod(
                                                arrayOfNulls<Any?>(1).also { decodeBytes(56, 0.toByte(), 0.toShort(), it) }[0] as String,
                                                Int::class.java,
                                                Int::class.java
                                            ).also { m ->
                                                methods[637854715] = m
                                            }
                                    ) as Method
                                method.invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // Each output char feeds the next call as previous, chaining the
                        // characters together. The loop never increments cursor.index itself, so
                        // progress depends on the helper invoked just below.
                        previous = decoded[cursor.index]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methods = ReflectionCache.methods
                            val method = (
                                methods[-1724945334]
                                    ?: (ReflectionCache.loadClass(1968 - TextUtils.indexOf("", '0', 0), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(), (CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }) + 36) as Class<*>)
                                        .getMethod(
                                            arrayOfNulls<Any?>(1).also { decodeBytes(3, 0.toByte(), 0.toShort(), it) }[0] as String,
                                            Any::class.java,
                                            Any::class.java
                                        ).also { m ->
                                            methods[-1724945334] = m
                                        }
                                ) as Method
                            method.invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // tickB is refreshed from tickA at the end of each position, ready for the
                        // next step computation.
                        tickB = (tickA + 101) % 128
                    }
                }

                // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
                // "cdeab". rotation must not exceed length.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - rotation, rotation)
                    System.arraycopy(copy, rotation, result, 0, length - rotation)
                }

                // Reverses the buffer, so "cdeab" becomes "baedc"; the counter is written into
                // cursor.index and read back each pass.
                if (reverse) {
                    val reversed = CharArray(length)
                    var idx = 0
                    while (true) {
                        cursor.index = idx
                        idx = cursor.index
                        if (idx >= length) {
                            result = reversed
                            break
                        }
                        reversed[idx] = result[(length - idx) - 1]
                        idx++
                    }
                }

                // Lowers each char code by params[2]; with a shift of 3, 'd' becomes 'a'.
                if (shift > 0) {
                    var idx = 0
                    while (true) {
                        cursor.index = idx
                        idx = cursor.index
                        if (idx >= length) {
                            break
                        }
                        result[idx] = result[idx] - params[2]
                        idx++
                    }
                }

                out[0] = String(result)
            }

            @JvmStatic
            private fun decodeBytes(start: Int, b: Byte, s: Short, out: Array<Any?>) {
                var index = 4 - b * 3
                var value = start + 66
                val size = 1 - s * 4
                val bytes = keyBytes
                val result = ByteArray(size)
                val last = size - 1
                if (bytes == null) {
                    // With no key bytes, the last index is added to the starting value and the
                    // read index moves forward by one.
                    value += last
                    index++
                }
                var pos = 0
                while (true) {
                    result[pos] = value.toByte()
                    if (pos == last) {
                        // each byte becomes one character with a zero high byte
                        out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                        return
                    }
                    // Each later byte adds keyBytes[index] to a running total, so every output
                    // byte is a prefix sum starting from start + 66.
                    value += bytes!![index]
                    index++
                    pos++
                }
            }
        }
    }

    companion object {
        /**
         * keySeed is XORed with a constant for CharCursor.prepare and is also passed unchanged as
         * the third argument to each per-char helper.
         */
        @JvmStatic private var keyBytes: ByteArray? = null
        @JvmStatic private var keyIndex: Int = 0
        @JvmStatic private var tickA: Int = 0
        @JvmStatic private var tickB: Int = 1
        @JvmStatic private var seqA: Int = 0
        @JvmStatic private var seqB: Int = 1
        @JvmStatic private var keySeed: Long = -7245574158186783675L

        /**
         * Runs after the field initializers and gives the counters and keySeed their starting
         * values before decodeString can use them.
         */
        init {
            initKeys()
            tickA = 0
            tickB = 1
            seqA = 0
            seqB = 1
            keySeed = -7245574158186783675L
        }

        /**
         * Public, so callers can reset keyBytes and keyIndex to these starting values.
         */
        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyIndex = 155
        }

        // Decodes a stored string; failures of the reflective steps rethrow their underlying cause.
        private fun decodeString(key: String?, i: Int, out: Array<Any?>) {
            tickB = (tickA + 43) % 128
            // A null key passes null chars to CharCursor.prepare, which then builds the buffer
            // from the seed and i.
            val chars: CharArray? = if (key != null) {
                val step = tickA + 59
                tickB = step % 128
                if (step % 2 == 0) {
                    key.toCharArray()
                    throw NullPointerException()
                }
                key.toCharArray()
            } else {
                null
            }
            val cursor = CharCursor()
            // The first four prepared chars act as a repeating mask: each later index is XORed
            // with decoded[index % 4]. For example, index 9 uses mask entry 1 and output offset 5.
            val decoded = CharCursor.prepare(keySeed xor -0x61cc640212c1a489L, chars, i)
            cursor.position = 4
            while (true) {
                val index = cursor.position
                if (index >= decoded.size) {
                    break
                }
                tickB = (tickA + 95) % 128
                val offset = index - 4
                cursor.offset = offset
                // The arguments are converted to Long to match the helper's three Long parameters.
                val args = arrayOf<Any?>(
                    (decoded[index].code xor decoded[index % 4].code).toLong(),
                    offset.toLong(),
                    keySeed
                )
                val methods = ReflectionCache.methods
                try {
                    val method = (methods[1091062713]
                        ?: (ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 3162,
                            TextUtils.indexOf("", "", 0).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 38
                        ) as Class<*>)
                            .getMethod(
                                arrayOfNulls<Any?>(1).also { decodeBytes(0.toByte(), 0.toShort(), 0.toShort(), it) }[0] as String,
                                Long::class.java,
                                Long::class.java,
                                Long::class.java
                            ).also { m -> methods[1091062713] = m }
                        ) as Method
                    // The result overwrites position index in place. Mask reads only touch
                    // positions 0 to 3, so these writes never change the mask.
                    decoded[index] = method.invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    // The second helper receives the cursor twice. The loop body never changes
                    // cursor.position, so progress depends on this call advancing it.
                    val args2 = arrayOfNulls<Any>(2).apply { this[1] = cursor; this[0] = cursor }
                    val method2 = (methods[27327316]
                        ?: (ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 3354,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            54 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>)
                            .getMethod(
                                "",
                                Any::class.java,
                                Any::class.java
                            ).also { m -> methods[27327316] = m }
                        ) as Method
                    method2.invoke(null, *args2)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four mask chars are dropped from the output; a prepared array shorter than four
            // makes the String constructor throw.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        @JvmStatic
        private fun decodeBytes(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // The output size is 1 - s * 4, so with s = 0 a single byte, 106 - s1 * 3, is written
            // before keyBytes is read.
            val size = 1 - s * 4
            var index = 3 - b * 4
            val bytes = keyBytes
            var value = 106 - s1 * 3
            val result = ByteArray(size)
            val last = size - 1
            if (bytes == null) {
                // With no key bytes, the starting value becomes last minus the starting index.
                value = last - index
            }
            var pos = 0
            while (true) {
                index++
                result[pos] = value.toByte()
                if (pos == last) {
                    // each byte becomes one character with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // index is incremented before each write, so the first read is at 4 - b * 4, and
                // each later byte is the running value minus keyBytes[index].
                value -= bytes!![index]
                pos++
            }
        }
    }
}
