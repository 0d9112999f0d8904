/*
 * Wraps a BooleanSource as a use case that returns the source's value inside a FetchResult. Both
 * execute and invoke lead to fetchResult, which calls the source. If the source throws,
 * fetchResult builds a message with decodeString and rethrows a plain Exception that holds that
 * message followed by the original exception's text. decodeString and decodeName read keys and
 * tables from the companion object, and its init block sets these before any call; decodeString
 * looks up helper methods by reflection through ReflectionCache and uses decodeName to produce
 * their names. The counters callSeed and callCounter live in the companion, so every instance
 * shares them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation

internal class BooleanFetchUseCase(private val provider: BooleanSource) : UseCase<Boolean?, FetchResult> {
    /**
     * Returns FetchResult(provider.fetch()) unchanged on success, and the flag argument plays no
     * part in the result.
     */
    private fun fetchResult(flag: Boolean?): FetchResult {
        try {
            val result = try {
                FetchResult(provider.fetch())
            } catch (e: Exception) {
                // The five decodeString arguments come from framework calls with constant inputs,
                // so the same message is built on every failure.
                val charSeed = -1026926534 - TextUtils.getCapsMode("", 0, 0)
                val mask = ExpandableListView.getPackedPositionGroup(0L).toByte()
                val offset = 590118712 - (KeyEvent.getMaxKeyCode() shr 16)
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val shift = (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toShort()
                val lengthSeed = AndroidCharacter.getMirror('0').code - 29
                val message = arrayOfNulls<Any>(1)
                decodeString(charSeed, mask, offset, shift, lengthSeed, message)
                val str = (message[0] as String).intern()
                val obj: String = e.toString()
                // The decoded text is joined directly to e.toString(), and the original exception
                // is not attached as the cause, so only its string form reaches the caller.
                throw Exception(str + obj)
            }
            // With callSeed = 1 this gives 114, so callCounter becomes 114 mod 128 = 114.
            val counter = callSeed + 113
            callCounter = counter % 128
            val parity = counter % 2
            return result
        } catch (e: Exception) {
            // Any exception, including the one built above, leaves this method unchanged.
            throw e
        }
    }

    /**
     * The continuation is never used: the result of invoke is returned directly, so this call
     * completes without suspending.
     */
    override fun execute(input: Boolean?, continuation: Continuation<in FetchResult>): Any = invoke(input)

    operator fun invoke(param: Boolean?): FetchResult {
        // Worked trace from the initial callSeed = 1: counter is 108, which is even, so the first
        // branch runs. fetchResult then sets callCounter to 114, next becomes 149, and callSeed
        // becomes 21.
        val counter = callSeed + 107
        callCounter = counter % 128
        val odd = if (counter % 2 != 0) 1 else 0
        if (odd != 1) {
            val result = fetchResult(param)
            val next = callCounter + 35
            callSeed = next % 128
            val parity = next % 2
            return result
        }
        fetchResult(param)
        throw NullPointerException()
    }

    companion object {
        /**
         * decodeName reads this array as the byte source for later name bytes, and initKeys sets
         * it.
         */
        private var encryptedBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var shortTable: ShortArray? = null
        private var decodeCounter: Int = 0
        private var decodeSeed: Int = 0
        private var callCounter: Int = 0
        private var callSeed: Int = 0
        private var offsetKey: Int = 0
        private var lengthKey: Int = 0
        private var charKey: Int = 0
        private var byteTable: ByteArray? = null

        /**
         * initKeys runs first, so encryptedBytes is set before the counters, keys and byteTable
         * get their values.
         */
        init {
            initKeys()
            decodeCounter = 0
            decodeSeed = 1
            callCounter = 0
            callSeed = 1
            // These keys are not used as they stand: decodeString XORs each with the same 64-bit
            // constant and truncates the result to Int before using it.
            offsetKey = 1707606566
            lengthKey = -1189379360
            charKey = -2077349143
            byteTable = byteArrayOf()
        }

        // Decodes an obfuscated string into out[0].
        @JvmStatic
        private fun decodeString(charSeed: Int, mask: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
            // state carries index, count, current and previous characters, both through the
            // reflected helper call and through the loop below.
            val state = DecoderState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            // The length comes from a reflected static method that takes (lengthSeed, lengthKey).
            // The Method is cached in ReflectionCache.methods under a fixed key, so the class load
            // and the decodeName call happen only on first use.
            var length = try {
                val cache = ReflectionCache.methods
                var method = cache.get(-1125839853)
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        778 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 66
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), zero, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1125839853, method)
                }
                (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException. Rethrowing the cause surfaces the original exception,
                // and other failures are rethrown as they are.
                throw e.cause ?: e
            }
            // A length of -1 means the real length must be read from byteTable or, when that is
            // null, from shortTable.
            val useTable = length == -1
            if (useTable) {
                // Each byte of byteTable is passed through a second reflected single-argument
                // method into a new array. Only the local table is replaced; byteTable itself is
                // left unchanged.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val decodedValue = try {
                            val cache = ReflectionCache.methods
                            var method = cache.get(1596591555)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 1929,
                                    (53091 - View.combineMeasuredStates(0, 0)).toChar(),
                                    Color.rgb(0, 0, 0) + 16777256
                                ) as Class<*>
                                val zero: Byte = 0
                                val same: Byte = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), same, same, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedValue
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = byteTable
                    val offsetKeyValue = offsetKey
                    // A reflected call with (offset, offsetKey) gives the position, and the length
                    // is then read from the original byteTable at that index.
                    val position = try {
                        val cache = ReflectionCache.methods
                        var method = cache.get(-1125839853)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                778 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 66
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(-1125839853, method)
                        }
                        (method as Method).invoke(null, offset, offsetKeyValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Truncating to a byte limits this length to -128..127, so any negative result
                    // skips decoding.
                    length = ((source!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                } else {
                    // With no byte table, the length comes from shortTable at offset plus the
                    // transformed offsetKey and is truncated to a short.
                    length = ((shortTable!![offset + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                            xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                            + (lengthKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips all decoding, so out[0] receives an empty string.
            if (length > 0) {
                // The start index depends on the length, and the loop decrements it on each read,
                // so the source is walked backward from its end.
                state.index = offset + length - 2 + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() + (if (useTable) 1 else 0)
                val charKeyValue = charKey
                // The helper receives state, charSeed, charKey and builder and returns a builder;
                // state.current is appended afterwards as the first character.
                val first = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(1493736226)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1033 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 35043).toChar(),
                            60 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        // The helper's name is seeded from the first byte of encryptedBytes, with
                        // that byte minus 2 as the length seed.
                        val seed = encryptedBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, seed, (seed - 2).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(1493736226, method)
                    }
                    (method as Method).invoke(null, state, charSeed, charKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (first as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    val counter = decodeSeed + 35
                    decodeCounter = counter % 128
                    val parity = counter % 2
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    table = decoded
                }
                // useBytes depends only on whether byteTable is non-null, and this choice decides
                // which table the loop reads.
                val useBytes = table != null
                // count starts at 1 because the first character is already appended, so the loop
                // adds length - 1 more; for example, length 3 gives two iterations and three
                // characters.
                state.count = 1
                while (state.count < length) {
                    if (useBytes) {
                        val counter = decodeSeed + 119
                        decodeCounter = counter % 128
                        val parity = counter % 2
                        val value = (byteTable!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        // Each character is the previous character's code plus ((value + shift)
                        // truncated to a byte, XOR mask), so every character depends on the one
                        // before it.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        // This is the same rule as the byte path, except that the sum is truncated
                        // to a short.
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out[0] is always assigned, even when no characters were produced.
            out[0] = builder.toString()
        }

        // Decodes a reflectively looked-up member name into out[0].
        @JvmStatic
        private fun decodeName(positionSeed: Int, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
            // The result holds 1 - 2 * lengthSeed bytes. A lengthSeed of 0 gives a single byte,
            // and a positive seed gives a negative size, which makes ByteArray throw.
            val length = 1 - lengthSeed * 2
            val source = encryptedBytes
            // The first byte is valueSeed + 65 truncated to a byte; for a one-byte name this is
            // the whole result.
            var value = valueSeed + 65
            var position = 3 - positionSeed * 2
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            // When there is no source, the starting value is reduced by the initial position, and
            // index starts at 0 on both branches.
            if (source == null) {
                index = 0
                value = -position + value
            } else {
                index = 0
            }
            // position is advanced before each read, and every later byte is the running value
            // minus source[position], so each byte depends on all the ones before it.
            while (true) {
                result[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has as many
                    // characters as there are bytes.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // source is read only when more than one byte is needed, because a one-byte name
                // returns before reaching this line.
                val next = source!![position]
                index++
                value = -next + value
            }
        }

        /**
         * initKeys is called from the companion init before any decode can run, and it replaces
         * encryptedBytes with a new array on every call.
         */
        @JvmStatic
        fun initKeys() {
            encryptedBytes = byteArrayOf()
            keyOffset = 65
        }
    }
}
