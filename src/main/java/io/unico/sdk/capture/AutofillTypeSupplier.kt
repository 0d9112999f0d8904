/*
 * Supplies a getAutofillType by fetching an isFocusable instance from
 * ServiceLocator.AcessoBioListener and passing it to setStateDescription. If that lookup gives
 * null, create builds a message with decodeChars and throws NotImplementedError made of the
 * class's simple name plus that message. invoke wraps create between updates of two shared
 * companion counters, and the parity of those counters decides whether it returns or throws. The
 * companion init fills the static table, key and counters before INSTANCE exists, and decodeChars
 * and decodeBytes read those statics, so they depend on that order.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.internal.Reflection
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

internal class AutofillTypeSupplier : Function0<getAutofillType> {
    fun create(): getAutofillType {
        val synchronizedProperty =
            (ServiceLocator.AcessoBioListener(Reflection.getOrCreateKotlinClass(isFocusable::class.java)) ?: run {
                val simpleName = Reflection.getOrCreateKotlinClass(isFocusable::class.java).simpleName
                // complexToFraction of data 0 works out to 0.0, so its sign maps to 0 and the
                // rotation becomes 6.
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val rotation =
                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 6
                // The timeout's sign, mapped to -1, 0 or 1, is added to 27, so length is 26, 27 or
                // 28.
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val length =
                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 27
                // getMode(0) masks zero to 0, so offset is 198.
                val offset = 198 - View.MeasureSpec.getMode(0)
                val message = arrayOfNulls<Any>(1)
                decodeChars(false, rotation, "", length, offset, message)
                // The decoded message is appended to the class's simple name, so the error names
                // the type that could not be found.
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }) as isFocusable
        // The cast to isFocusable succeeds only for a non-null lookup, because the null case has
        // already thrown inside run.
        return setStateDescription(synchronizedProperty)
    }

    /**
     * The return depends on the counters. On the first call after class init, invokeParityIn is
     * 32, so entry is 145 and invokeParityOut becomes 17. Then exit is 134, which is even, so the
     * result is returned and invokeParityIn becomes 6.
     */
    override fun invoke(): getAutofillType {
        val entry = invokeParityIn + 113
        invokeParityOut = entry % 128
        val type = create()
        val exit = invokeParityOut + 117
        invokeParityIn = exit % 128
        if (exit % 2 == 0) {
            return type
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeBytes. It is set by initEncodedBytes during class init.
         */
        private var encodedBytes: ByteArray? = null
        private var cipherSeed: Int = 0
        /**
         * Passed as the second int argument to the reflectively resolved char transform in
         * decodeChars.
         */
        private var cipherKey: Int = 0

        // Counters for the opaque branches of this class
        private var decodeParityOut: Int = 0
        private var decodeParityIn: Int = 0
        private var invokeParityIn: Int = 0
        private var invokeParityOut: Int = 0

        /**
         * Single shared instance. It is created inside init only after the statics it relies on
         * are set.
         */
        @JvmField
        val INSTANCE: AutofillTypeSupplier

        /**
         * Init sets the table, then the counters, then the key, and only then INSTANCE. The final
         * update leaves invokeParityIn at (1 + 31) % 128 = 32.
         */
        init {
            initEncodedBytes()
            decodeParityOut = 0
            decodeParityIn = 1
            invokeParityIn = 0
            invokeParityOut = 1
            initInts()
            INSTANCE = AutofillTypeSupplier()
            val parity = invokeParityOut + 31
            invokeParityIn = parity % 128
        }

        @JvmStatic
        fun initInts() {
            cipherKey = -1987507764
        }

        @JvmStatic
        fun initEncodedBytes() {
            // decodeBytes checks this table for null before it reads it, so it must be set before
            // any decode call.
            encodedBytes = byteArrayOf()
            cipherSeed = 70
        }

        // Shifts and transforms each char, then optionally rotates and reverses the result
        private fun decodeChars(
            reverse: Boolean,
            rotation: Int,
            str: String?,
            length: Int,
            offset: Int,
            result: Array<Any?>
        ) {
            // A null str leaves source null, and the !! at the first read then throws; a source
            // shorter than length throws at the read.
            val source: CharArray? = str?.toCharArray()
            // The getLatitude object holds the loop state: AcessoBioListener is the index,
            // onErrorAcessoBio is the current char, and onUserClosedCameraManually is the
            // rotation.
            val state = getLatitude()
            var decoded = CharArray(length)
            // Nothing in the loop itself increments the index. The loop ends only if the
            // reflective call at the end of each pass moves state.AcessoBioListener forward.
            state.AcessoBioListener = 0
            while (true) {
                val index = state.AcessoBioListener
                if (index >= length) {
                    break
                }
                val current = source!![index]
                state.onErrorAcessoBio = current
                // Each char is shifted by offset. For example, with offset 198, 'A' (65) becomes
                // code 263.
                val shiftedChar = (offset + current.code).toChar()
                decoded[index] = shiftedChar
                val transformed = try {
                    val args = arrayOf<Any?>(shiftedChar.code, cipherKey)
                    // The Method is looked up under a fixed int key and resolved only on a cache
                    // miss. It is then stored at the put below, so later passes and calls reuse
                    // it.
                    var method = ReflectionCache.valueOf.get(2143533142)
                    if (method == null) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            AndroidCharacter.getMirror('0').code + 906,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            79 - (android.os.Process.myTid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, -1, 0, name)
                        // The owner class comes from onUserClosedCameraManually and the method
                        // name from decodeBytes. The method takes two ints and is invoked
                        // statically with a null receiver.
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.valueOf.put(2143533142, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception, so the cause is rethrown to surface
                    // the original failure.
                    throw e.cause ?: e
                }
                // The transformed char replaces the shifted one written just before.
                decoded[index] = transformed
                try {
                    // The same state object is passed in both argument slots.
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.valueOf.get(413938983)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.onUserClosedCameraManually(
                            343 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            (1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.valueOf.put(413938983, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates the string left by rotation places. For example, with length 5 and
            // rotation 2, "abcde" is copied as "ab" into slots 3 and 4 and "cde" into slots 0 to
            // 2, giving "cdeab". A rotation greater than length gives a negative copy length and
            // throws.
            if (rotation > 0) {
                state.onUserClosedCameraManually = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                val tail = state.onUserClosedCameraManually
                System.arraycopy(copy, 0, decoded, length - tail, tail)
                val head = state.onUserClosedCameraManually
                System.arraycopy(copy, head, decoded, 0, length - head)
            }
            if (reverse) {
                val entry = decodeParityIn + 93
                decodeParityOut = entry % 128
                val reversed: CharArray
                // The starting position depends on the counter's parity. On the first call
                // decodeParityIn is 1, so entry is 94, which is even, and the copy starts at 0.
                if (entry % 2 != 0) {
                    reversed = CharArray(length)
                    state.AcessoBioListener = 1
                } else {
                    reversed = CharArray(length)
                    state.AcessoBioListener = 0
                }
                while (true) {
                    val position = state.AcessoBioListener
                    if (position >= length) {
                        break
                    }
                    // Position p takes the char mirrored from the end. For example, with length 3,
                    // position 0 takes decoded[2].
                    reversed[position] = decoded[length - position - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        // This reuses the cache slot of the step method above, so the fallback
                        // lookup runs only if that slot is still empty.
                        var method = ReflectionCache.valueOf.get(413938983)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ReflectionCache.onUserClosedCameraManually(
                                343 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.valueOf.put(413938983, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step = decodeParityOut + 89
                    decodeParityIn = step % 128
                }
                val exit = decodeParityIn + 1
                decodeParityOut = exit % 128
                // The reversed array becomes the output in place of the rotated one.
                decoded = reversed
            }
            // The string is returned through result[0], which every caller reads as a String.
            result[0] = String(decoded)
        }

        /**
         * The output is built incrementally: each pass writes the current value as a byte, then
         * adds the next table byte to it. With count 0 the size is 1, so only the starting value
         * (start * 3 + 121) is written and the table is never read.
         */
        private fun decodeBytes(start: Short, offset: Byte, count: Int, result: Array<Any?>) {
            val table = encodedBytes
            var index = offset + 4
            var value = start * 3 + 121
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // When there is no table, the start value is replaced by the table index plus the last
            // position.
            if (table == null) {
                value = index + last
                position = -1
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to one char of the same code.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = table!![index] + value
            }
        }
    }
}
