/*
 * Produces text values by running seeded character decoding over key fields and lookup tables held
 * in the companion object. The companion init sets the name data and keys first, then decodes
 * primaryText and secondaryText once. getText decodes a fresh value on every call. decode uses
 * ReflectionCache to find helper methods, stores each Method in a shared cache under an integer
 * key, and writes its output into a one-element array. Each character after the first is derived
 * from the one before it. The flowCounter and flowState fields are shared mutable counters that
 * decode and getText update modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as DynamicLoader

class CaptureStrings {

    companion object {
        /**
         * Holds the step bytes that decodeName subtracts one by one. It is assigned by
         * initNameData.
         */
        private var nameData: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * Read only on the paths where byteTable is null: the wide length lookup and the
         * per-character loop.
         */
        private var shortTable: ShortArray? = null
        /**
         * Set together by initKeys. charKey is passed to the length helper, seedKey goes to the
         * appender helper, and indexKey is XORed into table offsets.
         */
        private var charKey: Int = 0
        private var seedKey: Int = 0
        private var indexKey: Int = 0
        /**
         * When this is non-null, decode takes its length and character values from it instead of
         * from shortTable.
         */
        private var byteTable: ByteArray? = null
        /**
         * The A/B counters are updated only inside decode, and each new value is kept in 0..127 by
         * % 128.
         */
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 0
        private var flowStateA: Int = 0
        private var flowStateB: Int = 0

        /**
         * Lateinit and assigned in the companion init, so it is readable once the companion has
         * been initialized.
         */
        lateinit var primaryText: String

        lateinit var secondaryText: String

        /**
         * The order matters: decodeName reads nameData and decode reads charKey, indexKey, seedKey
         * and byteTable, so initNameData and initKeys must run before the first decode.
         */
        init {
            initNameData()
            flowCounterA = 0
            flowCounterB = 1
            flowStateA = 0
            flowStateB = 1
            initKeys()
            // Only the sign of the clock value is used. For any positive reading, the mask
            // argument is 1 - 1 = 0.
            val nanos = SystemClock.elapsedRealtimeNanos()
            val first = arrayOfNulls<Any>(1)
            decode(
                115450464 - Color.blue(0),
                (1 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toByte(),
                594949067 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                Color.red(0).toShort(),
                MotionEvent.axisFromString("") + 1,
                first
            )
            // decode always stores a String in slot 0, even an empty one, so the cast holds.
            // intern returns the shared pooled instance.
            primaryText = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decode(
                ExpandableListView.getPackedPositionChild(0L) + 115450482,
                KeyEvent.keyCodeFromString("").toByte(),
                ImageFormat.getBitsPerPixel(0) + 594949063,
                (MotionEvent.axisFromString("") + 1).toShort(),
                ExpandableListView.getPackedPositionChild(0L) + 3,
                second
            )
            secondaryText = (second[0] as String).intern()
            // flowStateB is 1 here, so flowStateA becomes (1 + 47) % 128 = 48, which getText later
            // reads.
            val counter = flowStateB + 47
            flowStateA = counter % 128
            val parity = counter % 2
        }

        /**
         * Decodes one value and, when alternate is true, decodes a second and returns it instead.
         * It then sets flowStateB = (flowStateA + 7) % 128 and returns only if that counter is
         * odd; otherwise it throws NullPointerException. Traced from the init state: flowStateA is
         * 48, so the counter is 55, which is odd, and the text is returned.
         */
        @JvmStatic
        fun getText(alternate: Boolean): String {
            // These values, like the other platform calls in the arguments, contribute only their
            // sign (-1, 0 or 1) or a shifted part to the decode arguments.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val minVolume = AudioTrack.getMinVolume()
            val out = arrayOfNulls<Any>(1)
            decode(
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 115450481,
                (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                594949062 + (Process.myTid() shr 22),
                (TextUtils.lastIndexOf("", '0', 0) + 1).toShort(),
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2,
                out
            )
            var text = (out[0] as String).intern()
            if (alternate) {
                // With flowStateB at 55, this gives flowStateA = (55 + 83) % 128 = 10, so the
                // final counter is 17, which is odd and returns normally.
                val counter = flowStateB + 83
                flowStateA = counter % 128
                val parity = counter % 2
                val alternateOut = arrayOfNulls<Any>(1)
                decode(
                    115450463 - TextUtils.indexOf("", '0', 0),
                    (-1 - TextUtils.indexOf("", '0', 0)).toByte(),
                    Color.red(0) + 594949067,
                    View.MeasureSpec.getSize(0).toShort(),
                    ExpandableListView.getPackedPositionChild(0L) + 1,
                    alternateOut
                )
                text = (alternateOut[0] as String).intern()
            }
            val counter = flowStateA + 7
            flowStateB = counter % 128
            if (counter % 2 != 0) {
                return text
            }
            throw NullPointerException()
        }

        // Decodes an obfuscated string from the key tables and stores it in result[0].
        private fun decode(seed: Int, mask: Byte, offset: Int, shift: Short, lengthSeed: Int, result: Array<Any?>) {
            // state carries index, position, current and previous characters between the appender
            // call and the loop below.
            val state = DecodeState()
            val builder = StringBuilder()
            var length: Int
            try {
                // The length comes from a reflective helper taking (lengthSeed, charKey). A result
                // of -1 selects the wide path, where the length is read from a table instead.
                val args = arrayOf<Any?>(lengthSeed, charKey)
                val cache = DynamicLoader.methodCache
                // The Method is looked up and cached on first use only, so later calls skip
                // loadType and decodeName. Three sites share this key, and whichever runs first
                // fills it for the others.
                var method = cache[-1125839853]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = DynamicLoader.loadType(
                        (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 777,
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        66 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1125839853] = method
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Invocation failures are unwrapped so callers see the helper's own exception
                // rather than the reflection wrapper.
                throw e.cause ?: e
            }
            val wide = length == -1
            if (wide) {
                // Each byte is passed through another cached helper into a local copy. The
                // branches below index byteTable itself, not this copy.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (pos in 0 until size) {
                        val value = table[pos]
                        val convertedValue: Byte
                        try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = DynamicLoader.methodCache
                            var method = cache[1596591555]
                            if (method == null) {
                                val type = DynamicLoader.loadType(
                                    1929 - Color.green(0),
                                    (53091 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 40
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x37, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            convertedValue = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[pos] = convertedValue
                    }
                    table = converted
                }
                if (table != null) {
                    // The parity of flowCounterA + 79 picks one of two branches. Both get the
                    // table index from the same (offset, indexKey) helper but combine the table
                    // byte and charKey differently.
                    val counter = flowCounterA + 79
                    flowCounterB = counter % 128
                    val high: Byte
                    val key: Long
                    if (counter % 2 == 0) {
                        val source = byteTable!!
                        val tableIndex: Int
                        try {
                            val args = arrayOf<Any?>(offset, indexKey)
                            val cache = DynamicLoader.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val type = DynamicLoader.loadType(
                                    Color.rgb(0, 0, 0) + 16777994,
                                    View.MeasureSpec.getMode(0).toChar(),
                                    66 - View.MeasureSpec.getMode(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1125839853] = method
                            }
                            tableIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        high = (source[tableIndex] - 5587536298087514862L).toInt().toByte()
                        key = charKey.toLong() and 0x4d8aeaa8b91b82eeL
                    } else {
                        val source = byteTable!!
                        val tableIndex: Int
                        try {
                            val args = arrayOf<Any?>(offset, indexKey)
                            val cache = DynamicLoader.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val type = DynamicLoader.loadType(
                                    778 - View.getDefaultSize(0, 0),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    66 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1125839853] = method
                            }
                            tableIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        high = (source[tableIndex].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        key = charKey.toLong() xor 0x4d8aeaa8b91b82eeL
                    }
                    // The sum is truncated to a byte, so the length falls in -128..127. A
                    // non-positive result produces no characters.
                    length = (high + key.toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length is read from shortTable at offset plus the
                    // XORed indexKey, then truncated to a short.
                    length = ((shortTable!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                            xor 0x4d8aeaa8b91b82eeL).toInt().toShort() + (charKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt())
                        .toShort().toInt()
                }
            }
            // When the length is zero or negative, the builder stays empty and result[0] receives
            // "".
            if (length > 0) {
                // The starting index depends on length and the wide flag. The loop then decrements
                // it, so table entries are consumed from higher positions toward lower ones.
                state.index = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() + (if (wide) 1 else 0)
                val appended: Any
                try {
                    // The helper receives the state, seed, seedKey and builder. Its return value
                    // is cast to StringBuilder, and state.current is appended to it as the first
                    // character.
                    val args = arrayOf<Any?>(state, seed, seedKey, builder)
                    val cache = DynamicLoader.methodCache
                    var method = cache[1493736226]
                    if (method == null) {
                        val type = DynamicLoader.loadType(
                            ImageFormat.getBitsPerPixel(0) + 1034,
                            (35043 - (Process.myPid() shr 22)).toChar(),
                            60 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x35, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    appended = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                // Only the nullness of this XORed copy is used, through useBytes; the loop reads
                // byteTable directly.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (pos in 0 until size) {
                        converted[pos] = (table[pos].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    val counter = flowCounterA + 121
                    flowCounterB = counter % 128
                    val parity = counter % 2
                    table = converted
                }
                val useBytes = table != null
                state.position = 1
                // Because position starts at 1, the loop appends length - 1 more characters, so
                // the output has exactly length characters. For example, length 3 gives the first
                // character plus positions 1 and 2.
                while (state.position < length) {
                    val counter = flowCounterB + 43
                    flowCounterA = counter % 128
                    val parity = counter % 2
                    if (!useBytes) {
                        val value = (shortTable!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        // Each character is the previous code plus ((value + shift), truncated,
                        // XOR mask). For example, previous 'A' (65) with value 2, shift 0 and mask
                        // 0 gives 67, 'C'.
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (byteTable!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            // The result is always written, so callers can cast slot 0 without a null check.
            result[0] = builder.toString()
        }

        /**
         * Sets the fixed key values and replaces byteTable. Calling it again resets these fields
         * for every later decode.
         */
        @JvmStatic
        fun initKeys() {
            indexKey = 1704087252
            charKey = -1189379350
            seedKey = 1074126060
            byteTable = byteArrayOf()
        }

        // Decodes a reflective method name from nameData and stores it in result[0].
        private fun decodeName(count: Short, offset: Int, base: Byte, result: Array<Any?>) {
            // The output size is 1 - count * 4. With count 0 the array has one byte, so the loop
            // stores 120 - base and returns before it reads nameData.
            val start = 4 - offset * 2
            var value = 120 - base
            val data = nameData
            val size = 1 - count * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var pos: Int
            var index: Int
            // When nameData is null, the starting index and value are computed differently, but
            // both paths share the loop below.
            if (data == null) {
                index = start + 1
                pos = 0
                value = -last + start
            } else {
                pos = 0
                index = start
            }
            while (true) {
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // This String(byte[], hibyte) constructor builds each char from hibyte 0 and
                    // one array byte, without using a charset.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val step = data!![index]
                index++
                pos = next
                // Each following byte is the running value minus the next step byte.
                value = -step + value
            }
        }

        /**
         * Must run before any decodeName call, which is why the companion init calls it first.
         */
        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 105
        }
    }
}
