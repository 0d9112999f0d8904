/*
 * Classifies a text message and reports a MessageType to a listener. resolve is the entry point:
 * null or empty text is passed on with the caller's type, or rejected when that type is also null,
 * while non-empty text goes to notifyForMessage, which reports MATCHED or OTHER depending on
 * whether the text contains a string built at runtime by decode. The companion object holds static
 * state shared by every instance: the character table, offset and path flags read by decode, the
 * byte data read by decodeName, and four counters whose parity chooses between branches. The init
 * block must call initNameData and resetTables before decode runs, because decode reads what they
 * set. Helper methods are found by reflection once and then kept in ReflectionCache.methods under
 * fixed integer keys.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Keeps the listener that receives each resolved type; the counters it updates live in the
 * companion object, so all instances share them.
 */
class MessageTypeResolver(enabled: MessageTypeListener) {

    private val listener = enabled

    companion object {
        /**
         * nameData and nameKey feed decodeName, and charTable, charOffset, decodeChars and
         * decodeBytes set up decode.
         */
        private var nameData: ByteArray? = null
        private var nameKey = 0
        private var charTable: CharArray? = null
        private var decodeChars = false
        private var charOffset = 0
        private var decodeBytes = false
        /**
         * The counters start at 0 or 1 and are only ever set to a non-negative sum taken % 128, so
         * they stay within 0..127.
         */
        private var counterA = 0
        private var counterB = 0
        private var counterC = 0
        private var counterD = 0

        /**
         * Set once by the init block from decode's output and interned, so equal strings share one
         * instance.
         */
        lateinit var decodedText: String

        init {
            nameKey = 0
            initNameData()
            counterA = 0
            counterB = 1
            counterC = 0
            counterD = 1
            resetTables()
            // Gravity.getAbsoluteGravity(0, 0) returns 0 because a gravity of 0 has no relative
            // bits, so offset is 127.
            val offset = 127 - Gravity.getAbsoluteGravity(0, 0)
            val decoded = arrayOfNulls<Any>(1)
            decode(null, null, offset, "", decoded)
            decodedText = (decoded[0] as String).intern()
            // Worked example: counterD is 1 here, so step is 124 and counterC becomes 124.
            val step = counterD + 123
            counterC = step % 128
        }

        @JvmStatic
        fun resetTables() {
            charTable = charArrayOf()
            charOffset = -765444922
            decodeChars = true
            decodeBytes = true
        }

        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameKey = 29
        }

        // Decodes a string from one of the three inputs using the character table; the result goes to out[0].
        private fun decode(ints: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            val byteInput = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charInput: CharArray?
            if (chars != null) {
                val step = counterB + 71
                counterA = step % 128
                if (step % 2 != 0) {
                    charInput = chars.toCharArray()
                    // always throws ArithmeticException
                    val trap = 37 / 0
                } else {
                    charInput = chars.toCharArray()
                }
            } else {
                charInput = null
            }
            // The cursor's index and count are shared with the reflectively loaded method that
            // moves it forward on the char and byte paths.
            val cursor = DecodeCursor()
            var table = charTable
            // Each table char is run through a static Int-to-Char method found by reflection,
            // giving a transformed copy; charTable itself is not changed. The two branches differ
            // only in how they work out the loadClass arguments.
            if (table != null) {
                val size = table.size
                val transformed = CharArray(size)
                for (pos in 0 until size) {
                    val step = counterB + 65
                    counterA = step % 128
                    if (step % 2 == 0) {
                        val current = table[pos]
                        val mapped = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ReflectionCache.methods
                            // The lookup is done only when the cache has no entry, so later calls
                            // skip loadClass and decodeName.
                            var method = cache[568246513]
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                // The sign test turns the packed value into -1, 0 or 1 before
                                // subtracting it from 2318.
                                val loaded = ReflectionCache.loadClass(2318
                                        - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                        View.MeasureSpec.getMode(0).toChar(), 45 - View.getDefaultSize(0, 0)) as Class<*>
                                // With nameKey 29 the key is 1 and keyMinusOne is 0, so decodeName
                                // gets seed 1, start 0 and lengthKey 0.
                                val key = (nameKey and 3).toByte()
                                val keyMinusOne = (key - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(key.toShort(), keyMinusOne.toInt(), keyMinusOne.toInt(), name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[568246513] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            // Rethrowing the cause unwraps InvocationTargetException, so callers
                            // see the exception thrown by the invoked method itself.
                            throw t.cause ?: t
                        }
                        transformed[pos] = mapped
                    } else {
                        val current = table[pos]
                        val mapped = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ReflectionCache.methods
                            var method = cache[568246513]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val loaded = ReflectionCache.loadClass((if (nanos
                                        < 0L) -1 else if (nanos == 0L) 0 else 1) + 2317,
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 45) as Class<*>
                                val key = (nameKey and 3).toByte()
                                val keyMinusOne = (key - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(key.toShort(), keyMinusOne.toInt(), keyMinusOne.toInt(), name)
                                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[568246513] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        transformed[pos] = mapped
                    }
                }
                table = transformed
            }
            val baseOffset = charOffset
            // The shift comes from a second cached static method applied to charOffset and is
            // subtracted from every output char.
            val shift = try {
                val args = arrayOf<Any?>(baseOffset)
                val cache = ReflectionCache.methods
                var method = cache[-851749484]
                if (method == null) {
                    val classId = 1424 - KeyEvent.getModifierMetaStateMask().toByte()
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val loaded = ReflectionCache.loadClass(classId,
                            ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 41064).toChar(),
                            53 - android.os.Process.getGidForName("")) as Class<*>
                    val key: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(key.toShort(), key.toInt(), key.toInt(), name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // decodeBytes true takes the byte path; when it is false, decodeChars picks the chars
            // path over the ints path.
            if (!decodeBytes) {
                if (decodeChars) {
                    cursor.count = charInput!!.size
                    val result = CharArray(cursor.count)
                    cursor.index = 0
                    val step = counterB + 7
                    counterA = step % 128
                    while (true) {
                        val index = cursor.index
                        var end = cursor.count
                        if (index >= end) {
                            out[0] = String(result)
                            return
                        }
                        // With end at count - 1, output slot i reads input at count - 1 - i, which
                        // reverses the order; for count 3, slot 0 reads input 2.
                        end--
                        result[index] = (table!![charInput[end - index].code - offset].code - shift).toChar()
                        // the loaded method advances the cursor
                        try {
                            val cache = ReflectionCache.methods
                            var method = cache[1434593025]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(104
                                        - MotionEvent.axisFromString(""),
                                        (35617 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                        37 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                                        .getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // On the ints path the cursor is moved forward inline, not by the reflective
                // method.
                cursor.count = ints!!.size
                val result = CharArray(cursor.count)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    var end = cursor.count
                    if (index >= end) {
                        val text = String(result)
                        val step = counterA + 101
                        counterB = step % 128
                        out[0] = text
                        return
                    }
                    end--
                    result[index] = (table!![ints[end - index] - offset].code - shift).toChar()
                    index++
                    cursor.index = index
                }
            }
            val step = counterA + 43
            counterB = step % 128
            val result: CharArray
            val firstIndex: Int
            // The parity of counterA + 43 sets the first output slot to 1 or 0; both branches size
            // the result the same way.
            if (step % 2 == 0) {
                cursor.count = byteInput!!.size
                result = CharArray(cursor.count)
                firstIndex = 1
            } else {
                cursor.count = byteInput!!.size
                result = CharArray(cursor.count)
                firstIndex = 0
            }
            cursor.index = firstIndex
            while (true) {
                val index = cursor.index
                var end = cursor.count
                if (index >= end) {
                    out[0] = String(result)
                    return
                }
                // This path adds offset to the signed byte instead of subtracting it; for example,
                // byte -100 with offset 127 reads table slot 27.
                end--
                result[index] = (table!![byteInput!![end - index] + offset].code - shift).toChar()
                // the loaded method advances the cursor
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(105
                                - Gravity.getAbsoluteGravity(0, 0),
                                (View.resolveSizeAndState(0, 0, 0) + 35617).toChar(), 36 - TextUtils.indexOf("", '0')) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // Builds a method name from the name data; the result goes to out[0].
        private fun decodeName(seed: Short, start: Int, lengthKey: Int, out: Array<Any?>) {
            // The first output byte is seed * 4 + 112, and each later byte is the previous value
            // minus data[pos], with pos starting at start * 3 + 4.
            var value = seed * 4 + 112
            val data = nameData
            var pos = start * 3 + 4
            // lengthKey 0 gives a one-byte result, so the loop returns before it reads data; any
            // positive lengthKey makes size negative and ByteArray throws
            // NegativeArraySizeException.
            val size = 1 - lengthKey * 4
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // When data is null, the first value is adjusted by pos, and the loop can only finish
            // without reading data if one byte is needed.
            if (data == null) {
                value = -value + pos
                pos++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // The String(bytes, hibyte) constructor sets each char's high byte to 0, so
                    // bytes map straight to chars 0..255 without a charset.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value = -data!![pos] + value
                pos++
            }
        }
    }

    /**
     * Reports MATCHED if text contains the string decoded here and OTHER otherwise; the counter
     * updates do not change which type is reported.
     */
    private fun notifyForMessage(text: String) {
        val step = counterC + 55
        counterD = step % 128
        val offset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127
        val decoded = arrayOfNulls<Any>(1)
        decode(null, null, offset,
                "", decoded)
        // Interning does not change the result, because contains compares contents.
        if (text.contains((decoded[0] as String).intern())) {
            val next = counterD + 51
            counterC = next % 128
            if (next % 2 != 0) {
                listener.onMessageType(MessageType.MATCHED)
                throw NullPointerException()
            }
            listener.onMessageType(MessageType.MATCHED)
        } else {
            listener.onMessageType(MessageType.OTHER)
            val next = counterD + 11
            counterC = next % 128
        }
        val last = counterD + 21
        counterC = last % 128
    }

    /**
     * Returns false only when text is null or empty and type is null, and then calls the listener
     * not at all. For example, resolve("", MATCHED) passes MATCHED on and returns true, while
     * resolve(null, null) returns false.
     */
    fun resolve(text: String?, type: MessageType?): Boolean {
        val step = counterD + 59
        var current = step % 128
        counterC = current
        var isNullOrEmpty = true
        if (text != null) {
            current += 51
            counterD = current % 128
            if (text.length != 0) {
                isNullOrEmpty = false
            }
        }
        // This branch only moves counterC forward; what happens to text and type is decided below.
        if (isNullOrEmpty) {
            val next = counterD + 29
            counterC = next % 128
        }
        if (isNullOrEmpty) {
            if (type == null) {
                val next = counterD + 125
                counterC = next % 128
                return false
            }
            listener.onMessageType(type)
        } else {
            // text cannot be null here, because isNullOrEmpty becomes false only inside the
            // non-null branch.
            notifyForMessage(text!!)
        }
        return true
    }
}
