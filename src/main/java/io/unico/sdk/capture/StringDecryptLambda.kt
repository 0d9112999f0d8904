/*
 * Supplies a CaptureService by looking up CaptureServiceImpl in ServiceLocator, exposed as a
 * zero-argument function through the shared INSTANCE. The companion holds the character table,
 * seed and mode flags that decryptString reads to rebuild message text, plus the byte table
 * decodeKey uses to build reflective member names. Reflective helpers are looked up once and kept
 * in ReflectionCache.methodCache under fixed integer ids. The companion's init sets the tables and
 * counters before INSTANCE is created, and every call to invoke, resolveService or decryptString
 * advances the shared counters whose parity picks the branch taken.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.DecodeRange as LoopState

/**
 * Supplies the [CaptureServiceImpl] registered in [ServiceLocator].
 */
@Suppress(
    "UNCHECKED_CAST",
    "UNNECESSARY_NOT_NULL_ASSERTION",
    "USELESS_CAST",
    "VARIABLE_WITH_REDUNDANT_INITIALIZER",
    "DIVISION_BY_ZERO",
    "SENSELESS_COMPARISON",
    "UNUSED_VARIABLE",
    "UNREACHABLE_CODE",
    "RedundantSuppression",
)
/**
 * Extends Lambda with arity 0 and implements Function0, so INSTANCE can be handed anywhere a
 * provider of CaptureService is expected; invoke delegates to resolveService.
 */
internal class StringDecryptLambda : Lambda<CaptureService>(0), Function0<CaptureService> {

    /**
     * Each call moves callState and callSeed forward; with callSeed 11 after init, i is 42,
     * callState becomes 42 and the even branch does the lookup.
     */
    fun resolveService(): CaptureService {
        val i = callSeed + 31
        callState = i % 128
        val found: Any?
        if (i % 2 != 0) {
            found = ServiceLocator.find(CaptureServiceImpl::class)
            val trap = 40 / 0
        } else {
            found = ServiceLocator.find(CaptureServiceImpl::class)
        }
        // A missing registration throws NotImplementedError whose message is the implementation's
        // simple name followed by a suffix decoded by decryptString.
        if (found == null) {
            val simpleName = CaptureServiceImpl::class.simpleName
            val maxVolume = AudioTrack.getMaxVolume()
            // The sign of the maximum volume gives 1, 0 or -1, so shift is 127, 128 or 129; it is
            // passed to decryptString as reversalCount.
            val shift = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val decoded = arrayOfNulls<Any>(1)
            decryptString(null, null, shift, "", decoded)
            // intern returns the canonical pooled instance of the decoded suffix.
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
        if (found != null) {
            // Continuing the trace, callSeed becomes (42 + 103) % 128 = 17 and second is 17 + 71 =
            // 88, which is even, so the instance is returned.
            val result = found as CaptureServiceImpl
            val first = callState + 103
            callSeed = first % 128
            val second = callSeed + 71
            callState = second % 128
            if (second % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        val shift = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
        val decoded = arrayOfNulls<Any>(1)
        decryptString(null, null, shift, "", decoded)
        throw NullPointerException((decoded[0] as String).intern())
    }

    /**
     * With callSeed 11, i is 50, callState becomes 50 and the even branch returns resolveService's
     * result; callSeed itself is left unchanged here.
     */
    public override fun invoke(): CaptureService {
        val i = callSeed + 39
        callState = i % 128
        if (i % 2 == 0) {
            return resolveService()
        }
        resolveService()
        throw NullPointerException()
    }

    companion object {
        /**
         * Shared across all instances: the key tables and flags steer decryptString, and the state
         * and seed pairs are the parity counters advanced on every call.
         */
        private var keyBytes: ByteArray? = null
        private var keyBytesSeed = 0
        private var keyChars: CharArray? = null
        private var useTextReversed = false
        private var keySeed = 0
        private var useBytesReversed = false
        private var decodeState = 0
        private var decodeSeed = 0
        private var callState = 0
        private var callSeed = 0

        @JvmField
        val INSTANCE: StringDecryptLambda

        /**
         * The table setup runs before INSTANCE exists, so the first invoke never sees unset
         * tables; afterwards callSeed is (0 + 11) % 128 = 11.
         */
        init {
            initKeyBytes()
            decodeState = 0
            decodeSeed = 1
            callState = 0
            callSeed = 1
            initKeys()
            INSTANCE = StringDecryptLambda()
            val i = callState + 11
            callSeed = i % 128
        }

        /**
         * Rebuilds text from one of three encoded inputs, each read back to front
         * through the character table.
         */
        private fun decryptString(
            ASCII: IntArray?,
            keyHex: String?,
            reversalCount: Int,
            cypherTextUTF8: String?,
            clearText: Array<Any?>,
        ) {
            // decodeState and decodeSeed advance here as callState and callSeed do in the outer
            // methods; only an even gate runs the decoding.
            val gate = decodeSeed + 113
            decodeState = gate % 128
            if (gate % 2 == 0) {
                // A null cypherTextUTF8 leaves keyUTF8 null, and the byte-reversed path then
                // requires it through !!.
                val keyUTF8: ByteArray? = if (cypherTextUTF8 != null) cypherTextUTF8.toByteArray(charset("")) else null
                val initialVectorASCII: CharArray?
                if (keyHex != null) {
                    initialVectorASCII = keyHex.toCharArray()
                    val step = decodeState + 123
                    decodeSeed = step % 128
                } else {
                    initialVectorASCII = null
                }
                val state = LoopState()
                // Each table character is first passed through a reflectively found static method
                // taking an int, giving a mapped copy that replaces key for the lookups below.
                var key = keyChars
                if (key != null) {
                    val length = key.size
                    val mapped = CharArray(length)
                    for (index in 0 until length) {
                        val c = key[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // The Method is resolved once through loadClass and decodeKey and then
                            // stored, so later characters and calls reuse the cached entry.
                            var method = cache.get(568246513)
                            if (method == null) {
                                val classId = 2318 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = ReflectionCache.loadClass(
                                    classId,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                    45 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKey(0, 0, 0, name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(568246513, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            // Rethrows the cause, which unwraps the exception a reflective invoke
                            // wraps around the real failure; if there is no cause, t itself is
                            // thrown.
                            throw t.cause ?: t
                        }
                        mapped[index] = charValue
                    }
                    key = mapped
                }
                // k is keySeed mapped through a second cached static method and is subtracted from
                // every looked-up table character.
                val seed = keySeed
                val k = try {
                    val args = arrayOf<Any?>(seed)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(-851749484)
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            1425 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (TextUtils.getCapsMode("", 0, 0) + 41065).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 54,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 1, name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-851749484, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // The three modes are tested in this order, so with both flags set by initKeys the
                // byte input wins and the other inputs are ignored.
                if (useBytesReversed) {
                    state.length = keyUTF8!!.size
                    val temp = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val initialVectorIndex = state.index
                        var remaining = state.length
                        if (initialVectorIndex >= remaining) {
                            break
                        }
                        val step = decodeState + 13
                        decodeSeed = step % 128
                        // After the decrement, remaining - index mirrors the position; for length
                        // 3, output 0 reads byte 2 and output 2 reads byte 0, each offset by
                        // adding reversalCount.
                        remaining--
                        temp[initialVectorIndex] = (key!![keyUTF8[remaining - initialVectorIndex] + reversalCount].code - k).toChar()
                        // The loop re-reads state.index on each pass and never increments it
                        // itself, so its progress depends on this call changing state.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1434593025)
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                method = (ReflectionCache.loadClass(
                                    (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 104,
                                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 35617).toChar(),
                                    KeyEvent.keyCodeFromString("") + 37,
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1434593025, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        val next = decodeState + 83
                        decodeSeed = next % 128
                    }
                    // The finished characters become the result in clearText[0], the out-parameter
                    // callers read after the call.
                    clearText[0] = String(temp)
                    return
                }
                // Text mode walks keyHex's characters back to front but subtracts reversalCount
                // from each code before indexing the table.
                if (useTextReversed) {
                    state.length = initialVectorASCII!!.size
                    val temp = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val initialVectorIndex = state.index
                        var remaining = state.length
                        if (initialVectorIndex >= remaining) {
                            clearText[0] = String(temp)
                            return
                        }
                        remaining--
                        temp[initialVectorIndex] = (key!![initialVectorASCII[remaining - initialVectorIndex].code - reversalCount].code - k).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1434593025)
                            if (method == null) {
                                val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 105
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val uptime = SystemClock.uptimeMillis()
                                method = (ReflectionCache.loadClass(
                                    classId,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35616).toChar(),
                                    38 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1434593025, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // Array mode reverses ASCII with a local counter and calls no reflective step,
                // subtracting reversalCount like text mode.
                var initialVectorIndex = 0
                state.length = ASCII!!.size
                val temp = CharArray(state.length)
                while (true) {
                    state.index = initialVectorIndex
                    initialVectorIndex = state.index
                    var remaining = state.length
                    if (initialVectorIndex >= remaining) {
                        break
                    }
                    remaining--
                    temp[initialVectorIndex] = (key!![ASCII[remaining - initialVectorIndex] - reversalCount].code - k).toChar()
                    initialVectorIndex++
                }
                clearText[0] = String(temp)
                return
            }
            throw NullPointerException()
        }

        /**
         * Sets the table, seed and both mode flags that decryptString reads; it runs from the
         * companion's init.
         */
        @JvmStatic
        fun initKeys() {
            keyChars = charArrayOf()
            keySeed = -765444651
            useTextReversed = true
            useBytesReversed = true
        }

        /** Builds a reflective member name from the running sum of [keyBytes]. */
        private fun decodeKey(keySizeBits: Short, keySizeBytes: Int, keyOffset: Short, keyUTF8: Array<Any?>) {
            // i starts 3 back per keySizeBytes unit and j starts 4 lower per keyOffset unit, so
            // those arguments choose where in the byte table the sum begins.
            val source = keyBytes
            var i = 3 - keySizeBytes * 3
            var j = 116 - keyOffset * 4
            // keySizeBits sets the output length as 2n + 1; with 0 the loop stores one byte and
            // returns before ever reading source.
            val size = keySizeBits * 2 + 1
            val result = ByteArray(size)
            var k = -1
            val last = size - 1
            // When there is no table, the index is folded into the starting sum, and only the
            // one-byte case finishes without dereferencing source.
            if (source == null) {
                k = -1
                j = i + j
            }
            while (true) {
                k++
                i++
                result[k] = j.toByte()
                if (k == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has as many
                    // characters as result has bytes.
                    keyUTF8[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the running total of the table entries read so far,
                // truncated to a byte when stored.
                j = source!![i] + j
            }
        }

        /**
         * Must run before decodeKey reads keyBytes; the companion's init calls it first.
         */
        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyBytesSeed = 243
        }
    }
}
