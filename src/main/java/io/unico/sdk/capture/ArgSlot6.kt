/*
 * Produces a CaptureEntryComponent on demand: a CaptureEntryDependency is looked up through
 * ServiceLocator and wrapped in DefaultCaptureEntry, and when none is registered a
 * NotImplementedError is thrown whose message is the dependency's simple name followed by text
 * built at runtime by decode. decode takes its character grid from table and its grid width from
 * encodedWidth, passes both through a static method found by reflection and cached in
 * ReflectionCache.methodCache, rewrites the encoded text two characters at a time, then XORs every
 * character. The companion's init block runs initKeys and initTable first, because decode and
 * decodeName read keyBytes, table and encodedWidth. Counters in the companion are stepped modulo
 * 128 by invoke and decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument function object; callers reach the shared INSTANCE and call invoke to get the
 * component.
 */
internal class ArgSlot6 : Lambda<CaptureEntryComponent>(0), Function0<CaptureEntryComponent> {

    /**
     * Returns exactly what getEntry returns; the counter updates around it do not change the
     * result. With callToggle at 1 after init, callCount becomes 16 and then 24.
     */
    override fun invoke(): CaptureEntryComponent {
        var step = callToggle + 15
        callCount = step % 128
        val entry = getEntry()
        step = callToggle + 23
        callCount = step % 128
        return entry
    }

    fun getEntry(): CaptureEntryComponent {
        // A null result means nothing is registered for CaptureEntryDependency, which leads to the
        // throwing path below.
        val dependency = ServiceLocator.resolve(CaptureEntryDependency::class)
        if (dependency != null) {
            return DefaultCaptureEntry(dependency as CaptureEntryDependency)
        }
        val simpleName = CaptureEntryDependency::class.simpleName
        // getDefaultSize with size 0 and an unspecified spec returns 0, and normalizeMetaState(0)
        // returns 0, so length is 28 and shift is 82.
        val length = 28 - View.getDefaultSize(0, 0)
        val shift = (82 - KeyEvent.normalizeMetaState(0)).toByte()
        val message = arrayOfNulls<Any>(1)
        decode(length, "", shift, message)
        // decode returns its text through the one-slot array; a null simpleName becomes the text
        // "null" in the concatenation.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {
        /**
         * Delta bytes read by decodeName to build method names.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        /**
         * Character grid that decode maps and indexes as rows of width characters.
         */
        private var table: CharArray? = null
        /**
         * Raw width value that decode maps through the reflective method before using it as the
         * grid width.
         */
        private var encodedWidth = '\u0000'
        private var cipherCount = 0
        private var cipherToggle = 0
        /**
         * callCount and callToggle are stepped by invoke and by the init block; cipherCount and
         * cipherToggle are stepped by decode.
         */
        private var callCount = 0
        private var callToggle = 0

        @JvmField
        val INSTANCE: ArgSlot6

        /**
         * Keys and table must be set before INSTANCE exists, so no decode call can see unset
         * fields.
         */
        init {
            initKeys()
            cipherCount = 0
            cipherToggle = 1
            callCount = 0
            callToggle = 1
            initTable()
            INSTANCE = ArgSlot6()
            // callCount was just reset to 0, so step is 17, which is odd, and the throw below is
            // not taken.
            val step = callCount + 17
            callToggle = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an encoded string with a digraph table whose key and width are resolved reflectively.
        private fun decode(length: Int, encoded: String?, shift: Byte, result: Array<Any?>) {
            var step = cipherToggle + 89
            val counter = step % 128
            cipherCount = counter
            val chars: CharArray?
            if (encoded != null) {
                step = counter + 11
                cipherToggle = step % 128
                if (step % 2 == 0) {
                    chars = encoded.toCharArray()
                    71 / 0
                } else {
                    chars = encoded.toCharArray()
                }
            } else {
                chars = null
            }
            // Shared scratch object: it carries the current pair index, both characters, and the
            // row and column values that the pair stage reads.
            val state = ResultCamera()
            var key = table
            // Each grid character is replaced by the Char that the reflective method returns for
            // its code, giving a mapped copy that replaces key.
            if (key != null) {
                val size = key.size
                val decodedKey = CharArray(size)
                var position = 0
                while (position < size) {
                    step = cipherCount + 45
                    cipherToggle = step % 128
                    val decoded = try {
                        val arguments = arrayOf<Any?>(key[position].code)
                        val cache = ReflectionCache.methodCache
                        // The cache key means the class is loaded and the name decoded only on the
                        // first lookup; the width lookup below uses the same key, so whichever
                        // runs first stores the method for both.
                        var method = cache[-852166558]
                        if (method == null) {
                            val uptime = SystemClock.elapsedRealtimeNanos()
                            // elapsedRealtimeNanos is positive on a running clock, so the first
                            // argument is 1425; resolveOpacity(0, 0) and Color.blue(0) are both 0.
                            val type = ReflectionCache.loadClass(
                                1426 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                (Drawable.resolveOpacity(0, 0) + 41065).toChar(),
                                Color.blue(0) + 54
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            cache[-852166558] = method
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the exception the target
                        // threw.
                        throw e.cause ?: e
                    }
                    decodedKey[position] = decoded
                    position++
                    step = cipherToggle + 13
                    cipherCount = step % 128
                }
                key = decodedKey
            }
            // Grid width: encodedWidth mapped through the same reflective method, then used
            // through its code in every row and column calculation.
            val width = try {
                val arguments = arrayOf<Any?>(encodedWidth.code)
                val cache = ReflectionCache.methodCache
                var method = cache[-852166558]
                if (method == null) {
                    val scale = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        1425 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41065).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.java)
                    cache[-852166558] = method
                }
                (method as Method).invoke(null, *arguments) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val end: Int
            // An even length is handled entirely as pairs; for an odd length the last character is
            // taken aside, so length 5 gives end 4, pairs at 0 and 2, and index 4 shifted down on
            // its own.
            if (length % 2 == 0) {
                end = length
            } else {
                step = cipherCount + 115
                cipherToggle = step % 128
                if (step % 2 == 0) {
                    end = length + 49
                    output[end] = (chars!![end].code % shift).toChar()
                } else {
                    end = length - 1
                    output[end] = (chars!![end].code - shift).toChar()
                }
            }
            // The pair loop runs only when at least one full pair exists before end.
            if (end > 1) {
                state.index = 0
                step = cipherToggle + 21
                cipherCount = step % 128
                while (true) {
                    val pair = state.index
                    if (pair >= end) {
                        break
                    }
                    step = cipherCount + 97
                    cipherToggle = step % 128
                    state.first = chars!![pair]
                    state.second = if (step % 2 == 0) chars[pair shr 1] else chars[pair + 1]
                    // Two equal characters skip the grid and are each shifted down by shift.
                    if (state.first != state.second) {
                        val cache = ReflectionCache.methodCache
                        // The result of this call is compared with secondColumn, which is read
                        // from state after the call, so the state fields as they stand afterwards
                        // choose among the three cases.
                        val firstResult = try {
                            val arguments = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method = cache[-1316062875]
                            if (method == null) {
                                val timeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 342,
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                    83 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>
                                val intType = Int::class.java
                                val parameterTypes = arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                method = type.getMethod("", *parameterTypes)
                                cache[-1316062875] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // In this case the first output character comes from a second reflective
                        // lookup, and the second from the cell at secondRow and secondColumn; with
                        // width 5, row 2 and column 3 that cell is 13.
                        if (firstResult == secondColumn) {
                            val secondResult = try {
                                val arguments = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = cache[-1139171801]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        711 - TextUtils.indexOf("", '0', 0, 0),
                                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 64743).toChar(),
                                        66 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(first, second.toInt(), second.toInt(), name)
                                    val methodName = name[0] as String
                                    val intType = Int::class.java
                                    val parameterTypes = arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = type.getMethod(methodName, *parameterTypes)
                                    cache[-1139171801] = method
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val pairIndex = state.index
                            output[pairIndex] = key!![secondResult]
                            output[pairIndex + 1] = key[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one cell left and wrap; adding width
                            // before subtracting keeps the value non-negative, so column 0 of
                            // width 5 becomes 4.
                            if (firstRow == secondRow) {
                                state.start = (state.start + width.code - 1) % width.code
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val pairIndex = state.index
                                output[pairIndex] = key!![firstRow * width.code + state.start]
                                output[pairIndex + 1] = key[secondRow * width.code + state.secondColumn]
                            } else {
                                val secondIndex = secondRow * width.code + state.start
                                val pairIndex = state.index
                                output[pairIndex] = key!![firstRow * width.code + secondColumn]
                                output[pairIndex + 1] = key[secondIndex]
                            }
                        }
                    } else {
                        output[pair] = (state.first.code - shift).toChar()
                        output[pair + 1] = (state.second.code - shift).toChar()
                    }
                    // Moves to the next pair; the loop ends once index reaches end.
                    state.index += 2
                }
            }
            step = cipherToggle + 103
            cipherCount = step % 128
            var position = 0
            while (position < length) {
                // Every output character, including an odd tail, is XORed with the same constant
                // after the pair stage.
                output[position] = (output[position].code xor 0x359a).toChar()
                position++
            }
            // Result goes back through the caller's one-slot array, not as a return value.
            result[0] = String(output)
        }

        @JvmStatic
        fun initTable() {
            // Read by decode, so this must run before any decode call; the init block ensures it.
            table = charArrayOf()
            encodedWidth = '\u68ce'
        }

        // Builds a short method name from the key bytes, one byte per character.
        private fun decodeName(first: Byte, second: Int, third: Int, result: Array<Any?>) {
            // third sets the name length and first sets the start offset in keyBytes; with third 0
            // the size is 1, so one byte is written and the loop returns before reading keyBytes.
            val size = third * 4 + 1
            var position = 4 - first * 4
            var value = 101 - second * 3
            val source = keyBytes
            val bytes = ByteArray(size)
            var written: Int
            // Without keyBytes, the start position and value are advanced once before writing.
            if (source == null) {
                val previous = position
                position++
                value += previous
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                // The byte is written before the length check, so the first byte is the start
                // value and each later byte adds one more delta from keyBytes.
                bytes[written] = value.toByte()
                if (next == size) {
                    // Each byte is read as unsigned, so every character falls between 0 and 255.
                    result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = source!![position]
                position++
                value += delta
                written = next
            }
        }

        @JvmStatic
        fun initKeys() {
            // Runs first in the init block, so keyBytes is set before decodeName can read it.
            keyBytes = byteArrayOf()
            keySeed = 251
        }
    }
}
