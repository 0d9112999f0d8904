/*
 * Holds a deserialized production mobile key and renders it as text behind a label decoded at run
 * time. toString calls decodeString, which looks up helper methods by reflection, caches them in a
 * shared map under fixed integer keys, and invokes them to turn encoded chars into longs and then
 * into chars. decodeName builds helper method names, and advance moves the shared DecodeCursor.
 * Both decoding loops rely on the cursor being reset to zero before they start.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

data class MobileKeyConfig(
    @SerializedName("productionKeyMobile") val productionKeyMobile: MobileKey
) {
    /**
     * Decodes 53 chars from offset 0 with key 0, interns that label, then appends the key and a
     * closing parenthesis.
     */
    override fun toString(): String = decodeString(0.toChar(), 0, 53).intern() + productionKeyMobile + ")"

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val encodedChars = charArrayOf()
        private const val DECODE_KEY = -7341778491889179510L

        // Builds the name of a reflected helper method from nameBytes.
        private fun decodeName(lengthKey: Byte, seed: Byte, offset: Byte): String {
            // With lengthKey 0 the size is 1, so the loop stores the starting value once and
            // returns at index 0 without reading nameBytes.
            val size = 1 - lengthKey * 2
            val bytes = nameBytes
            var position = 4 - offset * 4
            var value = 102 - seed * 3
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null table rebuilds the starting value from position and last and shifts the read
            // position by one.
            if (bytes == null) {
                value = position - last
                position++
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff keeps each char in 0..255 instead of taking a negative
                    // code.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                index++
                value += -bytes!![position]
                position++
            }
        }

        // Decodes length chars of encodedChars starting at offset, using the given key and reflected helpers.
        @Suppress("UNCHECKED_CAST")
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            // Reflective calls wrap thrown errors, so the catch rethrows the cause when there is
            // one.
            try {
                val cursor = DecodeCursor()
                val values = LongArray(length)
                cursor.position = 0
                // The cache persists across calls, so each helper is looked up once and then
                // reused.
                val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                while (cursor.position < length) {
                    val index = cursor.position
                    val encoded = encodedChars[offset + index]
                    var charCode = cache[-1954120275]
                    if (charCode == null) {
                        charCode = (ReflectionCache.loadClass(412, '\u0000', 44) as Class<*>)
                            .getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType)
                        cache[-1954120275] = charCode
                    }
                    val codeValue = (charCode as Method).invoke(null, encoded.code) as Long

                    var mix = cache[472202916]
                    if (mix == null) {
                        mix = (ReflectionCache.loadClass(186, '\u0000', 38) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[472202916] = mix
                    }
                    // Mixes the char's long with its position, DECODE_KEY and the key's code.
                    values[index] = (mix as Method).invoke(null, codeValue, index.toLong(), DECODE_KEY, key.code) as Long
                    // Only advance moves the cursor, so the loop ends only if it steps forward.
                    advance(cursor, cache)
                }

                val chars = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    // Keeps the low 16 bits of each long as a char.
                    chars[index] = values[index].toInt().toChar()
                    advance(cursor, cache)
                }
                return String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Moves the cursor to the next position through a reflected helper.
        private fun advance(cursor: DecodeCursor, cache: MutableMap<Any?, Any?>) {
            // Looked up on first use and cached; the helper receives the cursor as both arguments.
            var step = cache[-1691766329]
            if (step == null) {
                step = (ReflectionCache.loadClass(1425, '\uA069', 54) as Class<*>)
                    .getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                cache[-1691766329] = step
            }
            (step as Method).invoke(null, cursor, cursor)
        }
    }
}
