/*
 * Holds an activation id, product id, account id and an increment count, with Gson field names
 * fixed by SerializedName. equals compares the four fields in order and hashCode combines them.
 * Both, and toString, also move two counters, rollingIndex and rollingIndexNext, kept modulo 128
 * in the companion object and shared by every instance. toString fills four one-element arrays
 * through decryptString and joins those strings with the field values. decryptString finds helper
 * methods by reflection through ReflectionCache, and decodeMethodName builds some of their names.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Fields are read-only after construction; increment is 1 when a Kotlin caller omits it.
 */
internal class ActivationIncrement(
    @field:SerializedName("activationId")
    private val activationId: String,
    @field:SerializedName("productId")
    private val productId: String,
    @field:SerializedName("accountId")
    private val accountId: String,
    @field:SerializedName("increment")
    private val increment: Int = 1
) {
    override fun equals(other: Any?): Boolean {
        // The counter writes here only move shared state. With rollingIndex at its initial 1, step
        // is 74, so rollingIndexNext becomes 74.
        var step = rollingIndex + 73
        step %= 128
        rollingIndexNext = step
        if (this === other) {
            step += 71
            rollingIndex = step % 128
            return true
        }
        // Comparison goes activationId, productId, accountId, then increment, and ends at the
        // first field that differs.
        if (other !is ActivationIncrement) {
            return false
        }
        if (this.activationId != other.activationId) {
            rollingIndexNext = (rollingIndex + 87) % 128
            return false
        }
        if (this.productId != other.productId) {
            return false
        }
        if (this.accountId != other.accountId) {
            rollingIndex = (rollingIndexNext + 91) % 128
            return false
        }
        if (this.increment != other.increment) {
            val next = rollingIndex + 121
            rollingIndexNext = next % 128
            return next % 2 != 0
        }
        return true
    }

    /**
     * The parity of rollingIndex + 29 picks the formula. With rollingIndex 1, step is 30, which is
     * even, so the 31-multiplier chain is used. The result can therefore change as other calls
     * move the shared counter.
     */
    override fun hashCode(): Int {
        val step = rollingIndex + 29
        rollingIndexNext = step % 128
        val hashCode = if (step % 2 != 0) {
            // shl is an infix call and binds looser than the arithmetic, so the whole difference
            // is shifted left by 18 bits.
            activationId.hashCode() / 117 % productId.hashCode() % 106 - accountId.hashCode() shl 18
        } else {
            (((activationId.hashCode() * 31) + productId.hashCode()) * 31 + accountId.hashCode()) * 31
        }
        // Integer.hashCode(int) returns the value itself, so the default increment adds 1.
        return hashCode + Integer.hashCode(increment)
    }

    override fun toString(): String {
        // The sign of the minimum volume maps to -1, 0 or 1 before 15576 is added, so this call's
        // key char lies between 15575 and 15577.
        val minVolume = AudioTrack.getMinVolume()
        val first = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", '0', 0) + 1,
            "",
            "",
            "",
            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15576).toChar(),
            first
        )
        val second = arrayOfNulls<Any>(1)
        decryptString(
            ViewConfiguration.getEdgeSlop() shr 16,
            "",
            "",
            "",
            (android.os.Process.getGidForName("") + 1).toChar(),
            second
        )
        // complexToFloat(0) yields 0f, so the sign test gives a shift of 0 here. Color.argb(0, 0,
        // 0, 0) is 0, so the key char is code 0.
        val complexToFloat = TypedValue.complexToFloat(0)
        val third = arrayOfNulls<Any>(1)
        decryptString(
            if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1,
            "",
            "",
            "",
            Color.argb(0, 0, 0, 0).toChar(),
            third
        )
        val fourth = arrayOfNulls<Any>(1)
        decryptString(
            android.os.Process.myTid() shr 22,
            "",
            "",
            "",
            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
            fourth
        )
        // Each decoded string comes just before its field, and increment is added as decimal text.
        // intern returns the JVM's pooled instance of each string.
        val result = (first[0] as String).intern() + activationId +
                (second[0] as String).intern() + productId +
                (third[0] as String).intern() + accountId +
                (fourth[0] as String).intern() + increment + ""
        rollingIndexNext = (rollingIndex + 67) % 128
        return result
    }

    /**
     * These fields exist once per class, so calls from all instances and threads read and write
     * the same counters and keys.
     */
    companion object {
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var encodedSeed = 222
        private var decryptIndex = 0
        private var decryptIndexNext = 1
        private var rollingIndexNext = 0
        private var rollingIndex = 1
        /**
         * The three keys are each XORed with the same 64-bit constant in the last step of every
         * character decryptString produces.
         */
        private var keyLong = 8542940958546340039L
        private var keyInt = 1832792986
        private var keyChar = '\u339a'

        // Decodes an obfuscated string literal and stores it in out[0].
        @JvmStatic
        private fun decryptString(shift: Int, data: String?, mask: String?, seedText: String?, xorKey: Char, out: Array<Any?>) {
            // The decrypt counters advance modulo 128, like the counters in equals.
            var counter = decryptIndex
            decryptIndexNext = (counter + 19) % 128
            val charArray: CharArray?
            if (seedText == null) {
                charArray = null
            } else {
                counter += 57
                decryptIndexNext = counter % 128
                if (counter % 2 == 0) {
                    charArray = seedText.toCharArray()
                    29 / 0
                } else {
                    charArray = seedText.toCharArray()
                }
            }
            val charArray2 = if (mask != null) {
                decryptIndex = (decryptIndexNext + 65) % 128
                mask.toCharArray()
            } else {
                null
            }
            // data, seedText and mask must be non-null, or the !! checks throw
            // NullPointerException. data needs at least one char, and the seed needs at least
            // three because index 2 is changed.
            val submit = data?.toCharArray()

            val pos = CipherState()
            val length = submit!!.size
            val chars1 = CharArray(length)
            val seedLength = charArray!!.size
            val chars2 = CharArray(seedLength)
            // The loop works on copies, so later writes to chars1 and chars2 leave the input
            // arrays alone.
            System.arraycopy(submit, 0, chars1, 0, length)
            System.arraycopy(charArray, 0, chars2, 0, seedLength)

            chars1[0] = (chars1[0].code xor xorKey.code).toChar()
            chars2[2] = (chars2[2].code + shift).toChar()

            // The output is as long as mask, and each loop pass writes the char at pos.position.
            val outChars = CharArray(charArray2!!.size)
            pos.position = 0
            while (pos.position < outChars.size) {
                // Each reflective Method is stored in ReflectionCache.methods under a fixed
                // integer key, so loading its class and looking up the method happen only on the
                // first miss.
                val cache = ReflectionCache.methods
                val first = try {
                    var method = cache.get(428235435)
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            2246 - TextUtils.lastIndexOf("", '0'),
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 49
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(428235435, method)
                    }
                    (method as Method).invoke(null, pos) as Int
                } catch (e: Throwable) {
                    // Unwrapping the cause lets the helper's own exception through instead of the
                    // reflection wrapper. Failures with no cause are rethrown as they are.
                    throw e.cause ?: e
                }
                // first and second come from helpers given pos, and they index into chars2 and
                // chars1 below.
                val second = try {
                    var method = cache.get(-1711647489)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (43197 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 309,
                            (android.os.Process.myTid() shr 22) + 32
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(-1711647489, method)
                    }
                    (method as Method).invoke(null, pos) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // position % 4 cycles through the first four chars of data. For example, position
                // 5 reads chars1[1], so data needs four chars once mask is longer than that.
                val mixedValue = chars1[pos.position % 4].code * 32718
                val firstSeedChar = chars2[first]
                try {
                    var method = cache.get(-990976189)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (46516 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            TextUtils.indexOf("", '0', 0) + 2442,
                            38 - Color.alpha(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 3, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-990976189, method)
                    }
                    (method as Method).invoke(null, pos, mixedValue, firstSeedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val secondValue = chars1[second].code * 32718
                val secondSeedChar = chars2[first]
                val replacement = try {
                    var method = cache.get(-472419909)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (Gravity.getAbsoluteGravity(0, 0) + 39440).toChar(),
                            TextUtils.lastIndexOf("", '0') + 2036,
                            ImageFormat.getBitsPerPixel(0) + 36
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, encodedBytes!!.size.toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-472419909, method)
                    }
                    (method as Method).invoke(null, secondValue, secondSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                chars2[second] = replacement
                val current = pos.current
                // pos.current is written back into chars1, which feeds the next passes through
                // chars1[pos.position % 4].
                chars1[second] = current
                val index = pos.position
                // The output char XORs current, the mask char at the same index and the three
                // masked keys. toInt() and then toChar() keep only the low 16 bits.
                val mixed = (current.code xor charArray2[index].code).toLong() xor (keyLong xor 0x19c905af6d3e339aL)
                outChars[index] = ((keyInt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor mixed xor
                        (keyChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                pos.position = index + 1
            }
            // out[0] always receives the string when the loop finishes without an exception.
            out[0] = String(outChars)
        }

        // Builds a reflective method name from encodedBytes and stores it in out[0].
        @JvmStatic
        private fun decodeMethodName(offsetSeed: Byte, lengthSeed: Short, valueSeed: Byte, out: Array<Any?>) {
            // The name length is 1 - lengthSeed * 4. Every call shown passes lengthSeed 0, so
            // length is 1, last is 0, and the loop writes the single value valueSeed * 2 + 108 and
            // returns without reading source. valueSeed 3 gives 114.
            val source = encodedBytes
            var value = valueSeed * 2 + 108
            val length = 1 - lengthSeed * 4
            var offset = 4 - offsetSeed * 2
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            // With no source bytes, the first value becomes the starting offset minus last.
            // offsetSeed 0 gives 4 - 0 = 4.
            if (source == null) {
                val start = offset
                offset++
                value = start + -last
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // The String constructor with hibyte 0 turns each byte into a char from 0 to
                    // 255, read as unsigned.
                    out[0] = java.lang.String(bytes, 0)
                    return
                }
                // Each later byte is the previous value minus the next source byte, so source must
                // be non-null and long enough when length is above 1.
                val step = source!![offset]
                offset++
                value += -step
            }
        }
    }
}
