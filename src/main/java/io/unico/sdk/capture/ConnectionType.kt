/*
 * Holds connection-type string constants and, when the companion first loads, fills seven private
 * label fields by running decode on seeds derived from platform calls. decode turns each char of
 * its key into a long through a method looked up by reflection, masks it with xorKey, then narrows
 * each long back to a char. Looked-up methods are cached in ReflectionCache.methods, and their
 * names come from methodName reading nameTable. initTables and initKey must run before any decode
 * call, since decode reads xorKey and methodName reads nameTable.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

interface ConnectionType {

    companion object {
        const val MOBILE: String = "mobile"
        const val BLANK: String = ""
        const val EMPTY: String = ""
        const val WIFI: String = "wifi"
        const val NO_VALUE: String = ""
        const val NOT_SET: String = ""
        const val UNKNOWN: String = "unknown"

        /**
         * Read by methodName; a null table takes the branch that shifts the start index and value
         * instead.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        private var xorKey: Long = 0
        /**
         * Counters updated modulo 128 during decode and at the end of init; no result depends on
         * them except the final check in init.
         */
        private var decodeTick: Int = 0
        private var decodeTock: Int = 0
        private var initTick: Int = 0
        private var initTock: Int = 0

        private var firstLabel: String
        private var secondLabel: String
        private var thirdLabel: String
        private var fourthLabel: String
        private var fifthLabel: String
        private var sixthLabel: String
        private var seventhLabel: String

        /**
         * Tables and key are set first because every decode call below depends on them.
         */
        init {
            initTables()
            decodeTick = 0
            decodeTock = 1
            initTick = 0
            initTock = 1
            initKey()

            // Each label uses a one-element array as an output slot that decode fills; the cast
            // throws if decode leaves it unset.
            val first: Array<Any?> = arrayOfNulls<Any>(1)
            // getMaxKeyCode is far below 65536, so the shift gives 0 and the seed is 40693.
            decode("", (KeyEvent.getMaxKeyCode() shr 16) + 40693, first)
            firstLabel = (first[0] as String).intern()

            val second: Array<Any?> = arrayOfNulls<Any>(1)
            // indexOf finds no match in an empty text and returns -1, so the seed is 58888 + 1 =
            // 58889.
            decode("", 58888 - TextUtils.indexOf("", '0', 0), second)
            secondLabel = (second[0] as String).intern()

            val third: Array<Any?> = arrayOfNulls<Any>(1)
            decode("", 60029 - (ViewConfiguration.getKeyRepeatDelay() shr 16), third)
            thirdLabel = (third[0] as String).intern()

            val fourth: Array<Any?> = arrayOfNulls<Any>(1)
            decode("", 38459 - View.combineMeasuredStates(0, 0), fourth)
            fourthLabel = (fourth[0] as String).intern()

            val fifth: Array<Any?> = arrayOfNulls<Any>(1)
            decode("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2377, fifth)
            fifthLabel = (fifth[0] as String).intern()

            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val sixth: Array<Any?> = arrayOfNulls<Any>(1)
            // complexToFraction(0, ...) yields 0, so the sign term is 0 and the seed is 62597.
            decode("", 62597 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), sixth)
            sixthLabel = (sixth[0] as String).intern()

            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val seventh: Array<Any?> = arrayOfNulls<Any>(1)
            // A zero input gives 0.0 degrees, so the sign term is 0 and the seed is 10501.
            decode("", (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 10501, seventh)
            seventhLabel = (seventh[0] as String).intern()

            // initTick is still 0 here, so next is 73, initTock becomes 73, and the odd value
            // skips the throw.
            val next = initTick + 73
            initTock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Rebuilds a string by passing each char through reflectively loaded transforms keyed by the seed.
        private fun decode(key: String, seed: Int, output: Array<Any?>) {
            // A zero-length key skips both loops, so no method is looked up and output[0] gets a
            // zero-length string.
            val chars = key.toCharArray()
            val state = DecoderState()
            state.seed = seed
            val length = chars.size
            // One long per char; the second loop reads these back by the same index.
            val values = LongArray(length)
            state.index = 0
            decodeTick = (decodeTock + 15) % 128
            try {
                while (state.index < chars.size) {
                    val position = state.index
                    decodeTock = (decodeTick + 9) % 128
                    val character = chars[position]
                    val methods = ReflectionCache.methods
                    // The method is resolved and stored on the first miss only; later chars and
                    // calls reuse the cached entry.
                    var transform = methods[-36932451]
                    if (transform == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            2063 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            (12642 - KeyEvent.normalizeMetaState(0)).toChar(),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 91
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        methodName(0, 0, 1, name)
                        transform = owner.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                        methods[-36932451] = transform
                    }
                    // The char code and the shared state object are passed in; the result must be
                    // a Long or the cast throws.
                    val transformed = (transform as Method).invoke(null, character.code, state, state) as Long
                    // The two constants combine into a single mask applied to every transformed
                    // value.
                    values[position] = transformed xor (xorKey xor 0x825e8db4d170438cUL.toLong())

                    var advance = methods[-682507279]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1033,
                            (35042 - TextUtils.lastIndexOf("", '0')).toChar(),
                            TextUtils.lastIndexOf("", '0') + 61
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                val decoded = CharArray(length)
                state.index = 0
                decodeTick = (decodeTock + 71) % 128
                while (state.index < chars.size) {
                    val position = state.index
                    // Narrowing to Char keeps the low 16 bits of each long.
                    decoded[position] = values[position].toInt().toChar()
                    val methods = ReflectionCache.methods
                    var advance = methods[-682507279]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            1033 - TextUtils.getTrimmedLength(""),
                            (35043 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            60 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                output[0] = String(decoded)
            } catch (e: Throwable) {
                // Reflective calls wrap errors in InvocationTargetException, so the cause is
                // rethrown to surface the original error; with no cause, e itself is rethrown.
                throw e.cause ?: e
            }
        }

        fun initKey() {
            xorKey = 8813931561222700244L
        }

        // Builds a method name from the byte table.
        private fun methodName(first: Byte, second: Short, third: Byte, output: Array<Any?>) {
            // With first and second both 0, tableIndex is 4 and size is 1, so the name is one char
            // long.
            var tableIndex = 4 - first * 2
            val size = 1 - second * 2
            val table = nameTable
            var current = third + 114
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                tableIndex++
                current = last + current
            }
            // When size is 1, last is 0, so the first pass writes the byte from current and
            // returns without reading the table.
            while (true) {
                bytes[position] = current.toByte()
                if (position == last) {
                    // This constructor takes a high byte of 0, so each byte becomes a char whose
                    // code is the byte's unsigned value.
                    output[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val delta = table!![tableIndex]
                tableIndex++
                current = delta + current
            }
        }

        fun initTables() {
            nameTable = byteArrayOf()
            nameTableSeed = 170
        }
    }
}
