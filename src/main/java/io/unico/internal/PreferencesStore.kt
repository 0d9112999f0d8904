/*
 * Wraps one SharedPreferences instance for storing strings, longs and booleans, and builds its own
 * key strings when the object loads by running small decoders over tables set in the init block.
 * init(context) must run before reads or writes take effect; until then writes are dropped and
 * reads return the caller's default. The decoders hand per-char arithmetic and index advancement
 * to methods fetched by reflection and cached under integer keys.
 */
package io.unico.internal

import android.content.Context
import android.content.SharedPreferences
import io.unico.liveness.sdk.customization.ABFlags
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.internal.IndexHolder as CharIndexState

internal object PreferencesStore {

    /**
     * Null until init(context) runs; each accessor tolerates null by skipping the write or
     * returning the default.
     */
    private var sharedPreferences: SharedPreferences? = null

    // Tables used by the string decoders below
    private var nameBytes: ByteArray? = null
    private var nameKey: Int = 0
    private var charKey: Int = 0
    private var cipherSeed: Long = 0L
    private lateinit var cipherTable: CharArray

    /**
     * Kotlin initializes object members in textual order, so this block must precede the key
     * properties; the decoders read these tables, and reading the lateinit cipherTable earlier
     * would throw.
     */
    init {
        initNameTable()
        initCipherTable()
    }

    /**
     * Each key is decoded once per process and interned, so lookups reuse one shared instance.
     */
    private val firstStoredKey: String = decodeSeeded(16632.toChar(), 17, 21).intern()
    private val secondStoredKey: String = decodeRotated(14, 292, "", true, 14).intern()
    private val thirdStoredKey: String = decodeRotated(2, 274, "", true, 43).intern()
    private val fourthStoredKey: String = decodeRotated(15, 276, "", false, 36).intern()
    private val fifthStoredKey: String = decodeSeeded(0.toChar(), 48, 38).intern()
    private val sixthStoredKey: String = decodeSeeded(8977.toChar(), 60, 86).intern()
    private val seventhStoredKey: String = decodeRotated(31, 275, "", false, 38).intern()
    private val abFlagsKey: String = decodeRotated(39, 274, "", true, 44).intern()

    /**
     * An uninitialized store or an absent value yields null instead of a parsed ABFlags.
     */
    fun getAbFlags(): ABFlags? =
        getString(abFlagsKey)?.let { GsonProvider.gson().fromJson(it, ABFlags::class.java) }

    @JvmStatic
    fun init(context: Context) {
        // Mode 0 is Context.MODE_PRIVATE; calling this again replaces the held instance.
        sharedPreferences = context.getSharedPreferences(decodeSeeded(0.toChar(), 21, 0).intern(), 0)
    }

    @JvmStatic
    fun putPreferences(vararg inputs: Pair<String, Any?>) {
        // All pairs share one editor and are committed together by the trailing apply(), which
        // writes asynchronously.
        sharedPreferences?.edit()?.apply {
            for ((key, obj) in inputs) {
                // Values of other types, such as Int, fall through the when and are skipped
                // without error.
                when (obj) {
                    // A null value deletes the key, so one batch can both set and clear entries.
                    null -> {
                        remove(key)
                    }

                    is String -> {
                        putString(key, obj)
                    }

                    is Long -> {
                        putLong(key, obj.toLong())
                    }

                    is Boolean -> {
                        putBoolean(key, obj)
                    }
                }
            }
        }?.apply()
    }

    @JvmStatic
    fun putBoolean(s: String, z: Boolean) {
        sharedPreferences?.edit()?.apply {
            putBoolean(s, z)
        }?.apply()
    }

    /**
     * Falls back to n both when the store is uninitialized and when the key is absent.
     */
    @JvmStatic
    fun getBoolean(key: String, n: Boolean = false): Boolean =
        sharedPreferences?.getBoolean(key, n) ?: n

    @JvmStatic
    fun getString(s: String, s1: String? = null): String? =
        sharedPreferences?.getString(s, s1) ?: s1

    /**
     * Sets charKey, which decodeRotated passes with every char, and cipherSeed, which decodeSeeded
     * passes with every table entry.
     */
    @JvmStatic
    fun initCipherTable() {
        charKey = 951821541
        cipherTable = charArrayOf()
        cipherSeed = 1956440101850454294L
    }

    /**
     * Only the low five bits of nameKey are used, to pick the arguments decodeSeeded gives
     * decodeName.
     */
    @JvmStatic
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameKey = 165
    }

    // Looks up a method once, caches it and calls it statically, rethrowing the underlying cause
    private fun invokeCached(cacheKey: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            val cache = ReflectionLoader.methodCache
            // Each cacheKey costs one lookup; later calls with the same key reuse the stored
            // Method and ignore their lookup lambda.
            var method = cache[cacheKey]
            if (method == null) {
                method = lookup()
                cache[cacheKey] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions in InvocationTargetException, so rethrowing the cause
            // lets callers see the original error.
            throw e.cause ?: e
        }
    }

    /**
     * Both step methods receive the state object twice, and the decoder loops rely on that call to
     * advance state.index and end.
     */
    private fun rotationStepMethod(): Method =
        (ReflectionLoader.loadClass(36526.toChar(), 100, 34) as Class<*>)
            .getMethod("", Any::class.java, Any::class.java)

    private fun indexStepMethod(): Method =
        (ReflectionLoader.loadClass(22860.toChar(), 1682, 35) as Class<*>)
            .getMethod(decodeName(9, 0, 0), Any::class.java, Any::class.java)

    // Shifts each char, maps it through a loaded method, then optionally rotates and reverses the result
    private fun decodeRotated(shift: Int, offset: Int, source: String?, reverse: Boolean, length: Int): String {
        val chars = source?.toCharArray()
        val state = CharRotationState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.currentChar = chars!![index]
            result[index] = state.currentChar + offset
            // Each shifted char is passed with charKey to a reflected method whose Char result
            // replaces it.
            result[index] = invokeCached(-1298020747, {
                (ReflectionLoader.loadClass(10600.toChar(), 1322, 38) as Class<*>)
                    .getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java)
            }, result[index].code, charKey) as Char
            invokeCached(-964895320, { rotationStepMethod() }, state, state)
        }
        // Rotates left by shift: with length 5 and shift 2, [a,b,c,d,e] becomes [c,d,e,a,b];
        // reading from the copy keeps the source intact while result is overwritten.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            // Fills a new array back to front, so [c,d,e,a,b] becomes [b,a,e,d,c].
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = result[length - index - 1]
                invokeCached(-964895320, { rotationStepMethod() }, state, state)
            }
            result = reversed
        }
        return String(result)
    }

    // Expands entries of the cipher table into chars via loaded methods seeded with the key
    private fun decodeSeeded(key: Char, length: Int, start: Int): String {
        val state = CharIndexState()
        val values = LongArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            // Reads length consecutive table entries starting at start.
            val tableChar = cipherTable[start + index]
            val expanded = invokeCached(886793594, {
                (ReflectionLoader.loadClass(0.toChar(), 33, 34) as Class<*>)
                    .getMethod("", Int::class.java)
            }, tableChar.code) as Long
            // Combines the expanded entry with its position, cipherSeed and key; the second pass
            // keeps only the low 16 bits of each result as a char.
            values[index] = invokeCached(-83422514, {
                val nameSeed = nameKey and 0x1f
                (ReflectionLoader.loadClass(49408.toChar(), 1500, 38) as Class<*>)
                    .getMethod(
                        decodeName(nameSeed, nameSeed - 5, nameSeed - 5),
                        Long::class.java, Long::class.java, Long::class.java, Int::class.java
                    )
            }, expanded, state.index.toLong(), cipherSeed, key.code) as Long
            invokeCached(890162517, { indexStepMethod() }, state, state)
        }
        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            chars[index] = values[index].toInt().toChar()
            invokeCached(890162517, { indexStepMethod() }, state, state)
        }
        return String(chars)
    }

    // Builds a method name from running differences over the name table
    private fun decodeName(first: Int, second: Int, count: Int): String {
        // Writes count*2+1 bytes; with count 0 only the starting value is written and the table is
        // never read.
        var value = 106 - first
        val size = count * 2 + 1
        val bytes = nameBytes
        var position = second * 3 + 4
        val out = ByteArray(size)
        val last = size - 1
        if (bytes == null) {
            value = -value + last
            position++
        }
        var index = 0
        out[index] = value.toByte()
        // Each step subtracts the next table byte from the running value and keeps its low 8 bits,
        // so a value of 100 followed by a byte of 3 stores 97.
        while (index != last) {
            index++
            value = -bytes!![position] + value
            position++
            out[index] = value.toByte()
        }
        // Each byte becomes one char with a zero high byte
        return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
    }
}
