/*
 * Holds a name and a parameter map as a value object, with equality over both and a text form that
 * wraps them between two strings built at run time. Each accessor and override also updates the
 * shared companion counters flowStep and flowState, kept in 0..127 by the modulo, so every
 * instance moves the same counters. decodeString builds those strings by passing entries of
 * encodedChars through three static methods found by reflection and cached by integer key.
 * decodeMethodName builds the names for two of those lookups from nameTable, which initTables sets
 * when the companion loads.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both arguments are kept as given; the map is stored by reference, so later changes made through
 * another reference show up in params(), equals and hashCode.
 */
class NamedParams(name: String, data: Map<Any, Any>) {
    private val name: String

    private val params: Map<Any, Any>

    fun name(): String {
        // The counters move before the field is read; with flowStep 0, i is 51 and flowState
        // becomes 51.
        val i = flowStep + 51
        flowState = i % 128
        val s = name
        flowStep = (flowState + 51) % 128
        return s
    }

    /**
     * Identity is checked first; otherwise name and params must both be equal by their own equals,
     * so distinct but equal maps still match.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            val i = flowState + 49
            flowStep = i % 128
            if (i % 2 != 0) {
                59 / 0
                return true
            }
            return true
        } else if (obj !is NamedParams) {
            return false
        } else {
            val obj2 = obj as NamedParams
            if (name != obj2.name) {
                flowStep = (flowState + 69) % 128
                return false
            }
            if (params != obj2.params) {
                flowState = (flowStep + 25) % 128
                return false
            }
            return true
        }
    }

    override fun hashCode(): Int {
        // The parity of flowState + 47 picks the formula; with flowState 1, i is 48, which is
        // even, so the result is name.hashCode() * 31 + params.hashCode().
        val i = flowState + 47
        flowStep = i % 128
        return if (i % 2 == 0) {
            name.hashCode() * 31 + params.hashCode()
        } else {
            name.hashCode() % 98 * params.hashCode()
        }
    }

    fun params(): Map<Any, Any> {
        // flowState is read once, so both flowStep updates derive from the same starting value.
        val state = flowState
        flowStep = (state + 11) % 128
        val result = params
        val i = state + 97
        flowStep = i % 128
        if (i % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // Platform calls on zero or empty inputs supply the key char, the offset into encodedChars
        // and the length.
        val decodeString = decodeString(
            ((ViewConfiguration.getEdgeSlop() shr 16) + 50087).toChar(),
            ViewConfiguration.getLongPressTimeout() shr 16,
            11 - Drawable.resolveOpacity(0, 0)
        ).intern()
        val jointSym = this.name
        // The sign of the computed length, 1, 0 or -1, becomes the key char; -1 converts to the
        // char 0xFFFF.
        val length = PointF.length(0.0f, 0.0f)
        val strDecodeString = decodeString(
            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
            KeyEvent.normalizeMetaState(0) + 11,
            View.resolveSize(0, 0) + 8
        ).intern()
        // The result is the first string, the name, the second string, the map's own toString and
        // a closing parenthesis.
        val s = decodeString + jointSym + strDecodeString + this.params + ")"
        flowState = (flowStep + 67) % 128
        return s
    }

    init {
        this.name = name
        this.params = data
    }

    companion object {
        /**
         * Stays null until initTables runs; decodeMethodName handles a null table by shifting its
         * start value and position.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0

        /**
         * Companion initializers run in declaration order, so this call comes after nameTable and
         * nameTableSeed receive their defaults and its values are the ones kept.
         */
        init {
            initTables()
        }

        private var decodeStep = 0
        private var decodeState = 1
        private var flowStep = 0
        private var flowState = 1
        private var encodedChars = charArrayOf()
        /**
         * Passed unchanged as the third Long to the second reflected method for every character.
         */
        private var charKey = -5546643470114246174L

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset], mixing each one
         * with [key] through methods resolved by reflection and cached.
         */
        private fun decodeString(key: Char, offset: Int, length: Int): String {
            // cursor.position is the loop index and is advanced only by the third reflected
            // method, which receives the cursor twice.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                val encoded = encodedChars[offset + index]
                val cache = ReflectionCache.methodCache
                val mixed: Long
                try {
                    // Each Method is cached under a fixed integer key, so loadClass and getMethod
                    // run only on first use and later calls reuse it.
                    var method = cache[-1954120275]
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            412 - TextUtils.getTrimmedLength(""),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            TextUtils.indexOf("", '0') + 45
                        ) as Class<*>
                        method = holder.getMethod(decodeMethodName(0, 0, 0), Int::class.java)
                        cache[-1954120275] = method
                    }
                    // invoke with a null receiver calls a static method; the char code goes in as
                    // an Int and a Long comes out.
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target; rethrowing the cause
                    // surfaces the original error, or e itself when there is no cause.
                    throw e.cause ?: e
                }
                val position = cursor.position.toLong()
                val decoded: Long
                try {
                    var method = cache[472202916]
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 186,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 38
                        ) as Class<*>
                        method = holder.getMethod(
                            "",
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java
                        )
                        cache[472202916] = method
                    }
                    // This step combines the first result with the position, charKey and the key's
                    // char code.
                    decoded = (method as Method).invoke(null, mixed, position, charKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // One Long is stored per character; the second pass keeps only part of it.
                values[index] = decoded
                try {
                    var method = cache[-1691766329]
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 1425,
                            (41065 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 54
                        ) as Class<*>
                        method = holder.getMethod(decodeMethodName(0, 0, 1), Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeStep = (decodeState + 11) % 128
            }
            val chars = CharArray(length)
            // The second pass resets the cursor and reuses the same advancing method, cached under
            // the same key as in the first loop.
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                decodeStep = (decodeState + 87) % 128
                // toInt().toChar() keeps the low 16 bits, so 65601 (0x10041) becomes 0x41.
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val holder = ReflectionCache.loadClass(
                            1425 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41064).toChar(),
                            TextUtils.getTrimmedLength("") + 54
                        ) as Class<*>
                        method = holder.getMethod(decodeMethodName(0, 0, 1), Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        /** Builds a short method name from [nameTable], one byte per character. */
        private fun decodeMethodName(lengthSeed: Short, offsetSeed: Byte, valueSeed: Byte): String {
            // size is lengthSeed * 3 + 1, so seed 0 yields one character and seed 1 yields four;
            // later bytes are the previous value minus the next table byte.
            val table = nameTable
            var value = valueSeed * 3 + 99
            var position = offsetSeed * 2 + 4
            val size = lengthSeed * 3 + 1
            val bytes = ByteArray(size)
            var count = 0
            if (table == null) {
                value -= position
                position++
            }
            while (true) {
                val next = count + 1
                bytes[count] = value.toByte()
                // The return comes before any table read, so a one-character name never indexes
                // the table.
                if (next == size) {
                    // Masking with 0xff maps each byte to a char in 0..255, so negative bytes do
                    // not become large chars.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val step = table!![position]
                position++
                count = next
                value = -step + value
            }
        }

        @JvmStatic
        fun initTables() {
            // Runs from the companion's init block and sets the table and seed that
            // decodeMethodName depends on.
            nameTable = byteArrayOf()
            nameTableSeed = 246
        }
    }
}
