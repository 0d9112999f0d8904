package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Base das exceções da captura: cada uma traz um código numérico e uma mensagem.
 */
sealed class CaptureException private constructor(
    val code: Int,
    override val message: String,
) : RuntimeException() {

    object Error73703 : CaptureException(73703, Error73703Text.build()) {
        init {
            val next = Error73703Text.initCounter + 87
            Error73703Text.initToggle = next % 128
        }
    }

    object Error73903 : CaptureException(73903, Error73903Text.build()) {
        init {
            val next = Error73903Text.initCounter + 23
            Error73903Text.initToggle = next % 128
            if (next % 2 == 0) {
                83 / 0
            }
        }
    }

    object Error73501 : CaptureException(73501, Error73501Text.build()) {
        init {
            val next = Error73501Text.initCounter + 41
            Error73501Text.initToggle = next % 128
            if (next % 2 == 0) {
                75 / 0
            }
        }
    }

    object Error73502 : CaptureException(73502, Error73502Text.build()) {
        init {
            val next = Error73502Text.initCounter + 117
            Error73502Text.initToggle = next % 128
        }
    }

    object Error73400 : CaptureException(73400, Error73400Text.build()) {
        init {
            val next = Error73400Text.initToggle + 95
            Error73400Text.initCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }
    }
}

/** Decodifica a mensagem de [CaptureException.Error73703]. */
private object Error73703Text {
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    private var shortData: ShortArray? = null
    private var data: ByteArray? = null
    private var indexKey: Int = 0
    private var seedKey: Int = 0
    private var lengthSalt: Int = 0
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    fun build(): String {
        val seed = View.MeasureSpec.getMode(0) + 932903565
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val mask = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toByte()
        val start = -693406165 - TextUtils.indexOf("", "")
        val uptimeMillis = SystemClock.uptimeMillis()
        val shift = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toShort()
        val lengthKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 34
        val out = arrayOfNulls<Any>(1)
        decode(seed, mask, start, shift, lengthKey, out)
        return (out[0] as String).intern()
    }

    private fun decode(seed: Int, mask: Byte, start: Int, shift: Short, lengthKey: Int, out: Array<Any?>) {
        val state = ByteCipherState()
        val builder = StringBuilder()
        val salt = lengthSalt
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = salt
            args[0] = lengthKey
            val methods = MethodCache.methods
            var method = methods[-1125839853]
            if (method == null) {
                val classId = (android.os.Process.myTid() shr 22) + 778
                val classKey = TextUtils.getOffsetBefore("", 0).toChar()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val owner = MethodCache.loadClass(
                    classId, classKey,
                    67 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), (-1).toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-1125839853] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val encoded = length == -1
        if (encoded) {
            val next = flowCounter + 109
            var toggle = next % 128
            flowToggle = toggle
            var bytes = data
            if (bytes != null) {
                toggle += 55
                flowCounter = toggle % 128
                var index = if (toggle % 2 == 0) 0 else 1
                val size = bytes.size
                val copy = ByteArray(size)
                while (index < size) {
                    flowToggle = (flowCounter + 33) % 128
                    val value = bytes[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = MethodCache.methods
                        var method = methods[1596591555]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 1929,
                                (Drawable.resolveOpacity(0, 0) + 53091).toChar(),
                                40 - Color.blue(0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero, (zero - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[1596591555] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index++
                }
                bytes = copy
            }
            if (bytes != null) {
                val original = data
                val indexKeyValue = indexKey
                val position = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indexKeyValue
                    args[0] = start
                    val methods = MethodCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val minVolume = AudioTrack.getMinVolume()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = MethodCache.loadClass(
                            779 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 67,
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), (-1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1125839853] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((original!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                    (lengthSalt.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
            } else {
                length = ((shortData!![start + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                    xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                    (lengthSalt.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            state.index = start + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() +
                (if (encoded) 1 else 0)
            val seedKeyValue = seedKey
            val result = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = seedKeyValue
                args[1] = seed
                args[0] = state
                val methods = MethodCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val classId = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1033
                    val classKey = (35043 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = MethodCache.loadClass(
                        classId, classKey,
                        61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    ) as Class<*>
                    val nameSeed = nameData!![3]
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, nameSeed, (nameSeed - 3).toByte().toShort(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    methods[1493736226] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = data
            if (bytes != null) {
                val size = bytes.size
                val copy = ByteArray(size)
                for (index in 0 until size) {
                    copy[index] = (bytes[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                }
                bytes = copy
            }
            val hasBytes = bytes != null
            state.count = 1
            while (state.count < length) {
                if (hasBytes) {
                    val next = flowCounter + 37
                    flowToggle = next % 128
                    val value: Int
                    if (next % 2 == 0) {
                        val b = (data!![state.index--].toLong() * 5587536298087514862L).toInt().toByte()
                        value = state.previous.code / ((b.toInt() % shift.toInt()).toByte().toInt() xor mask.toInt())
                    } else {
                        val b = (data!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        value = state.previous.code + ((b + shift).toByte().toInt() xor mask.toInt())
                    }
                    state.current = value.toChar()
                } else {
                    val s = (shortData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                    state.current = (state.previous.code + ((s + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }

    private fun initData() {
        indexKey = -1873867973
        lengthSalt = -1189379415
        seedKey = 1904117542
        data = byteArrayOf()
    }

    private fun decodeName(count: Int, base: Byte, offset: Short, out: Array<Any?>) {
        val source = nameData
        var current = base + 65
        var position = offset + 4
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            current = last + position
        }
        var i = 0
        while (true) {
            position++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            current = source!![position] + current
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 151
    }
}

/** Decodifica a mensagem de [CaptureException.Error73903]. */
private object Error73903Text {
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    private var key: Long = 0L
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    fun build(): String {
        val offset = -MotionEvent.axisFromString("")
        val out = arrayOfNulls<Any>(1)
        decode("", offset, out)
        return (out[0] as String).intern()
    }

    private fun decode(text: String?, offset: Int, out: Array<Any?>) {
        val source: CharArray?
        if (text != null) {
            source = text.toCharArray()
            flowToggle = (flowCounter + 73) % 128
        } else {
            source = null
        }
        val state = CharCipherState()
        val chars = CharCipherState.prepare(key xor 0x9e339bfded3e5b77uL.toLong(), source, offset)
        state.index = 4
        flowToggle = (flowCounter + 75) % 128
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                out[0] = String(chars, 4, chars.size - 4)
                return
            }
            flowToggle = (flowCounter + 101) % 128
            val position = index - 4
            state.offset = position
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val positionValue = position.toLong()
            val keyValue = key
            val decoded = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = keyValue
                args[1] = positionValue
                args[0] = mixed
                val methods = MethodCache.methods
                var method = methods[1091062713]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 3162,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 37,
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    methods[1091062713] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            chars[index] = decoded
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val methods = MethodCache.methods
                var method = methods[27327316]
                if (method == null) {
                    method = (MethodCache.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 3354,
                        Color.red(0).toChar(),
                        54 - Color.blue(0),
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[27327316] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    private fun initData() {
        key = -5565816824831164322L
    }

    private fun decodeName(base: Byte, count: Int, offset: Short, out: Array<Any?>) {
        var position = offset * 4 + 4
        val size = 1 - count * 4
        val source = nameData
        var current = 106 - base * 4
        val bytes = ByteArray(size)
        if (source == null) {
            position++
            current = -current + size
        }
        var i = 0
        while (true) {
            val next = i + 1
            bytes[i] = current.toByte()
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            position++
            current = -b + current
            i = next
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 247
    }
}

/** Decodifica a mensagem de [CaptureException.Error73501]. */
private object Error73501Text {
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    private var data: CharArray? = null
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    fun build(): String {
        val values = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decode(null, values, true, out)
        return (out[0] as String).intern()
    }

    private fun decode(text: String?, values: IntArray, reverse: Boolean, out: Array<Any?>) {
        val next = flowToggle + 17
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val bytes: ByteArray? = if (text != null) text.toByteArray(charset("ISO-8859-1")) else null
        val state = IndexState()
        val start = values[0]
        val length = values[1]
        val subtraction = values[2]
        val rotation = values[3]
        var source = data
        if (source != null) {
            val copyNext = flowToggle + 117
            flowCounter = copyNext % 128
            val size = source.size
            val copy = CharArray(size)
            var index = if (copyNext % 2 != 0) 1 else 0
            while (index < size) {
                flowToggle = (flowCounter + 119) % 128
                val c = source[index]
                val decoded = try {
                    val args = arrayOf<Any?>(c.code)
                    val methods = MethodCache.methods
                    var method = methods[-741071399]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = MethodCache.loadClass(
                            1847 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            (android.os.Process.myPid() shr 22) + 46,
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-741071399] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                copy[index] = decoded
                index++
            }
            source = copy
        }
        var chars = CharArray(length)
        System.arraycopy(source, start, chars, 0, length)
        if (bytes != null) {
            val mixNext = flowToggle + 71
            flowCounter = mixNext % 128
            val result = CharArray(length)
            var previous = '\u0000'
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    chars = result
                    break
                }
                if (bytes[index].toInt() != 1) {
                    val c = chars[index]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        val methods = MethodCache.methods
                        var method = methods[637854715]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1929,
                                (KeyEvent.normalizeMetaState(0) + 53091).toChar(),
                                Color.green(0) + 40,
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), (zero.toInt() or 0x38).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[637854715] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decoded
                } else {
                    val c = chars[index]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        val methods = MethodCache.methods
                        var method = methods[-1630594109]
                        if (method == null) {
                            val classId = 702 - AndroidCharacter.getMirror('0').code
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = MethodCache.loadClass(
                                classId,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                58 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameSeed = nameData!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), nameSeed.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[-1630594109] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decoded
                }
                previous = result[state.index]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-1724945334]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            1969 - (android.os.Process.myTid() shr 22),
                            (android.os.Process.myPid() shr 22).toChar(),
                            36 - TextUtils.getOffsetAfter("", 0),
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), (zero + 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1724945334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var index = 0
        // Rotaciona o texto pelo deslocamento indicado
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                state.index = index
                index = state.index
                if (index >= length) {
                    break
                }
                val reverseNext = flowCounter + 73
                flowToggle = reverseNext % 128
                if (reverseNext % 2 == 0) {
                    reversed[index] = chars[length + index + 1]
                    index *= 1
                    continue
                }
                reversed[index] = chars[length - index - 1]
                index++
            }
            chars = reversed
        }
        if (subtraction > 0) {
            var position = 0
            while (true) {
                state.index = position
                position = state.index
                if (position >= length) {
                    break
                }
                chars[position] -= values[2]
                position++
            }
        }
        val decodedText = String(chars)
        val endNext = flowToggle + 15
        flowCounter = endNext % 128
        if (endNext % 2 == 0) {
            out[0] = decodedText
            return
        }
        throw NullPointerException()
    }

    private fun initData() {
        data = charArrayOf()
    }

    private fun decodeName(count: Byte, offset: Short, base: Int, out: Array<Any?>) {
        var current = base + 66
        val source = nameData
        var position = offset * 3 + 4
        val size = count * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            val previous = position
            position++
            current = last + -previous
        }
        var i = 0
        while (true) {
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            val b = source!![position]
            position++
            current += -b
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 221
    }
}

/** Decodifica a mensagem de [CaptureException.Error73502]. */
private object Error73502Text {
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    private var key: Long = 0L
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    fun build(): String {
        val seed = (ViewConfiguration.getJumpTapTimeout() shr 16) + 15901
        val out = arrayOfNulls<Any>(1)
        decode("", seed, out)
        return (out[0] as String).intern()
    }

    private fun initData() {
        key = -2662382777676016541L
    }

    private fun decode(text: String?, seed: Int, out: Array<Any?>) {
        val chars = text?.toCharArray()
        val state = LongCipherState()
        state.key = seed
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                val result = CharArray(length)
                state.index = 0
                flowToggle = (flowCounter + 111) % 128
                while (true) {
                    val position = state.index
                    if (position >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    val next = flowToggle + 13
                    flowCounter = next % 128
                    if (next % 2 != 0) {
                        result[position] = values[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val methods = MethodCache.methods
                            var method = methods[-682507279]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 1033,
                                    (35043 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                    TextUtils.indexOf("", "", 0) + 60,
                                ) as Class<*>
                                val nameSeed = nameData!![0]
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[-682507279] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        16 / 0
                        continue
                    }
                    result[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 1033,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35043).toChar(),
                                60 - Color.alpha(0),
                            ) as Class<*>
                            val nameSeed = nameData!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val next = flowToggle + 85
            flowCounter = next % 128
            if (next % 2 == 0) {
                val c = chars[index]
                val value = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    val methods = MethodCache.methods
                    var method = methods[-36932451]
                    if (method == null) {
                        val classId = 2064 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val classKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12642).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 92,
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), nameSeed.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methods[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = value xor (key xor 0x825e8db4d170438cuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val classId = 1033 - ExpandableListView.getPackedPositionGroup(0L)
                        val classKey = (Color.rgb(0, 0, 0) + 16812259).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            61 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val c = chars[index]
                val value = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    val methods = MethodCache.methods
                    var method = methods[-36932451]
                    if (method == null) {
                        val classId = 2064 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val classKey = (12642 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 91,
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), nameSeed.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methods[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = value + (key + -9052642393220693108L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1033
                        val classKey = (ExpandableListView.getPackedPositionChild(0L) + 35044).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    private fun decodeName(count: Short, offset: Short, base: Int, out: Array<Any?>) {
        var position = 3 - offset * 2
        val source = nameData
        val size = count * 3 + 1
        var current = 115 - base
        val bytes = ByteArray(size)
        var i = -1
        val last = size - 1
        if (source == null) {
            current = position + current
        }
        while (true) {
            i++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            current += source!![position]
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 156
    }
}

/** Decodifica a mensagem de [CaptureException.Error73400]. */
private object Error73400Text {
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    private var data: CharArray? = null
    private var key: Int = 0
    private var useBytes: Boolean = false
    private var useChars: Boolean = false
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    fun build(): String {
        val offset = 127 - ExpandableListView.getPackedPositionGroup(0L)
        val out = arrayOfNulls<Any>(1)
        decode(null, null, offset, "", out)
        return (out[0] as String).intern()
    }

    private fun decode(indices: IntArray?, text: String?, offset: Int, encoded: String?, out: Array<Any?>) {
        val bytes: ByteArray? = if (encoded != null) encoded.toByteArray(charset("ISO-8859-1")) else null
        val chars: CharArray?
        if (text != null) {
            flowCounter = (flowToggle + 21) % 128
            chars = text.toCharArray()
        } else {
            chars = null
        }
        val state = ReverseCipherState()
        var alphabet = data
        if (alphabet != null) {
            flowCounter = (flowToggle + 111) % 128
            val size = alphabet.size
            val copy = CharArray(size)
            var index = 0
            while (index < size) {
                val next = flowToggle + 79
                flowCounter = next % 128
                if (next % 2 != 0) {
                    val c = alphabet[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = MethodCache.methods
                        var method = methods[568246513]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                Color.alpha(0) + 2318,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                MotionEvent.axisFromString("") + 46,
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index %= 1
                } else {
                    val c = alphabet[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = MethodCache.methods
                        var method = methods[568246513]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                Color.rgb(0, 0, 0) + 16779534,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                45 - Gravity.getAbsoluteGravity(0, 0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index++
                }
            }
            flowCounter = (flowToggle + 45) % 128
            alphabet = copy
        }
        val keyValue = key
        val subtrahend = try {
            val args = arrayOf<Any?>(keyValue)
            val methods = MethodCache.methods
            var method = methods[-851749484]
            if (method == null) {
                val classId = 1424 - TextUtils.indexOf("", '0', 0, 0)
                val classKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 41065).toChar()
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val owner = MethodCache.loadClass(
                    classId, classKey,
                    53 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toShort(), zero, (zero + 1).toByte(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-851749484] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (useBytes) {
            val size = bytes!!.size
            state.length = size
            val result = CharArray(size)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (alphabet!![bytes[last - index] + offset].code - subtrahend).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            104 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (TextUtils.indexOf("", "") + 35617).toChar(),
                            37 - TextUtils.getTrimmedLength(""),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var position = 0
        if (useChars) {
            val size = chars!!.size
            state.length = size
            val result = CharArray(size)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (alphabet!![chars[last - index].code - offset].code - subtrahend).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            104 - TextUtils.indexOf("", '0'),
                            (Color.argb(0, 0, 0, 0) + 35617).toChar(),
                            (android.os.Process.myPid() shr 22) + 37,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val size = indices!!.size
        state.length = size
        val result = CharArray(size)
        while (true) {
            state.index = position
            position = state.index
            var last = state.length
            if (position >= last) {
                out[0] = String(result)
                return
            }
            flowCounter = (flowToggle + 81) % 128
            last--
            result[position] = (alphabet!![indices[last - position] - offset].code - subtrahend).toChar()
            position++
        }
    }

    private fun initData() {
        data = charArrayOf()
        key = -765444866
        useChars = true
        useBytes = true
    }

    private fun decodeName(count: Short, offset: Byte, base: Byte, out: Array<Any?>) {
        var current = 116 - base * 4
        val size = count * 2 + 1
        val source = nameData
        var position = 4 - offset * 4
        val bytes = ByteArray(size)
        var i = -1
        val last = size - 1
        if (source == null) {
            position++
            current = last + current
        }
        while (true) {
            i++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            position++
            current += b
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 255
    }
}
