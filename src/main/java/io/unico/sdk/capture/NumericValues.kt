/*
 * Holds an optional double and an optional long with value equality, and turns them into a
 * two-entry map or a text form. The map keys and the text pieces are built at call time by
 * decryptString, which produces each string one char at a time from a seed, a key and a data
 * array. Its per-char steps are Method objects found by reflection through ReflectionCache and
 * kept in that cache's methods map under fixed ints, so each lookup happens once. decodeName
 * supplies those method names from encodedBytes, which the companion's init fills by calling
 * initData.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Either value may be null, and both take part in equals, hashCode, toMap and toString.
 */
data class NumericValues(
    val doubleValue: Double?,
    private val longValue: Long?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NumericValues) {
            return false
        }
        // Compared as objects, so NaN equals NaN as with Double.equals
        if ((doubleValue as Any?) != other.doubleValue) {
            return false
        }
        return longValue == other.longValue
    }

    override fun hashCode(): Int {
        // A null value counts as 0; for example (null, 2L) hashes to 0 * 31 + 2 = 2.
        val hashCode = doubleValue?.hashCode() ?: 0
        return hashCode * 31 + (longValue?.hashCode() ?: 0)
    }

    fun toMap(): Map<String, Any?> {
        val firstShift = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 666086808
        val firstMix = (ExpandableListView.getPackedPositionGroup(0L) + 12561).toChar()
        val firstKey = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", firstShift, "", firstMix, "", firstKey)
        // intern() returns the canonical String instance, so repeated calls hand out the same key
        // object.
        val first = (firstKey[0] as String).intern() to doubleValue
        val secondShift = 1524231044 - MotionEvent.axisFromString("")
        val friction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction minus 1, so a positive friction gives char 0.
        val secondMix = ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar()
        val secondKey = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", secondShift, "", secondMix, "", secondKey)
        val second = (secondKey[0] as String).intern() to longValue
        // mapOf keeps insertion order; if both keys came out equal, the second entry would replace
        // the first.
        return mapOf(first, second)
    }

    override fun toString(): String {
        val firstShift = TextUtils.indexOf("", "")
        val firstMix = (38617 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
        val prefix = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", firstShift, "", firstMix, "", prefix)
        val prefixText = (prefix[0] as String).intern()
        val doubleText = doubleValue.toString()
        // Color.alpha(0) is 0, so the separator is built with a zero shift.
        val secondShift = Color.alpha(0)
        val friction = ViewConfiguration.getScrollFriction()
        // One minus the sign of the friction, so a positive friction gives char 0 here as well.
        val secondMix = (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar()
        val separator = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", secondShift, "", secondMix, "", separator)
        // String concatenation writes an absent double or long as "null", so (null, null) still
        // yields prefix, "null", separator, "null".
        return prefixText + doubleText + (separator[0] as String).intern() + longValue + ""
    }

    companion object {
        /**
         * Byte source that decodeName reads from; set by initData.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Only its low four bits are used, to choose the name arguments for the third cipher step.
         */
        private var keyIndex: Int = 0
        /**
         * This value, cipherKey and cipherChar are each XORed with mask and mixed into every
         * output char of decryptString.
         */
        private var cipherSeed: Long = -6129937771644565400L
        private var cipherKey: Int = 299911272
        private var cipherChar: Char = '\u282D'

        /**
         * Runs when the companion is first used, so initData has set encodedBytes and keyIndex
         * before toMap or toString runs.
         */
        init {
            initData()
        }

        fun initData() {
            encodedBytes = byteArrayOf()
            keyIndex = 178
        }

        // Decodes an obfuscated string literal; the cipher steps are looked up by reflection
        private fun decryptString(seed: String, shift: Int, data: String, mix: Char, key: String, out: Array<Any?>) {
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val state = CipherState()
            val keyCopy = CharArray(keyChars.size)
            val seedCopy = CharArray(seedChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
            // mix changes only key char 0 and shift only seed char 2, so those two arguments reach
            // the output only through these positions.
            keyCopy[0] = (keyCopy[0].code xor mix.code).toChar()
            seedCopy[2] = (seedCopy[2].code + shift.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            val mask = 0xaaee161311e04868uL.toLong()
            // state carries the loop index, which the reflective steps read, and after the third
            // step the char that is stored back into the key copy.
            state.index = 0
            while (state.index < dataChars.size) {
                try {
                    // Each of the four steps checks the shared methods map first; on a miss it
                    // loads the class through ReflectionCache.loadClass, finds the method by name
                    // and stores it under its fixed int key.
                    val methods = ReflectionCache.methods
                    var first = methods[1654971293]
                    if (first == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            1094 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (13107 - Color.blue(0)).toChar(),
                            101 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        first = cls.getMethod(name[0] as String, Any::class.java)
                        methods[1654971293] = first
                    }
                    val position = (first as Method).invoke(null, state) as Int
                    var second = methods[1611408395]
                    if (second == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        second = (ReflectionCache.loadClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 104,
                            (MotionEvent.axisFromString("") + 35618).toChar(),
                            KeyEvent.normalizeMetaState(0) + 37
                        ) as Class<*>).getMethod("", Any::class.java)
                        methods[1611408395] = second
                    }
                    val target = (second as Method).invoke(null, state) as Int
                    // The key char is picked by index modulo 4, so the key copy is read through
                    // four positions in turn.
                    val keyProduct = keyCopy[state.index % 4].code * 32718
                    val seedChar = seedCopy[position]
                    var third = methods[-1984982868]
                    if (third == null) {
                        val classIndex = 1572 - View.combineMeasuredStates(0, 0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass(
                            classIndex,
                            (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                            View.MeasureSpec.getSize(0) + 50
                        ) as Class<*>
                        // The low four bits of keyIndex; with keyIndex 178 (0xB2) this is 2, so
                        // decodeName gets half 0 and offset 0.
                        val high = keyIndex and 0xf
                        val name = arrayOfNulls<Any>(1)
                        decodeName(high, high - 2, (high - 2).toByte(), name)
                        third = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-1984982868] = third
                    }
                    (third as Method).invoke(null, state, keyProduct, seedChar.code)
                    val targetProduct = keyCopy[target].code * 32718
                    val targetSeedChar = seedCopy[position]
                    var fourth = methods[-926706974]
                    if (fourth == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 412,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            44 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        fourth = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-926706974] = fourth
                    }
                    val mixed = (fourth as Method).invoke(null, targetProduct, targetSeedChar.code) as Char
                    // The mixed char replaces the seed char at target and the state's current char
                    // replaces the key char there, so later rounds see the updated copies.
                    seedCopy[target] = mixed
                    keyCopy[target] = state.current
                    val current = keyCopy[target]
                    val index = state.index
                    // The key char XORed with the data char and the three masked companion
                    // constants; the final toChar keeps only the low 16 bits.
                    result[index] = ((current.code xor dataChars[index].code).toLong() xor
                            (cipherSeed xor mask) xor
                            (cipherKey.toLong() xor mask).toInt().toLong() xor
                            (cipherChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = index + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps what a step throws in InvocationTargetException;
                    // rethrowing the cause passes on the step's own exception.
                    throw e.cause ?: e
                }
            }
            // out is an out-parameter; callers read out[0] as a String.
            out[0] = String(result)
        }

        // Builds a short name from the encoded bytes, one char per byte
        private fun decodeName(base: Int, half: Int, offset: Byte, out: Array<Any?>) {
            // Produces half * 2 + 1 bytes: the first is base + 109, and each next one is the
            // previous value minus encodedBytes[position], with position starting at 3 - offset *
            // 2 and rising by one per byte.
            val bytes = encodedBytes
            var value = base + 109
            // With half 0 only one byte is made, and the loop returns before reading encodedBytes
            // at all.
            val length = half * 2 + 1
            var position = 3 - offset * 2
            val decoded = ByteArray(length)
            var index = -1
            val last = length - 1
            if (bytes == null) {
                // Without encodedBytes the first value becomes position minus last instead of base
                // + 109.
                value = -last + position
                index = -1
            }
            while (true) {
                index++
                decoded[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte is read unsigned through and 0xff, so stored values 128 to 255
                    // become chars 128 to 255 and not negative codes.
                    out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                value = -bytes!![position] + value
            }
        }
    }
}
