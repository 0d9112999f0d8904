package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader

internal class ServiceResolver : Function0<CaptureComponent> {
    override fun invoke(): CaptureComponent {
        val step = sessionSeed + 63
        sessionIndex = step % 128
        val length: CaptureComponent
        if (step % 2 == 0) {
            length = resolveService()
            // the even branch always fails with an ArithmeticException
            val fault = 51 / 0
        } else {
            length = resolveService()
        }
        val check = sessionSeed + 13
        sessionIndex = check % 128
        if (check % 2 != 0) {
            return length
        }
        throw NullPointerException()
    }

    fun resolveService(): CaptureComponent {
        val search = ServiceLocator
        val length = search.resolve(CaptureDependency::class) as CaptureDependency?
        return if (length != null) {
            CaptureComponent(length)
        } else {
            val simpleName = CaptureDependency::class.simpleName
            val i = Color.argb(0, 0, 0, 0) + 14
            val i1 = 28 - (android.os.Process.myPid() shr 22)
            val i2 = ExpandableListView.getPackedPositionChild(0L) + 98
            val obj = arrayOfNulls<Any>(1)
            decodeString(true, i, "", i1, i2, obj)
            throw NotImplementedError(simpleName + (obj[0] as String).intern())
        }
    }

    companion object {
        @JvmField
        val instance: ServiceResolver
        private var keyByte = 0
        private var encodedBytes: ByteArray? = null
        private var faceInferenceKey = 0
        private var sessionIndex = 0
        private var indexSeedB = 0
        private var indexSeedA = 0
        private var sessionSeed = 0

        init {
            initBytes()
            sessionIndex = 1
            sessionSeed = 0
            indexSeedA = 1
            indexSeedB = 0
            initFaceKey()

            instance = ServiceResolver()
            val step = sessionIndex + 75
            sessionSeed = step % 128
            if (step % 2 != 0) {
                val fault = 12 / 0
            }
        }

        // Shifts each char, maps it through a reflected method, then optionally rotates and reverses the result.
        private fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, length: Int, shift: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                indexSeedB = (indexSeedA + 123) % 128
            } else {
                chars = null
            }
            val cursor = DecodeCursor()
            var result = CharArray(length)
            cursor.index = 0
            lateinit var failure: Throwable
            decode@ while (true) {
                val position = cursor.index
                if (position >= length) {
                    if (rotation > 0) {
                        cursor.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val firstRotation = cursor.rotation
                        System.arraycopy(copy, 0, result, length - firstRotation, firstRotation)
                        val secondRotation = cursor.rotation
                        System.arraycopy(copy, secondRotation, result, 0, length - secondRotation)
                    }
                    if (reverse) {
                        indexSeedA = (indexSeedB + 115) % 128
                        val reversed = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val index = cursor.index
                            if (index >= length) {
                                break
                            }
                            reversed[index] = result[length - index - 1]
                            try {
                                val cache = ReflectionLoader.methodCache
                                var method = cache[413938983]
                                if (method == null) {
                                    method = (ReflectionLoader.loadClass(
                                        343 - (android.os.Process.myTid() shr 22),
                                        KeyEvent.getDeadChar(0, 0).toChar(),
                                        View.resolveSizeAndState(0, 0, 0) + 35
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[413938983] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                failure = e
                                break@decode
                            }
                            indexSeedB = (indexSeedA + 103) % 128
                        }
                        indexSeedB = (indexSeedA + 67) % 128
                        result = reversed
                    }
                    out[0] = String(result)
                    return
                }
                cursor.current = chars!![position]
                val shifted = (shift + cursor.current.code).toChar()
                result[position] = shifted
                val key = faceInferenceKey
                val mapped: Char
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache[2143533142]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val classId = 955 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val classKey = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val target = ReflectionLoader.loadClass(
                            classId,
                            classKey,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 79
                        ) as Class<*>
                        val seed: Byte = 0
                        val nameSeed: Byte = seed
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(seed, nameSeed.toShort(), (nameSeed - 1).toByte().toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = target.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[2143533142] = method
                    }
                    mapped = (method as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                result[position] = mapped
                try {
                    val cache = ReflectionLoader.methodCache
                    var method = cache[413938983]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (ReflectionLoader.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 343,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", '0', 0) + 36
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    failure = e
                    break
                }
            }
            // reflective failures are unwrapped to their cause when there is one
            throw failure.cause ?: failure
        }

        private fun decodeBytes(seed: Byte, length: Short, offset: Short, out: Array<Any?>) {
            var value = seed * 2 + 121
            val source = encodedBytes
            var position = offset + 4
            val size = 1 - length * 2
            val buffer = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                value = -value + position
                index = -1
            }
            while (true) {
                position++
                index++
                buffer[index] = value.toByte()
                if (index == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                value = -source!![position] + value
            }
        }

        @JvmStatic
        fun initBytes() {
            encodedBytes = ByteArray(0)
            keyByte = 78
        }

        @JvmStatic
        fun initFaceKey() {
            faceInferenceKey = -1987507807
        }
    }
}
