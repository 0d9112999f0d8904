/*
 * CaptureAction is a Gson-mapped holder of three strings (type, action, orientation), with
 * accessors, value equality, hashing and a toString that joins the fields with three label strings
 * built at runtime by decryptString. The accessors, hashCode and toString also update two shared
 * counters, sequenceA and sequenceB, which live in the companion object and are reduced modulo
 * 128; some methods branch on their parity. The companion's init runs initTable and then seeds the
 * counters and cameraSeed. decryptString finds two methods by reflection, caches them in
 * ReflectionCache.methods under fixed integer keys, and passes each character through them;
 * decodeName supplies the first method's name.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Holds the serialized type, action and orientation values.
 *
 * @property type The serialized "type" value
 * @property action The serialized "action" value
 * @property orientation The serialized "orientation" value
 */
class CaptureAction constructor(
    @field:SerializedName("type")
    private var type: String = "",

    @field:SerializedName("action")
    private var action: String = "",

    @field:SerializedName("orientation")
    private var orientation: String = ""
) {
    /**
     * Reads orientation between two counter updates. For example, with sequenceA at its initial 0,
     * sequenceB becomes 91 and then 87, which is odd, so the stored orientation is returned.
     */
    fun getOrientation(): String {
        val current = sequenceA
        sequenceB = (current + 91) % 128
        val orientation = this.orientation
        val next = current + 87
        sequenceB = next % 128
        if (next % 2 != 0) {
            return orientation
        }
        throw NullPointerException()
    }

    public override fun equals(other: Any?): Boolean {
        // Identical references skip the field comparison and go to the counter update at the end.
        if (this !== other) {
            if (other !is CaptureAction) {
                return false
            }
            if (type != other.type) {
                val next = sequenceA + 65
                sequenceB = next % 128
                return next % 2 == 0
            }
            // Once the types match, equality needs both action and orientation to match too.
            if (action == other.action) {
                return orientation == other.orientation
            }
            val next = sequenceA + 45
            sequenceB = next % 128
            return false
        }
        val next = sequenceB + 85
        sequenceA = next % 128
        val step = sequenceA + 25
        sequenceB = step % 128
        if (step % 2 == 0) {
            val zero = 15 / 0
            return true
        }
        return true
    }

    /**
     * The branch depends on the parity of sequenceB + 85. With sequenceB at its initial 1 the sum
     * is 86, which is even, so the usual 31-multiplier combination of the three field hashes is
     * returned.
     */
    public override fun hashCode(): Int {
        val next = sequenceB + 85
        sequenceA = next % 128
        return if (next % 2 == 0)
            (type.hashCode() * 31 + action.hashCode()) * 31 + orientation.hashCode()
        else
            ((type.hashCode() * 83 ushr action.hashCode()) % 85) ushr orientation.hashCode()
    }

    /**
     * Returns type unconditionally. With sequenceA at 0, sequenceB becomes 75 and sequenceA
     * becomes (75 + 119) % 128 = 66.
     */
    fun getType(): String {
        val next = sequenceA + 75
        sequenceB = next % 128
        val type = this.type
        sequenceA = (sequenceB + 119) % 128
        return type
    }

    /**
     * Follows the same pattern as getOrientation but adds 49. Starting from sequenceA = 0 gives
     * 49, which is odd, so action is returned.
     */
    fun getAction(): String {
        val current = sequenceA
        sequenceB = (current + 91) % 128
        val action = this.action
        val next = current + 49
        sequenceB = next % 128
        if (next % 2 != 0) {
            return action
        }
        throw NullPointerException()
    }

    public override fun toString(): String {
        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Only the sign of the clock reading is used. A positive reading since boot gives a
        // rotation of 12 - 1 = 11.
        val firstRotation = 12 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)
        // resolveOpacity returns its argument when both arguments are equal, and argb of all zeros
        // is 0, so the length is 28 and the offset is 128.
        val firstLength = Drawable.resolveOpacity(0, 0) + 28
        val firstOffset = Color.argb(0, 0, 0, 0) + 128
        val firstOut = arrayOfNulls<Any?>(1)
        decryptString(true, firstRotation, "", firstLength, firstOffset, firstOut)
        // Each label comes back through the single-element out array and is interned before being
        // concatenated.
        val decryptString = (firstOut[0] as String).intern()
        val type = type
        val secondRotation = (ViewConfiguration.getScrollBarSize() shr 8) + 8
        val secondLength = (KeyEvent.getMaxKeyCode() shr 16) + 9
        val secondOffset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 114
        val secondOut = arrayOfNulls<Any?>(1)
        decryptString(false, secondRotation, "", secondLength, secondOffset, secondOut)
        val decryptString2 = (secondOut[0] as String).intern()
        val action = action
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdRotation = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 11
        val thirdLength = View.getDefaultSize(0, 0) + 14
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val thirdOffset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 124
        val thirdOut = arrayOfNulls<Any?>(1)
        decryptString(true, thirdRotation, "", thirdLength, thirdOffset, thirdOut)
        // The output is ordered as label, type, label, action, label, orientation, so each label
        // sits in front of the value it introduces.
        val result = decryptString + type + decryptString2 + action +
            (thirdOut[0] as String).intern() + orientation + ""
        val next = sequenceA + 5
        sequenceB = next % 128
        return result
    }

    companion object {
        /**
         * decodeTable holds the per-step deltas that decodeName reads; initTable sets it.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        private var rotateIndex: Int = 0
        private var rotateStep: Int = 0
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0
        /**
         * cameraSeed is passed as the second int argument to the reflectively called decode method
         * for every character.
         */
        private var cameraSeed: Int = 0

        init {
            // initTable runs first, so decodeTable is no longer null when decodeName later reads
            // it.
            initTable()
            rotateIndex = 0
            rotateStep = 1
            sequenceA = 0
            sequenceB = 1
            cameraSeed = -1987507781
        }

        /**
         * Decodes [str] into `objArr[0]`: each character is shifted by [offset] and passed through
         * reflectively loaded methods, then the result is optionally rotated and reversed.
         */
        private fun decryptString(
            reverse: Boolean, rotation: Int, str: String?, length: Int, offset: Int, objArr: Array<Any?>
        ) {
            // If str is null, charArray is null and the !! below throws as soon as length is
            // positive. A length of 0 skips the loop entirely.
            val charArray = str?.toCharArray()
            // The loop body never increments representation.index itself, so moving to the next
            // character depends on the advance method invoked with this state.
            val representation = DecodeState()
            var cArr = CharArray(length)
            representation.index = 0
            while (representation.index < length) {
                val index = representation.index
                representation.current = charArray!![index]
                // Each character is first shifted by offset. For example, offset 128 and a
                // character code of 5 give 133.
                val shifted = (offset + representation.current.code).toChar()
                cArr[index] = shifted
                val key = cameraSeed
                val methods = ReflectionCache.methods
                val decoded: Char
                try {
                    // The decode method is resolved only on a cache miss. Its class comes from
                    // ReflectionCache.loadClass, its name from decodeName, and it takes two int
                    // parameters; storing it lets later characters skip reflection.
                    var decodeMethod = methods[2143533142]
                    if (decodeMethod == null) {
                        val decoderClass = ReflectionCache.loadClass(
                            954 - ExpandableListView.getPackedPositionType(0L),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            79 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeName(0, 0, 0, nameOut)
                        decodeMethod = decoderClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[2143533142] = decodeMethod
                    }
                    // The call is static (null receiver), takes the shifted code and the key, and
                    // returns the decoded Char that replaces the shifted one.
                    decoded = (decodeMethod as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown exceptions, so the cause is rethrown to let callers
                    // see the original exception.
                    throw e.cause ?: e
                }
                cArr[index] = decoded
                try {
                    // The advance method is cached under its own key and takes two Object
                    // parameters. It receives the same DecodeState as both arguments.
                    var advanceMethod = methods[413938983]
                    if (advanceMethod == null) {
                        val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 343
                        val classKey = TextUtils.getCapsMode("", 0, 0).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        advanceMethod = (ReflectionCache.loadClass(
                            classId, classKey,
                            36 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[413938983] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, representation, representation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation positions. For length 5 and rotation 2, "abcde" becomes
            // "cdeab": the first two characters move to the end. A rotation greater than length
            // makes a negative copy length, and arraycopy then throws IndexOutOfBoundsException.
            if (rotation > 0) {
                representation.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(cArr, 0, copy, 0, length)
                System.arraycopy(copy, 0, cArr, length - representation.shift, representation.shift)
                System.arraycopy(copy, representation.shift, cArr, 0, length - representation.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                representation.index = 0
                rotateIndex = (rotateStep + 29) % 128
                while (representation.index < length) {
                    val index = representation.index
                    // rotateStep is only assigned in init, where it is set to 1, so step is 24,
                    // which is even, and the else branch below is taken.
                    val step = rotateStep + 23
                    rotateIndex = step % 128
                    if (step % 2 != 0) {
                        reversed[index] = cArr[length ushr index ushr 0]
                        try {
                            val methods = ReflectionCache.methods
                            var advanceMethod = methods[413938983]
                            if (advanceMethod == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                advanceMethod = (ReflectionCache.loadClass(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 343,
                                    (MotionEvent.axisFromString("") + 1).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 35
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methods[413938983] = advanceMethod
                            }
                            (advanceMethod as Method).invoke(null, representation, representation)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the array, so "cdeab" becomes "baedc". Each element still goes
                        // through the advance call, just as in the first loop.
                        reversed[index] = cArr[length - index - 1]
                        try {
                            val methods = ReflectionCache.methods
                            var advanceMethod = methods[413938983]
                            if (advanceMethod == null) {
                                val classId = 343 - KeyEvent.keyCodeFromString("")
                                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                advanceMethod = (ReflectionCache.loadClass(
                                    classId,
                                    (1 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 35
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methods[413938983] = advanceMethod
                            }
                            (advanceMethod as Method).invoke(null, representation, representation)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                cArr = reversed
            }
            // The result is returned through objArr[0], and callers cast it to String.
            objArr[0] = String(cArr)
        }

        /** Builds the name of the reflectively called decode method into `out[0]`. */
        private fun decodeName(first: Int, second: Int, lengthSeed: Short, out: Array<Any?>) {
            // With the all-zero arguments used here, value starts at 121, position at 4, and size
            // is 1 - 0 * 2 = 1.
            var value = 121 - second * 2
            var position = 4 - first * 2
            val table = decodeTable
            val size = 1 - lengthSeed * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // This adjustment applies only before initTable has run. After init the table is a
            // non-null empty array, so it is skipped.
            if (table == null) {
                value = position + -last
                position++
            }
            while (true) {
                // With size 1, the first byte is written and index already equals last, so a
                // one-character name is returned without reading the table.
                bytes[index] = value.toByte()
                if (index == last) {
                    // The hibyte constructor builds each char from one byte with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                val delta = table!![position]
                position++
                value += -delta
            }
        }

        /**
         * Called from the companion's init before the counters are seeded. It sets an empty table
         * and a decodeSeed of 200.
         */
        fun initTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 200
        }
    }
}
