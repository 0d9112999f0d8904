/*
 * Supplies a ContextHolder wrapping the Context registered in ServiceLocator, and throws
 * NotImplementedError when none is registered. That error's message is built at run time by
 * decrypt, which transforms a character array using decryptionKey and two static methods looked up
 * by reflection and cached in methodCache. decodeName builds the name of the first method. The
 * init block sets decryptionKey before create or decrypt can read it.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as HiddenClassLoader

/**
 * Being a function type lets the object itself serve as the factory passed to
 * ServiceLocator.register; invoke only forwards to create.
 */
internal object ContextFactory : () -> ContextHolder {
    // Byte table read while building reflective method names
    private val nameTable: ByteArray? = byteArrayOf()
    private var decryptionKey = 0L

    init {
        initDecryptionKey()
    }

    fun initDecryptionKey() {
        decryptionKey = 4121653554040137446L
    }

    override fun invoke(): ContextHolder {
        return create()
    }

    fun create(): ContextHolder {
        return ServiceLocator.resolve(Context::class)?.let {
            ContextHolder(it as Context)
        } ?: run {
            val simpleName = Context::class.simpleName
            val uptime = SystemClock.uptimeMillis()
            val decoded = arrayOfNulls<Any>(1)
            // The seed is the sign of the uptime: 5000 ms gives 1, and 0 gives 0.
            decrypt("", if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1, decoded)
            // The decoded text is appended to Context's simple name and interned before throwing.
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
    }

    // Decodes an encrypted string literal; each cipher step is resolved reflectively and cached
    private fun decrypt(encrypted: String?, seed: Int, out: Array<Any?>) {
        val chars = encrypted?.toCharArray()
        val state = CipherState()
        val decoded = CipherState.prepare(decryptionKey xor 0x9E339BFDED3E5B77UL.toLong(), chars, seed)
        // The first four decoded characters act as a repeating mask, so work starts at index four
        // and offset counts from zero there.
        state.position = 4
        while (state.position < decoded.size) {
            val index = state.position
            state.offset = index - 4
            val cache = HiddenClassLoader.methodCache
            try {
                val args = arrayOf<Any?>(
                    (decoded[index].code xor decoded[index % 4].code).toLong(),
                    (index - 4).toLong(),
                    decryptionKey
                )
                // The lookup runs only on a cache miss; later iterations reuse the Method stored
                // under this key.
                var method = cache[1091062713]
                if (method == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val holder = HiddenClassLoader.loadClass(
                        Color.alpha(0) + 3162,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 36
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = holder.getMethod(
                        nameOut[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[1091062713] = method
                }
                decoded[index] = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflective invocation wraps failures, so the underlying cause is rethrown when
                // present.
                throw e.cause ?: e
            }
            try {
                var step = cache[27327316]
                if (step == null) {
                    step = (HiddenClassLoader.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 3354,
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        102 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[27327316] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The four mask characters are dropped from the result.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds a reflective method name from the byte table
    private fun decodeName(first: Short, second: Short, lengthSeed: Int, out: Array<Any?>) {
        // With the caller's arguments (0, 0, 0), length is 1, so the loop writes one byte and
        // returns before reading the table.
        val length = 1 - lengthSeed * 3
        val table = nameTable
        var value = 106 - first * 2
        var index = 4 - second * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        if (table == null) {
            value += index
            index++
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += table!![index]
            index++
        }
    }
}
