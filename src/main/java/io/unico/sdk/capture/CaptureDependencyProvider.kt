/*
 * Supplies a CaptureDependency as a zero-argument function, delegating from invoke to resolve,
 * which asks ServiceLocator for a registered instance. When no instance is registered, resolve
 * builds the error text through decryptChars and throws NotImplementedError. decryptChars turns
 * key words into a schedule through methods looked up by reflection and cached in
 * ClassResolver.cache. It then runs each pair of packed words through sixteen rounds and two
 * closing key XORs. buildKeyString supplies the reflective method names. The counters stateA,
 * stateB, rotatorA and rotatorB are kept in the range 0 to 127, and the init block must set keys
 * and counters before the first call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ClassResolver

private object CaptureDependencyProvider : () -> CaptureDependency {

    private var keySeed: Int = 0
    /**
     * Holds the byte differences that buildKeyString subtracts one by one; it is assigned only by
     * initKeys.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Holds the raw key words for decryptChars; the round loop reads temp[0] through temp[17], so
     * at least eighteen words are needed.
     */
    private var keyInts: IntArray? = null

    // Opaque counters mixed into every branch
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * Updated modulo 128 inside decryptChars; neither value feeds into the decoded characters.
     */
    private var rotatorA: Int = 0
    private var rotatorB: Int = 1

    /**
     * Decodes [length] chars from packed 32-bit words using a 16-round Feistel cipher
     * keyed by [keyInts] and stores the result in out[0].
     */
    private fun decryptChars(data: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        // Gets two chars per input word, because each 32-bit word splits into a high and a low
        // 16-bit half; the final string is trimmed to the caller's length.
        val chars = CharArray(data.size * 2)

        var keys = keyInts
        if (keys != null) {
            val transformed = IntArray(keys.size)
            for (i in 0 until keys.size) {
                val word = keys[i]
                transformed[i] = try {
                    val args = arrayOf<Any?>(word)
                    val cache = ClassResolver.cache
                    // The resolved Method is stored under this fixed key, so the class lookup and
                    // getMethod run only on the first miss; the second key loop uses the same key
                    // and reuses the entry.
                    var method = cache.get(-420434226)
                    if (method == null) {
                        val clazz = ClassResolver.resolveClass(
                            TextUtils.getOffsetAfter("", 0) + 2999,
                            (View.MeasureSpec.getSize(0) + 59855).toChar(),
                            44 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With all-zero arguments, buildKeyString gives size 1, so it writes one
                        // byte and returns before reading keyBytes.
                        buildKeyString(zero.toInt(), zero, zero.toShort(), nameOut)
                        method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-420434226, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflective invoke wraps thrown exceptions, so rethrowing the cause lets
                    // callers see the underlying exception.
                    throw e.cause ?: e
                }
            }
            rotatorB = (rotatorA + 75) % 128
            keys = transformed
        }
        // The first loop's result is used only for its length, which equals the size of keyInts.
        val keyCount = keys!!.size
        val temp = IntArray(keyCount)
        var source = keyInts
        if (source != null) {
            val transformed = IntArray(source.size)
            for (i in 0 until source.size) {
                val word = source[i]
                transformed[i] = try {
                    val args = arrayOf<Any?>(word)
                    val cache = ClassResolver.cache
                    var method = cache.get(-420434226)
                    if (method == null) {
                        val clazz = ClassResolver.resolveClass(
                            2999 - (KeyEvent.getMaxKeyCode() shr 16),
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 59855).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 45
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildKeyString(zero.toInt(), zero, zero.toShort(), nameOut)
                        method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-420434226, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            rotatorB = (rotatorA + 7) % 128
            source = transformed
        }
        // Copying into temp hands cycleKey a separate array rather than keyInts itself.
        System.arraycopy(source, 0, temp, 0, keyCount)

        state.index = 0
        while (state.index < data.size) {
            var index = state.index
            val word = data[index]
            // Each block takes two words, for example data[0] and data[1]: their high and low
            // halves become block[0..3] and then the 32-bit left and right halves.
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            index++
            block[3] = data[index].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code

            CipherState.cycleKey(temp)
            var round = 0
            // Each round XORs left with temp[round], passes the mixed value and the state to a
            // reflective method, and makes its result the new right while the old right becomes
            // left.
            while (round < 16) {
                rotatorA = (rotatorB + 123) % 128
                state.left = state.left xor temp[round]
                val mixed = CipherState.mix(state.left)
                val next = try {
                    val args = arrayOf<Any?>(state, mixed, state, state)
                    val cache = ClassResolver.cache
                    var method = cache.get(-1131739624)
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            TextUtils.getOffsetBefore("", 0) + 142,
                            Color.alpha(0).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 44
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-1131739624, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
                round++
                rotatorB = (rotatorA + 101) % 128
            }
            val left = state.left
            val right = state.right
            // After the rounds the halves are swapped back and XORed with the two extra key words,
            // temp[16] and temp[17].
            val newRight = left xor temp[16]
            state.right = newRight
            val newLeft = right xor temp[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()

            CipherState.cycleKey(temp)
            val pos = state.index
            // Output slots are indexed by word position, so the block read from data[i] and
            // data[i+1] lands at chars[2i] through chars[2i+3].
            chars[pos * 2] = block[0]
            chars[pos * 2 + 1] = block[1]
            chars[pos * 2 + 2] = block[2]
            chars[pos * 2 + 3] = block[3]
            // Advances the state to the next block
            try {
                // state.index changes in the loop only through this call, so the while loop
                // depends on it to move to the next pair of words and stop.
                val args = arrayOf<Any?>(state, state)
                val cache = ClassResolver.cache
                var method = cache.get(257699308)
                if (method == null) {
                    val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 72
                    val second = (52498 - View.getDefaultSize(0, 0)).toChar()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    method = (ClassResolver.resolveClass(first, second, 34 - uptimeMillis.sign) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    cache.put(257699308, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(chars, 0, length)
    }

    /** Builds a Latin-1 string from a running sum over [keyBytes] and stores it in out[0]. */
    private fun buildKeyString(offset: Int, lengthByte: Byte, type: Short, out: Array<Any?>) {
        val keyBytes2 = keyBytes
        // Each output byte equals the previous byte minus keyBytes[index2], starting at index 4 -
        // 2*type.
        var index2 = 4 - type * 2
        val size = offset * 3 + 1
        var delta = lengthByte * 2 + 104
        val result = ByteArray(size)
        val length = size - 1
        var pos: Int
        if (keyBytes2 == null) {
            delta = index2 + -length
            pos = 0
            index2++
        } else {
            pos = 0
        }
        // The current value is written before the end check, so position length is written and the
        // loop stops without reading a further key byte.
        while (true) {
            result[pos] = delta.toByte()
            val next = pos + 1
            if (pos == length) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            delta += -keyBytes2!![index2]
            pos = next
            index2++
        }
    }

    fun initKeyInts() {
        keyInts = intArrayOf()
    }

    fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 161
    }

    /**
     * Trace after init, with stateB at 69: next is 116, which is even, so resolve runs and sets
     * stateA to 64 and stateB to 17. Then stateB becomes (64+107)%128 = 43. When next is odd,
     * resolve still runs, but a NullPointerException follows.
     */
    override fun invoke(): CaptureDependency {
        val next = stateB + 47
        stateA = next % 128
        if (next % 2 == 0) {
            val dependency = resolve()
            stateB = (stateA + 107) % 128
            return dependency
        }
        resolve()
        throw NullPointerException()
    }

    fun resolve(): CaptureDependency {
        // A registered instance is returned only when stateB + 123 is even; the counter update
        // keeps stateB in the range 0 to 127.
        val instance = ServiceLocator.find(CaptureDependency::class)
        if (instance != null) {
            val next = stateB + 123
            var mod = next % 128
            stateA = mod
            if (next % 2 == 0) {
                val dependency = instance as CaptureDependency
                mod += 81
                stateB = mod % 128
                return dependency
            }
            throw NullPointerException()
        }
        val simpleName = CaptureDependency::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // The decoded text is appended to the simple class name to form the NotImplementedError
        // message; intern returns the pooled copy of that string.
        decryptChars(intArrayOf(), 28 - (Process.myTid() shr 22), out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Keys are set before the counters are reset, and the final stateB of (0+69)%128 = 69 sets the
     * parity that the first invoke sees.
     */
    init {
        initKeys()
        rotatorA = 0
        rotatorB = 1
        stateA = 0
        stateB = 1
        initKeyInts()
        stateB = (stateA + 69) % 128
    }
}
