/*
 * Sends a capture result to a remote service as an authenticated POST and returns the typed
 * ApiResult. send requests a token, builds the request through the RequestBuilder chain and lets
 * buildBody pick the body shape from the image-list setting and the supplied list. The header name
 * and path come from decrypt, which runs blocks of packed ints through sixteen keyed rounds. Those
 * rounds use helper methods found by reflection and cached in ReflectionCache by numeric id, and
 * any failure inside decrypt yields an empty string instead of an exception.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.sdk.capture.CaptureOutput as CaptureResult
import io.unico.sdk.capture.CaptureResponse as SendResponse
import io.unico.sdk.capture.ClientInfoSource as ClientInfoProvider
import io.unico.sdk.capture.HostProvider as ServiceConfig
import io.unico.sdk.capture.ImageListSettings as CaptureSettings
import io.unico.sdk.capture.TokenMapper as TokenResults

class RemoteCaptureSender(
    private val controller: TokenProvider,
    private val focus: RequestBuilder,
    private val locator: ServiceConfig,
    private val reenter: ClientInfoProvider
) : CaptureSender {

    override suspend fun send(
        s: String,
        immersive: CaptureResult,
        list: List<String>
    ): ApiResult<SendResponse> {

        // A token is requested on every call, and nothing in this class stores it between sends.
        val token = TokenResults.tokenOf(controller.requestToken(s))

        // The header name and path are decoded again here with the same arguments as headerKey and
        // endpointPath rather than read from those fields; execute parses the reply into
        // SendResponse.
        return focus.method(HttpMethod.POST)
            .baseUrl(locator.baseUrl())
            .path(decrypt(intArrayOf(), 7).intern())
            .headers(
                mapOf(
                    decrypt(intArrayOf(-1709784712, -656894804, 391868041, 462605347), 5).intern() to token
                )
            ).body(this.buildBody(immersive, list))
            .execute(SendResponse::class.java)
    }

    private fun buildBody(
        immersive: CaptureResult,
        list: List<String>
    ): CaptureBody {

        // Both checks must pass, so with the setting on but an empty list the request still
        // carries only the payload.
        return if (CaptureSettings.current.isImageListEnabled() &&
            list.isNotEmpty()
        ) {
            // The image variant puts the metadata, the client info from the ClientInfoProvider and
            // the list beside the payload.
            ImagesCaptureBody(
                immersive.payload(),
                ImagesCaptureBody.Content(
                    immersive.metadata(),
                    reenter.clientInfo(),
                    list
                )
            )
        } else {
            PayloadCaptureBody(immersive.payload())
        }
    }

    companion object {
        private val NAME_TABLE = byteArrayOf()
        private val KEY = intArrayOf()

        @JvmField
        var headerKey: String = decrypt(intArrayOf(-1709784712, -656894804, 391868041, 462605347), 5).intern()

        @JvmField
        var endpointPath: String = decrypt(intArrayOf(), 7).intern()

        // Strings are kept encrypted and decoded at runtime with helpers loaded through reflection.
        private fun decrypt(data: IntArray, length: Int): String = runCatching {
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            // roundKeys needs at least 18 entries, since the rounds use indexes 0 to 15 and the
            // final step uses 16 and 17; an index error here is absorbed by runCatching.
            val keyLength = transformKey(KEY).size
            val roundKeys = IntArray(keyLength)
            System.arraycopy(transformKey(KEY), 0, roundKeys, 0, keyLength)
            state.index = 0
            while (state.index < data.size) {
                val position = state.index
                val high = data[position]
                val low = data[position + 1]
                // Each int gives two 16-bit chars, high half first, so a pair of ints forms one
                // four-char block.
                block[0] = (high shr 16).toChar()
                block[1] = high.toChar()
                block[2] = (low shr 16).toChar()
                block[3] = low.toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.rotateKey(roundKeys)
                // Each round XORs the left half with one round key, mixes it, gets the new right
                // half from the reflected helper and then swaps the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.mix(state.left)
                    val next = unwrapped {
                        cachedMethod(-1131739624) {
                            (ReflectionCache.loadClass(142, 0.toChar(), 44) as Class<*>)
                                .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        }.invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves swap back and are XORed with the last two keys.
                val finalRight = left xor roundKeys[16]
                state.right = finalRight
                val finalLeft = right xor roundKeys[17]
                state.left = finalLeft
                block[0] = (finalLeft ushr 16).toChar()
                block[1] = finalLeft.toChar()
                block[2] = (finalRight ushr 16).toChar()
                block[3] = finalRight.toChar()
                CipherState.rotateKey(roundKeys)
                val index = state.index
                out[index * 2] = block[0]
                out[index * 2 + 1] = block[1]
                out[index * 2 + 2] = block[2]
                out[index * 2 + 3] = block[3]
                // Moves the state on to the next block.
                unwrapped {
                    cachedMethod(257699308) {
                        (ReflectionCache.loadClass(72, 52498.toChar(), 33) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Only the first length chars are kept; for example four ints give eight chars, and a
            // length of 5 keeps five of them.
            String(out, 0, length)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        /**
         * Each key entry passes through a reflected one-int method whose name comes from
         * decodeName, and the lookup is cached under its id.
         */
        private fun transformKey(key: IntArray): IntArray {
            val result = IntArray(key.size)
            for (i in key.indices) {
                result[i] = unwrapped {
                    cachedMethod(-420434226) {
                        (ReflectionCache.loadClass(2999, 59855.toChar(), 45) as Class<*>)
                            .getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                    }.invoke(null, key[i]) as Int
                }
            }
            return result
        }

        /**
         * The lookup runs only on a cache miss, and the Method is stored so later calls skip
         * reflection.
         */
        private fun cachedMethod(id: Int, lookup: () -> Method): Method {
            var method = ReflectionCache.methods[id]
            if (method == null) {
                method = lookup()
                ReflectionCache.methods[id] = method
            }
            return method as Method
        }

        // Reflection failures are rethrown as their underlying cause.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // When there is no cause, the original throwable is rethrown.
                throw e.cause ?: e
            }

        /**
         * Builds count*4+1 chars: the first code is base*4+104, and each later one subtracts the
         * next NAME_TABLE byte, starting at index offset*2+4. With all-zero arguments the size is
         * 1, so the loop stores 104 and returns before reading the table.
         */
        private fun decodeName(base: Int, count: Byte, offset: Int): String {
            val size = count * 4 + 1
            var tableIndex = offset * 2 + 4
            var value = base * 4 + 104
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                // toByte keeps the low 8 bits, and the mask below maps them back to char codes 0
                // to 255.
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value -= NAME_TABLE[tableIndex]
                tableIndex++
                position++
            }
        }
    }
}
