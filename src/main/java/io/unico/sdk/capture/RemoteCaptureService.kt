/*
 * Sends a capture request to a remote API as a POST and returns the result of executing it as an
 * ApiResult of CaptureResponse. send builds the request through the injected RequestBuilder, using
 * a base URL read once from ApiConfig and the caller's headers plus one entry added by
 * appendUrlHeader. That entry's name and the text it looks for in the URL are produced at runtime
 * by the companion's decrypt routine, a per-character loop that calls helper methods found by
 * reflection and cached in ClassResolver.cache. The companion init runs initTable and initKeys
 * before its decrypt calls, because decrypt reads longKey, intKey and charKey and decodeName reads
 * nameTable. The counters flowStep/flowSeed and cipherStep/cipherSeed live in the companion, so
 * every instance shares them, and the members keep advancing them modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * Implements CaptureService by handing all transport work to requestBuilder. apiConfig is read
 * only through apiConfigOf.
 */
class RemoteCaptureService(
    private val requestBuilder: RequestBuilder,
    private val apiConfig: ApiConfig
) : CaptureService {

    /**
     * The lazy delegate reads the config through apiConfigOf on first access and reuses that
     * string afterwards, so later changes inside apiConfig are not seen.
     */
    private val cachedBaseUrl: String by lazy { apiConfigOf(this).baseUrl() }

    /**
     * The builder chain sets POST, the URL, the payload and the augmented headers, builds with
     * transactionID and deserializes into CaptureResponse. Whatever execute returns is passed back
     * unchanged.
     */
    override suspend fun send(
        transactionID: String,
        body: CaptureRequest
    ): ApiResult<CaptureResponse> {
        // Advances the shared counter, e.g. flowSeed 1 gives (1 + 95) % 128 = 96 in flowStep.
        val step = flowSeed + 95
        flowStep = step % 128
        val result = requestBuilder.method(
                RequestMethod
                    .POST).url(
            baseUrl()).body(
                body.payload()).headers(
                appendUrlHeader(body.headers())).build(
            transactionID).execute(CaptureResponse::class.java)
        val next = flowStep + 81
        flowSeed = next % 128
        return result
    }

    /**
     * Returns the cached URL when (flowSeed + 45) is even. Right after init flowSeed is 1, so the
     * step is 46 and the value is returned.
     */
    private fun baseUrl(): String {
        val step = flowSeed + 45
        flowStep = step % 128
        if (step % 2 == 0) {
            val value = cachedBaseUrl
            val next = flowSeed + 75
            flowStep = next % 128
            return value
        }
        cachedBaseUrl
        throw NullPointerException()
    }

    /**
     * Adds one entry to the caller's map in place and returns that same map. If the key is already
     * present, its value is overwritten.
     */
    private fun appendUrlHeader(
        headers: MutableMap<String, String>
    ): Map<String, String> {
        val step = flowStep + 65
        flowSeed = step % 128
        // The shift and mask handed to decrypt are built from platform calls rather than written
        // as literals. makeMeasureSpec(0, 0) evaluates to 0, so keyMask is the char 20295.
        val keyShift = -1 - android.os.Process.getGidForName("")
        val keyMask = (20295 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
        val keyOut = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", keyShift, "", keyMask, "", keyOut)
        // intern returns the canonical String instance. The cast needs decrypt to have filled
        // out[0].
        val key = (keyOut[0] as String).intern()
        val url = baseUrl()
        val uptime = SystemClock.uptimeMillis()
        // uptimeMillis is positive while the device runs, so its sign is 1 and markerShift becomes
        // 0.
        val markerShift = 1 - uptime.sign
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val markerMask = (45075 - packedPosition.sign).toChar()
        val markerOut = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", markerShift, "", markerMask, "", markerOut)
        // contains with ignoreCase false is case-sensitive. The header value is the Boolean's
        // text, "true" or "false".
        headers[key] = url.contains((markerOut[0] as String).intern(), false).toString()
        val next = flowStep + 35
        flowSeed = next % 128
        if (next % 2 != 0) {
            return headers
        }
        throw NullPointerException()
    }

    companion object {
        // 0xaaee161311e04868 as a signed long
        private const val KEY_MASK = -0x5511e9ecee1fb798L

        /**
         * Byte table that decodeName sums to build method names. It is assigned in initTable.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSize = 0
        private var charKey = '\u0000'
        private var longKey = 0L
        private var intKey = 0

        // Counters driving the branch checks inside the string decoder
        private var cipherStep = 0
        private var cipherSeed = 0

        // Counters driving the branch checks in the other members
        private var flowStep = 0
        private var flowSeed = 0

        /**
         * Both keys are assigned once in the companion init from decrypt output and interned.
         */
        @Deprecated("Deprecated in Java")
        lateinit var LEGACY_KEY: String

        @Deprecated("Deprecated in Java")
        lateinit var HEADER_KEY: String

        /**
         * Order matters here: the table and keys must exist before the decrypt calls, and the
         * counters are reset so later parity checks start from known values. At the end, flowSeed
         * is still 1, so the step is 120, which is even, and init completes.
         */
        init {
            initTable()
            cipherStep = 0
            cipherSeed = 1
            flowStep = 0
            flowSeed = 1
            initKeys()
            val cpuTime = android.os.Process.getElapsedCpuTime()
            // CPU time is normally positive, which gives a shift of 0. A zero reading gives 1.
            val legacyShift = 1 - cpuTime.sign
            val legacyMask = (ImageFormat.getBitsPerPixel(0) + 45077).toChar()
            val legacyOut = arrayOfNulls<Any>(1)
            decrypt("\u0000\u0000\u0000\u0000", legacyShift, "", legacyMask, "", legacyOut)
            LEGACY_KEY = (legacyOut[0] as String).intern()
            val headerShift = View.resolveSizeAndState(0, 0, 0)
            val headerMask = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 20295).toChar()
            val headerOut = arrayOfNulls<Any>(1)
            decrypt("\u0000\u0000\u0000\u0000", headerShift,
                "", headerMask,
                "", headerOut)
            HEADER_KEY = (headerOut[0] as String).intern()
            val step = flowSeed + 119
            flowStep = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Reads the private apiConfig for the lazy URL delegate. With flowSeed 1 the step is 94,
         * which is even, so the marker is 79 and the config is returned.
         */
        @JvmStatic
        fun apiConfigOf(service: RemoteCaptureService): ApiConfig {
            val step = flowSeed + 93
            flowStep = step % 128
            val marker = if (step % 2 != 0) 55 else 79
            val config = service.apiConfig
            if (marker == 55) {
                throw ArithmeticException("/ by zero")
            }
            return config
        }

        /**
         * decrypt XORs each of these with KEY_MASK before use, so the effective keys are those XOR
         * results, not the literals.
         */
        @JvmStatic
        fun initKeys() {
            longKey = -6129937771644565400L
            intKey = 299911272
            charKey = '\u3586'
        }

        /**
         * decodeName reads nameTable. nameTableSize is not read by any shown member.
         */
        @JvmStatic
        fun initTable() {
            nameTable = byteArrayOf()
            nameTableSize = 255
        }

        // Decodes an obfuscated string into out[0], using helper methods looked up by reflection
        private fun decrypt(
            keyText: String?,
            shift: Int,
            input: String?,
            mask: Char,
            seedText: String?,
            out: Array<Any?>
        ) {
            // When seedText is present, the parity of cipherSeed + 5 decides between converting it
            // and throwing.
            val seedSource: CharArray?
            if (seedText != null) {
                val seedStep = cipherSeed + 5
                cipherStep = seedStep % 128
                if (seedStep % 2 != 0) {
                    seedText.toCharArray()
                    throw NullPointerException()
                }
                seedSource = seedText.toCharArray()
            } else {
                seedSource = null
            }
            val inputChars = input?.toCharArray()
            val keySource = keyText?.toCharArray()
            val state = CipherState()
            // keyText, input and seedText must all be non-null here, or the !! operators throw.
            // Because of the fixed indexes, seed needs at least one char and key at least three,
            // and every seed[index % 4] read needs four seed chars. An empty input skips the loop
            // and yields an empty string.
            val seedLength = seedSource!!.size
            val seed = CharArray(seedLength)
            val keyLength = keySource!!.size
            val key = CharArray(keyLength)
            // The loop writes into seed and key, so it works on these copies rather than the
            // arrays taken from the arguments.
            System.arraycopy(seedSource, 0, seed, 0, seedLength)
            System.arraycopy(keySource, 0, key, 0, keyLength)
            seed[0] = (seed[0].code xor mask.code).toChar()
            key[2] = (key[2].code + shift).toChar()
            val length = inputChars!!.size
            val result = CharArray(length)
            state.index = 0
            val loopStep = cipherStep + 61
            cipherSeed = loopStep % 128
            // For each input char, the loop asks the state for a key index and a swap index, lets
            // a step helper update the state, and has a mix helper produce a char stored at
            // key[swapIndex]. It then derives the output char from seed, input and the three keys.
            while (state.index < length) {
                val cache = ClassResolver.cache
                val keyIndex: Int
                val swapIndex: Int
                // Each helper Method is looked up once per integer id and stored in
                // ClassResolver.cache, so later iterations and calls skip resolve and getMethod.
                // invoke is given a null receiver, so each helper has to be a static method.
                try {
                    var keyIndexMethod = cache[1654971293]
                    if (keyIndexMethod == null) {
                        val resolved = ClassResolver.resolve(1093
                                - View.combineMeasuredStates(0, 0), (ImageFormat.getBitsPerPixel(0) + 13108).toChar(),
                                101 - View.combineMeasuredStates(0, 0)) as Class<*>
                        val base: Byte = -1
                        val count = (-base).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), count, (count - 1).toByte(), name)
                        keyIndexMethod = resolved.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = keyIndexMethod
                    }
                    keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
                    var swapIndexMethod = cache[1611408395]
                    if (swapIndexMethod == null) {
                        swapIndexMethod = (ClassResolver.resolve(105
                                - TextUtils.getOffsetBefore("", 0),
                                (35617 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                                (android.os.Process.myTid() shr 22) + 37) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = swapIndexMethod
                    }
                    swapIndex = (swapIndexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception, and other failures
                    // are rethrown as they are.
                    throw e.cause ?: e
                }
                // The seed is read cyclically over its first four chars, e.g. index 5 reads
                // seed[1].
                val seedProduct = seed[state.index % 4].code * 32718
                val keyChar = key[keyIndex]
                try {
                    var stepMethod = cache[-1984982868]
                    if (stepMethod == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val resolverId = 1572 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                        val resolverMask = View.resolveSize(0, 0).toChar()
                        val uptime = SystemClock.uptimeMillis()
                        val resolved = ClassResolver.resolve(resolverId, resolverMask,
                                uptime.sign + 49) as Class<*>
                        val base: Byte = -1
                        val count = (base + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), count, (count - 2).toByte(), name)
                        stepMethod = resolved.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1984982868] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, seedProduct, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapProduct = seed[swapIndex].code * 32718
                // key is not written between the two reads, so swapChar equals keyChar.
                val swapChar = key[keyIndex]
                val swapped: Char
                try {
                    var mixMethod = cache[-926706974]
                    if (mixMethod == null) {
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val resolverId = 413 - realtimeNanos.sign
                        val resolverMask = Gravity.getAbsoluteGravity(0, 0).toChar()
                        val realtime = SystemClock.elapsedRealtime()
                        val resolved = ClassResolver.resolve(resolverId, resolverMask,
                                45 - realtime.sign) as Class<*>
                        val base: Byte = -1
                        val count = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), count, count, name)
                        mixMethod = resolved.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-926706974] = mixMethod
                    }
                    swapped = (mixMethod as Method).invoke(null, swapProduct, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                key[swapIndex] = swapped
                // state.current, set by the helpers, becomes the new seed char at the swap index.
                // That char is then used for this output position.
                seed[swapIndex] = state.current
                val current = seed[swapIndex]
                val position = state.index
                // The output is the seed char XOR the input char XOR the three key terms. The
                // final toInt().toChar() keeps only the low 16 bits, so only the low 16 bits of
                // each term affect the result.
                result[position] = ((current.code xor inputChars[position].code).toLong()
                        xor (longKey xor KEY_MASK)
                        xor (intKey.toLong() xor KEY_MASK).toInt().toLong()
                        xor (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
                val tailStep = cipherSeed + 57
                cipherStep = tailStep % 128
            }
            // The decoded string always has the same length as input.
            out[0] = String(result)
        }

        // Builds a reflective method name from the byte table into out[0]
        private fun decodeName(offset: Int, base: Byte, count: Byte, out: Array<Any?>) {
            val table = nameTable
            // The output holds count * 2 + 1 bytes, e.g. count 2 gives 5. The first byte is base +
            // 109.
            var value = base + 109
            val length = count * 2 + 1
            var position = offset + 4
            val bytes = ByteArray(length)
            val last = length - 1
            val index0 = 0
            var index = index0
            if (table == null) {
                value += last
            }
            while (true) {
                // position is incremented before each table read, so the first read is at offset +
                // 5.
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value = table!![position] + value
            }
        }
    }
}
