/*
 * Wraps a nullable Long and exposes it as a value, a one-entry map, a string and through
 * value-based equality. Map keys and string prefixes are produced at runtime by decode, which
 * shifts each input character, passes it through a reflectively resolved transform, then
 * optionally rotates and reverses the buffer. Reflected methods are looked up through
 * ReflectionCache once per integer key and reused. Companion counters stepSeed, stepState,
 * decodeStepSeed and decodeStepState are shared by every instance and are rewritten on most calls;
 * their parity picks the branch in toMap, toString and decode.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * Value-equal holder: two instances with the same Long, including both null, compare equal and
 * hash alike.
 */
class LongEntry(private val value: Long?) {

    // Builds a single-entry map whose key is decoded at runtime.
    fun toMap(): Map<String, Any?> {
        // The parity of stepSeed + 71 selects between two parameter sets for decode; each set
        // derives its rotation, length and offset from platform calls whose results are folded to
        // -1, 0 or 1 by comparison.
        val step = stepSeed + 71
        stepState = step % 128
        val key: Any?
        if (step % 2 != 0) {
            val maxVolume = AudioTrack.getMaxVolume()
            val rotation = 4 / (if (maxVolume > 2.0f) 1 else if (maxVolume == 2.0f) 0 else -1)
            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(1)
            val length = 1 ushr (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)
            val elapsed = SystemClock.elapsedRealtime()
            val offset = 19009 shl (if (elapsed < 1L) -1 else if (elapsed == 1L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decode(true, rotation, "", length, offset, out)
            key = out[0]
        } else {
            val maxVolume = AudioTrack.getMaxVolume()
            val rotation = 4 + (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val length = 6 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)
            val elapsed = SystemClock.elapsedRealtime()
            val offset = 142 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decode(false, rotation, "", length, offset, out)
            key = out[0]
        }
        // The decoded key is cast to String and interned; the wrapped value, possibly null,
        // becomes the single entry's value.
        return mapOf((key as String).intern() to value)
    }

    /**
     * The counter updates on each return path do not influence the result, which depends only on
     * identity, type and the wrapped value.
     */
    override fun equals(other: Any?): Boolean {
        val step = stepSeed + 119
        val state = step % 128
        stepState = state
        if (this === other) {
            return true
        }
        if (other !is LongEntry) {
            val next = state + 35
            stepSeed = next % 128
            return false
        }
        // Long? inequality uses equals on the boxed values, so two null values count as equal and
        // reach the true branch.
        if (value != other.value) {
            stepSeed = (stepState + 69) % 128
            return false
        }
        stepSeed = (stepState + 37) % 128
        return true
    }

    override fun hashCode(): Int {
        val value = this.value
        val hashCode: Int
        // A null value hashes to 0 and a non-null one uses Long.hashCode, matching equals so equal
        // entries share a hash.
        if (value != null) {
            hashCode = value.hashCode()
        } else {
            val step = stepSeed + 111
            val state = step % 128
            stepState = state
            hashCode = 0
            stepSeed = (state + 119) % 128
        }
        return hashCode
    }

    /**
     * The writes to stepState only move the shared counter; the returned value is the field
     * unchanged.
     */
    fun value(): Long? {
        val seed = stepSeed
        stepState = (seed + 21) % 128
        val value = this.value
        stepState = (seed + 79) % 128
        return value
    }

    override fun toString(): String {
        val rotation = 2 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val length = (ViewConfiguration.getTouchSlop() shr 8) + 15
        val offset = 129 - Drawable.resolveOpacity(0, 0)
        val out = arrayOfNulls<Any>(1)
        decode(true, rotation, "", length, offset, out)
        // The decoded prefix is joined with the value by string templating, so a null value
        // appears as the text null.
        val text = (out[0] as String).intern() + value + ""
        val step = stepSeed + 55
        stepState = step % 128
        if (step % 2 != 0) {
            // Deliberately throws ArithmeticException on this path.
            83 / 0
            return text
        }
        return text
    }

    companion object {
        /**
         * Delta table read by decodeName; it is set to an empty array by initDecodeTables during
         * companion initialization.
         */
        private var decodeDeltas: ByteArray? = null
        private var decodeSeed: Int = 0
        private var decodeStepState: Int = 0
        private var decodeStepSeed: Int = 0
        private var stepState: Int = 0
        private var stepSeed: Int = 0
        /**
         * Second argument passed to the reflected per-character transform in decode; fixed once in
         * the companion initializer.
         */
        private var charKey: Int = 0

        /**
         * initDecodeTables runs before the counters are assigned, so decodeDeltas is non-null
         * before any decode or decodeName call.
         */
        init {
            initDecodeTables()
            decodeStepState = 0
            decodeStepSeed = 1
            stepState = 0
            stepSeed = 1
            charKey = -1987507834
        }

        // Shifts, transforms, rotates and optionally reverses the encoded characters;
        // the transformation steps are resolved reflectively and cached.
        @JvmStatic
        private fun decode(reverse: Boolean, rotation: Int, encoded: String?, length: Int, offset: Int, out: Array<Any?>) {
            // Each output slot is first written with the shifted character and then overwritten
            // with the transformed one.
            val source = encoded?.toCharArray()
            val state = DecoderState()
            var result = CharArray(length)
            state.index = 0
            // The loop body never increments state.index itself; the loop only advances if the
            // reflected method invoked with state at the end of each pass changes it.
            while (state.index < length) {
                val index = state.index
                state.current = source!![index]
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val cache = ClassResolver.methodCache
                val transformed: Char
                try {
                    // The first lookup resolves the owner class through ClassResolver, reads the
                    // method name from decodeName and stores the Method under this key so later
                    // characters skip the lookup.
                    var method = cache[2143533142]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ClassResolver.resolve(
                            954 - View.combineMeasuredStates(0, 0),
                            (1 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar(),
                            Process.getGidForName("") + 80
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2143533142] = method
                    }
                    // A static method taking two ints is invoked with the shifted character code
                    // and charKey, and its boxed Char result is used as the character.
                    transformed = (method as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the target method's own exception to callers.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var method = cache[413938983]
                    if (method == null) {
                        method = (ClassResolver.resolve(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 343,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            35 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A positive rotation turns the buffer left by that many places: for length 5,
            // rotation 2, "abcde" becomes "cdeab", because copy[0..1] lands at the end and
            // copy[2..4] at the start. Zero or negative rotation leaves the buffer as is.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                // Both arms of this parity test allocate the same size, so only the counter update
                // matters here.
                val step = decodeStepSeed + 91
                decodeStepState = step % 128
                val reversed = if (step % 2 != 0) CharArray(length) else CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val innerStep = decodeStepSeed + 15
                    decodeStepState = innerStep % 128
                    // On even innerStep the character is taken from the mirrored position, so
                    // "cdeab" becomes "baedc"; each pass again relies on the reflected call to
                    // advance state.index.
                    if (innerStep % 2 != 0) {
                        reversed[index] = result[(length shr index) + 0]
                        try {
                            val cache = ClassResolver.methodCache
                            var method = cache[413938983]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                method = (ClassResolver.resolve(
                                    TextUtils.getOffsetBefore("", 0) + 343,
                                    (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                    83 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[413938983] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        reversed[index] = result[length - index - 1]
                        try {
                            val cache = ClassResolver.methodCache
                            var method = cache[413938983]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                method = (ClassResolver.resolve(
                                    342 - TextUtils.indexOf("", '0'),
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                    35 - (KeyEvent.getMaxKeyCode() shr 16)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[413938983] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                decodeStepState = (decodeStepSeed + 33) % 128
                // The reversed buffer replaces result, so the string written to out reflects
                // rotation followed by reversal.
                result = reversed
            }
            out[0] = String(result)
        }

        // Rebuilds a method name from a start value and the delta table.
        @JvmStatic
        private fun decodeName(start: Byte, lengthParam: Int, indexParam: Int, out: Array<Any?>) {
            // The three arguments are scaled into a byte count, a delta-table index and a starting
            // byte; with all zero, length is 1, index 3 and current 121.
            val length = 1 - lengthParam * 2
            var index = 3 - indexParam * 4
            var current = 121 - start * 3
            val deltas = decodeDeltas
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            // Only when the delta table is absent is current also adjusted by the index; both
            // paths start filling at position 0.
            if (deltas == null) {
                current += index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = current.toByte()
                val next = position + 1
                // The loop exits after writing the last byte, so with length 1 it returns on the
                // first pass without reading the delta table.
                if (position == last) {
                    // The hibyte constructor of java.lang.String builds each char from a byte's
                    // unsigned value with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                current += deltas!![index]
                position = next
            }
        }

        /**
         * Resets decodeDeltas to an empty array and decodeSeed to 66; called by the companion
         * initializer before any decoding.
         */
        @JvmStatic
        fun initDecodeTables() {
            decodeDeltas = byteArrayOf()
            decodeSeed = 66
        }
    }
}
