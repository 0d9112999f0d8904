/*
 * Holds a name, an enabled flag and a count, and turns them into a keyed map, a labelled string,
 * and value-based equality and hashing. The map keys and string labels are not literals. Each one
 * comes from the companion's decode, which reads a slice of encodedChars, passes every char
 * through reflectively resolved methods cached in ReflectionCache.methods, and writes the
 * resulting String into a one-slot array. The method names used for those lookups are built by
 * decodeBytes from methodNameBytes, which the companion init fills before any decode call. Most
 * paths of the public methods also step the shared mutable counters indexA and indexB.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All three properties are private vals, so equals, hashCode, toString and toMap read the same
 * values for the object's whole life.
 */
class CaptureProperties(
    private val name: String,
    private val enabled: Boolean,
    private val count: Int,
) {

    fun toMap(): Map<String, Any> {
        // The counters are stepped by fixed amounts and reduced modulo 128, so they stay in
        // 0..127. For example, indexB 126 gives (126 + 3) % 128 = 1.
        val _indexA = indexB + 3
        indexA = _indexA % 128

        // decode writes its result into slot 0 of this array instead of returning it, so the slot
        // is cast to String right after the call.
        val nameKey = arrayOfNulls<Any>(1)
        decode(
            (46530 - View.getDefaultSize(0, 0)).toChar(),
            -1 - TextUtils.lastIndexOf("", '0', 0, 0),
            13 - (ViewConfiguration.getTapTimeout() shr 16),
            nameKey
        )
        // intern returns the pooled canonical String, so equal decoded keys share one instance
        // across calls.
        val namePair = (nameKey[0] as String).intern() to name
        val complexToFloat = TypedValue.complexToFloat(0)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val enabledKey = arrayOfNulls<Any>(1)
        // complexToFloat and elapsedCpuTime are reduced to a sign of -1, 0 or 1 before use, so
        // only their sign affects the key and offset passed to decode.
        decode(
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
            14 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
            View.resolveSize(0, 0) + 6,
            enabledKey
        )
        val enabledPair = (enabledKey[0] as String).intern() to enabled
        val countKey = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
            19 - ExpandableListView.getPackedPositionGroup(0L),
            5 - KeyEvent.keyCodeFromString(""),
            countKey
        )
        val countPair = (countKey[0] as String).intern() to count
        // mapOf keeps insertion order, so iteration yields name, enabled, count. If two decoded
        // keys were equal, the later pair would replace the earlier one.
        val map = mapOf(namePair, enabledPair, countPair)
        val _indexB = indexA + 15
        indexB = _indexB % 128

        if (_indexB % 2 != 0) {
            return map
        }
        throw NullPointerException()
    }

    /**
     * Compares name, then enabled, then count, and stops at the first difference. A null or
     * non-CaptureProperties argument returns false at once without touching the counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val _indexB = indexB + 29
            indexA = _indexB % 128
            return true
        }
        if (other !is CaptureProperties) {
            return false
        }

        if (name != other.name) {
            val _indexB = indexB + 45
            indexA = _indexB % 128
            return _indexB % 2 != 0
        }

        if (enabled != other.enabled) {
            val _indexB = indexB + 9
            indexA = _indexB % 128
            return _indexB % 2 != 0
        }

        if (count != other.count) {
            val _indexB = indexB + 65
            indexA = _indexB % 128

            if (_indexB % 2 == 0) {
                return false
            }
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        val _indexA = indexA + 21
        indexB = _indexA % 128

        // Uses the usual 31-multiplier combination. For a name hash h, enabled true and count 2,
        // the result is (31h + 1) * 31 + 2. Int arithmetic wraps on overflow without error.
        val nameHash = name.hashCode() * 31
        // Mapping true to 1 and false to 0 makes otherwise equal objects differ by exactly 31 in
        // the result.
        val enabledHash = if (enabled) 1 else 0
        val result = (nameHash + enabledHash) * 31 + count.hashCode()

        val _indexB = indexB + 109
        indexA = _indexB % 128
        if (_indexB % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefix = arrayOfNulls<Any>(1)
        // Only the sign of convertQuartSecToDecDegrees reaches the key, as in toMap.
        decode(
            ((if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 45140).toChar(),
            Color.rgb(0, 0, 0) + 16777240,
            View.combineMeasuredStates(0, 0) + 36,
            prefix
        )
        val prefixText = (prefix[0] as String).intern()
        val enabledLabel = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 60,
            9 - KeyEvent.normalizeMetaState(0),
            enabledLabel
        )
        val enabledText = (enabledLabel[0] as String).intern()
        val countLabel = arrayOfNulls<Any>(1)
        decode(
            Drawable.resolveOpacity(0, 0).toChar(),
            68 - Process.getGidForName(""),
            KeyEvent.getModifierMetaStateMask().toByte() + 9,
            countLabel
        )
        // enabled and count are appended through their own string forms, for example true and 3,
        // between the decoded labels. A closing parenthesis ends the text.
        val text = prefixText + name + enabledText + enabled + (countLabel[0] as String).intern() + count + ")"

        val _indexA = indexB + 45
        indexA = _indexA % 128
        if (_indexA % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * This is the source for decodeBytes. It is null until initDecodeTables runs, which the
         * init block does when the companion is first loaded.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed: Int = 0
        private var decodeIndexA: Int = 0
        private var decodeIndexB: Int = 1
        private var indexA: Int = 0
        private var indexB: Int = 1
        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged to the mixing method for every char that decode processes.
         */
        private var decodeKey: Long = 9167333442453332476L

        init {
            initDecodeTables()
        }

        @JvmStatic
        fun initDecodeTables() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 240
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] through
         * reflectively resolved helpers and stores the resulting string in out[0].
         */
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            try {
                // DecodeState carries the loop index. The index moves only through the
                // reflectively invoked advance method, which receives the same object as both
                // arguments.
                val state = DecodeState()
                val values = LongArray(length)
                state.index = 0
                // The loop ends only if that call moves state.index forward. position is captured
                // first so that the same slot is read and written within one pass.
                while (state.index < length) {
                    val position = state.index
                    val encoded = encodedChars[offset + position]
                    val methods = ReflectionCache.methods
                    // Each Method is looked up once and stored in ReflectionCache.methods under a
                    // fixed int key, so later chars and later decode calls reuse it.
                    var toCode = methods[-1954120275]
                    if (toCode == null) {
                        val type = ReflectionCache.loadClass(
                            412 - Gravity.getAbsoluteGravity(0, 0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            44 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero.toInt(), zero.toInt(), methodName)
                        toCode = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        methods[-1954120275] = toCode
                    }
                    // The method is invoked with a null receiver, so the resolved method must be
                    // static. Its Long result is the numeric code passed on to the mixing step.
                    val code = (toCode as Method).invoke(null, encoded.code) as Long

                    var mix = methods[472202916]
                    if (mix == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 187,
                            KeyEvent.keyCodeFromString("").toChar(),
                            38 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>
                        mix = type.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[472202916] = mix
                    }
                    // Each value depends on the char's code, its position, the shared decodeKey
                    // and the caller's key.
                    values[position] = (mix as Method).invoke(null, code, state.index.toLong(), decodeKey, key.code) as Long

                    var advance = methods[-1691766329]
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            (Process.myPid() shr 22) + 1425,
                            (Color.blue(0) + 41065).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 55
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero.toInt(), (zero + 1).toByte().toInt(), methodName)
                        advance = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods[-1691766329] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // The second pass narrows each Long to Int and then to Char, which keeps only the
                // low 16 bits. It reuses the same advance method to step the index.
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    val _decodeIndex = decodeIndexA + 47
                    decodeIndexB = _decodeIndex % 128
                    chars[position] = values[position].toInt().toChar()

                    val methods = ReflectionCache.methods
                    var advance = methods[-1691766329]
                    // This uses the same cache key as the first loop, so the branch runs only if
                    // that entry is absent.
                    if (advance == null) {
                        val type = ReflectionCache.loadClass(
                            1425 - (KeyEvent.getMaxKeyCode() shr 16),
                            (41065 - Drawable.resolveOpacity(0, 0)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 54
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero.toInt(), (zero + 1).toByte().toInt(), methodName)
                        advance = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods[-1691766329] = advance
                    }
                    (advance as Method).invoke(null, state, state)

                    val _decodeIndexNext = decodeIndexA + 73
                    decodeIndexB = _decodeIndexNext % 128
                }
                // out[0] is set only after both passes finish, so an exception leaves out
                // untouched.
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflective calls wrap the real failure; rethrow the underlying cause.
                throw e.cause ?: e
            }
        }

        /** Builds a method name from [methodNameBytes] and stores it in out[0]. */
        private fun decodeBytes(positionSeed: Short, lengthSeed: Int, valueSeed: Int, out: Array<Any?>) {
            var value = valueSeed * 3 + 99
            // size is 1 - 4 * lengthSeed, so lengthSeed 0 gives a one-byte result. In that case
            // the loop returns after the first write without reading source.
            val size = 1 - lengthSeed * 4
            val source = methodNameBytes
            // position starts at 3 - 2 * positionSeed and is incremented before each read, so the
            // first source byte read is source[4 - 2 * positionSeed].
            var position = 3 - positionSeed * 2
            val result = ByteArray(size)
            var written = 0
            if (source == null) {
                value = -position + value
            }
            while (true) {
                position++
                val next = written + 1
                result[written] = value.toByte()
                if (next == size) {
                    // ISO_8859_1 maps each byte to the char with the same value, so the string
                    // length equals size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![position]
                written = next
                // Each following byte is the previous value minus the next source byte, truncated
                // to 8 bits when it is stored.
                value = -delta + value
            }
        }
    }
}
