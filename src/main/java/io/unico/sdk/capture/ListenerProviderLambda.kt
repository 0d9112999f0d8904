/*
 * Builds a CaptureListener tied to one key: invoking the instance resolves an event dispatcher
 * plus error, success and exit listeners from the service locator and hands them, with the key, to
 * DefaultCaptureListener. Each missing dependency throws NotImplementedError with a suffix from
 * the companion's decode. decode gets a char buffer from CharCipherState.prepare, and from
 * position 4 onward mixes each char with one of the first four. It then replaces the char through
 * a reflectively loaded, cached transform and advances the state through a second cached method.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyResolver
import io.unico.sdk.capture.CaptureEventDispatcher as EventDispatcher

/** Builds a [CaptureListener] for [key] from the registered dependencies. */
internal class ListenerProviderLambda(private val key: String) : () -> CaptureListener {

    /**
     * Dependencies are resolved in order, so the first missing one throws and later ones are never
     * looked up.
     */
    override operator fun invoke(): CaptureListener {
        val eventDispatcher = (DependencyResolver.resolve(EventDispatcher::class)
            ?: throw NotImplementedError(EventDispatcher::class.simpleName + decode("", 1).intern())) as EventDispatcher
        val errorListener = (DependencyResolver.resolve(ErrorListener::class)
            ?: throw NotImplementedError(ErrorListener::class.simpleName + decode("", 1).intern())) as ErrorListener
        val successListener = (DependencyResolver.resolve(SuccessListener::class)
            ?: throw NotImplementedError(SuccessListener::class.simpleName + decode("", 1).intern())) as SuccessListener
        val exitListener = (DependencyResolver.resolve(ExitListener::class)
            ?: throw NotImplementedError(ExitListener::class.simpleName + decode("", 1).intern())) as ExitListener
        return DefaultCaptureListener(eventDispatcher, key, errorListener, successListener, exitListener)
    }

    private companion object {
        /**
         * SEED is both combined into the prepare call and passed directly as the transform's third
         * argument.
         */
        private const val SEED = -8216005320412446818L

        private val NAME_TABLE: ByteArray? = ByteArray(0)

        /** Decodes an encoded message through the reflectively loaded cipher. */
        private fun decode(encoded: String, cipherKey: Int): String {
            val input = encoded.toCharArray()
            val state = CharCipherState()
            // The first four chars of the prepared buffer act as a repeating mix key and are left
            // out of the result.
            val chars = CharCipherState.prepare(SEED xor 0x9e339bfded3e5b77UL.toLong(), input, cipherKey)
            state.index = 4
            while (state.index < chars.size) {
                val index = state.index
                // offset is the position counted from the start of the payload, after the four
                // header chars.
                state.offset = index - 4
                // Position 6, for example, is XORed with chars[2], because 6 % 4 = 2.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                try {
                    var transform = ReflectionCache.methods[1091062713]
                    if (transform == null) {
                        val cipherClass = ReflectionCache.loadClass(3162, '\u0000', 37) as Class<*>
                        transform = cipherClass.getMethod(
                            decodeName(0, 0, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1091062713] = transform
                    }
                    // The transform's Char result overwrites the buffer in place; it receives the
                    // mixed value, the payload offset and SEED.
                    chars[index] = (transform as Method).invoke(null, mixed, (index - 4).toLong(), SEED) as Char

                    // As with transform, the loop never increments state.index itself and depends
                    // on this call to advance it.
                    var advance = ReflectionCache.methods[27327316]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(3354, '\u0000', 54) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[27327316] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflective failures surface as their underlying cause.
                    throw e.cause ?: e
                }
            }
            // The four header chars are dropped, which assumes prepare returns at least four
            // chars.
            return String(chars, 4, chars.size - 4)
        }

        /** Builds a method name from the name table. */
        private fun decodeName(offset: Short, start: Int, length: Byte): String {
            // Here size is 2*length + 1 and the start value is 106 - 3*start, so length 2 yields
            // five bytes, reading four table entries from position 4.
            var position = offset * 2 + 4
            val table = NAME_TABLE
            var value = 106 - start * 3
            val size = length * 2 + 1
            val out = ByteArray(size)
            var written: Int
            if (table == null) {
                value = -position + size
                position++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                out[written] = value.toByte()
                if (next == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each further byte is the previous value minus the next table entry; size 1
                // returns before any table read.
                val step = table!![position]
                position++
                written = next
                value = -step + value
            }
        }
    }
}
