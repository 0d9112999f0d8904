/*
 * Converts between density-independent and pixel units using the context's display density, wraps
 * a context in a locale-specific configuration, and Base64-decodes text. decodeString chains
 * dispatch, decodeWithCharset and decodeBase64, then calls decodeChars twice and replaces one
 * table-derived string with the other. decodeChars reads the concat table and calls helper methods
 * that are resolved through ReflectionCache, with their names built by decodeKey from keyTable.
 * Most public methods also update the shared counters modulo 128, with no synchronization, so
 * concurrent callers share that state.
 */
package io.unico.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache

object DisplayUtils {

    /**
     * Read only by decodeKey, and set to an empty array by initKeys.
     */
    private var keyTable: ByteArray? = null
    private var keyBase = 0

    /**
     * Each counter is kept in 0..127 by the modulo 128 applied wherever it is assigned.
     */
    private var dateUseCount_ = 0
    private var useCount = 0
    private var operationCount = 0
    private var operationCount_ = 0
    /**
     * Char table that decodeChars reads at offset + index.
     */
    private var concat = CharArray(0)
    /**
     * Seed passed unchanged to the per-character mixing method for every character.
     */
    private var anchoringBounds = 0L

    /**
     * initKeys runs before the other fields are reset, so keyTable is set before any decodeKey
     * call.
     */
    init {
        initKeys()
        dateUseCount_ = 0
        useCount = 1
        operationCount = 0
        operationCount_ = 1
        concat = CharArray(0)
        anchoringBounds = -5315038840949863290L
    }

    /**
     * Truncates toward zero through toInt, so density 2.625 with 3 dp gives 7.875 and then 7.
     */
    @JvmStatic
    fun dpToPxInt(sizeInDp: Int, context: Context): Int {
        operationCount_ = (operationCount + 59) % 128

        val result = dpToPx(sizeInDp, context).toInt()

        operationCount_ = (operationCount + 35) % 128
        return result
    }

    // Decodes a string from the embedded char table; helper methods are resolved reflectively and cached.
    private fun decodeChars(key: Char, length: Int, offset: Int, output: Array<Any?>) {
        // Only state.index is read here. Each loop relies on the reflectively invoked advance
        // method moving state.index forward, or the loop never reaches length.
        val state = DecodeState()
        val values = LongArray(length)
        state.index = 0
        try {
            while (state.index < length) {
                val index = state.index
                useCount = (dateUseCount_ + 25) % 128
                val source = concat[offset + index]
                val cache = ReflectionCache.methods
                // Methods are cached in ReflectionCache.methods under fixed integer keys, so
                // loadClass and getMethod run only when a key is missing.
                var widen = cache[886793594]
                if (widen == null) {
                    widen = (ReflectionCache.loadClass(
                        Color.red(0).toChar(),
                        33 - Gravity.getAbsoluteGravity(0, 0),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34,
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[886793594] = widen
                }
                // The widen method takes the character code as an Int and returns a Long.
                val widened = (widen as Method).invoke(null, source.code) as Long

                val position = state.index.toLong()
                val seed = anchoringBounds
                var mix = cache[-83422514]
                if (mix == null) {
                    val type = ReflectionCache.loadClass(
                        (49408 - (android.os.Process.myTid() shr 22)).toChar(),
                        1499 - KeyEvent.getModifierMetaStateMask().toByte(),
                        TextUtils.getTrimmedLength("") + 38,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKey(0, 0, 0, name)
                    val longType = Long::class.javaPrimitiveType
                    mix = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    cache[-83422514] = mix
                }
                // Each value depends on the widened table char, its position, the shared seed and
                // the key char.
                values[index] = (mix as Method).invoke(null, widened, position, seed, key.code) as Long

                var advance = cache[890162517]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(
                        (22860 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 1682,
                        34 - KeyEvent.getModifierMetaStateMask().toByte(),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKey(0, 0, 1, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = advance
                }
                (advance as Method).invoke(null, state, state)
            }

            // The second pass narrows each Long to Int and then to Char, which keeps only the low
            // 16 bits.
            val chars = CharArray(length)
            state.index = 0
            dateUseCount_ = (useCount + 9) % 128
            while (state.index < length) {
                val current = state.index
                useCount = (dateUseCount_ + 51) % 128
                chars[current] = values[current].toInt().toChar()
                val cache = ReflectionCache.methods
                var advance = cache[890162517]
                if (advance == null) {
                    // The first loop stores key 890162517 whenever length is positive, so this
                    // lookup normally finds the cached method.
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        (22860 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                        1683 - elapsedRealtime.sign,
                        packedPosition.sign + 35,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKey(0, 0, 1, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // The result is returned through the output array's first slot rather than as a return
            // value.
            output[0] = String(chars)
        } catch (e: Throwable) {
            // Reflective calls wrap their errors, so the cause is rethrown when present, letting
            // callers see the helper's own exception.
            throw e.cause ?: e
        }
    }

    @JvmStatic
    fun dpToPx(input: Int, context: Context): Float {
        // Density times input, so density 3.0 with 16 dp gives 48.0 px.
        operationCount = (operationCount_ + 109) % 128

        val multiplier = context.resources.displayMetrics.density * input

        operationCount_ = (operationCount + 51) % 128
        return multiplier
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, id: Int, check: Int, timestamp: Int): Any? {
        return decodeWithCharset(args)
    }

    @JvmStatic
    @SuppressLint("AppBundleLocaleChanges")
    fun withLocale(context: Context, locale: Locale?): Context {
        operationCount_ = (operationCount + 119) % 128

        // With a null locale the same context is returned unchanged.
        var ctx = context
        if (locale != null) {
            // The configuration is copied first, so the caller's resources keep their original
            // locale.
            val configuration = Configuration(ctx.resources.configuration)
            configuration.setLocale(locale)

            ctx = ctx.createConfigurationContext(configuration)
        } else {
            operationCount = (operationCount_ + 93) % 128
        }
        return ctx
    }

    @JvmStatic
    fun pxToDp(px: Int, context: Context): Float {
        operationCount = (operationCount_ + 77) % 128

        // Divides by density, so 48 px at density 3.0 gives 16.0.
        val result = px / context.resources.displayMetrics.density

        val counter = operationCount + 101
        operationCount_ = counter % 128
        if (counter % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun decodeBase64(encoded: String): ByteArray {
        operationCount = (operationCount_ + 77) % 128
        // Flag 0 is Base64.DEFAULT, and malformed input makes Base64.decode throw
        // IllegalArgumentException.
        return Base64.decode(encoded, 0)
    }

    @JvmStatic
    fun decodeString(
        encoded: String,
    ): String {
        operationCount = (operationCount_ + 7) % 128
        // Only trailing newline characters are removed, and interior ones stay.
        val decoded = (dispatch(arrayOf<Any?>(encoded), -632314601, 632314601, System.currentTimeMillis().toInt()) as String)
            .trimEnd('\n')

        val firstKey = (ExpandableListView.getPackedPositionType(0L) + 16116).toChar()
        val firstLength = 27 - Color.blue(0)
        val firstOffset = TextUtils.indexOf("", '0', 0) + 1
        val first = arrayOfNulls<Any>(1)
        decodeChars(firstKey, firstLength, firstOffset, first)
        // The first decoded string is the text to search for, and the second one, below, replaces
        // every occurrence of it.
        val target = (first[0] as java.lang.String).intern()

        val secondKey = AndroidCharacter.getMirror('0') - 48
        val secondLength = 25 - (android.os.Process.myPid() shr 22)
        val secondOffset = TextUtils.lastIndexOf("", '0') + 28
        val second = arrayOfNulls<Any>(1)
        decodeChars(secondKey, secondLength, secondOffset, second)
        val result = decoded.replace(target, (second[0] as java.lang.String).intern())

        operationCount = (operationCount_ + 85) % 128
        return result
    }

    @JvmStatic
    fun matches(
        patternMatcher: Regex,
        input: CharSequence,
    ): Boolean {
        val counter = operationCount + 85
        operationCount_ = counter % 128
        if (counter % 2 != 0) {
            // Regex.matches requires the whole input to match, not just a substring.
            return patternMatcher.matches(input)
        }
        val isMatch = patternMatcher.matches(input)
        62 / 0
        return isMatch
    }

    @JvmStatic
    fun scaleDimension(
        container: Float,
        context: Context,
    ): Float {
        val counter = operationCount_ + 9
        operationCount = counter % 128
        val result = if (counter % 2 == 0) {
            context.resources.displayMetrics.density * container
        } else {
            context.resources.displayMetrics.density / container
        }

        val next = operationCount_ + 105
        operationCount = next % 128
        if (next % 2 != 0) {
            55 / 0
            return result
        }
        return result
    }

    /**
     * Base64-decodes the first argument and reads the bytes as UTF-8, so a non-String first
     * element fails the cast.
     */
    private fun decodeWithCharset(args: Array<Any?>): Any? {
        val encodedInput = args[0] as String
        val result = String(decodeBase64(encodedInput), Charsets.UTF_8)

        val counter = operationCount + 5
        operationCount_ = counter % 128
        if (counter % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    private fun dispatchString(encodedInput: String): String {
        // Goes through the same dispatch path that decodeString uses.
        return dispatch(arrayOf<Any?>(encodedInput), -632314601, 632314601, System.currentTimeMillis().toInt()) as String
    }

    // Builds a reflective method name from the key table.
    private fun decodeKey(head: Byte, tail: Byte, length: Int, output: Array<Any?>) {
        // current starts at 101 - 4 × length, so length 1 gives 97 before any table bytes are
        // applied.
        var current = 101 - length * 4
        val source = keyTable
        // size = 2 × head + 1, so head 0 yields a single byte, and the loop returns on its first
        // pass without indexing keyTable.
        val size = head * 2 + 1
        var position = 3 - tail * 4
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // When keyTable is null, the start value becomes last - position, for example 0 - 3 = -3
        // with head and tail 0.
        if (source == null) {
            current = last - position
        }

        while (true) {
            index++
            position++
            result[index] = current.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to the char with that code, so every byte becomes
                // exactly one char.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the running value minus the next table byte, and position grows
            // by one per step starting from 3 - 4 × tail.
            current += -source!![position]
        }
    }

    @JvmStatic
    fun initKeys() {
        // Resets keyTable to an empty array and keyBase to 120, and is called from init.
        keyTable = ByteArray(0)
        keyBase = 120
    }
}
