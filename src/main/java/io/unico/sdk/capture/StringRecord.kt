/*
 * Holds six nullable string fields and exposes them as a keyed map, a labelled text form, and
 * value-based equality and hashing. The map keys and the text labels are not literals; they are
 * produced on each call by private decoders in the companion object, and each result is interned.
 * decryptLongs and decryptString walk a position counter held on a state object and call helper
 * methods that are looked up by reflection through the aliased loader and memoised in its shared
 * cache. decryptBytes builds the short method names those lookups use. All decoders read mutable
 * companion keys and tables, so their output depends on that shared state when they run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodLoader
import kotlin.math.sign
import io.unico.sdk.capture.BlockDecodeState as CounterState

class StringRecord {
    /**
     * The six values start as null, and nothing in this class assigns them after construction.
     * They are read only by toMap, toString, equals and hashCode.
     */
    private var firstValue: String? = null
    private var secondValue: String? = null
    private var thirdValue: String? = null
    private var fourthValue: String? = null
    private var fifthValue: String? = null
    private var sixthValue: String? = null

    /**
     * Pairs each field with a key decoded at call time, three from decryptString and three from
     * decryptLongs. mapOf keeps insertion order, so iteration follows the field order. If two
     * decoded keys were equal, the later pair would replace the earlier one. A null field stays in
     * the map as a null value, not a missing key.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMap(): Map<String, Any?> = mapOf(
        decryptString(
            "\u0000\u0000\u0000\u0000",
            Process.myTid() shr 22,
            "",
            (TextUtils.lastIndexOf("", '0', 0) + 64490).toChar(),
            ""
        ).intern() to firstValue,
        decryptString(
            "\u0000\u0000\u0000\u0000",
            TextUtils.indexOf("", '0', 0) - 1904449747,
            "",
            (MotionEvent.axisFromString("") + 65208).toChar(),
            ""
        ).intern() to secondValue,
        decryptString(
            "\u0000\u0000\u0000\u0000",
            -1429923394 - View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            (65180 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
            ""
        ).intern() to thirdValue,
        decryptLongs(
            Color.argb(0, 0, 0, 0),
            Process.getElapsedCpuTime().sign + 7,
            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
        ).intern() to fourthValue,
        decryptLongs(
            8 - (ViewConfiguration.getTouchSlop() shr 8),
            Process.getGidForName("") + 10,
            (((Process.getThreadPriority(0) + 20) shr 6) + 40685).toChar()
        ).intern() to fifthValue,
        decryptLongs(
            ExpandableListView.getPackedPositionType(0L) + 17,
            View.MeasureSpec.getMode(0) + 6,
            (46825 - TextUtils.lastIndexOf("", '0')).toChar()
        ).intern() to sixthValue
    ) as Map<String, Any?>

    /**
     * Decodes one label per field on every call and joins them as label, value, label, value. A
     * null field is written as the text "null" by the string template.
     */
    override fun toString(): String {
        // The length of a zero vector is 0.0f, so the sign expression below picks its middle
        // branch.
        val length = PointF.length(0.0f, 0.0f)
        val firstLabel = decryptLongs(
            23 - Color.red(0),
            Color.green(0) + 17,
            (36409 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar()
        ).intern()
        val secondLabel = decryptLongs(
            SystemClock.elapsedRealtimeNanos().sign + 39,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 6,
            (28219 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar()
        ).intern()
        val thirdLabel = decryptString(
            "\u0000\u0000\u0000\u0000",
            Color.alpha(0),
            "",
            (27760 - ExpandableListView.getPackedPositionType(0L)).toChar(),
            ""
        ).intern()
        // The sign of the platform scroll friction selects one of three offsets for the fourth
        // label.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // complexToFraction is called with all-zero input, and only the sign of its result is used
        // as the key char.
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val fourthLabel = decryptLongs(
            47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 11,
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
        ).intern()
        val fifthLabel = decryptString(
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getMinimumFlingVelocity() shr 16,
            "",
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            ""
        ).intern()
        val sixthLabel = decryptString(
            "\u0000\u0000\u0000\u0000",
            -853947488 - AndroidCharacter.getMirror('0').code,
            "",
            Color.red(0).toChar(),
            ""
        ).intern()
        // The trailing empty string does not change the result.
        return "$firstLabel$firstValue$secondLabel$secondValue$thirdLabel$thirdValue$fourthLabel$fourthValue$fifthLabel$fifthValue$sixthLabel$sixthValue" + ""
    }

    /**
     * Value equality over all six fields, using Kotlin == so that two nulls compare equal. The
     * same fields feed hashCode, which keeps equal records on equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringRecord) return false
        if (this.firstValue != other.firstValue) return false
        if (this.secondValue != other.secondValue) return false
        if (this.thirdValue != other.thirdValue) return false
        if (this.fourthValue != other.fourthValue) return false
        if (this.fifthValue != other.fifthValue) return false
        if (this.sixthValue != other.sixthValue) return false
        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for null, so a record with all fields null hashes to
        // 0. Each later field is folded in with the usual multiply-by-31 scheme, and overflow
        // simply wraps.
        var result = firstValue.hashCode()
        result = result * 31 + secondValue.hashCode()
        result = result * 31 + thirdValue.hashCode()
        result = result * 31 + fourthValue.hashCode()
        result = result * 31 + fifthValue.hashCode()
        result = result * 31 + sixthValue.hashCode()
        return result
    }

    /**
     * Shared key material and tables for the decoders. They are mutable vars shared by every
     * instance and every thread.
     */
    companion object {
        /**
         * Source table that decryptLongs indexes at offset + position.
         */
        private var chars = charArrayOf()
        private var longKey = -6129937771644565400L

        private var intKey = 299911272

        private var charKey = '\u3aeb'

        private var longKey2 = -8110403177744144025L

        /**
         * Per-step increments that decryptBytes adds to its running value.
         */
        private var keyBytes = byteArrayOf()

        /**
         * Applied to longKey, intKey and charKey inside decryptString before they are mixed into
         * each output char.
         */
        private val XOR_MASK = 0xaaee161311e04868uL.toLong()

        // Shared cache of reflectively resolved methods, keyed by id.
        @Suppress("UNCHECKED_CAST")
        private val methodCache: MutableMap<Any, Any>
            get() = MethodLoader.cache as MutableMap<Any, Any>

        // Decodes a run of encoded chars through reflectively loaded mixing steps.
        private fun decryptLongs(offset: Int, length: Int, keyChar: Char): String {
            // The state object carries the loop position. The reflective step calls below receive
            // it and move it forward.
            val state = CounterState()
            val decryptedLongs = LongArray(length)

            state.position = 0
            // First pass: turn each source char into a decoded Long. The loop ends only because
            // the third reflective call moves state.position forward; this loop body never changes
            // it directly.
            while (state.position < length) {
                val position = state.position
                val encoded = chars[offset + position]
                // Each reflective helper follows the same pattern: look it up in the shared cache
                // by an int id, and on a miss load the class, resolve the method, and store it so
                // later calls skip the lookup.
                val mixed = try {
                    val cache = methodCache
                    var method = cache[-1954120275]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 413,
                            (Process.myPid() shr 22).toChar(),
                            44 - View.resolveSize(0, 0)
                        ) as Class<*>
                        method = type.getMethod(decryptBytes(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures from the invoked method, so the cause is rethrown
                    // when present and the caller sees the original exception.
                    throw e.cause ?: e
                }
                val decoded = try {
                    val cache = methodCache
                    var method = cache[472202916]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            186 - TextUtils.indexOf("", "", 0),
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            39 - ViewConfiguration.getZoomControlsTimeout().sign
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        // The second step mixes the value with the position, longKey2 and keyChar,
                        // so the same source char decodes differently at different positions.
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    (method as Method).invoke(null, mixed, position.toLong(), longKey2, keyChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decryptedLongs[position] = decoded
                try {
                    val cache = methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            1425 - ExpandableListView.getPackedPositionType(0L),
                            (MotionEvent.axisFromString("") + 41066).toChar(),
                            54 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        method = type.getMethod(decryptBytes(0, 3, 0), Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass: the low 16 bits of each Long become the output char. The same advance
            // helper as in the first pass is reused, and it hits the cache entry stored there.
            val decrypted = CharArray(length)
            // The position must be reset here because the first pass left it at length.
            state.position = 0
            while (state.position < length) {
                val position = state.position
                decrypted[position] = decryptedLongs[position].toInt().toChar()
                try {
                    val cache = methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = MethodLoader.loadClass(
                            Color.argb(0, 0, 0, 0) + 1425,
                            (41066 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            Color.red(0) + 54
                        ) as Class<*>
                        method = type.getMethod(decryptBytes(0, 3, 0), Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            return String(decrypted)
        }

        // Builds a short name from the key bytes; each char is a running byte sum.
        private fun decryptBytes(offset: Int, start: Byte, count: Byte): String {
            // The output has count * 3 + 1 chars. For example, count 2 gives 7 chars and reads six
            // keyBytes starting at index 4 - offset * 3.
            val length = count * 3 + 1
            var value = start + 99
            var index = 4 - offset * 3
            val bytes = ByteArray(length)

            var i = 0
            // Each byte is written before the break test, so the last char never consumes a
            // keyBytes entry. When count is 0, keyBytes is not read at all and the result depends
            // on start alone.
            while (true) {
                bytes[i] = value.toByte()
                if (i == length - 1) break
                value += keyBytes[index++]
                i++
            }

            // Masking with 0xff maps each signed byte to a char in 0..255 instead of a negative
            // code.
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }

        // Decodes data chars using a key and seed mixed through reflectively loaded steps.
        private fun decryptString(seed: String, shift: Int, data: String, keyChar: Char, key: String): String {
            // Works on copies, so the caller's arrays are never modified while the seed and key
            // are mutated below. The seed needs at least three chars for the index 2 write, and
            // the key needs chars up to the highest index used, which is at least 3 because of
            // position % 4.
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()

            val state = CipherState()

            val keyCopy = keyChars.copyOf()
            val seedCopy = seedChars.copyOf()

            // The first key char is XORed with keyChar and the third seed char is offset by shift,
            // so different calls with the same seed and key still produce different streams.
            keyCopy[0] = (keyCopy[0].code xor keyChar.code).toChar()
            seedCopy[2] = (seedCopy[2].code + shift).toChar()

            val decrypted = CharArray(dataChars.size)
            state.position = 0
            while (state.position < dataChars.size) {
                // Two reflective reads of the state return the seed index and key index for this
                // step. Both then index the working copies directly.
                val seedIndex = try {
                    val cache = methodCache
                    var method = cache[1654971293]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            1093 - (ViewConfiguration.getTapTimeout() shr 16),
                            ((Process.myTid() shr 22) + 13107).toChar(),
                            AndroidCharacter.getMirror('0').code + 53
                        ) as Class<*>
                        method = type.getMethod(decryptBytes(0, 0xb, 0), Any::class.java)
                        cache[1654971293] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    val cache = methodCache
                    var method = cache[1611408395]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 105,
                            (35616 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            KeyEvent.keyCodeFromString("") + 37
                        ) as Class<*>
                        method = type.getMethod("", Any::class.java)
                        cache[1611408395] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The key char at position % 4 times 32718 feeds the state update together with
                // the selected seed char.
                val mixed = keyCopy[state.position % 4].code * 32718
                val seedChar = seedCopy[seedIndex]
                try {
                    val cache = methodCache
                    var method = cache[-1984982868]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            1572 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            View.MeasureSpec.getMode(0).toChar(),
                            Color.argb(0, 0, 0, 0) + 50
                        ) as Class<*>
                        method = type.getMethod(
                            decryptBytes(0, 0xc, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, mixed, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // A second product from the key char at keyIndex is combined with the seed char to
                // make the next seed char.
                val keyMixed = keyCopy[keyIndex].code * 32718
                val nextSeedChar = seedCopy[seedIndex]
                val nextChar = try {
                    val cache = methodCache
                    var method = cache[-926706974]
                    if (method == null) {
                        val type = MethodLoader.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 412,
                            TextUtils.indexOf("", "").toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 45
                        ) as Class<*>
                        method = type.getMethod(
                            decryptBytes(0, 0xa, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = method
                    }
                    (method as Method).invoke(null, keyMixed, nextSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The seed and key copies are updated in place, so each step changes what later
                // steps read; decoding has to run strictly in order.
                seedCopy[keyIndex] = nextChar
                keyCopy[keyIndex] = state.current
                val current = keyCopy[keyIndex]
                val position = state.position
                // The output char is the updated key char XOR the data char XOR three companion
                // terms, each first XORed with XOR_MASK. The int term keeps only the low 32 bits
                // and sign-extends them; the char term keeps only the low 16 bits. The final
                // toInt().toChar() keeps only the low 16 bits of the whole XOR.
                decrypted[position] = (current.code.toLong() xor dataChars[position].code.toLong() xor
                        (longKey xor XOR_MASK) xor
                        (intKey.toLong() xor XOR_MASK).toInt().toLong() xor
                        (charKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Unlike decryptLongs, this loop advances the position itself at the end of each
                // step.
                state.position = position + 1
            }

            return String(decrypted)
        }
    }
}
