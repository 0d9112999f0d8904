/*
 * Builds SdkInjections around the CameraProvider resolved from ServiceLocator, or throws
 * NotImplementedError whose message is the provider's simple name plus a suffix from decode.
 * decode runs 16 mixing rounds over each char pair. Each round calls a round function and a step
 * function through reflection. Those methods are looked up once and cached in
 * ReflectionCache.methods. decodeName builds their names from encodedBytes. The seeds, counters
 * and byte source are object-level state shared by every call, with no synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CameraOpenerLoader : () -> SdkInjections {

    override fun invoke(): SdkInjections {
        val step = invokeSeed + 89
        // With invokeSeed at 1, step is 90, so invokeCounter becomes 90 and the even branch is
        // chosen.
        invokeCounter = step % 128
        val injections: SdkInjections
        if (step % 2 != 0) {
            injections = loadInjections()
            // Not reached while invokeSeed keeps its initial value
            val overflow = 83 / 0
        } else {
            injections = loadInjections()
        }
        return injections
    }

    fun loadInjections(): SdkInjections {
        // A null result counts as no registration and leads to the throw below.
        val provider = ServiceLocator.resolve(CameraProvider::class)

        return if (provider != null) {
            // A registered value of another type fails this cast with ClassCastException.
            SdkInjectionsImpl(provider as CameraProvider)
        } else {
            val name = CameraProvider::class.simpleName
            // The message joins the simple name with the decoded text; intern returns the pooled
            // copy of that text.
            throw NotImplementedError(
                name + "".decode(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28
                ).intern()
            )
        }
    }

    // 0xe78a2d4df26233dc as a signed long
    private const val KEY_MASK = -0x1875d2b20d9dcc24L

    /**
     * seedA and seedC are XORed with KEY_MASK and cut to their low 16 bits before use, while seedB
     * and seedD go straight in as round keys.
     */
    private var seedA: Char = 0x950a.toChar()
    private var seedB: Char = 0x5e51.toChar()
    private var seedC: Char = 0xf109.toChar()
    private var seedD: Char = 0xfd5b.toChar()
    private var tempIndexA: Int = 0
    private var tempIndexB: Int = 1
    private var invokeCounter: Int = 0
    private var invokeSeed: Int = 1
    private var encodedBytes: ByteArray? = byteArrayOf()

    private var encodedLength: Int = 226

    init {
        // At object creation this sets invokeCounter to (1 + 101) % 128 = 102.
        invokeCounter = (invokeSeed + 101) % 128
    }

    /**
     * Transforms the receiver two chars at a time, writes each pair back at the same positions,
     * and returns only the first length chars.
     */
    private fun String.decode(length: Int): String {
        val chars = this.toCharArray()
        val state = AutoFitTextureView()
        val newChars = CharArray(chars.size)
        state.index = 0

        val temp = CharArray(2)

        // Only advance changes state.index, so the loop ends only as advance moves it on.
        while (state.index < chars.size) {
            tempIndexA = (tempIndexB + 103) % 128
            val index = state.index
            temp[0] = chars[index]
            temp[1] = chars[index + 1]

            // 16 rounds per char pair, the sum falling by 40503 each round
            var sum = 58224
            repeat(16) {
                tempIndexB = (tempIndexA + 105) % 128
                // temp[1] is updated first from temp[0], then temp[0] from the new temp[1], so
                // swapping these calls changes every result.
                temp[1] = mixRound(
                    temp[1].code,
                    (temp[0].code + sum) xor ((temp[0].code shl 4) + (seedC.code.toLong() xor KEY_MASK).toInt().toChar().code),
                    temp[0].code ushr 5,
                    seedD.code
                )
                temp[0] = mixRound(
                    temp[0].code,
                    (temp[1].code + sum) xor ((temp[1].code shl 4) + (seedA.code.toLong() xor KEY_MASK).toInt().toChar().code),
                    temp[1].code ushr 5,
                    seedB.code
                )
                // After the 16 rounds, sum has reached 58224 − 648048 = −589824; it starts again
                // at 58224 for the next pair.
                sum -= 40503
            }

            newChars[state.index] = temp[0]
            newChars[state.index + 1] = temp[1]
            advance(state)
        }

        // If length is larger than the input size, this constructor throws
        // IndexOutOfBoundsException.
        return String(newChars, 0, length)
    }

    // Calls the reflected round function, looking it up once into the shared cache
    private fun mixRound(value: Int, mixed: Int, shifted: Int, key: Int): Char {
        try {
            val cache = ReflectionCache.methods
            // The cache is checked first, so the class load and getMethod run only on the first
            // call.
            var method = cache[168141071]
            if (method == null) {
                // Color.alpha(0) is 0 and TextUtils.lastIndexOf("", '0') is -1, so the first and
                // third arguments are 2626 and 44.
                val owner = ReflectionCache.loadClass(
                    2626 - Color.alpha(0),
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                    TextUtils.lastIndexOf("", '0') + 45
                ) as Class<*>
                val intType = Int::class.javaPrimitiveType
                // The method must be public and take four int parameters; invoking with a null
                // receiver requires it to be static.
                method = owner.getMethod(decodeName(0, 0, 0), intType, intType, intType, intType)
                cache[168141071] = method
            }
            return (method as Method).invoke(null, value, mixed, shifted, key) as Char
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps InvocationTargetException, so callers see the reflected
            // method's own exception; a throwable with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    // Moves the state on to the next char pair through the reflected step function
    private fun advance(state: AutoFitTextureView) {
        try {
            val cache = ReflectionCache.methods
            var method = cache[556649694]
            if (method == null) {
                // combineMeasuredStates(0, 0) and resolveSizeAndState(0, 0, 0) both give 0, so the
                // first and third arguments are 545 and 53.
                val owner = ReflectionCache.loadClass(
                    View.combineMeasuredStates(0, 0) + 545,
                    KeyEvent.keyCodeFromString("").toChar(),
                    View.resolveSizeAndState(0, 0, 0) + 53
                ) as Class<*>
                // The step method takes two Object parameters, and the same state object is passed
                // as both.
                method = owner.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                cache[556649694] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a reflected member name from encodedBytes
    private fun decodeName(offsetSeed: Int, lengthSeed: Short, valueSeed: Int): String {
        var value = 119 - valueSeed * 2
        var index = 4 - offsetSeed * 3
        // With lengthSeed 0 the length is 1, so the first pass stores value and returns before
        // source is read.
        val length = 1 - lengthSeed * 4
        val source = encodedBytes
        val decodedBytes = ByteArray(length)

        if (source == null) {
            // With no source, value is rebuilt from index and length, and index moves on by one.
            value = index + length
            index++
        }

        var position = 0
        while (true) {
            val next = position + 1
            decodedBytes[position] = value.toByte()
            if (next == length) {
                // Each byte becomes the low half of a char
                return String(CharArray(decodedBytes.size) { (decodedBytes[it].toInt() and 0xff).toChar() })
            }
            // Each later byte is the previous value plus the next source byte, so the bytes form
            // running sums.
            value += source!![index]
            index++
            position = next
        }
    }
}
