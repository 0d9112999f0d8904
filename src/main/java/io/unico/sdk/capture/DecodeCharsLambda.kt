/*
 * Builds a WrappingComponent from a WrappingComponentDependency resolved through ServiceLocator,
 * and throws NotImplementedError with a decoded suffix when none is registered. The companion's
 * init block fills encryptedBytes, the counters and longKey before INSTANCE is created.
 * decodeString runs two passes over its input using a shared DecodeState. In the first pass, each
 * character goes through two static methods found with ReflectionCache.loadClass and getMethod,
 * named by decodeName and cached in ReflectionCache.methods under fixed integer keys. In the
 * second pass, the masked results become the output characters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class DecodeCharsLambda : Lambda<WrappingComponent>(0), Function0<WrappingComponent> {

    /**
     * Returns a WrappingComponent around the resolved dependency; when ServiceLocator yields null,
     * it appends a string from decodeString to the dependency's simple name and throws
     * NotImplementedError with it.
     */
    fun createComponent(): WrappingComponent {
        val dependency = ServiceLocator.resolve(WrappingComponentDependency::class)
        if (dependency != null) {
            return WrappingComponent(dependency as WrappingComponentDependency)
        }
        val simpleName = WrappingComponentDependency::class.simpleName
        // PointF.length(0f, 0f) is 0, so compareTo gives 0 and key evaluates to 35129.
        val length = PointF.length(0.0f, 0.0f)
        val key = 35129 - length.compareTo(0.0f)
        val result = arrayOfNulls<Any>(1)
        decodeString("", key, result)
        // intern() returns the pooled instance of the decoded suffix before it is concatenated.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    override fun invoke(): WrappingComponent {
        val step = invokeCounter + 11
        invokeMarker = step % 128
        if (step % 2 != 0) {
            val component = createComponent()
            invokeCounter = (invokeMarker + 115) % 128
            return component
        }
        // On an even step, the component is built and dropped, and NullPointerException is thrown.
        createComponent()
        throw NullPointerException()
    }

    companion object {
        // 0x825e8db4d170438c as a signed long
        private const val KEY_MASK = -0x7da1724b2e8fbc74L

        /**
         * This is the byte source decodeName adds to its running value; initEncryptedBytes sets it
         * to an empty array, so it is non-null once init has run.
         */
        private var encryptedBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * It is combined with KEY_MASK and XORed into every value the first reflected method
         * returns; only initKey assigns it.
         */
        private var longKey = 0L

        // Control-flow counters; they only decide which branch invoke() takes.
        private var decodeMarker = 0
        private var decodeCounter = 0
        private var invokeCounter = 0
        private var invokeMarker = 0

        @JvmField
        val INSTANCE: DecodeCharsLambda

        /**
         * It runs once, on first use of the companion: it fills encryptedBytes and longKey before
         * INSTANCE exists and leaves invokeCounter at (1 + 21) % 128 = 22.
         */
        init {
            initEncryptedBytes()
            decodeMarker = 0
            decodeCounter = 1
            invokeCounter = 0
            invokeMarker = 1
            initKey()
            INSTANCE = DecodeCharsLambda()
            invokeCounter = (invokeMarker + 21) % 128
        }

        // Decodes a string; the cipher steps are methods looked up by reflection and cached in ReflectionCache.methods.
        private fun decodeString(data: String?, key: Int, result: Array<Any?>) {
            val chars: CharArray? = if (data != null) {
                val dataChars = data.toCharArray()
                decodeCounter = (decodeMarker + 93) % 128
                dataChars
            } else {
                null
            }
            // The same DecodeState carries key and index and is passed as both object arguments to
            // every reflected call.
            val state = DecodeState()
            state.key = key
            // data must be non-null: a null data leaves chars null, and this !! throws
            // NullPointerException.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // Nothing in this loop increments state.index, so the pass advances and ends only
            // through the second reflected call, which receives state.
            while (state.index < chars.size) {
                val position = state.index
                decodeCounter = (decodeMarker + 45) % 128
                val ch = chars[position]
                val methods = ReflectionCache.methods
                val encoded = try {
                    var method = methods[-36932451]
                    if (method == null) {
                        // View.MeasureSpec.getMode(0) is 0, so classId is 2064; with a positive
                        // uptime, the char argument is 12642, and Process.myTid() shr 22 is 0 for
                        // thread ids below 2^22, giving 92.
                        val classId = 2064 - View.MeasureSpec.getMode(0)
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (12643 - uptime.compareTo(0L)).toChar(),
                            92 - (Process.myTid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With lengthKey 0, decodeName yields a one-byte name without reading
                        // encryptedBytes.
                        decodeName(0, -1, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methods[-36932451] = method
                    }
                    (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps thrown exceptions in InvocationTargetException;
                    // rethrowing the cause gives callers the original exception.
                    throw e.cause ?: e
                }
                // Stores the returned long masked with longKey xor KEY_MASK; all 64 bits are kept
                // until the second pass narrows them.
                values[position] = encoded xor (longKey xor KEY_MASK)
                try {
                    var method = methods[-682507279]
                    if (method == null) {
                        // getAbsoluteGravity(0, 0) is 0, the pressed-state duration shifted right
                        // by 16 is 0, and getPackedPositionChild(0L) is -1 for a group position,
                        // giving 1033, 35043 and 60.
                        val owner = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 1033,
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 35043).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 61
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 1, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val output = CharArray(length)
            // Resets the shared index so the second pass starts again at the first stored value.
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                decodeMarker = (decodeCounter + 125) % 128
                output[position] = values[position].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 1033,
                            (35043 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            Color.green(0) + 60
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, -1, 1, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(output)
        }

        @JvmStatic
        fun initKey() {
            longKey = -5984015717306626563L
        }

        /**
         * Builds a name of 1 - lengthKey * 2 bytes read as ISO-8859-1: the first byte is 115 -
         * seed, and each later byte adds the next encryptedBytes entry, from index offset + 5, to
         * the running value. Every call here passes lengthKey 0, so it returns after writing one
         * byte.
         */
        private fun decodeName(lengthKey: Int, offset: Short, seed: Int, result: Array<Any?>) {
            var position = offset + 4
            val source = encryptedBytes
            var value = 115 - seed
            val length = 1 - lengthKey * 2
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            // Only a null encryptedBytes shifts the starting value by position; once init has run
            // the array is set, so the else branch is taken.
            if (source == null) {
                index = 0
                value = position + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                value = source!![position] + value
            }
        }

        @JvmStatic
        fun initEncryptedBytes() {
            encryptedBytes = ByteArray(0)
            keyOffset = 101
        }
    }
}
