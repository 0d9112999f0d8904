/*
 * Holds three strings as an immutable value with structural equality and hashing, and renders them
 * between labels produced by a private decoding routine. The decoder builds each label one char
 * per pass, updating a shared CipherState through static methods found by reflection. Those
 * methods are cached in ReflectionCache.methodCache under fixed integer keys, so lookups happen
 * only on first use. Their names come from methodName, which assembles bytes offset from a base
 * value.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The three values are fixed at construction and exposed only through the accessor methods.
 */
class StringTriple(
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String
) {
    fun first(): String = firstValue

    fun second(): String = secondValue

    fun third(): String = thirdValue

    /**
     * Compares by reference first, then field by field in declaration order, stopping at the first
     * mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StringTriple) {
            return false
        }
        if (firstValue != other.firstValue) {
            return false
        }
        if (secondValue != other.secondValue) {
            return false
        }
        return thirdValue == other.thirdValue
    }

    /**
     * Uses the usual 31 multiplier so field order matters, for example field hashes 1, 2 and 3
     * give (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        return (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()
    }

    /**
     * Each of the three labels is decoded with an offset and key char taken from platform calls on
     * fixed arguments, and the labels alternate with the stored values.
     */
    override fun toString(): String {
        val firstOffset = ViewConfiguration.getScrollDefaultDelay() shr 16
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction adds -1, 0 or 1 to 49412 before the sum becomes the key char.
        val firstKeyChar = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 49412).toChar()
        val firstLabel = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", firstOffset, "", firstKeyChar, "", firstLabel)
        // Interning makes equal decoded labels share one String instance.
        val str = (firstLabel[0] as String).intern()

        val secondOffset = View.resolveSizeAndState(0, 0, 0) - 1257065570
        // Shifting the process id right by 22 keeps only its high bits for the key char.
        val secondKeyChar = (Process.myPid() shr 22).toChar()
        val secondLabel = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", secondOffset, "", secondKeyChar, "", secondLabel)
        val str2 = (secondLabel[0] as String).intern()

        val thirdOffset = View.MeasureSpec.makeMeasureSpec(0, 0)
        // Adding one to the last index of '0' in an empty string gives the key char.
        val thirdKeyChar = (TextUtils.lastIndexOf("", '0') + 1).toChar()
        val thirdLabel = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", thirdOffset, "", thirdKeyChar, "", thirdLabel)

        // Order is label, first value, label, second value, label, third value.
        return str + firstValue + str2 + secondValue + (thirdLabel[0] as String).intern() + thirdValue + ""
    }

    companion object {
        // Source bytes for the reflectively resolved method names
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * These keys are mutable companion state shared by every call to decrypt.
         */
        private var keyLength = 12
        private var xorCharKey = 18536.toChar()
        private var xorIntKey = -645312302
        private var xorLongKey = -6129937771644565400L

        // 0xaaee161311e04868 as a signed long
        private const val XOR_MASK = -0x5511e9ecee1fb798L

        // Decodes an obfuscated string into out[0], using reflectively loaded helpers for each step
        private fun decrypt(seed: String, offset: Int, data: String, keyChar: Char, key: String, out: Array<Any?>) {
            // Key and seed are copied into fresh arrays, so the changes made in the loop stay
            // local to this call.
            val keySource = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedSource = seed.toCharArray()
            val state = CipherState()
            val keyChars = CharArray(keySource.size)
            val seedChars = CharArray(seedSource.size)
            System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
            System.arraycopy(seedSource, 0, seedChars, 0, seedSource.size)
            // Only the first key char is mixed with keyChar, and the third seed char is shifted by
            // offset.
            keyChars[0] = (keyChars[0].code xor keyChar.code).toChar()
            seedChars[2] = (seedChars[2].code + offset).toChar()
            val result = CharArray(dataChars.size)
            state.index = 0
            // One output char is produced per data char, and state.index is the shared position
            // the reflective helpers read and write.
            while (state.index < dataChars.size) {
                val methodCache = ReflectionCache.methodCache

                // This helper reads the state and returns an index into seedChars.
                val seedIndex = try {
                    var method = methodCache[1654971293]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1092,
                            (13106 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            101 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val nameBase: Byte = 1
                        val nameOffset = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(nameBase.toInt(), nameOffset.toShort(), nameOffset.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methodCache[1654971293] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the underlying cause is rethrown when one
                    // exists.
                    throw e.cause ?: e
                }

                // This second helper gives the index later used for both keyChars and seedChars.
                val keyIndex = try {
                    var method = methodCache[1611408395]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            105 - Color.blue(0),
                            (KeyEvent.getDeadChar(0, 0) + 35617).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 37
                        ) as Class<*>).getMethod("", Any::class.java)
                        methodCache[1611408395] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The key char picked by position modulo 4 is scaled by 32718 before being passed
                // on.
                val scaledKey = keyChars[state.index % 4].code * 32718
                val seedChar = seedChars[seedIndex]
                // This call returns nothing that is kept, so its effect reaches the loop only
                // through the state it is given.
                try {
                    var method = methodCache[-1984982868]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1572,
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 50
                        ) as Class<*>
                        val nameBase: Byte = 2
                        val nameOffset = (nameBase - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(nameBase.toInt(), nameOffset.toShort(), nameOffset.toShort(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, scaledKey, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The same scaling is applied to the key char at keyIndex, and that product goes
                // with the seed char into the next helper.
                val mixedKey = keyChars[keyIndex].code * 32718
                val mixedSeed = seedChars[seedIndex]
                val nextChar = try {
                    var method = methodCache[-926706974]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 412,
                            KeyEvent.keyCodeFromString("").toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 44
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameOffset = nameBase
                        val name = arrayOfNulls<Any>(1)
                        methodName(nameBase.toInt(), nameOffset.toShort(), nameOffset.toShort(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-926706974] = method
                    }
                    (method as Method).invoke(null, mixedKey, mixedSeed.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Both arrays are updated at keyIndex, so the next pass sees the new seed char and
                // the state value as its key char.
                seedChars[keyIndex] = nextChar
                val stateChar = state.value
                keyChars[keyIndex] = stateChar
                val position = state.index
                // The three key terms are each XORed with XOR_MASK, and the int and char terms are
                // narrowed before widening again.
                val mixed = stateChar.code.toLong() xor dataChars[position].code.toLong() xor
                        (xorLongKey xor XOR_MASK) xor
                        (xorIntKey.toLong() xor XOR_MASK).toInt().toLong() xor
                        (xorCharKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                // Only the low 16 bits of the mixed long reach the output char.
                result[position] = mixed.toInt().toChar()
                // The index is written back to the state so the next pass and its helpers see the
                // new position.
                state.index = position + 1
            }
            // With empty data the loop never runs and the result is an empty string.
            out[0] = String(result)
        }

        // Builds a method name from keyBytes into out[0]
        private fun methodName(base: Int, offset: Short, lengthSeed: Short, out: Array<Any?>) {
            // A lengthSeed of 0 gives a length of 1, and each step up in lengthSeed lowers that
            // length by 2.
            val length = 1 - lengthSeed * 2
            val bytes = keyBytes
            // An offset of 0 starts reading keyBytes at position 4.
            var position = 4 - offset * 3
            // The first byte is base plus 109, for example base 1 gives 110.
            var value = base + 109
            val nameBytes = ByteArray(length)
            var index = -1
            val last = length - 1
            // When keyBytes is null the start value and position are changed before the loop runs.
            if (bytes == null) {
                value = position + -value
                position++
                index = -1
            }
            // The byte is stored first and the length check comes after, so a one-byte name
            // returns before keyBytes is read.
            while (true) {
                index++
                nameBytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(nameBytes.size) { (nameBytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next entry of keyBytes.
                value += -bytes!![position]
                position++
            }
        }
    }
}
