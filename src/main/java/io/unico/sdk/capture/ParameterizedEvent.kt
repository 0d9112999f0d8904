/*
 * ParameterizedEvent pairs an event name with a map of parameters, passes the name to
 * CaptureEvent, and bases equality, hashing and text form on both values. Its companion holds a
 * byte source and four key characters used to rebuild text at run time. toString calls
 * decryptString twice, which mixes input characters two at a time over 16 rounds through a method
 * found by reflection and cached in ReflectionCache.methodCache; the method's name comes from
 * proxyClass. The instance methods read and rewrite the shared counters callSeed and callStep, so
 * their branch choices depend on the order of calls across all instances.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.Counter as DecodePosition

/**
 * Two instances with the same getName() and equal parameter maps are equal, and hashCode is built
 * from the same two values, so equal instances hash alike.
 */
class ParameterizedEvent(
    private val eventName: String,
    private val eventParameters: Map<String, Any>
) : CaptureEvent(eventName) {
    companion object {
        /**
         * Read by proxyClass as the source of step values; assigned in initStatics while the
         * companion initializes.
         */
        private var encryptedBytes: ByteArray? = null
        private var keyOffset = 0

        /**
         * Kotlin runs companion initializers in textual order, so this block runs after the two
         * fields above are set and before the counters and keys below are.
         */
        init {
            initStatics()
        }

        /**
         * The decode pair is rewritten only inside decryptString; the call pair only by the
         * instance methods.
         */
        private var decodeStep = 0
        private var decodeSeed = 1
        private var callStep = 0
        private var callSeed = 1
        /**
         * keyC and keyA feed the mixing terms of the first and second half-steps; keyD and keyB go
         * to the reflected method as its fourth argument.
         */
        private var keyA = '\u4258'
        private var keyB = '\u4471'
        private var keyC = '\u9c41'
        private var keyD = '\u7149'

        // Decodes the characters pairwise in 16 rounds, using a mixing function resolved by reflection.
        @JvmStatic
        private fun decryptString(s: String?, length: Int, result: Array<Any?>) {
            // A null s leaves chars null, and the non-null assertion that sizes finalChars then
            // throws NullPointerException.
            val chars: CharArray?
            if (s != null) {
                // The sum is stored modulo 128; with decodeSeed at 1 the sum is 98, decodeStep
                // becomes 98, and the even branch copies s into chars.
                val step = decodeSeed + 97
                decodeStep = step % 128
                if (step % 2 != 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                chars = s.toCharArray()
            } else {
                chars = null
            }
            val position = DecodePosition()
            // Output matches the input length; the input needs an even length, because each pass
            // reads chars[index + 1].
            val finalChars = CharArray(chars!!.size)
            position.index = 0
            val buffer = CharArray(2)

            while (position.index < chars.size) {
                var index = position.index
                buffer[0] = chars[index]
                index++
                buffer[1] = chars[index]

                // keyValue drops by 40503 per round: 58224, then 17721, then -22782, and so on for
                // all 16 rounds.
                var keyValue = 58224
                var round = 0

                // In each round, buffer[1] is rebuilt from buffer[0], and then buffer[0] is
                // rebuilt from that new buffer[1].
                while (round < 16) {
                    val step = decodeStep + 51
                    decodeSeed = step % 128

                    val previousChar = buffer[1]
                    val currentChar = buffer[0]
                    // The long XOR keeps only its low 32 bits through toInt, and toChar then keeps
                    // only the low 16 bits before they are added to the shifted character.
                    val keyXorResult = (currentChar.code + keyValue) xor
                            ((currentChar.code shl 4) + (keyC.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                    val shiftedKey = currentChar.code ushr 5

                    val reflectMethod = ReflectionCache.methodCache
                    val firstResult: Char
                    try {
                        // The lookup key is the same in both half-steps, so the method resolved
                        // and stored here is found again by the second half-step and by later
                        // rounds.
                        var method = reflectMethod[168141071]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 2626,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                43 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            proxyClass(0, 0, 0, names)
                            method = clazz.getMethod(
                                names[0] as String,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            reflectMethod[168141071] = method
                        }
                        firstResult = (method as Method).invoke(
                            null, previousChar.code, keyXorResult, shiftedKey, keyD.code
                        ) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps what the invoked method throws; rethrowing the cause
                        // surfaces that exception rather than the wrapper.
                        throw e.cause ?: e
                    }
                    buffer[1] = firstResult

                    val newChar = buffer[0]
                    val keyXorResult2 = (firstResult.code + keyValue) xor
                            ((firstResult.code shl 4) + (keyA.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                    val shiftedKey2 = firstResult.code ushr 5

                    val secondResult: Char
                    try {
                        var method = reflectMethod[168141071]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                2626 - View.MeasureSpec.getMode(0),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                TextUtils.indexOf("", "", 0) + 44
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            proxyClass(0, 0, 0, names)
                            method = clazz.getMethod(
                                names[0] as String,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            reflectMethod[168141071] = method
                        }
                        secondResult = (method as Method).invoke(
                            null, newChar.code, keyXorResult2, shiftedKey2, keyB.code
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    buffer[0] = secondResult

                    keyValue -= 40503
                    round++
                }

                // The mixed pair goes back to the same two positions it was read from.
                val currentIndex = position.index
                finalChars[currentIndex] = buffer[0]
                finalChars[currentIndex + 1] = buffer[1]

                // Advances the position through a reflectively resolved helper.
                try {
                    // The helper receives the position object twice; nothing else in this loop
                    // moves position.index, so the loop ends only if this call advances it.
                    val reflectMethod = ReflectionCache.methodCache
                    var method = reflectMethod[556649694]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val clazz = ReflectionCache.loadClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 544,
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            MotionEvent.axisFromString("") + 54
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        proxyClass(0, 1, 0, names)
                        method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        reflectMethod[556649694] = method
                    }
                    (method as Method).invoke(null, position, position)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length characters are kept; a length larger than the array throws
            // IndexOutOfBoundsException.
            result[0] = String(finalChars, 0, length)
        }

        @JvmStatic
        private fun proxyClass(first: Int, second: Byte, third: Int, result: Array<Any?>) {
            val bytes = encryptedBytes
            var currentKeyIndex = 119 - second * 2
            var counter = first * 3 + 4
            val newByteArrayIndex = third * 2 + 1
            val newByteArray = ByteArray(newByteArrayIndex)
            val lastIndex = newByteArrayIndex - 1
            var i: Int
            if (bytes == null) {
                currentKeyIndex += lastIndex
                counter++
                i = 0
            } else {
                i = 0
            }
            while (true) {
                newByteArray[i] = currentKeyIndex.toByte()
                if (i == lastIndex) {
                    // Each byte becomes one character with a zero high byte.
                    result[0] = String(CharArray(newByteArray.size) { (newByteArray[it].toInt() and 0xff).toChar() })
                    return
                }
                i++
                currentKeyIndex += bytes!![counter]
                counter++
            }
        }

        @JvmStatic
        fun initStatics() {
            encryptedBytes = byteArrayOf()
            keyOffset = 176
        }
    }

    /**
     * Both branches return eventName; the call also moves callStep forward from callSeed.
     */
    override fun getName(): String {
        val step = callSeed + 27
        callStep = step % 128
        val name: String
        if (step % 2 != 0) {
            name = this.eventName
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val check = 96 / 0
        } else {
            name = this.eventName
        }
        return name
    }

    /**
     * Checks run in order: identity, then type, then the name through getName(), then map equality
     * of the parameters.
     */
    override fun equals(other: Any?): Boolean {
        val step = callSeed + 41
        callStep = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val check = 47 / 0
        }
        if (this === other) return true

        if (other !is ParameterizedEvent) return false

        if (this.getName() == other.getName()) {
            if (eventParameters == other.eventParameters) {
                val step2 = callSeed + 19
                callStep = step2 % 128
                if (step2 % 2 != 0) {
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val check = 4 / 0
                }
                return true
            }
            val step3 = callSeed + 1
            callStep = step3 % 128
        }
        return false
    }

    /**
     * Gives 31 * name hash + parameter hash, with Int overflow wrapping; for a name hash of 2 and
     * a parameter hash of 5 the result is 67.
     */
    override fun hashCode(): Int {
        val step = callStep + 57
        callSeed = step % 128
        val result = getName().hashCode() * 31 + eventParameters.hashCode()
        val step2 = callStep + 119
        callSeed = step2 % 128
        return result
    }

    /**
     * Returns the stored map itself, and it also rewrites callSeed.
     */
    fun getParameters(): Map<String, Any> {
        val step = callStep + 73
        callSeed = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return eventParameters
    }

    /**
     * Builds a prefix, the name, a separator, and then the parameter map; the lengths of both text
     * pieces come from platform values.
     */
    override fun toString(): String {
        val os = arrayOfNulls<Any>(1)
        decryptString(
            "",
            21 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            os
        )
        val prefix = (os[0] as String).intern()
        val name = getName()
        val maxVolume = AudioTrack.getMaxVolume()
        val os1 = arrayOfNulls<Any>(1)
        decryptString("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 8, os1)
        // The map is appended through its own toString, and the trailing empty string adds
        // nothing.
        val text = prefix + name + (os1[0] as String).intern() + eventParameters + ""
        val step = callSeed + 71
        callStep = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val check = 91 / 0
        }
        return text
    }

}
