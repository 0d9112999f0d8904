/*
 * Holds one capture record in one of two shapes: a flag, label, value and CaptureDetail, or a
 * label, three integers and a description. Which constructor ran decides which fields are set, and
 * equals and hashCode tell the shapes apart by whether detail is initialized. toString joins the
 * second shape's fields with literal text pieces. Those pieces are built at runtime from slices of
 * a character table. Each character passes through helper methods that are found by reflection
 * once and then reused from ReflectionCache.methodCache.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.jvm.internal.Intrinsics
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader

class CaptureEntry private constructor() : CaptureModel {
    /**
     * Set only by the first constructor, so entries of the second shape keep false.
     */
    var flag: Boolean = false
        private set
    lateinit var label: String
        private set
    var value: Int = 0
        private set
    /**
     * Whether this lateinit field is initialized is the single test equals and hashCode use to
     * choose which fields to compare.
     */
    lateinit var detail: CaptureDetail
        private set
    /**
     * The three integers are set only by the second constructor; first-shape entries keep 0 here.
     */
    private var firstValue: Int = 0
    private var secondValue: Int = 0
    private var thirdValue: Int = 0
    /**
     * Set only by the second constructor, so it stays uninitialized on first-shape entries.
     */
    private lateinit var description: String

    /**
     * Leaves firstValue, secondValue and thirdValue at 0 and description uninitialized.
     */
    constructor(flag: Boolean, label: String, value: Int, detail: CaptureDetail) : this() {
        this.flag = flag
        this.label = label
        this.value = value
        this.detail = detail
    }

    /**
     * Leaves flag false, value 0 and detail uninitialized, which marks the entry as the second
     * shape.
     */
    constructor(label: String, firstValue: Int, secondValue: Int, thirdValue: Int, description: String) : this() {
        this.label = label
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
        this.description = description
    }

    // The field labels are stored encoded and decoded at runtime

    fun getSecondValue(): Int {
        return this.secondValue
    }

    /**
     * Only valid on entries made by the second constructor, since reading an uninitialized
     * lateinit property throws.
     */
    fun getDescription(): String {
        return this.description
    }

    fun getFirstValue(): Int {
        return this.firstValue
    }

    fun getThirdValue(): Int {
        return this.thirdValue
    }

    /**
     * Compares field by field within one shape. Entries of different shapes are never equal, even
     * when their labels match.
     */
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is CaptureEntry) {
            return false
        } else {
            val that: CaptureEntry = other
            // Exactly one side has detail set, so the two entries are of different shapes.
            if (this::detail.isInitialized != that::detail.isInitialized) {
                return false
            } else if (this::detail.isInitialized) {
                // First shape: flag, label, value and detail must all match; the unset integers
                // and description are ignored.
                return this.flag == that.flag && Intrinsics.areEqual(this.label, that.label) &&
                    this.value == that.value && Intrinsics.areEqual(this.detail, that.detail)
            } else if (!Intrinsics.areEqual(this.label, that.label)) {
                // Second shape: checks run in order and stop at the first mismatch. For example,
                // equal labels and integers with different descriptions reach the last check and
                // return false.
                return false
            } else if (this.firstValue != that.firstValue) {
                return false
            } else if (this.secondValue != that.secondValue) {
                return false
            } else if (this.thirdValue != that.thirdValue) {
                return false
            } else {
                return Intrinsics.areEqual(this.description, that.description)
            }
        }
    }

    public override fun hashCode(): Int {
        // Hashes the same fields equals compares for each shape, so equal entries get equal
        // hashes. For flag true, label hash h, value 5 and detail hash d, the result is ((1231*31
        // + h)*31 + 5)*31 + d, since true hashes to 1231.
        if (this::detail.isInitialized) {
            return ((this.flag.hashCode() * 31 + this.label.hashCode()) * 31 + Integer.hashCode(this.value)) * 31 +
                this.detail.hashCode()
        }
        // Second shape: the usual multiply-by-31 fold over label, the three integers and
        // description, in that order.
        var result = this.label.hashCode()
        result = 31 * result + Integer.hashCode(this.firstValue)
        result = 31 * result + Integer.hashCode(this.secondValue)
        result = 31 * result + Integer.hashCode(this.thirdValue)
        result = 31 * result + this.description.hashCode()
        return result
    }

    public override fun toString(): String {
        // Each text piece gets a key, offset and length, formed from a base constant plus the sign
        // or shifted high bits of a platform value. For example, a positive zoom controls timeout
        // has sign 1, which gives an offset of 1 - 1 = 0.
        val prefixKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val prefixOffset = 1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val prefixLength = 35 - TextUtils.lastIndexOf("", '0', 0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixKey, prefixOffset, prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()

        // When the shifted terms are zero and the timeout is positive, the slices lie back to back
        // in the table: offset 36 with length 18 ends at 54, 54 with 18 + 1 = 19 ends at 73, and
        // 73 with 14 ends at 87.
        val zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout()
        val separator1Key = (23918 - (if (zoomControlsTimeout1 < 0L) -1 else if (zoomControlsTimeout1 == 0L) 0 else 1)).toChar()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val separator1Offset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 35
        val separator1Length = 18 - KeyEvent.normalizeMetaState(0)
        val separator1Out = arrayOfNulls<Any>(1)
        decodeString(separator1Key, separator1Offset, separator1Length, separator1Out)
        val separator1 = (separator1Out[0] as String).intern()

        // Each piece is passed through intern(), so repeated calls share one String instance per
        // distinct text.
        val separator2Key = View.resolveSizeAndState(0, 0, 0).toChar()
        val separator2Offset = (KeyEvent.getMaxKeyCode() shr 16) + 54
        val zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout()
        val separator2Length = (if (zoomControlsTimeout2 < 0L) -1 else if (zoomControlsTimeout2 == 0L) 0 else 1) + 18
        val separator2Out = arrayOfNulls<Any>(1)
        decodeString(separator2Key, separator2Offset, separator2Length, separator2Out)
        val separator2 = (separator2Out[0] as String).intern()

        // The shift right by 16 keeps only the high bits of the fling velocity, which adds nothing
        // for values below 65536.
        val separator3Key = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
        val separator3Offset = 73 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val separator3Length = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14
        val separator3Out = arrayOfNulls<Any>(1)
        decodeString(separator3Key, separator3Offset, separator3Length, separator3Out)
        val separator3 = (separator3Out[0] as String).intern()

        // This is the last slice; it starts at 87, right after the third separator's slice ends.
        val separator4Key = (-16777216 - Color.rgb(0, 0, 0)).toChar()
        val separator4Offset = (android.os.Process.myPid() shr 22) + 87
        val separator4Length = TextUtils.indexOf("", '0', 0) + 10
        val separator4Out = arrayOfNulls<Any>(1)
        decodeString(separator4Key, separator4Offset, separator4Length, separator4Out)

        // The closing parenthesis is a plain literal, and only the second shape's fields appear in
        // the text.
        return prefix + this.label + separator1 + this.firstValue + separator2 + this.secondValue +
            separator3 + this.thirdValue + (separator4Out[0] as String).intern() + this.description + ")"
    }

    companion object {
        /**
         * Byte table read by the Short-based decodeName; each step adds the byte at the current
         * position to a running value.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Passed as the second argument to the per-character helper in the Boolean-first
         * decodeString.
         */
        private const val CHAR_KEY = -1987507783

        // Shifts each char by the offset, maps it through a reflected lookup, then optionally rotates and reverses
        private fun decodeString(reverse: Boolean, shift: Int, encoded: String, length: Int, offset: Int, out: Array<Any?>) {
            // Reads the first length characters of encoded, so encoded must be at least that long.
            val source = encoded.toCharArray()
            val state = CipherState()
            var result = CharArray(length)
            try {
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    state.current = source[position]
                    // Adds the offset to each character code before the reflected helper maps it
                    // with CHAR_KEY.
                    result[position] = (offset + state.current.code).toChar()
                    // The helper is looked up only when the cache misses, then stored under the
                    // same key, so class loading and name building happen once.
                    var charMethod = ReflectionCache.methodCache[2143533142]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(954, '\u0000', 79) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        charMethod = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[2143533142] = charMethod
                    }
                    // advance updates state.index through a reflected helper, and the loop ends
                    // only when it does.
                    result[position] = (charMethod as Method).invoke(null, result[position].code, CHAR_KEY) as Char
                    advance(state)
                }
                // Rotates the array left by shift. For example, length 5 and shift 2 turn "abcde"
                // into "cdeab": the first two characters move to the end and the other three move
                // to the front.
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                }
                // Reversal runs after the rotation, so "cdeab" becomes "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        reversed[state.index] = result[length - state.index - 1]
                        advance(state)
                    }
                    result = reversed
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                // Reflected calls wrap failures in InvocationTargetException, so rethrowing the
                // cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
        }

        /**
         * Advances state by invoking a cached static helper with state as both arguments; the
         * decode loops rely on this call to move their index.
         */
        private fun advance(state: CipherState) {
            var advanceMethod = ReflectionCache.methodCache[413938983]
            if (advanceMethod == null) {
                advanceMethod = (ReflectionCache.loadClass(343, '\u0000', 35) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                ReflectionCache.methodCache[413938983] = advanceMethod
            }
            (advanceMethod as Method).invoke(null, state, state)
        }

        /**
         * Builds count*4 + 1 bytes. The first byte is base*3 + 121, and each later byte adds the
         * next table entry to the running value. With count 0 only that starting byte is written
         * and the table is never read.
         */
        private fun decodeName(count: Short, base: Int, start: Short, out: Array<Any?>) {
            var value = base * 3 + 121
            val length = count * 4 + 1
            var position = start * 2 + 4
            val data = nameBytes
            val bytes = ByteArray(length)
            var index = 0
            if (data == null) {
                value += position
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == length) {
                    // Uses the deprecated String(bytes, hibyte) constructor; with hibyte 0 each
                    // byte becomes the low half of a char.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += data!![position]
                position++
            }
        }

        /**
         * The table that the four-argument decodeString reads; each call uses entries offset
         * through offset + length - 1, so they must lie inside it.
         */
        private var encryptedChars = charArrayOf()
        /**
         * Fed to the mixing helper with every character, together with its position and the
         * caller's key.
         */
        private const val STRING_KEY = 3413475289153890062L
        private val nameBytesSecond = byteArrayOf()

        // Decodes a slice of the encrypted character table through reflectively loaded helpers.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each table character into a Long through two
            // reflected helpers, and the second narrows those values to chars.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                // The cursor position is added to the caller's offset, so each call reads its own
                // slice of the shared table.
                val encoded = encryptedChars[offset + position]
                val methodCache = ReflectionLoader.methodCache
                val decoded = try {
                    // First helper: maps the character code to a Long; it is found and cached
                    // under its key on first use.
                    var method = methodCache[-1954120275]
                    if (method == null) {
                        // Color.alpha(0) is 0, so the class id here is 412.
                        val classId = 412 - Color.alpha(0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val target = ReflectionLoader.loadClass(
                            classId,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 43
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, one, (-one).toByte().toShort(), name)
                        method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-1954120275, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Second helper: mixes the first result with the position, STRING_KEY and the key
                // char's code, so the same table character gives different output at different
                // positions or keys.
                val mixed = try {
                    var method = methodCache[472202916]
                    if (method == null) {
                        val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 186
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val target = ReflectionLoader.loadClass(
                            classId,
                            (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                            39 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = target.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache.put(472202916, method)
                    }
                    (method as Method).invoke(null, decoded, cursor.position.toLong(), STRING_KEY, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                // Third helper: moves the cursor on; without this call the loop would never end.
                try {
                    var method = methodCache[-1691766329]
                    if (method == null) {
                        val target = ReflectionLoader.loadClass(
                            1425 - Color.alpha(0),
                            (KeyEvent.normalizeMetaState(0) + 41065).toChar(),
                            54 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero, (zero - 1).toByte().toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: the cursor is reset to 0 and moved again by the same cached helper.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                // toInt then toChar keeps only the low 16 bits, so 0x10041L becomes the char with
                // code 0x41.
                chars[position] = values[position].toInt().toChar()
                try {
                    val methodCache = ReflectionLoader.methodCache
                    // Uses the same cache key as the first pass, so the helper is normally already
                    // cached and the lookup below runs only if it is missing.
                    var method = methodCache[-1691766329]
                    if (method == null) {
                        val classId = 1425 - TextUtils.getTrimmedLength("")
                        val typeKey = (41065 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val target = ReflectionLoader.loadClass(
                            classId,
                            typeKey,
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 53
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero, (zero - 1).toByte().toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Stored through the one-element out array, which the callers read and cast back to
            // String.
            out[0] = String(chars)
        }

        // Builds a reflective member name from the name byte table.
        private fun decodeName(first: Byte, second: Byte, start: Short, out: Array<Any?>) {
            // Size is 1 - first*3, so first = 0, as every caller passes, yields one byte. The
            // table is then never read and the name is just the starting value 102 - second*3.
            var index = start + 4
            val size = 1 - first * 3
            val bytes: ByteArray? = nameBytesSecond
            var value = 102 - second * 3
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            // When the table is absent, the starting value is taken from the size and index
            // instead.
            if (bytes == null) {
                value = last + -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                index++
                value += -bytes!![index]
            }
        }
    }
}
