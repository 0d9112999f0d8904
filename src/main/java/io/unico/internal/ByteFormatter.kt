/*
 * Formats a single byte as text through a format pattern that decode produces at runtime. decode
 * builds a char array one position at a time and passes each char through a method found by
 * reflection through ClassResolver and cached by an integer key. It can then rotate and reverse
 * the array. A second cached method receives the shared DecoderState on each loop pass, and the
 * loops depend on it to move state.position forward. methodName supplies a reflected method name
 * built from nameTable.
 */
package io.unico.internal

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * The class implements (Byte) -> CharSequence, so callers can pass INSTANCE wherever such a
 * function is expected.
 */
internal class ByteFormatter : (Byte) -> CharSequence {
    override fun invoke(p1: Byte): CharSequence {
        return format(p1)
    }

    companion object {
        @JvmField
        val INSTANCE: ByteFormatter = ByteFormatter()

        // Key handed to the character transform while decoding hidden strings
        private const val DECODE_KEY = 951821378

        // Source bytes for the reflective method names
        private val nameTable = byteArrayOf()

        /**
         * The pattern is decoded and interned on every call. Locale.ROOT keeps the output the same
         * whatever the device locale is.
         */
        private fun format(value: Byte): CharSequence {
            val pattern = decode(
                3 - (ViewConfiguration.getTapTimeout() shr 16),
                83 - TextUtils.indexOf("", ""),
                "",
                false,
                4 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            ).intern()
            return String.format(Locale.ROOT, pattern, value)
        }

        // Decodes a hidden string; the resolved helpers transform each char and advance the state position
        private fun decode(shift: Int, offset: Int, encoded: String, reverse: Boolean, length: Int): String {
            val source = encoded.toCharArray()
            val state = DecoderState()
            var chars = CharArray(length)
            state.position = 0
            // This loop never changes position itself. It relies on the cached call taking state
            // to advance it, and index is read before that call.
            while (state.position < length) {
                val index = state.position
                state.current = source[index]
                // Each char is first shifted by offset. It is then replaced by the result of the
                // cached method, which receives the shifted code and DECODE_KEY.
                chars[index] = (offset + state.current.code).toChar()
                chars[index] = callCached(-1298020747, {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    (ClassResolver.resolve(
                        (10600 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        1321 - TextUtils.indexOf("", '0'),
                        elapsedCpuTime.sign + 37
                    ) as Class<*>).getMethod(methodName(0, 0, 0), Int::class.java, Int::class.java)
                }, chars[index].code, DECODE_KEY) as Char
                callCached(-964895320, {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    (ClassResolver.resolve(
                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 36526).toChar(),
                        100 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        34 - View.MeasureSpec.getSize(0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }, state, state)
            }
            // Rotates the chars left by shift. For example, with length 5 and shift 2, abcde
            // becomes cdeab: copy[2..4] moves to the front and copy[0..1] moves to the end. A
            // shift larger than length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                // A snapshot is needed because the source and destination ranges inside chars
                // would overlap.
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Writes the chars in reverse order into a fresh array, so cdeab becomes baedc. Here
            // too, position advances only through the cached call.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    reversed[state.position] = chars[length - state.position - 1]
                    callCached(-964895320, {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        (ClassResolver.resolve(
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 36526).toChar(),
                            99 - packedPosition.sign,
                            34 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }, state, state)
                }
                chars = reversed
            }
            return String(chars)
        }

        // Looks up a method once, caches it by key and invokes it statically, unwrapping the cause of failures
        private fun callCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                val cache = ClassResolver.methodCache
                // On a miss, lookup runs and its Method is stored, so later calls with the same
                // key skip reflection.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // The receiver is null, so the cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps failures of the invoked method, so rethrowing the cause
                // surfaces the original exception. When there is no cause, e itself is thrown.
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from the name table
        private fun methodName(seed: Int, count: Int, offset: Int): String {
            // The first char comes from seed alone. Each later char adds the next nameTable byte,
            // starting at offset*4+4, to a running value and keeps only its low 8 bits. With count
            // 0 the size is 1, so nameTable is never read.
            var value = seed * 2 + 106
            var index = offset * 4 + 4
            val size = count * 2 + 1
            val out = CharArray(size)
            var position = 0
            while (true) {
                out[position] = (value and 0xFF).toChar()
                position++
                if (position == size) return String(out)
                value += nameTable[index]
                index++
            }
        }
    }
}
