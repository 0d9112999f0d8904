/*
 * Holds one output transformation read by Gson: an output string, a length, an insert policy and a
 * list of steps parsed through TransformationStepAdapter. Its toString joins those fields with
 * separator strings that the companion's decode builds at call time. decode first maps the shared
 * keyChars table through a reflected per-char method, then gets a shift from keySeed through
 * another reflected method. It then fills the result from the last input element toward the first,
 * using one of three inputs chosen by useByteInput and useCharInput. Each reflected Method is
 * looked up once and kept in ReflectionCache.methods under a fixed integer key.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

data class OutputTransformation private constructor(
    @SerializedName("output")
    val output: String,
    @SerializedName("length")
    val length: Int,
    @SerializedName("insert_policy")
    private val insertPolicy: String,
    @JsonAdapter(TransformationStepAdapter::class)
    @SerializedName("transformation")
    val transformation: List<TransformationStep>,
) {
    companion object {
        private var nameKey: ByteArray? = null
        private var nameKeyBase = 0
        /**
         * Rolling counters kept modulo 128; decode rewrites both on every call, so their values
         * carry over from one call to the next.
         */
        private var stepCounter = 0
        private var turnCounter = 1
        /**
         * Lookup table that decode first remaps through a reflected char method, then indexes with
         * each input code adjusted by offset.
         */
        private var keyChars: CharArray? = charArrayOf()
        /**
         * Passed to a reflected int method whose result is the shift applied to every looked-up
         * char.
         */
        private var keySeed = -448221222
        /**
         * These select decode's input: useByteInput takes the bytes of bytesSource; otherwise
         * useCharInput takes chars; with both false the codes array is used.
         */
        private var useCharInput = true
        private var useByteInput = true

        /**
         * Runs once when the companion loads, so nameKey is non-null before any decodeName call.
         */
        init {
            nameKey = byteArrayOf()
            nameKeyBase = 92
        }

        // Maps the input through the key table; the reflected helper advances the state's index.
        private fun decode(chars: String?, offset: Int, codes: IntArray?, bytesSource: String?): String {
            // bytes is null when bytesSource is null, so such a call must take the char or code
            // path to avoid failing at the !! below.
            val bytes = bytesSource?.let { (it as java.lang.String).getBytes("") }
            val input = chars?.toCharArray()
            // Each loop stops when state.index reaches state.length; in the byte and char paths
            // nothing local increments index, so progress depends entirely on the reflected call
            // made after each character.
            val state = DecodeState()
            var table = keyChars
            // When keyChars is set, a fresh mapped table replaces it locally; keyChars itself is
            // left unchanged.
            if (table != null) {
                val turn = turnCounter
                stepCounter = (turn + 81) % 128
                val size = table.size
                val mapped = CharArray(size)
                // Only this second assignment survives: stepCounter ends as (turnCounter + 55) %
                // 128, e.g. turnCounter 1 gives 56.
                stepCounter = (turn + 55) % 128
                for (index in 0 until size) {
                    val code = table[index]
                    mapped[index] = try {
                        val cache = ReflectionCache.methods
                        // Cache hit skips loading the class and resolving the method; on a miss
                        // the Method is resolved from the loaded class and stored under the same
                        // key.
                        var method = cache[-1903672821]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (5104 - Drawable.resolveOpacity(0, 0)).toChar(),
                                911 - KeyEvent.getDeadChar(0, 0),
                                36 - Drawable.resolveOpacity(0, 0),
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            method = type.getMethod(
                                decodeName(first, second.toShort(), (-second).toByte()),
                                Int::class.javaPrimitiveType,
                            )
                            cache.put(-1903672821, method)
                        }
                        (method as Method).invoke(null, code.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the underlying cause, such as the target exception that
                        // Method.invoke wraps, or the throwable itself when it has no cause.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            val seed = keySeed
            // Computed once per call and applied unchanged to every output character.
            val shift = try {
                val cache = ReflectionCache.methods
                var method = cache[821754110]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        229 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ExpandableListView.getPackedPositionGroup(0L) + 34,
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache.put(821754110, method)
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte input wins whenever useByteInput is true; the char and code paths run only when
            // it is false.
            if (!useByteInput) {
                if (useCharInput) {
                    val size = input!!.size
                    state.length = size
                    val result = CharArray(size)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var limit = state.length
                        if (index >= limit) {
                            break
                        }
                        // stepCounter does not change inside this loop, so the parity, and with it
                        // the branch, is the same for every character of one call; e.g.
                        // stepCounter 56 gives 181, which is odd, so the first branch runs.
                        val turn = stepCounter + 125
                        turnCounter = turn % 128
                        if (turn % 2 != 0) {
                            // After the decrement, limit - index reads input from the end: index 0
                            // takes the last char and the last index takes the first.
                            limit--
                            result[index] = (table!![input[limit - index].code - offset].code - shift).toChar()
                            try {
                                val cache = ReflectionCache.methods
                                var method = cache[-1784288645]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                        2479 - KeyEvent.getDeadChar(0, 0),
                                        33 - TextUtils.lastIndexOf("", '0'),
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first - 1).toByte()
                                    method = type.getMethod(
                                        decodeName(first, second.toShort(), (second + 1).toByte()),
                                        Any::class.java,
                                        Any::class.java,
                                    )
                                    cache.put(-1784288645, method)
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            // Adds shift where the odd branch subtracts it, and combines code and
                            // offset by a left shift instead of subtraction.
                            result[index] = (table!![input[limit / 1 + index].code shl offset].code + shift).toChar()
                            try {
                                val cache = ReflectionCache.methods
                                var method = cache[-1784288645]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        TextUtils.indexOf("", "").toChar(),
                                        2479 - View.MeasureSpec.getSize(0),
                                        34 - Color.green(0),
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first - 1).toByte()
                                    method = type.getMethod(
                                        decodeName(first, second.toShort(), (second + 1).toByte()),
                                        Any::class.java,
                                        Any::class.java,
                                    )
                                    cache.put(-1784288645, method)
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    return String(result)
                }
                // This is the only path that advances state.index itself; it also reads codes from
                // last to first, subtracting offset before the table lookup.
                val size = codes!!.size
                state.length = size
                val result = CharArray(size)
                state.index = 0
                val turn = stepCounter + 31
                turnCounter = turn % 128
                while (true) {
                    var index = state.index
                    var limit = state.length
                    if (index >= limit) {
                        break
                    }
                    limit--
                    result[index] = (table!![codes[limit - index] - offset].code - shift).toChar()
                    index++
                    state.index = index
                }
                return String(result)
            }
            // Byte path, taken with the current flag values; each byte is signed, from -128 to
            // 127, and is added to offset before indexing the table.
            val size = bytes!!.size
            state.length = size
            val result = CharArray(size)
            state.index = 0
            while (true) {
                val index = state.index
                var limit = state.length
                if (index >= limit) {
                    break
                }
                // Same reversed order as the other paths: index 0 reads the last byte.
                limit--
                result[index] = (table!![bytes[limit - index] + offset].code - shift).toChar()
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1784288645]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            Color.red(0) + 2479,
                            TextUtils.indexOf("", "") + 34,
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        method = type.getMethod(
                            decodeName(first, second.toShort(), (second + 1).toByte()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache.put(-1784288645, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds a method name from the name key; each byte becomes one char with a zero high byte.
        private fun decodeName(first: Byte, position: Short, third: Byte): String {
            // first 0 gives one char and first -1 gives four; every call shown passes 0, so the
            // loop writes one byte and ends before reading source.
            val size = 1 - first * 3
            val source = nameKey
            var value = third * 2 + 107
            // cursor is incremented before each write, so with position -1 the first read of
            // source, when size allows one, is at index 4.
            var cursor = position + 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // Only a null nameKey changes the starting value; with the empty array set in init,
            // the value stays at third * 2 + 107.
            if (source == null) {
                value = cursor + -value
            }
            while (true) {
                cursor++
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    break
                }
                val step = source!![cursor]
                index = next
                // Each later char is the previous value minus the next source byte, so source must
                // hold size - 1 bytes from cursor onward.
                value += -step
            }
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }
    }

    /**
     * The result is prefix, output, separator, length, separator, insertPolicy, separator, then
     * the step list's own string form; every separator comes from decode with null chars and
     * codes, so it relies on the byte path being active.
     */
    override fun toString(): String {
        // Thread ids below 4,194,304 shift to 0, giving offset 127; intern returns the pooled
        // instance, so repeated calls share one String per distinct separator.
        val prefix = decode(null, (Process.myTid() shr 22) + 127, null, "").intern()
        val output = this.output
        // PointF.length(0, 0) is 0, so the sign expression yields 0 and the offset is 127.
        val distance = PointF.length(0.0f, 0.0f)
        val afterOutput = decode(
            null,
            (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 127,
            null,
            "",
        ).intern()
        val length = this.length
        val afterLength = decode(null, TextUtils.lastIndexOf("", '0') + 128, null, "").intern()
        val insertPolicy = this.insertPolicy
        // normalizeMetaState(0) is 0, so this offset is also 127.
        val afterPolicy = decode(null, 127 - KeyEvent.normalizeMetaState(0), null, "").intern()
        return prefix + output + afterOutput + length + afterLength + insertPolicy + afterPolicy + transformation + ""
    }
}
