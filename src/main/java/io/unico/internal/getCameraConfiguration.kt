/*
 * Holds a density and a resolution that Gson maps from JSON, and gives them value-style equals,
 * hashCode and toString. Each of those methods also steps the companion counters run and
 * getFolderId modulo 128, and every instance shares these counters. toString joins the fields with
 * two strings from decodeString. decodeString looks its input up in a table whose chars pass
 * through a reflectively resolved method, then subtracts a key value from another reflective call.
 * Each resolved Method is stored in ReflectionCache.getString under a fixed int key, so it is
 * looked up once.
 */
package io.unico.internal

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

internal class getCameraConfiguration(
    @field:SerializedName("density") private val density: Int,
    @field:SerializedName("resolution") private val resolution: getCommon
) {
    /**
     * Equal only to the same reference, or to another instance whose density and resolution are
     * both equal; resolution is compared with getCommon's equals. Each false outcome also advances
     * the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is getCameraConfiguration) {
            if (density != other.density) {
                val step = getFolderId + 73
                run = step % 128
                return false
            }
            if (resolution != other.resolution) {
                val step = run + 33
                getFolderId = step % 128
                return false
            }
            return true
        }
        val step = run + 117
        getFolderId = step % 128
        return false
    }

    override fun hashCode(): Int {
        val step = run + 13
        getFolderId = step % 128
        // The parity of run + 13 picks the formula. With run at 0, step is 13 (odd), so the result
        // is density * 31 + resolution.hashCode(), because an Int's hashCode is its own value.
        val result = if (step % 2 != 0) {
            density.hashCode() * 31 + resolution.hashCode()
        } else {
            (density.hashCode() / 32) ushr resolution.hashCode()
        }
        // A second parity check on run decides whether result is returned here; with run at 0,
        // next is 63 (odd), so it is.
        val next = run + 63
        getFolderId = next % 128
        if (next % 2 != 0) {
            return result
        }
        // This path fails with an ArithmeticException
        val failure = 31 / 0
        return result
    }

    /**
     * Produces a decoded prefix, the density, a decoded separator and the resolution's own string,
     * in that order.
     */
    override fun toString(): String {
        val firstOffset = 127 - KeyEvent.getDeadChar(0, 0)
        val first = arrayOfNulls<Any>(1)
        decodeString(null, firstOffset, null, "", first)
        val prefix = (first[0] as String).intern()
        // Any scroll bar size below 256 shifts to 0, which gives an offset of 127.
        val secondOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 127
        val second = arrayOfNulls<Any>(1)
        decodeString(null, secondOffset, null, "", second)
        val result = prefix + density + (second[0] as String).intern() + resolution + ""
        val step = getFolderId + 7
        run = step % 128
        return result
    }

    companion object {
        private var nameKey: ByteArray? = null
        private var nameKeyBase = 0

        init {
            initNameKey()
        }

        /**
         * decodeString steps between these two parity counters. Every update is taken modulo 128,
         * so both stay within 0..127.
         */
        private var flowCounter = 0
        private var flowToggle = 1
        private var run = 0
        private var getFolderId = 1
        /**
         * decodeString indexes this char table with each shifted input value. The entries are
         * transformed into a copy before use.
         */
        private var getAnalyses: CharArray? = charArrayOf()
        private var getMediaSet = -448221364
        /**
         * Branch flags read by decodeString. The byte branch is tested first and always returns,
         * so while AnalysisRequestAnalysisListener is true neither the char branch nor the codes
         * branch is reached.
         */
        private var setMediaSet = true
        private var AnalysisRequestAnalysisListener = true

        /**
         * Decodes one input into out[0]: encoded's bytes, text's chars or codes, as the two flags
         * allow. Each input is read from its last element to its first, shifted by offset, looked
         * up in the transformed table and reduced by the key value. The body runs only when
         * flowCounter + 115 is odd.
         */
        private fun decodeString(text: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            val flow = flowCounter + 115
            flowToggle = flow % 128
            if (flow % 2 != 0) {
                val bytes = encoded?.toByteArray(charset(""))
                val chars: CharArray?
                if (text == null) {
                    chars = null
                } else {
                    // A second parity check. With flowCounter at 0, flowToggle became 115 above,
                    // so step is 118 (even) and text is converted normally.
                    val step = flowToggle + 3
                    flowCounter = step % 128
                    if (step % 2 != 0) {
                        text.toCharArray()
                        throw NullPointerException()
                    }
                    chars = text.toCharArray()
                }
                // media holds the loop length in AnalysisRequest and the current position in
                // getAnalyses; each branch reads both on every pass.
                val media = getMedia()
                var table = getAnalyses
                if (table != null) {
                    val step = flowCounter + 49
                    flowToggle = step % 128
                    val length = table.size
                    val copy = CharArray(length)
                    for (index in 0 until length) {
                        val inner = flowToggle + 97
                        flowCounter = inner % 128
                        val c = table[index]
                        // Each table char is transformed by a reflectively resolved method
                        val converted = try {
                            val cache = ReflectionCache.getString
                            var method = cache[-1903672821]
                            if (method == null) {
                                // Thread priorities run from -20 to 19, so (priority + 20) shr 6
                                // is 0 and the char is 5104. A long-press timeout below 65536
                                // shifts to 0, which gives 911. lastIndexOf on an empty string
                                // gives -1, so the third argument is 36.
                                val owner = ReflectionCache.setMediaSet(
                                    (5104 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                    911 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    35 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, name)
                                method = owner.getMethod(name[0] as String, Integer.TYPE)
                                cache.put(-1903672821, method)
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[index] = converted
                    }
                    table = copy
                }
                // The key value comes from a static method that takes an int. It is cached under
                // its own key and called with getMediaSet.
                val keyValue = try {
                    val cache = ReflectionCache.getString
                    var method = cache[821754110]
                    if (method == null) {
                        method = (ReflectionCache.setMediaSet(
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            Drawable.resolveOpacity(0, 0) + 229,
                            34 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>).getMethod("", Integer.TYPE)
                        cache.put(821754110, method)
                    }
                    (method as Method).invoke(null, getMediaSet) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Byte branch: output position i takes bytes[length - 1 - i], so for bytes b0, b1,
                // b2 the first char comes from b2.
                if (AnalysisRequestAnalysisListener) {
                    media.AnalysisRequest = bytes!!.size
                    val result = CharArray(bytes.size)
                    media.getAnalyses = 0
                    val step = flowToggle + 99
                    flowCounter = step % 128
                    while (true) {
                        val index = media.getAnalyses
                        val length = media.AnalysisRequest
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        // Bytes are signed and offset is added. With offset 127, a byte of -100
                        // reads table[27] and a byte of 100 reads table[227].
                        result[index] = (table!![bytes[length - 1 - index] + offset].code - keyValue).toChar()
                        // Advances the position held in media
                        try {
                            // The loop never changes getAnalyses itself. It exits only once this
                            // call, which gets media as both arguments, brings the position up to
                            // AnalysisRequest.
                            val cache = ReflectionCache.getString
                            var method = cache[-1784288645]
                            if (method == null) {
                                // This lookup uses the same cache key as the char branch, so
                                // whichever branch resolves the method first fills the entry for
                                // both.
                                val owner = ReflectionCache.setMediaSet(
                                    (Process.getGidForName("") + 1).toChar(),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 2479,
                                    34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-1784288645, method)
                            }
                            (method as Method).invoke(null, media, media)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                if (setMediaSet) {
                    val step = flowCounter + 29
                    flowToggle = step % 128
                    media.AnalysisRequest = chars!!.size
                    val result = CharArray(chars.size)
                    // The start position follows the parity of step. An even step starts at 1 and
                    // leaves result[0] as the zero char; an odd step starts at 0.
                    media.getAnalyses = if (step % 2 == 0) 1 else 0
                    while (true) {
                        val index = media.getAnalyses
                        val length = media.AnalysisRequest
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        // The char branch subtracts offset instead of adding it: a char with code
                        // 200 and offset 127 reads table[73].
                        result[index] = (table!![chars[length - 1 - index].code - offset].code - keyValue).toChar()
                        try {
                            val cache = ReflectionCache.getString
                            var method = cache[-1784288645]
                            if (method == null) {
                                val owner = ReflectionCache.setMediaSet(
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    View.resolveSize(0, 0) + 2479,
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 34
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-1784288645, method)
                            }
                            (method as Method).invoke(null, media, media)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Codes branch, reached only when both flags are false. Here the position is
                // advanced locally and written back to media, not moved through a reflective call.
                media.AnalysisRequest = codes!!.size
                val result = CharArray(codes.size)
                media.getAnalyses = 0
                while (true) {
                    var index = media.getAnalyses
                    val length = media.AnalysisRequest
                    if (index >= length) {
                        break
                    }
                    // The parity of flowToggle + 47 picks the formula on each pass. In the even
                    // case, codes 130 and 128 with offset 127 read table[1] and then table[3],
                    // each minus the key value.
                    var state = flowToggle
                    val step = state + 47
                    flowCounter = step % 128
                    if (step % 2 != 0) {
                        result[index] = (table!![codes[length % 0 - index] % offset].code ushr keyValue).toChar()
                    } else {
                        result[index] = (table!![codes[length - 1 - index] - offset].code - keyValue).toChar()
                    }
                    index++
                    media.getAnalyses = index
                    state += 67
                    flowCounter = state % 128
                }
                out[0] = String(result)
                return
            }
            // Reached when flowCounter + 115 is even at entry.
            throw NullPointerException()
        }

        /**
         * Writes 1 - size * 4 bytes: the first comes from seed, and each later byte subtracts
         * nameKey[index] from the previous value, with index starting at 4 - start * 3. Size 0
         * yields one byte, so the key is never read.
         */
        private fun decodeName(start: Int, seed: Short, size: Int, out: Array<Any?>) {
            val key = nameKey
            var index = 4 - start * 3
            val length = 1 - size * 4
            var value = seed * 2 + 107
            val decoded = ByteArray(length)
            var position = -1
            val last = length - 1
            if (key == null) {
                value = -index + last
                index++
                position = -1
            }
            while (true) {
                position++
                decoded[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = key!![index]
                index++
                value = -b + value
            }
        }

        /**
         * Sets the key to an empty array and its base to 110; the companion's init block calls
         * this once, when the class is first used.
         */
        @JvmStatic
        fun initNameKey() {
            nameKey = byteArrayOf()
            nameKeyBase = 110
        }
    }
}
