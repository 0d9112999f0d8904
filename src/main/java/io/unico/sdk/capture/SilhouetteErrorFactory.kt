/*
 * Supplies a CaptureComponent on request: invoking the object asks ServiceLocator for a registered
 * CaptureComponent and returns it, or throws NotImplementedError when none is found. The error
 * message joins the type's simple name with a string built by decodeChars. decodeChars shifts each
 * input character, passes it through a method found by reflection and cached in
 * ReflectionCache.methodCache, then may rotate and reverse the result. decodeBytes builds that
 * method's name from decodeTable. The counter fields are shared mutable state, and each call
 * updates them modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> CaptureComponent lets this object be passed wherever a no-argument factory
 * function is expected.
 */
internal object SilhouetteErrorFactory : () -> CaptureComponent {

    private var decodeTable: ByteArray? = null
    private var tableSeed = 0
    private var decodeKey = 0
    private var decodeCounterBase = 0
    private var decodeCounter = 1
    private var stateCounter = 0
    private var stateCounterNext = 1

    init {
        initDecodeTable()
        decodeCounterBase = 0
        decodeCounter = 1
        stateCounter = 0
        stateCounterNext = 1
        initDecodeKey()
        val step = stateCounterNext + 7
        // After init, stateCounter is (1 + 7) % 128 = 8.
        stateCounter = step.rem(128)
        val parity = step.rem(2)
    }

    fun initDecodeKey() {
        decodeKey = -1987507774
    }

    fun initDecodeTable() {
        decodeTable = byteArrayOf()
        tableSeed = 48
    }

    override fun invoke(): CaptureComponent {
        // Traced from the post-init state: stateCounterNext becomes 35 here, createError then sets
        // it to 39, and stateCounter ends at (39 + 73) % 128 = 112.
        var step = stateCounter + 27
        stateCounterNext = step.rem(128)
        var parity = step.rem(2)
        val createError = createError()
        step = stateCounterNext + 73
        stateCounter = step.rem(128)
        parity = step.rem(2)
        return createError
    }

    fun createError(): CaptureComponent {
        var step = stateCounter + 31
        stateCounterNext = step.rem(128)
        var parity = step.rem(2)
        val resolved = ServiceLocator.resolve(CaptureComponent::class)
        // A non-null lookup is cast and returned, and null selects the error branch.
        if (resolved != null) {
            step = stateCounter + 47
            stateCounterNext = step.rem(128)
            parity = step.rem(2)
            return resolved as CaptureComponent
        } else {
            val simpleName = CaptureComponent::class.simpleName
            val threadTime = SystemClock.currentThreadTimeMillis()
            // Maps the thread time to -1, 0 or 1, and only a positive value turns on the rotation
            // in decodeChars.
            val shift = if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1
            // Color.red(0) is 0, so 28 characters are requested.
            val length = Color.red(0) + 28
            val charsShift = 192 - ExpandableListView.getPackedPositionType(0L)
            val holder = arrayOfNulls<Any>(1)
            decodeChars(false, shift, "", length, charsShift, holder)
            throw NotImplementedError(simpleName + (holder[0] as String).intern())
        }
    }

    // Builds a string from the encoded characters and stores it in result[0].
    @JvmStatic
    private fun decodeChars(reverse: Boolean, shift: Int, text: String?, length: Int, charsShift: Int, result: Array<Any?>) {
        // A null text leaves chars null, so nothing backs the reads inside the loop.
        val chars = if (text != null) {
            val step = decodeCounterBase + 105
            decodeCounter = step.rem(128)
            val parity = step.rem(2)
            text.toCharArray()
        } else {
            null
        }
        val state = DecodeState()
        var decoded = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val step = decodeCounterBase + 69
            decodeCounter = step.rem(128)
            val parity = step.rem(2)
            val position = state.index
            // Records the raw character on the shared state before it is transformed.
            state.lastValue = chars!![position]
            // Adds charsShift to the code unit; for example, 65 with a shift of 192 gives 257.
            val shifted = (charsShift + state.lastValue.code).toChar()
            decoded[position] = shifted
            val key = decodeKey
            val cache = ReflectionCache.methodCache
            val charValue = try {
                // The reflective lookup runs only on a cache miss, so later iterations and calls
                // reuse the stored Method.
                var method = cache[2143533142]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 954,
                        TextUtils.getOffsetAfter("", 0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 80
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes(zero.toShort(), zero, zero.toInt(), nameHolder)
                    val name = nameHolder[0] as String
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[2143533142] = method
                }
                (method as Method).invoke(null, shifted.code, key) as Char
            } catch (th: Throwable) {
                // Rethrows the cause of an invocation failure so callers see the underlying
                // exception rather than the reflection wrapper.
                throw th.cause ?: th
            }
            // Overwrites the shifted character stored above with the reflective method's result.
            decoded[position] = charValue
            try {
                var advance = cache[413938983]
                if (advance == null) {
                    advance = (ReflectionCache.loadClass(
                        342 - TextUtils.indexOf("", '0'),
                        View.resolveSize(0, 0).toChar(),
                        83 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    cache[413938983] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        // Rotates left by shift; for example, with length 5 and shift 2, "abcde" becomes "cdeab"
        // because the first copy puts "ab" at the end and the second moves "cde" to the front.
        if (shift > 0) {
            state.shift = shift
            val buffer = CharArray(length)
            System.arraycopy(decoded, 0, buffer, 0, length)
            System.arraycopy(
                buffer,
                0,
                decoded,
                length - state.shift,
                state.shift
            )
            System.arraycopy(
                buffer,
                state.shift,
                decoded,
                0,
                length - state.shift
            )
        }
        if (reverse) {
            val step = decodeCounterBase + 35
            decodeCounter = step.rem(128)
            val charArray = CharArray(length)
            state.index = if (step % 2 != 0) 0 else 1
            while (state.index < length) {
                charArray[state.index] = decoded[length - state.index - 1]
                try {
                    val cache = ReflectionCache.methodCache
                    var advance = cache[413938983]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            343 - Drawable.resolveOpacity(0, 0),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            35 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // The reversed copy replaces decoded, so the result written below reflects both
            // rotation and reversal.
            decoded = charArray
        }
        result[0] = String(decoded)
    }

    // Builds a string from the byte table and stores it in result[0].
    @JvmStatic
    private fun decodeBytes(magic4Key: Short, delta: Byte, dataLength: Int, result: Array<Any?>) {
        // The index is incremented before each use, so with delta 0 the first table position
        // reached is 4.
        var index = 3 - delta * 2
        // Each unit of dataLength yields four bytes plus one, so a dataLength of 0 gives a single
        // byte.
        val size = dataLength * 4 + 1
        val table = decodeTable
        var key = magic4Key * 2 + 121
        val decoded = ByteArray(size)
        val indexBound = size - 1
        var decodedIndex = 0
        if (table == null) {
            // Without a table, the starting key is mirrored against the last index.
            key = indexBound - key
        }
        while (true) {
            // The byte at index 0 is written from the initial key alone, and each later byte
            // depends on the previous key.
            index++
            decoded[decodedIndex] = key.toByte()
            if (decodedIndex == indexBound) {
                // The deprecated String(bytes, hibyte) constructor makes each char's high byte
                // zero, taking its low byte from the stored byte.
                result[0] = java.lang.String(decoded, 0).toString()
                return
            }
            // When size is 1, the method returns before this point, so the table is never read.
            decodedIndex++
            key = -table!![index] + key
        }
    }
}
