/*
 * Checks capture inputs for empty values and sends an error report to the optional listener for
 * the first empty one found, with every report message built at run time by the companion's text
 * decoders. The validate methods call reportError, which builds a Throwable and an ErrorDetail
 * from decoded text and passes them to the listener. Both decoders run character transforms
 * through reflective methods that are looked up once per integer key in
 * ReflectionHelper.methodCache. Each decoder wraps its work in runCatching, so any failure yields
 * an empty string rather than an exception.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.CharCipher as KeyedDecodeState
import io.unico.sdk.capture.ErrorInfo as ErrorDetail
import io.unico.sdk.capture.ReflectionCache as ReflectionHelper

/**
 * The listener is optional: with none, report, validateFields and validateEntries still return
 * normally but nothing is delivered.
 */
open class ErrorReporter(private val listener: ErrorListener? = null) {

    /** Sets up the reporting; a reporter that only hands reports to its listener needs none. */
    open fun initialize() = Unit

    /** Hands [report] to the listener. */
    open fun report(report: ErrorReport) {
        listener?.onError(report)
    }

    /**
     * Verifica se algum dos campos está vazio e, nesse caso, reporta o erro
     * @param message: String
     * @param entry: String
     * @param image: String
     * @return Boolean
     */
    fun validateFields(message: String, entry: String, image: String): Boolean {
        // Fields are checked in order message, entry, image, so only the first empty one is
        // reported; true means an error was reported, and false means all three are non-empty.
        return if (message.isEmpty()) {
            // The message comes from decodeString, so it is the empty string whenever decoding
            // throws.
            val decodeResult = decodeString(
                null,
                intArrayOf(),
                true,
            )
            val decoded = decodeResult.intern()
            reportError(decoded)
            true
        } else if (entry.isEmpty()) {
            val decodeResult = decodeString(
                "",
                intArrayOf(),
                false,
            )
            val decoded = decodeResult.intern()
            reportError(decoded)
            true
        } else if (image.isEmpty()) {
            val decodeResult = decodeString(
                "",
                intArrayOf(),
                false,
            )
            val decoded = decodeResult.intern()
            reportError(decoded)
            true
        } else {
            false
        }
    }

    /**
     * Verifica se a assinatura ou o mapa estão vazios e, nesse caso, reporta o erro
     * @param signature: String
     * @param entries: Map<String, Any>
     * @return Boolean
     */
    fun validateEntries(signature: String, entries: Map<String, Any>): Boolean {
        // The signature is checked before the map, so an empty signature with an empty map
        // produces one report.
        return if (signature.isEmpty()) {
            val decodeResult = decodeKeyed(
                "",
                TextUtils.getTrimmedLength("") + 1,
            )
            val decoded = decodeResult.intern()
            reportError(decoded)
            true
        } else if (entries.isEmpty()) {
            val decodeResult = decodeKeyed(
                "",
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1,
            )
            val decoded = decodeResult.intern()
            reportError(decoded)
            true
        } else {
            false
        }
    }

    /**
     * Encaminha o erro para o listener
     * @param errorMessage: String
     */
    private fun reportError(errorMessage: String) {
        // Without a listener, the method returns before any decoding, so no work is done.
        val target = listener ?: return
        val minVolume = AudioTrack.getMinVolume()
        val message = decodeKeyed(
            "",
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1,
        ).intern()
        // The decoded message becomes a Throwable that is created but not thrown, so its stack
        // trace records this call site.
        val error = Throwable(message)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val code = decodeKeyed(
            "",
            if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1,
        ).intern()
        // Details are the caller's message followed by a decoded suffix; an empty suffix leaves
        // the message unchanged.
        val details = errorMessage + decodeString("", intArrayOf(), true).intern()
        target.onError(ErrorReport(error, ErrorDetail(code, details)))
    }

    companion object {
        /** An error was dispatched ([ErrorDispatcher]); the reports themselves reach the listener through [report]. */
        @JvmStatic
        fun onError() = Unit

        private val nameBytes: ByteArray = byteArrayOf()
        private val cipherChars: CharArray = charArrayOf()
        /**
         * Used directly as the third argument of the per-character method in decodeKeyed, and
         * XORed with another constant to form the key passed to prepare.
         */
        private val cipherKey: Long = -921472500492629994L

        // Repassa a causa original das falhas de reflexão
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions from the target in an InvocationTargetException,
                // so throwing the cause surfaces the target's own exception; a throwable with no
                // cause is rethrown as is.
                throw e.cause ?: e
            }

        // Busca o método no cache compartilhado e o registra na primeira chamada
        private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // Keys are fixed integers, one per reflective method, so each lookup runs only until
            // its result is stored and later calls reuse it.
            val cache = ReflectionHelper.methodCache
            var method = cache.get(key)
            if (method == null) {
                method = lookup()
                cache.put(key, method)
            }
            // The cast fails with ClassCastException if the cache holds a non-Method value under
            // this key.
            return method as Method
        }

        private fun decodeString(
            data: String?,
            params: IntArray,
            reverse: Boolean,
        ): String = runCatching {
            val bytes = data?.toByteArray(charset(""))
            val state = DecodeState()
            // params is read as [offset, length, shift, rotation]; an array shorter than four
            // throws here, and runCatching turns that into the empty result.
            val offset: Int = params[0]
            val length: Int = params[1]
            val shift: Int = params[2]
            val rotation: Int = params[3]
            var table = cipherChars
            // A tabela é decodificada a cada chamada
            val decodedTable = CharArray(table.size)
            // Every table character passes through the reflective one-argument method, so the
            // slice below is taken from the transformed table, not from cipherChars itself.
            for (i in table.indices) {
                decodedTable[i] = unwrapped {
                    val method = cachedMethod(-741071399) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        (ReflectionHelper.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 1847,
                            (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                            46 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.java)
                    }
                    method.invoke(null, table[i].code) as Char
                }
            }
            table = decodedTable
            var chars = CharArray(length)
            // Takes length characters starting at offset; a range outside the table throws and
            // gives the empty result.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                // The loop only ends because the method invoked below advances state.index; the
                // index is never incremented in this body.
                while (state.index < length) {
                    val index = state.index
                    // A byte of 1 selects the first two-argument method and any other value the
                    // second; both receive the current character and the previous output
                    // character, so each output depends on the one before it.
                    if (bytes[index].toInt() == 1) {
                        mixed[index] = unwrapped {
                            val method = cachedMethod(-1630594109) {
                                (ReflectionHelper.loadClass(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 654,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    58 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                ) as Class<*>).getMethod(decodeName(0, 0, 2), Int::class.java, Int::class.java)
                            }
                            method.invoke(null, chars[index].code, previous.code) as Char
                        }
                    } else {
                        mixed[index] = unwrapped {
                            val method = cachedMethod(637854715) {
                                (ReflectionHelper.loadClass(
                                    (Process.myTid() shr 22) + 1929,
                                    (53091 - (Process.myPid() shr 22)).toChar(),
                                    Process.getGidForName("") + 41,
                                ) as Class<*>).getMethod(decodeName(0, 0, 0x38), Int::class.java, Int::class.java)
                            }
                            method.invoke(null, chars[index].code, previous.code) as Char
                        }
                    }
                    // Reads back the character just written, which becomes the second argument for
                    // the next position.
                    previous = mixed[state.index]
                    // Avança o índice do estado
                    unwrapped {
                        val method = cachedMethod(-1724945334) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            (ReflectionHelper.loadClass(
                                1969 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                Color.argb(0, 0, 0, 0) + 36,
                            ) as Class<*>).getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                        }
                        method.invoke(null, state, state)
                    }
                }
                chars = mixed
            }
            // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes "cdeab"
            // because copy[0..1] moves to positions 3..4 and copy[2..4] to 0..2.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                for (i in 0 until length) {
                    reversed[i] = chars[length - i - 1]
                }
                chars = reversed
            }
            // Subtracting shift from each code comes last, after rotation and reversal.
            if (shift > 0) {
                for (i in 0 until length) {
                    chars[i] = (chars[i].code - shift).toChar()
                }
            }
            String(chars)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        private fun decodeKeyed(data: String?, seed: Int): String = runCatching {
            val input = data?.toCharArray()
            val state = KeyedDecodeState()
            // The first four characters of the prepared array act as the key; since the loop
            // starts at 4, they are never overwritten while later characters read them.
            val output = KeyedDecodeState.prepare(cipherKey xor -0x61cc640212c1a489L, input, seed)
            // Os quatro primeiros caracteres servem apenas como chave
            state.index = 4
            while (state.index < output.size) {
                val index = state.index
                state.position = index - 4
                // Each character is XORed with key character index % 4; for example, index 6 uses
                // output[2].
                val mixed = (output[index].code xor output[index % 4].code).toLong()
                val position = state.position.toLong()
                // The reflective method maps the mixed value, the position relative to the key and
                // cipherKey to the final character.
                output[index] = unwrapped {
                    val method = cachedMethod(1091062713) {
                        (ReflectionHelper.loadClass(
                            3161 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 37,
                        ) as Class<*>).getMethod(
                            decodeName(0, 0, 0x28),
                            Long::class.java, Long::class.java, Long::class.java,
                        )
                    }
                    method.invoke(null, mixed, position, cipherKey) as Char
                }
                unwrapped {
                    val method = cachedMethod(27327316) {
                        (ReflectionHelper.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 3354,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            TextUtils.indexOf("", "", 0) + 54,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
            // Only the characters after the four key characters form the result.
            String(output, 4, output.size - 4)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        private fun decodeName(first: Int, second: Int, third: Int): String {
            var index = 3 - first * 3
            val bytes = nameBytes
            var value = third + 66
            // With second = 0, size is 1 and last is 0, so the loop returns after writing one byte
            // and never reads nameBytes.
            val size = 1 - second * 3
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                // The first byte is third + 66; for third = 0x28 that is 106, stored as a byte.
                out[position] = value.toByte()
                index++
                if (position == last) {
                    // Each byte is masked to 0 to 255 and used directly as a character code, so
                    // the name is built without a charset.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                val step = bytes[index]
                position++
                value -= step
            }
        }
    }
}
