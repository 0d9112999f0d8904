/*
 * Runs HTTP requests as suspending calls that resolve to a NetworkResult. execute switches to the
 * injected dispatcher and holds a mutex, so one request per client runs at a time, and it stays
 * suspended until the continuation is resumed. performRequest builds the URL and opens a
 * connection, then hands it through dispatch to executeRequest. executeRequest sets the method,
 * headers and body, reads the reply and passes it to handleResponse. handleResponse turns a
 * 4xx/5xx status or an unparseable body into a reported Failure, and any other reply into a
 * Gson-parsed Success. The companion builds its message and key strings once, using decryptPairs
 * and decryptRotated.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.ErrorInfo as EventAttribute
import io.unico.sdk.capture.ErrorReport as ErrorEvent
import io.unico.sdk.capture.ShiftCipherState as RotationCipherState

/**
 * Implements NetworkClient over HttpURLConnection; the caller-supplied dispatcher decides which
 * thread does the blocking network I/O.
 */
class HttpNetworkClient(
    connectionFactory: ConnectionFactory,
    dispatcher: CoroutineDispatcher,
    errorReporter: ErrorReporter
) : NetworkClient {

    private val connectionFactory =
        connectionFactory
    /**
     * Every execute call switches to this dispatcher before any connection work, so blocking reads
     * never run on the caller's thread.
     */
    private val dispatcher =
        dispatcher
    /**
     * Receives one ErrorEvent from reportError each time handleResponse lands in its catch block.
     */
    private val errorReporter =
        errorReporter
    /**
     * Created unlocked and held for a whole request, from opening the connection to resuming the
     * continuation; dispatch can also hand it out through mutexOf.
     */
    private val mutex = Mutex(false)

    /**
     * T is chosen by the caller and is not checked against request.responseType(), so a mismatch
     * only shows up where the caller uses the Success value.
     */
    override suspend fun <T> execute(request: HttpRequest): NetworkResult<T> =
        withContext(dispatcher) {
            mutex.withLock {
                // performRequest runs synchronously inside suspendCoroutine on the dispatcher
                // thread, and the lock is released only once a Success or Failure has been
                // resumed.
                suspendCoroutine { continuation -> performRequest(request, continuation) }
            }
        }

    /**
     * When openConnection yields null, the caller gets a Failure with GENERIC_ERROR_MESSAGE and no
     * HTTP status; otherwise sendRequest takes over the continuation.
     */
    private fun <T> performRequest(request: HttpRequest, continuation: Continuation<NetworkResult<T>>) {
        ConnectionFactory.openConnection(getUrlByRequest(request))?.let { connection ->
            sendRequest(request, connection, continuation)
        } ?: continuation.resume(NetworkResult.Failure<T>(NetworkError(GENERIC_ERROR_MESSAGE)))
    }

    private fun <T> sendRequest(
        request: HttpRequest,
        connection: HttpURLConnection,
        continuation: Continuation<NetworkResult<T>>
    ) {
        // The selectors add up to 1 (-2131934090 + 2131934091), so dispatch runs executeRequest;
        // the array order client, request, connection, continuation is the order executeRequest
        // unpacks.
        dispatch(
            arrayOf<Any?>(this, request, connection, continuation), -2131934090, 2131934091,
            System.identityHashCode(this)
        )
    }

    private fun <T> handleResponse(
        request: HttpRequest,
        responseCode: Int,
        responseMessage: String,
        body: String,
        continuation: Continuation<NetworkResult<T>>
    ) {
        try {
            // The error range is checked before parsing, so a 404 with a valid JSON body still
            // becomes Failure(responseMessage, 404) rather than a Success.
            if (responseCode in 400..599) {
                throw Throwable(responseMessage)
            }
            // Gson throws on malformed JSON and returns null for an empty body; the catch below
            // turns both cases into a Failure.
            val response = Gson().fromJson<T>(body, request.responseType())
                ?: throw Throwable(responseMessage)
            continuation.resume(NetworkResult.Success<T>(response))
        } catch (e: Throwable) {
            // The reported URL is request.url() before path-parameter substitution; the raw body
            // and status text travel as attributes with the caught throwable.
            reportError(
                listOf(
                    EventAttribute(KEY_URL, request.url()),
                    EventAttribute(KEY_STATUS_CODE, responseCode.toString()),
                    EventAttribute(KEY_BODY, body),
                    EventAttribute(KEY_MESSAGE, responseMessage)
                ),
                EVENT_REQUEST_FAILED,
                e
            )
            // Unlike the generic failures in performRequest and executeRequest, this Failure keeps
            // the HTTP status code.
            continuation.resume(NetworkResult.Failure<T>(NetworkError(responseMessage, responseCode)))
        }
    }

    /**
     * Adds the event name as its own KEY_EVENT attribute next to the per-request attributes.
     */
    private fun reportError(attributes: List<EventAttribute>, eventName: String, error: Throwable) {
        errorReporter.report(ErrorEvent(error, EventAttribute(KEY_EVENT, eventName), attributes))
    }

    companion object {
        /**
         * Byte table read by decodeMethodName; each step after the first subtracts one entry from
         * the running value.
         */
        private var methodNameTable: ByteArray? = byteArrayOf()
        private var methodNameOffset: Int = 86
        /**
         * Grid table for decryptPairs; each entry is mapped through a reflectively loaded method
         * before use, and the mapped copy stays local to that call.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Mapped through the same method as the grid entries to give the grid width in
         * decryptPairs.
         */
        private var gridKey: Char = '\u68ce'
        /**
         * Passed with every shifted character to the per-character method in decryptRotated.
         */
        private var rotationKey: Int = -1987507912

        /**
         * Built and interned once when the companion initialises; this is the message of every
         * Failure that carries no HTTP status.
         */
        val GENERIC_ERROR_MESSAGE: String = decryptPairs(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 21, "",
            (13 - TextUtils.indexOf("", '0', 0)).toByte()
        ).intern()

        /**
         * Attribute key for the status message in failure reports; Color.argb(0, 0, 0, 0) is 0, so
         * the requested length is 17.
         */
        val KEY_MESSAGE: String = decryptPairs(
            17 - Color.argb(0, 0, 0, 0), "",
            (100 - MotionEvent.axisFromString("")).toByte()
        ).intern()

        /**
         * Attribute key for the raw response body in failure reports.
         */
        val KEY_BODY: String = decryptPairs(
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 18, "",
            ((Process.myTid() shr 22) + 2).toByte()
        ).intern()

        /**
         * Attribute key for the HTTP status code in failure reports.
         */
        val KEY_STATUS_CODE: String = decryptPairs(
            14 - (ViewConfiguration.getJumpTapTimeout() shr 16), "",
            (4 - Drawable.resolveOpacity(0, 0)).toByte()
        ).intern()

        /**
         * Attribute key for the request URL, decoded with reversal turned on.
         */
        val KEY_URL: String = decryptRotated(
            4 - (ViewConfiguration.getTapTimeout() shr 16), "",
            260 - (ViewConfiguration.getPressedStateDuration() shr 16),
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 10, true
        ).intern()

        /**
         * Event name for failed requests; PointF.length(0, 0) is 0, so the sign term is 0 and the
         * offset passed is 116.
         */
        val EVENT_REQUEST_FAILED: String = PointF.length(0.0f, 0.0f).let { length ->
            decryptPairs(
                Drawable.resolveOpacity(0, 0) + 8, "",
                (116 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toByte()
            )
        }.intern()

        /**
         * Attribute key that reportError pairs with the event name, decoded without reversal.
         */
        val KEY_EVENT: String = CdmaCellLocation.convertQuartSecToDecDegrees(0).let { degrees ->
            decryptRotated(
                Process.getElapsedCpuTime().compareTo(0L) + 2, "",
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 262,
                10 - TextUtils.indexOf("", '0'), false
            )
        }.intern()

        // The sum of the first two selectors picks the target: 1 sends the request, anything else returns the mutex.
        @JvmStatic
        fun dispatch(arguments: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notSecond = second.inv()
            val notThird = third.inv()
            val mixed = notThird or first
            // Per bit, the weighted mask terms reduce exactly to first + second, so third has no
            // effect on the choice; sendRequest's pair gives 1 and reaches executeRequest.
            return if (first * 1773 + second * -885 +
                ((first.inv() or notSecond).inv() or (notSecond or third).inv() or (mixed or second).inv()) * 886 +
                (first or (second or notThird).inv()) * -1772 + mixed.inv() * 886 != 1
            ) {
                mutexOf(arguments)
            } else {
                executeRequest(arguments)
            }
        }

        /**
         * Needs only arguments[0] to be an HttpNetworkClient; any other entries are ignored.
         */
        private fun mutexOf(arguments: Array<Any?>): Any? {
            val client = arguments[0] as HttpNetworkClient
            return client.mutex
        }

        /**
         * Unpacks client, request, connection and continuation from indices 0 to 3, as sendRequest
         * packs them, and always returns null.
         */
        private fun executeRequest(arguments: Array<Any?>): Any? {
            val client = arguments[0] as HttpNetworkClient
            val request = arguments[1] as HttpRequest
            val connection = arguments[2] as HttpURLConnection
            @Suppress("UNCHECKED_CAST")
            val continuation = arguments[3] as Continuation<NetworkResult<Any?>>
            try {
                // The method is set first because HttpURLConnection refuses setRequestMethod and
                // setRequestProperty once connected, and writeBody connects by opening the output
                // stream.
                connection.requestMethod = (HttpRequest.dispatch(
                    arrayOf<Any?>(request), 1897506152, -1897506152, System.identityHashCode(request)
                ) as HttpMethod).toRequestMethod()
                setHeaders(connection, request)
                writeBody(connection, request)
                // Reading responseCode sends the request if writeBody has not already, then blocks
                // until the status line arrives; readResponse reads the same cached code again.
                val responseCode = connection.responseCode
                val responseMessage = connection.responseMessage
                val body = readResponse(connection)
                // Disconnects only after the whole body has been copied into a string.
                connection.disconnect()
                client.handleResponse(request, responseCode, responseMessage, body, continuation)
            } catch (e: Throwable) {
                // Any throw from sending, reading or handleResponse ends as a Failure with
                // GENERIC_ERROR_MESSAGE and no status code.
                continuation.resume(NetworkResult.Failure<Any?>(NetworkError(GENERIC_ERROR_MESSAGE)))
                return null
            }
            return null
        }

        /**
         * The endpoint comes from request.url() with its path parameter filled in; the URL
         * constructor throws MalformedURLException if the result is not a valid URL.
         */
        private fun getUrlByRequest(request: HttpRequest): URL {
            val endpoint = request.url()
            val params = request.pathParameter()
            return URL(replacePathParameter(endpoint, params))
        }

        /**
         * With no path parameter the URL is returned unchanged; otherwise String.replace swaps
         * every occurrence of the key for the value.
         */
        private fun replacePathParameter(url: String, parameter: PathParameter?): String =
            parameter?.let { url.replace("" + it.key() + "", it.value()) } ?: url

        // Only requests whose method carries a body get one written.
        private fun writeBody(connection: HttpURLConnection, request: HttpRequest) {
            // Reads the method through HttpRequest.dispatch up to three times; any method other
            // than POST, PUT or PATCH returns here, before getOutputStream is touched.
            if (HttpRequest.dispatch(
                    arrayOf<Any?>(request), 1897506152, -1897506152, System.identityHashCode(request)
                ) as HttpMethod != HttpMethod.POST &&
                HttpRequest.dispatch(
                    arrayOf<Any?>(request), 1897506152, -1897506152, System.identityHashCode(request)
                ) as HttpMethod != HttpMethod.PUT &&
                HttpRequest.dispatch(
                    arrayOf<Any?>(request), 1897506152, -1897506152, System.identityHashCode(request)
                ) as HttpMethod != HttpMethod.PATCH
            ) {
                return
            }
            connection.outputStream.use { outputStream ->
                val bytes = if (request.body() !is String) {
                    Gson().toJson(request.body()).toByteArray(StandardCharsets.UTF_8)
                } else {
                    (request.body() as String).toByteArray(StandardCharsets.UTF_8)
                }
                outputStream.write(bytes, 0, bytes.size)
            }
        }

        /**
         * Must run before the connection connects; a map key can appear only once, so each header
         * is set a single time.
         */
        private fun setHeaders(connection: HttpURLConnection, request: HttpRequest) {
            for (entry in request.headers().entries) {
                connection.setRequestProperty(entry.key, entry.value)
            }
        }

        @Throws(IOException::class)
        private fun readResponse(connection: HttpURLConnection): String {
            val builder = StringBuilder()
            val responseCode = connection.responseCode
            // HttpURLConnection throws on inputStream for error statuses, so 400 to 599 read from
            // errorStream; a code outside 100 to 599 gives no reader and an empty string.
            val reader = if (responseCode in 100..399) {
                BufferedReader(InputStreamReader(connection.inputStream))
            } else if (responseCode in 400..599) {
                BufferedReader(InputStreamReader(connection.errorStream))
            } else {
                null
            }
            while (true) {
                val line = reader?.readLine() ?: return builder.toString()
                // Lines are trimmed and joined with no separator, so a body of the lines "{", "
                // \"a\": 1", "}" comes back as {"a": 1}.
                builder.append(line.trim { it <= ' ' })
            }
        }

        // Decodes a string stored as character pairs looked up in a grid table.
        private fun decryptPairs(length: Int, encrypted: String?, offset: Byte): String {
            val chars = encrypted?.toCharArray()
            val state = PairCipherState()
            var table = charTable
            // When a grid table exists, each entry goes through a cached static method taking an
            // int and returning a Char, and the result replaces the table for this call only.
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (i in table.indices) {
                    decodedTable[i] = try {
                        // The Method is cached in ReflectionCache under a fixed key, so the class
                        // lookup and getMethod run only on first use.
                        var method = ReflectionCache.methods[-852166558]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                1425 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (41065 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                54 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            method = type.getMethod(decodeMethodName(23, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-852166558] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so the invoked method's own exception
                        // propagates.
                        throw e.cause ?: e
                    }
                }
                table = decodedTable
            }
            // Width of the grid in characters per row; table positions below are computed as row *
            // width + column.
            val width: Int = try {
                var method = ReflectionCache.methods[-852166558]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 1425,
                        (41065 - (Process.myPid() shr 22)).toChar(),
                        -16777162 - Color.rgb(0, 0, 0)
                    ) as Class<*>
                    method = type.getMethod(decodeMethodName(23, 0, 0), Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-852166558] = method
                }
                ((method as Method).invoke(null, gridKey.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val end: Int
            // An odd length leaves the last character unpaired, and it is decoded only by
            // subtracting offset; with length 17, pairs cover indices 0 to 15 and index 16 stands
            // alone.
            if (length % 2 != 0) {
                end = length - 1
                decoded[end] = chars!![end] - offset.toInt()
            } else {
                end = length
            }
            // Works two characters at a time; state holds the current pair, and the row and column
            // fields read after each reflective call are whatever that call leaves in state.
            if (end > 1) {
                state.index = 0
                while (state.index < end) {
                    var position = state.index
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Two identical characters skip the grid, and each is decoded by subtracting
                    // offset.
                    if (first == second) {
                        decoded[position] = first - offset.toInt()
                        position++
                        decoded[position] = second - offset.toInt()
                    } else {
                        val column = try {
                            var method = ReflectionCache.methods[-1316062875]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    343 - KeyEvent.normalizeMetaState(0),
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 35
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    "", Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                ReflectionCache.methods[-1316062875] = method
                            }
                            (method as Method).invoke(
                                null, state, state, width, state, state, width, state, state, width,
                                state, state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Different columns in the same row move both columns one step left with
                        // wraparound: with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val index = state.index
                                decoded[index] = table!![firstRow * width + firstColumn]
                                decoded[index + 1] = table[secondRow * width + shiftedSecondColumn]
                            } else {
                                // Different rows and different columns: each character keeps its
                                // row and takes the other character's column.
                                val secondIndex = secondRow * width + state.firstColumn
                                val index = state.index
                                decoded[index] = table!![firstRow * width + secondColumn]
                                decoded[index + 1] = table[secondIndex]
                            }
                        } else {
                            // Same column: the first index comes from another cached reflective
                            // call, and the second is read straight from the second row and
                            // column.
                            val tableIndex = try {
                                var method = ReflectionCache.methods[-1139171801]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        713 - SystemClock.elapsedRealtime().compareTo(0L),
                                        (64743 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                        -16777150 - Color.rgb(0, 0, 0)
                                    ) as Class<*>
                                    // methodNameOffset is 86, and 86 and 0x3d gives 20, the offset
                                    // passed here.
                                    val name = decodeMethodName(methodNameOffset and 0x3d, 0, 0)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        name, Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        intType, Any::class.java
                                    )
                                    ReflectionCache.methods[-1139171801] = method
                                }
                                (method as Method).invoke(
                                    null, state, state, width, width, state, state, width, width, state,
                                    width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val index = state.index
                            decoded[index] = table!![tableIndex]
                            decoded[index + 1] = table[secondIndex]
                        }
                    }
                    state.index += 2
                }
            }
            for (i in 0 until length) {
                // Every decoded character, paired or not, is XORed with 0x359a at the end.
                decoded[i] = (decoded[i].code xor 0x359a).toChar()
            }
            return String(decoded)
        }

        // Decodes a shifted string, then rotates and optionally reverses it.
        private fun decryptRotated(rotation: Int, encrypted: String?, shift: Int, length: Int, reverse: Boolean): String {
            val chars = encrypted?.toCharArray()
            val state = RotationCipherState()
            var decoded = CharArray(length)
            state.index = 0
            // Each character is shifted by adding shift, then mapped through a cached method
            // together with rotationKey; only the second cached call, which takes just state, can
            // advance state.index, so the loop relies on it.
            while (state.index < length) {
                val position = state.index
                state.current = chars!![position]
                val shifted = (shift + state.current.code).toChar()
                decoded[position] = shifted
                val decodedChar = try {
                    var method = ReflectionCache.methods[2143533142]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            955 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            79 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val name = decodeMethodName(0, 0, 0)
                        method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[2143533142] = method
                    }
                    (method as Method).invoke(null, shifted.code, rotationKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = decodedChar
                try {
                    var method = ReflectionCache.methods[413938983]
                    if (method == null) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            actionKeyTimeout.compareTo(0L) + 342,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            Drawable.resolveOpacity(0, 0) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[413938983] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A positive rotation moves the first rotation characters to the end: with length 5
            // and rotation 2, ABCDE becomes CDEAB.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                // The reversed copy reads from the far end, and again the cached call on state is
                // what moves state.index forward.
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = decoded[length - position - 1]
                    try {
                        var method = ReflectionCache.methods[413938983]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 343,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[413938983] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decoded = reversed
            }
            return String(decoded)
        }

        // Builds a reflective method name from the byte table.
        private fun decodeMethodName(offset: Int, start: Byte, count: Byte): String {
            // Output length is count * 2 + 1; every call here passes count 0, so a single byte of
            // 121 - offset is produced and the table is never read.
            var position = start * 3 + 4
            val length = count * 2 + 1
            val table = methodNameTable
            var value = 121 - offset
            val decoded = ByteArray(length)
            var index = 0
            if (table == null) {
                // With no table, the start position moves one place on and the first value drops
                // by length.
                position++
                value += -length
            }
            while (true) {
                decoded[index] = value.toByte()
                if (++index == length) {
                    return String(decoded, Charsets.ISO_8859_1)
                }
                // Each further byte subtracts the next table entry from the running value;
                // ISO-8859-1 maps each byte to exactly one char.
                value += -table!![position]
                position++
            }
        }
    }
}
