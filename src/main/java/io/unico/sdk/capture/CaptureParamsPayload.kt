/*
 * Holds an optional enabled flag and an optional list of CaptureParam entries, and turns them into
 * a two-entry map or a text form, converting each nested entry through its own toMap. Map keys and
 * text fragments are not literals: toMap and toString get them from decodeText. decodeText maps an
 * alphabet table through a reflectively found method, subtracts a shift and reads its input
 * backwards. Reflective Method objects are resolved once and kept in ReflectionCache.methodCache
 * under fixed integer keys. The companion counters are shared by all instances, and their updates
 * do not change what equals, hashCode, toString or toMap return.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CaptureParamsPayload(
    private val enabled: Boolean?,
    private val params: List<CaptureParam>?
) {
    fun toMap(): Map<String, Any?> {
        // callCounter and callParity are companion-wide counters kept modulo 128, and nothing
        // written here feeds into the returned map.
        val next = callCounter + 69
        callParity = next % 128
        val cpuTime = android.os.Process.getElapsedCpuTime()
        // The sign of the process CPU time picks the offset: positive gives 127, zero gives 126
        // and negative gives 125, so the decoded key depends on it.
        val firstOffset = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 126
        val firstKey = arrayOfNulls<Any>(1)
        // decodeText reports its result through slot 0 of the given array instead of returning it,
        // which is why a one-element array is allocated before each call.
        decodeText(null, null, firstOffset, "", firstKey)
        // intern() returns the canonical instance of the decoded key, and the value paired with it
        // is the raw nullable flag.
        val first: Pair<String, Any?> = (firstKey[0] as String).intern() to enabled
        // myTid() shr 22 is 0 for any thread id below 4194304, which gives offset 127 in that
        // case.
        val secondOffset = 127 - (android.os.Process.myTid() shr 22)
        val secondKey = arrayOfNulls<Any>(1)
        decodeText(null, null, secondOffset, "", secondKey)
        // entriesToMaps returns an empty list when params is null, so this value is never null.
        val second: Pair<String, Any?> = (secondKey[0] as String).intern() to entriesToMaps(params)
        // mapOf keeps insertion order, and if both decoded keys were equal the second pair would
        // replace the first.
        val map = mapOf(first, second)
        val after = callCounter + 67
        callParity = after % 128
        return map
    }

    /**
     * Structural equality over both fields, where a null field equals only another null field
     * through Kotlin's != on nullable values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureParamsPayload) {
            val next = callParity + 111
            callCounter = next % 128
            return false
        }
        if (enabled != other.enabled) {
            val next = callParity + 1
            callCounter = next % 128
            return false
        }
        // List equality is element-wise and ordered, so it relies on CaptureParam.equals.
        if (params != other.params) {
            val next = callCounter + 31
            callParity = next % 128
            return false
        }
        return true
    }

    /**
     * Agrees with equals by combining 31 * flag hash + list hash, with null counting as 0. For
     * example, enabled = true and params = null give 1231 * 31 = 38161.
     */
    override fun hashCode(): Int {
        val next = callCounter + 77
        callParity = next % 128
        val flag = enabled
        val flagHash: Int
        if (flag == null) {
            flagHash = 0
        } else {
            flagHash = flag.hashCode()
            val after = callParity + 21
            callCounter = after % 128
        }
        val list = params
        return flagHash * 31 + (list?.hashCode() ?: 0)
    }

    override fun toString(): String {
        // Both text fragments come from decodeText with offsets computed from platform calls.
        // TextUtils.indexOf on an empty string finds nothing and returns -1, so the second offset
        // is 127.
        val firstOffset = 126 - ImageFormat.getBitsPerPixel(0)
        val first = arrayOfNulls<Any>(1)
        decodeText(null, null, firstOffset, "", first)
        val prefix = (first[0] as String).intern()
        val flagText = enabled.toString()
        val secondOffset = 126 - TextUtils.indexOf("", '0')
        val second = arrayOfNulls<Any>(1)
        decodeText(null, null, secondOffset, "", second)
        // A null flag prints as null, the list uses its own toString, and the trailing empty
        // string adds nothing.
        val text = prefix + flagText + (second[0] as String).intern() + params + ""
        val next = callParity + 111
        callCounter = next % 128
        return text
    }

    companion object {
        /**
         * rotateB supplies the deltas that decodeBytes adds. It and keyOffset get their values
         * from initKeyTable.
         */
        private var rotateB: ByteArray? = null
        private var keyOffset = 0

        /**
         * Companion properties initialize in textual order, so this block runs after rotateB and
         * keyOffset have defaults and before the counters, alphabet and flags below are set.
         */
        init {
            initKeyTable()
        }

        private var decodeCounter = 0
        private var decodeParity = 1
        private var callCounter = 0
        private var callParity = 1
        /**
         * alphabet is the table decodeText maps character by character. alphabetKey is passed to a
         * reflective method that yields the shift subtracted from each decoded character.
         */
        private var alphabet: CharArray? = CharArray(0)
        private var alphabetKey = -765444930
        /**
         * These two flags choose decodeText's input: bytes when decodeBytesInput is true,
         * otherwise chars when decodeCharsInput is true, otherwise ints.
         */
        private var decodeCharsInput = true
        private var decodeBytesInput = true

        // Decodes an encoded string from byte, char or int input through the alphabet table
        private fun decodeText(
            ints: IntArray?,
            charsSource: String?,
            offset: Int,
            bytesSource: String?,
            out: Array<Any?>
        ) {
            var bytes: ByteArray? = null
            val step = decodeCounter + 49
            decodeParity = step % 128
            if (step % 2 == 0) {
                // throws ArithmeticException
                val trap = 74 / 0
                if (bytesSource != null) {
                    bytes = bytesSource.toByteArray(charset(""))
                }
            } else if (bytesSource != null) {
                bytes = bytesSource.toByteArray(charset(""))
            }
            val chars: CharArray?
            if (charsSource != null) {
                val next = decodeCounter + 17
                decodeParity = next % 128
                chars = charsSource.toCharArray()
            } else {
                chars = null
            }
            // cursor carries position and length between the decoding loops and the reflectively
            // invoked step method.
            val cursor = DecodeCursor()
            var table = alphabet
            // Every alphabet character is replaced by the Char returned from a static Int-to-Char
            // method, so lookups below use this mapped copy and not alphabet itself. A null
            // alphabet leaves table null.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                val before = decodeParity + 49
                decodeCounter = before % 128
                var index = 0
                while (index < length) {
                    val c = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methodCache
                        // The Method is resolved once and cached under a fixed integer key, so
                        // later calls skip class loading and the name lookup.
                        var method = cache[568246513]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                2318 - View.resolveSizeAndState(0, 0, 0),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                View.getDefaultSize(0, 0) + 45
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 3, name)
                            // The name comes from decodeBytes, and the primitive int parameter
                            // matches the boxed c.code passed to invoke.
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Method.invoke wraps target exceptions in InvocationTargetException, so
                        // rethrowing the cause surfaces the original error, or the throwable
                        // itself when it has no cause.
                        throw t.cause ?: t
                    }
                    mapped[index] = value
                    index++
                    val after = decodeParity + 63
                    decodeCounter = after % 128
                }
                table = mapped
            }
            val key = alphabetKey
            // shift is recomputed on each call by passing alphabetKey to another cached static
            // Int-to-Int method.
            val shift = try {
                val args = arrayOf<Any?>(key)
                val cache = ReflectionCache.methodCache
                var method = cache[-851749484]
                if (method == null) {
                    val first = 1425 - Color.alpha(0)
                    val second = (41065 - (android.os.Process.myTid() shr 22)).toChar()
                    val length = PointF.length(0.0f, 0.0f)
                    val loaded = ReflectionCache.loadClass(
                        first, second,
                        54 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 2, name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            if (!decodeBytesInput) {
                if (decodeCharsInput) {
                    val input = chars!!
                    cursor.length = input.size
                    val decoded = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var remaining = cursor.length
                        if (position >= remaining) {
                            out[0] = String(decoded)
                            return
                        }
                        // Input is read backwards: for length 3, position 0 reads input[2] and
                        // position 2 reads input[0]. Each char code minus offset indexes the
                        // mapped table, and shift is subtracted from the char found there.
                        remaining--
                        decoded[position] = (table!![input[remaining - position].code - offset].code - shift).toChar()
                        // The loop never advances position itself. The invoked method gets the
                        // cursor in both argument slots and has to move cursor.position on, or the
                        // loop would not end.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionCache.methodCache
                            var method = cache[1434593025]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    104 - ExpandableListView.getPackedPositionChild(0L),
                                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 35617).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 38
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1434593025, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // The int path advances position locally and copies it into the cursor at the top
                // of each pass, so it needs no reflective step call.
                var position = 0
                val input = ints!!
                cursor.length = input.size
                val decoded = CharArray(cursor.length)
                while (true) {
                    cursor.position = position
                    position = cursor.position
                    var remaining = cursor.length
                    if (position >= remaining) {
                        break
                    }
                    remaining--
                    decoded[position] = (table!![input[remaining - position] - offset].code - shift).toChar()
                    position++
                }
                out[0] = String(decoded)
                return
            }
            val next = decodeParity + 93
            decodeCounter = next % 128
            val input = bytes!!
            cursor.length = input.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var remaining = cursor.length
                if (position >= remaining) {
                    out[0] = String(decoded)
                    return
                }
                // The byte path adds offset instead of subtracting it. Bytes are signed, so a byte
                // of -1 with offset 127 indexes table[126].
                remaining--
                decoded[position] = (table!![input[remaining - position] + offset].code - shift).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        val first = 105 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = (ReflectionCache.loadClass(
                            first,
                            ((if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 35616).toChar(),
                            View.combineMeasuredStates(0, 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        /**
         * Each entry is converted in list order through its toMap. A null list yields an empty
         * result, and toList returns a read-only copy of the ArrayList.
         */
        private fun entriesToMaps(list: List<CaptureParam>?): List<Map<String, Any?>> {
            val maps = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val next = callCounter + 21
                    callParity = next % 128
                    if (next % 2 != 0) {
                        maps.add(iterator.next().toMap())
                        continue
                    }
                    maps.add(iterator.next().toMap())
                    // throws ArithmeticException
                    val trap = 71 / 0
                }
            } else {
                val next = callCounter + 17
                callParity = next % 128
            }
            return maps.toList()
        }

        // Builds a member name from the rotateB table
        private fun decodeBytes(half: Byte, start: Short, seed: Byte, out: Array<Any?>) {
            // length is always odd, and half 0 gives a single byte.
            val length = half * 2 + 1
            val table = rotateB
            // index is incremented before each read, so with start 0 the first delta comes from
            // rotateB[4].
            var index = 3 - start * 2
            // The first byte is seed * 4 + 104, plus length when rotateB is null. Each later byte
            // adds the next table delta to the running value, and the sum is truncated to a byte
            // when stored.
            var value = seed * 4 + 104
            val result = ByteArray(length)
            var position: Int
            if (table == null) {
                position = 0
                value = length + value
            } else {
                position = 0
            }
            while (true) {
                val nextPosition = position + 1
                result[position] = value.toByte()
                // With length 1 the loop returns after storing the first byte without touching the
                // table. Every call in this class passes half 0.
                if (nextPosition == length) {
                    // each byte maps to the char of the same low byte
                    out[0] = String(result, 0, length, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = table!![index]
                position = nextPosition
                value = delta + value
            }
        }

        @JvmStatic
        fun invokeByName(value: Int): Int {
            try {
                val args = arrayOf<Any?>(value)
                val cache = ReflectionCache.methodCache
                var method = cache[-420434226]
                if (method == null) {
                    // A positive elapsed realtime makes both sign terms 1, so the loader receives
                    // 2999 and char code 59855.
                    val realtime = SystemClock.elapsedRealtime()
                    val realtimeAgain = SystemClock.elapsedRealtime()
                    val loaded = ReflectionCache.loadClass(
                        (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 2998,
                        ((if (realtimeAgain < 0L) -1 else if (realtimeAgain == 0L) 0 else 1) + 59854).toChar(),
                        TextUtils.indexOf("", "", 0) + 45
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-420434226, method)
                }
                return (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun initKeyTable() {
            rotateB = ByteArray(0)
            keyOffset = 244
        }
    }
}
