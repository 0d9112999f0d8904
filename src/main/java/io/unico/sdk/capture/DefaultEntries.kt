/*
 * Fills a caller's string map with four key/value pairs whose text is built at run time from keys
 * and tables held in this object. addDefaults makes each key and value with one of two private
 * decoders. decodeString runs CharDecoder over a char array and then rewrites each char through a
 * method loaded by reflection. decodeParam rebuilds chars from the byte or short table as a
 * running sum. Both decoders resolve helper methods by reflection, naming them through decodeName
 * and caching each Method in ReflectionCache.methods under a fixed integer key. putIfMissing
 * stores each pair so existing entries win, and all counters and keys are unsynchronized mutable
 * fields shared across calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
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

/**
 * Singleton whose init block calls initKeys on first access, so keyBytes is set before any decoder
 * reads it.
 */
object DefaultEntries {

    /**
     * Supplies the increments that decodeName adds to its running byte sum; initKeys assigns it.
     */
    private var keyBytes: ByteArray? = null
    private var keyBase = 0
    /**
     * Read by decodeParam only when tableBytes is null.
     */
    private var tableShorts: ShortArray? = null
    /**
     * decodeSeed and decodeCounter are kept in 0..127 because every write takes a non-negative
     * value modulo 128; the parity of decodeSeed + 101 picks a branch in decodeParam.
     */
    private var decodeSeed = 0
    private var decodeCounter = 1
    /**
     * entryCounter and entrySeed are bookkeeping for putIfMissing and addDefaults; the parity of
     * entrySeed + 67 picks the branch in putIfMissing.
     */
    private var entryCounter = 0
    private var entrySeed = 1
    /**
     * XORed with a constant to form the key given to CharDecoder.decode, and passed unchanged as
     * the third argument of the per-char method in decodeString.
     */
    private var stringKey: Long = 2359486292464233503L
    /**
     * Passed with start to the reflective index method, and XORed with a 64-bit constant to give
     * an index offset into the tables.
     */
    private var offsetKey: Int = 1507688505
    /**
     * Passed with encodedLength to the reflective length method and added to a length read from a
     * table.
     */
    private var lengthKey: Int = -1189379392
    /**
     * Handed to the per-char method that produces the first char in decodeParam.
     */
    private var charKey: Int = -2027585144
    /**
     * While non-null, decodeParam reads lengths and chars from this table instead of tableShorts.
     */
    private var tableBytes: ByteArray? = byteArrayOf()

    init {
        // Runs once, when the object is first accessed.
        initKeys()
    }

    /**
     * JvmStatic exposes this as a static method to Java callers; it resets keyBytes and keyBase.
     */
    @JvmStatic
    fun initKeys() {
        keyBytes = byteArrayOf()
        keyBase = 204
    }

    /**
     * Decodes [str] with [CharDecoder] and a reflectively resolved char transform.
     * outVar[0] is set to the decoded string.
     */
    private fun decodeString(str: String?, offset: Int, outVar: Array<Any?>) {
        val chars: CharArray?
        if (str == null) {
            chars = null
        } else {
            // Only the counters change here besides the copy; a null input reaches
            // CharDecoder.decode as a null array.
            val counter = decodeSeed + 99
            decodeCounter = counter % 128
            chars = str.toCharArray()
        }
        // state carries index and position between this loop and the reflective step method, which
        // receives the same object as both arguments.
        val state = CharDecoder()
        val decoded = CharDecoder.decode(stringKey xor -0x61cc640212c1a489L, chars, offset)
        // Starting at 4 leaves the four header chars untouched; they act as a rolling XOR key,
        // since char i is mixed with char i % 4.
        state.index = 4
        val counter = decodeSeed + 17
        decodeCounter = counter % 128
        while (true) {
            val index = state.index
            // The loop never changes state.index itself, so ending depends on the step call below;
            // ten decoded chars give indices 4 to 9 rewritten and a six-char result, and exactly
            // four give an empty string.
            if (index >= decoded.size) {
                // The first four chars are a header and are not part of the result
                outVar[0] = String(decoded, 4, decoded.size - 4)
                return
            }
            val loopCounter = decodeSeed + 5
            decodeCounter = loopCounter % 128
            // position is the zero-based index into the result, for example index 6 gives position
            // 2.
            val position = index - 4
            state.position = position
            // For index 6 the char at 6 is XORed with the char at 2, widened to Long for the
            // reflective call.
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val positionValue = position.toLong()
            val keyValue = stringKey
            val methods = ReflectionCache.methods
            val charValue: Char = try {
                val args = arrayOf<Any?>(mixed, positionValue, keyValue)
                // On a cache miss the class is loaded and the method found by name once; every
                // later char and call reuses the cached Method.
                var method = methods[1091062713]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val c = ReflectionCache.loadClass(
                        3163 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        37 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    val b: Byte = -1
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toInt(), (b.toInt() and 0x29).toByte().toShort(), 0.toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = c.getMethod(name, Long::class.java, Long::class.java, Long::class.java)
                    methods[1091062713] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exceptions in InvocationTargetException, so
                // rethrowing the cause surfaces the original exception, falling back to e when
                // there is none.
                throw e.cause ?: e
            }
            // Only indices of 4 and above are written, so the header chars 0..3 read at later
            // steps keep their decoded values.
            decoded[index] = charValue
            try {
                // This is the only call in the loop that can change state.index, which the loop
                // condition reads.
                val args = arrayOf<Any?>(state, state)
                var method = methods[27327316]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3354 - ExpandableListView.getPackedPositionGroup(0L),
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        54 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[27327316] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Decodes a string from the byte or short table, walking it backwards from a computed index.
     * outVar[0] is set to the decoded string.
     */
    private fun decodeParam(xorMask: Byte, start: Int, encodedLength: Int, addend: Short, seed: Int, outVar: Array<Any?>) {
        // cursor carries index, count, current and previous char between this method and the
        // reflective first-char method.
        val cursor = DecodeCursor()
        val builder = StringBuilder()
        var length: Int = try {
            val args = arrayOf<Any?>(encodedLength, lengthKey)
            val methods = ReflectionCache.methods
            // Same cache key as the index lookup further down, so length and index come from one
            // shared Method.
            var method = methods[-1125839853]
            if (method == null) {
                val c = ReflectionCache.loadClass(
                    View.MeasureSpec.getMode(0) + 778,
                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                    66 - TextUtils.indexOf("", "", 0, 0)
                ) as Class<*>
                val b1: Byte = -1
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(b1.toInt(), (b1.toInt() and 0x37).toByte().toShort(), 0.toShort(), nameOut)
                val name = nameOut[0] as String
                method = c.getMethod(name, Int::class.java, Int::class.java)
                methods[-1125839853] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // lengthFlag is 1 only for -1, and the double negation on the next line enters the block
        // exactly in that case.
        val lengthFlag = if (length == -1) 1 else 0
        if ((if (lengthFlag != 0) 0 else 1) != 1) {
            // The real length is stored in the table itself
            var table = tableBytes
            if (table != null) {
                val size = table.size
                val bs = ByteArray(size)
                var pos = 0
                // Each byte of tableBytes goes through a reflective int-to-byte method into a copy
                // of equal size.
                while (pos < size) {
                    val counter = decodeSeed + 101
                    decodeCounter = counter % 128
                    if ((if (counter % 2 == 0) 0 else 1) != 0) {
                        val b1 = table[pos]
                        val byteValue: Byte = try {
                            val args = arrayOf<Any?>(b1.toInt())
                            val methods = ReflectionCache.methods
                            // Both parity branches share this cache key, so whichever runs first
                            // fills it for the other.
                            var method = methods[1596591555]
                            if (method == null) {
                                val classId = 1928 - TextUtils.indexOf("", '0', 0)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val c = ReflectionCache.loadClass(
                                    classId,
                                    (53092 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    40 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                ) as Class<*>
                                val b2: Byte = -1
                                val b3 = (b2 + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b2.toInt(), b3.toShort(), b3.toShort(), nameOut)
                                method = c.getMethod(nameOut[0] as String, Int::class.java)
                                methods[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bs[pos] = byteValue
                        pos++
                    } else {
                        val b1 = table[pos]
                        val byteValue: Byte = try {
                            val args = arrayOf<Any?>(b1.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[1596591555]
                            if (method == null) {
                                val classId = TextUtils.indexOf("", "", 0, 0) + 1929
                                val classChar = (53090 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val c = ReflectionCache.loadClass(
                                    classId,
                                    classChar,
                                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 40
                                ) as Class<*>
                                val b2: Byte = -1
                                val b3 = (b2 + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b2.toInt(), b3.toShort(), b3.toShort(), nameOut)
                                method = c.getMethod(nameOut[0] as String, Int::class.java)
                                methods[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bs[pos] = byteValue
                        pos /= 1
                    }
                }
                // The copy only decides the null check below; the length itself is read from
                // tableBytes.
                table = bs
            }
            if (table != null) {
                val storedTable = tableBytes
                // The index is computed by the same cached method as the length, from start and
                // offsetKey.
                val index: Int = try {
                    val args = arrayOf<Any?>(start, offsetKey)
                    val methods = ReflectionCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 778
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val c = ReflectionCache.loadClass(
                            classId,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 67
                        ) as Class<*>
                        val b1: Byte = -1
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b1.toInt(), (b1.toInt() and 0x37).toByte().toShort(), 0.toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = c.getMethod(name, Int::class.java, Int::class.java)
                        methods[-1125839853] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored byte and lengthKey are each XORed with the 64-bit constant and cut to
                // int, summed and narrowed to a byte, so the length lies in -128..127.
                length = ((storedTable!![index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
            } else {
                // Short path: index is start plus the low 32 bits of offsetKey XOR the constant,
                // and the narrowed sum lies in -32768..32767.
                length = ((tableShorts!![start + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                        xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding, so outVar[0] gets an empty string.
        if ((if (length > 0) 0 else 1) == 0) {
            // The inner conditional adds 1 only when the length came from a table; with start 100
            // and length 5 the index is 103 plus the offset term, or 104 when lengthFlag is 1.
            cursor.index = (start + length - 2 + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    + (if ((if (lengthFlag != 0) 1 else 34) != 1) 0 else 1))
            val result: Any? = try {
                // The first char is produced by this reflective call and read back from
                // cursor.current; the result is cast to StringBuilder before appending.
                val args = arrayOf<Any?>(cursor, seed, charKey, builder)
                val methods = ReflectionCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1033
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val c = ReflectionCache.loadClass(
                        classId,
                        (35043 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                        60 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val b1: Byte = -1
                    val b2 = (b1 + 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b1.toInt(), b2.toShort(), (b2 - 2).toByte().toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = c.getMethod(name, Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    methods[1493736226] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(cursor.current)
            // previous seeds the running sum used by every later char.
            cursor.previous = cursor.current
            var table = tableBytes
            // Only whether this XORed copy exists is used, through hasTable; the loop reads
            // tableBytes directly.
            if (table != null) {
                val size = table.size
                val bs = ByteArray(size)
                for (pos in 0 until size) {
                    bs[pos] = (table[pos].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                }
                table = bs
            }
            val hasTable = if (table != null) 1 else 0
            // Count starts at 1 because the first char is already appended, so a length of 5 runs
            // the loop four times.
            cursor.count = 1
            val counter = decodeSeed + 105
            decodeCounter = counter % 128
            // Each char is derived from the previous one and the next table entry
            while ((if (cursor.count < length) 0 else 1) == 0) {
                var seedValue = decodeSeed
                val sum = seedValue + 117
                var next = sum % 128
                decodeCounter = next
                if (hasTable != 0) {
                    next += 37
                    decodeSeed = next % 128
                    // Reads then decrements cursor.index, so entries are used from high index to
                    // low; with previous code 65, entry 5, addend 3 and mask 1, (8 xor 1) = 9
                    // gives code 74.
                    val b1 = (tableBytes!![cursor.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    cursor.current = (cursor.previous.code + ((b1 + addend).toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    // Same running sum as the byte path, with the entry narrowed to a short
                    // instead of a byte.
                    val s1 = (tableShorts!![cursor.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                    cursor.current = (cursor.previous.code + ((s1 + addend).toShort().toInt() xor xorMask.toInt())).toChar()
                    seedValue += 39
                    decodeCounter = seedValue % 128
                }
                builder.append(cursor.current)
                cursor.previous = cursor.current
                cursor.count++
            }
        }
        // Holds either the empty builder or length chars when length was positive.
        outVar[0] = builder.toString()
    }

    /**
     * Builds a name from the key bytes as a running sum starting at keyPos + 65.
     * outVar[0] is set to the resulting string.
     */
    private fun decodeName(cPos: Int, keyPos: Short, len: Short, outVar: Array<Any?>) {
        // pos is incremented before each read, so with cPos -1 the first key byte read is at index
        // 4.
        var pos = cPos + 4
        // len n gives 2n + 1 bytes, for example len 0 gives one byte equal to keyPos + 65.
        val size = len * 2 + 1
        val bytes = keyBytes
        var k = keyPos + 65
        val out = ByteArray(size)
        var count: Int
        if (bytes == null) {
            count = 0
            k = pos + size
        } else {
            count = 0
        }
        while (true) {
            pos++
            out[count] = k.toByte()
            if (++count == size) {
                // ISO_8859_1 maps each byte to one char in 0..255, and toByte makes the running
                // sums wrap modulo 256.
                outVar[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // Each next byte is the previous sum plus the next key byte, so a start of 100 with
            // key bytes 3 and -5 gives 100, 103, 98.
            k = bytes!![pos] + k
        }
    }

    /**
     * Puts [value] under [key] only if [target] has no entry for [key] yet.
     */
    private fun putIfMissing(target: MutableMap<String, String>, key: String, value: String) {
        val counter = entrySeed + 67
        entryCounter = counter % 128
        val parity = counter % 2
        // On this path an existing key returns early and keeps its current value.
        if (parity == 0) {
            if (target.containsKey(key)) {
                return
            }
        } else {
            val containsKey = target.containsKey(key)
            val check = 30 / 0
            val missing = if (!containsKey) 1 else 0
            if (missing != 1) {
                return
            }
        }
        val next = entrySeed + 85
        entryCounter = next % 128
        // Reached only when key is absent, so an existing entry is never overwritten.
        target[key] = value
    }

    /**
     * Adds four decoded key/value pairs to [target], keeping entries that already exist.
     */
    @JvmStatic
    fun addDefaults(target: MutableMap<String, String>): MutableMap<String, String> {
        val counter = entrySeed + 109
        entryCounter = counter % 128

        // Pair 1 uses decodeString for the key and decodeParam for the value, pairs 2 and 4 the
        // reverse, and pair 3 uses decodeString for both.
        val keyOut1 = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getFadingEdgeLength() shr 16, keyOut1)
        // intern returns the pooled instance, so equal keys share one String object.
        val key1 = (keyOut1[0] as String).intern()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // The sign comparison yields -1, 0 or 1, so mask1 is 88, 89 or 90.
        val mask1 = ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 89).toByte()
        val start1 = Color.alpha(0) + 523894057
        // Color.blue(0) is 0, so encodedLength is -47; only the reflective length call then
        // decides how many chars are produced.
        val length1 = Color.blue(0) - 47
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // addend1 lies in -65..-63 depending on the sign of complexToFraction.
        val addend1 = (-64 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toShort()
        val seed1 = ExpandableListView.getPackedPositionChild(0L) - 1044251396
        val valueOut1 = arrayOfNulls<Any>(1)
        decodeParam(mask1, start1, length1, addend1, seed1, valueOut1)
        putIfMissing(target, key1, (valueOut1[0] as String).intern())

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // elapsedRealtime counts milliseconds since boot and is positive on a running device,
        // giving mask2 of 35.
        val mask2 = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 34).toByte()
        val start2 = (ViewConfiguration.getEdgeSlop() shr 16) + 523894073
        val length2 = -47 - ExpandableListView.getPackedPositionType(0L)
        val addend2 = (-86 - KeyEvent.keyCodeFromString("")).toShort()
        val seed2 = -1044251414 - TextUtils.getTrimmedLength("")
        val keyOut2 = arrayOfNulls<Any>(1)
        decodeParam(mask2, start2, length2, addend2, seed2, keyOut2)
        val key2 = (keyOut2[0] as String).intern()
        val valueOut2 = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getKeyRepeatDelay() shr 16, valueOut2)
        putIfMissing(target, key2, (valueOut2[0] as String).intern())

        val keyOut3 = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.getOffsetAfter("", 0), keyOut3)
        val key3 = (keyOut3[0] as String).intern()
        val valueOut3 = arrayOfNulls<Any>(1)
        decodeString("", -1 - MotionEvent.axisFromString(""), valueOut3)
        putIfMissing(target, key3, (valueOut3[0] as String).intern())

        val mask4 = (TextUtils.indexOf("", "", 0) + 46).toByte()
        val start4 = 523894088 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        // Color.rgb(0, 0, 0) is -16777216, so length4 is -47, the same encodedLength as pair 1.
        val length4 = Color.rgb(0, 0, 0) + 16777169
        val minVolume = AudioTrack.getMinVolume()
        // getMinVolume returns 0.0f, so addend4 is 67 on any device where that holds.
        val addend4 = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 67).toShort()
        val seed4 = (ViewConfiguration.getEdgeSlop() shr 16) - 1044251414
        val keyOut4 = arrayOfNulls<Any>(1)
        decodeParam(mask4, start4, length4, addend4, seed4, keyOut4)
        val key4 = (keyOut4[0] as String).intern()
        val valueOut4 = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getJumpTapTimeout() shr 16, valueOut4)
        putIfMissing(target, key4, (valueOut4[0] as String).intern())

        // Moves entrySeed on from entryCounter, so the next call starts from new parities.
        val end = entryCounter + 63
        entrySeed = end % 128
        // Returns the same map it changed, so callers can chain on it.
        return target
    }
}
