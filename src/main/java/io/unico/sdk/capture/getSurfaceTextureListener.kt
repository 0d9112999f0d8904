/*
 * Wraps a list of setSurfaceTexture items and renders them as JSON, pairing that output with text
 * built by a table-driven character decoder in the companion object. The companion's init fills
 * the shared key bytes, table and flags, then decodes one public string, and every later decode
 * reads that same shared state. onUserClosedCameraManually decodes two prefixes, appends the
 * toJson output to the second, and passes it through
 * setSurfaceTextureListener.onSystemChangedTypeCameraTimeoutFaceInference to form a Pair. equals
 * and hashCode look only at items, while toString joins a decoded prefix with items; the index
 * fields are shared counters that many methods advance modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * items is the only per-instance state, so equality, hashing, JSON output and toString all derive
 * from it.
 */
class getSurfaceTextureListener(private val items: List<setSurfaceTexture>) {
    companion object AcessoBioListener {
        /**
         * Key bytes read by decodeName: element 0 supplies the count, start and seed arguments,
         * and later elements are subtracted one by one from a running value.
         */
        private var bytesI: ByteArray? = null
        private var intI: Int = 0
        /**
         * Substitution table; when non-null, decodeString maps each of its chars through a
         * reflected method into a fresh copy before indexing it.
         */
        private var table: CharArray? = null
        /**
         * Selects the path that decodes the raw byte string; it is checked before flag2, so when
         * both are set the byte path wins.
         */
        private var flag1 = false
        private var flag2 = false
        /**
         * Passed as the sole argument to a reflected method whose Int result is subtracted from
         * every decoded char.
         */
        private var flag3 = 0
        /**
         * The four index fields are rewritten as (another index + constant) % 128, which keeps
         * them in 0..127 while the inputs stay non-negative.
         */
        private var index1 = 0
        private var index2 = 0
        private var index3 = 0
        private var index4 = 0

        /**
         * Assigned once in the companion's init, after the table, flags and key bytes it depends
         * on have been set.
         */
        lateinit var onSystemClosedCameraTimeoutSession: String

        /**
         * Sets an empty table, the key passed to the reflected lookup, and both path flags, so the
         * next decode takes the byte path.
         */
        @JvmStatic
        fun onSystemClosedCameraTimeoutSession() {
            table = CharArray(0)
            flag3 = -765444907
            flag2 = true
            flag1 = true
        }

        @JvmStatic
        fun initNameKey() {
            bytesI = byteArrayOf()
            intI = 110
        }

        /**
         * Order matters: decodeString's reflective lookups read bytesI, table and the flags, so
         * initNameKey and the setter above must run before the decode.
         */
        init {
            initNameKey()
            index1 = 0
            index2 = 1
            index3 = 0
            index4 = 1
            onSystemClosedCameraTimeoutSession()
            onSystemClosedCameraTimeoutSession = run {
                val os = arrayOfNulls<Any?>(1)
                // A key repeat timeout below 65536 shifts to 0, giving an offset of 127.
                decodeString(null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), "", os)
                (os[0] as String).intern()
            }
            val counter = index3 + 83
            index4 = counter % 128
            if (counter % 2 == 0) {
                val unused = 25 / 0
            }
        }

        // Decodes an obfuscated string through the substitution table and a key fetched by reflection.
        private fun decodeString(
            codes: IntArray?, text: String?, offset: Int, raw: String?, out: Array<Any?>
        ) {
            val entry = index2 + 119
            index1 = entry % 128
            val bytes = if (raw != null) raw.toByteArray(charset("")) else null
            val chars = text?.toCharArray()
            // Holds the length and the current index for the loops below; the byte and char loops
            // only advance when the reflected two-argument call, given this cursor twice, changes
            // its index.
            val cursor = io.unico.sdk.capture.Error()
            var decodedTable = table
            // Maps the table into a copy, leaving the shared table untouched for later calls.
            if (decodedTable != null) {
                val tableCounter = index2 + 29
                index1 = tableCounter % 128
                val length = decodedTable.size
                val copy = CharArray(length)
                var position = if (tableCounter % 2 != 0) 1 else 0
                while (position < length) {
                    val c = decodedTable[position]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.valueOf
                        // Methods are cached under fixed int keys, so resolving the class and
                        // decoding the name happens only on the first call.
                        var method = cache.get(568246513)
                        if (method == null) {
                            val cls = ReflectionCache.onUserClosedCameraManually(
                                2318 - TextUtils.getOffsetAfter("", 0),
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 45
                            ) as Class<*>
                            val first = bytesI!![0]
                            val nameOut = arrayOfNulls<Any?>(1)
                            // Passing first as both start and seed yields one name; the lookup
                            // below passes first + 1 as seed to obtain a different name.
                            decodeName(first, first.toShort(), first.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Rethrows the cause so callers see the invoked method's own exception
                        // rather than the reflection wrapper, falling back to t when it has no
                        // cause.
                        throw t.cause ?: t
                    }
                    copy[position] = charValue
                    position++
                    val loopCounter = index2 + 123
                    index1 = loopCounter % 128
                }
                decodedTable = copy
            }
            val key = flag3
            val intValue = try {
                val args = arrayOf<Any?>(key)
                val cache = ReflectionCache.valueOf
                var method = cache.get(-851749484)
                if (method == null) {
                    val cls = ReflectionCache.onUserClosedCameraManually(
                        (Process.myPid() shr 22) + 1425,
                        (Drawable.resolveOpacity(0, 0) + 41065).toChar(),
                        (Process.myTid() shr 22) + 54
                    ) as Class<*>
                    val first = bytesI!![0]
                    val nameOut = arrayOfNulls<Any?>(1)
                    decodeName(first, first.toShort(), (first + 1).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // Byte path: reads raw back to front, indexes the table at byte + offset and subtracts
            // intValue.
            if (flag1) {
                val branchCounter = index2 + 91
                index1 = branchCounter % 128
                val result = CharArray(bytes!!.size)
                cursor.onSystemClosedCameraTimeoutSession = bytes.size
                cursor.onSystemChangedTypeCameraTimeoutFaceInference = 0
                while (true) {
                    val index = cursor.onSystemChangedTypeCameraTimeoutFaceInference
                    var length = cursor.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (decodedTable!![bytes[length - index] + offset].code - intValue).toChar()
                    try {
                        val args = arrayOfNulls<Any?>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(1434593025)
                        if (method == null) {
                            method = (ReflectionCache.onUserClosedCameraManually(
                                105 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (35617 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // Char path: same reverse walk, but the table index is the char code minus offset
            // rather than plus.
            if (flag2) {
                val result = CharArray(chars!!.size)
                cursor.onSystemClosedCameraTimeoutSession = chars.size
                cursor.onSystemChangedTypeCameraTimeoutFaceInference = 0
                while (true) {
                    val index = cursor.onSystemChangedTypeCameraTimeoutFaceInference
                    var length = cursor.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (decodedTable!![chars[length - index].code - offset].code - intValue).toChar()
                    try {
                        val args = arrayOfNulls<Any?>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(1434593025)
                        if (method == null) {
                            method = (ReflectionCache.onUserClosedCameraManually(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 105,
                                (TextUtils.lastIndexOf("", '0', 0) + 35618).toChar(),
                                TextUtils.indexOf("", '0', 0) + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // Int path, taken when neither flag is set; codes must be non-null, and the loop
            // advances the index itself instead of through reflection.
            var index = 0
            val result = CharArray(codes!!.size)
            cursor.onSystemClosedCameraTimeoutSession = codes.size
            while (true) {
                cursor.onSystemChangedTypeCameraTimeoutFaceInference = index
                index = cursor.onSystemChangedTypeCameraTimeoutFaceInference
                var length = cursor.onSystemClosedCameraTimeoutSession
                if (index >= length) {
                    break
                }
                length--
                result[index] = (decodedTable!![codes[length - index] - offset].code - intValue).toChar()
                index++
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from the key bytes.
        private fun decodeName(
            count: Byte,
            start: Short,
            seed: Short,
            out: Array<Any?>
        ) {
            // The loop increments position before reading, so the first key byte used is key[5 - 4
            // * start]; start 1 reads key[1].
            var position = 4 - start * 4
            // A count of 1 gives a 5-byte name.
            val length = count * 4 + 1
            // A seed of 1 starts the running value at 112, which becomes the first output byte.
            var value = 116 - seed * 4
            val key = bytesI
            val result = ByteArray(length)
            var index = 0
            // With no key, the start value is lowered by the name length.
            if (key == null) {
                value = -length + value
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps every byte to exactly one char, so the name keeps its
                    // length.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                val keyByte = key!![position]
                index = next
                value = -keyByte + value
            }
        }
    }

    private fun toJson(): String {
        // Gson serializes the whole items list into one JSON string.
        val json = Gson().toJson(items)
        val counter = index3 + 113
        index4 = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return json
    }

    /**
     * Builds the first element from one decoded prefix and the second from another decoded prefix
     * followed by the JSON, transformed by the external helper.
     */
    fun onUserClosedCameraManually(): Pair<String, String> {
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val first = run {
            val os = arrayOfNulls<Any?>(1)
            decodeString(
                null,
                null,
                128 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                "",
                os
            )
            (os[0] as String).intern()
        }
        val pair = first to setSurfaceTextureListener.onSystemChangedTypeCameraTimeoutFaceInference(
            (run {
                val os = arrayOfNulls<Any?>(1)
                decodeString(
                    null,
                    null,
                    126 - Process.getGidForName(""),
                    "",
                    os
                )
                (os[0] as String).intern()
            }) + toJson() + ""
        )
        val counter = index4 + 71
        index3 = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return pair
    }

    /**
     * Identity short-circuits to true; otherwise the result depends only on element-wise list
     * equality of items, and the counter updates do not affect it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val counter = index3 + 51
            index4 = counter % 128
            return true
        }
        if (other !is getSurfaceTextureListener) {
            val counter = index3 + 19
            index4 = counter % 128
            return false
        }
        if (items != other.items) {
            val counter = index4 + 75
            index3 = counter % 128
            return false
        }
        return true
    }

    /**
     * Hashes only items, matching equals so equal instances share a hash.
     */
    override fun hashCode(): Int {
        val counter = index3 + 49
        index4 = counter % 128
        val hashCode = items.hashCode()
        if (counter % 2 == 0) {
            val unused = 45 / 0
        }
        return hashCode
    }

    override fun toString(): String {
        val sb = run {
            val os = arrayOfNulls<Any?>(1)
            decodeString(
                null,
                null,
                128 + TextUtils.indexOf("", '0'),
                "",
                os
            )
            (os[0] as String).intern()
        }
        // items is appended through List.toString, which lists each element's own toString.
        val result = sb + items + ""
        val counter = index3 + 51
        index4 = counter % 128
        return result
    }
}
