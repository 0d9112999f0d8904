/*
 * Fetches capture settings with an HTTP GET and turns the response body into a CaptureSettings
 * value wrapped in ApiResult. fetchSettings builds the request from the environment's base URL, a
 * path produced by decrypt, and the caller's headers. Each nullable part of the body falls back to
 * a default through the companion helpers. Any Exception is sent to errorReporter with an
 * ErrorOrigin whose two names also come from decrypt, and then a Failure is returned. decrypt
 * keeps per-call state in a CipherState and shares ReflectionCache.methods across calls, so each
 * reflective helper is resolved once and then reused.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.CaptureConfig as CaptureSettings

/**
 * Implements ConfigSettingsDataSource using three collaborators: request runs the HTTP call,
 * environment supplies the base URL, and errorReporter receives failures.
 */
internal class RemoteSettingsDataSource(
    private val request: HttpRequest,
    private val environment: EnvironmentProvider,
    private val errorReporter: ErrorReporter,
) : ConfigSettingsDataSource {

    private companion object {

        /**
         * Byte steps that methodName subtracts, one per generated byte after the first.
         */
        private val METHOD_NAME_TABLE = byteArrayOf()

        /**
         * The four CIPHER constants below are combined only in the last XOR step of decrypt, and
         * CIPHER_MASK is folded into each of the other three.
         */
        private const val CIPHER_LONG = 7972329041667300809L

        private const val CIPHER_INT = 299911272

        private const val CIPHER_CHAR = '\u4868'

        private val CIPHER_MASK = 0xaaee161311e04868uL.toLong()

        /**
         * Computed once when the companion initializes, with decrypt arguments taken from platform
         * static calls at runtime.
         */
        private val SOURCE_NAME: String = decrypt(
            "",
            View.resolveSize(0, 0),
            "",
            KeyEvent.normalizeMetaState(0).toChar(),
            ""
        ).intern()

        private val SCOPE_NAME: String = decrypt(
            "",
            1073770293 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            "",
            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
            ""
        ).intern()

        private val ACTION_NAME: String = decrypt(
            "",
            TextUtils.indexOf("", '0', 0, 0) + 1,
            "",
            View.getDefaultSize(0, 0).toChar(),
            ""
        ).intern()

        /**
         * Maps each item to a TextPair of its key and value in item order, and a null anywhere in
         * the body, options, group or items chain gives an empty list.
         */
        private fun toEntries(body: SettingsDto.Body?): List<CaptureSettings.TextPair> {
            return body?.options()?.group()?.items()?.map {
                CaptureSettings.TextPair(
                    it.key(),
                    it.value()
                )
            } ?: emptyList()
        }

        /**
         * Treats a missing Boolean as false, so absent options and flags read as off.
         */
        private fun isTrue(b: Boolean?): Boolean {
            return b ?: false
        }

        /**
         * Each of the three flags defaults to false on its own, so one missing flag does not
         * affect the others.
         */
        private fun toFlags(body: SettingsDto.Body?): CaptureSettings.Flags {
            return CaptureSettings.Flags(
                isTrue(body?.flags()?.active()),
                isTrue(body?.flags()?.strict()),
                isTrue(body?.flags()?.verbose())
            )
        }

        /**
         * A null body or a null timeout both give 300L, and any value present, including zero, is
         * used as it is.
         */
        private fun timeoutOf(body: SettingsDto.Body?): Long {
            return body?.timeout() ?: 300L
        }

        // String cipher: its helper methods are resolved reflectively and cached by key.
        private fun decrypt(key: String, shift: Int, data: String, mask: Char, seed: String): String {
            val seedChars = seed.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val state = CipherState()
            // The loop below changes these working copies, so the caller's strings stay untouched.
            val working = seedChars.copyOf()
            val keyWorking = keyChars.copyOf()
            working[0] = (working[0].code xor mask.code).toChar()
            keyWorking[2] = (keyWorking[2].code + shift).toChar()
            val output = CharArray(dataChars.size)
            state.index = 0
            // Produces exactly one output char for each char of data.
            while (state.index < dataChars.size) {
                try {
                    val cache = ReflectionCache.methods
                    // The first call loads the class and resolves the method, then stores it under
                    // this integer key, and later iterations and later decrypt calls reuse it.
                    var keyPositionMethod = cache[1654971293]
                    if (keyPositionMethod == null) {
                        val type = ReflectionCache.loadClass(
                            1094 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 13107).toChar(),
                            101 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                        ) as Class<*>
                        keyPositionMethod = type.getMethod(methodName(1, 0, -1), Any::class.java)
                        cache[1654971293] = keyPositionMethod
                    }
                    // Called as a static method with the shared state, and the returned Int
                    // indexes keyWorking.
                    val keyPosition = (keyPositionMethod as Method).invoke(null, state) as Int

                    var swapPositionMethod = cache[1611408395]
                    if (swapPositionMethod == null) {
                        swapPositionMethod = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 105,
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 35617).toChar(),
                            Color.rgb(0, 0, 0) + 16777253
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = swapPositionMethod
                    }
                    // This second index picks the slot in both working and keyWorking that is
                    // rewritten at the end of this iteration.
                    val swapPosition = (swapPositionMethod as Method).invoke(null, state) as Int

                    // Index modulo 4 means only the first four working chars feed this product,
                    // whatever the seed length.
                    val rotated = working[state.index % 4].code * 32718
                    val keyChar = keyWorking[keyPosition]
                    var advanceMethod = cache[-1984982868]
                    if (advanceMethod == null) {
                        val type = ReflectionCache.loadClass(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 1572,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            PointF.length(0.0f, 0.0f).compareTo(0.0f) + 50
                        ) as Class<*>
                        advanceMethod = type.getMethod(
                            methodName(0, 0, -1),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, rotated, keyChar.code)

                    val mixed = working[swapPosition].code * 32718
                    val mixedKeyChar = keyWorking[keyPosition]
                    var replaceMethod = cache[-926706974]
                    if (replaceMethod == null) {
                        val type = ReflectionCache.loadClass(
                            412 - (Process.myTid() shr 22),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 44
                        ) as Class<*>
                        replaceMethod = type.getMethod(
                            methodName(2, 0, -1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = replaceMethod
                    }
                    // The returned char replaces the key char at swapPosition, so later iterations
                    // read a key that changes as it runs.
                    val replaced = (replaceMethod as Method).invoke(null, mixed, mixedKeyChar.code) as Char

                    keyWorking[swapPosition] = replaced
                    // Writing state.current back into working lets each output char depend on the
                    // ones before it.
                    working[swapPosition] = state.current
                    val current = state.current
                    val position = state.index
                    // The output char is state.current XOR the input char XOR three
                    // constant-derived terms, truncated to 16 bits by toChar.
                    output[position] = (
                        (current.code xor dataChars[position].code).toLong()
                            xor (CIPHER_LONG xor CIPHER_MASK)
                            xor (CIPHER_INT.toLong() xor CIPHER_MASK).toInt().toLong()
                            xor (CIPHER_CHAR.code.toLong() xor CIPHER_MASK).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                    // Advances only after the output slot is written, so a thrown exception leaves
                    // the remaining output unfilled.
                    state.index = position + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps a callee's exception in InvocationTargetException, so
                    // its cause is rethrown to surface the real error.
                    throw e.cause ?: e
                }
            }
            return String(output)
        }

        /**
         * Builds a string of length * 4 + 1 chars that starts at 111 - start and steps by table
         * bytes read from offset + 5 onward.
         */
        private fun methodName(start: Int, length: Int, offset: Int): String {
            // With length 0 the size is 1, so the loop writes only the first byte and returns
            // before reading the table.
            val size = length * 4 + 1
            var position = offset + 4
            var value = 111 - start
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                // Truncates to a byte, so the running value wraps outside -128..127.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value -= METHOD_NAME_TABLE[position]
                index++
            }
        }
    }

    /**
     * The chain runs in a fixed order: method, baseUrl, path, headers, prepare, then execute with
     * the body type to deserialize.
     */
    override suspend fun fetchSettings(map: Map<String, String>): ApiResult<CaptureSettings> {
        return try {
            request.method(HttpMethod.GET)
                .baseUrl(environment.baseUrl())
                .path(
                    decrypt(
                        "",
                        ViewConfiguration.getMaximumFlingVelocity() shr 16,
                        "",
                        (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                        ""
                    ).intern()
                )
                .headers(map)
                .prepare()
                .execute(SettingsDto.Body::class.java)
                .let { response ->
                    ApiResult.Success(
                        CaptureSettings(
                            response.dataOrNull()?.let { body ->
                                SettingsDto.Body.dispatch(
                                    arrayOf<Any?>(body),
                                    -1501549598,
                                    1501549598,
                                    System.identityHashCode(body)
                                ) as String?
                            } ?: "",
                            response.dataOrNull()?.label() ?: "",
                            isTrue(
                                response.dataOrNull()?.options()?.enabled()
                            ),
                            isTrue(
                                response.dataOrNull()?.options()?.required()
                            ),
                            isTrue(
                                response.dataOrNull()?.options()?.visible()
                            ),
                            toEntries(
                                response.dataOrNull()
                            ),
                            timeoutOf(
                                response.dataOrNull()
                            ),
                            toFlags(
                                response.dataOrNull()
                            )
                        )
                    )
                }
        } catch (e: Exception) {
            // Reporting happens before the Failure is built, so each caught exception reaches
            // errorReporter exactly once.
            errorReporter.report(
                ErrorEvent(
                    e,
                    ErrorOrigin(
                        decrypt(
                            "",
                            1073770292 - TextUtils.lastIndexOf("", '0', 0, 0),
                            "",
                            (ViewConfiguration.getScrollFriction().compareTo(0.0f) - 1).toChar(),
                            ""
                        ).intern(),
                        decrypt(
                            "",
                            View.MeasureSpec.getMode(0),
                            "",
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            ""
                        ).intern()
                    )
                )
            )
            // Returns the same ApiError whatever the cause, and the exception itself goes only to
            // errorReporter.
            ApiResult.Failure(ApiError("", 73300))
        }
    }
}
