/*
 * Exposes an integer held in an IntValueStore as a Double through the DoubleValueProvider
 * interface. readValue builds the storage key at call time with decodeString and asks the delegate
 * for that key. decodeString shifts each character, passes it through a method found by
 * reflection, and may then rotate and reverse the buffer. advance moves the shared DecodeState
 * through a second reflected method. Both Method objects are kept in ReflectionCache.methods under
 * fixed keys, so later calls reuse them.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

class StoredIntValueProvider(
    private val delegate: IntValueStore
) : DoubleValueProvider {
    /**
     * The key is rebuilt on every call, and intern() swaps it for the pooled String instance. A
     * null from the delegate passes through as null, and any int widens to Double exactly.
     */
    override fun readValue(): Double? =
        delegate.readInt(decodeString(false, 5, "", 17, 155).intern())?.toDouble()

    private companion object {
        // Second argument of the per-character transform
        private const val CHAR_KEY = -1987507818

        // Cache keys of the reflectively resolved decoder methods
        private const val TRANSFORM_METHOD_KEY = 2143533142
        private const val ADVANCE_METHOD_KEY = 413938983

        private val nameTable: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string: each char is offset and mapped through a reflective transform,
         * then the result is optionally rotated and reversed.
         */
        private fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, length: Int, offset: Int): String {
            val source = encoded?.toCharArray()
            val state = DecodeState()
            // Output size comes from length, not from the encoded text, so exactly length source
            // chars are read, indexed by state.index.
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i = state.index
                state.current = source!![i]
                // Each char is first shifted by offset; for example, offset 3 turns 'a' (97) into
                // 'd' (100).
                val shifted = (offset + state.current.code).toChar()
                result[i] = shifted
                val transformed: Char
                try {
                    val cache = ReflectionCache.methods
                    // The transform method is looked up by reflection only on a cache miss and is
                    // then stored for later chars and calls.
                    var transform = cache.get(TRANSFORM_METHOD_KEY)
                    if (transform == null) {
                        transform = (ReflectionCache.loadClass(954, '\u0000', 79) as Class<*>)
                            .getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(TRANSFORM_METHOD_KEY, transform)
                    }
                    transformed = (transform as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so callers see the exception thrown inside
                    // the invoked method.
                    throw e.cause ?: e
                }
                result[i] = transformed
                advance(state)
            }
            // Rotates left by rotation places; for example, with length 5 and rotation 2, "abcde"
            // becomes "cdeab". Rotation must not exceed length, or the copy ranges fall outside
            // the arrays.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                // The snapshot is needed because each of the two copies below reads positions that
                // the other overwrites.
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                // Steps with state.index and advance, as the first loop does; for example, "abc"
                // becomes "cba".
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    advance(state)
                }
                result = reversed
            }
            return String(result)
        }

        // Moves the decoder state to its next position through the reflectively resolved step method
        private fun advance(state: DecodeState) {
            try {
                val cache = ReflectionCache.methods
                var step = cache.get(ADVANCE_METHOD_KEY)
                if (step == null) {
                    step = (ReflectionCache.loadClass(343, '\u0000', 35) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    cache.put(ADVANCE_METHOD_KEY, step)
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the name table, one char per byte
        private fun decodeName(seed: Int, offset: Int, length: Int): String {
            var value = seed * 4 + 121
            val table = nameTable
            val size = length * 3 + 1
            // The table is read from index 4 - 2*offset, one byte for each output char after the
            // first, and the output holds length*3+1 chars.
            var position = 4 - offset * 2
            val bytes = ByteArray(size)
            var count = 0
            if (table == null) {
                value = -value + size
                position++
            }
            while (true) {
                bytes[count] = value.toByte()
                if (++count == size) {
                    // Masking with 0xff maps bytes to chars 0-255 instead of sign-extended
                    // negative codes.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each next value is the previous one minus the next table byte.
                value = -table!![position] + value
                position++
            }
        }
    }
}
