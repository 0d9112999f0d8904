/*
 * Wraps one nullable string as a capture parameter and exposes it as a one-entry map, as text, and
 * through value-based equality and hashing. The map key and the text prefix are built at runtime
 * by decode. decode gets a character array from CharCursor.prepare and runs each character through
 * a method that is found by reflection and cached in ReflectionCache.methods. The companion holds
 * counters shared by all instances, and each method steps them by fixed amounts modulo 128.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Every result depends only on value, so two instances with equal values behave the same.
 */
class CaptureParameter(private val value: String?) {
    fun toMap(): Map<String, Any?> {
        // The parity of the stepped counter selects which seed decode receives for the map key.
        val step = errorState + 117
        stateIndex = step % 128
        val keyOut = arrayOfNulls<Any>(1)
        if (step % 2 != 0) {
            // 'z' has no mirror, so its code is 122. An Int shift uses only the low five bits, so
            // the shift is 26 and the seed here is 0.
            decode("", 9 ushr AndroidCharacter.getMirror('z').code, keyOut)
        } else {
            // '0' has no mirror, so the seed is 49 - 48 = 1.
            decode("", 49 - AndroidCharacter.getMirror('0').code, keyOut)
        }
        // A null value still produces an entry, mapped from the decoded key.
        val map = mapOf((keyOut[0] as String).intern() to value)
        val check = stateIndex + 27
        errorState = check % 128
        if (check % 2 != 0) {
            return map
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val friction = ViewConfiguration.getScrollFriction()
        // The seed is the sign of the scroll friction, so it is one of -1, 0 or 1.
        val seed = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
        val prefixOut = arrayOfNulls<Any>(1)
        decode("", seed, prefixOut)
        // If value is null, string concatenation appends the text null.
        val text = (prefixOut[0] as String).intern() + value + ""
        val check = stateIndex + 7
        errorState = check % 128
        if (check % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        val step = stateIndex + 111
        errorState = step % 128
        val current = value
        var hash = 0
        // A null value hashes to 0. This is consistent with equals, which treats two null values
        // as equal.
        if (current != null) {
            hash = current.hashCode()
            val next = errorState + 49
            stateIndex = next % 128
        }
        return hash
    }

    override fun equals(other: Any?): Boolean {
        var state = stateIndex
        val step = state + 23
        errorState = step % 128
        if (step % 2 != 0) {
            if (this === other) {
                state += 3
                errorState = state % 128
                return true
            }
            if (other !is CaptureParameter) {
                return false
            }
            // Kotlin's != on String? calls equals and handles null, so two null values count as
            // equal.
            if (value != other.value) {
                val check = stateIndex + 99
                errorState = check % 128
                if (check % 2 != 0) {
                    return false
                }
                throw NullPointerException()
            }
            return true
        }
        throw NullPointerException()
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeState = 0
        private var decodeStateMirror = 1
        /**
         * stateIndex and errorState are shared by every instance, and each update keeps them in
         * 0..127.
         */
        private var stateIndex = 0
        private var errorState = 1
        private var decodeKey = -1490676486080625872L

        init {
            // Setting nameBytes to a non-null array means decodeName skips its null branch.
            nameBytes = byteArrayOf()
            nameSeed = 223
        }

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decode(source: String?, seed: Int, out: Array<Any?>) {
            var step = decodeState + 67
            decodeStateMirror = step % 128
            val input: CharArray? = source?.toCharArray()
            val cursor = CharCursor()
            val chars = CharCursor.prepare(decodeKey xor 0x9e339bfded3e5b77UL.toLong(), input, seed)
            // The loop starts at 4 because the first four chars of prepare's result form a block
            // that each later char is xored with.
            cursor.index = 4
            while (true) {
                val position = cursor.index
                if (position >= chars.size) {
                    break
                }
                step = decodeStateMirror + 99
                decodeState = step % 128
                // offset is the zero-based position in the output string and is passed to the
                // transform.
                cursor.offset = position - 4
                val offset = cursor.offset
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val args = arrayOf<Any?>(mixed, offset.toLong(), decodeKey)
                try {
                    val cache = ReflectionCache.methods
                    // The method is resolved once and cached under a fixed key, so later calls
                    // skip the class and name lookup.
                    var transform = cache[1091062713]
                    if (transform == null) {
                        val time = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            3162 - View.resolveSize(0, 0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            38 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        val longType = Long::class.javaPrimitiveType
                        transform = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                        cache[1091062713] = transform
                    }
                    // Invoking with a null receiver calls a static method, and its Char result
                    // replaces the char in place.
                    chars[position] = (transform as Method).invoke(null, *args) as Char

                    // Advances the cursor to the next character.
                    var advance = cache[27327316]
                    // The loop reads cursor.index on every pass, and only this call changes the
                    // cursor, so the loop ends only when it moves index past chars.size.
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3354,
                            TextUtils.indexOf("", "", 0).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 54
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // The cause is rethrown so that the error raised inside the invoked method
                    // reaches the caller instead of its reflective wrapper.
                    throw e.cause ?: e
                }
                step = decodeState + 81
                decodeStateMirror = step % 128
            }
            // The four-char leading block is dropped from the result.
            val result = String(chars, 4, chars.size - 4)
            step = decodeStateMirror + 43
            decodeState = step % 128
            out[0] = result
        }

        // Builds a reflective method name from nameBytes and stores it in out[0].
        private fun decodeName(lengthSeed: Int, indexSeed: Byte, valueSeed: Byte, out: Array<Any?>) {
            val source = nameBytes
            // decode passes all-zero seeds. That gives length 1 and last 0, so the loop writes one
            // byte and returns before reading source.
            val length = 1 - lengthSeed * 2
            var index = 4 - indexSeed * 2
            var value = valueSeed * 4 + 106
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no source array, value takes index, and index moves one step ahead.
            if (source == null) {
                value = index++ + value
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, 0..255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the running sum of source bytes read from index upward.
                // toByte keeps only the low eight bits.
                val delta = source!![index]
                index++
                value += delta
            }
        }
    }
}
