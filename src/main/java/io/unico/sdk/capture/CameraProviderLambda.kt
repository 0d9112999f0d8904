/*
 * Supplies a CaptureComponent as a zero-argument function: invoke calls provide, which asks
 * ServiceLocator for a CaptureDependency and wraps it in CaptureComponentImpl. When no dependency
 * is registered, provide builds an error message from the dependency's simple name plus text
 * produced by decodeString, then throws NotImplementedError. decodeString and methodName turn the
 * stored key table and byte array into text, and the helper methods they call are found by
 * reflection and cached in ReflectionCache.methods under fixed integer keys. The init blocks must
 * run before any decoding so that encodedBytes, keyChars and keyChar are set, and the
 * stateA/stateB and flagA/flagB counters are shared by every call.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

object CameraProviderLambda : Lambda<CaptureComponent>(0), () -> CaptureComponent {
    /**
     * Byte source read by methodName as a running sum; set only by initEncoded.
     */
    private var encodedBytes: ByteArray? = null
    private var seed: Int = 0
    private var keyChar: Char = '\u0000'
    /**
     * Substitution table for decodeString; it is read as a grid whose row width is the code of the
     * mapped keyChar.
     */
    private var keyChars: CharArray? = null

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this runs before
     * stateA through flagB are initialized.
     */
    init {
        initEncoded()
    }

    private var stateA: Int = 0
    private var stateB: Int = 1
    private var flagA: Int = 0
    private var flagB: Int = 1

    init {
        initKeys()
        // With flagB starting at 1, flagA becomes (1 + 65) % 128 = 66.
        flagA = (flagB + 65) % 128
    }

    override operator fun invoke(): CaptureComponent {
        // Each counter is kept in 0..127 by taking the sum modulo 128; for example, with flagB =
        // 1, counter is 68 and flagA becomes 68.
        val counter = flagB + 67
        flagA = counter % 128
        val component: CaptureComponent
        if (counter % 2 == 0) {
            component = provide()
        } else {
            component = provide()
            63 / 0
        }
        val next = flagA + 99
        flagB = next % 128
        if (next % 2 != 0) {
            return component
        }
        throw NullPointerException()
    }

    fun provide(): CaptureComponent {
        // A null result means nothing is registered for CaptureDependency, so control falls
        // through to the error path.
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureComponentImpl(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        // The length and skew are fixed constants offset by TextUtils results and are passed
        // unchanged to decodeString.
        val length = TextUtils.indexOf("", "") + 28
        val skew = (78 - TextUtils.indexOf("", "")).toByte()
        val out = arrayOfNulls<Any>(1)
        decodeString(length, "", skew, out)
        // The message is the dependency's simple name followed by the decoded text, interned
        // before use.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes an obfuscated string into out[0]: a digraph substitution over the key table, then an XOR mask.
    private fun decodeString(length: Int, string: String, skew: Byte, out: Array<Any?>) {
        // The source is consumed two characters at a time, with a single trailing character
        // handled separately.
        val source = string.toCharArray()
        val state = ResultCamera()
        // Each table entry is mapped through a reflected static Int-to-Char method into a fresh
        // copy, so keyChars itself is left unchanged; the counter's parity picks whether copying
        // starts at index 0 or 1.
        var table: CharArray? = keyChars
        if (table != null) {
            val counter = stateB + 77
            stateA = counter % 128
            val size: Int
            val copy: CharArray
            var i: Int
            if (counter % 2 != 0) {
                size = table.size
                copy = CharArray(size)
                i = 1
            } else {
                size = table.size
                copy = CharArray(size)
                i = 0
            }
            while (i < size) {
                val c = table[i]
                val charValue = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-852166558]
                    // The reflected method is resolved once per key: its class comes from
                    // ReflectionCache.loadClass, its name from methodName, and it is stored back
                    // under the same key for later calls.
                    if (method == null) {
                        val classIndex = 1424 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val classKey = (View.MeasureSpec.getSize(0) + 41065).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            classIndex, classKey,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 54
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(low.toShort(), high.toShort(), high.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-852166558] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap failures, so the cause is rethrown to surface the
                    // underlying exception instead of the wrapper.
                    throw e.cause ?: e
                }
                copy[i] = charValue
                i++
            }
            table = copy
        }
        // keyChar goes through the same cached mapping, and the code of the result serves as the
        // grid width in every row * width + column index below.
        val charValue = try {
            val methods = ReflectionCache.methods
            var method = methods[-852166558]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    View.combineMeasuredStates(0, 0) + 1425,
                    (41065 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 54
                ) as Class<*>
                val low: Byte = -1
                val high = (low + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                methodName(low.toShort(), high.toShort(), high.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-852166558] = method
            }
            (method as Method).invoke(null, keyChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val end: Int
        // With an odd length, the last character has no partner and is shifted back by skew alone;
        // for length 5, end is 4, decoded[4] = source[4] - skew, and the pairs are 0-1 and 2-3.
        if (length % 2 != 0) {
            end = length - 1
            decoded[end] = (source[end].code - skew).toChar()
            val counter = stateB + 109
            stateA = counter % 128
        } else {
            end = length
        }
        if (end > 1) {
            // The loop state lives in a ResultCamera so that the reflected helpers can read and
            // update index, row, column, otherRow and start.
            state.index = 0
            while (true) {
                var index = state.index
                if (index >= end) {
                    break
                }
                val c = source[index]
                state.first = c
                val c1 = source[index + 1]
                state.second = c1
                // A pair of identical characters skips the table lookup and is shifted by skew
                // instead.
                if (c == c1) {
                    val counter = stateB + 13
                    stateA = counter % 128
                    if (counter % 2 != 0) {
                        decoded[index] = (c.code % skew).toChar()
                        decoded[index shr 1] = (c1.code shl skew.toInt()).toChar()
                    } else {
                        decoded[index] = (c.code - skew).toChar()
                        index++
                        decoded[index] = (c1.code - skew).toChar()
                    }
                } else {
                    val methods = ReflectionCache.methods
                    // The reflected helper receives the shared state and the grid width several
                    // times, and its Int result is compared with state.column to choose between
                    // the two lookup cases below.
                    val position = try {
                        val args = arrayOf<Any?>(
                            state,
                            state,
                            charValue.code,
                            state,
                            state,
                            charValue.code,
                            state,
                            state,
                            charValue.code,
                            state,
                            state,
                            charValue.code,
                            state
                        )
                        // The parameter list passed to getMethod must match the args array element
                        // for element (Object, Object, int, repeated), or the lookup fails.
                        var method = methods[-1316062875]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val classIndex = 343 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            val classKey = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                classIndex, classKey,
                                35 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                *arrayOf<Class<*>?>(
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                            )
                            methods[-1316062875] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val column = state.column
                    // When the helper's result equals state.column, a second reflected helper
                    // supplies the table index of the first output character.
                    if (position == column) {
                        val counter = stateA + 97
                        stateB = counter % 128
                        val other = try {
                            val args = arrayOf<Any?>(
                                state,
                                state,
                                charValue.code,
                                charValue.code,
                                state,
                                state,
                                charValue.code,
                                charValue.code,
                                state,
                                charValue.code,
                                state
                            )
                            var method = methods[-1139171801]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    713 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                    (64743 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                    66 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                ) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                methodName(low.toShort(), high.toShort(), high + 1, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    *arrayOf<Class<*>?>(
                                        Any::class.java,
                                        Any::class.java,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Any::class.java,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Int::class.javaPrimitiveType,
                                        Any::class.java
                                    )
                                )
                                methods[-1139171801] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The second character comes from otherRow at the current column; with
                        // width 5, otherRow 2 and column 3, the index is 2 * 5 + 3 = 13.
                        val second = state.otherRow * charValue.code + state.column
                        val at = state.index
                        decoded[at] = table!![other]
                        decoded[at + 1] = table[second]
                    } else {
                        // For pairs on different rows, the first character is taken at (row,
                        // column) and the second at (otherRow, start).
                        val row = state.row
                        val otherRow = state.otherRow
                        if (row != otherRow) {
                            // With width 5, otherRow 1 and start 4, the second index is 1 * 5 + 4
                            // = 9.
                            val second = otherRow * charValue.code + state.start
                            val at = state.index
                            decoded[at] = table!![row * charValue.code + column]
                            decoded[at + 1] = table[second]
                        } else {
                            // Same row: step both columns back by one, wrapping around
                            state.start = (state.start + charValue.code - 1) % charValue.code
                            // Adding the width before the modulo keeps the result non-negative;
                            // with width 5, a start of 0 becomes (0 + 5 - 1) % 5 = 4.
                            val start = state.start
                            // The column steps back the same way, and the shifted values are
                            // written into state for any later reads.
                            state.column = (column + charValue.code - 1) % charValue.code
                            val shiftedColumn = state.column
                            val at = state.index
                            decoded[at] = table!![row * charValue.code + start]
                            decoded[at + 1] = table[otherRow * charValue.code + shiftedColumn]
                        }
                    }
                }
                // The index advances by a whole pair, so it always stays even and the source[index
                // + 1] read stays within end.
                state.index += 2
            }
        }
        for (i in 0 until length) {
            val counter = stateB + 123
            stateA = counter % 128
            // The XOR mask is applied to every position, including the unpaired trailing
            // character.
            decoded[i] = (decoded[i].code xor 0x359a).toChar()
        }
        // The function returns Unit, so the caller receives the decoded string through the
        // one-element out array.
        out[0] = String(decoded)
    }

    @JvmStatic
    fun initKeys() {
        // Sets the table and key character that decodeString reads; it is called from the second
        // init block.
        keyChars = charArrayOf()
        keyChar = '\u68cd'
    }

    // Builds a reflected method name from the encoded bytes into out[0].
    private fun methodName(offset: Short, count: Short, start: Int, out: Array<Any?>) {
        // Builds size bytes as a running sum: the first byte is the initial value, and each later
        // byte adds the next encodedBytes entry, starting just past offset + 4.
        var position = offset + 4
        var value = start * 3 + 98
        val size = 1 - count * 3
        val source = encodedBytes
        val bytes = ByteArray(size)
        var i: Int
        if (source == null) {
            i = 0
            // When no source bytes exist, the initial value is shifted by size.
            value = size + value
        } else {
            i = 0
        }
        while (true) {
            position++
            val next = i + 1
            bytes[i] = value.toByte()
            // The loop stops right after writing the size-th byte, so source is read only size - 1
            // times.
            if (next == size) {
                // Bytes are widened as unsigned values 0..255 before becoming chars, so negative
                // bytes map to the upper half instead of wrapping.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val b = source!![position]
            i = next
            value = b + value
        }
    }

    @JvmStatic
    fun initEncoded() {
        // Called from the first init block, so encodedBytes is set before methodName can run.
        encodedBytes = byteArrayOf()
        seed = 119
    }
}
