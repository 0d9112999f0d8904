/*
 * Holds an upload retry configuration (attempt count and timeout), rejects out-of-range values at
 * construction, and renders itself as text. toString gets its prefix and separator text from
 * decodeString at runtime. decodeString reads the companion's tables and calls three helper
 * methods that it looks up reflectively. It caches each Method in ReflectionCache under an integer
 * key, so the lookup runs only on first use. decodeMethodName produces those method names from
 * stringBytes, which the companion init fills before any call. All companion fields are mutable
 * state shared by every instance.
 */
package io.unico.liveness.sdk.customization

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.DecodeState
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

data class OzUploadMediaSettings(
    val attemptsCount: Int,
    val attemptsTimeout: Long
) {

    init {
        // Only attemptsCount 1..5 and a non-negative attemptsTimeout pass; for example (3, 0) is
        // accepted, while (0, 1000), (6, 1000) and (2, -1) throw.
        if (attemptsTimeout < 0L || attemptsCount > 5 || attemptsCount < 1) {
            throw IllegalArgumentException()
        }
    }

    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Each argument mixes a constant with a platform value such as a ViewConfiguration timeout
        // shifted right by 16 or the sign of the scroll friction. intern() makes repeated toString
        // calls share one String instance.
        val prefix = decodeString(
            (ViewConfiguration.getLongPressTimeout() shr 16).toByte(),
            TextUtils.indexOf("", '0', 0, 0) - 90,
            1459499526 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1),
            -704508300 - Color.green(0),
            (46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort()
        ).intern()
        val count = attemptsCount
        val separator = decodeString(
            (-1 - TextUtils.lastIndexOf("", '0')).toByte(),
            -91 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            1459499561 - Color.green(0),
            Color.red(0) - 704508335,
            (((Process.getThreadPriority(0) + 20) shr 6) - 81).toShort()
        ).intern()
        // The output is prefix, count, separator, timeout and a closing parenthesis, in that
        // order.
        return prefix + count + separator + attemptsTimeout + ")"
    }

    companion object {
        /**
         * Only decodeMethodName reads this field; initStringBytes sets it to an empty array.
         */
        private var stringBytes: ByteArray? = null
        private var stringSeed = 0
        /**
         * Stays null here and is read only on branches where the byte table is null.
         */
        private var shortTable: ShortArray? = null
        private val KEY_A = 1484169223
        private val KEY_B = -243831386
        private val KEY_C = -662004697
        /**
         * Starts as an empty, non-null array, so decodeString's null checks take the byte-table
         * branches.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        /**
         * Every use XORs with this 64-bit value and then truncates to Int, Short or Byte, so only
         * its low bits reach the results.
         */
        private val XOR_KEY = 0xe5833e7ef1776dfcUL.toLong()

        init {
            // Runs before any companion method, so stringBytes is non-null when decodeMethodName
            // first reads it.
            initStringBytes()
        }

        @JvmStatic
        fun initStringBytes() {
            stringBytes = ByteArray(0)
            stringSeed = 244
        }

        // Decodes an obfuscated string from the key tables, using dynamically loaded helper methods
        @JvmStatic
        private fun decodeString(key: Byte, offset: Int, start: Int, seed: Int, delta: Short): String {
            // The state object carries index, current, previous and count between the third helper
            // call and the character loop below.
            val state = DecodeState()
            val builder = StringBuilder()
            // The first helper maps (offset, KEY_B) to a length. A result of -1 means the length
            // must be read from a table instead.
            var length = try {
                var method = ReflectionCache.methods[-2063850973]
                if (method == null) {
                    val ownerKey = (46516 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                    val ownerOffset = (Process.myPid() shr 22) + 2441
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        ownerKey,
                        ownerOffset,
                        (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 38
                    ) as Class<*>
                    val nameStart: Byte = -1
                    val name = decodeMethodName(nameStart.toInt(), (nameStart.toInt() and 0xe).toByte(), 0)
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-2063850973] = method
                }
                (method as Method).invoke(null, offset, KEY_B) as Int
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the underlying cause is rethrown to keep
                // the caller's exception type. If there is no cause, the wrapper itself is thrown.
                throw e.cause ?: e
            }
            val fromByteTable = length == -1
            if (fromByteTable) {
                var table = byteTable
                if (table != null) {
                    // Every element goes through the second helper into a new array. Only the
                    // local reference changes, and byteTable itself is left as it was.
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        val element = table[index]
                        val value = try {
                            var method = ReflectionCache.methods[1677967710]
                            if (method == null) {
                                val ownerKey = (Color.rgb(0, 0, 0) + 16814308).toChar()
                                val ownerOffset = 1717 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    ownerKey,
                                    ownerOffset,
                                    32 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                                ) as Class<*>
                                val nameStart: Byte = -1
                                val nameOffset = (nameStart + 1).toByte()
                                val name = decodeMethodName(nameStart.toInt(), nameOffset, nameOffset.toShort())
                                method = owner.getMethod(name, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[1677967710] = method
                            }
                            (method as Method).invoke(null, element.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                if (table != null) {
                    val tableIndex = try {
                        var method = ReflectionCache.methods[-2063850973]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 46517).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2441,
                                ExpandableListView.getPackedPositionChild(0L) + 39
                            ) as Class<*>
                            val nameStart: Byte = -1
                            val name = decodeMethodName(nameStart.toInt(), (nameStart.toInt() and 0xe).toByte(), 0)
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-2063850973] = method
                        }
                        (method as Method).invoke(null, start, KEY_A) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The index comes from the first helper applied to (start, KEY_A). The byte is
                    // XORed and offset by a KEY_B-derived amount, and the result is truncated to a
                    // byte, so the length falls in -128..127.
                    length = ((byteTable!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() +
                            (KEY_B.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // This path mirrors the byte path but uses shortTable and truncates to a
                    // short.
                    length = ((shortTable!![start + (KEY_A.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (KEY_B.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all of the work and returns an empty string.
            if (length > 0) {
                val base = start + length - 2 + (KEY_A.toLong() xor XOR_KEY).toInt()
                // The read position starts one slot higher when the length came from the byte
                // table.
                state.index = base + if (fromByteTable) 1 else 0
                // The third helper receives the state, seed, KEY_C and the builder. Its return
                // value is cast to StringBuilder, and state.current is appended as the first
                // character.
                val result = try {
                    var method = ReflectionCache.methods[2015480015]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 33717).toChar(),
                            (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 2002,
                            32 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val nameStart: Byte = -1
                        val name = decodeMethodName(nameStart.toInt(), (nameStart.toInt() and 0xd).toByte(), 0)
                        method = owner.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods[2015480015] = method
                    }
                    (method as Method).invoke(null, state, seed, KEY_C, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    // This produces an XORed local copy only; the loop below reads byteTable
                    // directly again.
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val useByteTable = table != null
                state.count = 1
                // This loop adds length minus 1 characters while walking the index downward. Each
                // character is the previous character's code plus ((table value + delta),
                // truncated, XOR key). For example, a length of 3 appends the helper's character
                // and then reads index and index-1.
                while (state.count < length) {
                    if (useByteTable) {
                        val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The builder holds the first character plus the loop's characters, or nothing when
            // length was not positive.
            return builder.toString()
        }

        // Builds a reflective method name from the string bytes
        @JvmStatic
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeMethodName(start: Int, offset: Byte, length: Short): String {
            // The size is 1 - 4*length. Every call shown passes length 0, which gives a one-byte
            // result.
            var position = start + 4
            val size = 1 - length * 4
            var value = 122 - offset * 4
            val source = stringBytes
            val result = ByteArray(size)
            var index = -1
            // With size 1, last is 0, so the first pass writes value and returns at once.
            // stringBytes is never indexed, which is why an empty array is enough here.
            val last = size - 1
            if (source == null) {
                // When source is null, the final offset is added up front and the write index
                // starts again at -1.
                value += last
                index = -1
            }
            while (true) {
                index++
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // The deprecated String(byte[], hibyte) constructor turns each byte into a
                    // char whose high byte is 0, which is why the DEPRECATION warning is
                    // suppressed.
                    return java.lang.String(result, 0).toString()
                }
                // For longer names, each further byte equals the previous value plus the next
                // source byte, read from start+5 onward.
                value = source!![position] + value
            }
        }
    }
}
