package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

sealed class CaptureResult<T> {

    class Success<T>(val value: T) : CaptureResult<T>() {

        companion object {
            private var keyBytes: ByteArray? = byteArrayOf()
            private var words: IntArray? = intArrayOf()

            // Decodes the packed words of data into a string of the given length, stored in out[0].
            @JvmStatic
            private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
                val state = BlockState()
                val block = CharArray(4)
                val chars = CharArray(data.size * 2)
                var firstKeys = words
                if (firstKeys != null) {
                    val source: IntArray = firstKeys
                    val mapped = IntArray(source.size)
                    for (i in source.indices) {
                        val key = source[i]
                        mapped[i] = try {
                            var method = ReflectionRegistry.methodCache[-420434226]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectionRegistry.resolveClass(
                                    3000 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 59855).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 46
                                ) as Class<*>
                                val nameSeed = (keyBytes!![1] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionRegistry.methodCache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    firstKeys = mapped
                }
                val keyCount = firstKeys!!.size
                val roundKeys = IntArray(keyCount)
                var secondKeys = words
                if (secondKeys != null) {
                    val source: IntArray = secondKeys
                    val mapped = IntArray(source.size)
                    for (i in source.indices) {
                        val key = source[i]
                        mapped[i] = try {
                            var method = ReflectionRegistry.methodCache[-420434226]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionRegistry.resolveClass(
                                    Color.green(0) + 2999,
                                    (59855 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 44
                                ) as Class<*>
                                val nameSeed = (keyBytes!![1] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionRegistry.methodCache[-420434226] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    secondKeys = mapped
                }
                System.arraycopy(secondKeys!!, 0, roundKeys, 0, keyCount)
                state.index = 0
                while (state.index < data.size) {
                    var position = state.index
                    val word = data[position]
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (data[position + 1] shr 16).toChar()
                    position++
                    block[3] = data[position].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    BlockState.flipKeys(roundKeys)
                    var round = 0
                    while (round < 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockState.roundValue(state.left)
                        val result = try {
                            var method = ReflectionRegistry.methodCache[-1131739624]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                method = (ReflectionRegistry.resolveClass(
                                    143 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                    (android.os.Process.myPid() shr 22).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 44
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                ReflectionRegistry.methodCache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round++
                    }
                    val left = state.left
                    val right = state.right
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.flipKeys(roundKeys)
                    val index = state.index
                    chars[index * 2] = block[0]
                    chars[index * 2 + 1] = block[1]
                    chars[index * 2 + 2] = block[2]
                    chars[index * 2 + 3] = block[3]
                    try {
                        var method = ReflectionRegistry.methodCache[257699308]
                        if (method == null) {
                            val delay = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 72
                            val tag = ((ViewConfiguration.getScrollBarSize() shr 8) + 52498).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            method = (ReflectionRegistry.resolveClass(
                                delay,
                                tag,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 32
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache[257699308] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(chars, 0, length)
            }

            // Builds a method name from keyBytes, stored in out[0].
            @JvmStatic
            private fun decodeName(size: Int, start: Int, offset: Short, out: Array<Any?>) {
                var value = start * 4 + 104
                val length = size * 4 + 1
                var index = 3 - offset * 4
                val bytes = keyBytes
                val result = ByteArray(length)
                var position = 0
                if (bytes == null) {
                    value = length + -index
                }
                while (true) {
                    index++
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    val step = bytes!![index]
                    position = next
                    value += -step
                }
            }
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) {
                return true
            }
            return if (obj !is Success<*>) {
                false
            } else value == obj.value
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            val objArr = arrayOfNulls<Any>(1)
            decode(IntArray(0), ExpandableListView.getPackedPositionChild(0L) + 15, objArr)
            return (objArr[0] as String).intern() + value + ")"
        }
    }

    class Failure<T>(val error: CaptureError) : CaptureResult<T>() {

        companion object {
            private var keyBytes: ByteArray? = byteArrayOf()
            private var stringTable: ShortArray? = null
            private var keyA: Int = -106383050
            private var keyB: Int = -1189379394
            private var keyC: Int = 539717569
            private var byteTable: ByteArray? = byteArrayOf()

            // Decodes an embedded string from byteTable or stringTable, stored in out[0].
            @JvmStatic
            private fun decode(
                base: Int,
                mask: Byte,
                offset: Int,
                delta: Short,
                lengthKey: Int,
                out: Array<Any?>
            ) {
                val state = DecodeState()
                val builder = StringBuilder()
                val lengthMask = keyB
                var count = try {
                    var method = ReflectionRegistry.methodCache[-1125839853]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionRegistry.resolveClass(
                            ExpandableListView.getPackedPositionChild(0L) + 779,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 65
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(55, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionRegistry.methodCache[-1125839853] = method
                    }
                    (method as Method).invoke(null, lengthKey, lengthMask) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val fromTable = count == -1
                if (fromTable) {
                    var table = byteTable
                    if (table != null) {
                        val source: ByteArray = table
                        val mapped = ByteArray(source.size)
                        for (i in source.indices) {
                            val raw = source[i]
                            mapped[i] = try {
                                var method = ReflectionRegistry.methodCache[1596591555]
                                if (method == null) {
                                    val type = ReflectionRegistry.resolveClass(
                                        1929 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (Gravity.getAbsoluteGravity(0, 0) + 53091).toChar(),
                                        40 - TextUtils.indexOf("", "", 0)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionRegistry.methodCache[1596591555] = method
                                }
                                (method as Method).invoke(null, raw.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        table = mapped
                    }
                    if (table == null) {
                        count = ((stringTable!![offset + (keyA.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                                xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                                + (keyB.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                    } else {
                        val original = byteTable
                        val tableKey = keyA
                        val index = try {
                            var method = ReflectionRegistry.methodCache[-1125839853]
                            if (method == null) {
                                val type = ReflectionRegistry.resolveClass(
                                    (android.os.Process.myTid() shr 22) + 778,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 66
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(55, 0, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionRegistry.methodCache[-1125839853] = method
                            }
                            (method as Method).invoke(null, offset, tableKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        count = ((original!![index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                                + (keyB.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                    }
                }
                if (count > 0) {
                    state.position = offset + count - 2 + (keyA.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() +
                            (if (fromTable) 1 else 0)
                    val appendKey = keyC
                    val target = try {
                        var method = ReflectionRegistry.methodCache[1493736226]
                        if (method == null) {
                            val type = ReflectionRegistry.resolveClass(
                                1033 - KeyEvent.getDeadChar(0, 0),
                                (35043 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                60 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            ReflectionRegistry.methodCache[1493736226] = method
                        }
                        (method as Method).invoke(null, state, base, appendKey, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (target as StringBuilder).append(state.current)
                    state.previous = state.current
                    var transformed = byteTable
                    if (transformed != null) {
                        val source: ByteArray = transformed
                        val mapped = ByteArray(source.size)
                        for (i in source.indices) {
                            mapped[i] = (source[i].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        }
                        transformed = mapped
                    }
                    val useBytes = transformed != null
                    state.count = 1
                    while (state.count < count) {
                        if (useBytes) {
                            val raw = (byteTable!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            state.current = (state.previous.code + ((raw + delta).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val raw = (stringTable!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                            state.current = (state.previous.code + ((raw + delta).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                out[0] = builder.toString()
            }

            // Builds a method name from keyBytes, stored in out[0].
            @JvmStatic
            private fun decodeName(base: Int, sizeSeed: Byte, start: Byte, out: Array<Any?>) {
                var value = base + 65
                var index = 3 - start * 2
                val length = 1 - sizeSeed * 4
                val bytes = keyBytes
                val result = ByteArray(length)
                var position = 0
                if (bytes == null) {
                    value += length
                }
                while (true) {
                    index++
                    val next = position + 1
                    result[position] = value.toByte()
                    if (next == length) {
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    value += bytes!![index]
                    position = next
                }
            }
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) {
                return true
            }
            return if (obj !is Failure<*>) {
                false
            } else error == obj.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            val base = TextUtils.indexOf("", '0', 0, 0) + 1724846871
            val mask = View.combineMeasuredStates(0, 0).toByte()
            val offset = Color.blue(0) - 1085488088
            val delta = (TextUtils.lastIndexOf("", '0', 0, 0) - 89).toShort()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val lengthKey = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) - 68
            val objArr = arrayOfNulls<Any>(1)
            decode(base, mask, offset, delta, lengthKey, objArr)
            return (objArr[0] as String).intern() + error + ")"
        }
    }
}
