/*
 * Holds session data that Gson fills from the JSON fields session_token, keys and engine_type, and
 * offers accessors, value equality, a hash and a text form. The accessors, equals, hashCode and
 * toString all update the shared companion counters callCounterA and callCounterB modulo 128, and
 * the accessors return or throw depending on those counters' parity. toString builds its labels
 * through decodeString. decodeString finds helper methods by reflection through MethodRegistry,
 * caches them under integer keys, and rebuilds text from companion tables and keys. All of this
 * companion state is static, so every instance and thread shares it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodRegistry

class SessionResponse {
    /**
     * All three are lateinit, so reading one before Gson sets it throws
     * UninitializedPropertyAccessException; equals, hashCode and toString all read them.
     */
    @SerializedName("session_token")
    private lateinit var sessionToken: String
    @SerializedName("keys")
    private lateinit var keys: SessionKeys
    @SerializedName("engine_type")
    private lateinit var engineType: String

    /**
     * Compares the three fields by value. The counters change only on the keys-mismatch path, so
     * the result of equals never depends on them.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SessionResponse)
            return false
        val that = o
        if (sessionToken != that.sessionToken)
            return false
        if (keys != that.keys) {
            callCounterB = (callCounterA + 79) % 128
            callCounterA = (callCounterB + 81) % 128
            return false
        }
        return if (engineType != that.engineType) false else true

    }

    /**
     * Folds the three field hashes with the multiplier 31, in the same field order that equals
     * uses. For example, hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        callCounterB = (callCounterA + 113) % 128
        var result = sessionToken.hashCode()
        result = 31 * result + keys.hashCode()
        result = 31 * result + engineType.hashCode()
        callCounterA = (callCounterB + 55) % 128
        return result
    }

    fun keys(): SessionKeys {
        var counter = callCounterA
        val step = counter + 63
        callCounterB = step % 128
        // The result depends on the parity of callCounterA. With callCounterA = 0, step is 63
        // (odd), counter becomes 123 (odd), and keys is returned. An odd callCounterA makes step
        // even, and the call throws NullPointerException.
        if (step % 2 != 0) {
            val value = keys
            counter += 123
            callCounterB = counter % 128
            if (counter % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    fun sessionToken(): String {
        var counter = callCounterB
        val step = counter + 53
        callCounterA = step % 128
        val value: String
        // Returns only when callCounterB is odd, so that step is even. For example, callCounterB =
        // 1 gives step 54, and callCounterA ends at (1+33)%128 = 34. An even callCounterB throws
        // ArithmeticException after the field is read.
        if (step % 2 == 0) {
            value = sessionToken
        } else {
            value = sessionToken
            throw ArithmeticException("divide by zero")
        }
        counter += 33
        callCounterA = counter % 128
        return value
    }

    override fun toString(): String {
        // Each of the three labels comes from decodeString with a seed, an xor byte, an offset, an
        // addend and a length. Those values are built from platform calls on fixed inputs, so the
        // labels do not depend on this object's fields.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val firstSeed = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1841798816
        val firstXor = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte()
        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
        val firstOffset = -1642964976 - (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1)
        val firstAddend = (124 - TextUtils.indexOf("", "")).toShort()
        val firstLength = KeyEvent.keyCodeFromString("") - 2
        val first = arrayOfNulls<Any>(1)
        decodeString(firstSeed, firstXor, firstOffset, firstAddend, firstLength, first)
        // intern returns the pooled canonical instance of the decoded label.
        val prefix = (first[0] as String).intern()
        val token = sessionToken
        val secondSeed = -1841798841 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val secondXor = (1 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toByte()
        val secondOffset = -1642964944 - TextUtils.getOffsetBefore("", 0)
        val secondAddend = (Color.green(0) + 52).toShort()
        val secondLength = -28 - Gravity.getAbsoluteGravity(0, 0)
        val second = arrayOfNulls<Any>(1)
        decodeString(secondSeed, secondXor, secondOffset, secondAddend, secondLength, second)
        val keysLabel = (second[0] as String).intern()
        val keysText = keys.toString()
        val thirdSeed = -1841798842 - ExpandableListView.getPackedPositionChild(0L)
        val thirdXor = (TextUtils.lastIndexOf("", '0', 0) + 1).toByte()
        val thirdOffset = -1642964938 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val thirdAddend = (ImageFormat.getBitsPerPixel(0) + 58).toShort()
        val thirdLength = -22 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val third = arrayOfNulls<Any>(1)
        decodeString(thirdSeed, thirdXor, thirdOffset, thirdAddend, thirdLength, third)
        // The three labels and the field values are joined in a fixed order and end with a closing
        // parenthesis; the keys part is whatever SessionKeys.toString returns.
        val result = prefix + token + keysLabel + keysText + (third[0] as String).intern() + engineType + ")"
        callCounterA = (callCounterB + 23) % 128
        return result
    }

    companion object {
        private var cipherBytes: ByteArray? = null
        private var cipherOffset = 0
        private var shortTable: ShortArray? = null

        /**
         * Companion properties and init blocks run in declaration order. cipherBytes, cipherOffset
         * and shortTable are set first, then initCipher runs, and only then are the counters, keys
         * and byteTable assigned.
         */
        init {
            initCipher()
        }

        /**
         * Each counter stays in 0..127 because every update is taken % 128; branches in the
         * accessors and decodeString test its parity.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var callCounterA = 0
        private var callCounterB = 1
        /**
         * These keys go to the reflected helpers or are XORed with number in decodeString. Nothing
         * in this class writes to them after initialization.
         */
        private var offsetKey = -654957282
        private var lengthKey = -1189379379
        private var seedKey = -723772405
        /**
         * Starts as an empty, non-null array, which steers decodeString onto the byteTable paths
         * instead of shortTable.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        /**
         * XOR with this mask followed by toInt keeps only the low 32 bits; a further toByte or
         * toShort keeps only the low 8 or 16.
         */
        private const val number = 0x4d8aeaa8b91b82eeL

        // Builds a reflected method name from the cipher table and stores it in array[0].
        private fun decodeCipherTable(integer: Short, hex: Int, blocks: Byte, array: Array<Any?>) {
            // Builds blocks*4+1 bytes. The first byte is 120 - hex, and each later byte adds
            // cipherBytes[intermediate] to the running value, starting at index integer+5. When
            // blocks is 0, as every caller here passes, one byte is written and the method returns
            // without reading cipherBytes.
            val init_key = cipherBytes
            val init_len = blocks * 4 + 1
            var effect = 120 - hex
            var intermediate = integer + 4
            val res_key = ByteArray(init_len)
            val res2 = init_len - 1
            var i = 0
            if (init_key == null) {
                effect += res2
            }
            while (true) {
                res_key[i] = effect.toByte()
                intermediate++
                if (i == res2) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // init_len.
                    array[0] = String(res_key, Charsets.ISO_8859_1)
                    return
                }
                i += 1
                effect = init_key!![intermediate] + effect
            }
        }

        @JvmStatic
        fun initCipher() {
            cipherBytes = byteArrayOf()
            cipherOffset = 80
        }

        // Rebuilds an obfuscated string and stores it in array[0].
        private fun decodeString(hex: Int, index2: Byte, index: Int, integer: Short, length: Int, array: Array<Any?>) {
            // state carries index, counter, current and previous between this method and the
            // reflected helper invoked below.
            val state = DecoderState()
            val sb = StringBuilder()
            val currentLengthKey = lengthKey
            var count: Int
            try {
                // Each helper is looked up in MethodRegistry.methodCache under an integer key and
                // stored back on a miss, so loadClass and getMethod run only on the first use; the
                // method name comes from decodeCipherTable.
                var method = MethodRegistry.methodCache[-1125839853]
                if (method == null) {
                    val owner = MethodRegistry.loadClass(778 - ExpandableListView.getPackedPositionGroup(0L),
                            View.getDefaultSize(0, 0).toChar(), 65 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeCipherTable(first.toShort(), second.toInt(), second, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    MethodRegistry.methodCache[-1125839853] = method
                }
                // The helper is invoked statically with a null receiver on length and lengthKey.
                // Its Int result is the character count, and -1 selects the table path below.
                count = (method as Method).invoke(null, length, currentLengthKey) as Int
            } catch (e: Throwable) {
                // Rethrows the helper's own exception instead of the InvocationTargetException
                // wrapper, or the throwable itself when it has no cause.
                throw e.cause ?: e
            }
            val fromTable: Boolean
            if (count == -1) {
                fromTable = true
            } else {
                decodeCounterB = (decodeCounterA + 13) % 128
                fromTable = false
            }
            if (fromTable) {
                var step = (decodeCounterA + 87) % 128
                decodeCounterB = step
                var table = byteTable
                // Runs each byte through a reflected one-argument helper into a fresh array. With
                // the default empty byteTable, the loop body never runs.
                if (table != null) {
                    step += 5
                    decodeCounterA = step % 128
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    // When step is odd, the loop starts at 1 and leaves decoded[0] at 0.
                    var position = if (step % 2 != 0) 1 else 0
                    while (position < tableLength) {
                        decodeCounterA = (decodeCounterB + 117) % 128
                        val raw = table[position]
                        val value: Byte
                        try {
                            var method = MethodRegistry.methodCache[1596591555]
                            if (method == null) {
                                val owner = MethodRegistry.loadClass(ExpandableListView.getPackedPositionChild(0L) + 1930,
                                        (TextUtils.getOffsetBefore("", 0) + 53091).toChar(),
                                        Gravity.getAbsoluteGravity(0, 0) + 40) as Class<*>
                                val first: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeCipherTable(first.toShort(), (first.toInt() and 0x37).toByte().toInt(), 0.toByte(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                MethodRegistry.methodCache[1596591555] = method
                            }
                            value = (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = value
                        position++
                    }
                    table = decoded
                }
                // table is non-null here exactly when byteTable is, so shortTable is read only
                // when byteTable is null.
                if (table != null) {
                    val source = byteTable
                    val currentOffsetKey = offsetKey
                    val position: Int
                    try {
                        var method = MethodRegistry.methodCache[-1125839853]
                        if (method == null) {
                            val classIndex = TextUtils.lastIndexOf("", '0', 0) + 779
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = MethodRegistry.loadClass(classIndex,
                                    (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 67) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeCipherTable(first.toShort(), second.toInt(), second, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodRegistry.methodCache[-1125839853] = method
                        }
                        position = (method as Method).invoke(null, index, currentOffsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Reads byteTable at the helper's position and keeps only a byte: the masked
                    // byte plus the masked lengthKey, truncated to Byte. The count can come out
                    // zero or negative.
                    count = ((source!![position].toLong() xor number).toInt().toByte()
                            + (lengthKey.toLong() xor number).toInt()).toByte().toInt()
                } else {
                    count = ((shortTable!![index + (offsetKey.toLong() xor number).toInt()].toLong() xor number).toInt().toShort()
                            + (lengthKey.toLong() xor number).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips decoding, so array[0] becomes an empty string.
            if (count > 0) {
                // The start index combines index, count and the masked offsetKey, minus 2, plus 1
                // on the table path. Characters are then read downward from this index.
                state.index = index + count - 2 + (offsetKey.toLong() xor number).toInt() + (if (fromTable) 1 else 0)
                val currentSeedKey = seedKey
                val target: Any?
                try {
                    var method = MethodRegistry.methodCache[1493736226]
                    if (method == null) {
                        val owner = MethodRegistry.loadClass(View.getDefaultSize(0, 0) + 1033,
                                (View.getDefaultSize(0, 0) + 35043).toChar(), 59 - TextUtils.indexOf("", '0')) as Class<*>
                        val first: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeCipherTable(first.toShort(), (first.toInt() and 0x35).toByte().toInt(), 0.toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Any::class.java)
                        MethodRegistry.methodCache[1493736226] = method
                    }
                    // The helper gets state, hex, seedKey and sb, fills state.current, and returns
                    // a StringBuilder; that character becomes the first one appended.
                    target = (method as Method).invoke(null, state, hex, currentSeedKey, sb)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                // Makes a masked copy of byteTable. Its only effect below is to decide
                // useByteTable, because reads still go to byteTable itself.
                if (table != null) {
                    val tableLength = table.size
                    val decoded = ByteArray(tableLength)
                    for (position in 0 until tableLength) {
                        decoded[position] = (table[position].toLong() xor number).toInt().toByte()
                    }
                    table = decoded
                }
                var counter = 1
                val useByteTable = table != null
                while (true) {
                    state.counter = counter
                    // Produces count-1 more characters after the first. For example, count 3 runs
                    // with counter 1 and 2, for three characters in all.
                    if (state.counter >= count) {
                        break
                    }
                    if (useByteTable) {
                        val step = decodeCounterA + 55
                        decodeCounterB = step % 128
                        val next: Int
                        // The branch is chosen by the parity of decodeCounterA + 55. The even
                        // branch halves state.index with an unsigned shift and divides the
                        // previous code; the odd branch steps the index down by one.
                        if (step % 2 == 0) {
                            val source = byteTable!!
                            val position = state.index
                            state.index = position ushr 1
                            val item = (source[position] - 5587536298087514862L).toInt().toByte()
                            next = state.previous.code / ((item.toInt() shr integer.toInt()).toByte().toInt() xor index2.toInt())
                        } else {
                            val item = (byteTable!![state.index--].toLong() xor number).toInt().toByte()
                            // The next character is the previous code plus (masked byte +
                            // integer), truncated to a byte and XORed with index2.
                            next = state.previous.code + ((item + integer).toByte().toInt() xor index2.toInt())
                        }
                        state.current = next.toChar()
                    } else {
                        // This shortTable path is the same as the odd branch above, but truncates
                        // to 16 bits instead of 8.
                        val item = (shortTable!![state.index--].toLong() xor number).toInt().toShort()
                        state.current = (state.previous.code + ((item + integer).toShort().toInt() xor index2.toInt())).toChar()
                    }
                    sb.append(state.current)
                    state.previous = state.current
                    counter = state.counter + 1
                }
            }
            // The caller reads its result from array[0] rather than from a return value.
            array[0] = sb.toString()
        }
    }
}
