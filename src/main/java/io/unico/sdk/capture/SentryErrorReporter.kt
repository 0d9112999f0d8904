/*
 * Sends SDK errors to Sentry through a hub that initialize builds once and report then reuses.
 * initialize takes options from the options factory, sets the DSN, lets the configurator adjust
 * them and asks the hub factory for a hub. report turns an ErrorReport into an event with release,
 * environment, dist, level, tags read from shared preferences, a message and extras, captures it
 * and then tells the listener. The companion object holds key chars, tables and step counters set
 * up in its init block, and three private decoders turn encoded literals into the DSN, tag names
 * and preference keys at runtime. The counter pairs flowStep/flowState and cipherStep/cipherState
 * are mutable companion state shared by every instance and every decoder call, each kept in 0..127
 * by taking results modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.content.SharedPreferences as PreferenceReader
import io.sentry.IHub
import io.sentry.Sentry.OptionsConfiguration as SentryOptionsConfigurator
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.Message
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ErrorEventFactory as SentryEventFactory
import io.unico.sdk.capture.ErrorListener as ReportListener
import io.unico.sdk.capture.OptionsProvider as SentryOptionsFactory
import io.unico.sdk.capture.ProfilingConfiguration as SdkModeProvider

/**
 * Every Sentry collaborator is injected; preferences is read on each report, so tag values reflect
 * what is stored at the moment report runs.
 */
class SentryErrorReporter(
    private val optionsConfigurator: SentryOptionsConfigurator<SentryOptions>,
    private val optionsFactory: SentryOptionsFactory,
    private val hubFactory: SentryHubFactory,
    private val eventFactory: SentryEventFactory,
    private val reportListener: ReportListener,
    private val modeProvider: SdkModeProvider,
    private val preferences: PreferenceReader
) : ErrorReporter() {

    /**
     * Stays null until registerSentry runs; while it is null, report still builds the event but
     * drops it, and the listener is not called.
     */
    private var hub: IHub? = null

    /**
     * Must be called before report for any event to reach Sentry; a second call builds a new hub
     * and replaces the reference held in hub.
     */
    override fun initialize() {
        val step = flowStep + 11
        flowState = step % 128
        // The DSN is set on the factory's options before registerSentry, so the configurator and
        // the hub factory both see it; the length argument is Color.red(0) + 73, which is 0 + 73 =
        // 73 chars.
        registerSentry(
            optionsFactory.options().apply {
                setDsn(decodeBlockString("", Color.red(0) + 73).intern())
            }
        )
        val next = flowState + 83
        flowStep = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Builds and sends one event per call; nothing is queued, so calls made before initialize are
     * lost.
     */
    override fun report(error: ErrorReport) {
        // ErrorReport.access takes the report wrapped in a one-element array, two opposite
        // constants and the report's identity hash; its result is cast to Throwable, so any other
        // return type fails here with ClassCastException before an event exists.
        eventFactory.create(
            ErrorReport.access(arrayOf<Any>(error), -560557251, 560557251, System.identityHashCode(error)) as Throwable
        ).apply {
            // Release, dist and the tag keys below come from decoded literals; intern returns the
            // pooled copy, so repeated reports share one String instance per value.
            setRelease(decodeBlockString("", 7 - TextUtils.indexOf("", "", 0)).intern())
            // The environment is the enum constant's name as returned by the mode provider, not a
            // decoded literal.
            setEnvironment(modeProvider.getEnvironment().name)
            setDist(decodeTableString((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127, null, null, "").intern())
            setLevel(SentryLevel.ERROR)
            // The first tag is keyed by the error code's type; a null message is stored as an
            // empty string.
            setTag(
                error.errorCode().type,
                error.errorCode().message.orEmpty()
            )
            // The key length is 13 - View.getDefaultSize(0, 0); with an unspecified measure spec
            // that call returns the size 0, giving 13. A missing preference falls back to an empty
            // value through both the default and orEmpty.
            setTag(
                decodeBlockString("", 13 - View.getDefaultSize(0, 0)).intern(),
                preferences.getString(
                    decodeTableString(TextUtils.lastIndexOf("", '0', 0) + 128, null, null, "").intern(),
                    ""
                ).orEmpty()
            )
            // Same pattern as the previous tag: the key length is KeyEvent.normalizeMetaState(0) +
            // 6, which is 6 since no meta bits are set, and the preference is read under a
            // separately decoded key.
            setTag(
                decodeBlockString("", KeyEvent.normalizeMetaState(0) + 6).intern(),
                preferences.getString(decodeBlockString("", 6 - View.getDefaultSize(0, 0)).intern(), "").orEmpty()
            )
            // The preference key length is 12 - signum(TypedValue.complexToFloat(0)); a zero
            // complex value converts to 0.0f, signum gives 0, so the key is 12 chars.
            setTag(
                decodeBlockString("", KeyEvent.getModifierMetaStateMask().toByte() + 13).intern(),
                preferences.getString(
                    decodeBlockString("", 12 - signum(TypedValue.complexToFloat(0))).intern(),
                    ""
                ).orEmpty()
            )
            // The access call is repeated rather than reusing the throwable given to create, so
            // the formatted text is that throwable's message, which may be null.
            setMessage(
                Message().apply {
                    setFormatted(
                        (ErrorReport.access(
                            arrayOf<Any>(error), -560557251, 560557251, System.identityHashCode(error)
                        ) as Throwable).message
                    )
                }
            )
            // relatedCodes may be null, in which case no extras are added; otherwise each code
            // becomes one extra keyed by its type, and a repeated type overwrites the earlier
            // value in the event's extra map.
            val extras = error.relatedCodes()
            if (extras != null) {
                for (extra in extras) {
                    setExtra(extra.type, extra.message.orEmpty())
                }
                val step = flowStep + 63
                flowState = step % 128
            }
            // Copying hub into a local keeps the null check and the capture on the same reference.
            val client = hub
            if (client != null) {
                val step = flowStep + 101
                flowState = step % 128
                // The listener hears about the error only when captureEvent returns a non-null id.
                if (client.captureEvent(this) != null) {
                    reportListener.onError(error)
                }
            }
        }
    }

    /**
     * The configurator must run before the hub factory so the hub is created from the fully
     * adjusted options.
     */
    private fun registerSentry(prepare: SentryOptions) {
        val step = flowState + 5
        flowStep = step % 128
        optionsConfigurator.configure(prepare)
        hub = hubFactory.create(prepare)
        val next = flowStep + 67
        flowState = next % 128
    }

    companion object {
        // Low 16 bits of 0xe78a2d4df26233dc are mixed into each half round.
        private const val ROUND_KEY_MASK = -0x1875d2b20d9dcc24L

        /**
         * Read by decodeByteString; when null, that function takes a separate starting path for
         * its first char.
         */
        private var byteTable: ByteArray? = null
        private var byteTableSeed = 0
        private var useByteSource = false
        /**
         * firstMixKey and secondMixKey go as the fourth argument to the round function in each
         * half of a decodeBlockString round, while the round keys are combined with
         * ROUND_KEY_MASK.
         */
        private var firstMixKey = '\u0000'
        private var firstRoundKey = '\u0000'
        private var tableOffsetSeed = 0
        /**
         * decodeTableString passes each entry through a reflective per-char transform before any
         * lookup; initCipherKeys leaves it empty.
         */
        private var substitutionTable: CharArray? = null
        /**
         * useByteSource and useCharSource pick the input decodeTableString reads: bytes when
         * useByteSource is set, else int codes when useCharSource is false, else chars.
         */
        private var useCharSource = false
        private var secondRoundKey = '\u0000'
        private var secondMixKey = '\u0000'

        // Control-flow counters shared by the decoders and the reporter.
        private var cipherStep = 0
        private var cipherState = 0
        private var flowStep = 0
        private var flowState = 0

        /**
         * Assigned in the companion init block, so they hold their decoded values before outside
         * code can read them, unless that block throws.
         */
        lateinit var FIRST_KEY: String
        lateinit var SECOND_KEY: String
        lateinit var THIRD_KEY: String
        lateinit var FOURTH_KEY: String

        /**
         * initByteTable runs first because decodeByteString, used while resolving cipher methods,
         * reads byteTable; initCipherKeys must run before the four decodeBlockString calls because
         * every round uses its keys.
         */
        init {
            initByteTable()
            cipherStep = 0
            cipherState = 1
            flowStep = 0
            flowState = 1
            initCipherKeys()
            // Key lengths are computed at runtime: AudioTrack.getMinVolume() is 0.0f so FIRST_KEY
            // has 13 chars, Color.alpha(0) is 0 giving 12, and TextUtils.getOffsetBefore("", 0)
            // returns 0 giving 6.
            FIRST_KEY = decodeBlockString("", 13 - signum(AudioTrack.getMinVolume())).intern()
            SECOND_KEY = decodeBlockString("", Color.alpha(0) + 12).intern()
            THIRD_KEY = decodeBlockString("", 6 - TextUtils.getOffsetBefore("", 0)).intern()
            FOURTH_KEY = decodeBlockString("", 6 - MotionEvent.axisFromString("")).intern()
            val step = flowStep + 53
            flowState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Sets the round and mix keys, an empty substitution table, the table offset seed and both
         * source flags to true, so decodeTableString takes its byte path.
         */
        @JvmStatic
        fun initCipherKeys() {
            secondRoundKey = '\u3890'
            secondMixKey = '\ud8e2'
            firstRoundKey = '\ue32b'
            firstMixKey = '\ub5ae'
            substitutionTable = charArrayOf()
            tableOffsetSeed = -765444967
            useCharSource = true
            useByteSource = true
        }

        /**
         * Gives decodeByteString an empty, non-null table, so it takes the non-null start path.
         */
        @JvmStatic
        fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 97
        }

        // -1, 0 or 1 for the sign of the value; a NaN counts as negative.
        private fun signum(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes a string literal with a 16-round block cipher over pairs of chars;
        // the round functions are resolved by reflection and cached.
        private fun decodeBlockString(encoded: String, length: Int): String {
            // Input is consumed as two-char blocks; decoded has the same size as the input, and
            // the final String takes length chars from it.
            val source = encoded.toCharArray()
            val cursor = DecodeCursor()
            val decoded = CharArray(source.size)
            cursor.offset = 0
            val block = CharArray(2)
            val entry = cipherStep + 111
            cipherState = entry % 128
            while (cursor.offset < source.size) {
                var position = cursor.offset
                block[0] = source[position]
                position++
                block[1] = source[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, in Int
                // arithmetic without wrapping to a char: 58224, 17721, -22782 and so on.
                var sum = 58224
                val step = cipherState + 117
                cipherStep = step % 128
                // Each round updates the pair in two halves: block[1] is replaced using the old
                // low char, then block[0] is replaced using that new high char, so the second half
                // depends on the first.
                for (round in 0 until 16) {
                    val high = block[1]
                    val low = block[0]
                    // mixed adds sum to the low char and XORs the result with the low char shifted
                    // left by 4 plus the low 16 bits of firstRoundKey XOR ROUND_KEY_MASK.
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (firstRoundKey.code.toLong() xor ROUND_KEY_MASK).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    // The round function is a static four-int method found by reflection and
                    // cached in ReflectionCache.methods under 168141071; both halves use that key,
                    // so whichever half runs first stores it and later lookups skip class loading.
                    val first = try {
                        val methods = ReflectionCache.methods
                        var method = methods[168141071]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                2627 - elapsedRealtime.sign,
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                44 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeByteString(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods.put(168141071, method)
                        }
                        (method as Method).invoke(null, high.code, mixed, shifted, firstMixKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception, so the cause is rethrown when
                        // present to give callers the original failure.
                        throw e.cause ?: e
                    }
                    block[1] = first
                    val lowAfter = block[0]
                    val mixedAfter = (first.code + sum) xor
                        ((first.code shl 4) + (secondRoundKey.code.toLong() xor ROUND_KEY_MASK).toInt().toChar().code)
                    val shiftedAfter = first.code ushr 5
                    val second = try {
                        val methods = ReflectionCache.methods
                        var method = methods[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                2626 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                KeyEvent.normalizeMetaState(0) + 44
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeByteString(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods.put(168141071, method)
                        }
                        (method as Method).invoke(null, lowAfter.code, mixedAfter, shiftedAfter, secondMixKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = second
                    sum -= 40503
                }
                // After 16 rounds the pair is written back at the current offset; the offset is
                // advanced only by the reflective method below, which receives the cursor twice,
                // so the loop ends only once that call moves cursor.offset past the input.
                val offset = cursor.offset
                decoded[offset] = block[0]
                decoded[offset + 1] = block[1]
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[556649694]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 546,
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            53 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        method = owner.getMethod(decodeByteString(2, 0, 0), Any::class.java, Any::class.java)
                        methods.put(556649694, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, so length must not exceed the input size
            // or the String constructor throws IndexOutOfBoundsException.
            return String(decoded, 0, length)
        }

        // Decodes a string literal through the substitution table, reading the codes
        // from bytes, ints or chars depending on the configured source.
        private fun decodeTableString(offset: Int, codes: IntArray?, chars: String?, bytes: String?): String {
            // Only the source chosen by the flags below is read; the other two may be null.
            val byteSource = bytes?.toByteArray(charset(""))
            val charSource = chars?.toCharArray()
            val range = DecodeRange()
            // When a table is present, each char is transformed by a cached single-int reflective
            // method into a fresh array, and the local table then points at that copy, leaving
            // substitutionTable itself unchanged.
            var table = substitutionTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var index = 0
                while (index < size) {
                    val step = cipherStep + 53
                    cipherState = step % 128
                    // Both branches make the same call; only the odd-step branch advances index,
                    // since index shl 0 leaves it unchanged.
                    if (step % 2 == 0) {
                        val code = table[index]
                        val value = try {
                            val methods = ReflectionCache.methods
                            var method = methods[568246513]
                            if (method == null) {
                                val classIndex = 2317 - TextUtils.indexOf("", '0', 0)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(
                                    classIndex,
                                    (1 - signum(maxVolume)).toChar(),
                                    TextUtils.indexOf("", "") + 45
                                ) as Class<*>
                                method = owner.getMethod(decodeByteString(3, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(568246513, method)
                            }
                            (method as Method).invoke(null, code.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index = index shl 0
                    } else {
                        val code = table[index]
                        val value = try {
                            val methods = ReflectionCache.methods
                            var method = methods[568246513]
                            if (method == null) {
                                val classIndex = Drawable.resolveOpacity(0, 0) + 2318
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectionCache.loadClass(
                                    classIndex,
                                    (zoomControlsTimeout.sign - 1).toChar(),
                                    44 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>
                                method = owner.getMethod(decodeByteString(3, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(568246513, method)
                            }
                            (method as Method).invoke(null, code.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index++
                    }
                    val next = cipherStep + 43
                    cipherState = next % 128
                }
                table = decoded
            }
            // tableValue is tableOffsetSeed run through another cached reflective method, and it
            // is subtracted from every looked-up char in all three paths.
            val tableValue = try {
                val methods = ReflectionCache.methods
                var method = methods[-851749484]
                if (method == null) {
                    val classIndex = 1425 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionCache.loadClass(
                        classIndex,
                        (41065 - signum(complexToFloat)).toChar(),
                        packedPosition.sign + 55
                    ) as Class<*>
                    method = owner.getMethod(decodeByteString(7, 0, 0), Int::class.javaPrimitiveType)
                    methods.put(-851749484, method)
                }
                (method as Method).invoke(null, tableOffsetSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte path reads the source back to front: for three bytes, output 0 comes from
            // table[source[2] + offset] - tableValue. Bytes are signed, so values above 127 arrive
            // negative before offset is added.
            if (useByteSource) {
                val source = byteSource!!
                range.length = source.size
                val decoded = CharArray(range.length)
                range.index = 0
                // range.index is advanced by the reflective method called with range twice, not by
                // this loop.
                while (range.index < range.length) {
                    val index = range.index
                    val last = range.length - 1
                    decoded[index] = (table!![source[last - index] + offset].code - tableValue).toChar()
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[1434593025]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                105 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (35617 - Color.blue(0)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods.put(1434593025, method)
                        }
                        (method as Method).invoke(null, range, range)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step = cipherState + 75
                    cipherStep = step % 128
                }
                return String(decoded)
            }
            // The int path subtracts offset instead of adding it and advances the index itself,
            // writing it into range on each pass.
            if (!useCharSource) {
                val source = codes!!
                range.length = source.size
                val decoded = CharArray(range.length)
                var index = 0
                while (true) {
                    range.index = index
                    index = range.index
                    val length = range.length
                    if (index >= length) {
                        break
                    }
                    decoded[index] = (table!![source[length - 1 - index] - offset].code - tableValue).toChar()
                    index++
                }
                return String(decoded)
            }
            // The char path also reads back to front and subtracts offset from the char code, with
            // range.index moved by the same cached reflective method as the byte path.
            val source = charSource!!
            range.length = source.size
            val decoded = CharArray(range.length)
            range.index = 0
            while (range.index < range.length) {
                val index = range.index
                val last = range.length - 1
                decoded[index] = (table!![source[last - index].code - offset].code - tableValue).toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 104,
                            (View.MeasureSpec.getMode(0) + 35617).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 38
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods.put(1434593025, method)
                    }
                    (method as Method).invoke(null, range, range)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }

        // Builds a short string from the byte table, one Latin-1 char per byte.
        private fun decodeByteString(seed: Byte, count: Int, start: Int): String {
            // The first output char is 119 - seed; each later char subtracts the next byteTable
            // entry from the previous value, so the table holds differences between consecutive
            // codes.
            var value = 119 - seed
            // count 2 gives size 5: one starting char plus four read from the table at positions 4
            // - 3 * start onward, for example positions 4 to 7 when start is 0.
            val size = count * 2 + 1
            var position = 4 - start * 3
            val table = byteTable
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no table the first value is negated and offset by last, and reading starts one
            // position later.
            if (table == null) {
                value = -value + last
                position++
            }
            while (true) {
                // Only the low 8 bits of value are kept, and ISO_8859_1 maps each byte to the char
                // with the same code from 0 to 255.
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                value = -table!![position] + value
                position++
            }
        }
    }
}
