package io.unico.sdk.capture

import java.lang.reflect.Method

data class CaptureEntry(
    val flag: Boolean,
    val label: String,
    val value: Int,
    val detail: CaptureDetail
) : CaptureModel {

    // The field labels are stored encoded and decoded at runtime
    override fun toString(): String {
        val flagOut = arrayOfNulls<Any>(1)
        decodeString(false, 4, "", 27, 127, flagOut)
        val flagPrefix = (flagOut[0] as String).intern()
        val labelOut = arrayOfNulls<Any>(1)
        decodeString(false, 5, "", 8, 115, labelOut)
        val labelPrefix = (labelOut[0] as String).intern()
        val valueOut = arrayOfNulls<Any>(1)
        decodeString(false, 4, "", 20, 125, valueOut)
        val valuePrefix = (valueOut[0] as String).intern()
        val detailOut = arrayOfNulls<Any>(1)
        decodeString(false, 4, "", 11, 116, detailOut)
        val detailPrefix = (detailOut[0] as String).intern()
        return flagPrefix + flag + labelPrefix + label + valuePrefix + value + detailPrefix + detail + ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureEntry) return false
        if (flag != other.flag) return false
        if (label != other.label) return false
        if (value != other.value) return false
        if (detail != other.detail) return false
        return true
    }

    override fun hashCode(): Int {
        var result = if (flag) 1 else 0
        result = 31 * result + label.hashCode()
        result = 31 * result + value
        result = 31 * result + detail.hashCode()
        return result
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private const val CHAR_KEY = -1987507783

        // Shifts each char by the offset, maps it through a reflected lookup, then optionally rotates and reverses
        private fun decodeString(reverse: Boolean, shift: Int, encoded: String, length: Int, offset: Int, out: Array<Any?>) {
            val source = encoded.toCharArray()
            val state = CipherState()
            var result = CharArray(length)
            try {
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    state.current = source[position]
                    result[position] = (offset + state.current.code).toChar()
                    var charMethod = ReflectionCache.methodCache[2143533142]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(954, '\u0000', 79) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        charMethod = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[2143533142] = charMethod
                    }
                    result[position] = (charMethod as Method).invoke(null, result[position].code, CHAR_KEY) as Char
                    advance(state)
                }
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        reversed[state.index] = result[length - state.index - 1]
                        advance(state)
                    }
                    result = reversed
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun advance(state: CipherState) {
            var advanceMethod = ReflectionCache.methodCache[413938983]
            if (advanceMethod == null) {
                advanceMethod = (ReflectionCache.loadClass(343, '\u0000', 35) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                ReflectionCache.methodCache[413938983] = advanceMethod
            }
            (advanceMethod as Method).invoke(null, state, state)
        }

        private fun decodeName(count: Short, base: Int, start: Short, out: Array<Any?>) {
            var value = base * 3 + 121
            val length = count * 4 + 1
            var position = start * 2 + 4
            val data = nameBytes
            val bytes = ByteArray(length)
            var index = 0
            if (data == null) {
                value += position
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == length) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += data!![position]
                position++
            }
        }
    }
}
