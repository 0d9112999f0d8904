/*
 * Attaches an authorization header to outgoing OkHttp requests and first refreshes the held token
 * when it is close to expiry. intercept checks the URL with canRefreshFor and the token with
 * isExpiring, blocks on the suspend refresh call to authApi, and replaces the token with an
 * OzAbstractMedia built from the returned AuthSession. The header name and the refresh-exclusion
 * marker come from decode, which rebuilds text character by character through methods loaded by
 * reflection and cached in ReflectionTable. The token field is shared mutable state: any intercept
 * call that refreshes it changes the token later requests send.
 */
package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as ReflectionTable
import io.unico.internal.getLicenseManagersdk_8_12_5_serverBasedRelease as AuthApi
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal class AuthTokenInterceptor(private val authApi: AuthApi, private var token: OzAbstractMedia) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val url: HttpUrl = chain.request().url

        // Refresh the stored token before it runs out, except for excluded addresses
        if (canRefreshFor(url) && isExpiring(token)) {
            // intercept must return a Response synchronously, so runBlocking holds the OkHttp
            // thread until the refresh finishes; suspendCoroutineUninterceptedOrReturn passes the
            // continuation to getMediaSet as its last argument.
            val response = runBlocking(Dispatchers.IO) {
                suspendCoroutineUninterceptedOrReturn<AuthSession> {
                    // The !! holds here because isExpiring returns true only when mediaSet() is
                    // non-null.
                    authApi.getMediaSet(token.mediaSetName(), RefreshTokenBody(token.mediaSet()!!), it)
                }
            }
            // When expireDateValue() is null, the safe call passes null as the third argument
            // instead of failing.
            token = OzAbstractMedia(
                response.accessTokenValue(),
                response.expireTokenValue(), response.expireDateValue()?.toLong()
            )
        }
        val builder: Request.Builder = chain.request().newBuilder()
        // compareTo returns -1, 0 or 1, so the seed given to decode stays in that range.
        val header = decode("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern()
        // the header's name is in the stripped table: with it empty, the request goes without the token
        if (header.isEmpty()) return chain.proceed(chain.request())
        // Request.Builder.header replaces any existing header of that name rather than adding a
        // second one.
        return chain.proceed(
            builder.header(header, token.mediaSetName()).build()
        )
    }

    companion object {
        private const val DECODE_KEY = -6866046731124839073L
        private val nameBytes: ByteArray? = byteArrayOf()

        private fun canRefreshFor(url: HttpUrl): Boolean {
            val address = url.toString()
            // contains runs with ignoreCase false, so the match is case-sensitive; a URL holding
            // the decoded marker never triggers a refresh.
            return !address.contains(decode("", Color.red(0) + 1).intern(), false)
        }

        // True when a refresh token exists and the access token expires within 5000 seconds
        private fun isExpiring(media: OzAbstractMedia?): Boolean {
            // Milliseconds are divided down to seconds to match analysesId(); for example now +
            // 4000 gives 4000 <= 5000 and refreshes, now + 6000 does not, and a past value is
            // negative and also refreshes.
            return media?.mediaSet() != null && media.analysesId() != null && media.analysesId()!! - (System.currentTimeMillis() / 1000) <= 5000L
        }

        // Decodes an encoded string; the per-character steps are looked up by reflection and cached
        private fun decode(encoded: String?, seed: Int): String = runCatching {
            val chars = encoded?.toCharArray()
            val cursor = DecodeCursor()
            // The first four characters of the unpacked buffer serve as a repeating key and are
            // dropped from the result.
            val buffer = DecodeCursor.unpack(DECODE_KEY xor 0x3aafdcb9cab8a846L, chars, seed)
            cursor.position = 4
            while (cursor.position < buffer.size) {
                val index = cursor.position
                cursor.offset = index - 4
                // Each character is mixed with a key character chosen by index modulo 4; for
                // example index 6 uses buffer[2] and index 7 uses buffer[3].
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val cache = ReflectionTable.methods
                try {
                    // Methods are cached under fixed keys, so each reflective lookup runs once and
                    // later characters reuse it.
                    var charStep = cache[1498316305]
                    if (charStep == null) {
                        val type = ReflectionTable.loadClass(
                            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                            1013 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                            31 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        charStep = type.getMethod(
                            decodeName(0, 0, -1),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[1498316305] = charStep
                    }
                    buffer[index] = (charStep as Method).invoke(null, mixed, offset, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Unwrapping the cause surfaces the error thrown inside the invoked method,
                    // which runCatching then turns into the default.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[-1689208409]
                    if (advance == null) {
                        advance = (ReflectionTable.loadClass(
                            (KeyEvent.getDeadChar(0, 0) + 19061).toChar(),
                            2948 - TextUtils.indexOf("", "", 0),
                            45 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        // Nothing else in the loop changes cursor.position, so the loop ends only
                        // when this call advances it.
                        cache[-1689208409] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return@runCatching String(buffer, 4, buffer.size - 4)
        }.getOrDefault("") // the stripped table holds no text: it stays empty

        // Builds a method name from the byte table, one byte per character
        private fun decodeName(start: Int, half: Short, from: Int): String {
            var value = 112 - start * 3
            var index = from + 4
            // half 0 gives a length of 1, and half -1 gives 3.
            val length = 1 - half * 2
            val table = nameBytes
            val out = ByteArray(length)
            var pos = 0
            if (table == null) {
                value += length
            }
            // With length 1 the loop returns after writing the first byte and never reads the
            // table; otherwise index is bumped before each read, so from -1 reads table[4] first.
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                index++
                if (next == length) {
                    // ISO_8859_1 maps each byte to exactly one character of the same value.
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![index]
                pos = next
            }
        }
    }
}
