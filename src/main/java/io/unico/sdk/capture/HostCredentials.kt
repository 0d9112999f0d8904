/*
 * Holds four string values that Gson fills by their serialized names, and gives them value
 * equality, a hash, getters and a text form. Equality and hashing work over the same four fields
 * in the same order. Every getter, equals on a field mismatch, hashCode and toString update two
 * shared counters, accessTick and accessTock, kept in the companion. toString gets the text placed
 * before each field from decodeString, which remaps a character table, subtracts a mask and reads
 * its input from back to front. The method objects it invokes by reflection are resolved on first
 * use and then reused from ReflectionCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

public class HostCredentials(
    @field:SerializedName("hostInfo")
    private val hostInfo: String,
    @field:SerializedName("hostKey")
    private val hostKey: String,
    @field:SerializedName("authorization")
    private val authorization: String,
    @field:SerializedName("userAgent")
    private val userAgent: String
) {
    /**
     * The checks run in this order: the same reference, then the type, then hostInfo, hostKey,
     * authorization and userAgent, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is HostCredentials) {
            if (hostInfo == other.hostInfo) {
                if (hostKey != other.hostKey) {
                    // A mismatch on hostKey moves accessTock plus 9, modulo 128, into accessTick;
                    // for example accessTock 1 gives accessTick 10.
                    val i = accessTock + 9
                    accessTick = i % 128
                    return false
                }
                if (authorization != other.authorization) {
                    val i = accessTick + 63
                    accessTock = i % 128
                    return false
                }
                if (userAgent != other.userAgent) {
                    return false
                }
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        val i = accessTock + 119
        accessTick = i % 128
        // This combines the same fields that equals compares, with 31 as the multiplier; Int
        // overflow wraps silently, so the result may be negative.
        val result = ((hostInfo.hashCode() * 31 + hostKey.hashCode()) * 31 + authorization.hashCode()) * 31 +
            userAgent.hashCode()
        val i2 = accessTick + 101
        accessTock = i2 % 128
        if (i2 % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    public fun getUserAgent(): String {
        // With accessTock at 1, i is 76, which is even, and accessTick becomes 76; tock becomes
        // 30, which is even, so userAgent is returned.
        var tock = accessTock
        val i = tock + 75
        accessTick = i % 128
        if (i % 2 == 0) {
            val value = userAgent
            tock += 29
            accessTick = tock % 128
            if (tock % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    public fun getHostInfo(): String {
        // With accessTick at 0, accessTock becomes 79; 79 plus 47 is 126, which is even, so
        // hostInfo is returned and accessTick becomes 126.
        val i = accessTick + 79
        val tock = i % 128
        accessTock = tock
        val value = hostInfo
        val i2 = tock + 47
        accessTick = i2 % 128
        if (i2 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    public fun getAuthorization(): String {
        // With accessTock at 1, i is 8, which is even, so accessTick becomes 8; tick becomes 61,
        // which is odd, so authorization is returned and accessTock becomes 61.
        val i = accessTock + 7
        var tick = i % 128
        accessTick = tick
        if (i % 2 == 0) {
            val value = authorization
            tick += 53
            accessTock = tick % 128
            if (tick % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }
        throw NullPointerException()
    }

    public fun getHostKey(): String {
        val tock = accessTock
        // Both writes go to accessTick, and the second overwrites the first; with accessTock at 1
        // it is set to 42 and then to 126. accessTock is left unchanged.
        accessTick = (tock + 41) % 128
        val value = hostKey
        accessTick = (tock + 125) % 128
        return value
    }

    override fun toString(): String {
        // Each label comes from its own call to decodeString, with null codes and chars and an
        // empty text. The offset of each call is built from a platform call.
        val first = arrayOfNulls<Any>(1)
        decodeString(null, null, (ViewConfiguration.getEdgeSlop() shr 16) + 127, "", first)
        val hostInfoLabel = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(null, null, 127 - Color.red(0), "", second)
        val hostKeyLabel = (second[0] as String).intern()
        val third = arrayOfNulls<Any>(1)
        decodeString(null, null, ImageFormat.getBitsPerPixel(0) + 128, "", third)
        val authorizationLabel = (third[0] as String).intern()
        val fourth = arrayOfNulls<Any>(1)
        decodeString(null, null, ExpandableListView.getPackedPositionType(0L) + 127, "", fourth)
        // The result alternates a decoded label with the matching field value: hostInfo, hostKey,
        // authorization, then userAgent.
        val result = hostInfoLabel + hostInfo + hostKeyLabel + hostKey + authorizationLabel + authorization +
            (fourth[0] as String).intern() + userAgent + ""
        val i = accessTock + 77
        accessTick = i % 128
        return result
    }

    companion object {
        /**
         * keyBytes is the source of the byte deltas in buildString; it stays null until initKeys
         * runs.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        /**
         * Companion initializers run in the order they appear, so this block runs after keyBytes
         * and keyOffset get their defaults; if it came first, those defaults would overwrite what
         * initKeys sets.
         */
        init {
            initKeys()
        }

        /**
         * These are only advanced with modulo 128, so a non-negative sum stays within 0 to 127.
         */
        private var decodeTick: Int = 0
        private var decodeTock: Int = 1
        private var accessTick: Int = 0
        private var accessTock: Int = 1
        /**
         * decodeString maps each entry through a reflected method into a local copy, so this array
         * itself is never changed; an empty table skips that step.
         */
        private var charTable: CharArray? = CharArray(0)
        /**
         * Passed to a reflected method in decodeString, which returns the mask subtracted from
         * every output character.
         */
        private var seed: Int = -765445059
        /**
         * decodeString tests useBytes before useChars, so while useBytes is true the chars path is
         * never reached.
         */
        private var useChars: Boolean = true
        private var useBytes: Boolean = true

        @JvmStatic
        public fun initKeys() {
            keyBytes = ByteArray(0)
            keyOffset = 213
        }

        // Builds a short name from the key bytes into out[0].
        private fun buildString(first: Byte, step: Int, count: Byte, out: Array<Any?>) {
            val key = keyBytes
            // The output length is 1 minus twice count, and the first byte is first times 4 plus
            // 112. Each further byte adds the next key byte, starting at index 4 minus step times
            // 4. With count 0 the length is 1, so only the starting value is written and the key
            // is never read.
            var position = 4 - step * 4
            val size = 1 - count * 2
            var value = first * 4 + 112
            val result = ByteArray(size)
            var index: Int
            if (key == null) {
                val previous = position
                position++
                value += previous
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == size) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = key!![position]
                position++
                value += delta
                index = next
            }
        }

        // Decodes an obfuscated string into out[0] using the character table and reflectively loaded helpers.
        private fun decodeString(
            codes: IntArray?,
            chars: String?,
            offset: Int,
            text: String?,
            out: Array<Any?>,
        ) {
            val bytes = if (text != null) (text as java.lang.String).getBytes("") else null
            val charCodes = chars?.toCharArray()
            // The loops in the bytes and chars paths never advance state.index themselves; only
            // the reflected method, which receives state twice, can move it, so those loops end
            // only through that call.
            val state = DecodeState()
            var table = charTable
            if (table != null) {
                val length = table.size
                val converted = CharArray(length)
                var index = 0
                while (index < length) {
                    val tick = decodeTick + 125
                    decodeTock = tick % 128
                    if (tick % 2 == 0) {
                        val code = table[index]
                        val value: Char = try {
                            val arguments = arrayOf<Any?>(code.code)
                            val cache = ReflectionCache.methods
                            // The Method is looked up once under this key and cached, so later
                            // characters skip loadClass and getMethod.
                            var method = cache.get(568246513)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    KeyEvent.keyCodeFromString("") + 2318,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                    TextUtils.getCapsMode("", 0, 0) + 45
                                ) as Class<*>
                                val first = (keyOffset and 3).toByte()
                                val second = (first - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(first, second.toInt(), second, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(568246513, method)
                            }
                            (method as Method).invoke(null, *arguments) as Char
                        } catch (e: Throwable) {
                            // The cause of the wrapped exception is rethrown so the caller sees
                            // the underlying error; if there is no cause, the caught throwable is
                            // rethrown as it is.
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index = index ushr 1
                    } else {
                        val code = table[index]
                        val value: Char = try {
                            val arguments = arrayOf<Any?>(code.code)
                            val cache = ReflectionCache.methods
                            var method = cache.get(568246513)
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2318,
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    45 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                ) as Class<*>
                                val first = (keyOffset and 3).toByte()
                                val second = (first - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(first, second.toInt(), second, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(568246513, method)
                            }
                            (method as Method).invoke(null, *arguments) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index++
                    }
                }
                // Only the local reference is replaced, so every call remaps from the original
                // charTable.
                table = converted
            }
            val mask: Int = try {
                // The mask is taken once per call from seed, through a method cached under its own
                // key.
                val arguments = arrayOf<Any?>(seed)
                val cache = ReflectionCache.methods
                var method = cache.get(-851749484)
                if (method == null) {
                    val base = 1425 - Color.blue(0)
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        base,
                        (41065 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 54
                    ) as Class<*>
                    val first: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildString(first, first.toInt(), first, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, *arguments) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                state.limit = bytes!!.size
                val result = CharArray(state.limit)
                state.index = 0
                while (true) {
                    val index = state.index
                    var limit = state.limit
                    if (index >= limit) {
                        out[0] = String(result)
                        return
                    }
                    limit--
                    result[index] = (table!![bytes[limit - index] + offset].code - mask).toChar()
                    try {
                        val arguments = arrayOfNulls<Any>(2)
                        arguments[1] = state
                        arguments[0] = state
                        val cache = ReflectionCache.methods
                        var method = cache.get(1434593025)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 105,
                                (35617 - Color.red(0)).toChar(),
                                37 - (Process.myPid() shr 22)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, *arguments)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useChars) {
                state.limit = charCodes!!.size
                val result = CharArray(state.limit)
                state.index = 0
                val tick = decodeTock + 95
                decodeTick = tick % 128
                while (true) {
                    val index = state.index
                    var limit = state.limit
                    if (index >= limit) {
                        out[0] = String(result)
                        return
                    }
                    val nextTick = decodeTock + 85
                    decodeTick = nextTick % 128
                    limit--
                    result[index] = (table!![charCodes[limit - index].code - offset].code - mask).toChar()
                    try {
                        val arguments = arrayOfNulls<Any>(2)
                        arguments[1] = state
                        arguments[0] = state
                        val cache = ReflectionCache.methods
                        var method = cache.get(1434593025)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                105 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (KeyEvent.keyCodeFromString("") + 35617).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, *arguments)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This is reached only when both flags are false, and it requires codes to be
            // non-null. Here the index is advanced in place with no reflected call, and the codes
            // are still read back to front.
            state.limit = codes!!.size
            val result = CharArray(state.limit)
            state.index = 0
            val tick = decodeTock + 5
            decodeTick = tick % 128
            while (true) {
                var index = state.index
                var limit = state.limit
                if (index >= limit) {
                    break
                }
                limit--
                result[index] = (table!![codes[limit - index] - offset].code - mask).toChar()
                index++
                state.index = index
            }
            out[0] = String(result)
        }
    }
}
