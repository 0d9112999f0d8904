/*
 * Holds a set of nullable capture metadata fields with value-based equality and hashing, and
 * builds its text form from labels decoded at call time. toString gets each label from one of two
 * decoders: decodeChars runs a keyed pass over each char, and decodeIndexed slices a shared char
 * table and reorders the slice. Each step is a static helper method found by reflection.
 * invokeCached resolves it once and stores it in the shared method cache, so later calls skip the
 * lookup. decodeMethodName builds the helper names, and the decode loops rely on helpers to
 * advance their cursors.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import java.util.Objects
import io.unico.sdk.capture.ReflectionCache as MethodCache
import io.unico.sdk.capture.Counter as IndexCursor
import io.unico.sdk.capture.LongCipherState as KeyedCursor

/**
 * Every property is nullable; most are mutable JVM fields, while rate and level are read-only once
 * constructed.
 */
class CaptureMetadata private constructor(
    @JvmField var id: String?,
    @JvmField var value: Double?,
    @JvmField var name: String?,
    @JvmField var status: String?,
    @JvmField var capture: String?,
    val rate: Double?,
    val level: Double?,
    @JvmField var type: String?,
    @JvmField var tag: String?,
    @JvmField var amount: Double?,
    @JvmField var message: String?,
) {
    /**
     * Starts every property as null; because rate and level are vals, instances made this way keep
     * them null.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureMetadata) return false
        // Doubles are compared boxed, as Double.equals does
        if (id != other.id) return false
        // Boxed comparison treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode below, so equal objects hash alike.
        if (!Objects.equals(value, other.value)) return false
        if (name != other.name) return false
        if (status != other.status) return false
        if (capture != other.capture) return false
        if (!Objects.equals(rate, other.rate)) return false
        if (!Objects.equals(level, other.level)) return false
        if (type != other.type) return false
        if (tag != other.tag) return false
        if (!Objects.equals(amount, other.amount)) return false
        return message == other.message
    }

    override fun hashCode(): Int {
        // Folds fields in declaration order with multiplier 31, and a null field adds 0. With only
        // id set to a string whose hash is h, the result is h times 31 to the tenth power,
        // wrapping on Int overflow.
        var result = id?.hashCode() ?: 0
        result = result * 31 + (value?.hashCode() ?: 0)
        result = result * 31 + (name?.hashCode() ?: 0)
        result = result * 31 + (status?.hashCode() ?: 0)
        result = result * 31 + (capture?.hashCode() ?: 0)
        result = result * 31 + (rate?.hashCode() ?: 0)
        result = result * 31 + (level?.hashCode() ?: 0)
        result = result * 31 + (type?.hashCode() ?: 0)
        result = result * 31 + (tag?.hashCode() ?: 0)
        result = result * 31 + (amount?.hashCode() ?: 0)
        result = result * 31 + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Interning makes repeated calls share one pooled label instance, but decoding still runs
        // on every call.
        val idLabel = decodeChars("", 31397).intern()
        val valueLabel = decodeChars("", 3733).intern()
        val nameLabel = decodeChars("", 42787).intern()
        val statusLabel = decodeIndexed(intArrayOf(), true, null).intern()
        val captureLabel = decodeIndexed(intArrayOf(), true, "").intern()
        val rateLabel = decodeIndexed(intArrayOf(), true, "").intern()
        val levelLabel = decodeIndexed(intArrayOf(), true, "").intern()
        val typeLabel = decodeIndexed(intArrayOf(), false, "").intern()
        val tagLabel = decodeIndexed(intArrayOf(), false, "").intern()
        val amountLabel = decodeIndexed(intArrayOf(), false, "").intern()
        val messageLabel = decodeIndexed(intArrayOf(), false, "").intern()
        // Labels and values alternate in field order, and a null field appears as the text null.
        return idLabel + id + valueLabel + value + nameLabel + name + statusLabel + status +
               captureLabel + capture + rateLabel + rate + levelLabel + level + typeLabel + type +
               tagLabel + tag + amountLabel + amount + messageLabel + message + ""
    }

    companion object {
        /**
         * Byte table read by decodeMethodName, where each byte is subtracted from the running
         * value to form the next name byte.
         */
        private val methodNameTable: ByteArray? = byteArrayOf()
        /**
         * Masked with 0xe and 0xf to give the name offsets 2 and 3 used by mixFlagged and
         * advanceCursor.
         */
        private const val NAME_SEED = 131
        /**
         * XORed with a second constant in decodeChars to form the mask applied to every decoded
         * char value.
         */
        private const val CHAR_KEY = 2211950276509768613L
        /**
         * Shared char table that decodeIndexed maps through a helper before slicing.
         */
        private val encodedChars: CharArray? = charArrayOf()

        /** Looks up a helper method in the shared cache, resolving it on first use, and invokes it statically. */
        private fun invokeCached(cacheKey: Int, vararg args: Any?, resolve: () -> Method): Any? {
            try {
                val methods = MethodCache.methods
                var method = methods[cacheKey]
                // On a cache miss the resolved method is stored under cacheKey, so resolve runs
                // only until the first store succeeds.
                if (method == null) {
                    method = resolve()
                    methods[cacheKey] = method
                }
                // A null receiver means the resolved method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception; a throwable without a
                // cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        private fun decodeStep(ch: Char, state: KeyedCursor): Long {
            // The state object is passed as both the second and third argument, and the Long
            // result is masked further in decodeChars.
            return invokeCached(-36932451, ch.code, state, state) {
                (MethodCache.loadClass(2064, 12642.toChar(), 92) as Class<*>)
                    .getMethod(decodeMethodName(49, 0, -1), Int::class.java, Any::class.java, Any::class.java)
            } as Long
        }

        private fun advanceState(state: KeyedCursor) {
            // decodeChars depends on this call to move state.index forward; without it, its loops
            // never end.
            invokeCached(-682507279, state, state) {
                (MethodCache.loadClass(1033, 35043.toChar(), 60) as Class<*>)
                    .getMethod(decodeMethodName(48, 0, -1), Any::class.java, Any::class.java)
            }
        }

        private fun mapTableChar(ch: Char): Char {
            // Maps one table char through a one-argument helper that takes the char code.
            return invokeCached(-741071399, ch.code) {
                (MethodCache.loadClass(1847, 0.toChar(), 46) as Class<*>)
                    .getMethod(decodeMethodName(0, 0, -1), Int::class.java)
            } as Char
        }

        private fun mixFlagged(ch: Char, previous: Char): Char {
            return invokeCached(-1630594109, ch.code, previous.code) {
                // 131 and 0xe gives 2, so size is 0 and start is -1, which makes decodeMethodName
                // return a one-byte name.
                val offset = (NAME_SEED and 0xe).toByte()
                val size = (offset - 2).toByte()
                (MethodCache.loadClass(654, 0.toChar(), 58) as Class<*>)
                    .getMethod(
                        decodeMethodName(offset.toInt(), size.toInt(), (size - 1).toByte().toInt()),
                        Int::class.java,
                        Int::class.java
                    )
            } as Char
        }

        private fun mixPlain(ch: Char, previous: Char): Char {
            return invokeCached(637854715, ch.code, previous.code) {
                (MethodCache.loadClass(1929, 53091.toChar(), 40) as Class<*>)
                    .getMethod(decodeMethodName(56, 0, -1), Int::class.java, Int::class.java)
            } as Char
        }

        private fun advanceCursor(cursor: IndexCursor) {
            // The mixing loop in decodeIndexed ends only because this helper moves cursor.index.
            invokeCached(-1724945334, cursor, cursor) {
                // 131 and 0xf gives 3, so size is 0 and start is -1.
                val offset = (NAME_SEED and 0xf).toByte()
                val size = (offset - 3).toByte()
                (MethodCache.loadClass(1969, 0.toChar(), 36) as Class<*>)
                    .getMethod(
                        decodeMethodName(offset.toInt(), size.toInt(), (size - 1).toByte().toInt()),
                        Any::class.java,
                        Any::class.java
                    )
            }
        }

        /** Decodes a string char by char through the loaded helper, keyed by [key]. */
        private fun decodeChars(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = KeyedCursor()
            // The key is stored on the state before the first step, so every step receives it
            // through the state object.
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // First pass turns each char into a Long. An empty input skips both loops and yields
            // an empty string.
            while (state.index < chars.size) {
                val index = state.index
                values[index] = decodeStep(chars[index], state) xor (CHAR_KEY xor 0x825e8db4d170438cuL.toLong())
                advanceState(state)
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Second pass narrows each Long to Int and then to Char, keeping only the low 16
                // bits.
                result[index] = values[index].toInt().toChar()
                advanceState(state)
            }
            return String(result)
        }

        /**
         * Cuts a slice out of the shared char table and unscrambles it: per-char mixing chosen by [mask],
         * rotation, optional reversal and a final subtraction, all driven by [params].
         */
        private fun decodeIndexed(params: IntArray, reverse: Boolean, mask: String?): String {
            // A null mask turns off per-char mixing; otherwise each mask byte selects the mixer
            // for the char at the same index.
            val flags = if (mask != null) (mask as java.lang.String).getBytes("") else null
            val cursor = IndexCursor()
            // params must hold at least four entries: start, length, shift and rotation.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            if (table != null) {
                val mapped = CharArray(table.size)
                // The whole table is mapped before slicing, so the slice is taken from mapped
                // chars.
                for (i in table.indices) {
                    mapped[i] = mapTableChar(table[i])
                }
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (flags != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    // Byte 1 picks mixFlagged and any other value picks mixPlain. previous is the
                    // last mixed output, which chains each char to the one before it.
                    mixed[index] = if (flags[index].toInt() == 1) {
                        mixFlagged(chars[index], previous)
                    } else {
                        mixPlain(chars[index], previous)
                    }
                    previous = mixed[cursor.index]
                    advanceCursor(cursor)
                }
                chars = mixed
            }
            // Left-rotates by rotation: with length 5 and rotation 2, positions 0 to 4 holding a b
            // c d e become c d e a b.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so swapping these steps would change the output.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    reversed[index] = chars[length - index - 1]
                    cursor.index = index + 1
                }
                chars = reversed
            }
            // Subtracts shift from every char code; for example, code 100 with shift 3 becomes 97.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    chars[index] = (chars[index].code - shift).toChar()
                    cursor.index = index + 1
                }
            }
            return String(chars)
        }

        /** Builds a helper method name from [methodNameTable]. */
        private fun decodeMethodName(offset: Int, size: Int, start: Int): String {
            // The first name byte is offset + 66. Every call here passes size 0, so length is 1
            // and the loop returns after storing that byte, without reading the table.
            var value = offset + 66
            val table = methodNameTable
            val length = size * 4 + 1
            var position = start + 4
            val bytes = ByteArray(length)
            var index = 0
            // With no table, the first byte comes from position minus length instead of from
            // offset.
            if (table == null) {
                value = -length + position
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                val b = table!![position]
                index = next
                value = -b + value
            }
        }
    }
}
