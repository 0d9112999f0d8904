/*
 * Submits a capture request and returns its typed ApiResult. It fetches a token from the token
 * provider and builds a POST to the host provider's base URL with a fixed path and a header
 * carrying that token. The JSON body lists the value of every capture type. If getting the token
 * fails, the error goes to the error reporter and an empty token is used, so the request is still
 * built and sent. The header name, path, error code and message are companion constants decoded
 * when the class is first initialized, so those decoders run before any request is built.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ClassCache
import io.unico.sdk.capture.CaptureSubmitRepository as CaptureRepository
import io.unico.sdk.capture.ErrorReport as StartDefaultError
import io.unico.sdk.capture.TokenProvider as TokenRepository

/**
 * Default implementation of [CaptureRepository].
 */
internal class RemoteCaptureRepository(
    private val requestBuilder: RequestBuilder,
    private val hostProvider: HostProvider,
    private val start: TokenRepository,
    private val errorReporter: ErrorReporter,
) : CaptureRepository {

    /**
     * Takes a token for s, then chains the request builder in a fixed order: method, base URL,
     * path, headers, default headers, JSON body, then execute. The result of execute is returned
     * as is.
     */
    override suspend fun submit(
        s: String
    ): ApiResult<CaptureResponse> {
        val token = extractToken(start.requestToken(s))
        val manifest = requestBuilder.method(
            HttpMethod.POST
        ).baseUrl(
            hostProvider.baseUrl()
        )
        val ocrPackage = manifest.path(PATH)
        val response = ocrPackage.headers(mapOf(HEADER_KEY to token)).withDefaultHeaders()
        // The body carries value() of each CaptureType, in the order values() returns them.
        val mediaTypeString = CaptureType.values().map { it.value() }
        val task = response.body(
            Document(mediaTypeString), ContentType.JSON
        ).execute(CaptureResponse::class.java)
        return task
    }

    private fun extractToken(
        result: ApiResult<TokenResponse>
    ): String {
        // The cast throws when result is not a Success, and value() or token() may throw too.
        // Every such exception is reported with ERROR_CODE and ERROR_MESSAGE, and let turns the
        // report into "" so a String is still returned.
        return try {
            (result as ApiResult.Success<TokenResponse>).value().token()
        } catch (e: Exception) {
            errorReporter.report(
                StartDefaultError(e, ErrorCode(ERROR_CODE, ERROR_MESSAGE))
            ).let { "" }
        }
    }

    /**
     * Companion properties initialize from top to bottom. The keys and byte tables must stay above
     * the decoded constants, or the decoders would read them before they are set.
     */
    private companion object {

        private val nameBytes: ByteArray = byteArrayOf()

        /**
         * longKey, intKey and charKey are each XORed with KEY_MASK and folded into every character
         * decodeChars produces.
         */
        private val longKey = -6129937771644565400L

        private val intKey = -1309408591

        private val charKey = '\u4868'

        /**
         * decodeBlocks turns each entry into a round key and reads keys 0 to 17, so the derived
         * array needs at least 18 entries.
         */
        private val blockKey: IntArray = intArrayOf()

        // 0xaaee161311e04868 as a signed long.
        private const val KEY_MASK = -0x5511e9ecee1fb798L

        const val EMPTY_VALUE = ""

        /**
         * Color.alpha(0) is 0, so the decoded text is cut to 28 chars. intern() makes equal
         * strings share one instance.
         */
        val ERROR_MESSAGE = decodeBlocks(intArrayOf(), 28 - Color.alpha(0)).intern()

        /**
         * Every argument comes from an Android call on zero or empty input. For example,
         * getPackedPositionChild(0L) gives -1 for a group position, so the mask is char 0.
         */
        val ERROR_CODE = decodeChars(
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getScrollBarSize() shr 8,
            "",
            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
            ""
        ).intern()

        /**
         * Color.blue(0) is 0, so the mask char here is 59462.
         */
        val HEADER_KEY = decodeChars(
            "\u0000\u0000\u0000\u0000",
            -1272224870 - View.resolveSize(0, 0),
            "",
            (Color.blue(0) + 59462).toChar(),
            ""
        ).intern()

        val PATH = decodeChars(
            "\u0000\u0000\u0000\u0000",
            Color.red(0) + 550293166,
            "",
            (Gravity.getAbsoluteGravity(0, 0) + 25372).toChar(),
            ""
        ).intern()

        // Reflective calls report failures wrapped; the original cause is rethrown.
        private inline fun <T> unwrapInvocation(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException. Rethrowing
                // its cause gives callers the original exception; when there is no cause, e itself
                // is thrown.
                throw e.cause ?: e
            }

        // Looks up a method of a runtime-loaded class, caching it under the given key.
        private fun cachedMethod(
            key: Int,
            classId: Int,
            classKey: Char,
            classSize: Int,
            name: String,
            vararg parameterTypes: Class<*>
        ): Method {
            // Each key must always name the same class and method, since a lookup under a known
            // key returns the cached Method without checking the other arguments.
            val cache = ClassCache.methodCache
            var method = cache[key]
            if (method == null) {
                // On a miss the class comes from ReflectionCache.loadClass, and getMethod finds
                // only public methods. The Method is stored so later calls skip the lookup.
                method = (ClassCache.loadClass(classId, classKey, classSize) as Class<*>)
                    .getMethod(name, *parameterTypes)
                cache[key] = method
            }
            return method as Method
        }

        // Decodes a string stored as characters mixed with the key constants.
        private fun decodeChars(seed: String, offset: Int, data: String, mask: Char, key: String): String {
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val state = ErrorBio()
            // The working copies are changed on every step, so the arrays built from the arguments
            // stay untouched.
            val keyCopy = keyChars.copyOf()
            val seedCopy = seedChars.copyOf()
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            seedCopy[2] = (seedCopy[2].code + offset).toChar()
            val out = CharArray(dataChars.size)
            state.index = 0
            // Each step asks two loaded methods for the indexes first and second and a third to
            // update state. A fourth produces a char stored back into seedCopy. The key char at
            // index % 4 means key needs at least four chars.
            while (state.index < dataChars.size) {
                val first = unwrapInvocation {
                    cachedMethod(
                        1654971293,
                        Color.green(0) + 1093,
                        (SystemClock.uptimeMillis().sign + 13106).toChar(),
                        101 - View.MeasureSpec.getSize(0),
                        decodeName(0, 0, 6),
                        Any::class.java
                    ).invoke(null, state) as Int
                }
                val second = unwrapInvocation {
                    cachedMethod(
                        1611408395,
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 105,
                        (35617 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 38,
                        "",
                        Any::class.java
                    ).invoke(null, state) as Int
                }
                val scaled = keyCopy[state.index % 4].code * 32718
                val seedChar = seedCopy[first]
                unwrapInvocation {
                    cachedMethod(
                        -1984982868,
                        1572 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (TextUtils.indexOf("", '0') + 1).toChar(),
                        50 - ((Process.getThreadPriority(0) + 20) shr 6),
                        decodeName(0, 0, 7),
                        Any::class.java,
                        Int::class.java,
                        Int::class.java
                    ).invoke(null, state, scaled, seedChar.code)
                }
                val scaledSecond = keyCopy[second].code * 32718
                val seedCharSecond = seedCopy[first]
                val next = unwrapInvocation {
                    cachedMethod(
                        -926706974,
                        TextUtils.indexOf("", '0', 0, 0) + 413,
                        (-1 - MotionEvent.axisFromString("")).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 44,
                        decodeName(0, 0, 5),
                        Int::class.java,
                        Int::class.java
                    ).invoke(null, scaledSecond, seedCharSecond.code) as Char
                }
                seedCopy[second] = next
                // The char the state now holds is written into keyCopy, so each output position
                // depends on all earlier ones.
                val current = state.outputChar
                keyCopy[second] = current
                val position = state.index
                // The data char is XORed with that state char and the three unmasked keys,
                // narrowed to long, int and char widths. toInt().toChar() keeps the low 16 bits.
                val mixed = (current.code xor dataChars[position].code).toLong() xor
                    (longKey xor KEY_MASK) xor
                    (intKey.toLong() xor KEY_MASK).toInt().toLong() xor
                    (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                out[position] = mixed.toInt().toChar()
                // The loaded methods read state.index, so it must be set before the calls on the
                // next step.
                state.index = position + 1
            }
            return String(out)
        }

        // Decodes a string stored as pairs of ints run through a 16-round Feistel network.
        private fun decodeBlocks(data: IntArray, length: Int): String {
            // Each pair of ints is one block of four 16-bit chars, so data.size must be even and
            // out holds two chars per int.
            val state = FeistelState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            // Round keys are computed once per call from blockKey through a loaded method.
            val roundKeys = IntArray(blockKey.size)
            for (i in blockKey.indices) {
                roundKeys[i] = unwrapInvocation {
                    cachedMethod(
                        -420434226,
                        2999 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (SystemClock.uptimeMillis().sign + 59854).toChar(),
                        45 - ExpandableListView.getPackedPositionType(0L),
                        decodeName(0, 0, 0),
                        Int::class.java
                    ).invoke(null, blockKey[i]) as Int
                }
            }
            state.index = 0
            // state.index is not advanced in this method. The loop ends only through the change
            // the call after each block makes to state.
            while (state.index < data.size) {
                val index = state.index
                val high = data[index]
                block[0] = (high shr 16).toChar()
                block[1] = high.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverseKey runs on roundKeys before the rounds and again after each block's
                // output is taken, so it runs twice per block.
                FeistelState.reverseKey(roundKeys)
                // Each round XORs left with its round key, mixes it, and gets the new right half
                // from a loaded method. The old right half becomes left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = FeistelState.mix(state.left)
                    val next = unwrapInvocation {
                        cachedMethod(
                            -1131739624,
                            141 - Process.getGidForName(""),
                            KeyEvent.keyCodeFromString("").toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44,
                            "",
                            Any::class.java,
                            Int::class.java,
                            Any::class.java,
                            Any::class.java
                        ).invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the 16 rounds the halves are swapped and XORed with round keys 16 and 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                FeistelState.reverseKey(roundKeys)
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                unwrapInvocation {
                    cachedMethod(
                        257699308,
                        TextUtils.getTrimmedLength("") + 72,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 52498).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 33,
                        "",
                        Any::class.java,
                        Any::class.java
                    ).invoke(null, state, state)
                }
            }
            // Only the first length chars are kept, so length must not exceed data.size * 2.
            return String(out, 0, length)
        }

        // Decodes a method name from the running sums of nameBytes.
        private fun decodeName(shift: Int, count: Int, start: Int): String {
            // Writes count * 4 + 1 bytes. With count 0 the size is 1, so only start + 104 is
            // written and nameBytes is never read.
            val size = count * 4 + 1
            val source = nameBytes
            var position = 4 - shift * 3
            var value = start + 104
            val bytes = ByteArray(size)
            var written = 0
            while (true) {
                // Each byte is the running sum truncated to 8 bits. The and 0xFF below maps it to
                // a char from 0 to 255.
                bytes[written++] = value.toByte()
                if (written == size) {
                    return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                // Later bytes add the nameBytes entries one by one, starting at index 4 - shift *
                // 3.
                value += source[position]
                position++
            }
        }
    }
}
