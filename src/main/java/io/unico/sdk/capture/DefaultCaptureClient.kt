/*
 * Implements a capture client that looks up a session implementation through ServiceLocator on
 * first use, opens it when start is called, and forwards client and session events to the listener
 * given to start. If the lookup yields nothing, session creation throws NotImplementedError whose
 * message is the session type name followed by a string built by decode. Events that arrive before
 * start find no listener and are dropped. The companion's decode and decodeName build strings char
 * by char, and decode caches the reflective methods it resolves in ReflectionCache.methods under
 * fixed integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

class DefaultCaptureClient(private val context: Context) : CaptureContract.Client {

    /**
     * Kotlin's default lazy is synchronized, so createSession runs at most once even under
     * concurrent first calls; if it throws, nothing is cached and the next access retries.
     */
    private val lazySession: Lazy<CaptureContract.Session> =
        lazy {
            createSession()
        }

    /**
     * Each start replaces it; while null, both event forwarders do nothing.
     */
    private var listener: CaptureEventListener? = null

    private fun session(): CaptureContract.Session = lazySession.value

    override suspend fun start(featureId: String, requestId: String, callback: CaptureEventListener) {

        // Stored before open so that any event delivered while the session opens already finds the
        // callback.
        listener = callback
        // The first call here triggers createSession; the Context's package name is passed along
        // with the feature and request ids.
        session().open(featureId, context.packageName, requestId)

    }

    override fun onClientEvent(input: ClientEvent) {

        listener?.onClientEvent(input)

    }

    override fun onSessionEvent(session: SessionEvent) {

        listener?.onSessionEvent(session)

    }

    private companion object {

        private const val CHAR_KEY: Int = -1987507808

        private val NAME_TABLE: ByteArray? = byteArrayOf()

        private fun createSession(): CaptureContract.Session {

            val searcher = ServiceLocator
            val cls = CaptureContract.Session::class
            val session = searcher.find(cls)

            // A null lookup result leaves no session to return, so control falls through to the
            // error below.
            if (session != null) return session as CaptureContract.Session
            val name = CaptureContract.Session::class.simpleName
            throw NotImplementedError(
                name + decode(
                    true,
                    6 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    "",
                    27 - KeyEvent.getModifierMetaStateMask().toByte(),
                    98 - (ViewConfiguration.getEdgeSlop() shr 16)
                ).intern()
            )
        }

        // Rebuilds an encoded string: each char is shifted, transformed and the index advanced
        // through reflectively resolved methods, then the result is optionally rotated and reversed.
        private fun decode(reverse: Boolean, rotation: Int, encoded: String, length: Int, offset: Int): String {
            // Chars are read from encoded at the same index they are written to result, so encoded
            // needs at least length chars or indexing throws.
            val source = encoded.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0

            // This body never increments state.index; the loop moves forward only through the
            // reflective advance call, which receives the state object.
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                // With offset 3 and 'a' (code 97), the shifted char is code 100, 'd'; it is
                // stored, then overwritten by the transformed char.
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                val methods = ReflectionCache.methods

                val transformed = try {
                    // The method is resolved once and cached under this key, then called
                    // statically with the shifted code and CHAR_KEY; its Char result replaces
                    // result[position].
                    var transform = methods[2143533142]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 955,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            TextUtils.indexOf("", '0', 0) + 80
                        ) as Class<*>
                        transform = owner.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(2143533142, transform)
                    }
                    (transform as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the original one, falling back to e when there
                    // is no cause.
                    throw e.cause ?: e
                }
                result[position] = transformed

                try {
                    var advance = methods[413938983]
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advance = (ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 343,
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            View.resolveSize(0, 0) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods.put(413938983, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab"; the
            // copy is needed because source and destination overlap, and a rotation above length
            // makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }

            // Reverses the rotated chars, so "abc" becomes "cba"; the index again advances only
            // through the reflective call.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advance = methods[413938983]
                        if (advance == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val elapsedCpuTime1 = android.os.Process.getElapsedCpuTime()
                            advance = (ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 343,
                                (1 - elapsedCpuTime.sign).toChar(),
                                elapsedCpuTime1.sign + 34
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods.put(413938983, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }

            return String(result)
        }

        private fun decodeName(first: Int, second: Short, third: Byte): String {
            // An odd byte count: third 0 yields one byte, third 2 yields five.
            val length = third * 2 + 1
            var value = 121 - first * 3
            var position = 3 - second * 3
            val table = NAME_TABLE
            val bytes = ByteArray(length)
            var index = 0
            // Without a table, the first byte comes from position and length instead of from
            // first.
            if (table == null) {
                value = -position + length
            }

            // Each pass writes one byte; each later value is the previous value minus the table
            // entry at the already advanced position.
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                position++
                if (next == length) {
                    // Each byte becomes the char with the same low 8 bits
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Position was incremented before this read, so with second 0 the first entry read
                // is at index 4.
                val step = table!![position]
                index = next
                value = -step + value
            }
        }
    }
}
