/*
 * Forwards a context, an int and a two-int callback to a static method found by reflection,
 * wrapping the callback in a RootDetectionListener that passes both ints on to it. The Method is
 * resolved on the first call and kept in ReflectionCache.getString under a fixed key, so later
 * calls skip the lookup. Any exception from the call is rethrown unwrapped, so callers see the
 * target's own exception.
 */
package io.unico.internal

import android.content.Context
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

object getBestShotPath {
    private var nameKey: ByteArray? = null
    private var nameKeyBase = 0

    init {
        initNameKey()
    }

    @JvmStatic
    fun AnalysisRequest(context: Context, i: Int, function: (Int, Int) -> Unit) {
        val analyses = RootDetectionListener { i1, i2 -> setMediaSet(function, i1, i2) }
        try {
            // The target method is resolved reflectively once and cached under a fixed key
            val cache = ReflectionCache.getString
            var method = cache[-1126432264]
            if (method == null) {
                // The sign of the maximum volume picks the char argument;
                // AudioTrack.getMaxVolume() returns 1.0f, so the sign term is 1 and the char is 0.
                val maxVolume = AudioTrack.getMaxVolume()
                val owner = ReflectionCache.setMediaSet(
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                    TextUtils.indexOf("", '0', 0, 0) + 504,
                    34 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = owner.getMethod(
                    name[0] as String,
                    Context::class.java,
                    Integer.TYPE,
                    RootDetectionListener::class.java
                )
                cache.put(-1126432264, method)
            }
            (method as Method).invoke(null, context, i, analyses)
        } catch (e: Throwable) {
            // Method.invoke wraps the target's exception in InvocationTargetException, and its
            // cause is rethrown here; an error with no cause is rethrown as it is.
            throw e.cause ?: e
        }
    }

    @JvmStatic
    private fun setMediaSet(function: (Int, Int) -> Unit, i: Int, i2: Int) {
        function.invoke(i, i2)
    }

    /**
     * Builds a string of count * 3 + 15 bytes. Each byte is the previous value minus
     * nameKey[index] plus 6, where index starts at 3 - start * 2 and is advanced before each read;
     * count 0 gives 15 bytes.
     */
    private fun decodeName(count: Byte, seed: Short, start: Byte, out: Array<Any?>) {
        val key = nameKey
        val length = count * 3 + 15
        var index = 3 - start * 2
        var value = seed * 3 + 65
        val decoded = ByteArray(length)
        var position = 0
        if (key == null) {
            value = length + -value + 6
        }
        while (true) {
            val next = position + 1
            decoded[position] = value.toByte()
            index++
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            value = value + -key!![index] + 6
            position = next
        }
    }

    @JvmStatic
    fun initNameKey() {
        nameKey = byteArrayOf()
        nameKeyBase = 164
    }
}
