/*
 * Wraps one string that Gson maps to the JSON key "dataValue" and exposes it as session, with
 * equality and hashing based on that string alone. The companion holds string-decoding routines
 * and reflective call helpers. Each helper resolves a static method through ReflectionCache on
 * first use, stores it under a fixed integer key, and reuses the stored Method afterwards.
 * Companion tables and seeds are set by two init blocks that run in declaration order when the
 * companion is first touched, so they exist before any decode or invoke call.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.view.MotionEvent
import android.view.View

/**
 * The no-argument constructor leaves dataValue unset until something such as Gson fills the field
 * reflectively; reading session, equals, hashCode or toString before then throws
 * UninitializedPropertyAccessException.
 */
class DataValue() {
    /**
     * The field: target puts SerializedName on the backing field, which is where Gson reads it, so
     * the JSON key stays "dataValue" whatever the property is called.
     */
    @field:SerializedName("dataValue") private lateinit var dataValue: String

    constructor(dataValue: String) : this() {
        this.dataValue = dataValue
    }



    /**
     * There is no setter, so the value changes only through the constructor or deserialization.
     */
    val session: String
        get() = dataValue

    /**
     * Equality compares only dataValue, matching hashCode below, so equal instances collide
     * correctly as map keys or set elements.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is DataValue -> false
        dataValue != other.dataValue -> false
        else -> {
            true
        }
    }

    override fun hashCode() = dataValue.hashCode()

    /**
     * Decodes a prefix into a one-slot array with decryptString, interns it, and appends
     * dataValue.
     */
    override fun toString(): String {
        val threadTime = SystemClock.currentThreadTimeMillis()
        val result = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1,
            "",
            (36515 - TextUtils.indexOf("", '0', 0)).toChar(),
            "",
            result
        )
        return (result[0] as String).intern() + dataValue + ""
    }


    companion object {
        /**
         * Byte table that decodeChunk reads after the first output byte; init0 replaces the null
         * before any decode runs.
         */
        private var initData: ByteArray? = null
        private var byteMask: Int = 0
        /**
         * Source table for decodeString: each char is mapped through a reflective helper before
         * the requested slice is copied out.
         */
        private var charBuffer: CharArray? = null

        /**
         * This block runs after the three fields above take their declared defaults, so the values
         * it assigns are the ones that stay.
         */
        init {
            init0()
            charBuffer = charArrayOf()
        }

        private fun init0() {
            initData = byteArrayOf()
            byteMask = 255
        }

        // Decodes an obfuscated string; the per-character transforms are looked up reflectively
        private fun decodeString(
            input: String?, indices: IntArray, isReverse: Boolean, output: Array<Any?>) {
            // indices holds start, charCount, mod1 and mod2 in that order; input, read one byte
            // per char, chooses per position which of two reflective helpers produces the plain
            // char, with byte value 1 picking the first.
            val data: ByteArray? = input?.toByteArray(Charsets.ISO_8859_1)
            // Geolocation serves only as a mutable index holder that the reflective advance call
            // updates.
            val position = Geolocation()
            val start = indices[0]
            val charCount = indices[1]
            val mod1 = indices[2]
            val mod2 = indices[3]

            var table = charBuffer
            // The mapped copy replaces table only for this call; charBuffer itself is left
            // unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val c = table[i]
                    mapped[i] = try {
                        val cache = ReflectionRegistry.methodCache
                        // The Method is resolved once per key; later passes reuse the cached
                        // entry, so loadClass and getMethod run only on the first miss.
                        var method = cache[-741071399]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1847,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                46 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(0, (0 or 0x38).toShort(), 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        (method as Method).invoke(null, c.toInt()) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap failures in InvocationTargetException; rethrowing
                        // its cause surfaces the helper's own exception, and a Throwable with no
                        // cause is rethrown as is.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            // Copy the relevant portion
            var chars = CharArray(charCount)
            // start plus charCount must lie within the mapped table, otherwise arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, charCount)

            if (data != null) {
                val plain = CharArray(charCount)
                position.index = 0
                var previous = '\u0000'
                // The loop keeps no counter of its own; it ends only once the reflective advance
                // call moves position.index up to charCount.
                while (true) {
                    val i = position.index
                    if (i >= charCount) {
                        chars = plain
                        break
                    }
                    if (data[i].toInt() == 1) {
                        val current = chars[i]
                        plain[i] = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-1630594109]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionRegistry.loadClass(
                                    654 - (Process.myPid() shr 22),
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    59 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(0, (0 or 0x36).toShort(), 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, current.toInt(), previous.toInt()) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[i]
                        plain[i] = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[637854715]
                            if (method == null) {
                                val cls = ReflectionRegistry.loadClass(
                                    TextUtils.indexOf("", '0', 0) + 1930,
                                    (53091 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 40
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0.toShort(), 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, current.toInt(), previous.toInt()) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    // Each plain char becomes the second argument for the next position, starting
                    // from previous = 0, so positions must be produced strictly in order.
                    previous = plain[position.index]
                    // Advances position.index
                    try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                1969 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                36 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(0, (0 or 0x35).toShort(), 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, position, position)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotate left by mod2
            if (mod2 > 0) {
                // Example: charCount 5, mod2 2, chars abcde gives split 3; the first two chars
                // move to the end and the other three to the front, giving cdeab. mod2 above
                // charCount makes split negative and arraycopy throws.
                val temp = CharArray(charCount)
                System.arraycopy(chars, 0, temp, 0, charCount)
                val split = charCount - mod2
                System.arraycopy(temp, 0, chars, split, mod2)
                System.arraycopy(temp, mod2, chars, 0, split)
            }

            // Reversal runs after the rotation; with both active, swapping the two steps changes
            // the output.
            if (isReverse) {
                val reversed = CharArray(charCount)
                for (i in 0 until charCount) {
                    reversed[i] = chars[charCount - i - 1]
                }
                chars = reversed
            }

            if (mod1 > 0) {
                for (i in 0 until charCount) {
                    // indices[2] is mod1, so every char is lowered by mod1, and codes below mod1
                    // wrap within the 16-bit char range.
                    chars[i] = chars[i] - indices[2]
                }
            }

            output[0] = String(chars)
        }

        // Builds a reflective member name from the byte table
        private fun decodeChunk(
            start: Int,
            finish: Short,
            chunkLen: Byte,
            output: Array<Any?>) {
            // The output is start * 2 + 1 bytes; the first is 122 minus finish, and each later
            // byte adds the next table byte to the running key, reading from index 4 - chunkLen *
            // 4. Every shown call passes start 0, so totalLen is 0, one byte is written and the
            // table is never read.
            var key = 122 - finish
            val dataBuf = initData
            val size = start * 2 + 1
            var dataIdx = 4 - chunkLen * 4
            val result = ByteArray(size)
            val totalLen = size - 1
            var resIdx = 0
            // With no table the start key shifts by dataIdx, and because of the !! below only a
            // one-byte result can then be produced.
            if (dataBuf == null) {
                key += dataIdx
                dataIdx++
            }
            while (true) {
                // toByte keeps the key's low 8 bits, and ISO-8859-1 maps each byte to the char
                // with the same code.
                result[resIdx] = key.toByte()
                val next = resIdx + 1
                if (resIdx == totalLen) {
                    output[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                key += dataBuf!![dataIdx]
                dataIdx++
                resIdx = next
            }
        }

        /**
         * These values are each xored with KEY_MASK in decryptString and folded into one fixed
         * term that is applied to every output char.
         */
        private const val KEY_LONG = -6129937771644565400L
        private const val KEY_INT = 299911272
        private const val KEY_CHAR = '\u148d'
        private val KEY_MASK = 0xaaee161311e04868uL.toLong()

        /**
         * Table that decodeBytes reads after the first byte; initData replaces the null.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0

        /**
         * Runs after nameTable and nameSeed take their declared defaults, so initData's
         * assignments are kept; above those declarations, the later initializers would reset them.
         */
        init {
            initData()
        }

        // Invokes a reflectively resolved static method with both arguments, rethrowing the failure's cause.
        @JvmStatic
        fun invokeStatic(first: Any?, second: Any?) {
            try {
                val args = arrayOf(first, second)
                val cache = ReflectionCache.methods
                // The method name comes from decodeBytes(0, 0, 9); the method must be static,
                // since it is invoked with a null receiver.
                var method = cache.get(-1691766329)
                if (method == null) {
                    // degrees feeds only the sign test in the third loadClass argument.
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        1425 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41065).toChar(),
                        54 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                    ) as Class<*>
                    method = type.getMethod(decodeBytes(0, 0, 9), Any::class.java, Any::class.java)
                    cache.put(-1691766329, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the name table; the first byte is derived from the last argument.
        private fun decodeBytes(start: Int, size: Int, base: Int): String {
            // Only size 0 yields a usable array: length is then 1, so the result is one byte
            // holding 111 minus base and the table is never read. Every shown call passes size 0;
            // any larger size makes length zero or negative and the code throws.
            val length = 1 - size * 2
            var index = 3 - start * 3
            val table = nameTable
            var dataValue = 111 - base
            val bytes = ByteArray(length)
            val last = length - 1
            val pos0 = 0
            var pos = pos0
            // Without a table the first byte is last minus index instead of coming from base.
            if (table == null) {
                dataValue = last + -index
            }
            while (true) {
                index++
                bytes[pos] = dataValue.toByte()
                if (pos == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                pos++
                dataValue += -table!![index]
            }
        }

        /**
         * Follows the same resolve-once, invoke-static pattern as invokeStatic, but is cached
         * under its own key and looked up by the literal name given, so the two helpers never
         * share a cached Method.
         */
        @JvmStatic
        fun invokeStaticAlternate(first: Any?, second: Any?) {
            try {
                val args = arrayOf(first, second)
                val cache = ReflectionCache.methods
                var method = cache.get(27327316)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3354 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (android.os.Process.myPid() shr 22).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 54
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(27327316, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Being public, this can be called again, and each call installs a fresh empty nameTable
         * and sets nameSeed back to 232.
         */
        @JvmStatic
        fun initData() {
            nameTable = byteArrayOf()
            nameSeed = 232
        }

        // Decodes an obfuscated string with reflectively resolved helpers; the result is stored in out[0].
        private fun decryptString(seed: String, offset: Int, data: String, mask: Char, key: String, out: Array<Any?>) {
            // key needs at least one char, because index 0 is written unconditionally, and four
            // once data reaches four chars, because it is read at state.index % 4. seed needs at
            // least three chars for the offset at index 2.
            val keySource = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedSource = seed.toCharArray()
            val state = CipherState()
            val keyChars = CharArray(keySource.size)
            val seedChars = CharArray(seedSource.size)
            System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
            System.arraycopy(seedSource, 0, seedChars, 0, seedSource.size)
            keyChars[0] = (keyChars[0].code xor mask.code).toChar()
            seedChars[2] = seedChars[2] + offset
            val result = CharArray(dataChars.size)
            // Output chars are produced one per pass, in order, and only data's length bounds the
            // loop.
            state.index = 0
            while (state.index < result.size) {
                try {
                    // Reflective helpers are resolved once and cached by key.
                    val cache = ReflectionCache.methods
                    var readIndexMethod = cache.get(1654971293)
                    if (readIndexMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 1093,
                            (13106 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 101
                        ) as Class<*>
                        // Each helper below is resolved on its first miss and cached under a fixed
                        // key, so later characters skip loadClass and getMethod.
                        readIndexMethod = type.getMethod(decodeBytes(0, 0, 1), Any::class.java)
                        cache.put(1654971293, readIndexMethod)
                    }
                    val readIndex = (readIndexMethod as Method).invoke(null, state) as Int
                    var writeIndexMethod = cache.get(1611408395)
                    if (writeIndexMethod == null) {
                        writeIndexMethod = (ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 105,
                            (35617 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            36 - MotionEvent.axisFromString("")
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1611408395, writeIndexMethod)
                    }
                    val writeIndex = (writeIndexMethod as Method).invoke(null, state) as Int
                    // Both products multiply a key char by 32718: the update call combines the
                    // first with the seed char at readIndex into state, and the mix call combines
                    // the second with that same seed char to overwrite seedChars[writeIndex].
                    val keyProduct = keyChars[state.index % 4].code * 32718
                    val seedChar = seedChars[readIndex]
                    var updateMethod = cache.get(-1984982868)
                    if (updateMethod == null) {
                        val type = ReflectionCache.loadClass(
                            1571 - ImageFormat.getBitsPerPixel(0),
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            50 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        updateMethod = type.getMethod(
                            decodeBytes(0, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1984982868, updateMethod)
                    }
                    (updateMethod as Method).invoke(null, state, keyProduct, seedChar.code)
                    val slotProduct = keyChars[writeIndex].code * 32718
                    val readChar = seedChars[readIndex]
                    var mixMethod = cache.get(-926706974)
                    if (mixMethod == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            412 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 44
                        ) as Class<*>
                        mixMethod = type.getMethod(
                            decodeBytes(0, 0, 2),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-926706974, mixMethod)
                    }
                    val mixed = (mixMethod as Method).invoke(null, slotProduct, readChar.code) as Char
                    seedChars[writeIndex] = mixed
                    // keyChars[writeIndex] takes the keyChar that the update call left in state,
                    // and that char encrypts the current position, so the update must run before
                    // this line.
                    keyChars[writeIndex] = state.keyChar
                    val keyChar = keyChars[writeIndex]
                    val position = state.index
                    // The output char is that key char xor the data char xor one fixed value built
                    // from the KEY_ constants, and toInt().toChar() keeps the low 16 bits;
                    // dataChars is read only here, so the key stream does not depend on the data.
                    result[position] = ((keyChar.code xor dataChars[position].code).toLong()
                            xor (KEY_LONG xor KEY_MASK)
                            xor (KEY_INT.toLong() xor KEY_MASK).toInt().toLong()
                            xor (KEY_CHAR.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // The index advances only here, after the current position is written.
                    state.index = position + 1
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }
    }
}
