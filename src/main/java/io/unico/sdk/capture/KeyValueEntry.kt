/*
 * Holds a nullable key and value, compares and hashes by both, and exposes them as a two-entry map
 * and as text. The labels used as map keys and in toString are built at call time by decodeString.
 * It runs each character through methods looked up by reflection and cached in
 * ReflectionCache.methodCache. buildDecodedName supplies one of those method names from keyData,
 * which the companion's init sets before any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectCache

class KeyValueEntry(
    private val key: String?,
    private val value: Any?
) {

    companion object {
        /**
         * Set once at class load by initKeys. buildDecodedName reads it to step its running key.
         */
        private var keyData: ByteArray? = null
        private var keyOffset = 0
        private val seed = 7862808121103032964L
        init {
            initKeys()
        }
        private fun initKeys() {
            keyData = byteArrayOf()
            keyOffset = 26
        }
        // Decodes an encoded string through helper methods that are resolved by reflection and cached
        private fun decodeString(prefix: String?, offset: Int, result: Array<Any?>) {
            val cipherChars = prefix?.toCharArray()
            val state = CharDecoder()
            // The seed, mixed with a fixed constant, goes to CharDecoder.prepare together with the
            // prefix chars and offset. The first four chars of the returned array act as a header
            // that is dropped from the result.
            val data = CharDecoder.prepare(seed xor 0x9E339BFDED3E5B77UL.toLong(), cipherChars, offset)
            state.index = 4
            // Ends only when state.index reaches the array size, so it relies on the reflected
            // advance call changing state.index on every pass.
            while (true) {
                val i = state.index
                if (i >= data.size) {
                    break
                }
                val position = i - 4
                state.position = position
                // Each body char is XORed with one of the four header chars, picked by index
                // modulo 4. For example, index 6 uses header char 2.
                val mixed = (data[i].code xor data[i % 4].code).toLong()
                try {
                    val methodCache = ReflectCache.methodCache
                    // Reflected methods are resolved on first use and stored under fixed integer
                    // keys, so later calls skip the class lookup and getMethod.
                    var transform = methodCache[1091062713]
                    if (transform == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectCache.loadClass(
                            3162 - View.MeasureSpec.getMode(0),
                            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            36 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val start: Byte = -1
                        val nameSeed = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With start -1 and nameSeed 0, reading begins at index 3 and the name is
                        // one character long.
                        buildDecodedName(start, nameSeed.toShort(), nameSeed, name)
                        transform = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        methodCache[1091062713] = transform
                    }
                    data[i] = (transform as Method).invoke(null, mixed, position.toLong(), seed) as Char
                    var advance = methodCache[27327316]
                    if (advance == null) {
                        val firstTime = SystemClock.currentThreadTimeMillis()
                        val secondTime = SystemClock.currentThreadTimeMillis()
                        advance = (ReflectCache.loadClass(
                            (if (firstTime < -1L) -1 else if (firstTime == -1L) 0 else 1) + 3353,
                            (1 - (if (secondTime < -1L) -1 else if (secondTime == -1L) 0 else 1)).toChar(),
                            View.MeasureSpec.getSize(0) + 54
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[27327316] = advance
                    }
                    // moves the decoder state on to the next character
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by its target in
                    // InvocationTargetException. Rethrowing the cause lets the original exception
                    // reach the caller.
                    throw e.cause ?: e
                }
            }

            // Skips the four header chars, so a data array of size n yields a string of n-4 chars.
            result[0] = String(data, 4, data.size - 4)
        }
        private fun buildDecodedName(start: Byte, length: Short, base: Byte, cache: Array<Any?>) {
            // Output bytes follow a running key: each byte is the current key, and the key then
            // grows by the next keyData byte.
            var key = base * 3 + 106
            val data = keyData
            var dataIndex = start + 4
            val count = length * 2 + 1
            val output = ByteArray(count)
            var outIndex = 0
            // Only when keyData is null is the start index folded into the key.
            if (data == null) {
                key = dataIndex + key
            }
            while (true) {
                dataIndex++
                val nextIndex = outIndex + 1
                output[outIndex] = key.toByte()
                // count is length*2+1, so length 0 stops after one byte, before any keyData entry
                // is read.
                if (nextIndex == count) {
                    // high byte 0: every byte becomes one char
                    cache[0] = String(CharArray(output.size) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                val step = data!![dataIndex]
                outIndex = nextIndex
                key += step
            }
        }
    }

    /**
     * Labels are interned, so repeated calls share one String instance. key and value are stored
     * as given, nulls included.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        run { val result = arrayOfNulls<Any>(1); decodeString("", 1 - View.combineMeasuredStates(0, 0), result); (result[0] as String).intern() } to key,
        run { val result = arrayOfNulls<Any>(1); decodeString("", 1 - KeyEvent.normalizeMetaState(0), result); (result[0] as String).intern() } to value,
    )

    /**
     * Compares key and value with ==, so two entries with a null key and a null value are equal.
     * hashCode uses the same two fields, which keeps the equals/hashCode contract.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyValueEntry) return false

        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        // Example: a null key and a null value give 31*0+0 = 0.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val s = 1 - (android.os.Process.myTid() shr 22)
        val r = arrayOfNulls<Any>(1)
        decodeString("", s, r)
        // Text is a decoded label, the key, a second decoded label, then the value. A null key or
        // value prints as "null".
        return (r[0] as String).intern() + key + run { val result = arrayOfNulls<Any>(1); decodeString("", 1 - View.resolveSizeAndState(0, 0, 0), result); (result[0] as String).intern() } + value + ""
    }
}
