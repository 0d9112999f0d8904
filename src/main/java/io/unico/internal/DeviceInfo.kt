/*
 * DeviceInfo holds one device's identity fields for Gson serialization, with value equality and a
 * labelled text form. toString gets each label at call time from one of two decoders, decodeTable
 * or decodeStream, which build the label from their inputs and the companion's keys. Both
 * decoders, and decodeName, which they call for method names, look up helper methods through
 * ReflectionCache by fixed int keys and store what they find under the same keys. Exceptions
 * raised inside an invoked method are rethrown as their cause. The companion also exposes static
 * readers of android.os.Build values.
 */
package io.unico.internal

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.BufferState as KeyedCharCursor

internal class DeviceInfo(
    @field:SerializedName("id") private val id: String,
    @field:SerializedName("model") private val model: String,
    @field:SerializedName("manufacturer") private val manufacturer: String,
    @field:SerializedName("name") private val name: String,
    @field:SerializedName("brand") private val brand: String,
    @field:SerializedName("product") private val product: String,
    @field:SerializedName("hardware") private val hardware: String,
    @field:SerializedName("board") private val board: String,
    @field:SerializedName("bootloader") private val bootloader: String,
    @field:SerializedName("fingerprint") private val fingerprint: String,
    @field:SerializedName("has_nfc") private val hasNfc: Boolean
) {

    companion object {
        /** Keyed entry point: selector 1 gives the device's manufacturer. */
        @JvmStatic
        fun summary(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            // The target is the sum of first and second, so (1, 0) and (0, 1) both pass. Any other
            // sum throws, and the message carries that sum, for example "No target 2" for (1, 1).
            if (first + second != 1) throw IllegalArgumentException("No target ${first + second}")
            return android.os.Build.MANUFACTURER
        }

        /**
         * Like version below, this reads Build on every call and caches nothing.
         */
        @JvmStatic
        fun model(): String = android.os.Build.MODEL

        @JvmStatic
        fun version(): String = android.os.Build.VERSION.RELEASE

        /**
         * decodeName reads this array by position. A null value makes it take a different start
         * value and position.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val cipherTable: CharArray? = charArrayOf()
        /**
         * decodeTable never uses this raw value. It passes it through a reflective method and uses
         * the result as the key subtracted from every output char.
         */
        private val cipherKey = -448221291
        /**
         * decodeTable checks useByteInput first, and that branch returns. These flags decide which
         * of the text, codes or bytes inputs it reads.
         */
        private val useCharInput = true
        private val useByteInput = true
        /**
         * decodeStream uses this key twice: XORed with a constant as the seed key for prepare, and
         * unchanged as the third argument of the per-char method.
         */
        private val streamKey = -6345596297670394170L

        // Decodes a label by reading the input backwards through the (first remapped) cipher table.
        private fun decodeTable(text: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            // Each input is converted only if it is non-null. The branch that runs later
            // dereferences its own input with !!, so a null input for that branch throws
            // NullPointerException.
            val bytes = bytesText?.toByteArray(charset(""))
            val chars = text?.toCharArray()
            val cursor = CharCursor()
            var table = cipherTable
            // When the table is non-null, each char is replaced by the result of a reflective call
            // on its code, and the copy is used from then on. The original array is left untouched
            // because results go into a new array.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val source = table[index]
                    val value: Char
                    try {
                        val methods = ReflectionCache.methods
                        // The lookup and decodeName run only when this key has no entry yet. The
                        // Method found is then stored under the same key.
                        var method = methods[-1903672821]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (5104 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 911,
                                36 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Every decodeName call in this class passes a count of 0, so the name
                            // it returns is one char long.
                            decodeName(b, b1.toInt(), b1, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-1903672821] = method
                        }
                        // The invoked method must return a Char. Any other result fails the cast
                        // with ClassCastException, and the catch below rethrows it.
                        value = (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the called method in
                        // InvocationTargetException. Rethrowing the cause hands callers the
                        // original exception, and failures during lookup, which have no cause, are
                        // rethrown unchanged.
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                table = mapped
            }
            val key: Int
            try {
                val methods = ReflectionCache.methods
                var method = methods[821754110]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        TextUtils.indexOf("", "").toChar(),
                        229 - View.combineMeasuredStates(0, 0),
                        (ViewConfiguration.getTapTimeout() shr 16) + 34
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    methods[821754110] = method
                }
                // The derived key must be an Int. It is subtracted from each table char, so
                // Kotlin's Char minus Int shifts the char code down by key.
                key = (method as Method).invoke(null, cipherKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // When this branch runs it always ends with the return inside the loop, so the code
            // after it is reached only when useByteInput is false.
            if (useByteInput) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                // No line in this loop increments cursor.index. It ends only when the invoked
                // method, which is given the cursor twice, moves index to length or beyond.
                while (true) {
                    val index = cursor.index
                    var last = cursor.length
                    if (index >= last) {
                        out[0] = String(result)
                        return
                    }
                    last--
                    result[index] = table!![bytes[last - index] + offset] - key
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[-1784288645]
                        if (method == null) {
                            val first = ExpandableListView.getPackedPositionGroup(0L).toChar()
                            val second = 2479 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val time = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                first, second,
                                (if (time < -1L) -1 else if (time == -1L) 0 else 1) + 33
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-1784288645] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (!useCharInput) {
                var index = 0
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var last = cursor.length
                    if (index >= last) {
                        break
                    }
                    last--
                    result[index] = table!![codes[last - index] - offset] - key
                    index++
                }
                out[0] = String(result)
                return
            }
            cursor.length = chars!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var last = cursor.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = table!![chars[last - index].code - offset] - key
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-1784288645]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 2479,
                            34 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toInt(), b1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1784288645] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a label by mixing each char after the 4-char header with the stream key.
        private fun decodeStream(text: String?, seed: Int, out: Array<Any?>) {
            val chars = text?.toCharArray()
            val cursor = KeyedCharCursor()
            // prepare receives the adjusted stream key, the chars and the seed, and returns the
            // working buffer. The first four chars of that buffer act as a header that the loop
            // cycles through.
            val decoded = KeyedCharCursor.prepare(streamKey xor 0x3aafdcb9cab8a846L, chars, seed)
            // Decoding starts after the header, so a buffer of four chars or fewer produces an
            // empty string.
            cursor.index = 4
            while (true) {
                val index = cursor.index
                if (index >= decoded.size) {
                    // The header is dropped from the output. For example, a buffer of 9 chars
                    // yields the 5 chars at indices 4 to 8.
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                cursor.offset = index - 4
                val position = cursor.offset
                // index % 4 picks a header char in turn. At index 6 the char is XORed with header
                // char 2, and position is 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val methods = ReflectionCache.methods
                val value: Char
                try {
                    var method = methods[1498316305]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1012,
                            TextUtils.indexOf("", "", 0) + 31
                        ) as Class<*>
                        val b: Byte = 5
                        val b1 = (b - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toInt(), b1, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType)
                        methods[1498316305] = method
                    }
                    // Each output char depends on the XOR-mixed code, its position after the
                    // header and streamKey. All three are passed as longs to match the looked-up
                    // signature.
                    value = (method as Method).invoke(null, mixed, position.toLong(), streamKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes go only to indices 4 and up, while index % 4 is always below 4, so the
                // header chars read for mixing stay unchanged for the whole run.
                decoded[index] = value
                // As in decodeTable, cursor.index moves only through this invoked method, and the
                // loop needs it to reach decoded.size to end.
                try {
                    var method = methods[-1689208409]
                    if (method == null) {
                        val first = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19061).toChar()
                        val second = 2948 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val cpuTime = Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            first, second,
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 43
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[-1689208409] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a reflective method name from the name bytes.
        private fun decodeName(b: Byte, count: Int, b1: Byte, out: Array<Any?>) {
            // The name has count * 3 + 1 bytes. A count of 0 gives one byte, and a count of 2
            // would give seven.
            val length = count * 3 + 1
            var value = b + 107
            var position = b1 * 2 + 4
            val bytes = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            // This branch changes the start value and moves the read position one further.
            // Afterwards bytes is still dereferenced with !!, which happens only when the name is
            // longer than one byte.
            if (bytes == null) {
                value = -last + position
                position++
            }
            while (true) {
                // With count 0, last is 0, so the loop stores the start value and returns before
                // ever reading from bytes.
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked to 0..255 before conversion, so a negative byte such as
                    // -1 becomes char 255 and not a negative code.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val next = bytes!![position]
                position++
                value = -next + value
            }
        }
    }

    /**
     * Compares all eleven fields in declaration order and stops at the first difference. Strings
     * are compared with ==, which is content equality in Kotlin.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is DeviceInfo) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (model != other.model) {
            return false
        }
        if (manufacturer != other.manufacturer) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (brand != other.brand) {
            return false
        }
        if (product != other.product) {
            return false
        }
        if (hardware != other.hardware) {
            return false
        }
        if (board != other.board) {
            return false
        }
        if (bootloader != other.bootloader) {
            return false
        }
        if (fingerprint != other.fingerprint) {
            return false
        }

        return hasNfc == other.hasNfc
    }

    /**
     * Combines exactly the fields that equals compares, so equal instances always produce equal
     * hashes. It uses the usual multiply-by-31 fold, so field order matters: swapping two fields'
     * values usually changes the result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + brand.hashCode()
        result = 31 * result + product.hashCode()
        result = 31 * result + hardware.hashCode()
        result = 31 * result + board.hashCode()
        result = 31 * result + bootloader.hashCode()
        result = 31 * result + fingerprint.hashCode()
        // The Boolean adds 1 for true and 0 for false in the last step, so two otherwise identical
        // instances differing only in hasNfc have hashes that differ by 1.
        result = 31 * result + (if (hasNfc) 1 else 0)
        return result
    }

    /**
     * Each label is decoded at call time, and each decode starts with a ReflectionCache lookup, so
     * every call to toString repeats the decoding work. Table-decoded labels and stream-decoded
     * labels alternate in the order the fields are written.
     */
    override fun toString(): String {
        val idOut = arrayOfNulls<Any>(1)
        decodeTable(null, 127 - (Process.myTid() shr 22), null, "", idOut)
        // intern() returns the canonical String instance. Repeated toString calls therefore share
        // one copy of each label's text.
        val idLabel = (idOut[0] as String).intern()
        val modelOut = arrayOfNulls<Any>(1)
        decodeTable(null, ExpandableListView.getPackedPositionType(0L) + 127, null, "", modelOut)
        val modelLabel = (modelOut[0] as String).intern()
        val manufacturerOut = arrayOfNulls<Any>(1)
        decodeStream("", -1 - ExpandableListView.getPackedPositionChild(0L), manufacturerOut)
        val manufacturerLabel = (manufacturerOut[0] as String).intern()
        val nameOut = arrayOfNulls<Any>(1)
        decodeStream("", Gravity.getAbsoluteGravity(0, 0), nameOut)
        val nameLabel = (nameOut[0] as String).intern()
        val brandOut = arrayOfNulls<Any>(1)
        decodeTable(null, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127, null, "", brandOut)
        val brandLabel = (brandOut[0] as String).intern()
        val productOut = arrayOfNulls<Any>(1)
        decodeStream("", Gravity.getAbsoluteGravity(0, 0), productOut)
        val productLabel = (productOut[0] as String).intern()
        val hardwareOut = arrayOfNulls<Any>(1)
        decodeTable(null, ((Process.getThreadPriority(0) + 20) shr 6) + 127, null, "", hardwareOut)
        val hardwareLabel = (hardwareOut[0] as String).intern()
        val boardOut = arrayOfNulls<Any>(1)
        decodeTable(null, 127 - ExpandableListView.getPackedPositionGroup(0L), null, "", boardOut)
        val boardLabel = (boardOut[0] as String).intern()
        val bootloaderOut = arrayOfNulls<Any>(1)
        decodeTable(null, 127 - ((Process.getThreadPriority(0) + 20) shr 6), null, "", bootloaderOut)
        val bootloaderLabel = (bootloaderOut[0] as String).intern()
        val fingerprintOut = arrayOfNulls<Any>(1)
        decodeStream("", ViewConfiguration.getScrollDefaultDelay() shr 16, fingerprintOut)
        val fingerprintLabel = (fingerprintOut[0] as String).intern()
        val hasNfcOut = arrayOfNulls<Any>(1)
        decodeStream("", View.MeasureSpec.getMode(0), hasNfcOut)
        val hasNfcLabel = (hasNfcOut[0] as String).intern()
        // Each label is placed directly before its field's value with nothing added between pairs.
        // hasNfc is printed as true or false.
        return "$idLabel$id$modelLabel$model$manufacturerLabel$manufacturer$nameLabel$name$brandLabel$brand" +
            "$productLabel$product$hardwareLabel$hardware$boardLabel$board$bootloaderLabel$bootloader" +
            "$fingerprintLabel$fingerprint$hasNfcLabel$hasNfc"
    }
}
