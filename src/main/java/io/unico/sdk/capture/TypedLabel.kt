/*
 * TypedLabel holds a nullable type code, label and tag, and exposes them as a map, as text, and
 * through value-based equality and hashing. The map keys and the text pieces are not literals:
 * each is built at call time by decryptString, which reads a slice of a shared character table,
 * transforms each character through methods looked up reflectively and cached, and writes the
 * resulting String into a one-element array. Every method also updates the companion's shared
 * counters modulo 128, and in toString and equals those counters choose the branch taken, so calls
 * on any instance affect later calls. The companion's init runs initBytes before any decoding,
 * filling nameBytes, which decodeMethodName reads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All three properties are nullable and read-only, and equals and hashCode both use all three, so
 * two instances with the same values behave as the same key in hashed collections.
 */
class TypedLabel(private val typeCode: Int?, private val label: String?, private val tag: String?) {

    fun toMap(): Map<String, Any?> {
        // Advances the shared counter pair; starting from the initial branchStateNext of 1 this
        // stores 96 in branchState. The value does not affect the map returned.
        val step = branchStateNext + 95
        branchState = step % 128

        // decryptString returns its text through index 0 of this one-element array rather than as
        // a return value.
        val typeCodeKey = arrayOfNulls<Any>(1)
        decryptString(
            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44802).toChar(),
            java.lang.Long.signum(SystemClock.uptimeMillis()) - 1,
            4 - View.resolveSize(0, 0),
            typeCodeKey
        )
        // The decoded key is interned so the map holds the canonical String instance; typeCode may
        // be null and is stored as is.
        val typeCodePair = (typeCodeKey[0] as String).intern() to typeCode

        val labelKeyChar = (181 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume picks the offset: positive gives 4, zero gives 5,
        // negative gives 6.
        val labelKeyOffset = 5 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The sign of the converted degrees picks the length, so a zero result gives 5 characters.
        val labelKeyLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 5
        val labelKey = arrayOfNulls<Any>(1)
        decryptString(labelKeyChar, labelKeyOffset, labelKeyLength, labelKey)
        val labelPair = (labelKey[0] as String).intern() to label

        val tagKey = arrayOfNulls<Any>(1)
        decryptString(
            (java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) - 1).toChar(),
            9 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            TextUtils.indexOf("", "", 0) + 7,
            tagKey
        )
        val tagPair = (tagKey[0] as String).intern() to tag

        // mapOf keeps the last value for a repeated key, so the map has three entries only when
        // the three decoded keys differ.
        val map = mapOf(typeCodePair, labelPair, tagPair)
        // Mirrors the step at entry, moving the counter back into branchStateNext.
        val endStep = branchState + 95
        branchStateNext = endStep % 128
        return map
    }

    /**
     * @suppress
     */
    override fun toString(): String {
        // The prefix, both separators and the closing parenthesis are joined around the three
        // values; only the closing parenthesis is a literal.
        val prefix = arrayOfNulls<Any>(1)
        decryptString(
            (TextUtils.indexOf("", "", 0, 0) + 10742).toChar(),
            16 - (Process.myTid() shr 22),
            14 - KeyEvent.keyCodeFromString(""),
            prefix
        )
        // toString on a nullable Int yields the text null when typeCode is null, and string
        // concatenation does the same for label and tag below.
        val typeCodeText = typeCode.toString()
        val labelSeparator = arrayOfNulls<Any>(1)
        decryptString(
            (Color.rgb(0, 0, 0) + 16777216).toChar(),
            30 - Drawable.resolveOpacity(0, 0),
            7 - TextUtils.indexOf("", '0', 0, 0),
            labelSeparator
        )
        val labelText = label
        val tagSeparator = arrayOfNulls<Any>(1)
        decryptString(
            (51462 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())).toChar(),
            38 - (ViewConfiguration.getEdgeSlop() shr 16),
            TextUtils.lastIndexOf("", '0') + 11,
            tagSeparator
        )
        val result = (prefix[0] as String).intern() + typeCodeText + (labelSeparator[0] as String).intern() +
            labelText + (tagSeparator[0] as String).intern() + tag + ")"
        // The result is returned only when this step is even; from branchStateNext of 1 the step
        // is 18, which is even. An odd step throws NullPointerException instead, so the outcome
        // depends on the shared counter.
        val step = branchStateNext + 17
        branchState = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Uses the usual 31-multiplier combination with 0 for null fields; for example typeCode 1 with
     * null label and tag gives (1 * 31 + 0) * 31 + 0 = 961.
     */
    override fun hashCode(): Int {
        val step = branchStateNext + 97
        var next = step % 128
        branchState = next
        val typeCodeHash: Int
        if (typeCode != null) {
            typeCodeHash = typeCode.hashCode()
        } else {
            // The counter updates on the null paths change shared state only; they never change
            // the hash value.
            next += 25
            branchStateNext = next % 128
            typeCodeHash = 0
        }
        val labelHash: Int
        if (label == null) {
            val labelStep = branchStateNext + 69
            branchState = labelStep % 128
            labelHash = 0
        } else {
            labelHash = label.hashCode()
        }
        val partial = (typeCodeHash * 31 + labelHash) * 31
        return partial + if (tag != null) tag.hashCode() else 0
    }

    /**
     * @suppress
     */
    override fun equals(other: Any?): Boolean {
        // Identity is checked first so comparing an instance with itself returns true without
        // touching the counters.
        if (this === other) {
            return true
        }
        if (other !is TypedLabel) {
            return false
        }
        // Kotlin == on nullable values calls equals and treats two nulls as equal, so null fields
        // match each other.
        if (typeCode == other.typeCode) {
            if (label != other.label) {
                val step = branchState + 107
                branchStateNext = step % 128
                return false
            }
            return tag == other.tag
        }
        // typeCode differs here. From branchState 0 the step is 93, then nextStep is 106, which is
        // even and returns false; an odd nextStep throws NullPointerException instead.
        val step = branchState + 93
        branchStateNext = step % 128
        val nextStep = branchStateNext + 13
        branchState = nextStep % 128
        if (nextStep % 2 == 0) {
            return false
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeMethodName when building reflective method names; set by
         * initBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Opaque branch counters shared by the methods of this class
        private var decodeState = 0
        private var decodeStep = 1
        private var branchState = 0
        private var branchStateNext = 1

        private var cipherChars = charArrayOf()
        /**
         * Passed unchanged as the third long argument of the mixing helper for every character.
         */
        private var cipherKey = -5890694719093744556L

        init {
            // Runs when the companion is first initialized, so nameBytes is set before toMap or
            // toString can decode anything.
            initBytes()
        }

        @JvmStatic
        fun initBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 232
        }

        /**
         * Decodes [length] characters of the cipher table starting at [offset] with [key],
         * using reflectively resolved helpers, and stores the result in [out]`[0]`.
         */
        private fun decryptString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The cursor's index drives both loops and is advanced only by the reflective helper
            // invoked with the cursor, so each loop relies on that call to make progress.
            val cursor = DecodeCursor()
            val decoded = LongArray(length)
            cursor.index = 0
            try {
                while (cursor.index < length) {
                    val position = cursor.index
                    val step = decodeStep + 51
                    decodeState = step % 128
                    val cache = ReflectionCache.methods
                    // The parity of the step picks how the table index is formed: odd reads offset
                    // shifted right by the position, even reads offset plus position. Both
                    // branches use the same three cache keys, so whichever runs first fills the
                    // cache for the other.
                    if (step % 2 != 0) {
                        val cipherChar = cipherChars[offset shr position]
                        // A missing cache entry triggers class resolution and getMethod once;
                        // after it is stored, later characters and later calls skip the lookup.
                        var charMethod = cache[-1954120275]
                        if (charMethod == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.resolveClass(
                                413 - java.lang.Long.signum(elapsedRealtime),
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                -16777172 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 1, 0, name)
                            charMethod = owner.getMethod(name[0] as String, Integer.TYPE)
                            cache[-1954120275] = charMethod
                        }
                        // The helper takes the character code as an int and returns a Long, which
                        // is then fed to the mixing helper.
                        val charValue = (charMethod as Method).invoke(null, cipherChar.code) as Long
                        var mixMethod = cache[472202916]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                Color.rgb(0, 0, 0) + 16777402,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ) as Class<*>
                            mixMethod = owner.getMethod(
                                "", java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE
                            )
                            cache[472202916] = mixMethod
                        }
                        // The mixing helper combines the character value, the current index,
                        // cipherKey and the caller's key character into one long per position.
                        decoded[position] = (mixMethod as Method).invoke(
                            null, charValue, cursor.index.toLong(), cipherKey, key.code
                        ) as Long
                        var advanceMethod = cache[-1691766329]
                        if (advanceMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                1425 - (KeyEvent.getMaxKeyCode() shr 16),
                                (41065 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                54 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1691766329] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } else {
                        val cipherChar = cipherChars[offset + position]
                        var charMethod = cache[-1954120275]
                        if (charMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                412 - View.combineMeasuredStates(0, 0),
                                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                44 - (Process.myTid() shr 22)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 1, 0, name)
                            charMethod = owner.getMethod(name[0] as String, Integer.TYPE)
                            cache[-1954120275] = charMethod
                        }
                        val charValue = (charMethod as Method).invoke(null, cipherChar.code) as Long
                        var mixMethod = cache[472202916]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                186 - ExpandableListView.getPackedPositionGroup(0L),
                                TextUtils.indexOf("", "", 0).toChar(),
                                38 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            mixMethod = owner.getMethod(
                                "", java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE
                            )
                            cache[472202916] = mixMethod
                        }
                        decoded[position] = (mixMethod as Method).invoke(
                            null, charValue, cursor.index.toLong(), cipherKey, key.code
                        ) as Long
                        var advanceMethod = cache[-1691766329]
                        if (advanceMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 1425,
                                (TextUtils.getOffsetAfter("", 0) + 41065).toChar(),
                                TextUtils.indexOf("", '0') + 55
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1691766329] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                }

                // Second pass: each decoded long is narrowed to Int and then to Char, keeping its
                // low 16 bits.
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    val step = decodeStep + 29
                    decodeState = step % 128
                    chars[position] = decoded[position].toInt().toChar()
                    val cache = ReflectionCache.methods
                    var advanceMethod = cache[-1691766329]
                    if (advanceMethod == null) {
                        // Only when the advancing helper is not yet cached, the step parity picks
                        // which of two argument sets resolves its owner class.
                        val owner = if (step % 2 != 0) {
                            val touchSlop = (ViewConfiguration.getTouchSlop() shr 8) + 1425
                            val cpuTime = Process.getElapsedCpuTime()
                            ReflectionCache.resolveClass(
                                touchSlop,
                                (41066 - java.lang.Long.signum(cpuTime)).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54
                            ) as Class<*>
                        } else {
                            val base = Color.blue(0) + 1425
                            val keyChar = (41065 - TextUtils.getTrimmedLength("")).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            ReflectionCache.resolveClass(
                                base,
                                keyChar,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 54
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                    // On an odd step the loop ends by throwing NullPointerException; it has no
                    // cause, so the catch below rethrows it unchanged and out stays unset.
                    if (step % 2 != 0) {
                        throw NullPointerException()
                    }
                }
                // out[0] is written only after every character is converted, so a failure part-way
                // leaves it null.
                out[0] = String(chars)
            } catch (error: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause surfaces the helper's own exception to the caller.
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }
        }

        /**
         * Builds a reflective method name from [nameBytes] and stores it in [out]`[0]`.
         */
        private fun decodeMethodName(seed: Int, shift: Short, start: Byte, out: Array<Any?>) {
            val source = nameBytes
            // Every shown caller passes seed 0, so size is 1 and the name has a single byte.
            val size = 1 - seed * 3
            // With start 0 the read position begins at 4; the shift argument alone sets the first
            // byte's value.
            var position = start * 3 + 4
            var value = 102 - shift * 3
            val result = ByteArray(size)
            var index = 0
            // After initBytes nameBytes is non-null, so this adjustment is skipped on the paths
            // shown.
            if (source == null) {
                value += position
                position++
            }
            while (true) {
                val nextIndex = index + 1
                result[index] = value.toByte()
                // With size 1 the loop returns after writing the first byte, before any byte of
                // source is read.
                if (nextIndex == size) {
                    // The String(bytes, hibyte) constructor builds each char as hibyte in the high
                    // 8 bits and the byte in the low 8; with hibyte 0 each char equals the
                    // unsigned byte value.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += source!![position]
                position++
                index = nextIndex
            }
        }
    }
}
