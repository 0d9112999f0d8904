/*
 * Holds the settings for one capture step: a context, three nullable texts, two required texts and
 * an optional orientation. These are exposed through accessor methods, value equality, a hash and
 * a text form. Most accessors, equals and hashCode also move two counters shared in the companion
 * object by fixed amounts modulo 128, and some accessors throw NullPointerException depending on
 * the counter's parity. toString joins the field values with pieces built by two companion
 * decoders, which resolve helper methods through ReflectionCache (imported as ClassResolver), keep
 * them in its methodCache under integer keys and invoke them reflectively. decodeMethodName
 * supplies those helper method names from a byte table that initTables sets when the companion is
 * initialized.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver
import io.unico.sdk.capture.Counter as LongDecodeState

/**
 * Every constructor value is a private val, so the fields cannot change after construction and can
 * be read only through the accessor methods below.
 */
class CaptureParameters(private val context: Context,
                        private val firstOptionalText: String?,
                        private val secondOptionalText: String?,
                        private val thirdOptionalText: String?,
                        private val firstRequiredText: String,
                        private val secondRequiredText: String,
                        private val orientation: CaptureOrientation?) {

    /**
     * Returns the stored orientation unchanged. Both counter steps start from the same
     * accessStepNext snapshot, so the second write overwrites the first. For example,
     * accessStepNext = 1 gives accessStep = 16 and then 90. The remainders computed after each
     * step are discarded.
     */
    fun orientation(): CaptureOrientation? {
        val step = accessStepNext
        val i = step + 15
        accessStep = i % 128
        i % 2
        val result = orientation
        val i2 = step + 89
        accessStep = i2 % 128
        i2 % 2
        return result
    }

    /**
     * Compares the fields in constructor order and returns false at the first mismatch. Strings
     * use Kotlin's structural ==, so two separate but equal strings still match. Context is
     * compared through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        // The identity shortcut returns true before any field is read, and it is the only true
        // path that also updates accessStep.
        if (this === other) {
            val i = accessStepNext + 87
            accessStep = i % 128
            i % 2
            return true
        }
        if (other !is CaptureParameters) {
            return false
        }
        if (context != other.context) {
            return false
        }
        if (firstOptionalText != other.firstOptionalText) {
            return false
        }
        // The remaining checks sit inside this match. If the second nullable texts differ, control
        // falls through to the final return false.
        if (secondOptionalText == other.secondOptionalText) {
            if (thirdOptionalText != other.thirdOptionalText) {
                return false
            }
            if (firstRequiredText != other.firstRequiredText) {
                // The counter moves only on this mismatch path. The other false returns leave both
                // counters as they were.
                val i = accessStep + 31
                accessStepNext = i % 128
                i % 2
                return false
            }
            if (secondRequiredText == other.secondRequiredText) {
                if (orientation != other.orientation) {
                    return false
                }
                return true
            }
        }
        return false
    }

    /**
     * Combines the seven fields in constructor order with the usual multiply-by-31 scheme, so
     * objects that are equal under equals get the same hash. A null field contributes 0, and Int
     * overflow wraps without an error.
     */
    override fun hashCode(): Int {
        val i = context.hashCode() * 31
        val firstOptional = firstOptionalText
        // Starts at 0 so that a null orientation adds nothing in the final sum.
        var orientationHash = 0
        val firstHash: Int
        if (firstOptional == null) {
            val i3 = accessStep + 87
            accessStepNext = i3 % 128
            i3 % 2
            firstHash = 0
        } else {
            firstHash = firstOptional.hashCode()
        }
        // For example, if firstOptionalText is null, i3 is context.hashCode() * 961.
        val i3 = (i + firstHash) * 31
        val secondOptional = secondOptionalText
        val secondHash: Int
        if (secondOptional == null) {
            secondHash = 0
        } else {
            secondHash = secondOptional.hashCode()
            val i5 = accessStepNext + 3
            accessStep = i5 % 128
            i5 % 2
        }
        val i5 = (i3 + secondHash) * 31
        val thirdOptional = thirdOptionalText
        val thirdHash: Int
        if (thirdOptional == null) {
            val i7 = accessStepNext + 37
            accessStep = i7 % 128
            i7 % 2
            thirdHash = 0
        } else {
            thirdHash = thirdOptional.hashCode()
        }
        // Folds the third nullable text and both required texts into the running hash, then
        // multiplies once more to leave room for the orientation term.
        val i7 = (((i5 + thirdHash) * 31 + firstRequiredText.hashCode()) * 31 + secondRequiredText.hashCode()) * 31
        val currentOrientation = orientation
        if (currentOrientation == null) {
            val i8 = accessStepNext + 69
            accessStep = i8 % 128
            i8 % 2
        } else {
            orientationHash = currentOrientation.hashCode()
        }
        return i7 + orientationHash
    }

    /**
     * Returns the context only when accessStepNext + 85 is even, and otherwise throws
     * NullPointerException. For example, accessStepNext = 1 gives 86, so the context is returned
     * and accessStep becomes 108. With accessStepNext = 0 the sum is 85, which is odd, so the
     * method throws. Because the counters are shared, this outcome can depend on calls made on any
     * instance.
     */
    fun context(): Context {
        var step = accessStepNext
        val i = step + 85
        accessStep = i % 128
        if (i % 2 == 0) {
            val result = context
            step += 107
            accessStep = step % 128
            step % 2
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns the text only when accessStep + 31 is odd. With accessStep = 0, the sum 31 is odd,
     * so the text is returned and accessStepNext becomes 19.
     */
    fun secondRequiredText(): String {
        var step = accessStep
        val i1 = step + 31
        accessStepNext = i1 % 128
        if (i1 % 2 != 0) {
            val result = secondRequiredText
            step += 19
            accessStepNext = step % 128
            step % 2
            return result
        }
        throw NullPointerException()
    }

    /**
     * Unlike the other accessors, this one has no throwing path. accessStepNext ends at
     * (accessStep + 1) % 128.
     */
    fun firstOptionalText(): String? {
        val step = accessStep
        val i1 = step + 93
        accessStepNext = i1 % 128
        i1 % 2
        val result = firstOptionalText
        val i3 = step + 1
        accessStepNext = i3 % 128
        i3 % 2
        return result
    }

    /**
     * Returns the text only when accessStep + 113 is odd. For example, accessStep = 0 returns the
     * text and leaves accessStepNext at 63.
     */
    fun secondOptionalText(): String? {
        var step = accessStep
        val i1 = step + 113
        accessStepNext = i1 % 128
        if (i1 % 2 != 0) {
            val result = secondOptionalText
            step += 63
            accessStepNext = step % 128
            step % 2
            return result
        }
        throw NullPointerException()
    }

    /**
     * Alternates decoded label pieces with field values. Each piece is requested in a one-element
     * out array and then interned, so repeated calls reuse the pooled string instance.
     */
    override fun toString(): String {
        // The key, offset and length for the first label are computed from platform calls at run
        // time instead of being written as constants.
        val key = View.resolveSize(0, 0).toChar()
        val offset = ViewConfiguration.getLongPressTimeout() shr 16
        val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 34
        val out = arrayOfNulls<Any>(1)
        decodeWithKey(key, offset, length, out)
        val s = (out[0] as String).intern()
        // Context contributes its own toString text.
        val s1 = context.toString()
        val out1 = arrayOfNulls<Any>(1)
        decodeWithMask(intArrayOf(), false, "", out1)
        val s2 = (out1[0] as String).intern()
        val firstOptional = firstOptionalText
        val out2 = arrayOfNulls<Any>(1)
        decodeWithMask(intArrayOf(), false, "", out2)
        val s3 = (out2[0] as String).intern()
        val secondOptional = secondOptionalText
        val key1 = (11589 - TextUtils.indexOf("", "")).toChar()
        val offset1 = (ViewConfiguration.getScrollBarSize() shr 8) + 34
        val length1 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 6
        val out3 = arrayOfNulls<Any>(1)
        decodeWithKey(key1, offset1, length1, out3)
        val s4 = (out3[0] as String).intern()
        val thirdOptional = thirdOptionalText
        val out4 = arrayOfNulls<Any>(1)
        decodeWithMask(intArrayOf(), true, "", out4)
        val s5 = (out4[0] as String).intern()
        val s6 = firstRequiredText
        val out5 = arrayOfNulls<Any>(1)
        decodeWithMask(intArrayOf(), true, null, out5)
        val s7 = (out5[0] as String).intern()
        val secondRequired = secondRequiredText
        val out6 = arrayOfNulls<Any>(1)
        decodeWithMask(intArrayOf(), true, "", out6)
        // Kotlin string concatenation renders null as "null", so missing optional texts or a
        // missing orientation still appear in the result.
        val result = s + s1 + s2 + firstOptional + s3 + secondOptional + s4 +
                thirdOptional + s5 + s6 + s7 + secondRequired +
                (out6[0] as String).intern() + orientation + ""
        val i4 = accessStepNext + 103
        accessStep = i4 % 128
        if (i4 % 2 == 0) {
            return result
        }
        21 / 0
        return result
    }

    /**
     * Wraps this object in an array and goes through dispatch. The code, check and identity-hash
     * arguments are passed along, but dispatch as shown reads only the array.
     */
    fun thirdOptionalText(): String? {
        return dispatch(arrayOf(this), -192492318, 192492318, System.identityHashCode(this)) as String?
    }

    fun firstRequiredText(): String {
        val i = accessStep + 35
        accessStepNext = i % 128
        if (i % 2 != 0) {
            return firstRequiredText
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeMethodName. It stays null until initTables runs from the
         * companion's init block.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0

        /**
         * Kotlin runs companion initializers in the order they are written, so this block runs
         * after the two fields above it are set and before the counters below get their starting
         * values.
         */
        init {
            initTables()
        }

        /**
         * The decode counters are moved only by the two decoders. Each write is a sum of
         * non-negative values taken modulo 128, so the counters stay between 0 and 127.
         */
        private var decodeStep = 0
        private var decodeStepNext = 1
        /**
         * The access counters are shared by every instance, so a call on one object changes which
         * branch another object's accessor takes.
         */
        private var accessStep = 0
        private var accessStepNext = 1
        /**
         * Source characters for decodeWithKey, read at offset + index.
         */
        private var keyedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument to the mixing helper for each character
         * decodeWithKey produces.
         */
        private var charKey = -8470372469678224285L
        /**
         * Source table for decodeWithMask. When it is not null, every character is passed through
         * a helper before use.
         */
        private var maskChars: CharArray? = charArrayOf()

        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, check: Int, identityHash: Int): Any? {
            return readThirdOptionalText(args)
        }

        // Decodes a string from the keyed character table through reflected helpers.
        private fun decodeWithKey(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The state's index is the loop cursor. The loops here reset it to 0 but never
            // increment it; they advance only through the helper invoked with (state, state).
            val state = LongDecodeState()
            // Holds one long per output character, filled in the first phase and turned into
            // characters in the second.
            val values = LongArray(length)
            state.index = 0
            val step = decodeStep + 75
            decodeStepNext = step % 128
            step % 2
            // Phase one runs until the cursor reaches length. It then switches to the nested loop,
            // which converts values and returns from inside it.
            while (true) {
                val index = state.index
                if (index >= length) {
                    val chars = CharArray(length)
                    state.index = 0
                    while (true) {
                        val charIndex = state.index
                        if (charIndex >= length) {
                            out[0] = String(chars)
                            return
                        }
                        // Keeps the low 16 bits of each long. For example, 65601L becomes the
                        // character with code 65, because 65601 minus 65536 is 65.
                        chars[charIndex] = values[charIndex].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ClassResolver.methodCache
                            // Resolves each helper once: the class is loaded and the method is
                            // looked up by name only on a cache miss, and later calls reuse the
                            // stored Method.
                            var method = cache[-1691766329]
                            if (method == null) {
                                val type = ClassResolver.loadClass(1425
                                        - (ViewConfiguration.getLongPressTimeout() shr 16),
                                        (41065 - KeyEvent.keyCodeFromString("")).toChar(),
                                        AndroidCharacter.getMirror('0').code + 6) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(20, zero.toInt(), zero.toInt(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-1691766329] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Reflective calls wrap the helper's exception, so the wrapped cause
                            // is rethrown when present, letting callers see the helper's own
                            // error.
                            throw e.cause ?: e
                        }
                    }
                }
                val next = decodeStepNext + 103
                decodeStep = next % 128
                next % 2
                // offset + length must stay within keyedChars, or the read throws
                // ArrayIndexOutOfBoundsException.
                val encoded = keyedChars[offset + index]
                val cache: MutableMap<Any?, Any?>
                val mixed: Long
                try {
                    val args = arrayOf<Any?>(encoded.code)
                    cache = ClassResolver.methodCache
                    var method = cache[-1954120275]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ClassResolver.loadClass((if (zoomControlsTimeout < 0L) -1
                                else if (zoomControlsTimeout == 0L) 0 else 1) + 411, Color.argb(0, 0, 0, 0).toChar(),
                                MotionEvent.axisFromString("") + 45) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(23, zero.toInt(), zero.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    // The first helper maps the source character code to a long that feeds the
                    // mixing step.
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val currentKey = charKey
                val result: Long
                try {
                    // The second helper combines that long with the character's position, charKey
                    // and the caller's key to produce the value stored for this index.
                    val args = arrayOf<Any?>(mixed, position, currentKey, key.code)
                    // Reuses the cache map read in the previous block, because both lookups go to
                    // the same ClassResolver.methodCache.
                    var method = cache[472202916]
                    if (method == null) {
                        val classCode = Color.rgb(0, 0, 0) + 16777402
                        val classChar = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ClassResolver.loadClass(classCode, classChar,
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 37) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    result = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = result
                // Advances the cursor for the next character. Without this call, phase one would
                // keep working on the same index.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[-1691766329]
                    if (method == null) {
                        val classCode = View.combineMeasuredStates(0, 0) + 1425
                        val classChar = (Color.blue(0) + 41065).toChar()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ClassResolver.loadClass(classCode, classChar,
                                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 53) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(20, zero.toInt(), zero.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a string from the mask character table: optional byte mask, rotation, reversal and shift.
        private fun decodeWithMask(params: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // A null mask leaves maskBytes null, which skips the per-character mask phase below.
            val maskBytes: ByteArray? = if (mask != null) (mask as java.lang.String).getBytes("") else null
            val state = CharDecodeState()
            // params must hold at least four values in this order: start, count, shift and
            // rotation.
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = maskChars
            if (table != null) {
                val length = table.size
                val converted = CharArray(length)
                var i4 = 0
                // Converts every table character through the helper into a new array. The odd-step
                // branch writes the converted character and moves to the next index.
                while (i4 < length) {
                    val step = decodeStep + 83
                    decodeStepNext = step % 128
                    if (step % 2 == 0) {
                        val c = table[i4]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[-741071399]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ClassResolver.loadClass((if (maxVolume > 0.0f) 1
                                        else if (maxVolume == 0.0f) 0 else -1) + 1846,
                                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(56, zero.toInt(), zero.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-741071399] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[i4] = value
                        i4 /= 0
                    } else {
                        val c = table[i4]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[-741071399]
                            if (method == null) {
                                val type = ClassResolver.loadClass(1847
                                        - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                        Drawable.resolveOpacity(0, 0) + 46) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(56, zero.toInt(), zero.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-741071399] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[i4] = value
                        i4++
                    }
                }
                // Only the local reference is replaced, so maskChars itself is left unconverted
                // for later calls.
                table = converted
            }
            var chars = CharArray(count)
            // Takes count characters starting at start, which requires start + count to be no
            // larger than the table size.
            System.arraycopy(table, start, chars, 0, count)
            // Each character is decoded together with the previously decoded one, so an error in
            // one character carries into the next.
            if (maskBytes != null) {
                val step = decodeStep + 87
                decodeStepNext = step % 128
                step % 2
                val decoded = CharArray(count)
                state.index = 0
                // The first character is paired with code 0 because nothing has been decoded
                // before it.
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        chars = decoded
                        break
                    }
                    val parity = decodeStep + 51
                    decodeStepNext = parity % 128
                    // Both parity cases test the same condition: a mask byte equal to 1 selects
                    // the first helper, and any other value selects the second. maskBytes needs at
                    // least count entries.
                    if (if (parity % 2 != 0) maskBytes[index].toInt() == 1 else maskBytes[index].toInt() == 1) {
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[-1630594109]
                            if (method == null) {
                                val type = ClassResolver.loadClass(654
                                        - View.MeasureSpec.makeMeasureSpec(0, 0), KeyEvent.getDeadChar(0, 0).toChar(),
                                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 58) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(54, zero.toInt(), zero.toInt(), name)
                                val methodName = name[0] as String
                                method = type.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1630594109] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    } else {
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[637854715]
                            if (method == null) {
                                val classCode = 1928 - TextUtils.lastIndexOf("", '0')
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val type = ClassResolver.loadClass(classCode,
                                        (53091 - (if (degrees > 0.0) 1
                                        else if (degrees == 0.0) 0 else -1)).toChar(),
                                        40 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(zero.toShort(), zero.toInt(), zero.toInt(), name)
                                val methodName = name[0] as String
                                method = type.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[637854715] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    // The value just written becomes the previous character for the next index,
                    // which links the whole decoded run together.
                    previous = decoded[state.index]
                    // As in decodeWithKey, the cursor advances only through this helper call.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ClassResolver.methodCache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val classCode = 1969 - TextUtils.getOffsetBefore("", 0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ClassResolver.loadClass(classCode,
                                    (if (degrees > 0.0) 1
                                    else if (degrees == 0.0) 0 else -1).toChar(),
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 35) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(53, zero.toInt(), zero.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val step = decodeStep + 79
                decodeStepNext = step % 128
                if (step % 2 == 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 1, copy, 1, count)
                    System.arraycopy(copy, 0, chars, count + rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 1, count / rotation)
                } else {
                    // Rotates left by rotation places, which requires rotation to be no larger
                    // than count. For example, with "abcde" and rotation 2, split is 3: "ab" moves
                    // to positions 3 and 4, and "cde" moves to 0 to 2, giving "cdeab".
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
            }
            if (reverse) {
                val reversed = CharArray(count)
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= count) {
                        break
                    }
                    // Fills from the end of the source, so "abc" becomes "cba". Unlike the earlier
                    // loops, the cursor here is advanced directly in the code.
                    reversed[index] = chars[count - index - 1]
                    index++
                    state.index = index
                    val step = decodeStep + 49
                    decodeStepNext = step % 128
                    step % 2
                }
                chars = reversed
            }
            // Subtracts the shift from each character code. For example, 'd' (100) with shift 3
            // becomes 'a' (97).
            if (shift > 0) {
                var index = 0
                while (true) {
                    // Writes the loop variable into the shared state before each bounds check, so
                    // state.index ends equal to count.
                    state.index = index
                    index = state.index
                    if (index >= count) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                }
            }
            // The result comes back through out[0] instead of a return value, matching how
            // toString reads it.
            out[0] = String(chars)
        }

        private fun readThirdOptionalText(args: Array<Any?>): Any? {
            // args[0] must be a CaptureParameters, or the cast throws ClassCastException.
            val parameters = args[0] as CaptureParameters
            val i = accessStep + 93
            accessStepNext = i % 128
            // With accessStep = 0, the sum 93 is odd, so branch 62 is chosen and the text is
            // returned. An even sum selects 74, and the method then throws NullPointerException.
            val branch = if (i % 2 == 0) 74 else 62
            val result = parameters.thirdOptionalText
            if (branch != 74) {
                return result
            }
            throw NullPointerException()
        }

        // Builds a reflected method name from the byte table.
        private fun decodeMethodName(seed: Short, offset: Int, count: Int, out: Array<Any?>) {
            val table = methodNameBytes
            // The first output byte comes straight from the seed. Each later byte subtracts the
            // next table entry from the running value.
            var value = 122 - seed
            // With count 0, as in every call shown, the length is 1, so only the seed-derived byte
            // is produced.
            val length = 1 - count * 4
            var position = 4 - offset * 3
            val decoded = ByteArray(length)
            var written: Int
            if (table == null) {
                value = -position + length
                position++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                decoded[written] = value.toByte()
                // With a one-byte length, the loop returns after the first write and never reads
                // the table.
                if (++written == length) {
                    // This String constructor uses 0 as the high byte of each character, so every
                    // byte becomes a character from 0 to 255 with its low 8 bits unchanged.
                    out[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                val b = table!![position]
                position++
                value = -b + value
            }
        }

        @JvmStatic
        fun initTables() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 73
        }
    }
}
