/*
 * Holds a response model whose single body field is filled by Gson from the "body" JSON key, with
 * equality and hashing based on that field. Its toString puts a runtime-built label before the
 * body. The label comes from decode, which walks the input characters one by one. For each
 * character it calls four reflectively located static methods that share one state object, and it
 * caches each Method under a fixed integer key. methodName supplies the names of three of those
 * methods.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

class isTemporarilyDetached {
    @SerializedName("body")
    private var bodyValue: dispatchFinishTemporaryDetach? = null

    val body: dispatchFinishTemporaryDetach?
        get() = bodyValue

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is isTemporarilyDetached) {
            return false
        }

        val antiFraudeResult = other

        // Kotlin's == compares the two bodies with the body type's equals, and two null bodies
        // count as equal.
        return bodyValue == antiFraudeResult.bodyValue
    }

    override fun hashCode(): Int {
        return bodyValue!!.hashCode()
    }

    override fun toString(): String {
        // Shifting the tap timeout right by 16 adds zero for any timeout below 65536, so the
        // constant alone becomes the amount added to the third table character in decode.
        val shift = (ViewConfiguration.getTapTimeout() shr 16) + 1821455964
        val seed = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val out = arrayOfNulls<Any>(1)
        decode("\u0000\u0000\u0000\u0000", shift, "", seed, "", out)
        // decode leaves its text in out[0], which is interned and then joined with the body, and a
        // null body appears as the text null.
        return (out[0] as String).intern() + bodyValue + ""
    }

    companion object {
        /**
         * Each of the three key constants is XORed with this mask inside decode before it is mixed
         * into an output character.
         */
        private const val KEY_MASK = -0x5511e9ecee1fb798L
        private const val NAME_SEED = 177
        private const val LONG_KEY = -6129937771644565400L
        private const val INT_KEY = 299911272
        private const val CHAR_KEY = '\u9105'
        /**
         * methodName reads this step table only when the requested name is longer than one byte.
         */
        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Decodes an obfuscated string literal, resolving the mixing steps reflectively;
         * the decoded text is stored in out[0].
         */
        private fun decode(table: String, shift: Int, data: String, seed: Char, keyText: String, out: Array<Any?>) {
            val key = keyText.toCharArray()
            val encoded = data.toCharArray()
            val tableChars = table.toCharArray()
            val state = ErrorBio()
            val keyCopy = CharArray(key.size)
            val tableCopy = CharArray(tableChars.size)
            System.arraycopy(key, 0, keyCopy, 0, key.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // Only the first key character is mixed with seed and only the third table character
            // is shifted, so the key needs at least one character and the table at least three.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val result = CharArray(encoded.size)
            // This state field is the loop position, and because the same state object goes to
            // each reflective call, those methods see the current index.
            state.AcessoBioListener = 0
            while (state.AcessoBioListener < encoded.size) {
                // Once a Method is resolved it is stored under a fixed integer key, so the class
                // lookup and getMethod run once and later characters reuse the cached Method.
                val cache = ReflectionCache.valueOf
                val tableIndex = try {
                    var first = cache.get(1654971293)
                    if (first == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            1094 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            (13107 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 102
                        ) as Class<*>
                        // NAME_SEED 177 and 7 gives base 1 and offset 0, so methodName builds a
                        // one-byte name.
                        val base = (NAME_SEED and 7).toByte()
                        val offset = (base - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(base.toInt(), offset.toShort(), offset, name)
                        first = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(1654971293, first)
                    }
                    (first as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws, so the underlying cause is
                    // rethrown when present.
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var second = cache.get(1611408395)
                    if (second == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        second = (ReflectionCache.onUserClosedCameraManually(
                            105 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (Color.argb(0, 0, 0, 0) + 35617).toChar(),
                            37 - Color.alpha(0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1611408395, second)
                    }
                    (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key slot is the position modulo 4, and its character code is scaled by 32718
                // before being passed on.
                val scaledKey = keyCopy[state.AcessoBioListener % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var third = cache.get(-1984982868)
                    if (third == null) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            1571 - ExpandableListView.getPackedPositionChild(0L),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 50
                        ) as Class<*>
                        val base = 2.toByte()
                        val offset = (base - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(base.toInt(), offset.toShort(), offset, name)
                        third = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1984982868, third)
                    }
                    (third as Method).invoke(null, state, scaledKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val scaledEntry = keyCopy[keyIndex].code * 32718
                val entryChar = tableCopy[tableIndex]
                val mixed = try {
                    var fourth = cache.get(-926706974)
                    if (fourth == null) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            411 - TextUtils.indexOf("", '0'),
                            Color.blue(0).toChar(),
                            43 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val base = 0.toByte()
                        val offset = base
                        val name = arrayOfNulls<Any>(1)
                        methodName(base.toInt(), offset.toShort(), offset, name)
                        fourth = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-926706974, fourth)
                    }
                    (fourth as Method).invoke(null, scaledEntry, entryChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tableCopy[keyIndex] = mixed
                // This state field is read after the reflective calls and copied into the key, so
                // later positions use an updated key.
                val keyChar = state.onSystemChangedTypeCameraTimeoutFaceInference
                keyCopy[keyIndex] = keyChar
                val position = state.AcessoBioListener
                val mixedKey = (keyChar.code xor encoded[position].code).toLong() xor (LONG_KEY xor KEY_MASK)
                // The output character is the XOR of the key character, the encoded character and
                // three masked constants, cut to 16 bits by toChar.
                result[position] = ((INT_KEY.toLong() xor KEY_MASK).toInt().toLong() xor mixedKey xor
                        (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing through the state field keeps this loop and the reflective methods on
                // the same position.
                state.AcessoBioListener = position + 1
            }
            out[0] = String(result)
        }

        /** Builds the name of a reflectively resolved method; the result is stored in out[0]. */
        private fun methodName(base: Int, offset: Short, count: Byte, out: Array<Any?>) {
            // Length is 1 - count * 4, and every call here passes count 0, so length is 1 and the
            // loop stores one byte and returns before reading nameBytes.
            val length = 1 - count * 4
            var position = 3 - offset * 3
            // The first byte is base + 109, so base 2 gives 111, stored as its low eight bits.
            var value = base + 109
            val source = nameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // A null table raises the starting value by the last index.
            if (source == null) {
                value += last
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the character with the same code in the range 0
                    // to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte adds the next table entry to the running value, and with offset
                // 0 the first entry read is at index 4.
                val step = source!![position]
                index++
                value += step
            }
        }
    }
}
