/*
 * Holds a package name, class name and version as one value, with equality and hashing over all
 * three fields and a text form assembled from decoded pieces. toString calls decodeText three
 * times, each filling a one-slot array, and joins the interned results around the fields.
 * decodeText looks up two static helper methods by reflection, caches them in
 * ReflectionCache.cache under fixed integer keys, and drives one shared DecodeState through them.
 * unpackString builds the method names those lookups need from keyBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The accessors return fields in a different order than the constructor takes them, so getFirst
 * yields the class name, not the package name.
 */
class AppComponentInfo(
    private val packageName: String,
    private val className: String,
    private val version: String
) {
    fun getFirst(): String = className

    fun getSecond(): String = packageName

    fun getThird(): String = version

    /**
     * Equal only when all three strings match, which keeps it consistent with hashCode, since that
     * mixes the same three fields.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is AppComponentInfo) return false

        return className == obj.className &&
                version == obj.version &&
                packageName == obj.packageName
    }

    /**
     * packageName seeds the hash, then className and version are folded in with the 31 multiplier,
     * so swapping class name and version changes the result.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = (result * 31) + className.hashCode()
        result = (result * 31) + version.hashCode()
        return result
    }

    /**
     * Each decodeText call writes its output into slot 0 of a fresh array, which is then cast to
     * String; the result reads prefix, package name, separator, class name, suffix, version.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeText("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 20873, prefix)
        val start = (prefix[0] as String).intern()
        val middle = arrayOfNulls<Any>(1)
        decodeText("", 47339 - TextUtils.getTrimmedLength(""), middle)
        val separator = (middle[0] as String).intern()
        val end = arrayOfNulls<Any>(1)
        decodeText("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 9949, end)
        return start + packageName + separator + className + (end[0] as String).intern() + version + ""
    }

    private companion object {
        /**
         * Source bytes read by unpackString; when null, unpackString takes a separate path for its
         * first byte.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Only its low two bits are used, to derive the arguments for the first helper lookup.
         */
        private var keyOffset: Int = 117
        /**
         * Combined with a second constant and XORed into every value the first helper returns.
         */
        private var mask: Long = -8795587915177061422L

        // Decodes a string through reflectively loaded helpers; the second helper advances state.index.
        private fun decodeText(encoded: String, key: Int, result: Array<Any?>) {
            // There are two passes over the input: the first fills decoded with one Long per char,
            // the second narrows each to a Char; both loops depend on the advance helper to move
            // state.index forward.
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ReflectionCache.cache
                val value = try {
                    val invokeArgs: Array<Any?> = arrayOf(c.code, state, state)
                    // The Method is resolved once and stored under this key, so later iterations
                    // and later decodeText calls reuse it.
                    var cachedMethod: Any? = cache[-36932451]
                    if (cachedMethod == null) {
                        val helperClass = ReflectionCache.findClass(
                            -16775152 - Color.rgb(0, 0, 0),
                            (MotionEvent.axisFromString("") + 12643).toChar(),
                            Color.red(0) + 92
                        ) as Class<*>
                        // keyOffset is 117, so first is 1 and second is 0; with length 0,
                        // unpackString returns a one-byte name without reading keyBytes.
                        val first = (keyOffset and 3).toByte()
                        val second = (first - 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        unpackString(first, second.toInt(), second, methodName)
                        cachedMethod = helperClass.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-36932451, cachedMethod)
                    }
                    (cachedMethod as Method).invoke(null, *invokeArgs) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                decoded[index] = value xor (mask xor -0x7da1724b2e8fbc74L)
                try {
                    val advanceArgs: Array<Any?> = arrayOf(state, state)
                    var advance: Any? = cache[-682507279]
                    if (advance == null) {
                        val helperClass = ReflectionCache.findClass(
                            1033 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (35042 - TextUtils.indexOf("", '0', 0)).toChar(),
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 59
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        // All-zero arguments give size 1, so the name is only the seed byte and
                        // keyBytes is not read.
                        unpackString(0, 0, 0, methodName)
                        advance = helperClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(-682507279, advance)
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val text = CharArray(length)
            // Reset so the second pass starts again at the first char.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each decoded Long.
                text[index] = decoded[index].toInt().toChar()
                try {
                    val advanceArgs: Array<Any?> = arrayOf(state, state)
                    val cache = ReflectionCache.cache
                    var advance: Any? = cache[-682507279]
                    if (advance == null) {
                        val helperClass = ReflectionCache.findClass(
                            1033 - KeyEvent.keyCodeFromString(""),
                            (TextUtils.indexOf("", '0', 0, 0) + 35044).toChar(),
                            60 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        unpackString(0, 0, 0, methodName)
                        advance = helperClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(-682507279, advance)
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(text)
        }

        // Builds a reflective member name from keyBytes.
        private fun unpackString(hi: Byte, lo: Int, length: Byte, result: Array<Any?>) {
            // Output length is length*4+1; the first byte is hi+114 and each later byte is the
            // previous value minus the next keyBytes byte, starting at index 4 - lo*3. Example:
            // hi=1, lo=0, length=0 gives size 1, so only 115 is written and the loop returns.
            var sourceIndex = 4 - lo * 3
            var value = hi + 114
            val bytes = keyBytes
            val size = length * 4 + 1
            val out = ByteArray(size)
            var outIndex = 0
            // With keyBytes null, the seed becomes size minus the start index and the start index
            // moves up by one.
            if (bytes == null) {
                val next = sourceIndex + 1
                value = -sourceIndex + size
                sourceIndex = next
            }
            while (true) {
                val nextIndex = outIndex + 1
                out[outIndex] = value.toByte()
                if (nextIndex == size) {
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![sourceIndex]
                sourceIndex++
                outIndex = nextIndex
                value = -b + value
            }
        }
    }
}
