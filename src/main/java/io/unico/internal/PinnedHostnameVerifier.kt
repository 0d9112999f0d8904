/*
 * Keeps the configured pins that expire after the given date, decoded from Base64 into a set, and
 * accepts a session in verify when that set is empty or when a certificate of the cleaned peer
 * chain hashes to one of them. A match is reported through EventReporter.dispatch with the
 * certificate's subject and position before verify returns true. A missing, empty or unmatched
 * chain ends in SSLPeerUnverifiedException, whose message decodeString builds. The companion holds
 * counters and key bytes shared by every instance; the counters are rewritten on each call, and
 * one branch in decodeString tests their parity.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import okhttp3.internal.tls.CertificateChainCleaner as JsonConverter
import io.unico.liveness.sdk.network.SslPin
import java.lang.reflect.Method
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import okio.ByteString
import okio.ByteString.Companion.decodeBase64
import io.unico.internal.EventLogger as EventReporter
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.sdk.capture.CipherCursor as DecodeState

/**
 * [HostnameVerifier] that, when unexpired pins are configured, accepts a session only if one of
 * them matches a certificate of its chain.
 */
class PinnedHostnameVerifier constructor(

    pins: List<SslPin>,

    private val converter: JsonConverter,

    private val date: Date = Date(),

    private val licenseResult: EventReporter = EventReporter,
) : HostnameVerifier {

    companion object {
        /**
         * Read by decodeName as the byte table whose entries are added step by step to the running
         * value.
         */
        private var keyData: ByteArray? = null
        private var keySeed = 0

        // Flow counters; their parity drives some of the branches below.
        private var decodeCounter = 0
        private var decodeToggle = 1
        private var verifyCounter = 0
        private var verifyToggle = 1
        private var charKey = 951821539

        /**
         * Runs once, when the companion is first loaded, so keyData is set before any decode call.
         */
        init {
            initKeyData()
        }

        @JvmStatic
        fun initKeyData() {
            // Replaces keyData with a new empty array on every call.
            keyData = byteArrayOf()
            keySeed = 249
        }

        /**
         * Decodes [encoded] and stores the resulting string at index 0 of [result].
         */
        private fun decodeString(
            shift: Int,
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            length: Int,
            result: Array<Any?>
        ) {
            try {
                // Stays null when encoded is null; the first read in the loop then throws, and the
                // outer catch fills the result.
                val chars: CharArray?
                if (encoded != null) {
                    val flow = decodeCounter + 57
                    decodeToggle = flow % 128
                    // An even sum throws before the chars are kept, so the outer catch writes the
                    // result instead of the loop.
                    if (flow % 2 == 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    chars = encoded.toCharArray()
                } else {
                    chars = null
                }
                val state = DecodeState()
                // Holds one char per position; length, not the size of encoded, sets how many are
                // read, so a shorter input throws inside the loop.
                var output = CharArray(length)
                state.index = 0

                while (state.index < length) {
                    val step = decodeToggle + 81
                    decodeCounter = step % 128
                    val index = state.index
                    // The raw char code is kept in state.current, and offset is added to it before
                    // the reflected transform below.
                    state.current = chars!![index].code
                    val shifted = (offset + state.current).toChar()
                    output[index] = shifted
                    val methods = ReflectionLoader.methodCache

                    val charValue = try {
                        // The reflected Method is looked up once and stored in the shared
                        // methodCache, so later characters and later calls reuse it.
                        var method = methods[-1298020747]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                (10600 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                1321 - KeyEvent.getModifierMetaStateMask().toByte(),
                                38 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            // Fills nameHolder with the method name from decodeName; the looked-up
                            // method takes two Int arguments.
                            decodeName(0, 0, 0, nameHolder)
                            method = type.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                            methods[-1298020747] = method
                        }
                        (method as Method).invoke(null, shifted.code, charKey) as Char
                    } catch (e: Throwable) {
                        // Rethrows the exception raised inside the reflected call, or the
                        // throwable itself if it has no cause; the outer catch then fills the
                        // result.
                        throw e.cause ?: e
                    }
                    output[index] = charValue

                    // Advances state.index.
                    try {
                        // The loop has no index increment of its own; only this reflected call on
                        // state moves state.index forward.
                        var method = methods[-964895320]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectionLoader.loadClass(
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 36526).toChar(),
                                101 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                34 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[-964895320] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab", since
                // temp[2..4] moves to the front and temp[0..1] to the end; a shift larger than
                // length makes arraycopy throw.
                if (shift > 0) {
                    state.shift = shift
                    val temp = CharArray(length)
                    System.arraycopy(output, 0, temp, 0, length)
                    System.arraycopy(temp, 0, output, length - state.shift, state.shift)
                    System.arraycopy(temp, state.shift, output, 0, length - state.shift)
                }

                // Builds the reversed copy position by position; index 0 takes the last char, so
                // "cdeab" becomes "baedc".
                if (reverse) {
                    val flow = decodeCounter + 55
                    decodeToggle = flow % 128
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val index = state.index
                        reversed[index] = output[length - index - 1]
                        try {
                            val methods = ReflectionLoader.methodCache
                            // Uses the same cache entry as the first loop, so whichever loop runs
                            // first stores the method for both.
                            var method = methods[-964895320]
                            if (method == null) {
                                method = (ReflectionLoader.loadClass(
                                    (ImageFormat.getBitsPerPixel(0) + 36527).toChar(),
                                    View.MeasureSpec.getSize(0) + 100,
                                    -16777182 - Color.rgb(0, 0, 0)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methods[-964895320] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The reversed array replaces output only after every position has been
                    // filled.
                    output = reversed
                }

                result[0] = String(output)
            } catch (e: Throwable) {
                result[0] = "" // the helpers that read the stripped table are not there: the text stays empty
            }
        }

        /**
         * Builds a name from [keyData] and stores it at index 0 of [result].
         */
        private fun decodeName(seed: Int, offset: Byte, length: Byte, result: Array<Any?>) {
            // Writes length * 3 + 1 bytes; each byte after the first is the previous value plus
            // the next keyData entry, starting at index 4 - offset * 2.
            val size = length * 3 + 1
            var value = seed * 3 + 106
            var keyIndex = 4 - offset * 2
            val key = keyData
            val buffer = ByteArray(size)
            var position = 0
            // When keyData is null the start value comes from the buffer size and key index
            // instead, and the index moves one further.
            if (key == null) {
                value = size + keyIndex
                keyIndex++
            }
            while (true) {
                buffer[position] = value.toByte()
                if (++position == size) {
                    // The String(bytes, hibyte) constructor turns each byte into a char whose high
                    // byte is 0.
                    result[0] = java.lang.String(buffer, 0).toString()
                    return
                }
                value += key!![keyIndex]
                keyIndex++
            }
        }

    }

    /**
     * Pins whose expiredAt is not strictly after date are dropped, so one expiring exactly at date
     * is ignored; an invalid Base64 hash makes the !! throw during construction, and equal hashes
     * collapse into one entry.
     */
    private val pinHashes: Set<ByteString> = pins
        .filter { it.expiredAt.after(date) }
        .map { it.hash.decodeBase64()!! }
        .toSet()

    fun getPinHashes(): Set<ByteString> {
        // The counter updates do not change the result: pinHashes is always returned.
        val counter = verifyCounter
        verifyToggle = (counter + 123) % 128
        val hashes = pinHashes
        verifyToggle = (counter + 21) % 128
        return hashes
    }

    /**
     * @param hostname passed on together with the peer certificates to [converter].
     * @param session [SSLSession] used to find the certificates chain.
     * @return `true` if no pins are configured or if a certificate of the chain matches one of
     * them; otherwise [SSLPeerUnverifiedException] is thrown.
     */
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        val entryFlow = verifyCounter + 69
        verifyToggle = entryFlow % 128
        var pinningActive = false
        // With no unexpired pins, pinning stays off and verify falls through to return true
        // without reading the session.
        if (pinHashes.isNotEmpty()) {
            val pinFlow = verifyToggle + 7
            verifyCounter = pinFlow % 128
            pinningActive = true
        }

        if (pinningActive) {
            val checkFlow = verifyCounter + 29
            verifyToggle = checkFlow % 128
            // A null session gives null certificates; getPeerCertificates may itself throw
            // SSLPeerUnverifiedException for an unverified peer, which propagates.
            val peerCertificates = session?.peerCertificates
            var missing = true
            if (peerCertificates != null) {
                missing = false
                if (peerCertificates.isEmpty()) {
                    val emptyFlow = verifyToggle + 93
                    verifyCounter = emptyFlow % 128
                    missing = true
                }
            }

            if (peerCertificates != null && !missing) {
                // A null hostname is passed to the cleaner as an empty string; the cleaned list,
                // not the raw peer array, is what gets checked.
                val certificates = converter.clean(peerCertificates.toList(), hostname.orEmpty())
                // Non-X509 entries are skipped here but still count in certSize below.
                val x509Certificates = certificates.filterIsInstance<X509Certificate>()

                var position = 0
                for (currentCertificate in x509Certificates) {
                    // Position is counted from 1 and covers only X509 certificates, so the first
                    // certificate is position 1.
                    position++
                    val hash = certificateKeyHash(currentCertificate)
                    if (pinHashes.contains(hash)) {
                        val certSize = certificates.size
                        val tracker = AnalyticsEvent.Tracker.DEFAULT
                        val subject = extractGroup(currentCertificate.subjectDN)
                        // The position and the cleaned chain size are joined without a separator:
                        // a match at position 2 of 3 certificates gives "23".
                        val index = position.toString() + "" + certSize
                        EventReporter.dispatch(
                            arrayOf<Any?>(
                                tracker,
                                AnalyticsEvent.Details(certificateSubject = subject, certificatePosition = index),
                                null,
                                false,
                                12,
                                null
                            ),
                            1361562286,
                            -1361562286,
                            12
                        )
                        // The first matching certificate ends the search, so later certificates
                        // are never hashed.
                        return true
                    }
                }

                // Reached when no certificate of the chain matched any pin; the message arguments
                // come from these platform calls.
                val shift = (ViewConfiguration.getPressedStateDuration() shr 16) + 29
                val offset = 282 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val length = 38 - KeyEvent.getDeadChar(0, 0)
                val messageHolder = arrayOfNulls<Any>(1)
                decodeString(shift, offset, "", true, length, messageHolder)
                throw SSLPeerUnverifiedException((messageHolder[0] as String).intern())
            }

            // Reached when pinning is on but the session is null or has no peer certificates; that
            // case is rejected the same way as an unmatched chain.
            val shift = TextUtils.getCapsMode("", 0, 0) + 29
            val offset = 281 - MotionEvent.axisFromString("")
            val length = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 38
            val valueHolder = arrayOfNulls<Any>(1)
            decodeString(shift, offset, "", true, length, valueHolder)
            throw SSLPeerUnverifiedException((valueHolder[0] as String).intern())
        }
        // Only reached when pinning is off.
        return true
    }

}
