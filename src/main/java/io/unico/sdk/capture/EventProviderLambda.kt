/*
 * Supplies an EventHandler on demand: invoking the object resolves an EventSource from the service
 * locator and wraps it in a DefaultEventHandler, or throws NotImplementedError if none is
 * registered. That error message's suffix comes from decode, which calls a reflectively loaded,
 * cached method on each character and a shared LongCipherState. decode relies on advance to move
 * state.index forward, and decodeName supplies the reflective method names.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyResolver

/** Builds an [EventHandler] from the registered [EventSource]. */
internal object EventProviderLambda : () -> EventHandler {

    private const val SEED = -5210718000948052873L

    private val NAME_TABLE: ByteArray? = ByteArray(0)

    override operator fun invoke(): EventHandler {
        // A missing source throws instead of yielding null, so no handler is built without one;
        // the cast assumes the locator returns an EventSource for that key.
        val source = (DependencyResolver.resolve(EventSource::class)
            ?: throw NotImplementedError(EventSource::class.simpleName + decode("", 21647).intern())) as EventSource
        return DefaultEventHandler(source)
    }

    /** Decodes an encoded message through the reflectively loaded cipher. */
    private fun decode(encoded: String, cipherKey: Int): String {
        val chars = encoded.toCharArray()
        val state = LongCipherState()
        state.key = cipherKey
        val length = chars.size
        // The transformed Longs are kept for every position and narrowed to chars only in a second
        // pass.
        val values = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            try {
                // The Method is looked up and stored on first use; later calls reuse the cached
                // entry.
                var transform = ReflectionCache.methods[-36932451]
                if (transform == null) {
                    transform = (ReflectionCache.loadClass(2064, 12642.toChar(), 92) as Class<*>)
                        .getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    ReflectionCache.methods[-36932451] = transform
                }
                // The transform gets the character code and the state twice; its Long result is
                // masked with SEED combined with a second constant.
                val transformed = (transform as Method).invoke(null, chars[index].code, state, state) as Long
                values[index] = transformed xor (SEED xor 0x825e8db4d170438cUL.toLong())
            } catch (e: Throwable) {
                // Reflective failures surface as their underlying cause.
                throw e.cause ?: e
            }
            // The loop has no increment of its own, so it ends only if advance moves state.index
            // forward.
            advance(state)
        }

        val result = CharArray(length)
        // The index is reset so the second pass visits every position from zero again.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // toInt().toChar() keeps only the low 16 bits of each masked value.
            result[index] = values[index].toInt().toChar()
            advance(state)
        }
        return String(result)
    }

    /** Moves [state] to its next position through the reflectively loaded cipher. */
    private fun advance(state: LongCipherState) {
        try {
            var step = ReflectionCache.methods[-682507279]
            if (step == null) {
                step = (ReflectionCache.loadClass(1033, 35043.toChar(), 60) as Class<*>)
                    .getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                ReflectionCache.methods[-682507279] = step
            }
            (step as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            // Reflection wraps callee exceptions, so the cause is rethrown when present, otherwise
            // the original.
            throw e.cause ?: e
        }
    }

    /** Builds a method name from the name table. */
    private fun decodeName(offset: Byte, start: Byte, length: Int): String {
        var value = 115 - start
        val table = NAME_TABLE
        // Size is 1 - 2*length, so length 0 gives a single byte and length -1 gives three.
        val size = 1 - length * 2
        var position = offset * 2 + 4
        val out = ByteArray(size)
        var written = -1
        val last = size - 1
        if (table == null) {
            value = -position + value
            position++
        }
        while (true) {
            written++
            out[written] = value.toByte()
            if (written == last) {
                // ISO_8859_1 maps each byte to the char with the same code in 0–255.
                return String(out, Charsets.ISO_8859_1)
            }
            // Each further byte is the previous value minus the next table entry; with size 1, as
            // in decodeName(0, 0, 0), the method returns the lone byte 115 without reading the
            // table.
            val step = table!![position]
            position++
            value = -step + value
        }
    }
}
