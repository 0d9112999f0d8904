/*
 * Supplies the VoiceSupport instance registered in DependencyRegistry and serves it as a plain
 * function. resolve looks the type up on every call and, when nothing is registered, throws
 * NotImplementedError with a message that joins the simple name with a literal restored by
 * decryptString. decryptString lets KeyedDecodeState prepare a buffer whose first four chars act
 * as a header. It then transforms each later char through a reflectively found method kept in
 * ClassRegistry.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as ClassRegistry
import io.unico.sdk.capture.CharCipher as KeyedDecodeState
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

internal object VoiceSupportProvider : () -> VoiceSupport {

    override fun invoke(): VoiceSupport = resolve()

    private val keyValue = 0xa3
    /**
     * keySeed is used twice: xored with a fixed constant to seed prepare, and passed unchanged as
     * the third argument of every per-char transform.
     */
    private val keySeed = 8456949608072224017L

    // Decodes an encrypted literal; every character after the four-character header is
    // transformed by a reflectively looked-up step cached in ClassRegistry.methodCache.
    private fun decryptString(s: String?, num: Int, out: Array<Any?>) {
        val source = s?.toCharArray()
        val decryptContext = KeyedDecodeState()
        val seed = keySeed xor 0x9e339bfded3e5b77uL.toLong()

        val tmp = KeyedDecodeState.prepare(seed, source, num)
        // Position starts at 4 because the first four chars form the header that each later char
        // is xored with, and the header is dropped from the output.
        decryptContext.position = 4
        while (decryptContext.position < tmp.size) {
            val index = decryptContext.position
            // offset counts chars after the header, so position 6 gives offset 2; it is stored in
            // the state and also passed to the transform as a Long.
            val offset = index - 4
            decryptContext.offset = offset
            // Each char is first xored with header char index % 4, so position 9 uses header char
            // 1.
            val mixed = (tmp[index].code xor tmp[index % 4].code).toLong()
            val key = keySeed
            tmp[index] = try {
                val cache = ClassRegistry.methodCache
                var method = cache[1091062713]
                if (method == null) {
                    // The transform is cached under key 1091062713 and takes three Long arguments:
                    // the xored char, the offset and keySeed.
                    val owner = ClassRegistry.load(
                        TextUtils.indexOf("", '0') + 3163,
                        Color.green(0).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 37
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Long::class.java, Long::class.java, Long::class.java)
                    cache[1091062713] = method
                }
                (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
            } catch (e: Throwable) {
                // This rethrows the target's own exception instead of the reflection wrapper.
                throw e.cause ?: e
            }
            // Advances the decode position to the next character.
            try {
                val cache = ClassRegistry.methodCache
                var method = cache[27327316]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    // The class id is 3355 minus the sign of the zoom controls timeout, giving
                    // 3354 when the timeout is positive. PointF.length(0, 0) is 0, so the last
                    // argument is 54.
                    val classId = 3355 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    val marker = TextUtils.getTrimmedLength("").toChar()
                    val length = PointF.length(0.0f, 0.0f)
                    method = (ClassRegistry.load(
                        classId,
                        marker,
                        54 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[27327316] = method
                }
                (method as Method).invoke(null, decryptContext, decryptContext)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The header is skipped, so the result has tmp.size - 4 chars.
        out[0] = String(tmp, 4, tmp.size - 4)
    }

    // Returns the registered VoiceSupport, or fails when none has been registered.
    fun resolve(): VoiceSupport {
        val found = DependencyRegistry.lookup(VoiceSupport::class)
        if (found != null) {
            return found as VoiceSupport
        }
        val simpleName = VoiceSupport::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decryptString("", TextUtils.lastIndexOf("", '0') + 1, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Works like the other file's name decoder but subtracts. The size is 1 - 2 × lengthKey, the
     * first byte is 106 + 4 × valueKey, and each later byte subtracts the next table entry,
     * starting at index 4 - 3 × indexKey. With lengthKey 0 it returns after one byte without
     * reading the table.
     */
    private fun decodeName(lengthKey: Int, indexKey: Short, valueKey: Int, out: Array<Any?>) {
        var idx = 3 - indexKey * 3
        val bytes = encodedBytes
        val size = 1 - lengthKey * 2
        var start = valueKey * 4 + 106
        val buf = ByteArray(size)
        val max = size - 1
        var strIdx = 0
        if (bytes == null) {
            // Without a table, the start byte becomes idx minus max, replacing the value derived
            // from valueKey.
            start = -max + idx
        }

        while (true) {
            buf[strIdx] = start.toByte()
            idx++
            if (strIdx == max) {
                // Each byte becomes one char with a zero high byte, so the name has exactly size
                // chars.
                out[0] = java.lang.String(buf, 0).toString()
                return
            }

            strIdx++
            start = -bytes!![idx] + start
        }
    }

    private val encodedBytes: ByteArray? = byteArrayOf()
}
