package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureRecord(
    private val primaryValue: String,
    private val secondaryValue: String,
    private val numericValue: Long,
    private var extraValue: String
) {
    override fun toString(): String {
        val first = arrayOfNulls<Any?>(1)
        decrypt(null, null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), "", first)
        val second = arrayOfNulls<Any?>(1)
        decrypt(null, null, Color.blue(0) + 127, "", second)
        val minVolume = AudioTrack.getMinVolume()
        val third = arrayOfNulls<Any?>(1)
        decrypt(null, null, 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), "", third)
        val fourth = arrayOfNulls<Any?>(1)
        decrypt(null, null, View.MeasureSpec.getSize(0) + 127, "", fourth)
        return (first[0] as String).intern() + primaryValue + (second[0] as String).intern() + secondaryValue + (third[0] as String).intern() + numericValue + (fourth[0] as String).intern() + extraValue + ""
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureRecord) return false

        if (primaryValue != other.primaryValue) return false
        if (secondaryValue != other.secondaryValue) return false
        if (numericValue != other.numericValue) return false
        if (extraValue != other.extraValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = primaryValue.hashCode()
        result = 31 * result + secondaryValue.hashCode()
        result = 31 * result + numericValue.hashCode()
        result = 31 * result + extraValue.hashCode()
        return result
    }

    fun primaryValue(): String {
        return this.primaryValue
    }

    companion object {

        private var decodeTable: ByteArray? = null
        private var decodeOffset: Int = 0
        private var decodedChars: CharArray = charArrayOf()
        private val seedStart: Int = -765444975
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true

        init {
            initDecodeTable()
        }

        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 3
        }

        // Decodes an obfuscated string into any[0], using reflectively resolved transforms.
        private fun decrypt(size: IntArray?, arr: String?, negValue: Int, startIndex: String?, any: Array<Any?>) {
            val str1 = startIndex?.toByteArray(charset(""))
            val arr2 = arr?.toCharArray()
            val state = DecodeState()
            val source = decodedChars
            val chars = CharArray(source.size)
            for (i in source.indices) {
                chars[i] = try {
                    val cache = ReflectionCache.cache
                    var method = cache[568246513]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.resolveClass(
                            2318 - (Process.myPid() shr 22),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            45 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        ) as Class<*>
                        val nameFirst = (decodeOffset - 2).toByte()
                        val nameSecond = (nameFirst - 1).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytesRange(nameFirst, nameSecond.toShort(), nameSecond, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, source[i].code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            val seed = try {
                val cache = ReflectionCache.cache
                var method = cache[-851749484]
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionCache.resolveClass(
                        1426 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41065).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 54
                    ) as Class<*>
                    val nameByte = (decodeOffset - 3).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytesRange(nameByte, nameByte.toShort(), nameByte, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, seedStart) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            if (!useByteInput) {
                if (useCharInput) {
                    state.size = arr2!!.size
                    val out = CharArray(state.size)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var end = state.size
                        if (index >= end) {
                            any[0] = String(out)
                            return
                        }
                        end--
                        out[index] = (chars[arr2[end - index].code - negValue].code - seed).toChar()
                        try {
                            val cache = ReflectionCache.cache
                            var method = cache[1434593025]
                            if (method == null) {
                                method = (ReflectionCache.resolveClass(
                                    105 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 35617).toChar(),
                                    37 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                state.size = size!!.size
                val out = CharArray(state.size)
                state.index = 0
                while (true) {
                    var index = state.index
                    var end = state.size
                    if (index >= end) {
                        break
                    }
                    end--
                    out[index] = (chars[size[end - index] - negValue].code - seed).toChar()
                    index++
                    state.index = index
                }
                any[0] = String(out)
                return
            }
            state.size = str1!!.size
            val out = CharArray(state.size)
            state.index = 0
            while (true) {
                val index = state.index
                var end = state.size
                if (index >= end) {
                    any[0] = String(out)
                    return
                }
                end--
                out[index] = (chars[str1[end - index] + negValue].code - seed).toChar()
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            KeyEvent.keyCodeFromString("") + 105,
                            (TextUtils.indexOf("", '0', 0, 0) + 35618).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        private fun decodeBytesRange(startA: Byte, startB: Short, count: Byte, out: Array<Any?>) {
            var pos = count * 3 + 4
            var tableIndex = startA * 4 + 112
            val length = startB * 3 + 1
            val decodedAll = decodeTable
            val temp = ByteArray(length)
            val last = length - 1
            var idx = 0
            if (decodedAll == null) {
                tableIndex = pos + -tableIndex
                pos++
            }
            while (true) {
                temp[idx] = tableIndex.toByte()
                if (idx == last) {
                    // each byte maps to the char with the same low 8 bits
                    out[0] = String(temp, Charsets.ISO_8859_1)
                    return
                }
                tableIndex += -decodedAll!![pos]
                pos++
                idx++
            }
        }
    }

}
