/*
 * ShortcutsProvider produces the KeyValueStorage that StorageFacade loads lazily, by asking
 * CameraBackEndManager to resolve that type. If nothing is registered for it, the object throws
 * NotImplementedError whose message is the type's simple name followed by the output of decode.
 * decode turns each char into a long through a Method that CodeLoader finds and caches, removes a
 * mask built from longKey, and moves a shared CharDecodeState on through a second cached Method.
 * decodeName builds those method names from nameBytes. The init block sets the table and key
 * before any of this can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as CodeLoader
import io.unico.sdk.capture.ServiceLocator as CameraBackEndManager

/**
 * Because the object is itself a function returning KeyValueStorage, it can be passed straight to
 * lazy, so resolution waits until the holding property is first read.
 */
internal object ShortcutsProvider : () -> KeyValueStorage {

    /**
     * Table that decodeName reads byte by byte. A null table makes decodeName take its first value
     * from the position instead of the seed.
     */
    private var nameBytes: ByteArray? = null
    private var nameKey = 0
    /**
     * Only resetKey sets this. decode xors it with a fixed constant to form the mask that every
     * decoded value loses.
     */
    private var longKey = 0L

    /**
     * The table must be set before resetKey and before any decode call that resolveStorage can
     * trigger.
     */
    init {
        initNameTable()
        resetKey()
    }

    override fun invoke(): KeyValueStorage = resolveStorage()

    fun resolveStorage(): KeyValueStorage {
        // The lookup is by the KeyValueStorage class. A non-null result is cast and returned, so a
        // registered object of another type fails here with ClassCastException.
        val instance = CameraBackEndManager.resolve(KeyValueStorage::class)
        if (instance != null) {
            return instance as KeyValueStorage
        }
        val simpleName = KeyValueStorage::class.simpleName
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // elapsedRealtimeNanos is positive once the device has booted, so compareTo returns 1 and
        // the key passed to decode is 21563.
        throw NotImplementedError(simpleName + decode("", 21564 - elapsedRealtimeNanos.compareTo(0L)).intern())
    }

    @JvmStatic
    fun resetKey() {
        longKey = -3660303023498403330L
    }

    @JvmStatic
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameKey = 148
    }

    // Unwraps the cause of a failed reflective call so that the original exception is thrown.
    private inline fun <R> rethrowCause(block: () -> R): R =
        try {
            block()
        } catch (e: Throwable) {
            // A throwable with no cause is rethrown unchanged, so lookup failures pass through as
            // they are.
            throw e.cause ?: e
        }

    // Decodes a string literal whose chars are masked with a 64-bit key.
    private fun decode(encoded: String?, key: Int): String {
        val chars = encoded?.toCharArray()
        val state = CharDecodeState()
        state.key = key
        // A null encoded value throws NullPointerException here, before any Method is looked up.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        // state.index is changed only inside the second reflective call, so this loop ends only if
        // that call moves it forward.
        while (state.index < chars.size) {
            val index = state.index
            val code = chars[index].code
            val value = rethrowCause {
                val cache = CodeLoader.methodCache
                // Each Method is found once under its int key in CodeLoader.methodCache, and every
                // later char and later decode reuses it. StorageFacade's decoders share the same
                // cache under other keys.
                var method = cache.get(-36932451)
                if (method == null) {
                    // getMaxKeyCode is far below 65536, so the shift gives 0 and the class offset
                    // is 2064. The sign of the minimum volume then picks 12641, 12642 or 12643 as
                    // the char argument.
                    val classOffset = (KeyEvent.getMaxKeyCode() shr 16) + 2064
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = CodeLoader.loadClass(
                        classOffset,
                        ((if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 12642).toChar(),
                        92 - TextUtils.indexOf("", "")
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache.put(-36932451, method)
                }
                (method as Method).invoke(null, code, state, state) as Long
            }
            // The mask is longKey xor a constant, so a different longKey changes every decoded
            // char.
            values[index] = value xor (longKey xor 0x825e8db4d170438cUL.toLong())
            rethrowCause {
                val cache = CodeLoader.methodCache
                var method = cache.get(-682507279)
                if (method == null) {
                    val owner = CodeLoader.loadClass(
                        1033 - TextUtils.getTrimmedLength(""),
                        (35043 - Color.alpha(0)).toChar(),
                        TextUtils.lastIndexOf("", '0') + 61
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                    cache.put(-682507279, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        // The second pass keeps only the low 16 bits of each unmasked long as the output char.
        // Like the first pass, it depends on the reflective call to advance state.index.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            rethrowCause {
                val cache = CodeLoader.methodCache
                var method = cache.get(-682507279)
                if (method == null) {
                    val owner = CodeLoader.loadClass(
                        1033 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (TextUtils.getCapsMode("", 0, 0) + 35043).toChar(),
                        60 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                    cache.put(-682507279, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        return String(result)
    }

    // Builds the name of a reflectively called method from the name table.
    private fun decodeName(count: Short, seed: Int, start: Int): String {
        // The name is count*3+1 bytes long and starts at 115 - seed. Every later byte subtracts
        // the next table entry from the one before it, reading the table from position 4 - start*3
        // onward.
        val length = count * 3 + 1
        val table = nameBytes
        var value = 115 - seed
        var position = 3 - start * 3
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        if (table == null) {
            value = -value + position
        }
        // With count 0, as in each call here, length is 1, so one byte is written and the method
        // returns before the table is indexed.
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            value = -table!![position] + value
            index++
        }
    }
}
