/*
 * Reports three device conditions through the insertTvStatus interface: whether the external
 * storage state equals a decoded string, whether the configuration reports no keyboard, and
 * whether a decoded secure setting equals 1. The decoded strings come from decryptString in the
 * companion object, which maps characters through a table and an integer key. Both the table and
 * the key are produced by methods found through reflection and cached in ReflectionCache under
 * fixed integer ids. decodeMethodName builds the names of those reflected methods from
 * encodedBytes. The counters in the companion are static state shared by all instances, and every
 * check rewrites them modulo 128.
 */
package io.unico.sdk.capture

import android.content.ContentResolver
import android.content.Context
import android.graphics.PointF
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.Error
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Keeps only the Context used to read the configuration and the content resolver, so every
 * instance shares the companion's decoding state.
 */
class detectFaces(private val context: Context) : insertTvStatus {
    companion object {

        private var encodedBytes: ByteArray? = null
        private var seed = 0

        /**
         * Runs once when the companion is first loaded, so encodedBytes is already set before
         * decodeMethodName reads it.
         */
        init {
            initEncodedBytes()
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            seed = 6
        }

        /**
         * Each counter is rewritten with % 128, so its values stay in 0..127.
         */
        private var stepCounter = 0
        private var nextStepCounter = 1
        private var permissionCounter = 0
        private var startCounter = 1
        /**
         * The array is empty but not null, so decryptString still takes its table branch and ends
         * up with an empty table.
         */
        private var keyChars: CharArray? = CharArray(0)
        /**
         * This value is passed to a reflected Int method, and the result is subtracted from every
         * decoded character.
         */
        private var keyInt: Int = -765445049
        /**
         * useBytesPath is checked first and returns from decryptString, so while it is true the
         * chars and keys paths are never reached.
         */
        private var useCharsPath = true
        private var useBytesPath = true

        // Decodes an obfuscated string and stores it in out[0]; reflection failures rethrow their cause.
        private fun decryptString(keys: IntArray?, s: String?, i: Int, encoded: String?, out: Array<Any?>) {
            val bs: ByteArray? = if (encoded != null) {
                val bytes = encoded.toByteArray(charset(""))
                nextStepCounter = (stepCounter + 3) % 128
                bytes
            } else {
                null
            }
            val cs: CharArray? = if (s != null) {
                nextStepCounter = (stepCounter + 89) % 128
                s.toCharArray()
            } else {
                null
            }
            // This instance holds the loop index and length in two fields, so the reflected step
            // method can advance the index.
            val state = Error()
            var table = keyChars
            if (table != null) {
                stepCounter = (nextStepCounter + 95) % 128
                // Each table character is mapped through a reflected Int-to-Char method, which is
                // cached under 568246513 so the lookup happens only on first use.
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    val code = table[index].code
                    decoded[index] = try {
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(568246513)
                        if (method == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                View.getDefaultSize(0, 0) + 2318,
                                (Process.getGidForName("") + 1).toChar(),
                                45 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception in InvocationTargetException, so
                        // rethrowing the cause gives callers the original exception.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            // The key is computed once per call and applied to every output character on whichever
            // path runs.
            val key: Int = try {
                val cache = ReflectionCache.valueOf
                var method = cache.get(-851749484)
                if (method == null) {
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        View.MeasureSpec.getSize(0) + 1425,
                        (41065 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                        54 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, keyInt) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useBytesPath) {
                val step = nextStepCounter + 69
                stepCounter = step % 128
                state.onSystemClosedCameraTimeoutSession = bs!!.size
                val result = CharArray(state.onSystemClosedCameraTimeoutSession)
                state.onSystemChangedTypeCameraTimeoutFaceInference = if (step % 2 != 0) 1 else 0
                while (true) {
                    val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                    var length = state.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // Because of the decrement, bs is read from the end and the output is
                    // reversed. With a size of 3, index 0 reads bs[2] and index 2 reads bs[0].
                    // Each byte plus i selects a table character, and the key is then subtracted
                    // from it.
                    length--
                    result[index] = (table!![bs[length - index] + i].code - key).toChar()
                    // Advances the position held in state
                    try {
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(1434593025)
                        if (method == null) {
                            // This path shares cache id 1434593025 with the chars path, so
                            // whichever path runs first stores the method.
                            method = (ReflectionCache.onUserClosedCameraManually(
                                View.resolveSize(0, 0) + 105,
                                (35617 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useCharsPath) {
                nextStepCounter = (stepCounter + 63) % 128
                // This path mirrors the bytes path, but it always starts at 0 and subtracts i from
                // each char code instead of adding it.
                state.onSystemClosedCameraTimeoutSession = cs!!.size
                val result = CharArray(state.onSystemClosedCameraTimeoutSession)
                state.onSystemChangedTypeCameraTimeoutFaceInference = 0
                while (true) {
                    val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                    var length = state.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (table!![cs[length - index].code - i].code - key).toChar()
                    // Advances the position held in state
                    try {
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(1434593025)
                        if (method == null) {
                            val classSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 105
                            val charSeed = (TextUtils.indexOf("", "") + 35617).toChar()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            method = (ReflectionCache.onUserClosedCameraManually(
                                classSeed,
                                charSeed,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Here the index advances locally instead of through reflection, though it is still
            // written to state on every pass.
            var index = 0
            state.onSystemClosedCameraTimeoutSession = keys!!.size
            val result = CharArray(state.onSystemClosedCameraTimeoutSession)
            while (true) {
                state.onSystemChangedTypeCameraTimeoutFaceInference = index
                index = state.onSystemChangedTypeCameraTimeoutFaceInference
                var length = state.onSystemClosedCameraTimeoutSession
                if (index >= length) {
                    break
                }
                length--
                result[index] = (table!![keys[length - index] - i].code - key).toChar()
                index++
            }
            out[0] = String(result)
        }

        // Builds the name of a reflected method from encodedBytes and stores it in out[0].
        private fun decodeMethodName(lengthSeed: Int, offsetSeed: Int, valueSeed: Short, out: Array<Any?>) {
            // With both seeds at 0, the length is 1, so the loop ends after its first write
            // without reading source.
            val length = 1 - lengthSeed * 3
            var value = valueSeed * 4 + 112
            var offset = 3 - offsetSeed * 3
            val source = encodedBytes
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            // When source is null, offset is folded into value. source is dereferenced only when
            // the length is greater than 1.
            if (source == null) {
                index = -1
                value = -offset + value
            }
            while (true) {
                index++
                result[index] = value.toByte()
                offset++
                if (index == last) {
                    // ISO_8859_1 maps each byte to the character with the same value, 0 to 255, so
                    // no byte is lost.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = -source!![offset] + value
            }
        }
    }


    override fun onErrorAcessoBio(): Boolean {
        startCounter = (permissionCounter + 49) % 128
        val strings = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getMode(0) returns 0, so this call decodes with i = 127.
        decryptString(null, null, 127 - View.MeasureSpec.getMode(0), "", strings)

        // In Kotlin, == calls equals, so the strings are compared by content whether or not they
        // are interned.
        val z = (strings[0] as String).intern() == Environment.getExternalStorageState()
        // Only an odd step returns the comparison result.
        val step = permissionCounter + 101
        startCounter = step % 128
        if (step % 2 != 0) {
            return z
        }
        throw NullPointerException()
    }

    override fun onSystemClosedCameraTimeoutSession(): Boolean {
        startCounter = (permissionCounter + 115) % 128
        // The keyboard type is read from the current resources configuration.
        val keyboard = context.resources.configuration.keyboard
        var z = true
        // 1 is Configuration.KEYBOARD_NOKEYS
        if (keyboard != 1) {
            z = false
        } else {
            // This assignment only advances the shared counter and does not change the result.
            startCounter = (permissionCounter + 115) % 128
        }
        return z
    }

    override fun onUserClosedCameraManually(): Boolean {
        startCounter = (permissionCounter + 87) % 128
        val contentResolver: ContentResolver = context.contentResolver
        // toByte keeps the low 8 bits of the modifier mask, and the decoding offset is 126 minus
        // that byte.
        val offset = 126 - KeyEvent.getModifierMetaStateMask().toByte()
        var z = true
        val strings = arrayOfNulls<Any>(1)
        decryptString(null, null, offset, "", strings)
        // A default of 0 means that a missing setting counts as not 1, so the check returns false.
        if (Settings.Secure.getInt(contentResolver, (strings[0] as String).intern(), 0) != 1) {
            z = false
        } else {
            startCounter = (permissionCounter + 63) % 128
        }
        // permissionCounter is derived from startCounter, so each call shifts the counters used by
        // the next check.
        permissionCounter = (startCounter + 79) % 128
        return z
    }

}
