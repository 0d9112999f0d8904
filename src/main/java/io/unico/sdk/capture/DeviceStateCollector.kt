package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds a DeviceState snapshot from the keyboard configuration, a global setting, the external
 * storage state, five strings from the DeviceInfoProvider and one decoded constant. Setting names
 * and comparison texts are not kept as plain strings. decodeString rebuilds them at call time from
 * an input, a seed and the companion's decodeKey, using per-character transforms that it looks up
 * by reflection and keeps in ReflectionCache. The companion init must run initNameTable and
 * initKey before any decode. The flow and decode counters live in the companion, so all instances
 * share them, and they advance mod 128 on each setting read and decode.
 */
class DeviceStateCollector(
    private val context: Context,
    private val source: DeviceInfoProvider,
) : DeviceStateSource {
    // True when the global setting named by the decoded key is 1.
    private val globalSettingEnabled: Boolean
        get() {
            val entry = flowStep + 95
            flowState = entry % 128
            val resolver = context.contentResolver
            // Settings.Global.getInt returns the default 0 when the setting is absent, so a
            // missing setting reads as false.
            var enabled = true
            if (Settings.Global.getInt(
                    resolver,
                    decodeString(
                        "",
                        ViewConfiguration.getMaximumFlingVelocity() shr 16
                    ).intern(),
                    0
                ) != 1
            ) {
                enabled = false
            }
            // Throws NullPointerException, after updating flowState, whenever flowStep + 53 is
            // even, so the result depends on the shared counter as well as on the setting.
            val exit = flowStep + 53
            flowState = exit % 128
            if (exit % 2 == 0) {
                throw NullPointerException()
            }
            return enabled
        }

    /**
     * Keyboard value 1 is Configuration.KEYBOARD_NOKEYS. The third field is true only when the
     * decoded text equals the current external storage state.
     */
    override fun snapshot(): DeviceState =
        DeviceState(
            context.resources.configuration.keyboard == 1,
            globalSettingEnabled,
            decodeString(
                "",
                KeyEvent.getDeadChar(0, 0)
            ).intern() == Environment.getExternalStorageState(),
            source.firstString(),
            source.secondString(),
            decodeString(
                "",
                Gravity.getAbsoluteGravity(0, 0)
            ).intern(),
            source.thirdString(),
            source.fourthString(),
            source.fifthString(),
        )

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var decodeKey = 0L
        private var decodeStep = 0
        private var decodeState = 0
        private var flowStep = 0
        private var flowState = 0
        lateinit var primaryValue: String
        lateinit var secondaryValue: String

        // Order matters here: decodeString reads decodeKey and the counters, so the table, the
        // counters and the key are all set before primaryValue and secondaryValue are decoded.
        init {
            initNameTable()
            decodeStep = 0
            decodeState = 1
            flowStep = 0
            flowState = 1
            initKey()
            primaryValue = decodeString(
                "",
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            ).intern()
            secondaryValue = decodeString(
                "",
                ViewConfiguration.getMaximumFlingVelocity() shr 16
            ).intern()
            val next = flowState + 99
            flowStep = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string; each character past the four-char header is
        // transformed through methods resolved by reflection and cached.
        private fun decodeString(input: String?, seed: Int): String {
            val entry = decodeStep + 65
            var state = entry % 128
            decodeState = state
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (input == null) {
                chars = null
            } else {
                state += 57
                decodeStep = state % 128
                chars = input.toCharArray()
                if (state % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            // DecoderState.prepare returns the working char array. Its first four chars act as a
            // header that later chars are XORed with, and only the chars from index 4 onward make
            // up the result.
            val decoder = DecoderState()
            val result = DecoderState.prepare(decodeKey xor 0x9E339BFDED3E5B77uL.toLong(), chars, seed)
            decoder.index = 4
            while (decoder.index < result.size) {
                val index = decoder.index
                val step = decodeStep + 29
                decodeState = step % 128
                decoder.position = index - 4
                // Each char is XORed with the header char at index % 4, and offset is its position
                // past the header. Together with decodeKey, these go to the cached transform,
                // whose returned char replaces result[index].
                val mixed = (result[index].code xor result[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val key = decodeKey
                try {
                    val cache = ReflectionCache.cache
                    // The Method is resolved once under a fixed cache key and reused for later
                    // characters and later calls.
                    var transform = cache[1091062713]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 3162,
                            TextUtils.indexOf("", "").toChar(),
                            Color.argb(0, 0, 0, 0) + 37,
                        ) as Class<*>
                        val low: Byte = -1
                        val zero = (low + 1).toByte()
                        transform = owner.getMethod(
                            methodName(low, zero.toShort(), zero.toShort()),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                        )
                        cache[1091062713] = transform
                    }
                    result[index] = (transform as Method).invoke(null, mixed, offset, key) as Char
                    var advance = cache[27327316]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            3354 - KeyEvent.getDeadChar(0, 0),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            54 - (KeyEvent.getMaxKeyCode() shr 16),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[27327316] = advance
                    }
                    (advance as Method).invoke(null, decoder, decoder)
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException, so the cause is
                    // rethrown to let callers see the original exception.
                    throw e.cause ?: e
                }
            }
            // Drops the four header chars, so a prepared array of 10 chars yields a 6-char string.
            val decoded = String(result, 4, result.size - 4)
            val exit = decodeStep + 3
            decodeState = exit % 128
            if (exit % 2 == 0) {
                throw NullPointerException()
            }
            return decoded
        }

        // Builds a reflective method name from the name table.
        private fun methodName(base: Byte, offset: Short, count: Short): String {
            val table = nameTable
            val length = count * 4 + 1
            var position = base + 4
            var value = offset * 2 + 106
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            if (table == null) {
                value += position
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                index++
                value += table!![position]
            }
        }

        @JvmStatic
        fun initKey() {
            decodeKey = 6068408030981826145L
        }

        // Sets an empty name table; methodName reads it only when it builds more than one byte.
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 229
        }
    }
}
