package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

sealed class CaptureException(
    val code: Int,
    val subCode: Int = 0,
    override val message: String
) : RuntimeException() {

    object Error73701 : CaptureException(
        73701,
        message = Error73701Decoder.decode(
            "",
            TypedValue.complexToFloat(0).let { if (it > 0.0F) 1 else if (it == 0.0F) 0 else -1 }
        ).intern()
    )

    object Error73727 : CaptureException(
        73727,
        71,
        Error73727Decoder.decode("", 27 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
    )

    object Error73801 : CaptureException(73801, 39, "")
}

// Same result as java.lang.String(bytes, 0): every byte becomes one char in the range 0..255.
private fun asciiString(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })

// Decodes the message of Error73727; the round functions are looked up reflectively and cached.
private object Error73727Decoder {
    private var methodNames: ByteArray? = null
    private var methodNameSeed = 0
    private var firstRoundKey = '\u0000'
    private var firstRoundArg = '\u0000'
    private var secondRoundKey = '\u0000'
    private var secondRoundArg = '\u0000'
    private var primaryCounter = 0
    private var secondaryCounter = 0
    private var setupCounter = 0
    private var setupSeed = 0

    init {
        initMethodNames()
        primaryCounter = 0
        secondaryCounter = 1
        setupCounter = 0
        setupSeed = 1
        initKeys()
        val step = setupSeed + 15
        setupCounter = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    fun decode(source: String, length: Int): String {
        val step = primaryCounter + 119
        secondaryCounter = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val chars = source.toCharArray()
        val cursor = DecodeCursor()
        val decoded = CharArray(chars.size)
        cursor.index = 0
        val pair = CharArray(2)
        while (cursor.index < chars.size) {
            val loopStep = secondaryCounter + 83
            primaryCounter = loopStep % 128
            val index = cursor.index
            pair[0] = chars[index]
            pair[1] = chars[index + 1]
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0xE78A2D4DF26233DCuL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val methodCache = ReflectionCache.methodCache
                val firstResult = try {
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstRoundArg.code)
                    var method = methodCache[168141071]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2626,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 44
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toShort())
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[1] = firstResult
                val leftAgain = pair[0]
                val mixedRight = (firstResult.code + sum) xor
                    ((firstResult.code shl 4) + (secondRoundKey.code.toLong() xor 0xE78A2D4DF26233DCuL.toLong()).toInt().toChar().code)
                val shiftedRight = firstResult.code ushr 5
                val secondResult = try {
                    val args = arrayOf<Any?>(leftAgain.code, mixedRight, shiftedRight, secondRoundArg.code)
                    var method = methodCache[168141071]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 2626,
                            View.getDefaultSize(0, 0).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toShort())
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = secondResult
                sum -= 40503
                val roundStep = secondaryCounter + 17
                primaryCounter = roundStep % 128
            }
            val position = cursor.index
            decoded[position] = pair[0]
            decoded[position + 1] = pair[1]
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[556649694]
                if (method == null) {
                    val classId = 545 - Drawable.resolveOpacity(0, 0)
                    val classKey = View.resolveSize(0, 0).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53
                    ) as Class<*>
                    val zero: Byte = 0
                    method = owner.getMethod(
                        methodName(zero.toInt(), zero.toShort(), zero.toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache[556649694] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(decoded, 0, length)
    }

    private fun initKeys() {
        secondRoundKey = '\u6654'
        secondRoundArg = '\u8af3'
        firstRoundKey = '\u6b3e'
        firstRoundArg = '\u4cc8'
    }

    private fun methodName(offset: Int, lengthSeed: Short, valueSeed: Short): String {
        val table = methodNames
        val start = valueSeed * 2 + 117
        var current = 4 - offset * 4
        val length = 1 - lengthSeed * 3
        val result = ByteArray(length)
        var step: Int
        var written: Int
        var cursor: Int
        if (table == null) {
            step = length
            written = 0
            cursor = current
        } else {
            written = 1
            result[0] = start.toByte()
            if (written == length) {
                return asciiString(result)
            }
            step = table[current].toInt()
            cursor = current
            current = start
        }
        while (true) {
            cursor++
            current -= step
            result[written++] = current.toByte()
            if (written == length) {
                break
            }
            step = table!![cursor].toInt()
        }
        return asciiString(result)
    }

    private fun initMethodNames() {
        methodNames = byteArrayOf()
        methodNameSeed = 112
    }
}

// Decodes the message of Error73701; the per-char function is looked up reflectively and cached.
private object Error73701Decoder {
    private var methodNames: ByteArray? = null
    private var methodNameSeed = 0
    private var key = 0L
    private var primaryCounter = 0
    private var secondaryCounter = 0
    private var setupSeed = 0
    private var setupCounter = 0

    init {
        initMethodNames()
        primaryCounter = 0
        secondaryCounter = 1
        setupSeed = 0
        setupCounter = 1
        initKey()
        val step = setupSeed + 29
        setupCounter = step % 128
    }

    fun decode(source: String, length: Int): String {
        val step = secondaryCounter + 89
        primaryCounter = step % 128
        if (step % 2 == 0) {
            val chars = source.toCharArray()
            val cursor = XorDecodeCursor()
            val decoded = XorDecodeCursor.decode(key xor 0x9E339BFDED3E5B77uL.toLong(), chars, length)
            cursor.position = 4
            while (true) {
                val position = cursor.position
                if (position >= decoded.size) {
                    val result = String(decoded, 4, decoded.size - 4)
                    val endStep = secondaryCounter + 109
                    primaryCounter = endStep % 128
                    if (endStep % 2 == 0) {
                        return result
                    }
                    throw NullPointerException()
                }
                val loopStep = primaryCounter + 85
                secondaryCounter = loopStep % 128
                cursor.offset = position - 4
                val offset = cursor.offset
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val methodCache = ReflectionCache.methodCache
                val value = try {
                    val args = arrayOf<Any?>(mixed, offset.toLong(), key)
                    var method = methodCache[1091062713]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            3162 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero, zero, (zero - 1).toByte().toShort())
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name, longType, longType, longType)
                        methodCache[1091062713] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = value
                try {
                    var method = methodCache[27327316]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            3355 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            View.resolveSize(0, 0).toChar(),
                            54 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[27327316] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        throw NullPointerException()
    }

    private fun initKey() {
        key = 9181395901617623659L
    }

    private fun methodName(lengthSeed: Byte, valueSeed: Byte, offsetSeed: Short): String {
        val length = lengthSeed * 2 + 1
        var cursor = offsetSeed + 4
        var current = 106 - valueSeed * 4
        val table = methodNames
        val result = ByteArray(length)
        var written = -1
        val last = length - 1
        if (table == null) {
            current += cursor
            written = -1
        }
        while (true) {
            written++
            cursor++
            result[written] = current.toByte()
            if (written == last) {
                return asciiString(result)
            }
            current = table!![cursor] + current
        }
    }

    private fun initMethodNames() {
        methodNames = byteArrayOf()
        methodNameSeed = 164
    }
}
