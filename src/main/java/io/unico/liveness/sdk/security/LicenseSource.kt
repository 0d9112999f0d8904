/*
 * Gives two kinds of license source, a numeric asset id and a file path, each of whose toString
 * puts a label built at runtime in front of its value. The id variant builds its label one char at
 * a time: it masks each char with one of the first four chars and passes it to a helper. The path
 * variant reads pairs of ints as four-char blocks and runs each block through sixteen keyed
 * rounds. Both look up their helper methods by reflection once and keep them in the shared
 * ReflectionCache.methods map under fixed int keys. Failures from invoked helpers are rethrown as
 * their underlying cause.
 */
package io.unico.liveness.sdk.security

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.BlockState
import io.unico.internal.CharStream
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * A sealed class, so a when over LicenseSource that covers both variants needs no else branch.
 */
sealed class LicenseSource {

    /**
     * As a data class, equality and hashCode come from id alone.
     */
    data class LicenseAssetId(val id: Int) : LicenseSource() {
        override fun toString(): String {
            // With a zero measure spec the mode is UNSPECIFIED, so View.resolveSize returns 0 and
            // count is 1.
            return decode("", 1 - View.resolveSize(0, 0)) + id + ""
        }

        companion object {
            private val nameData = byteArrayOf()
            /**
             * The key has two uses: xored with a constant it seeds CharStream.prepare, and
             * unchanged it is the third argument of the per-char helper.
             */
            private val stringKey = 2686673644353352665L

            // Decodes an obfuscated string; the reflective helpers are looked up once and cached by key.
            private fun decode(data: String?, count: Int): String {
                // A null data gives a null source, which goes to prepare as is.
                val source = data?.toCharArray()
                val stream = CharStream()
                val chars = CharStream.prepare(stringKey xor 0x3aafdcb9cab8a846L, source, count)
                // Slots 0 to 3 act as a repeating mask and are not part of the output. The loop
                // starts at 4, so position % 4 always reads one of them. For example, position 6
                // mixes with chars[2].
                stream.position = 4
                while (stream.position < chars.size) {
                    val position = stream.position
                    // The offset is the index relative to the start of the kept text, so it is
                    // always position minus 4.
                    stream.offset = position - 4
                    // The char and its mask slot are read before the slot is overwritten below.
                    // The slot is never one of the mask chars, so the mask stays intact.
                    val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                    val offset = (position - 4).toLong()
                    val methods = ReflectionCache.methods
                    val decoded = try {
                        // On a cache miss the class is loaded and the Method is stored, so later
                        // chars and later calls skip reflection.
                        var method = methods[1498316305]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                1012 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 31
                            ) as Class<*>
                            val nameByte: Byte = 0
                            // The three Long parameters match the mixed value, the offset and
                            // stringKey passed on invoke.
                            method = type.getMethod(
                                decodeName(nameByte.toInt(), nameByte, nameByte),
                                Long::class.java, Long::class.java, Long::class.java
                            )
                            methods[1498316305] = method
                        }
                        (method as Method).invoke(null, mixed, offset, stringKey) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException. Rethrowing its cause brings up the original
                        // error, and e itself is thrown when there is no cause, as with a failed
                        // lookup.
                        throw e.cause ?: e
                    }
                    // The decoded char replaces the input char in place, so the result is built
                    // inside chars itself.
                    chars[position] = decoded
                    try {
                        var method = methods[-1689208409]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (19060 - TextUtils.indexOf("", '0', 0)).toChar(),
                                2948 - Color.blue(0),
                                44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[-1689208409] = method
                        }
                        (method as Method).invoke(null, stream, stream)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Drops the four mask chars at the front.
                return String(chars, 4, chars.size - 4)
            }

            /**
             * Builds a name from a start byte of seed * 4 + 112, then adds one nameData entry per
             * further byte. The call site passes zero seeds, which give a length of 1. The method
             * then returns after the first byte without reading nameData.
             */
            private fun decodeName(seed: Int, lengthSeed: Byte, offsetSeed: Byte): String {
                var value = seed * 4 + 112
                val length = lengthSeed * 4 + 1
                var offset = 3 - offsetSeed * 4
                val data = nameData
                val bytes = ByteArray(length)
                var index = 0
                while (true) {
                    // Offset is raised before any read, so with offsetSeed 0 the first entry read
                    // would be nameData[4].
                    offset++
                    bytes[index] = value.toByte()
                    if (++index == length) {
                        // Each byte becomes one char, as with a high byte of zero
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    value += data[offset]
                }
            }
        }
    }

    /**
     * As a data class, equality and hashCode come from path alone.
     */
    data class LicenseFilePath(val path: String) : LicenseSource() {
        override fun toString(): String {
            val data = intArrayOf()
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0f, so the sign term is 0 and count is 21, the number of
            // chars kept from the decoded text.
            val count = 21 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            return decode(data, count) + path + ""
        }

        companion object {
            private val nameData = byteArrayOf()
            private val keyData = intArrayOf()

            // Decodes an obfuscated string block by block; the reflective helpers are looked up once and cached by key.
            private fun decode(data: IntArray, count: Int): String {
                // BlockState carries index, left and right, and is passed by reference to each
                // helper so the helpers can read and change them.
                val state = BlockState()
                val block = CharArray(4)
                // Each int holds two 16-bit chars, so the output is twice as long as the input.
                val result = CharArray(data.size * 2)

                val firstKeys = keyData
                val firstTransformed = IntArray(firstKeys.size)
                for (index in firstKeys.indices) {
                    firstTransformed[index] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[1923097960]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (TextUtils.getOffsetAfter("", 0) + 36526).toChar(),
                                View.resolveSize(0, 0) + 100,
                                ExpandableListView.getPackedPositionType(0L) + 34
                            ) as Class<*>).getMethod("", Int::class.java)
                            methods[1923097960] = method
                        }
                        (method as Method).invoke(null, firstKeys[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the size of the first pass is used, so it sets the key array's length.
                val length = firstTransformed.size
                val keys = IntArray(length)

                // This second pass runs the same per-key transform again, and its results are what
                // become the round keys.
                val secondKeys = keyData
                val secondTransformed = IntArray(secondKeys.size)
                var keyIndex = 0
                while (keyIndex < secondKeys.size) {
                    secondTransformed[keyIndex] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[1923097960]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (36526 - View.MeasureSpec.getMode(0)).toChar(),
                                100 - View.resolveSizeAndState(0, 0, 0),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                            ) as Class<*>).getMethod("", Int::class.java)
                            methods[1923097960] = method
                        }
                        (method as Method).invoke(null, secondKeys[keyIndex]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keyIndex++
                }
                System.arraycopy(secondTransformed, 0, keys, 0, length)

                state.index = 0
                // Each block reads data[index] and data[index + 1], so data must have an even
                // length. The index is not advanced in this loop, so the helper at the end of each
                // block must do it.
                while (state.index < data.size) {
                    val index = state.index
                    val first = data[index]
                    // The high 16 bits give the first char and the low 16 bits the second. For
                    // example, 0x00410042 splits into codes 0x0041 and 0x0042.
                    val c0 = (first shr 16).toChar()
                    block[0] = c0
                    val c1 = first.toChar()
                    block[1] = c1
                    val c2 = (data[index + 1] shr 16).toChar()
                    block[2] = c2
                    val c3 = data[index + 1].toChar()
                    block[3] = c3
                    // Puts the two chars back together into the same 32-bit halves the ints held.
                    state.left = (c0.code shl 16) + c1.code
                    state.right = (c2.code shl 16) + c3.code
                    // The keys are shuffled before and after each block, so every block sees a
                    // different key order.
                    BlockState.shuffleKeys(keys)
                    // Each round xors left with a round key and maps it through roundValue and the
                    // helper. It then shifts the halves: the old right becomes left and the
                    // helper's output becomes right.
                    for (round in 0 until 16) {
                        state.left = state.left xor keys[round]
                        val input = BlockState.roundValue(state.left)
                        val output = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1053420058]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Color.alpha(0).toChar(),
                                    771 - View.resolveSizeAndState(0, 0, 0),
                                    View.combineMeasuredStates(0, 0) + 52
                                ) as Class<*>
                                // The single nameData[2] byte is used as all three seeds of
                                // decodeName.
                                val nameByte = nameData[2]
                                method = type.getMethod(
                                    decodeName(nameByte, nameByte.toInt(), nameByte.toShort()),
                                    Any::class.java, Int::class.java, Any::class.java, Any::class.java
                                )
                                methods[1053420058] = method
                            }
                            (method as Method).invoke(null, state, input, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = output
                    }
                    // After the rounds the halves swap once more and are xored with keys[16] and
                    // keys[17], so keys needs at least 18 entries.
                    val left = state.left
                    val right = state.right
                    val newRight = left xor keys[16]
                    state.right = newRight
                    val newLeft = right xor keys[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.shuffleKeys(keys)
                    // If index moves by two per block, the four chars land right after the
                    // previous block's, at 0, 4, 8 and so on.
                    val position = state.index
                    result[position * 2] = block[0]
                    result[position * 2 + 1] = block[1]
                    result[position * 2 + 2] = block[2]
                    result[position * 2 + 3] = block[3]
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[963877930]
                        if (method == null) {
                            // The first argument to loadClass comes from the sign of the uptime
                            // rather than from a literal.
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
                            method = (ReflectionCache.loadClass(
                                (uptimeSign - 1).toChar(),
                                ViewConfiguration.getScrollDefaultDelay() shr 16,
                                33 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[963877930] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Keeps the first count chars. String throws if count is larger than result.
                return String(result, 0, count)
            }

            /**
             * Builds a name from a start byte of seed * 3 + 65 and subtracts one nameData entry
             * per further byte. For example, if all seeds are -2, the length is 5, the first byte
             * is 59 and reading starts at offset 10. Length must be at least 1, which needs
             * lengthSeed of 0 or less.
             */
            private fun decodeName(seed: Byte, lengthSeed: Int, offsetSeed: Short): String {
                val data = nameData
                var value = seed * 3 + 65
                val length = 1 - lengthSeed * 2
                var offset = 4 - offsetSeed * 3
                val bytes = ByteArray(length)
                val last = length - 1
                var index = 0
                while (true) {
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // Each byte becomes one char, as with a high byte of zero
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    // Index is raised before the next byte is computed, so the first stored byte
                    // is the start value and each later byte reads nameData once.
                    index++
                    value = -data[offset] + value
                    offset++
                }
            }
        }
    }
}
