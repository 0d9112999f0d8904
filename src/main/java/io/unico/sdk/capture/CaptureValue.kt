/*
 * Holds one capture string as a CaptureChoice, read and written by Gson under the key "capture",
 * and compares instances by that string alone. equals, hashCode and toString each step two shared
 * counters in the companion object, and toString puts a label built by decodeString in front of
 * the value. decodeString builds its output one char at a time from two key arrays. It calls
 * helper methods found by reflection, stored in ReflectionCache.cache under integer keys and
 * reused on later calls. decodeName builds those method names from keyBytes, which the companion
 * init fills through initKeys before the counters are set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Being a data class, copy and componentN also come from the single value property.
 */
data class CaptureValue(
    @SerializedName("capture")
    private val value: String
) : CaptureChoice {
    /**
     * Returns true for the same instance, and false for any other type or a different value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureValue) {
            // Each update takes the counter modulo 128, so both stay in 0..127; for example stateA
            // 20 gives stateB (20 + 113) % 128 = 5.
            stateB = (stateA + 113) % 128
            return false
        }
        if (value != other.value) {
            stateA = (stateB + 57) % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // With stateB 1, state is 94, so stateA becomes 94 and the even branch returns
        // value.hashCode().
        val state = stateB + 93
        stateA = state % 128
        if (state % 2 == 0) {
            return value.hashCode()
        }
        value.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        val offset = View.MeasureSpec.makeMeasureSpec(0, 0) - 1089058079
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // Turns the sign of the packed position into -1, 0 or 1 and passes it to decodeString as a
        // char.
        val mask = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeString("\u0000\u0000\u0000\u0000", offset, "", mask, "", result)
        // The decoded label is interned and then joined with the wrapped value.
        val text = (result[0] as String).intern() + value + ""
        val state = stateA + 47
        stateB = state % 128
        if (state % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {

        private var keyBytes: ByteArray? = null
        private var keyOffset = 0

        /**
         * Companion initializers run in textual order, so initKeys runs after keyBytes is set to
         * null and replaces it before any decode.
         */
        init {
            initKeys()
        }

        // Counters stepped by the string decoder
        private var decodeStateA = 0
        private var decodeStateB = 1

        // Counters stepped by equals, hashCode and toString
        private var stateA = 0
        private var stateB = 1

        private var xorKey = -6129937771644565400L
        private var keyInt = 983192972
        private var keyChar = '\u4868'

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 223
        }

        // Decodes an obfuscated string; the cipher steps are resolved by reflection and cached
        private fun decodeString(str: String?, offset: Int, cipherText: String?, b: Char, seed: String?, result: Array<Any?>) {
            decodeStateB = (decodeStateA + 107) % 128
            val str2: CharArray?
            if (seed != null) {
                str2 = seed.toCharArray()
                decodeStateB = (decodeStateA + 53) % 128
            } else {
                str2 = null
            }
            val str3: CharArray?
            if (cipherText != null) {
                val state = decodeStateB + 33
                decodeStateA = state % 128
                if (state % 2 != 0) {
                    cipherText.toCharArray()
                    throw NullPointerException()
                }
                str3 = cipherText.toCharArray()
            } else {
                str3 = null
            }
            val str4 = str?.toCharArray()
            val errorBio1 = ErrorBio()
            // keyA is a copy of seed and keyB is a copy of str. The loop changes these copies, not
            // the caller's strings.
            val keyA = CharArray(str2!!.size)
            val keyB = CharArray(str4!!.size)
            System.arraycopy(str2, 0, keyA, 0, keyA.size)
            System.arraycopy(str4, 0, keyB, 0, keyB.size)
            keyA[0] = (keyA[0].code xor b.code).toChar()
            keyB[2] = (keyB[2].code + offset).toChar()

            // The output has the same length as cipherText, and each loop pass fills one position.
            val str5 = CharArray(str3!!.size)

            val mask: Long = 0xAAEE161311e04868uL.toLong()
            errorBio1.index = 0
            while (errorBio1.index < str5.size) {
                decodeStateB = (decodeStateA + 59) % 128
                val cache = ReflectionCache.cache
                val keyIndex: Int
                val swapIndex: Int
                try {
                    // Each Method is looked up once under its integer key and taken from the cache
                    // on later passes and later calls.
                    var method = cache[1654971293]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1093 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (TextUtils.lastIndexOf("", '0') + 13108).toChar(),
                            101 - Color.blue(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = method
                    }
                    // keyIndex indexes keyB and swapIndex indexes keyA and keyB, so both results
                    // must lie inside those arrays.
                    keyIndex = (method as Method).invoke(null, errorBio1) as Int

                    var swapMethod = cache[1611408395]
                    if (swapMethod == null) {
                        swapMethod = (ReflectionCache.loadClass(
                            104 - TextUtils.indexOf("", '0'),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 35618).toChar(),
                            TextUtils.indexOf("", '0', 0) + 38
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = swapMethod
                    }
                    swapIndex = (swapMethod as Method).invoke(null, errorBio1) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException.
                    // Rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }

                // index % 4 cycles through keyA's first four chars; for example index 6 uses
                // keyA[2].
                val mixedA = keyA[errorBio1.index % 4].code * 32718
                val charA = keyB[keyIndex]
                try {
                    var method = cache[-1984982868]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1572 - View.combineMeasuredStates(0, 0),
                            TextUtils.indexOf("", "").toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 50
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = method
                    }
                    (method as Method).invoke(null, errorBio1, mixedA, charA.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedB = keyA[swapIndex].code * 32718
                val charB = keyB[keyIndex]
                val charValue: Char
                try {
                    var method = cache[-926706974]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            412 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            43 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = method
                    }
                    charValue = (method as Method).invoke(null, mixedB, charB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Writing back into keyB and keyA changes the key state that later passes read, so
                // the order of passes affects every later char.
                keyB[swapIndex] = charValue

                keyA[swapIndex] = errorBio1.lastChar
                val current = keyA[swapIndex]

                val position = errorBio1.index
                // The output char is the updated key char XOR the cipher char XOR the three key
                // fields, each combined with mask, cut down to a 16-bit char.
                str5[position] =
                    (current.code.toLong() xor str3[position].code.toLong() xor (xorKey xor mask)
                            xor (keyInt.toLong() xor mask).toInt().toLong()
                            xor (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                // Moving the index forward ends the loop once every position of str5 is filled.
                errorBio1.index = position + 1
            }
            result[0] = String(str5)
        }

        // Builds a member name from the key bytes
        private fun decodeName(len: Byte, keyOff: Byte, key: Byte, result: Array<Any?>) {
            // Output length is always odd; for example keyOff 3 gives 7 bytes.
            val size = keyOff * 2 + 1
            val bytes = keyBytes
            // i is incremented before each byte is written. Each later byte subtracts keyBytes[i]
            // from the running value c.
            var i = 3 - len * 3
            var c = key + 109
            val out = ByteArray(size)
            var idx = -1
            val last = size - 1
            // With no key bytes, c starts at last - i instead of key + 109.
            if (bytes == null) {
                c = last + -i
                idx = -1
            }
            while (true) {
                i++
                idx++
                out[idx] = c.toByte()
                // When keyOff is 0, size is 1, so the first byte is written and the method returns
                // before keyBytes is read.
                if (idx == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars
                    // as out has bytes.
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                // keyBytes must hold an entry at each index i reached. A null or too-short array
                // throws here once more than one byte is needed.
                c += -bytes!![i]
            }
        }
    }
}
