/*
 * Runs a SecureRequest by wrapping its body content in a CryptoRequest, passing that to the
 * injected RequestEncoder's buildEnvelope, and parsing the returned text with Gson into the
 * requested type. Any exception becomes a Failure whose message text is produced by decryptString.
 * The companion holds mutable counters that execute, the init block and decryptString update
 * modulo 128, plus key state set during init. decryptString and decodeName rebuild strings at run
 * time, reaching per-character transforms through methods looked up by reflection and cached in
 * ReflectionCache under integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import java.lang.reflect.Method
import java.lang.reflect.Type
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader

internal class SecureRequestExecutor(
    private val payloadProcessor: RequestEncoder
) {
    //region Public Methods

    fun <T> execute(
        request: SecureRequest,
        responseType: Type
    ): RequestResult<T> {

        val result: RequestResult<T> = try {
            val config = payloadProcessor
            val json = request.body().content()

            // buildEnvelope receives the raw body content, and its string result, not the original
            // JSON, is what gets parsed as the response.
            val encrypted = config.buildEnvelope(CryptoRequest(json))

            // A new Gson is built per call. Malformed text from buildEnvelope makes fromJson
            // throw, which lands in the catch below.
            val gson = Gson()
            val data = gson.fromJson<T>(encrypted, responseType)

            RequestResult.Success(data)

        } catch (e: Exception) {

            // decryptString reports its output through this one-element array rather than a return
            // value. Element 0 is then cast to String, and intern makes equal messages share one
            // instance.
            val messageHolder = arrayOfNulls<Any>(1)
            // The arguments are computed from platform calls that are constant in practice. For
            // example, lastIndexOf on an empty string gives -1, so the length is 21. The tap
            // timeout shifted right by 16 is 0 for any value below 65536, so the offset is 250.
            // The pid shifted right by 22 is 0 for any pid below 2^22, so the rotation is 2.
            decryptString(true, (android.os.Process.myPid() shr 22) + 2, "",
                TextUtils.lastIndexOf("", '0', 0) + 22, 250 - (ViewConfiguration.getTapTimeout() shr 16), messageHolder)
            val message = (messageHolder[0] as String).intern()
            // Returning from inside the catch skips the callState update below, so only successful
            // calls advance it.
            return RequestResult.Failure(RequestError(message))
        }
        // callState becomes (callParity + 113) % 128. For example, with callParity 1 as set in
        // init, step is 114 and callState becomes 114.
        val step = callParity + 113
        callState = step % 128
        return result
    }

    //endregion

    companion object {
        /**
         * Byte table read by decodeName. initNameKeys sets it together with nameKeySeed.
         */
        private var nameKeys: ByteArray? = null
        private var nameKeySeed = 0
        /**
         * Passed as the second argument to the reflected per-character method in decryptString.
         * resetCharKey sets its value.
         */
        private var charKey = 0

        // Control-flow counters mixed into the obfuscated branches
        private var flowState = 0
        private var flowParity = 0
        /**
         * callState and callParity are updated by execute and the init block; flowState and
         * flowParity are updated by decryptString.
         */
        private var callState = 0
        private var callParity = 0

        /**
         * Filled once in the init block with the output of decryptString.
         */
        @Deprecated("")
        @JvmField
        var label: String

        /**
         * resetCharKey must run before decryptString, because every character in decryptString's
         * first loop is passed to the reflected method together with charKey.
         */
        init {
            initNameKeys()
            flowState = 0
            flowParity = 1
            callState = 0
            callParity = 1
            resetCharKey()
            // The rotation is 2 for any long-press timeout below 65536 ms. The length is 21 once
            // elapsedRealtime is positive, since its sign plus 20 is used. The offset is 250,
            // because the trimmed length of an empty string is 0.
            val rotation = (ViewConfiguration.getLongPressTimeout() shr 16) + 2
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val length = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 20
            val offset = 250 - TextUtils.getTrimmedLength("")
            val labelHolder = arrayOfNulls<Any>(1)
            decryptString(true, rotation, "", length, offset, labelHolder)
            label = (labelHolder[0] as String).intern()
            // With callState 0, exitStep is 21, so callParity becomes 21 and the odd value skips
            // the throw.
            val exitStep = callState + 21
            callParity = exitStep % 128
            if (exitStep % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun resetCharKey() {
            charKey = -1987507918
        }

        @JvmStatic
        fun initNameKeys() {
            nameKeys = byteArrayOf()
            nameKeySeed = 35
        }

        // Decodes an encoded string literal; the decoded text is stored in result[0]
        private fun decryptString(reverse: Boolean, rotation: Int, encrypted: String?, length: Int, offset: Int, result: Array<Any?>) {
            // flowParity receives (flowState + 95) % 128. For example, with flowState 0 it gets
            // 95, whose odd value passes the check below.
            val entry = flowState + 95
            var parity = entry % 128
            flowParity = parity
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // A null input leaves source null, and the loop below dereferences it with !!, so
            // encrypted must be non-null whenever length is positive.
            val source: CharArray?
            if (encrypted == null) {
                source = null
            } else {
                parity += 117
                flowState = parity % 128
                if (parity % 2 == 0) {
                    source = encrypted.toCharArray()
                } else {
                    source = encrypted.toCharArray()
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val trap = 8 / 0
                }
            }
            // DecryptionState carries the loop index and the current character. The loop body
            // never increments state.index itself, so the loop ends only if the reflected call
            // taking (state, state) advances it.
            val state = DecryptionState()
            var chars = CharArray(length)
            state.index = 0
            val loopEntry = flowParity + 35
            flowState = loopEntry % 128
            while (state.index < length) {
                val index = state.index
                state.currentChar = source!![index]
                // Each character is first raised by offset, then passed with charKey to a
                // reflected static method taking two ints, whose Char result replaces it.
                chars[index] = (offset + state.currentChar.code).toChar()
                try {
                    // Each reflected method is looked up once and stored in ReflectionCache under
                    // a fixed integer key. Later calls reuse the cached Method without loading the
                    // class again.
                    var method = ReflectionLoader.methodCache.get(2143533142)
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(KeyEvent.normalizeMetaState(0) + 954,
                            TextUtils.getOffsetBefore("", 0).toChar(), 78 - TextUtils.indexOf("", '0')) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameHolder)
                        method = loaded.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionLoader.methodCache.put(2143533142, method)
                    }
                    chars[index] = (method as Method).invoke(null, chars[index].code, charKey) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exception in InvocationTargetException, so
                    // the cause is rethrown to surface the original error.
                    throw e.cause ?: e
                }
                try {
                    var method = ReflectionLoader.methodCache.get(413938983)
                    if (method == null) {
                        method = (ReflectionLoader.loadClass((ViewConfiguration.getEdgeSlop() shr 16) + 343,
                            View.resolveSizeAndState(0, 0, 0).toChar(), View.getDefaultSize(0, 0) + 35) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(413938983, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A positive rotation rotates the array left by that many places. For example, with
            // length 5 and rotation 2, abcde becomes cdeab. A rotation larger than length makes
            // arraycopy throw IndexOutOfBoundsException.
            if (rotation > 0) {
                val rotateEntry = flowParity + 123
                flowState = rotateEntry % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val step = flowState + 115
                    flowParity = step % 128
                    if (step % 2 != 0) {
                        // Character i of the mirrored copy is taken from position length - i - 1,
                        // so abc becomes cba. Stepping state.index again depends on the reflected
                        // call that follows.
                        reversed[index] = chars[length - index - 1]
                        try {
                            var method = ReflectionLoader.methodCache.get(413938983)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                method = (ReflectionLoader.loadClass(View.getDefaultSize(0, 0) + 343,
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                    35 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                                ReflectionLoader.methodCache.put(413938983, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        reversed[index] = chars[length / index - 0]
                        try {
                            var method = ReflectionLoader.methodCache.get(413938983)
                            if (method == null) {
                                method = (ReflectionLoader.loadClass(343 - TextUtils.indexOf("", "", 0),
                                    (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 35) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                                ReflectionLoader.methodCache.put(413938983, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                val reverseExit = flowParity + 93
                flowState = reverseExit % 128
                chars = reversed
            }
            // The final text goes to result[0] after four steps in this order: the offset shift,
            // the per-character transform, the rotation and the reversal.
            result[0] = String(chars)
        }

        // Builds a reflected method name from nameKeys; the text is stored in result[0]
        private fun decodeName(count: Int, valueSeed: Short, indexSeed: Short, result: Array<Any?>) {
            var value = 121 - valueSeed * 4
            var keyIndex = 3 - indexSeed * 2
            val keys = nameKeys
            val size = count * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // When keys is null, the starting value is lowered by last, the index of the final
            // byte.
            if (keys == null) {
                value = -last + value
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                keyIndex++
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the string has size
                    // characters.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val key = keys!![keyIndex]
                position = next
                value = -key + value
            }
        }
    }
}
