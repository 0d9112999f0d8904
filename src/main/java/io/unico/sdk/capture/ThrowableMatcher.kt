/*
 * Decides whether a throwable relates to any of three text patterns by checking the class names in
 * its stack trace, its message, and the stack trace of its direct cause. The companion's static
 * initializer builds the patterns once by running decrypt three times. It sets the name table and
 * key first, because decrypt and decodeName read them. decrypt resolves two helper methods by
 * reflection, keeps them in ReflectionCache.methodCache, and takes the name of one of them from
 * decodeName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class ThrowableMatcher {

    companion object {
        /**
         * Byte table that decodeName reads successive differences from; when it is null,
         * decodeName derives the first byte from position and length instead.
         */
        private var nameTable: ByteArray? = null

        /**
         * Passed as the second argument to the reflective transform for every character decrypt
         * produces.
         */
        private var decryptionKey = 0

        /**
         * The three decoded strings, interned; the order does not matter because matching is plain
         * substring containment.
         */
        private val patterns: List<String>

        /**
         * These two calls must come before any decrypt call, since decrypt and decodeName read the
         * key and table they set.
         */
        init {
            initNameTable()
            initDecryptionKey()

            // decrypt returns nothing; it writes its string into slot 0 of this one-element array,
            // which is cast back to String below.
            val first = arrayOfNulls<Any>(1)
            decrypt(
                false,
                Color.green(0) + 2,
                "",
                SystemClock.elapsedRealtimeNanos().sign + 7,
                TextUtils.indexOf("", "", 0, 0) + 201,
                first
            )

            val secondShift = MotionEvent.axisFromString("") + 19
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The sign of fraction yields -1, 0 or 1, which is subtracted from 28; for example, a
            // fraction of 0.0 gives a length of 28.
            val secondLength = 28 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
            val second = arrayOfNulls<Any>(1)
            decrypt(true, secondShift, "", secondLength, 202 - TextUtils.getTrimmedLength(""), second)

            val thirdShift = TextUtils.getCapsMode("", 0, 0) + 16
            val maxVolume = AudioTrack.getMaxVolume()
            // The same three-way sign test applies here, so a positive maximum volume gives a
            // length of 19.
            val thirdLength = 20 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val third = arrayOfNulls<Any>(1)
            decrypt(true, thirdShift, "", thirdLength, (ViewConfiguration.getEdgeSlop() shr 16) + 203, third)

            patterns = listOf(
                (first[0] as String).intern(),
                (second[0] as String).intern(),
                (third[0] as String).intern()
            )
        }

        /**
         * Returns true when the throwable's stack trace, its message or its cause's stack trace
         * mentions any of the known patterns.
         */
        @JvmStatic
        fun matches(throwable: Throwable): Boolean =
            stackTraceMatches(throwable) || messageMatches(throwable) || causeStackTraceMatches(throwable)

        @JvmStatic
        fun initDecryptionKey() {
            decryptionKey = -1987507774
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
        }

        /**
         * Matches when any frame's class name contains any pattern.
         */
        private fun stackTraceMatches(throwable: Throwable) =
            throwable.stackTrace.any { stack ->
                patterns.any { stack.className.contains(it) }
            }

        /**
         * A null message yields null from the safe call, and the == true comparison turns that
         * into no match.
         */
        private fun messageMatches(throwable: Throwable) =
            patterns.any { throwable.message?.contains(it) == true }

        /**
         * Only the immediate cause is inspected; causes further down the chain are not checked.
         */
        private fun causeStackTraceMatches(throwable: Throwable): Boolean {
            val cause = throwable.cause ?: return false
            val stackTrace = cause.stackTrace ?: return false

            for (element in stackTrace) {
                val any = patterns.any {
                    element.className.contains(it)
                }
                if (any) {
                    return true
                }
            }

            return false
        }

        /**
         * Decodes [encoded] into a string of [length] characters: each character is offset,
         * transformed through a reflectively resolved method, then optionally rotated by
         * [shift] and reversed. The result is stored in `out[0]`.
         */
        private fun decrypt(
            reverse: Boolean,
            shift: Int,
            encoded: String,
            length: Int,
            offset: Int,
            out: Array<Any?>
        ) {
            val source = encoded.toCharArray()
            val state = DecryptState()
            var result = CharArray(length)
            state.index = 0
            // state.index is not incremented in this loop; the loop ends only through the
            // reflectively invoked method changing it.
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                val cache = ReflectionCache.methodCache
                try {
                    // The cache is shared and keyed by fixed integers. On a miss, the owner class
                    // is loaded, the name comes from decodeName, a method taking two ints is
                    // resolved, and it is cached so later characters and calls skip the lookup.
                    var transform = cache[2143533142]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionForGroup(0).sign + 954,
                            ExpandableListView.getPackedPositionForGroup(0).sign.toChar(),
                            View.combineMeasuredStates(0, 0) + 79
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        transform = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache.put(2143533142, transform)
                    }
                    // A null receiver means a static method; its return value replaces the offset
                    // character written just above.
                    result[position] = (transform as Method).invoke(null, shifted.code, decryptionKey) as Char
                } catch (e: Throwable) {
                    // This unwraps the reflective wrapper so the underlying exception propagates;
                    // a throwable without a cause is rethrown as is.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[413938983]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            343 - (android.os.Process.myTid() shr 22),
                            TextUtils.getTrimmedLength("").toChar(),
                            TextUtils.getOffsetAfter("", 0) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(413938983, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // This rotates left by shift. For example, length 5, shift 2 and "abcde" give "cdeab".
            // A shift larger than length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }

            // Index i takes character length-1-i, so "cdeab" becomes "baedc"; the index again
            // advances through the cached reflective method.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var advance = cache[413938983]
                        if (advance == null) {
                            advance = (ReflectionCache.loadClass(
                                343 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                Color.blue(0) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(413938983, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }

            out[0] = String(result)
        }

        /** Builds a method name from [nameTable] and stores it in `out[0]`. */
        private fun decodeName(seed: Short, lengthSeed: Byte, start: Short, out: Array<Any?>) {
            // The value starts at 121 - seed*4 and the length is 1 - lengthSeed*4. decrypt passes
            // all zeros, which gives length 1 and last 0, so the loop stores one byte and returns
            // before reading the table.
            var value = 121 - seed * 4
            val length = 1 - lengthSeed * 4
            val table = nameTable
            var pos = 3 - start * 2
            val bytes = ByteArray(length)
            val last = length - 1
            if (table == null) {
                value = -last + pos
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                pos++
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one character, so the name has as many
                    // characters as bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the previous value minus table[pos], so the table holds
                // differences starting at index 4.
                val next = table!![pos]
                index++
                value = -next + value
            }
        }
    }
}
