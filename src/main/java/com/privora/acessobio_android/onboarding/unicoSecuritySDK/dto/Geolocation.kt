/*
 * Geolocation holds a latitude/longitude pair and builds its text form from two decoded string
 * pieces placed around the coordinates. toString asks the private decode routine for each piece.
 * decode copies a slice of the companion's char table, maps it through helper methods loaded by
 * reflection, then rotates, optionally reverses and shifts the chars. Each helper is looked up
 * once and kept in ReflectionCache.methods under a fixed int key, and its method name comes from
 * decodeChunk, which walks the byte table. The companion's init runs initTables before it sets
 * decodedChars.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.DecodeState
import java.lang.reflect.Method
import java.nio.charset.Charset
import io.unico.sdk.capture.ReflectionCache

/**
 * 실제 식별된 위치정보 정보에 대한 DTO
 */
data class Geolocation (val latitude: Double, val longitude: Double)
{

    /**
     * decode returns nothing, so each piece comes back through the one-slot array os. The pieces
     * are interned, and the coordinates are joined between them with latitude first.
     */
    override fun toString(): String {
        val os = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, os)
        val prefix = (os[0] as String).intern()
        val os1 = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, os1)
        return prefix + latitude + (os1[0] as String).intern() + longitude + ""
    }

    companion object {
        /**
         * Byte table read by decodeChunk; when it is null, that method starts from a lower value
         * and a later position.
         */
        private var tableBytes: ByteArray? = null
        /**
         * Only its low three bits are used, in decode, to derive the seed and start passed to
         * decodeChunk for one helper name.
         */
        private var tableOffset: Int = 0
        /**
         * Char table that decode slices; when it is null, the first mapping pass is skipped.
         */
        private var decodedChars: CharArray?

        init {
            initTables()
            decodedChars = charArrayOf()
        }

        @JvmStatic
        fun initTables() {
            tableBytes = byteArrayOf()
            tableOffset = 74
        }

        /**
         * Decodes an encoded string from the char table and writes the result into os[0].
         */
        private fun decode(s: String?, `is`: IntArray, z: Boolean, os: Array<Any?>) {
            // The bytes of s select a helper per position in the chained pass: a byte of 1 picks
            // one helper and any other byte picks the other. A null s skips that pass entirely.
            val zSrcCharP: ByteArray? = s?.toByteArray(Charset.forName(""))
            val decodeH = DecodeState()
            // The index array must hold at least four entries. Start and count pick the slice,
            // delta is subtracted from every char, and shift rotates the result. For example,
            // start 3 and count 5 take table[3..7].
            val start = `is`[0]
            val count = `is`[1]
            val delta = `is`[2]
            val shift = `is`[3]
            var table = decodedChars
            // first pass: map every char of the table through the loaded helper method
            if (table != null) {
                val length = table.size
                val chars = CharArray(length)
                // Every char of the whole table, not just the slice, goes through the one-argument
                // helper, so the slice is cut from already mapped chars.
                for (i in 0 until length) {
                    val c = table[i]
                    val charValue: Char
                    try {
                        val methods = ReflectionCache.methods
                        // The method is resolved on first use and stored under this key, so later
                        // calls skip class loading and name building.
                        var method = methods[-741071399]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 1847,
                                (1 - elapsedRealtime.compareTo(0L)).toChar(),
                                46 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(b.toShort(), b1.toInt(), b1.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-741071399] = method
                        }
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the helper's own exception, and any other
                        // throwable is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    chars[i] = charValue
                }
                table = chars
            }
            var decoded = CharArray(count)
            // Throws IndexOutOfBoundsException when start plus count runs past the table's length.
            System.arraycopy(table, start, decoded, 0, count)
            // chained pass: each char is combined with the previously produced one
            if (zSrcCharP != null) {
                val tmp = CharArray(count)
                decodeH.index = 0
                var c = '\u0000'
                while (true) {
                    val idx = decodeH.index
                    if (idx >= count) {
                        decoded = tmp
                        break
                    }
                    // The byte array must be at least count long, or this lookup fails before the
                    // pass finishes.
                    if (zSrcCharP[idx].toInt() == 1) {
                        val current = decoded[idx]
                        val charValue: Char
                        try {
                            val methods = ReflectionCache.methods
                            var method = methods[-1630594109]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    654 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 59
                                ) as Class<*>
                                val b = (tableOffset and 7).toByte()
                                val b1 = (b - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(b.toShort(), b1.toInt(), b1.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methods[-1630594109] = method
                            }
                            charValue = (method as Method).invoke(null, current.code, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        tmp[idx] = charValue
                    } else {
                        val current = decoded[idx]
                        val charValue: Char
                        try {
                            val methods = ReflectionCache.methods
                            var method = methods[637854715]
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cls = ReflectionCache.loadClass(
                                    1929 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    (53092 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                                    TextUtils.indexOf("", '0', 0) + 41
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(56.toShort(), b.toInt(), b.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methods[637854715] = method
                            }
                            charValue = (method as Method).invoke(null, current.code, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        tmp[idx] = charValue
                    }
                    // c is read before the index moves, so it holds the char just written at this
                    // position.
                    c = tmp[decodeH.index]
                    // advances decodeH.index
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[-1724945334]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                1969 - Drawable.resolveOpacity(0, 0),
                                View.resolveSize(0, 0).toChar(),
                                36 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val b: Byte = 3
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(b.toShort(), b1.toInt(), b1.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-1724945334] = method
                        }
                        (method as Method).invoke(null, decodeH, decodeH)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // rotate the result by `shift` positions
            if (shift > 0) {
                val tmp = CharArray(count)
                System.arraycopy(decoded, 0, tmp, 0, count)
                // With count 5 and shift 2, split is 3: tmp[0..1] land at decoded[3..4] and
                // tmp[2..4] at decoded[0..2], so "abcde" becomes "cdeab". shift must not exceed
                // count.
                val split = count - shift
                System.arraycopy(tmp, 0, decoded, split, shift)
                System.arraycopy(tmp, shift, decoded, 0, split)
            }
            // When z is true the chars are reversed, so "cdeab" becomes "baedc".
            if (z) {
                val tmp = CharArray(count)
                decodeH.index = 0
                while (decodeH.index < count) {
                    tmp[decodeH.index] = decoded[count - decodeH.index - 1]
                    decodeH.index = decodeH.index + 1
                }
                decoded = tmp
            }
            // Each char drops by delta; for example, 'd' (100) with delta 3 becomes 'a' (97). The
            // loop reads the same entry of the index array directly.
            if (delta > 0) {
                var i = 0
                while (true) {
                    // decodeH.index is kept equal to i on each step and ends at count.
                    decodeH.index = i
                    i = decodeH.index
                    if (i >= count) break
                    decoded[i] = decoded[i] - `is`[2]
                    i++
                }
            }
            os[0] = String(decoded)
        }

        /**
         * Builds a short string from the byte table and writes it into os[0].
         */
        private fun decodeChunk(seed: Short, start: Int, chunks: Int, os: Array<Any?>) {
            // One byte plus four per chunk: chunks 0 gives one byte and chunks 2 gives nine.
            val size = chunks * 4 + 1
            val bytes = tableBytes
            // start 0 puts pos at 4, and start 1 puts it at 0.
            var pos = 4 - start * 4
            // The first output byte is seed plus 66; with seed 3 it is 69. Each later byte
            // subtracts the next table byte from this running value.
            var value = seed + 66
            val out = ByteArray(size)
            var written: Int
            if (bytes == null) {
                value += -size
                pos++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so the running value wraps around.
                out[written] = value.toByte()
                if (++written == size) {
                    // every byte becomes the char with the same unsigned value
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                value += -bytes!![pos]
                pos++
            }
        }
    }
}
