package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

class StringPair(private var firstPart: String, private var secondPart: String) {

    fun firstValue(): String {
        val step = sessionIndexB + 73
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return firstPart
        }
        throw NullPointerException()
    }

    fun secondValue(): String {
        val base = sessionIndexA
        val step = base + 97
        sessionIndexB = step % 128
        if (step % 2 != 0) {
            val value = secondPart
            val next = base + 115
            sessionIndexB = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is StringPair) {
                sessionIndexB = (sessionIndexA + 19) % 128
                return false
            }
            if (firstPart != other.firstPart) {
                sessionIndexA = (sessionIndexB + 115) % 128
                return false
            }
            if (secondPart != other.secondPart) {
                sessionIndexA = (sessionIndexB + 51) % 128
                return false
            }
            return true
        }
        val base = sessionIndexB
        sessionIndexA = (base + 79) % 128
        val step = base + 69
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return true
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        val step = sessionIndexB + 97
        sessionIndexA = step % 128
        val result = if (step % 2 != 0) {
            (firstPart.hashCode() shr 113) / secondPart.hashCode()
        } else {
            firstPart.hashCode() * 31 + secondPart.hashCode()
        }
        sessionIndexA = (sessionIndexB + 9) % 128
        return result
    }

    override fun toString(): String {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefix = decodeString(
            1460185875 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
            -409690679 - TextUtils.getOffsetBefore("", 0),
            KeyEvent.normalizeMetaState(0).toShort(),
            -116 - (ViewConfiguration.getEdgeSlop() shr 16)
        ).intern()
        val timeout = ViewConfiguration.getZoomControlsTimeout()
        val separator = decodeString(
            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1460185838,
            View.MeasureSpec.getSize(0).toByte(),
            TextUtils.getOffsetBefore("", 0) - 409690669,
            (ViewConfiguration.getTouchSlop() shr 8).toShort(),
            KeyEvent.keyCodeFromString("") - 116
        ).intern()
        val result = prefix + firstPart + separator + secondPart + ")"
        val step = sessionIndexB + 107
        sessionIndexA = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

        private var keyBytes: ByteArray? = null
        private var keySeed = 0

        init {
            initKeys()
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 145
        }

        // Parity counters updated along every path
        private var cursorPrimary = 0
        private var cursorSecondary = 1
        private var sessionIndexA = 0
        private var sessionIndexB = 1
        private var keyOffsetA = -1586437927
        private var keyOffsetB = -1189379427
        private var seedC = 300734419
        private var encodedShorts: ShortArray? = null
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes an encoded string; the helper methods are looked up reflectively and cached by key.
        private fun decodeString(seed: Int, xorKey: Byte, offset: Int, addend: Short, lengthKey: Int): String {
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthMask = keyOffsetB
            var length: Int = try {
                val cache = MethodCache.methods
                var method = cache[-1125839853]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        ExpandableListView.getPackedPositionType(0L) + 778,
                        Color.red(0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 67
                    ) as Class<*>
                    method = owner.getMethod(
                        buildDecodedName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, lengthKey, lengthMask) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val reversed = if (length == -1) 1 else 0
            if (reversed != 0) {
                val step = cursorSecondary + 9
                cursorPrimary = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        cursorPrimary = (cursorSecondary + 47) % 128
                        val value = bytes[i]
                        val unpacked: Byte = try {
                            val cache = MethodCache.methods
                            var method = cache[1596591555]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    1929 - Gravity.getAbsoluteGravity(0, 0),
                                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53091).toChar(),
                                    TextUtils.getOffsetAfter("", 0) + 40
                                ) as Class<*>
                                method = owner.getMethod(buildDecodedName(55, 0, 0), Int::class.javaPrimitiveType)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = unpacked
                    }
                    bytes = decoded
                }
                length = if (bytes != null) {
                    val source = encodedBytes
                    val indexMask = keyOffsetA
                    val index: Int = try {
                        val cache = MethodCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 778,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 66
                            ) as Class<*>
                            method = owner.getMethod(
                                buildDecodedName(0, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, offset, indexMask) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((source!![index].toLong() xor XOR_MASK).toInt().toByte()
                            + (keyOffsetB.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![offset + (keyOffsetA.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyOffsetB.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val start = offset + length - 2 + (keyOffsetA.toLong() xor XOR_MASK).toInt()
                val extra: Int
                if (reversed != 0) {
                    val step = cursorPrimary + 51
                    cursorSecondary = step % 128
                    extra = if (step % 2 == 0) 0 else 1
                } else {
                    extra = 0
                }
                state.position = start + extra
                val seedValue = seedC
                val appender: Any? = try {
                    val cache = MethodCache.methods
                    var method = cache[1493736226]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass(
                            View.MeasureSpec.getSize(0) + 1033,
                            (TextUtils.indexOf("", "", 0) + 35043).toChar(),
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 59
                        ) as Class<*>
                        method = owner.getMethod(
                            buildDecodedName(53, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, state, seed, seedValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appender as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                if (bytes != null) {
                    cursorSecondary = (cursorPrimary + 3) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                state.count = 1
                while (state.count < length) {
                    cursorSecondary = (cursorPrimary + 107) % 128
                    if (useBytes != 0) {
                        val value = (encodedBytes!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = (state.previous.code
                                + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code
                                + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        // Builds a helper method name from the key table.
        private fun buildDecodedName(factor: Int, seed: Short, length: Byte): String {
            val bytes = keyBytes
            val size = length * 3 + 1
            var index = 3 - seed * 2
            var value = 120 - factor
            val result = CharArray(size)
            if (bytes == null) {
                value = -value + size
            }
            var position = 0
            while (true) {
                val next = position + 1
                result[position] = (value and 0xff).toChar()
                if (next == size) {
                    return String(result)
                }
                index++
                value = -bytes!![index] + value
                position = next
            }
        }
    }
}
