/*
 * Holds the activation token, message and code that Gson maps through the SerializedName keys, and
 * renders them in toString with label text rebuilt at run time. toString calls decodeString three
 * times, each filling a one-slot array. decodeString reads the shared static tables and keys set
 * in the companion's init, looks up helper methods by reflection and caches them in
 * MethodCache.methods. unpackString supplies the names for those lookups. The companion init sets
 * the tables before any decode can run, because it runs on first use of the class.
 */
package io.unico.internal

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

data class ActivationTokenResponse(
    @field:SerializedName("activationToken")
    private var activationToken: String,
    @field:SerializedName("message")
    private var message: String,
    @field:SerializedName("code")
    private var code: String
) {
    fun getActivationToken(): String {
        return activationToken
    }

    /**
     * Each decodeString call writes its result into slot 0 of a fresh array, which is then cast to
     * String. The arguments come from framework calls on zero or empty inputs rather than from
     * literals. The pieces are joined as label, token, label, message, label, code and a closing
     * parenthesis.
     */
    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getWindowTouchSlop() shr 8).toByte(),
            -110 - ExpandableListView.getPackedPositionChild(0L),
            860013781 - View.MeasureSpec.makeMeasureSpec(0, 0),
            858397501 - View.MeasureSpec.getSize(0),
            TextUtils.getOffsetBefore("", 0).toShort(),
            first
        )
        // intern() returns the pooled instance, so repeated toString calls share one copy of each
        // label.
        val prefix = (first[0] as String).intern()
        val token = activationToken
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val second = arrayOfNulls<Any>(1)
        decodeString(
            Color.blue(0).toByte(),
            Color.red(0) - 109,
            860013823 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
            858397469 - Color.alpha(0),
            TextUtils.indexOf("", "").toShort(),
            second
        )
        val messageLabel = (second[0] as String).intern()
        val text = message
        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // The sign of the uptime feeds the shift argument: any positive uptime gives 1 - 1 = 0.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val third = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getCapsMode("", 0, 0).toByte(),
            TextUtils.getTrimmedLength("") - 109,
            860013833 - Color.blue(0),
            (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 858397470,
            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toShort(),
            third
        )
        return prefix + token + messageLabel + text + (third[0] as String).intern() + code + ")"
    }

    companion object {
        // Mask applied to the encoded tables and keys
        private const val XOR_KEY = -0x1a7cc1810e889204L

        private var nameTable: ByteArray? = null

        private var nameSeed = 0

        private var shortTable: ShortArray? = null

        private var indexKey = 0

        private var lengthKey = 0

        private var charKey = 0

        private var byteTable: ByteArray? = null

        /**
         * Runs once when the companion is first used. initStringTable goes first, so nameTable and
         * nameSeed exist before any decodeString call can reach unpackString.
         */
        init {
            initStringTable()
            indexKey = 1036670679
            lengthKey = -243831408
            charKey = 1034062067
            byteTable = byteArrayOf()
        }

        /**
         * decodeString masks nameSeed with 0xf, so only its low four bits reach unpackString: 254
         * and 0xf is 14.
         */
        @JvmStatic
        fun initStringTable() {
            nameTable = byteArrayOf()
            nameSeed = 254
        }

        // Builds a reflective method name from the name table into out[0]
        @JvmStatic
        private fun unpackString(shift: Byte, index: Int, offset: Byte, out: Array<Any?>) {
            // The output length is index*3+1, so index 0 gives a single byte. In that case the
            // loop returns before reading the table, and the byte is the start value 122 - shift*4
            // cut to 8 bits.
            val length = index * 3 + 1
            var value = 122 - shift * 4
            val table = nameTable
            var tableIndex = 3 - offset * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var pos = 0
            if (table == null) {
                value = last + -tableIndex
            }
            // Each pass stores the current value, then subtracts the next table byte. Byte i is
            // therefore the start value minus the sum of the entries read so far. tableIndex is
            // pre-incremented, so the first entry read sits at 3 - offset*3 + 1.
            while (true) {
                tableIndex++
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val step = table!![tableIndex]
                pos = next
                value += -step
            }
        }

        // Decodes an obfuscated string constant into out[0]
        @JvmStatic
        private fun decodeString(mask: Byte, lengthIndex: Int, offsetIndex: Int, seed: Int, shift: Short, out: Array<Any?>) {
            // The output is built char by char. A reflectively fetched method supplies the first
            // char, and each later char is the previous char plus a masked table value, so one
            // wrong value shifts every char after it.
            try {
                val state = DecodeState()
                val builder = StringBuilder()
                val key = lengthKey
                // Lookups are cached in MethodCache.methods under int keys. The same key serves
                // this length lookup and the index lookup below, so whichever runs first fills the
                // entry for the other.
                var lengthMethod = MethodCache.methods[-2063850973]
                if (lengthMethod == null) {
                    val owner = MethodCache.resolveClass(
                        (46516 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                        2441 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        View.combineMeasuredStates(0, 0) + 38
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unpackString((nameSeed and 0xf).toByte(), 0, 0, name)
                    lengthMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    MethodCache.methods[-2063850973] = lengthMethod
                }
                var length = (lengthMethod as Method).invoke(null, lengthIndex, key) as Int
                // A length of -1 switches to reading the length from the tables. If byteTable is
                // set, it is read at an index obtained through the cached method. Otherwise
                // shortTable is read at offsetIndex plus the unmasked indexKey.
                val missing = length == -1
                if (missing) {
                    var table = byteTable
                    if (table != null) {
                        val decoded = ByteArray(table.size)
                        var index = 0
                        while (index < table.size) {
                            val value = table[index]
                            var byteMethod = MethodCache.methods[1677967710]
                            if (byteMethod == null) {
                                val nameChar = (37092 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                                val nameOffset = View.getDefaultSize(0, 0) + 1717
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = MethodCache.resolveClass(
                                    nameChar,
                                    nameOffset,
                                    31 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, 0, 0, name)
                                byteMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                MethodCache.methods[1677967710] = byteMethod
                            }
                            decoded[index] = (byteMethod as Method).invoke(null, value.toInt()) as Byte
                            index++
                        }
                        table = decoded
                    }
                    if (table != null) {
                        val rawTable = byteTable
                        var indexMethod = MethodCache.methods[-2063850973]
                        if (indexMethod == null) {
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = MethodCache.resolveClass(
                                (46516 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)).toChar(),
                                MotionEvent.axisFromString("") + 2442,
                                TextUtils.indexOf("", '0', 0) + 39
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString((nameSeed and 0xf).toByte(), 0, 0, name)
                            indexMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodCache.methods[-2063850973] = indexMethod
                        }
                        val index = (indexMethod as Method).invoke(null, offsetIndex, indexKey) as Int
                        // The table byte and the unmasked lengthKey are added and cut to a byte,
                        // so this length wraps into -128..127.
                        length = ((rawTable!![index].toLong() xor XOR_KEY).toByte() +
                                (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                    } else {
                        length = ((shortTable!![offsetIndex + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toShort() +
                                (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                    }
                }
                // A length of zero or below skips all char building and leaves the builder empty,
                // so out[0] receives an empty string.
                if (length > 0) {
                    // Reading starts at the far end and moves backward, one entry per char after
                    // the first. For example, with offsetIndex 10, length 4, unmasked key k and no
                    // table fallback, the start is 12+k, and chars 2 to 4 read 12+k, 11+k and
                    // 10+k. The fallback path starts one place further.
                    state.index = offsetIndex + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt() + (if (missing) 1 else 0)
                    var firstCharMethod = MethodCache.methods[2015480015]
                    if (firstCharMethod == null) {
                        val owner = MethodCache.resolveClass(
                            (33717 - Process.getGidForName("")).toChar(),
                            2002 - KeyEvent.getDeadChar(0, 0),
                            33 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unpackString(13, 0, 0, name)
                        firstCharMethod = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        MethodCache.methods[2015480015] = firstCharMethod
                    }
                    // The fetched method receives the state, seed, charKey and builder, and
                    // returns a StringBuilder to which state.currentChar is appended. previousChar
                    // is then set so the chain has a starting point.
                    val result = (firstCharMethod as Method).invoke(null, state, seed, charKey, builder)
                    (result as StringBuilder).append(state.currentChar)
                    state.previousChar = state.currentChar
                    var table = byteTable
                    if (table != null) {
                        val decoded = ByteArray(table.size)
                        for (i in 0 until table.size) {
                            decoded[i] = (table[i].toLong() xor XOR_KEY).toByte()
                        }
                        table = decoded
                    }
                    val useBytes = table != null
                    state.position = 1
                    // position starts at 1 because the first char is already written, so the loop
                    // adds length - 1 more chars.
                    while (state.position < length) {
                        if (useBytes) {
                            val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toByte()
                            // Each char adds to the previous char's code the value (value +
                            // shift), narrowed to a byte and xored with mask. For example,
                            // previous code 100, value+shift 3 and mask 0 give code 103.
                            state.currentChar = (state.previousChar.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // The short path keeps 16 bits of value + shift before the xor, so
                            // steps here can exceed a byte's range.
                            val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toShort()
                            state.currentChar = (state.previousChar.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.currentChar)
                        state.previousChar = state.currentChar
                        state.position++
                    }
                }
                out[0] = builder.toString()
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException. Rethrowing the cause surfaces the original error, and
                // a throwable without a cause is rethrown as it is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }
}
