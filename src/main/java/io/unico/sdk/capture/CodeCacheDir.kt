/*
 * Holds a flag and an optional ObbDirs, and uses both for equality and hashing. Its toString text
 * puts two strings built at runtime around those fields. The companion's decode builds each string
 * from a character table, a shift value and one of three inputs, reading the input in reverse, and
 * writes the result into a one-element array. Helper methods are looked up by reflection and
 * stored in ReflectionCache.cache under integer keys, so each lookup runs once. The companion's
 * init block calls initNameTable before decode or decodeName can read nameBytes or nameSeed.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CodeCacheDir {
    private var flag: Boolean = false
    private var obbDirs: ObbDirs? = null

    fun obbDirs(): ObbDirs? = obbDirs

    /**
     * Equality compares the same two fields that hashCode combines, so equal instances always hash
     * alike, as hash-based collections require.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CodeCacheDir) return false

        if (obbDirs != other.obbDirs) return false
        return flag == other.flag
    }

    override fun hashCode(): Int {
        // A null obbDirs counts as 0 and the flag adds 1 or 0 after multiplying by 31; with a null
        // obbDirs and flag true the result is 31 * 0 + 1 = 1.
        var result = obbDirs?.hashCode() ?: 0
        result = 31 * result + if (flag) 1 else 0
        return result
    }

    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        // decode writes the prefix into first[0]; the caller reads it back through that array.
        decode(null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), "", first)
        val prefix = (first[0] as String).intern()
        val obbDirsText = obbDirs.toString()
        // The length of the zero vector is 0, so the comparison chain on the next line yields 0
        // and the offset passed to decode is 127.
        val length = PointF.length(0.0f, 0.0f)
        val second = arrayOfNulls<Any>(1)
        decode(null, null, 127 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), "", second)
        // A null obbDirs turns into the text "null" through Kotlin's nullable toString, so this
        // concatenation never throws on it.
        return prefix + obbDirsText + (second[0] as String).intern() + flag + ""
    }

    companion object {
        /**
         * decodeName reads these bytes, and a null value makes it pick a different starting value.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        init {
            initNameTable()
        }

        /**
         * decode maps every entry of this table through a reflectively resolved method before it
         * indexes into the result.
         */
        private val charTable: CharArray? = charArrayOf()
        private val shiftSeed: Int = -765445032
        private val useCharInput: Boolean = true
        private val useByteInput: Boolean = true

        // Decodes an obfuscated string into out[0].
        private fun decode(codes: IntArray?, chars: String?, offset: Int, bytesText: String?, out: Array<Any?>) {
            val bytes: ByteArray? = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
            val input: CharArray? = chars?.toCharArray()
            // The cursor carries the index and length between this loop and the reflective step
            // calls. Each pass therefore reads its position back from the cursor.
            val cursor = DecodeCursor()
            val source = charTable
            // Each table entry becomes the char returned by a static method called with the
            // entry's code. The Method is cached under its key, so later calls skip the class and
            // name lookup.
            val table: CharArray? = if (source != null) {
                val decoded = CharArray(source.size)
                var index = 0
                while (index < source.size) {
                    val charValue: Char = try {
                        val args = arrayOf<Any?>(source[index].code)
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[568246513]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                2318 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (-1 - android.os.Process.getGidForName("")).toChar(),
                                TextUtils.indexOf("", "") + 45
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                    index++
                }
                decoded
            } else {
                null
            }

            // The shift is computed once per call by another cached static method called with
            // shiftSeed, and is subtracted from every decoded character.
            val shift: Int = try {
                val args = arrayOf<Any?>(shiftSeed)
                val cache = ReflectionCache.cache
                var method: Any? = cache[-851749484]
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1425
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        (41065 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                        TextUtils.indexOf("", '0', 0) + 55
                    ) as Class<*>
                    // With nameSeed 59, first is 59 and 5 = 1 and second is 0, so decodeName
                    // receives 1, 0, 0.
                    val first = (nameSeed and 5).toByte()
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first, second, second, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The byte branch returns from inside its loop, so while useByteInput is true the char
            // and int branches below never run.
            if (useByteInput) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var end = cursor.length
                    if (index >= end) {
                        out[0] = String(decoded)
                        return
                    }
                    // Output slot index reads input element end minus index, which reverses the
                    // input. With length 3, slot 0 reads element 2 and slot 1 reads element 1.
                    end--
                    decoded[index] = (table!![bytes[end - index] + offset].code - shift).toChar()
                    // Steps the cursor through a reflectively resolved method.
                    try {
                        // The cursor is passed as both arguments. Nothing else in this loop
                        // changes cursor.index, so the loop advances only through this call.
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[1434593025]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                105 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (TextUtils.indexOf("", "", 0) + 35617).toChar(),
                                37 - TextUtils.getTrimmedLength("")
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (useCharInput) {
                // This branch subtracts offset from each input char code before the table lookup,
                // whereas the byte branch adds it.
                cursor.length = input!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var end = cursor.length
                    if (index >= end) {
                        out[0] = String(decoded)
                        return
                    }
                    end--
                    decoded[index] = (table!![input[end - index].code - offset].code - shift).toChar()
                    // Steps the cursor through a reflectively resolved method.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[1434593025]
                        if (method == null) {
                            val classId = TextUtils.lastIndexOf("", '0', 0, 0) + 106
                            val key = (ImageFormat.getBitsPerPixel(0) + 35618).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ReflectionCache.loadClass(
                                classId,
                                key,
                                36 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Unlike the branches above, this loop advances its own counter and breaks out, then
            // writes the result after the loop.
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            var index = 0
            while (true) {
                // Storing the counter into the cursor and reading it back keeps cursor.index equal
                // to the local index on every pass.
                cursor.index = index
                index = cursor.index
                var end = cursor.length
                if (index >= end) {
                    break
                }
                // The lookup reads the codes in reverse, as the other branches do, then subtracts
                // offset, indexes the table and removes the shift.
                end--
                decoded[index] = (table!![codes[end - index] - offset].code - shift).toChar()
                index++
            }
            out[0] = String(decoded)
        }

        // Decodes a method name from nameBytes into out[0].
        private fun decodeName(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            val data = nameBytes
            // Size, starting value and read position are linear in the arguments. With all three
            // zero, size is 1, value starts at 116 and position at 3.
            val size = 1 - second * 3
            var value = 116 - first * 4
            var position = 3 - third * 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no byte data, the starting value becomes last minus position instead of the
            // value computed from first.
            if (data == null) {
                value = last + -position
            }
            // Each pass stores the current value and stops once the last slot is filled, otherwise
            // subtracting the next data byte from value. With size 1 it stores one byte and
            // returns without reading data.
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes a char with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                index++
                value += -data!![position]
            }
        }

        @JvmStatic
        fun initNameTable() {
            // The init block calls this, and JvmStatic also exposes it as a static method to Java
            // callers.
            nameBytes = byteArrayOf()
            nameSeed = 59
        }
    }
}
