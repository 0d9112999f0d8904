package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class StringPair(
    val prefix: String,
    val suffix: String,
) {

    override fun toString(): String {
        val head = arrayOfNulls<Any>(1)
        decodeString(
            114796951 - (ViewConfiguration.getEdgeSlop() shr 16),
            (-1 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
            1382715939 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            Color.argb(0, 0, 0, 0).toShort(),
            -17 - MotionEvent.axisFromString(""),
            head
        )
        val start = (head[0] as String).intern()
        val separator = arrayOfNulls<Any>(1)
        decodeString(
            Color.blue(0) + 114796930,
            Color.argb(0, 0, 0, 0).toByte(),
            TextUtils.lastIndexOf("", '0') + 1382715951,
            View.resolveSize(0, 0).toShort(),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 23,
            separator
        )
        return start + prefix + (separator[0] as String).intern() + suffix + ")"
    }

    companion object {
        private const val MASK = 0x4d8aeaa8b91b82eeL

        private var keyBytes: ByteArray? = byteArrayOf()
        private var keyOffset: Int = 32
        private var keyA: Int = 344911667
        private var keyB: Int = -1189379342
        private var keyC: Int = 1077138500
        private var dataShorts: ShortArray? = null
        private var dataBytes: ByteArray = byteArrayOf()

        // Builds a short string from keyBytes, used as the name of a reflectively resolved method.
        @JvmStatic
        private fun decodeBytes(keyIndex: Byte, valueLen: Byte, keyStart: Byte, results: Array<Any?>) {
            var byteIndex = keyIndex + 4
            val keyArray = keyBytes
            var currentVal = keyStart + 65
            val size = valueLen * 2 + 1
            val resultBytes = ByteArray(size)
            val limit = size - 1
            var index = 0

            if (keyArray == null) {
                currentVal = byteIndex + currentVal
            }

            while (true) {
                byteIndex++
                resultBytes[index] = currentVal.toByte()
                val currentIndex = index
                index++

                if (currentIndex == limit) {
                    results[0] = String(resultBytes, Charsets.ISO_8859_1)
                    return
                }

                currentVal += keyArray!![byteIndex]
            }
        }

        // Decodes a string from dataBytes or dataShorts; the helper methods are resolved
        // reflectively and cached, and their failures rethrow the underlying cause.
        @JvmStatic
        private fun decodeString(
            charSeed: Int,
            keyIndex: Byte,
            keyLen: Int,
            keyOffsetShort: Short,
            opSeed: Int,
            results: Array<Any?>
        ) {
            val state = DecodeState()
            val builderRef = StringBuilder()
            val seedB = keyB

            var length: Int
            try {
                var method = ReflectionCache.methods[-1125839853]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 779,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 66
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second, (second.toInt() or 0x37).toByte(), name)
                    method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    ReflectionCache.methods[-1125839853] = method
                }
                length = (method as Method).invoke(null, opSeed, seedB) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val useDecoded = if (length == -1) 1 else 0
            if (useDecoded != 0) {
                var bytes: ByteArray? = dataBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (idx in bytes.indices) {
                        val value = bytes[idx]
                        val mapped: Byte
                        try {
                            var method = ReflectionCache.methods[1596591555]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1928 - TextUtils.indexOf("", '0', 0),
                                    (53091 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 40
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, second, name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                ReflectionCache.methods[1596591555] = method
                            }
                            mapped = (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[idx] = mapped
                    }
                    bytes = decoded
                }

                if (bytes != null) {
                    val source = dataBytes
                    val seedA = keyA
                    val position: Int
                    try {
                        var method = ReflectionCache.methods[-1125839853]
                        if (method == null) {
                            val first0 = 778 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                first0,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                66 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, (second.toInt() or 0x37).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            ReflectionCache.methods[-1125839853] = method
                        }
                        position = (method as Method).invoke(null, keyLen, seedA) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((source[position].toLong() xor MASK).toInt().toByte() +
                            (keyB.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    length = ((dataShorts!![keyLen + (keyA.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (keyB.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }

            if (length > 0) {
                state.index = keyLen + length - 2 + (keyA.toLong() xor MASK).toInt() + useDecoded
                val seedC = keyC
                val target: Any?
                try {
                    var method = ReflectionCache.methods[1493736226]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            1034 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (Color.alpha(0) + 35043).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 61
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first, second, (second + 2).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methods[1493736226] = method
                    }
                    target = (method as Method).invoke(null, state, charSeed, seedC, builderRef)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current

                var bytes: ByteArray? = dataBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (idx in bytes.indices) {
                        decoded[idx] = (bytes[idx].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val fromBytes = bytes != null

                state.count = 1
                while (state.count < length) {
                    if (fromBytes) {
                        val value = (dataBytes[state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code +
                                ((value + keyOffsetShort).toByte().toInt() xor keyIndex.toInt())).toChar()
                    } else {
                        val value = (dataShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code +
                                ((value + keyOffsetShort).toShort().toInt() xor keyIndex.toInt())).toChar()
                    }
                    builderRef.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }

            results[0] = builderRef.toString()
        }
    }
}
