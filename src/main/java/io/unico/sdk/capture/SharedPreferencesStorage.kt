/*
 * Keeps a list of string values per key in SharedPreferences as one joined string. save appends a
 * new String value to whatever is already stored under that key, load splits the stored string
 * back into a list, and clear removes the key. The separator strings come from decrypt, which
 * turns chars read from keyChars into output chars through static methods it looks up by
 * reflection. Each looked-up Method is kept in ReflectionCache.methods under an integer key, so it
 * is resolved once and reused.
 */
package io.unico.sdk.capture

import android.content.SharedPreferences
import java.lang.reflect.Method

/**
 * [ValueStorage] backed by [SharedPreferences]
 */
class SharedPreferencesStorage(
    private val preferences: SharedPreferences
) : ValueStorage {

    /**
     * These fields belong to the companion, so every instance shares them; decrypt reads keyChars
     * and keySalt, and methodName reads nameBytes.
     */
    companion object {

        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var keyChars: CharArray = charArrayOf()
        private var keySalt = 0L

        /**
         * The delimiter between stored values
         */
        @JvmField
        var DELIMITER: String

        /**
         * The order matters: both init functions must set their fields before decrypt runs,
         * because decrypt and methodName read those fields.
         */
        init {
            initNameBytes()
            initKeys()
            DELIMITER = decrypt(12455.toChar(), 3, 1).intern()
        }

        @JvmStatic
        fun initKeys() {
            keyChars = charArrayOf()
            keySalt = 3519325917904446632L
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 118
        }

        /**
         * The separator is worked out again on each call, with the same arguments used for
         * DELIMITER.
         */
        private fun splitValues(value: String): List<String> =
            value.split(decrypt(12455.toChar(), 3, 1).intern())

        /**
         * Decodes an obfuscated string from [keyChars] through reflectively loaded helpers.
         * The helper at cache key -1691766329 advances [CipherState.index].
         */
        private fun decrypt(key: Char, offset: Int, wanted: Int): String {
            // The table is stripped: it is read for as many chars as it holds.
            val length = minOf(wanted, maxOf(keyChars.size - offset, 0))
            // state.index is the loop counter, but only advance changes it; the loop ends only
            // because that helper raises the index.
            val state = CipherState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val encoded = keyChars[offset + index]
                // First stage: the char code goes through the helper cached at -1954120275, which
                // gives a Long.
                val mixed = invokeCached(-1954120275, encoded.code) {
                    (ReflectionCache.loadClass(412, 0.toChar(), 44) as Class<*>)
                        .getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                } as Long
                // Second stage: the Long is combined with the position, keySalt and the key char's
                // code; only the low 16 bits are kept later, when it becomes a char.
                values[index] = invokeCached(472202916, mixed, state.index.toLong(), keySalt, key.code) {
                    (ReflectionCache.loadClass(186, 0.toChar(), 38) as Class<*>).getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                } as Long
                advance(state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                chars[index] = values[index].toInt().toChar()
                advance(state)
            }
            return String(chars)
        }

        private fun advance(state: CipherState) {
            // The same CipherState is passed as both arguments.
            invokeCached(-1691766329, state, state) {
                (ReflectionCache.loadClass(1425, 41065.toChar(), 54) as Class<*>)
                    .getMethod(methodName(0, 1, 0), Any::class.java, Any::class.java)
            }
        }

        /**
         * Invokes the static method cached under [cacheKey], looking it up first if needed,
         * and rethrows the cause of a failed invocation.
         */
        private fun invokeCached(cacheKey: Int, vararg args: Any?, lookup: () -> Method): Any? {
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is rethrown instead. A failed lookup has no cause and is rethrown unchanged.
            try {
                var method = ReflectionCache.methods[cacheKey]
                if (method == null) {
                    method = lookup()
                    ReflectionCache.methods[cacheKey] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodes an obfuscated method name from [nameBytes].
         */
        private fun methodName(first: Byte, second: Byte, third: Byte): String {
            // The output holds third * 4 + 1 bytes. When third is 0, the loop writes only the
            // start value and returns without reading source.
            val length = third * 4 + 1
            val source = nameBytes
            var value = second * 3 + 99
            var position = 4 - first * 2
            val out = ByteArray(length)
            val last = length - 1
            if (source == null) {
                value = position + last
                position++
            }
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes a char by its unsigned value, so every char falls in 0 to
                    // 255.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                val step = source!![position]
                position++
                i++
                value += step
            }
        }
    }

    /**
     * A missing or blank entry gives null, not an empty list.
     */
    override fun load(key: String): List<Any>? =
        preferences.getString(key, "")?.takeIf { it.isNotBlank() }
            ?.let { splitValues(it) }?.toList()

    /**
     * Only String values are stored; any other value returns false and nothing is written.
     */
    override fun save(data: StorageEntry): Boolean {
        val editor = preferences.edit()
        return if (data.value is String) appendValue(data, editor) else false
    }

    /**
     * apply writes in the background and reports no result.
     */
    override fun clear(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * Stores the value of [data], appending it to a value already stored under the same key.
     */
    private fun appendValue(data: StorageEntry, editor: SharedPreferences.Editor): Boolean {
        // An empty or blank previous value is replaced; otherwise the new value is appended after
        // a separator, which decrypt builds with different arguments than splitValues uses.
        val previous = preferences.getString(data.key, "")
        if (previous == null || previous.isBlank()) {
            editor.putString(data.key, data.value.toString())
        } else {
            editor.putString(data.key, previous + decrypt(0.toChar(), 0, 3).intern() + data.value)
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit()
    }
}
