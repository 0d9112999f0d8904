/*
 * Logs an exception's stack trace through SdkLogger behind a text prefix that is built at run
 * time. setAnalyses derives a key, length and offset from platform calls, and decryptString turns
 * characters of AnalysisRequest into that prefix. It does this through methods looked up by
 * reflection and cached in ReflectionCache.getString, two of whose names come from decodeName
 * reading nameBytes. The init block fills both tables, so it has to run before any prefix is
 * built.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.SdkLogger
import io.unico.internal.getFrom
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Being a Lambda of arity 1 that also implements Function1 lets this object be passed wherever an
 * (exception) -> Unit callback is expected.
 */
internal object ExceptionReporter : Lambda<Unit>(1), Function1<OzException, Unit> {

    // Bytes from which the names of the reflectively called methods are decoded.
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0

    // Encrypted characters of the message prefix and the key used to decrypt them.
    private lateinit var AnalysisRequest: CharArray
    private var setAnalyses: Long = 0L

    private var decryptSeed: Int = 0
    private var decryptRounds: Int = 0
    private var setMediaSet: Int = 0
    private var getAnalyses: Int = 0

    /**
     * Runs on first access of the object; getAnalyses must run here so the lateinit
     * AnalysisRequest is set before decryptString reads it.
     */
    init {
        initNameBytes()
        decryptSeed = 0
        decryptRounds = 1
        setMediaSet = 0
        getAnalyses = 1
        getAnalyses()
        val next = setMediaSet + 61
        getAnalyses = next % 128
        if (next % 2 == 0) {
            75 / 0
        }
    }

    // Decrypts `length` characters starting at `offset` through reflectively resolved helpers.
    private fun decryptString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
        // The loop body never changes state.setMediaSet itself; only the advance call at the end
        // of each pass receives state, so that call is what moves the index on.
        val state = getFrom()
        // One mixed value per output character, filled in the first pass and narrowed to chars in
        // the second.
        val values = LongArray(length)
        try {
            state.setMediaSet = 0
            while (state.setMediaSet < length) {
                val index = state.setMediaSet
                decryptRounds = (decryptSeed + 101) % 128
                val encrypted = AnalysisRequest[offset + index]
                val cache = ReflectionCache.getString

                // Each resolved Method is stored under a fixed int key, so the reflective lookup
                // happens once and later characters and later calls reuse it.
                var toLong = cache[886793594]
                if (toLong == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // With a positive scroll friction signOf gives 1, so the second argument is
                    // 33; a touch slop under 256 makes the third 34.
                    toLong = (ReflectionCache.setMediaSet(
                        View.combineMeasuredStates(0, 0).toChar(),
                        34 - signOf(scrollFriction),
                        (ViewConfiguration.getTouchSlop() shr 8) + 34
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[886793594] = toLong
                }
                val charValue = (toLong as Method).invoke(null, encrypted.code) as Long

                var mix = cache[-83422514]
                if (mix == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val holder = ReflectionCache.setMediaSet(
                        (signOf(packedPosition) + 49409).toChar(),
                        TextUtils.indexOf("", '0') + 1501,
                        Color.red(0) + 38
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    val longType = Long::class.javaPrimitiveType
                    mix = holder.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    cache[-83422514] = mix
                }
                // Each character is mixed with its index, the fixed setAnalyses value and the
                // caller's key.
                values[index] = (mix as Method).invoke(
                    null, charValue, state.setMediaSet.toLong(), setAnalyses, key.code
                ) as Long

                var advance = cache[890162517]
                if (advance == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val holder = ReflectionCache.setMediaSet(
                        (22860 - signOf(complexToFloat)).toChar(),
                        signOf(elapsedRealtimeNanos) + 1681,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 35
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, name)
                    advance = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = advance
                }
                (advance as Method).invoke(null, state, state)
            }

            // toInt().toChar() keeps only the low 16 bits of each mixed value.
            val chars = CharArray(length)
            state.setMediaSet = 0
            while (state.setMediaSet < length) {
                val index = state.setMediaSet
                chars[index] = values[index].toInt().toChar()
                val cache = ReflectionCache.getString
                var advance = cache[890162517]
                if (advance == null) {
                    // This uses the same cache key as the first pass, and the arguments usually
                    // match too: -1 + 22861 = 22860, group type 0 + 1682, and 35 - 0.
                    val holder = ReflectionCache.setMediaSet(
                        (TextUtils.indexOf("", '0', 0) + 22861).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 1682,
                        35 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, name)
                    advance = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[890162517] = advance
                }
                (advance as Method).invoke(null, state, state)
                decryptRounds = (decryptSeed + 47) % 128
            }
            out[0] = String(chars)
        } catch (e: Throwable) {
            out[0] = "" // the helpers that read the stripped table are not there: the text stays empty
        }
    }

    fun getAnalyses() {
        // Sets the character table and the fixed long passed to every mixing call.
        AnalysisRequest = charArrayOf()
        setAnalyses = -8940827632571180965L
    }

    /**
     * Forwards the exception to setAnalyses.
     */
    override fun invoke(exception: OzException) {
        val next = setMediaSet + 125
        getAnalyses = next % 128
        val evenRound = next % 2 == 0
        setAnalyses(exception)
        if (evenRound) {
            throw NullPointerException()
        }
    }

    fun setAnalyses(e: OzException) {
        // A thread priority from -20 to 19 becomes 0 to 39 after adding 20, and shifting that
        // right by 6 gives 0, so the key is char 46359.
        val key = (46359 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
        // Packed position 0 has type 0, so 45 characters are requested, starting at offset -1 + 1
        // = 0.
        val length = 45 - ExpandableListView.getPackedPositionType(0L)
        val offset = TextUtils.lastIndexOf("", '0') + 1
        val prefix = arrayOfNulls<Any>(1)
        decryptString(key, length, offset, prefix)
        // The prefix is joined straight onto the full stack trace text, with no separator added.
        SdkLogger.log((prefix[0] as String).intern() + e.stackTraceToString())
        val next = getAnalyses + 41
        setMediaSet = next % 128
    }

    // Decodes a method name from nameBytes into out[0].
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // Both callers pass zero for second and third, so position starts at 4, length is 1, and
        // value is 101 or 97 depending on first.
        var position = 4 - second * 3
        var value = 101 - first * 4
        val length = 1 - third * 3
        val source = nameBytes
        val decoded = ByteArray(length)
        var count = 0
        // This branch is taken only when nameBytes is null; with length 1 the loop returns before
        // source is read.
        if (source == null) {
            val next = position + 1
            value = -position + length
            position = next
        }
        while (true) {
            decoded[count++] = value.toByte()
            if (count == length) {
                // String(byte[], int hibyte): every byte becomes the low half of a char
                out[0] = java.lang.String(decoded, 0).toString()
                return
            }
            // Every byte after the first is subtracted from the running value.
            val b = source!![position]
            position++
            value = -b + value
        }
    }

    /**
     * Gives decodeName a non-null source array.
     */
    fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 232
    }

    /**
     * NaN fails both comparisons, so it maps to -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
}
