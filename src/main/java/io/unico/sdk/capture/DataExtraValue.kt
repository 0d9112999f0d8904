/*
 * Holds two strings, serialized by Gson under fixed field names, with value equality, hashing and
 * a text form that wraps both values in two decoded strings. The companion object keeps mutable
 * state that every instance shares: a key table, encoded arrays, integer keys stored XORed with
 * KEY_MASK, and two pairs of counters kept below 128 by taking the remainder of 128. decodeString
 * rebuilds text from those arrays and calls helper methods it looks up by reflection, caching each
 * Method under an integer key. decodeName supplies the names of those helpers. The companion init
 * must finish before any decoding, because it fills the key table and keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Both constructor arguments are non-null and are copied into private fields that are never
 * reassigned.
 */
class DataExtraValue constructor(dataValue: String, extraValue: String) {
    companion object {
        /**
         * Each use widens a value to Long, XORs it with this mask and narrows it with toInt, so
         * only the low 32 bits of the mask reach any result; a further toByte or toShort keeps
         * fewer still.
         */
        private const val KEY_MASK = 0x4d8aeaa8b91b82eeL

        /**
         * Read by decodeName as the list of step increments between name characters; set only by
         * initKeyTable.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Read in place of encodedBytes when that array is null, with entries narrowed to Short
         * instead of Byte.
         */
        private var encodedShorts: ShortArray? = null
        /**
         * Both counters are rewritten during decoding as sums taken modulo 128, so they stay in
         * 0..127, and their parity picks some branches.
         */
        private var cipherCounter: Int = 0
        private var cipherCursor: Int = 0
        /**
         * Updated by equals, hashCode and toString in the same way as the cipher pair; only
         * hashCode lets their parity change its result.
         */
        private var objectCounter: Int = 0
        private var objectCursor: Int = 0
        /**
         * Stored masked; indexKey and baseKey are XORed with KEY_MASK before they index or offset,
         * but the raw values are also passed to the reflected helpers.
         */
        private var indexKey: Int = 0
        private var baseKey: Int = 0
        private var streamKey: Int = 0
        /**
         * Empty after init, which makes every loop over it finish at once.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * Runs once, when the companion is first used, and fills the key table before the counters
         * and keys are set.
         */
        init {
            initKeyTable()
            cipherCounter = 0
            cipherCursor = 1
            objectCounter = 0
            objectCursor = 1
            indexKey = 1482243593
            baseKey = -1189379435
            streamKey = -2061742267
            encodedBytes = byteArrayOf()
        }

        // Decodes an encoded string and stores it in out[0]; the helper methods are resolved by reflection.
        private fun decodeString(seed: Int, xorKey: Byte, offset: Int, addKey: Short, lengthKey: Int, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val baseKeyValue = baseKey
            // Asks a reflected two-int helper for the character count, passing lengthKey and the
            // raw baseKey; a result of -1 switches to reading the count from the encoded table.
            var charCount: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = baseKeyValue
                args[0] = lengthKey
                val cache = ReflectionCache.methods
                // On the first call the class is loaded from values built out of platform calls,
                // the method name comes from decodeName, and the Method is cached so later calls
                // skip the lookup.
                var method = cache[-1125839853]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val decoderClass = ReflectionCache.loadClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 777,
                        View.MeasureSpec.getMode(0).toChar(),
                        66 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    val zero: Byte = 0
                    val zeroCopy: Byte = zero
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zeroCopy.toShort(), (zeroCopy.toInt() or 0x37).toByte(), nameOut)
                    val name = nameOut[0] as String
                    method = decoderClass.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the exception that reflection wraps around a failing helper, so the
                // caller sees the helper's own error, or the original one when there is no cause.
                throw e.cause ?: e
            }
            val fromTable: Int
            if (charCount == -1) {
                val i4 = cipherCounter + 53
                cipherCursor = i4 % 128
                i4 % 2
                fromTable = 1
            } else {
                fromTable = 0
            }
            // The nested test reduces to fromTable != 0, so this block runs only when the helper
            // returned -1.
            if ((if (fromTable != 0) 0 else 1) != 1) {
                val i4 = cipherCounter + 75
                cipherCursor = i4 % 128
                if (i4 % 2 == 0) {
                    throw NullPointerException()
                }
                // Passes each byte of a copy of encodedBytes through a reflected int-to-byte
                // helper; the helper's output becomes the local array, not the shared field.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var position = 0
                    while (position < size) {
                        val i6 = cipherCounter + 31
                        cipherCursor = i6 % 128
                        if (i6 % 2 == 0) {
                            val value = bytes[position]
                            val byteValue: Byte = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val cache = ReflectionCache.methods
                                var method = cache[1596591555]
                                if (method == null) {
                                    val decoderClass = ReflectionCache.loadClass(
                                        KeyEvent.keyCodeFromString("") + 1929,
                                        (TextUtils.indexOf("", "") + 53091).toChar(),
                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 40
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zeroCopy.toShort(), zeroCopy, nameOut)
                                    method = decoderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[1596591555] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = byteValue
                            position %= 1
                            continue
                        }
                        val value = bytes[position]
                        val byteValue: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methods
                            var method = cache[1596591555]
                            if (method == null) {
                                val decoderClass = ReflectionCache.loadClass(
                                    1929 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (View.MeasureSpec.getSize(0) + 53091).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 40
                                ) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero, zeroCopy.toShort(), zeroCopy, nameOut)
                                method = decoderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = byteValue
                        position++
                    }
                    bytes = decoded
                }
                // The count is an unmasked table entry plus the unmasked baseKey, narrowed to
                // Byte, so it falls in -128..127; for example an entry of 120 and a key of 10 give
                // 130, which wraps to -126.
                if (bytes != null) {
                    val table = encodedBytes
                    val indexKeyValue = indexKey
                    // The table index comes from the same two-int helper, this time fed with
                    // offset and the raw indexKey.
                    val tableIndex: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKeyValue
                        args[0] = offset
                        val cache = ReflectionCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 778
                            val classChar = View.MeasureSpec.getSize(0).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val decoderClass = ReflectionCache.loadClass(
                                classId, classChar,
                                67 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero, zeroCopy.toShort(), (zeroCopy.toInt() or 0x37).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = decoderClass.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    charCount = ((table!![tableIndex].toLong() xor KEY_MASK).toInt().toByte()
                            + (baseKey.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    // With no byte table the count comes from encodedShorts at offset plus the
                    // unmasked indexKey and is narrowed to Short instead.
                    charCount = ((encodedShorts!![offset + (indexKey.toLong() xor KEY_MASK).toInt()].toLong()
                            xor KEY_MASK).toInt().toShort()
                            + (baseKey.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or below skips decoding, and out[0] then receives whatever the
            // builder holds, which here is nothing.
            if (charCount > 0) {
                // Characters are read from the end backwards, because the index is decremented
                // after each read; with offset 10, charCount 3, unmasked indexKey 0 and fromTable
                // 0 the start is 11, and the loop reads 11, then 10.
                state.index = offset + charCount - 2 + (indexKey.toLong() xor KEY_MASK).toInt() +
                        (if (fromTable != 0) 1 else 0)
                val streamKeyValue = streamKey
                // The four-arg helper receives the state, seed, raw streamKey and builder; its
                // return value is cast to StringBuilder and state.current is appended as the first
                // character.
                val result: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = streamKeyValue
                    args[1] = seed
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[1493736226]
                    if (method == null) {
                        val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1033
                        val classChar = (((Process.getThreadPriority(0) + 20) shr 6) + 35043).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val decoderClass = ReflectionCache.loadClass(
                            classId, classChar,
                            60 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy: Byte = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zeroCopy.toShort(), (zeroCopy + 2).toByte(), nameOut)
                        val name = nameOut[0] as String
                        method = decoderClass.getMethod(
                            name, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // Each later character is previous plus a delta, so the text is a running sum and
                // one wrong value shifts every character after it.
                state.previous = state.current
                var bytes = encodedBytes
                // The coded test reduces to bytes != null; each byte is then unmasked into a fresh
                // local array.
                if ((if (bytes != null) 85 else 62) != 62) {
                    val i4 = cipherCursor + 101
                    cipherCounter = i4 % 128
                    val size: Int
                    val decoded: ByteArray
                    var position: Int
                    if ((if (i4 % 2 != 0) 45 else 12) != 12) {
                        size = bytes!!.size
                        decoded = ByteArray(size)
                        position = 1
                    } else {
                        size = bytes!!.size
                        decoded = ByteArray(size)
                        position = 0
                    }
                    while (position < size) {
                        decoded[position] = (bytes[position].toLong() xor KEY_MASK).toInt().toByte()
                        position++
                    }
                    bytes = decoded
                }
                val useBytes: Int
                // The coded test reduces to bytes != null, which selects the byte table over the
                // short table for the loop below.
                if ((if (bytes != null) 42 else 40) != 40) {
                    useBytes = 1
                } else {
                    val i5 = cipherCursor + 53
                    cipherCounter = i5 % 128
                    i5 % 2
                    useBytes = 0
                }
                // The count starts at 1 because the first character has already come from the
                // reflected helper, so the loop adds charCount - 1 more.
                state.count = 1
                while (state.count < charCount) {
                    val i5 = cipherCounter + 5
                    cipherCursor = i5 % 128
                    i5 % 2
                    if ((if (useBytes != 0) 1 else 0) != 0) {
                        val value = (encodedBytes!![state.index--].toLong() xor KEY_MASK).toInt().toByte()
                        // The delta is (entry + addKey), narrowed, then XORed with xorKey, and
                        // toChar wraps the sum to 16 bits; previous 65 with entry 3, addKey 2 and
                        // xorKey 0 gives 70.
                        state.current = (state.previous.code +
                                ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor KEY_MASK).toInt().toShort()
                        state.current = (state.previous.code +
                                ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Set on every path that does not throw, so callers can read out[0] without a null
            // check.
            out[0] = builder.toString()
        }

        // Builds a short name from the key table and stores it in out[0].
        private fun decodeName(base: Byte, half: Short, start: Byte, out: Array<Any?>) {
            // The key-table index starts at base*4+4, and size = half*2+1, so the name length is
            // odd and half 0 gives one character.
            var index = base * 4 + 4
            val size = half * 2 + 1
            val key = keyBytes
            // The first character is start + 65 and needs no key table, so a one-character name
            // never touches keyBytes.
            var current = start + 65
            val result = ByteArray(size)
            var position: Int
            if (key == null) {
                current = index + size
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                result[position] = current.toByte()
                if (next == size) {
                    // This String constructor takes a byte array and a high byte, so each byte
                    // becomes one char whose high byte is 0.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each next character adds the next key entry to the running value, which is
                // narrowed to Byte when stored.
                current += key!![index]
                index++
                position = next
            }
        }

        /**
         * JvmStatic also exposes this as a static method on DataExtraValue for Java callers.
         */
        @JvmStatic
        fun initKeyTable() {
            keyBytes = byteArrayOf()
            keySeed = 134
        }
    }

    /**
     * Placing SerializedName on the backing field makes Gson read and write it under this name,
     * whatever the property is called.
     */
    @field:SerializedName("dataValue")
    private val dataValue: String = dataValue

    @field:SerializedName("extraValue")
    private val extraValue: String = extraValue

    override fun equals(other: Any?): Boolean {
        // The coded test reduces to this === other.
        if ((if (this === other) 80 else 83) != 83) {
            return true
        }
        if (other !is DataExtraValue) {
            return false
        }
        val action = other
        // Enters only when the data values match; the inner test returns false when the extra
        // values differ, so equality needs both strings equal.
        if ((if (this.dataValue != action.dataValue) 0 else 1) != 0) {
            if ((if (this.extraValue != action.extraValue) 0 else 1) != 1) {
                val i = objectCounter + 65
                objectCursor = i % 128
                i % 2
                return false
            }
            val i = objectCounter + 47
            objectCursor = i % 128
            i % 2
            return true
        }
        val i = objectCursor + 15
        objectCounter = i % 128
        i % 2
        return false
    }

    override fun hashCode(): Int {
        val i = objectCursor + 21
        objectCounter = i % 128
        return if ((if (i % 2 != 0) 25 else 10) != 10) {
            (this.dataValue.hashCode() - 21) % this.extraValue.hashCode()
        } else {
            // Combines both hashes with the usual multiplier of 31, so equal pairs give equal
            // values on this branch.
            this.dataValue.hashCode() * 31 + this.extraValue.hashCode()
        }
    }

    override fun toString(): String {
        // Each of the five arguments is a constant shifted by a platform value or by the sign of
        // one, and they are passed to decodeString in the order it declares.
        val i = -1007144298 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val b = (TextUtils.lastIndexOf("", '0', 0, 0) - 28).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        val i1 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 515719960
        val complexToFloat = TypedValue.complexToFloat(0)
        val s = ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 82).toShort()
        val i2 = -124 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(i, b, i1, s, i2, out)
        // intern returns the pooled canonical instance of the decoded text.
        val prefix = (out[0] as String).intern()
        val data = this.dataValue
        val i3 = (ViewConfiguration.getJumpTapTimeout() shr 16) - 1007144319
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val b1 = (6 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
        val i4 = TextUtils.getOffsetBefore("", 0) + 515720002
        val s3 = (Color.blue(0) - 102).toShort()
        val i5 = View.combineMeasuredStates(0, 0) - 124
        val out2 = arrayOfNulls<Any>(1)
        decodeString(i3, b1, i4, s3, i5, out2)
        // The result is the first decoded text, the data value, the second decoded text, the extra
        // value and a closing parenthesis.
        val result = prefix + data + (out2[0] as String).intern() + this.extraValue + ")"
        val i6 = objectCursor + 77
        objectCounter = i6 % 128
        i6 % 2
        return result
    }
}
