/*
 * Creates a capture session in two steps: it asks SessionService for a session and takes its
 * token, then runs a POST through the RequestBuilder chain to the configured base URL, with that
 * token as a header value and the return URL in the body. The request path and the header name are
 * not literals; they come from the companion's decode, whose seed argument is derived from
 * platform calls. The companion's init sets nameBytes and key before any decode call. decode looks
 * up its per-character helpers through ReflectionCache on first use and reuses them afterwards.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class SessionRepository(
    private val sessionService: SessionService,
    private val requestBuilder: RequestBuilder,
    private val environmentConfig: EnvironmentConfig,
) : SessionSource {

    override suspend fun createSession(
        externalId: String,
        returnUrl: String
    ): ApiResult<SessionResponse> {
        val createSessionResult = sessionService.createSession(externalId)

        // The second request is still built when the first call fails, and its header then carries
        // the fallback value from extractSessionId.
        val sessionId = extractSessionId(createSessionResult)

        val createSessionParamsResult = requestBuilder.method(HttpMethod.POST)
            .baseUrl(environmentConfig.baseUrl())

        val minVolume = AudioTrack.getMinVolume()
        // The seed is one minus the sign of the minimum volume, so a minimum of 0.0f gives a seed
        // of 1 and a positive minimum gives 0.
        val pathSeed = 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val withPath = createSessionParamsResult.path(decode("", pathSeed).intern())

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The seed is the sign of the fraction plus one, so a zero fraction gives a seed of 1.
        val headerSeed = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1
        val sessionParams = withPath
            .headers(mapOf(decode("", headerSeed).intern() to sessionId))
            .body(CreateSessionBody(returnUrl))

        return sessionParams.execute(SessionResponse::class.java)
    }

    /**
     * This returns an empty string when the result has no data or the token is null, so
     * createSession never receives null here.
     */
    private fun extractSessionId(result: ApiResult<SessionResponse>): String =
        result.dataOrNull()?.sessionToken() ?: ""

    companion object {
        private var nameBytes: ByteArray? = null
        private var key: Long = 0L

        @JvmField
        val PRIMARY_TEXT: String

        @JvmField
        val SECONDARY_TEXT: String

        /**
         * The order matters: decode reads key and methodName reads nameBytes, so both must be set
         * before either text constant is computed.
         */
        init {
            initNameBytes()
            resetKey()
            PRIMARY_TEXT = decode("", TextUtils.indexOf("", "") + 1).intern()
            SECONDARY_TEXT = decode("", Drawable.resolveOpacity(0, 0) + 1).intern()
        }

        @JvmStatic
        fun resetKey() {
            key = 3702325842305258300L
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
        }

        // Decodes an obfuscated string literal; each character is transformed through reflectively loaded helpers.
        private fun decode(encoded: String?, seed: Int): String {
            val chars: CharArray? = encoded?.toCharArray()
            val state = DecodeState()
            // Each output character at index 4 and above is rewritten in place, and the first four
            // characters serve only as mixing material.
            val decoded = DecodeState.unpack(key xor 0x9e339bfded3e5b77uL.toLong(), chars, seed)
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                state.offset = index - 4
                // Each character is XORed with one of the four leading characters in rotation; for
                // example, index 6 is mixed with index 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val currentKey = key
                try {
                    val cache = ReflectionCache.cache
                    // The method is resolved once and then stored under a fixed integer key, so
                    // later characters and later calls skip the reflection lookup.
                    var transform = cache[1091062713]
                    if (transform == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            3162 - View.resolveSize(0, 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 38
                        ) as Class<*>
                        transform = owner.getMethod(
                            methodName(0, 0, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[1091062713] = transform
                    }
                    decoded[index] = (transform as Method).invoke(null, mixed, offset, currentKey) as Char

                    var advance = cache[27327316]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            3354 - TextUtils.getCapsMode("", 0, 0),
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 54
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // This unwraps the cause so that callers see the helper's own exception
                    // instead of the reflective wrapper around it.
                    throw e.cause ?: e
                }
            }
            // The four leading characters are dropped, so the returned string is shorter than the
            // unpacked array by four.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds the name of the reflectively looked-up transform method.
        private fun methodName(first: Int, second: Int, third: Int): String {
            val source = nameBytes
            // With the arguments (0, 0, 0), the length is 1 and the start value is 106. The loop
            // writes that single byte and returns before it ever reads from the source array.
            val length = second * 2 + 1
            var value = 106 - first * 2
            var position = 3 - third * 3
            val result = ByteArray(length)
            var written = -1
            val last = length - 1
            if (source == null) {
                value += position
                written = -1
            }
            while (true) {
                written++
                result[written] = value.toByte()
                position++
                if (written == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += source!![position]
            }
        }
    }
}
