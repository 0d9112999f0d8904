/*
 * Supplies a setNextFocusForwardId by fetching setAutofillId and getAutofillType instances from
 * ServiceLocator.AcessoBioListener and combining them with getNextFocusDownId. A null lookup
 * throws NotImplementedError with the class's simple name plus a message from decodeString. invoke
 * wraps create between updates of shared companion counters whose parity picks return or throw.
 * decodeString works on char pairs over 16 rounds and calls reflectively resolved methods both to
 * compute each round and to advance its position. Those methods are found with names from
 * decodeBytes and cached in ReflectionCache.valueOf.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.internal.Reflection
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

internal class NextFocusDownSupplier : Function0<setNextFocusForwardId> {
    fun create(): setNextFocusForwardId {
        val synchronizedProperty =
            (ServiceLocator.AcessoBioListener(Reflection.getOrCreateKotlinClass(setAutofillId::class.java)) ?: run {
                val simpleName = Reflection.getOrCreateKotlinClass(setAutofillId::class.java).simpleName
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // The sign of elapsedRealtime is subtracted from 29, so a positive uptime gives a
                // length of 28.
                val length = 29 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                val message = arrayOfNulls<Any>(1)
                decodeString("", length, message)
                // The class's simple name leads the message so the failure identifies the missing
                // type.
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }) as setAutofillId
        val synchronizedProperty2 =
            (ServiceLocator.AcessoBioListener(Reflection.getOrCreateKotlinClass(getAutofillType::class.java)) ?: run {
                val simpleName = Reflection.getOrCreateKotlinClass(getAutofillType::class.java).simpleName
                // Shifting the key repeat delay right by 16 gives 0 for any delay below 65536,
                // which leaves a length of 28.
                val length = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 28
                val message = arrayOfNulls<Any>(1)
                decodeString("", length, message)
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }) as getAutofillType
        // The two lookups run in order, so a failure in the first stops create before the second
        // is tried.
        return getNextFocusDownId(synchronizedProperty, synchronizedProperty2)
    }

    /**
     * On the first call after init, invokeParityIn is 0, so entry is 63 and invokeParityOut
     * becomes 63. Then exit is 166, which is even, so the id is returned and invokeParityIn
     * becomes 38.
     */
    override fun invoke(): setNextFocusForwardId {
        val entry = invokeParityIn + 63
        invokeParityOut = entry % 128
        val id = create()
        val exit = invokeParityOut + 103
        invokeParityIn = exit % 128
        if (exit % 2 == 0) {
            return id
        }
        throw NullPointerException()
    }

    companion object {
        // Mask applied to each key char before it is mixed into a round
        private const val KEY_MASK = -0x1875d2b20d9dcc24L

        /**
         * Byte table read by decodeBytes. It is set in initEncodedBytes during class init.
         */
        private var encodedBytes: ByteArray? = null
        private var cipherSeed: Int = 0
        /**
         * cipherKey0 and cipherKey2 are mixed with KEY_MASK into the two half-round sums, while
         * cipherKey1 and cipherKey3 go to the round method as its fourth argument.
         */
        private var cipherKey0: Char = '\u0000'
        private var cipherKey1: Char = '\u0000'
        private var cipherKey2: Char = '\u0000'
        private var cipherKey3: Char = '\u0000'

        // Counters for the opaque branches of this class
        private var decodeParityOut: Int = 0
        private var decodeParityIn: Int = 0
        private var invokeParityIn: Int = 0
        private var invokeParityOut: Int = 0

        @JvmField
        val INSTANCE: NextFocusDownSupplier

        /**
         * The parity check at the end decides whether class init completes. With invokeParityIn 0,
         * parity is 69, which is odd, so no exception is thrown and invokeParityOut becomes 69.
         */
        init {
            initEncodedBytes()
            decodeParityOut = 0
            decodeParityIn = 1
            invokeParityIn = 0
            invokeParityOut = 1
            initChars()
            INSTANCE = NextFocusDownSupplier()
            val parity = invokeParityIn + 69
            invokeParityOut = parity % 128
            if (parity % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        @JvmStatic
        fun initChars() {
            cipherKey2 = '\ua5d6'
            cipherKey3 = '\u5caa'
            cipherKey0 = '\ue5a5'
            cipherKey1 = '\u606e'
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            cipherSeed = 101
        }

        // Decrypts pairs of chars in 16 rounds; each round and the position step run through reflectively resolved methods
        private fun decodeString(str: String?, length: Int, result: Array<Any?>) {
            // With decodeParityIn at 1 from init, entry is 2, which is even, so decoding goes
            // ahead.
            val entry = decodeParityIn + 1
            decodeParityOut = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            // Input is read two chars at a time, so an odd-length source throws when the second
            // char of the last pair is read.
            val source: CharArray = str!!.toCharArray()
            // This object's onUserClosedCameraManually field is the loop position. Nothing in the
            // loop increments it except the reflective call after each pair is written.
            val position = AutoFitTextureView()
            val decoded = CharArray(source.size)
            position.onUserClosedCameraManually = 0
            val block = CharArray(2)
            while (position.onUserClosedCameraManually < source.size) {
                val step = decodeParityIn + 123
                decodeParityOut = step % 128
                var index = position.onUserClosedCameraManually
                block[0] = source[index]
                index++
                block[1] = source[index]
                // The round sum starts at 58224 and drops by 40503 per round in Int arithmetic.
                // For example, it is 17721 after round 1 and -22782 after round 2.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The key char is XORed with KEY_MASK and narrowed to Char, so only the low 16
                    // bits are added to the left value shifted left by 4.
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (cipherKey0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val roundValue = try {
                        // The round method receives the right char, the mixed sum, the shifted
                        // left char and cipherKey1, all as ints, and its Char result replaces the
                        // right half.
                        val args = arrayOf<Any?>(right.code, mixed, shifted, cipherKey1.code)
                        var method = ReflectionCache.valueOf.get(168141071)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                2626 - TextUtils.getTrimmedLength(""),
                                Color.green(0).toChar(),
                                44 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.valueOf.put(168141071, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = roundValue
                    val current = block[0]
                    // The second half works the same way, but uses the new right value with
                    // cipherKey2 and cipherKey3 and replaces the left half.
                    val mixed2 = (roundValue.code + sum) xor
                        ((roundValue.code shl 4) + (cipherKey2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted2 = roundValue.code ushr 5
                    val roundValue2 = try {
                        val args = arrayOf<Any?>(current.code, mixed2, shifted2, cipherKey3.code)
                        // Both halves share one cache key, so after the first half resolves the
                        // method, this lookup finds it and its fallback does not run.
                        var method = ReflectionCache.valueOf.get(168141071)
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                Color.blue(0) + 2626,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
                                Color.red(0) + 44
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.valueOf.put(168141071, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = roundValue2
                    sum -= 40503
                }
                val target = position.onUserClosedCameraManually
                // The processed pair is written back to the same two positions it was read from.
                decoded[target] = block[0]
                decoded[target + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(position, position)
                    var method = ReflectionCache.valueOf.get(556649694)
                    if (method == null) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            544 - android.os.Process.getGidForName(""),
                            KeyEvent.keyCodeFromString("").toChar(),
                            53 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        // The advancing method takes two Object parameters and gets the same
                        // position object in both.
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.valueOf.put(556649694, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the source size.
            result[0] = String(decoded, 0, length)
        }

        /**
         * Each pass writes the current value as a byte, then subtracts the next table byte from
         * it. With count 0 only the starting value 119 - seed * 2 is written, for example 119 for
         * seed 0 and 117 for seed 1, and the table is not read.
         */
        private fun decodeBytes(start: Short, seed: Int, count: Short, result: Array<Any?>) {
            var index = start * 4 + 4
            val size = count * 3 + 1
            val table = encodedBytes
            var value = 119 - seed * 2
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // Without a table, the start value becomes the last position minus the index, and the
            // index moves one step further.
            if (table == null) {
                value = -index + last
                index++
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char of the same code under ISO-8859-1.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![index]
                index++
                value = -next + value
            }
        }
    }
}
