/*
 * Supplies a factory lambda that builds a DefaultCaptureComponent from five handlers resolved
 * through ServiceLocator. Any handler that cannot be found raises NotImplementedError, named by
 * its type. The suffix for those messages comes from decryptString. decryptString maps each
 * character through a reflectively loaded method, combines the result with mask, and steps a
 * CipherState through advanceCipher. Method handles are kept in ReflectionCache under integer
 * keys, so each is resolved only when missing. The object's init runs initKeys and initMask, so
 * encodedBytes and mask are set before any decoding.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object BindingTwo : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        // flagA and flagB stay within 0..127 because every update takes the sum modulo 128.
        flagB = (flagA + 75) % 128
        val factory = createEvent()
        val check = flagA + 57
        flagB = check % 128
        if (check % 2 == 0) throw NullPointerException()
        return factory
    }

    fun createEvent(): CaptureComponent {
        // The decoded suffix is appended to every NotImplementedError message; intern() lets equal
        // suffixes share one String instance.
        val eventPrefix = decryptString("", 58601).intern()
        val lookup = ServiceLocator
        // Lookups run in this order and each throws on null, so the first absent handler is the
        // one reported and the component is built only when all five are present.
        val getSource = lookup.find(SourceProvider::class) as SourceProvider?
            ?: throw NotImplementedError("${SourceProvider::class.simpleName}$eventPrefix")
        val swap = lookup.find(SwapHandler::class) as SwapHandler?
            ?: throw NotImplementedError("${SwapHandler::class.simpleName}$eventPrefix")
        val truncate = lookup.find(TruncateHandler::class) as TruncateHandler?
            ?: throw NotImplementedError("${TruncateHandler::class.simpleName}$eventPrefix")
        val getDescription = lookup.find(DescriptionProvider::class) as DescriptionProvider?
            ?: throw NotImplementedError("${DescriptionProvider::class.simpleName}$eventPrefix")
        val initKeys = lookup.find(KeyInitializer::class) as KeyInitializer?
            ?: throw NotImplementedError("${KeyInitializer::class.simpleName}$eventPrefix")
        return DefaultCaptureComponent(getSource, swap, truncate, getDescription, initKeys)
    }

    // Decodes an obfuscated string: every character is transformed by a reflectively
    // loaded helper and then masked, while a second helper advances the cipher state.
    private fun decryptString(encoded: String, key: Int): String {
        try {
            scratchIndex = (nextIndex + 51) % 128
            val chars = encoded.toCharArray()
            scratchIndex = (nextIndex + 121) % 128
            val state = CipherState()
            state.key = key
            val length = chars.size
            // Holds one transformed Long per input character; the first pass fills it and the
            // second narrows each entry to a char.
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val check = nextIndex + 117
                scratchIndex = check % 128
                val cache = ReflectionCache.cache
                // The Method is resolved on first use and stored under this key, so later
                // characters and later calls reuse it.
                var transform = cache[-36932451]
                if (transform == null) {
                    val owner = ReflectionCache.loadClass(2064, 12642.toChar(), 92) as Class<*>
                    transform = owner.getMethod(
                        decodeString(0, 1, 0),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = transform
                }
                // The helper takes the character code, with the same state passed as both Object
                // arguments.
                val transformed = (transform as Method).invoke(null, chars[position].code, state, state) as Long
                // The parity of check picks how mask is applied: odd divides by mask ANDed with
                // the constant, even XORs with mask XORed with the constant.
                values[position] = if (check % 2 != 0) {
                    transformed / (mask and 0x825e8db4d170438cUL.toLong())
                } else {
                    transformed xor (mask xor 0x825e8db4d170438cUL.toLong())
                }
                // The loop relies on this call to move state.index forward, since nothing else
                // here changes it; this holds in both passes.
                advanceCipher(state)
                scratchIndex = (nextIndex + 71) % 128
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val check = scratchIndex + 125
                nextIndex = check % 128
                // toInt().toChar() keeps only the low 16 bits of each Long.
                result[position] = values[position].toInt().toChar()
                advanceCipher(state)
                if (check % 2 == 0) throw NullPointerException()
            }
            return String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap failures in InvocationTargetException, so rethrowing the cause
            // surfaces the helper's own exception.
            throw e.cause ?: e
        }
    }

    private fun advanceCipher(state: CipherState) {
        val cache = ReflectionCache.cache
        var advance = cache[-682507279]
        if (advance == null) {
            val owner = ReflectionCache.loadClass(1033, 35043.toChar(), 60) as Class<*>
            advance = owner.getMethod(decodeString(0, 0, 0), Any::class.java, Any::class.java)
            cache[-682507279] = advance
        }
        (advance as Method).invoke(null, state, state)
    }

    /**
     * Builds a string of 1 + 3*seed bytes as a running sum. The first byte is carry, and each
     * later byte adds the next encodedBytes entry starting at cursor. With seed 0, as in both
     * calls here, one byte is written and the method returns before reading encodedBytes.
     */
    private fun decodeString(seed: Byte, offset: Short, length: Short): String {
        var cursor = length * 2 + 4
        var carry = offset + 114
        val bytes = ByteArray(1 + 3 * seed)
        var index = -1
        val end = bytes.size - 1
        // When encodedBytes is null, cursor is added into carry and then moved one place further.
        if (encodedBytes == null) {
            carry += cursor
            cursor += 1
            index = -1
        }
        while (true) {
            index = index + 1
            bytes[index] = carry.toByte()
            // ISO_8859_1 maps each byte to the char with the same value, 0..255.
            if (index == end) return String(bytes, Charsets.ISO_8859_1)
            carry += encodedBytes!![cursor]
            cursor += 1
        }
    }

    private var encodedBytes: ByteArray? = null

    private var seed: Int = 0

    fun initKeys() {
        // After this, encodedBytes is non-null, so decodeString skips its null branch.
        encodedBytes = ByteArray(0)
        seed = 211
    }

    private var mask: Long = 0L

    fun initMask() {
        mask = 9107266800270447639L
    }

    /**
     * scratchIndex and nextIndex are updated modulo 128 across calls, so they persist between
     * decryptString invocations.
     */
    private var scratchIndex: Int = 0

    private var nextIndex: Int = 0

    private var flagA: Int = 0

    private var flagB: Int = 1

    /**
     * Runs initKeys and initMask before any other member can be used, so decryptString and
     * decodeString see their fields set.
     */
    init {
        initKeys()
        scratchIndex = 0
        nextIndex = 1
        flagA = 0
        flagB = 1
        initMask()
        val check = flagB + 81
        flagA = check % 128
        if (check % 2 != 0) throw NullPointerException()
    }
}
