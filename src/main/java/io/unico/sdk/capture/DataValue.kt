package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import bb.c_2
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

class DataValue(@field:c_2("dataValue") private val dataValue: String) {

    override fun equals(other: Any?): Boolean {
        
        return this === other || other is DataValue && dataValue == other.dataValue
    }

    override fun hashCode(): Int {
        
        return dataValue.hashCode()
    }

    override fun toString(): String {
        val iArr = intArrayOf()
        val objArr = arrayOfNulls<Any>(1)
        decodeString("", iArr, true, objArr)
        
        return (objArr[0] as java.lang.String).intern() + dataValue + ")" }

    companion object {
        private var initData: ByteArray? = null
        private var byteMask: Int = 0
        private var charBuffer: CharArray? = null

        init {
            init0()
            charBuffer = charArrayOf()
        }

        private fun init0() {
            initData = byteArrayOf()
            byteMask = 255
        }

        // Decodes an obfuscated string; the per-character transforms are looked up reflectively
        private fun decodeString(
            input: String?, indices: IntArray, isReverse: Boolean, output: Array<Any?>) {
            val data: ByteArray? = input?.toByteArray(Charsets.ISO_8859_1)
            val position = Geolocation()
            val start = indices[0]
            val charCount = indices[1]
            val mod1 = indices[2]
            val mod2 = indices[3]

            var table = charBuffer
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val c = table[i]
                    mapped[i] = try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-741071399]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1847,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                46 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(0, (0 or 0x38).toShort(), 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        (method as Method).invoke(null, c.toInt()) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            // Copy the relevant portion
            var chars = CharArray(charCount)
            System.arraycopy(table, start, chars, 0, charCount)

            if (data != null) {
                val plain = CharArray(charCount)
                position.index = 0
                var previous = '\u0000'
                while (true) {
                    val i = position.index
                    if (i >= charCount) {
                        chars = plain
                        break
                    }
                    if (data[i].toInt() == 1) {
                        val current = chars[i]
                        plain[i] = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-1630594109]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionRegistry.loadClass(
                                    654 - (Process.myPid() shr 22),
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    59 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(0, (0 or 0x36).toShort(), 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, current.toInt(), previous.toInt()) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[i]
                        plain[i] = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[637854715]
                            if (method == null) {
                                val cls = ReflectionRegistry.loadClass(
                                    TextUtils.indexOf("", '0', 0) + 1930,
                                    (53091 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 40
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0.toShort(), 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, current.toInt(), previous.toInt()) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    previous = plain[position.index]
                    // Advances position.index
                    try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                1969 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                36 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(0, (0 or 0x35).toShort(), 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, position, position)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotate left by mod2
            if (mod2 > 0) {
                val temp = CharArray(charCount)
                System.arraycopy(chars, 0, temp, 0, charCount)
                val split = charCount - mod2
                System.arraycopy(temp, 0, chars, split, mod2)
                System.arraycopy(temp, mod2, chars, 0, split)
            }

            if (isReverse) {
                val reversed = CharArray(charCount)
                for (i in 0 until charCount) {
                    reversed[i] = chars[charCount - i - 1]
                }
                chars = reversed
            }

            if (mod1 > 0) {
                for (i in 0 until charCount) {
                    chars[i] = chars[i] - indices[2]
                }
            }

            output[0] = String(chars)
        }

        // Builds a reflective member name from the byte table
        private fun decodeChunk(
            start: Int,
            finish: Short,
            chunkLen: Byte,
            output: Array<Any?>) {
            var key = 122 - finish
            val dataBuf = initData
            val size = start * 2 + 1
            var dataIdx = 4 - chunkLen * 4
            val result = ByteArray(size)
            val totalLen = size - 1
            var resIdx = 0
            if (dataBuf == null) {
                key += dataIdx
                dataIdx++
            }
            while (true) {
                result[resIdx] = key.toByte()
                val next = resIdx + 1
                if (resIdx == totalLen) {
                    output[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                key += dataBuf!![dataIdx]
                dataIdx++
                resIdx = next
            }
        }
    }
}
