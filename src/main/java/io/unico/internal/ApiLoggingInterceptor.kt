/*
 * Records each HTTP exchange that passes through an OkHttp client as analytics events, and reports
 * failed responses and thrown exceptions. A URL is captured unless it contains a runtime-decoded
 * substring. For captured calls it dispatches a request record with the URL, method, a header
 * value and an optional body preview. After the call it dispatches a response record with the
 * status code and, outside the analysis set, the parsed JSON. Every header name, media type,
 * comparison string and log tag comes from the companion's two decoders, which build characters
 * through methods resolved by reflection and cached by integer id in ReflectionCache.methodCache.
 * The companion's counters are shared by all calls and instances.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.Response
import java.lang.reflect.Method
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okio.Buffer
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.AnalyticsEvent as ApiEvent
import io.unico.internal.EventLogger as ApiLogger
import io.unico.internal.IndexHolder as TableCipherState

/**
 * The interceptor keeps no per-instance state, so one instance can serve a whole client; all
 * mutable fields live in the companion.
 */
internal class ApiLoggingInterceptor : Interceptor {

    /**
     * The request is logged before the call proceeds and the response after it; on an exception
     * the original error is rethrown, so callers see the same outcome as without this interceptor.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val baseUrl = request.url
        // The header name is decoded on every call; OkHttp returns null when the header is absent,
        // and the null is carried into every record below.
        val sessionId = request.header(decryptString("", 25423 - Gravity.getAbsoluteGravity(0, 0)).intern())

        val url = baseUrl.toString()
        // Capture is the default; only URLs containing the decoded substring are skipped, and
        // shouldCapture gates all logging further down.
        val shouldCapture = if (!url.contains(decryptWithOffsets("", false, intArrayOf()).intern())) {
            stateA = (stateB + 91) % 128
            true
        } else false
        // Analysis URLs are still logged, but their request and response bodies are neither read
        // into a preview nor parsed as JSON.
        val isAnalysisUrl = matchesAnalysisSet(baseUrl.toString())

        if (shouldCapture) {
            stateB = (stateA + 67) % 128
            val logEntry = ApiEvent.Type.REQUEST
            val fullUrl = baseUrl.toString()
            val method = request.method
            val mediaType = request.body?.contentType()
            // A preview is taken only when the body's content type equals the media type parsed
            // from a decoded string, and only for non-analysis URLs; any failure while copying the
            // body becomes a null preview.
            val requestPreview = if (mediaType == decryptString("", TextUtils.indexOf("", '0', 0) + 54362).intern().toMediaTypeOrNull() && !isAnalysisUrl) {
                runCatching {
                    // The body is written into a separate okio Buffer and read back as UTF-8, so
                    // the request object passed to chain.proceed is never replaced.
                    val text = Buffer().use { buffer ->
                        request.body?.writeTo(buffer)
                        val text = buffer.readUtf8()
                        buffer.clear()
                        text
                    }
                    val counter = stateB + 81
                    stateA = counter % 128
                    if (counter % 2 != 0) {
                        val zero = 0
                        37 / zero
                    }
                    text
                }.getOrNull()
            } else null

            // This record carries only the request side; the response record later reuses
            // sessionId so both can be paired.
            val entryDefault = ApiEvent.Record(
                requestPreview = requestPreview,
                baseUrl = fullUrl,
                method = method,
                sessionId = sessionId
            )
            // The event type and record are the first two array elements; the other arguments are
            // passed through unchanged.
            ApiLogger.dispatch(arrayOf(logEntry, entryDefault, null, false, 12, null), 1361562286, -1361562286, 12)
        }

        // runCatching holds any exception from the rest of the chain so failure logging can run
        // before the same exception is rethrown at the end.
        val result = runCatching { chain.proceed(request) }
        if (result.isSuccess) {
            val apiResponse = result.getOrThrow()
            if (shouldCapture) {
                // peekBody copies at most 8096 bytes without consuming the real body, so the
                // caller can still read it; for a 10000-byte body only the first 8096 bytes are
                // logged, and the truncated text usually fails JSON parsing below.
                val body = apiResponse.peekBody(8096L).string()
                val json = if (!isAnalysisUrl) {
                    // Malformed or truncated JSON yields null rather than an exception, so logging
                    // never breaks the response path.
                    runCatching { JsonParser.parseString(body) }.getOrNull()
                } else null

                // The response record holds the status code and parsed JSON but no URL, and it
                // relies on sessionId to match its request record.
                val updated = ApiEvent.Record(
                    sessionId = sessionId,
                    responseJson = json,
                    codeRequest = apiResponse.code
                )
                ApiLogger.dispatch(arrayOf(ApiEvent.Type.RESPONSE, updated, null, false, 12, null), 1361562286, -1361562286, 12)

                // isSuccessful covers codes 200 to 299; any other code, such as 404 or 500, adds a
                // failure report alongside the normal response record.
                if (!apiResponse.isSuccessful) {
                    // If the JSON is not an object, asJsonObject throws and the result is null; a
                    // missing field also gives null, so codeRequest is null in both cases.
                    val codeRequest = runCatching {
                        json?.asJsonObject?.get(decryptWithOffsets("", false, intArrayOf()).intern())?.asString
                    }.getOrNull()

                    // The failure record keeps both the extracted string field and the numeric
                    // HTTP status.
                    val entryDefault = ApiEvent.Record.Failure(sessionId, codeRequest, json, apiResponse.code)
                    ApiLogger.reportFailure(body, entryDefault)

                    // The message joins decoded text, the URL, more decoded text and the raw body,
                    // which is the peeked text and at most 8096 bytes.
                    ApiLogger.log(
                        decryptString("", KeyEvent.getModifierMetaStateMask().toByte() + 43482).intern(),
                        decryptWithOffsets("", false, intArrayOf()).intern() + baseUrl.toString() + decryptWithOffsets("", true, intArrayOf()).intern() + body
                    )
                }
            }
        }

        // Only a thrown exception reaches this branch; an HTTP error status is a successful result
        // and was handled above.
        val error = result.exceptionOrNull()
        if (error != null) {
            val counter = stateA + 93
            stateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            if (shouldCapture) {
                // No response exists here, so the failure record carries only sessionId, and the
                // exception message becomes the report text.
                val e = ApiEvent.Record.Failure(sessionId)
                ApiLogger.reportFailure(error.message, e)
                ApiLogger.log(
                    decryptString("", Gravity.getAbsoluteGravity(0, 0) + 43481).intern(),
                    decryptWithOffsets("", false, intArrayOf()).intern() + baseUrl.toString() + decryptWithOffsets("", false, intArrayOf()).intern() + error.message
                )
            }
        }
        // Returns the response, or rethrows the exception captured at the proceed call.
        return result.getOrThrow()
    }

    companion object {

        /**
         * Masked to form first arguments for buildDecodedString: 133 and 0x1f gives 5, and 133 and
         * 3 gives 1.
         */
        private const val keyMask = 133
        /**
         * Byte table read by buildDecodedString as per-byte deltas and by the decoders to derive
         * method-name arguments.
         */
        private val keyBytes = byteArrayOf()

        /**
         * indexA and indexB are counters kept in the range 0 to 127, advanced by the decoders on
         * each call.
         */
        private var indexA = 0

        private var indexB = 1

        /**
         * stateA and stateB are counters in the range 0 to 127, advanced by intercept and
         * getAnalysisSet.
         */
        private var stateA = 0
        private var stateB = 1

        /**
         * Mixed into every key-stream element in decryptString; initCharTable resets it to this
         * same value.
         */
        private var analysesKey: Long = -3209278578591246349L

        /**
         * Source characters for decryptWithOffsets, which transforms the whole table before
         * slicing out one string.
         */
        private var charTable: CharArray = CharArray(0)

        /**
         * Companion initializers run in textual order, so this block must stay above
         * analysisRequestSet, whose decoding reads analysesKey.
         */
        init {
            initCharTable()
        }

        /**
         * Three decoded substrings; a URL containing any of them is treated as an analysis URL and
         * its bodies are not parsed.
         */
        private val analysisRequestSet: Set<String> = setOf(
            decryptString("", TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 2663).intern(),
            decryptString("", View.resolveSizeAndState(0, 0, 0) + 11551).intern(),
            decryptString("", 53730 - TextUtils.indexOf("", '0', 0, 0)).intern()
        )

        init {
            stateA = (stateB + 35) % 128
        }

        @JvmStatic
        fun getAnalysisSet(): Set<String> {
            val counter = stateA + 113
            stateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            stateB = (stateA + 103) % 128
            return analysisRequestSet
        }

        fun matchesAnalysisSet(url: String): Boolean = getAnalysisSet().any { url.contains(it) }

        // Decodes a string with a key stream produced by reflectively resolved helpers, cached by id.
        private fun decryptString(encryptedText: String, key: Int): String {
            try {
                val encryptedChars = encryptedText.toCharArray()
                // The seed holds the caller's key, and the reflective helpers read and update this
                // state object as they walk the characters.
                val state = StreamCipherState()
                state.seed = key
                val length = encryptedChars.size
                // The first pass fills a key stream with one Long per character, and the second
                // pass turns those values into characters.
                val keyStream = LongArray(length)
                state.index = 0
                while (state.index < encryptedChars.size) {
                    val position = state.index
                    indexB = (indexA + 3) % 128
                    val encryptedChar = encryptedChars[position]
                    val methodCache = ReflectionCache.methodCache
                    // The first lookup loads a class through ReflectionCache.loadClass, resolves a
                    // static method taking (int, Object, Object) by a name from
                    // buildDecodedString, and caches it under this id; later characters reuse the
                    // cached method.
                    var keyMethod = methodCache[199106373]
                    if (keyMethod == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val keyClass = ReflectionCache.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1838,
                            44 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        val first = (-keyBytes[1]).toByte()
                        val second = (first - 3).toByte()
                        keyMethod = keyClass.getMethod(
                            buildDecodedString(first.toShort(), second.toShort(), (second + 1).toByte()),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        methodCache.put(199106373, keyMethod)
                    }
                    // A null receiver means a static call; the character code and the state
                    // object, passed twice, produce this position's key value.
                    val keyPart = (keyMethod as Method).invoke(null, encryptedChar.code, state, state) as Long
                    keyStream[position] = keyPart xor (analysesKey xor 0x93b319a4c2165b1L)

                    var advanceMethod = methodCache[-661122706]
                    if (advanceMethod == null) {
                        val advanceClass = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            1225 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            28 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        advanceMethod = advanceClass.getMethod(
                            buildDecodedString(first.toShort(), second.toShort(), (second + 1).toByte()),
                            Any::class.java, Any::class.java
                        )
                        methodCache.put(-661122706, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }

                val resultChars = CharArray(length)
                state.index = 0
                while (state.index < encryptedChars.size) {
                    val position = state.index
                    indexA = (indexB + 125) % 128
                    // toInt then toChar keeps the low 16 bits, so a key value of 0x10041 yields
                    // 'A' (65).
                    resultChars[position] = keyStream[position].toInt().toChar()
                    val methodCache = ReflectionCache.methodCache
                    var advanceMethod = methodCache[-661122706]
                    if (advanceMethod == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val advanceClass = ReflectionCache.loadClass(
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                            1225 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            28 - Process.getGidForName("")
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        advanceMethod = advanceClass.getMethod(
                            buildDecodedString(first.toShort(), second.toShort(), (second + 1).toByte()),
                            Any::class.java, Any::class.java
                        )
                        // The same cache id as in the first pass, so a method resolved there is
                        // reused here without reflection.
                        methodCache.put(-661122706, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                return String(resultChars)
            } catch (e: Throwable) {
                // Reflective calls wrap errors in InvocationTargetException; rethrowing the cause
                // surfaces the underlying exception.
                throw e.cause ?: e
            }
        }

        // offsets: start in the char table, length, per-char shift, rotation.
        private fun decryptWithOffsets(
            encryptedText: String?,
            shouldReverse: Boolean,
            offsets: IntArray
        ): String {
            try {
                var counter = indexB
                indexA = (counter + 87) % 128
                var textBytes: ByteArray? = null
                if (encryptedText != null) {
                    counter += 97
                    indexA = counter % 128
                    textBytes = encryptedText.toByteArray(charset(""))
                }
                val state = TableCipherState()
                val offsetB = offsets[0]
                val charLimit = offsets[1]
                val offsetC = offsets[2]
                val offsetA = offsets[3]

                val table = charTable
                val decodedTable = CharArray(table.size)
                // The whole character table is transformed, one char at a time, through a cached
                // static (int) method before any slice is taken.
                for (i in table.indices) {
                    val methodCache = ReflectionCache.methodCache
                    var tableMethod = methodCache[-487325740]
                    if (tableMethod == null) {
                        val tableClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 2247,
                            50 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val first = (keyBytes[1] + 1).toByte()
                        tableMethod = tableClass.getMethod(
                            buildDecodedString(7, first.toShort(), (first + 1).toByte()),
                            Int::class.javaPrimitiveType
                        )
                        methodCache.put(-487325740, tableMethod)
                    }
                    decodedTable[i] = (tableMethod as Method).invoke(null, table[i].code) as Char
                }

                var decryptedChars = CharArray(charLimit)
                // The source slice is table positions offsetB up to offsetB plus charLimit, so
                // that span must fit inside the table or arraycopy throws.
                System.arraycopy(decodedTable, offsetB, decryptedChars, 0, charLimit)

                // When text bytes exist, each byte chooses one of two transforms for its position,
                // and each output char feeds the next position's transform as the previous value,
                // chaining the characters.
                if (textBytes != null) {
                    val startCounter = indexB + 39
                    indexA = startCounter % 128
                    val output = CharArray(charLimit)
                    state.index = if (startCounter % 2 != 0) 1 else 0
                    var previous = '\u0000'
                    while (state.index < charLimit) {
                        val position = state.index
                        val methodCache = ReflectionCache.methodCache
                        // Only a byte equal to 1 selects the first transform; every other byte
                        // value takes the else branch.
                        if (textBytes[position].toInt() == 1) {
                            val branchCounter = indexA + 53
                            indexB = branchCounter % 128
                            var mixMethod = methodCache[-2011211297]
                            if (mixMethod == null) {
                                val mixClass = ReflectionCache.loadClass(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    Color.red(0) + 1152,
                                    37 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>
                                val first = (keyMask and 0x1f).toByte()
                                val second = (keyBytes[1] + 1).toByte()
                                mixMethod = mixClass.getMethod(
                                    buildDecodedString(first.toShort(), second.toShort(), (second + 1).toByte()),
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                methodCache.put(-2011211297, mixMethod)
                            }
                            output[position] = (mixMethod as Method).invoke(null, decryptedChars[position].code, previous.code) as Char
                            if (branchCounter % 2 == 0) {
                                val zero = 0
                                29 / zero
                            }
                        } else {
                            var plainMethod = methodCache[-1935613149]
                            if (plainMethod == null) {
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val plainClass = ReflectionCache.loadClass(
                                    (37442 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    1538 - TextUtils.indexOf("", "", 0),
                                    64 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                                ) as Class<*>
                                val first = (keyMask and 3).toByte()
                                val second = (-first).toByte()
                                plainMethod = plainClass.getMethod(
                                    buildDecodedString(first.toShort(), second.toShort(), (second + 1).toByte()),
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                methodCache.put(-1935613149, plainMethod)
                            }
                            output[position] = (plainMethod as Method).invoke(null, decryptedChars[position].code, previous.code) as Char
                        }
                        // Stores the freshly produced character as the input to the next
                        // position's transform.
                        previous = output[state.index]

                        var advanceMethod = methodCache[901100856]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionCache.loadClass(
                                (59736 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                Color.blue(0) + 194,
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache.put(901100856, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    }
                    // The chained output replaces the plain slice, so the rotation, reversal and
                    // shift steps below act on transformed characters.
                    decryptedChars = output
                }

                // Left-rotates by offsetA: with charLimit 5 and offsetA 2, "abcde" splits at 3 and
                // becomes "cdeab".
                if (offsetA > 0) {
                    val temp = CharArray(charLimit)
                    System.arraycopy(decryptedChars, 0, temp, 0, charLimit)
                    val splitIndex = charLimit - offsetA
                    System.arraycopy(temp, 0, decryptedChars, splitIndex, offsetA)
                    System.arraycopy(temp, offsetA, decryptedChars, 0, splitIndex)
                }

                // The reversal runs after rotation, so swapping these two steps would change the
                // result.
                if (shouldReverse) {
                    val reversed = CharArray(charLimit)
                    for (i in reversed.indices) {
                        reversed[i] = decryptedChars[charLimit - i - 1]
                    }
                    System.arraycopy(reversed, 0, decryptedChars, 0, charLimit)
                }

                // Each code drops by offsetC; with a shift of 3, 'd' (100) becomes 'a' (97).
                if (offsetC > 0) {
                    for (i in decryptedChars.indices) {
                        decryptedChars[i] = (decryptedChars[i].code - offsetC).toChar()
                    }
                }

                val result = String(decryptedChars)
                val endCounter = indexB + 67
                indexA = endCounter % 128
                if (endCounter % 2 != 0) {
                    throw NullPointerException()
                }
                return result
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Produces 1 + 3 × length bytes: the first is 105 − seed, and each next byte adds the
         * negated keyBytes entry at offset + 4 + its index. For length 1 that is four bytes, using
         * keyBytes[offset + 5] through keyBytes[offset + 7].
         */
        private fun buildDecodedString(seed: Short, offset: Short, length: Byte): String {
            val totalLength = 1 + (length * 3)

            val buffer = ByteArray(totalLength)
            var startValue = 105 - seed
            val initSet = offset + 4

            var currentIndex = 0

            while (true) {
                // startValue is an Int, and toByte keeps only its low 8 bits, so running sums wrap
                // instead of overflowing the buffer.
                buffer[currentIndex] = startValue.toByte()
                if (currentIndex == totalLength - 1) break
                currentIndex++
                val delta = -keyBytes[initSet + currentIndex]
                startValue += delta
            }

            // Each byte becomes the char with the same low 8 bits.
            return String(buffer, Charsets.ISO_8859_1)
        }

        /**
         * Restores the key and character table to their initial values; the decoders read both, so
         * calling this again returns their inputs to the start state.
         */
        @JvmStatic
        fun initCharTable() {
            analysesKey = -3209278578591246349L
            charTable = CharArray(0)
        }
    }
}
