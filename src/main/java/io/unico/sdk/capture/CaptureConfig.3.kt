package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import bb.c_2
import java.lang.reflect.Method

class CaptureConfig {
    @c_2("dorothyData")
    private var dorothyData: DorothyData? = null

    @c_2("uiText")
    private var uiText: UiText? = null

    @c_2("facetecData")
    private var facetecData: FacetecData? = null

    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0

        init {
            initKeys()
        }

        private var counterA: Int = 0
        private var counterB: Int = 1

        // evenCounter stays even and oddCounter stays odd, so the branches that throw are never taken.
        private var evenCounter: Int = 0
        private var oddCounter: Int = 1
        private var charTable: CharArray? = CharArray(0)

        @JvmStatic
        fun initKeys() {
            keyBytes = ByteArray(0)
            keySeed = 82
        }

        // Decodes an obfuscated string into result[0]; the character transforms are looked up reflectively.
        private fun decodeText(str: String?, param: IntArray, reverse: Boolean, result: Array<Any?>) {
            val bytes = str?.toByteArray(charset(""))
            val position = Geolocation()
            val x: Int = param[0]
            val y: Int = param[1]
            val z: Int = param[2]
            val w: Int = param[3]
            var arr: CharArray? = charTable
            if (arr != null) {
                val counterD: Int = arr.size
                val buf = CharArray(counterD)
                var g = 0
                while (g < counterD) {
                    counterA = (counterB + 101) % 128
                    val encoded = arr[g]
                    buf[g] = try {
                        var method: Any? = ReflectionCache.methodCache[-741071399]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (android.os.Process.myTid() shr 22) + 1847,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-741071399] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    g++
                    counterB = (counterA + 121) % 128
                }
                arr = buf
            }
            var result_buf = CharArray(y)
            System.arraycopy(arr, x, result_buf, 0, y)

            if (bytes != null) {
                counterB = (counterA + 21) % 128
                val decoded = CharArray(y)
                var previous = '\u0000'
                position.index = 0
                while (true) {
                    val index = position.index
                    if (index >= y) {
                        result_buf = decoded
                        break
                    }
                    val current = result_buf[index]
                    if (bytes[index] == 1.toByte()) {
                        decoded[index] = try {
                            var method: Any? = ReflectionCache.methodCache[-1630594109]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 654,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                    58 - View.getDefaultSize(0, 0)
                                ) as Class<*>
                                val seed = keyBytes!![0]
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, seed.toInt(), (seed - 2).toByte().toShort(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[-1630594109] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method: Any? = ReflectionCache.methodCache[637854715]
                            if (method == null) {
                                val length = PointF.length(0.0f, 0.0f)
                                val type = ReflectionCache.loadClass(
                                    (android.os.Process.myPid() shr 22) + 1929,
                                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 53091).toChar(),
                                    40 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, 0x38, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[637854715] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = decoded[position.index]
                    // Moves the position on through a reflectively loaded method.
                    try {
                        var method: Any? = ReflectionCache.methodCache[-1724945334]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1969,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                Color.rgb(0, 0, 0) + 16777252
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString(0, 3, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1724945334] = method
                        }
                        (method as Method).invoke(null, position, position)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (w > 0) {
                arr = CharArray(y)
                System.arraycopy(result_buf, 0, arr, 0, y)
                System.arraycopy(arr, 0, result_buf, y - w, w)
                System.arraycopy(arr, w, result_buf, 0, y - w)
            }

            if (reverse) {
                counterB = (counterA + 77) % 128
                val buf = CharArray(y)
                var counterD = 0
                while (true) {
                    position.index = counterD
                    counterD = position.index
                    if (counterD >= y) {
                        break
                    }
                    buf[counterD] = result_buf[y - counterD - 1]
                    counterD++
                }
                result_buf = buf
            }

            if (z > 0) {
                counterB = (counterA + 33) % 128
                position.index = 0
                while (position.index < y) {
                    var index = position.index
                    result_buf[index] = (result_buf[index].code - param[2]).toChar()
                    index++
                    position.index = index
                    counterA = (counterB + 41) % 128
                }
            }

            result[0] = String(result_buf)
        }

        private fun unpackString(lengthSeed: Short, valueSeed: Int, indexSeed: Short, result: Array<Any?>) {
            var index: Int = 4 - indexSeed * 2
            var value: Int = valueSeed + 66
            val buff: ByteArray? = keyBytes
            val n: Int = 1 - lengthSeed * 4
            val buf = ByteArray(n)
            val last = n - 1
            var g = 0
            if (buff == null) {
                value += -index
                index++
            }
            while (true) {
                buf[g] = value.toByte()
                if (g == last) {
                    result[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                val b = buff!![index]
                g++
                value += -b
                index++
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureConfig) {
            val i = oddCounter + 59
            evenCounter = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        if (this.facetecData != other.facetecData) {
            val i = oddCounter + 7
            evenCounter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        if (this.dorothyData != other.dorothyData) {
            val i = oddCounter + 113
            evenCounter = i % 128
            return false
        }
        if (this.uiText == other.uiText) {
            return true
        }
        val i = evenCounter + 109
        oddCounter = i % 128
        return i % 2 == 0
    }

    override fun hashCode(): Int {
        val i = oddCounter + 13
        evenCounter = i % 128
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val result = facetecData?.hashCode() ?: 0
        val combined = (result * 31 + (dorothyData?.hashCode() ?: 0)) * 31
        val text = uiText
        val textHash = if (text == null) {
            val j = oddCounter + 3
            evenCounter = j % 128
            if (j % 2 != 0) 1 else 0
        } else {
            text.hashCode()
        }
        return combined + textHash
    }

    fun getFacetecData(): FacetecData? {
        var counter = oddCounter
        val i = counter + 27
        evenCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val value = this.facetecData
        counter += 49
        evenCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    fun getUiText(): UiText? {
        val i = oddCounter + 113
        var counter = i % 128
        evenCounter = counter
        val value = this.uiText
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        counter += 39
        oddCounter = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    fun getDorothyData(): DorothyData? {
        val i = evenCounter + 101
        oddCounter = i % 128
        val value = this.dorothyData
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), true, first)
        val prefix = (first[0] as String).intern()
        val facetecText = facetecData.toString()
        val second = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), true, second)
        val middle = (second[0] as String).intern()
        val dorothyText = dorothyData.toString()
        val third = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), false, third)
        val text = prefix + facetecText + middle + dorothyText + (third[0] as String).intern() + uiText + ""
        val i = oddCounter + 59
        evenCounter = i % 128
        return text
    }
}
