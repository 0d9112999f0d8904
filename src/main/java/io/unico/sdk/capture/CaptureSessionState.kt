/*
 * Holds an optional session and container that are compared and hashed as a value pair, and
 * printed with text built by the companion's decoder. toString gets its prefix and separator from
 * decodeString. decodeString maps each errorCodes entry through a static int-to-int method, which
 * is found by reflection and cached in ClassResolver.methodCache. It then runs each pair of input
 * ints through up to sixteen rounds of further cached reflective calls and emits four chars per
 * pair. Accessors, equals, hashCode and toString all advance the companion counters stateFlag and
 * stateIndex, which every instance shares.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver
import io.unico.sdk.capture.ServiceLocator as CaptureContainer

/**
 * Either argument may be null, and both take part in equals, hashCode and toString.
 */
class CaptureSessionState(
    private val session: CaptureSession? = null,
    private val container: CaptureContainer? = null,
) {

    /**
     * Checks identity, then type, then session, then container, and each branch writes the shared
     * counters before it returns.
     */
    override fun equals(other: Any?): Boolean {
        var counter = (stateFlag + 7) % 128
        stateIndex = counter
        if (this === other) {
            counter += 71
            stateFlag = counter % 128
            return counter % 2 == 0
        }
        if (other !is CaptureSessionState) {
            return false
        }
        if (session != other.session) {
            val step = stateIndex + 7
            stateFlag = step % 128
            return step % 2 != 0
        }
        // This line is reached only when the sessions are equal, so equality then rests on the
        // containers alone.
        return container == other.container
    }

    /**
     * Combines the two fields as 31 * h(session) + h(container), with null counting as 0. For
     * example, a null session and a container hashing to 5 give 31 * 0 + 5 = 5.
     */
    override fun hashCode(): Int {
        val hashCode = if (session == null) {
            stateFlag = (stateIndex + 121) % 128
            0
        } else {
            session.hashCode().also {
                stateIndex = (stateFlag + 97) % 128
            }
        }
        return 31 * hashCode + if (container == null) {
            val base = stateIndex
            stateFlag = (base + 41) % 128
            stateFlag = (base + 65) % 128
            0
        } else {
            container.hashCode()
        }
    }

    /**
     * Returns the stored container unchanged, and the also block only advances the counters. For
     * example, stateIndex 1 gives stateFlag 44 and then stateIndex (44 + 93) % 128 = 9.
     */
    fun container(): CaptureContainer? = container.also {
        stateFlag = (stateIndex + 43) % 128
        stateIndex = (stateFlag + 93) % 128
    }

    /**
     * Computes counter = stateFlag + 103 and stores counter % 128 in stateIndex before the parity
     * check. For example, stateFlag 0 gives 103, which is odd, so stateFlag becomes (103 + 69) %
     * 128 = 44 and the session is returned.
     */
    fun session(): CaptureSession? {
        var counter = stateFlag + 103
        stateIndex = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        counter = counter % 128 + 69
        stateFlag = counter % 128
        return session
    }

    /**
     * Joins the prefix, session text, separator, container and a closing parenthesis. Both decoded
     * pieces come back through one-slot holder arrays because decodeString returns nothing, and
     * the text is returned only when stateIndex + 49 is even.
     */
    override fun toString(): String {
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), View.getDefaultSize(0, 0) + 26, prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        // This uses Kotlin's Any?.toString, so a null session prints as "null" instead of
        // throwing.
        val sessionText = session.toString()
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 19 - TextUtils.getTrimmedLength(""), separatorHolder)
        val text = prefix + sessionText + (separatorHolder[0] as String).intern() + container + ")"
        val step = stateIndex + 49
        stateFlag = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte source read by decodeChunk, which stays null until initKeys assigns it.
         */
        private var encryptedBytes: ByteArray? = null
        private var keyOffset: Int = 0

        /**
         * Runs after encryptedBytes and keyOffset get their initializers, because companion
         * initializers execute in textual order. If this block moved above those declarations,
         * their defaults would overwrite what initKeys sets.
         */
        init {
            initKeys()
        }

        // Rolling counters that select between equivalent code paths and fault branches.
        private var recursionIndex = 0
        private var nextIndex = 1
        private var stateFlag = 0
        private var stateIndex = 1
        /**
         * Key material for decodeString. Each entry passes through the reflective int mapping
         * before use, and a null value makes decodeString throw at the keyLength step.
         */
        private var errorCodes: IntArray? = intArrayOf()

        // Decodes pairs of ints as 4-char blocks through a 16-round cipher keyed by errorCodes.
        private fun decodeString(data: IntArray, length: Int, resultHolder: Array<Any?>) {
            // data must have an even size, because each block reads data[position + 1]. length may
            // not exceed data.size * 2, or the final String constructor throws, and when data is
            // non-empty keys needs at least 18 entries.
            val state = BlockCipherState()
            val temp = CharArray(4)
            val result = CharArray(data.size * 2)

            // The first pass maps every errorCodes entry, but only the size of its result is used,
            // to size keys.
            val originalKeys = errorCodes
            var firstKeys = originalKeys
            if (originalKeys != null) {
                val firstLength = originalKeys.size
                val transformedFirst = IntArray(firstLength)
                val step = nextIndex + 105
                recursionIndex = step % 128
                for (position in 0 until firstLength) {
                    val element = originalKeys[position]
                    val converted = try {
                        // Looks up the mapping method under a fixed cache key. On a miss it
                        // resolves the class, takes the method name from decodeChunk and stores
                        // the Method, so later entries and later calls skip the lookup.
                        val cache = ClassResolver.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val resolved = ClassResolver.resolveClass(
                                2999 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (Process.getGidForName("") + 59856).toChar(),
                                (Process.myTid() shr 22) + 45,
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 0, nameHolder)
                            method = resolved.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, element) as Int
                    } catch (exception: Throwable) {
                        // Reflection wraps anything the target throws in
                        // InvocationTargetException, so rethrowing the cause lets callers see the
                        // target's own exception.
                        throw exception.cause ?: exception
                    }
                    transformedFirst[position] = converted
                }
                firstKeys = transformedFirst
            }
            val keyLength = firstKeys!!.size
            val keys = IntArray(keyLength)

            // The second pass maps errorCodes again and keeps the values this time, and both
            // parity branches allocate an array of the same size.
            val storedKeys = errorCodes
            var sourceKeys = storedKeys
            if (storedKeys != null) {
                val step = recursionIndex + 19
                nextIndex = step % 128
                val sourceLength: Int
                val transformed: IntArray
                if (step % 2 == 0) {
                    sourceLength = storedKeys.size
                    transformed = IntArray(sourceLength)
                } else {
                    sourceLength = storedKeys.size
                    transformed = IntArray(sourceLength)
                }
                var position = 0
                while (position < sourceLength) {
                    val roundStep = recursionIndex + 21
                    nextIndex = roundStep % 128
                    if (roundStep % 2 != 0) {
                        val element = storedKeys[position]
                        val converted = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val resolved = ClassResolver.resolveClass(
                                    2998 - TextUtils.indexOf("", '0'),
                                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 59855).toChar(),
                                    45 - KeyEvent.keyCodeFromString(""),
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 0, nameHolder)
                                method = resolved.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, element) as Int
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                        transformed[position] = converted
                        position++
                    } else {
                        val element = storedKeys[position]
                        val converted = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val resolved = ClassResolver.resolveClass(
                                    3000 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    (Color.blue(0) + 59855).toChar(),
                                    45 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 0, nameHolder)
                                method = resolved.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, element) as Int
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                        transformed[position] = converted
                        position = position shl 0
                    }
                }
                sourceKeys = transformed
            }
            // Copies keyLength mapped values into keys, and since both passes read the same
            // errorCodes their lengths agree.
            System.arraycopy(sourceKeys, 0, keys, 0, keyLength)

            state.index = 0
            // Walks data two ints at a time. Nothing in the loop body changes state.index except
            // the reflective call at the end, which receives state.
            while (state.index < data.size) {
                val position = state.index
                val value = data[position]
                // Splits each int into 16-bit high and low chars and rejoins them into 32-bit
                // halves. For example, 0x00010002 gives high 1 and low 2, so left is (1 shl 16) +
                // 2 = 65538.
                val high = (value shr 16).toChar()
                temp[0] = high
                val low = value.toChar()
                temp[1] = low
                val nextHigh = (data[position + 1] shr 16).toChar()
                temp[2] = nextHigh
                val nextLow = data[position + 1].toChar()
                temp[3] = nextLow
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                // keys goes through transformKey before the rounds and again after the block's
                // halves are split back into chars.
                BlockCipherState.transformKey(keys)
                var round = 0
                // Each round XORs left with keys[round] and passes roundFunction's result to a
                // cached reflective call. It then moves right into left and puts the call's result
                // into right.
                while (round < 16) {
                    val step = nextIndex + 109
                    recursionIndex = step % 128
                    if (step % 2 != 0) {
                        state.left = state.left xor keys[round]
                        val keyIndex1 = BlockCipherState.roundFunction(state.left)
                        val result1 = try {
                            val cache = ClassResolver.methodCache
                            // Round calls use their own cache key and a four-argument method that
                            // receives state three times plus the round's index value.
                            var method = cache[-1131739624]
                            if (method == null) {
                                method = (ClassResolver.resolveClass(
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 142,
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    TextUtils.getOffsetAfter("", 0) + 44,
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                )
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, keyIndex1, state, state) as Int
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                        state.left = state.right
                        state.right = result1
                        round += 28
                        continue
                    }
                    state.left = state.left xor keys[round]
                    val keyIndex = BlockCipherState.roundFunction(state.left)
                    val roundResult = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[-1131739624]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val classIndex = 143 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val classKey = TextUtils.indexOf("", "").toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ClassResolver.resolveClass(
                                classIndex,
                                classKey,
                                44 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, keyIndex, state, state) as Int
                    } catch (exception: Throwable) {
                        throw exception.cause ?: exception
                    }
                    state.left = state.right
                    state.right = roundResult
                    round++
                }
                // After the rounds the halves are swapped and XORed with keys[16] and keys[17],
                // the two entries past the sixteen round keys.
                val leftValue = state.left
                val rightValue = state.right
                val newRight = leftValue xor keys[16]
                state.right = newRight
                val newLeft = rightValue xor keys[17]
                state.left = newLeft
                // Splits each half back into two chars, high bits first, with the left half before
                // the right.
                temp[0] = (newLeft ushr 16).toChar()
                temp[1] = newLeft.toChar()
                temp[2] = (newRight ushr 16).toChar()
                temp[3] = newRight.toChar()
                BlockCipherState.transformKey(keys)
                // The block at data index i fills result[2i] through result[2i + 3]. For example,
                // i = 2 writes result[4..7], so consecutive pairs land side by side.
                val outputIndex = state.index
                result[outputIndex * 2] = temp[0]
                result[outputIndex * 2 + 1] = temp[1]
                result[outputIndex * 2 + 2] = temp[2]
                result[outputIndex * 2 + 3] = temp[3]
                try {
                    val cache = ClassResolver.methodCache
                    // The per-block closing call takes state twice, and its cache slot is filled
                    // on first use like the others.
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            TextUtils.lastIndexOf("", '0', 0) + 73,
                            (TextUtils.indexOf("", "", 0, 0) + 52498).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 33,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
            // Keeps only the first length chars and drops any output beyond them.
            resultHolder[0] = String(result, 0, length)
        }

        /**
         * Builds a byte string of 1 - offset * 4 bytes decoded as ISO-8859-1, so offset 0 yields
         * one byte, offset -1 yields five, and a positive offset makes the size negative and
         * throws. Starting at index * 3 + 4, each further byte subtracts the next encryptedBytes
         * entry from the running value.
         */
        private fun decodeChunk(index: Int, offset: Short, noise: Int, resultHolder: Array<Any?>) {
            val bytes = encryptedBytes
            val lengthTarget = 1 - offset * 4
            var value = 104 - noise * 4
            var currentIndex = index * 3 + 4
            val output = ByteArray(lengthTarget)
            val lastIndex = lengthTarget - 1
            var charCounter = 0
            // When encryptedBytes is null, the start value and index shift, and a result longer
            // than one byte then throws at bytes!!.
            if (bytes == null) {
                currentIndex++
                value = lastIndex + -value
            }
            while (true) {
                output[charCounter] = value.toByte()
                // Returns as soon as the last slot is written, so a one-byte result never reads
                // encryptedBytes.
                if (charCounter == lastIndex) {
                    resultHolder[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                charCounter++
                value += -bytes!![currentIndex]
                currentIndex++
            }
        }

        @JvmStatic
        fun initKeys() {
            encryptedBytes = byteArrayOf()
            keyOffset = 160
        }
    }
}
