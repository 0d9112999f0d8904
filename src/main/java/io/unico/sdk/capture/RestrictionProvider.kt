/*
 * Returns the RestrictionChecker registered in the service locator, through both invoke and
 * resolve. When none is registered, resolve decodes a message suffix and throws
 * NotImplementedError that starts with the checker's simple name. Decoding runs char by char
 * through two helper methods found by reflection and cached by integer key, while buildString
 * produces a helper method name from decodeBytes. The init block fills decodeBytes, decodeKey and
 * cipherKey before either decoder can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ServiceLocator as InstanceRegistry

internal object RestrictionProvider : () -> RestrictionChecker {
    /**
     * Read by buildString at index idx for each byte after the first, adding that offset to the
     * running byte value.
     */
    private var decodeBytes: ByteArray? = null

    private var decodeKey: Int = 0

    /**
     * Set by initKey; decodeString XORs it with a constant to get the length passed to
     * CipherState.prepare, and passes it to every per-character helper call.
     */
    private var cipherKey: Long = 0

    init {
        decodeBytes = ByteArray(0)
        decodeKey = 140
        initKey()
    }

    // Builds a single-byte-per-char string from decodeBytes and stores it in objects[0].
    private fun buildString(level: Byte, size: Int, messageType: Int, objects: Array<Any?>) {
        // Worked example: level 0, size 0 and messageType 0 give idx 4, a first byte of 106 and
        // size1 of 1, so the loop stores one byte and returns without reading decodeBytes.
        var idx = 4 - messageType * 3
        var i = level * 2 + 106
        val size1 = size * 4 + 1
        val key = decodeBytes
        val data = ByteArray(size1)
        val lastIdx = size1 - 1
        var idx2 = 0

        if (key == null) {
            i += idx
            idx++
        }

        while (true) {
            data[idx2] = i.toByte()
            if (idx2 == lastIdx) {
                // ISO_8859_1 maps each byte to one char of the same value, so the result has
                // size*4+1 chars.
                objects[0] = String(data, Charsets.ISO_8859_1)
                return
            }
            idx2++
            i = i + key!![idx]
            idx++
        }
    }

    override fun invoke(): RestrictionChecker = resolve()

    fun resolve(): RestrictionChecker {
        // A registered instance takes precedence; the cast relies on the registry returning a
        // RestrictionChecker for this class key.
        val instance = InstanceRegistry.find(RestrictionChecker::class)
        if (instance != null) {
            return instance as RestrictionChecker
        }
        val simpleName = RestrictionChecker::class.simpleName
        val objects = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.indexOf("", '0', 0, 0) + 1, objects)
        // Reached only when nothing is registered, so callers of invoke get either the instance or
        // this error.
        throw NotImplementedError(simpleName + (objects[0] as String).intern())
    }

    // Decodes an obfuscated string through reflectively loaded helpers and stores it in objects[0].
    private fun decodeString(cachedIndex: String, startIndex: Int, objects: Array<Any?>) {
        val str = cachedIndex.toCharArray()
        val length = (cipherKey xor 0x9e339bfded3e5b77UL.toLong())
        val context = CipherState()
        val charArray = CipherState.prepare(length, str, startIndex)
        // The first four chars act as a rotating key: each later char is XORed with the char at
        // position % 4, and index counts from 0 at position 4.
        context.position = 4
        while (context.position < charArray.size) {
            context.index = context.position - 4
            val value = charArray[context.position].code.toLong() xor charArray[(context.position % 4)].code.toLong()
            val keyIndex = context.index.toLong()
            val key = cipherKey
            var throwable: Throwable? = null
            val cache = ReflectionCache.methods
            try {
                val args = arrayOf<Any>(value, keyIndex, key)
                // Each Method is looked up once and kept in ReflectionCache.methods under a fixed
                // integer key, so later characters reuse it.
                var method = cache[1091062713]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        Color.red(0) + 3162,
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 37
                    ) as Class<*>
                    val level = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    // The helper's method name comes from buildString called with all-zero
                    // arguments.
                    buildString(level.toByte(), level, level, nameHolder)
                    method = clazz.getMethod(
                        nameHolder[0] as String,
                        *(arrayOf(Long::class.java, Long::class.java, Long::class.java).copyOfRange(
                            0,
                            3
                        ))
                    )
                    cache[1091062713] = method
                }
                // The returned Char replaces the encoded one in place, so the array ends up
                // holding the decoded text.
                charArray[context.position] = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throwable = e
            }

            // The second helper runs only if the first one succeeded, and it receives the shared
            // CipherState as both arguments.
            if (throwable == null) {
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[0] = context
                    args[1] = context
                    var method = cache[27327316]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            3354 - KeyEvent.normalizeMetaState(0),
                            (Process.getElapsedCpuTime().sign - 1).toChar(),
                            54 - PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }
                        ) as Class<*>
                        method = clazz.getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throwable = e
                }
            }

            if (throwable != null) {
                // Method.invoke wraps errors in InvocationTargetException, so the cause is
                // rethrown to surface the original error and stop decoding.
                throw (throwable.cause ?: throwable)
            }
        }
        // Skips the four key chars, leaving only the decoded characters.
        objects[0] = String(charArray, 4, charArray.size - 4)
    }

    /**
     * Called from init so that cipherKey is set before decodeString can run.
     */
    fun initKey() {
        cipherKey = -6253402438260887123
    }
}
