/*
 * Supplies an AttributeReporter on demand: invoke asks ServiceLocator for a registered instance
 * and, when none is found, throws NotImplementedError whose message is the reporter's simple class
 * name followed by text from decodeText. decodeText reads chars from charTable and turns each into
 * a long through two methods looked up by reflection on classes returned by
 * ReflectionCache.loadClass. A third reflective call, given the shared CharCipherState, moves the
 * loop on. A second loop then narrows each long back to a char. Every looked-up Method is stored
 * in ReflectionCache.methodCache under a fixed integer key, so the lookup runs only on a cache
 * miss.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as HiddenClassLoader

/**
 * Implementing a function type lets this object be passed straight to lazy, as
 * CachedSettingsRepository does, so resolution happens on first use.
 */
internal object AttributeReporterProvider : () -> AttributeReporter {
    private val charTable = charArrayOf()
    /**
     * Passed to the second reflective call, together with the expanded value, the position and the
     * caller's key, for every character.
     */
    private const val cipherKey = -6755242228006311252L
    private val nameTable = byteArrayOf()

    override fun invoke(): AttributeReporter {
        // A null result from the locator means nothing is registered, so the elvis branch builds
        // the error message and throws instead of returning.
        val instance = ServiceLocator.resolve(AttributeReporter::class)
            ?: throw NotImplementedError(
                AttributeReporter::class.simpleName + decodeText(
                    (Drawable.resolveOpacity(0, 0) + 17206).toChar(),
                    71 - ExpandableListView.getPackedPositionType(0L),
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 28
                ).intern()
            )
        return instance as AttributeReporter
    }

    // Decodes an encrypted text from charTable, one character per step
    private fun decodeText(key: Char, offset: Int, length: Int): String {
        // The loop counter lives in this shared state rather than in a local, because the
        // reflective step calls receive the state and are the only code that changes its index.
        val state = CharCipherState()
        // Holds one decoded long per output character; with a length of zero both loops are
        // skipped and an empty string is returned.
        val values = LongArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            // Requires offset + length to stay within charTable, otherwise this read throws
            // ArrayIndexOutOfBoundsException.
            val encoded = charTable[offset + position]
            val cache = HiddenClassLoader.methodCache
            val expanded = try {
                var method = cache[-1954120275]
                if (method == null) {
                    val classOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 413
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val loaded = HiddenClassLoader.loadClass(
                        classOffset,
                        (1 - elapsedCpuTime.compareTo(0L)).toChar(),
                        45 - scrollFriction.compareTo(0.0f)
                    ) as Class<*>
                    // The looked-up method takes a primitive int, which is why encoded.code is
                    // passed instead of the Char itself.
                    method = loaded.getMethod(decodeName(-1, 0, 1), Int::class.javaPrimitiveType)
                    cache[-1954120275] = method
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps exceptions from the invoked method, so its cause is rethrown
                // when present; a throwable without a cause is rethrown as it is.
                throw e.cause ?: e
            }
            val decoded = try {
                var method = cache[472202916]
                if (method == null) {
                    val loaded = HiddenClassLoader.loadClass(
                        186 - TextUtils.indexOf("", "", 0),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        KeyEvent.normalizeMetaState(0) + 38
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                    cache[472202916] = method
                }
                (method as Method).invoke(null, expanded, state.index.toLong(), cipherKey, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Indexed by the position captured before the step call, since that call may change
            // state.index.
            values[position] = decoded
            try {
                var method = cache[-1691766329]
                if (method == null) {
                    val loaded = HiddenClassLoader.loadClass(
                        (ViewConfiguration.getScrollBarSize() shr 8) + 1425,
                        (TextUtils.lastIndexOf("", '0') + 41066).toChar(),
                        54 - Color.red(0)
                    ) as Class<*>
                    // Both parameters receive the same state object, and the while condition
                    // depends on this call moving state.index forward.
                    method = loaded.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                    cache[-1691766329] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            // Only the low 16 bits survive the conversion: for example, 0x10041 becomes 65601 as
            // an Int and then the char 0x0041.
            chars[position] = values[position].toInt().toChar()
            try {
                val cache = HiddenClassLoader.methodCache
                // Uses the same cache key as the step in the first loop, so that Method is
                // normally already cached here.
                var method = cache[-1691766329]
                if (method == null) {
                    val classOffset = 1425 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val classKey = (41065 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val loaded = HiddenClassLoader.loadClass(
                        classOffset, classKey,
                        54 - pointLength.compareTo(0.0f)
                    ) as Class<*>
                    method = loaded.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                    cache[-1691766329] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars)
    }

    // Decodes the name of a reflectively loaded method
    private fun decodeName(first: Int, second: Int, third: Int): String {
        // With the arguments used in this object, second is 0, so size is 1: the first byte is
        // written and returned before nameTable is ever read.
        var position = first + 4
        val table = nameTable
        var value = 102 - third * 3
        val size = 1 - second * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // Each byte becomes the char of the same unsigned value
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            position++
            val step = table[position]
            index++
            value += step
        }
    }
}
