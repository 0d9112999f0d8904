/*
 * Supplies the CaptureComponent for this package by looking up a CaptureDependency in the
 * ServiceLocator and wrapping it in DefaultCaptureComponent, failing with NotImplementedError when
 * none is registered. The object is itself a function, so invoke() routes to createComponent().
 * The failure text and the names of reflectively called helper methods are built at runtime by
 * decodeString() and decodeBytes(), which read tables that initKeyTable() and setUser() fill
 * during init. Mutable counters shared across calls pick branches by parity, so object state
 * steers each decoding run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * Implements () -> CaptureComponent so callers can use the object directly as a factory function.
 */
internal object ArgSlot14 : () -> CaptureComponent {
    /**
     * Key bytes that decodeBytes() adds step by step; initKeyTable() sets this to an empty array.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Masked with 0xbe in decodeString() to form the seed byte passed to decodeBytes().
     */
    private var keyOffset: Int = 0

    /**
     * Source table that decodeString() maps and slices; setUser() resets it to empty.
     */
    private var decodedChars: CharArray? = null

    // Counters used by decodeString()
    private var stateA: Int = 0
    /**
     * stateA and stateB feed each other modulo 128, and their parity picks branches in
     * decodeString().
     */
    private var stateB: Int = 1
    // Global variables used by invoke()
    private var invokeCounter: Int = 0
    private var invokeState: Int = 1

    /**
     * Tables must exist before any decoding runs; invokeState is fixed here at (0 + 39) % 128 =
     * 39, and this is its only write.
     */
    init {
        initKeyTable()
        setUser()
        val next = invokeCounter + 39
        invokeState = next % 128
    }

    /**
     * Reads offsets as [offset, length, flags, shiftAmount, multiplier], then maps the table,
     * slices it, optionally decodes each char against str's markers, rotates, reverses and adjusts
     * by flags, writing the final String into result[0].
     */
    private fun decodeString(str: String?, offsets: IntArray, reverse: Boolean, result: Array<Any?>) {
        var encodedBytes: ByteArray? = null
        // Only a non-null str enables the per-char stage below; its ISO-8859-1 bytes act as
        // per-position markers, and null skips that stage.
        if (str != null) {
            val next = stateB + 23
            stateA = next % 128
            encodedBytes = str.toByteArray(Charsets.ISO_8859_1)
        }

        // The cursor is a mutable object so the reflective helper can move it; the loops below
        // read index back after every write.
        val FlagsOrCount = DecodeCursor()
        val offset = offsets[0]
        val length = offsets[1]
        val flags = offsets[2]
        val shiftAmount = offsets[3]

        var charArray = decodedChars

        // Map every table entry through the reflectively loaded decoder; the shared table itself stays untouched
        if (charArray != null) {
            val newArray = CharArray(charArray.size)
            for (i in newArray.indices) {
                val original = charArray[i]
                val mapped = try {
                    val args = arrayOf<Any?>(original.code)
                    val cache = ReflectionCache.methodCache
                    // Each call site caches its Method under its own fixed key, so class loading
                    // and getMethod run only on the first lookup.
                    var method = cache[-741071399]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val decoderClass = ReflectionCache.loadClass(
                                1847 - ExpandableListView.getPackedPositionType(0L),
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 45
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes((keyOffset and 0xbe).toByte(), 0, 0, name)
                        method = decoderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-741071399] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the decoder's own error, and the throwable
                    // itself is rethrown when it has no cause.
                    throw e.cause ?: e
                }
                newArray[i] = mapped
            }
            charArray = newArray
        }

        // Slice decodedChars to [offset, offset + length)
        var chars = CharArray(length)
        // Requires offset + length to lie within the table, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(charArray, offset, chars, 0, length)

        // Run each char through one of two decoders, chosen by the marker bytes
        if (encodedBytes != null) {
            // When stateB is 1, next is 74, which is even, so decoding starts at index 0 with a
            // zero previous char; an odd value starts at index 1, seeds previous with 1 and leaves
            // filtered[0] as zero.
            val next = stateB + 73
            stateA = next % 128
            val filtered = CharArray(length)
            var previous: Char
            if (next % 2 != 0) {
                FlagsOrCount.index = 1
                previous = '\u0001'
            } else {
                FlagsOrCount.index = 0
                previous = '\u0000'
            }
            while (true) {
                val index = FlagsOrCount.index
                if (index >= length) {
                    chars = filtered
                    break
                }
                // A marker byte of 1 picks the first decoder and any other value picks the second;
                // markers are indexed by the cursor, so str must be at least length bytes long.
                if (encodedBytes[index].toInt() == 1) {
                    val current = chars[index]
                    val mapped = try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1630594109]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val decoderClass = ReflectionCache.loadClass(
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 653,
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    58 - Color.alpha(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(54, 0, 0, name)
                            method = decoderClass.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1630594109] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    filtered[index] = mapped
                } else {
                    val current = chars[index]
                    val mapped = try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[637854715]
                        if (method == null) {
                            val decoderClass = ReflectionCache.loadClass(
                                    1929 - ExpandableListView.getPackedPositionType(0L),
                                    (53091 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                    40 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = decoderClass.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[637854715] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    filtered[index] = mapped
                }
                // Each char is decoded against the previous output char, chaining results through
                // the string.
                previous = filtered[FlagsOrCount.index]
                // Advance the cursor through the reflectively loaded helper
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1724945334]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val helperClass = ReflectionCache.loadClass(
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 1969,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                35 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(53, 0, 0, name)
                        method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1724945334] = method
                    }
                    (method as Method).invoke(null, FlagsOrCount, FlagsOrCount)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        var position = 0

        // Rotate array if shiftAmount > 0
        if (shiftAmount > 0) {
            val temp = CharArray(chars.size)
            chars.copyInto(temp)

            // For "abcde" with shiftAmount 2, split is 3: "ab" moves to positions 3 to 4 and "cde"
            // to 0 to 2, giving "cdeab".
            val split = chars.size - shiftAmount
            // Move the first 'shiftAmount' elements to the end
            temp.copyInto(chars, destinationOffset = split, startIndex = 0, endIndex = shiftAmount)
            // Copy remaining elements from temp[shiftAmount:] to start
            temp.copyInto(chars, destinationOffset = 0, startIndex = shiftAmount, endIndex = chars.size)
        }

        // Reverse if needed
        if (reverse) {
            // Writes chars back to front, so "abc" with length 3 becomes "cba"; the cursor object
            // only mirrors the loop position.
            val reversed = CharArray(length)
            while (true) {
                FlagsOrCount.index = position
                position = FlagsOrCount.index
                if (position >= length) {
                    chars = reversed
                    break
                }
                val next = stateB + 93
                stateA = next % 128
                reversed[position] = chars[length - position - 1]
                position++
            }
        }

        // Apply flags-based decrement
        if (flags > 0) {
            // On each step the parity of stateA + 41 decides: an even value multiplies the char by
            // offsets[4] and stays on the same index, while an odd value subtracts flags and
            // advances, so with flags 3 an odd step turns 'd' into 'a'.
            var index = 0
            while (true) {
                FlagsOrCount.index = index
                index = FlagsOrCount.index
                if (index >= length) {
                    break
                }
                val next = stateA + 41
                stateB = next % 128
                if (next % 2 == 0) {
                    chars[index] = (chars[index].code * offsets[4]).toChar()
                    continue
                }
                chars[index] = (chars[index].code - flags).toChar()
                index++
            }
        }

        // Return as String
        result[0] = String(chars)
    }

    @JvmStatic
    fun setUser() {
        // Resets the table that decodeString() reads; init calls this after initKeyTable().
        decodedChars = charArrayOf()
    }

    fun createComponent(): CaptureComponent {
        // Casts the registry result to CaptureDependency and wraps it; a missing registration
        // falls through to the run block.
        return DependencyRegistry.lookup(CaptureDependency::class)
                ?.let { it as CaptureDependency }
                ?.let { DefaultCaptureComponent(it) }
                ?: run {
                    val simpleName = CaptureDependency::class.simpleName
                    val decoded = arrayOfNulls<Any>(1)
                    decodeString("", IntArray(0), true, decoded)
                    // The error message is the dependency's simple name followed by the decoded
                    // text, interned.
                    throw NotImplementedError(simpleName + (decoded[0] as String).intern())
                }
    }

    override fun invoke(): CaptureComponent {
        // With invokeState fixed at 39 by init, next is 126, which is even, so the created
        // component is returned and invokeCounter becomes 126.
        val next = invokeState + 87
        invokeCounter = next % 128
        if (next % 2 == 0) {
            return createComponent()
        }
        createComponent()
        throw NullPointerException()
    }

    /**
     * Builds 1 - 2s bytes: the first is 122 - b, and each later byte adds the next key byte, read
     * from index 4i + 4 onward; for example s = -1 yields 3 bytes, reading key bytes 4 and 5 when
     * i is 0.
     */
    private fun decodeBytes(b: Byte, s: Short, i: Int, result: Array<Any?>) {
        val shortIndex: Int = (1 - (s * 2))

        val temp = encodedBytes
        var counterA = (122 - b)
        var counterB = i * 4 + 4

        val byteArray = ByteArray(shortIndex)

        val last = shortIndex - 1
        var pos = 0

        // Without a key table the start value becomes last + 4i + 4 and the key index moves one
        // ahead.
        if (temp == null) {
            counterA = last + counterB
            counterB++
        }

        while (true) {
            byteArray[pos] = counterA.toByte()

            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the result has shortIndex
                // chars.
                result[0] = String(byteArray, Charsets.ISO_8859_1)
                return
            }

            pos++
            val step = temp!![counterB]
            counterB++
            counterA += step
        }
    }

    @JvmStatic
    fun initKeyTable() {
        // Runs first in init, because the decoding paths read encodedBytes and keyOffset.
        encodedBytes = byteArrayOf()
        keyOffset = 120
    }
}
