package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

internal class CaptureRepositoryFactory : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        val i = invokeCounter + 27
        invokeCounterBase = i % 128
        if (i % 2 != 0) {
            val repository = createRepository()
            val i1 = invokeCounter + 121
            invokeCounterBase = i1 % 128
            val parity = i1 % 2
            return repository
        }
        createRepository()
        throw NullPointerException()
    }

    fun createRepository(): CaptureRepository {
        val search = ServiceLocator
        val returnValue =
            search.resolve(Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java))
        if (returnValue != null) {
            val dataSource = returnValue as CaptureDataSource
            return CaptureRepositoryImpl(dataSource)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java).simpleName
        val key = 50950 - TextUtils.lastIndexOf("", '0', 0, 0)
        val result = arrayOfNulls<Any>(1)
        decodeString("", key, result)
        val message = simpleName + (result[0] as String).intern()
        throw NotImplementedError(message)
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var cipherKey: Long = 0L
        private var decodeCounter = 0
        private var decodeCounterBase = 0
        private var invokeCounter = 0
        private var invokeCounterBase = 0

        @JvmField
        val INSTANCE: CaptureRepositoryFactory

        init {
            initNameTable()
            decodeCounter = 0
            decodeCounterBase = 1
            invokeCounter = 0
            invokeCounterBase = 1
            initCipherKey()
            INSTANCE = CaptureRepositoryFactory()
            val i = invokeCounterBase + 87
            invokeCounter = i % 128
            val parity = i % 2
        }

        @JvmStatic
        fun initCipherKey() {
            cipherKey = 6453362376505208249L
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 119
        }

        // Decodes an encoded string with the given key and stores it in result[0].
        // The per-character steps are looked up reflectively and cached in MethodCache.
        private fun decodeString(encoded: String, key: Int, result: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val i = decodeCounter + 45
                decodeCounterBase = i % 128
                if (i % 2 == 0) {
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = chars[index].code
                        val methods = MethodCache.methods
                        var method = methods[-36932451]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = MethodCache.loadClass(
                                2064 - TextUtils.getCapsMode("", 0, 0),
                                (12642 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 91
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameResult)
                            method = type.getMethod(
                                nameResult[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[-36932451] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = value % (cipherKey - (-9052642393220693108L))
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = MethodCache.loadClass(
                                1033 - Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35043).toChar(),
                                60 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameResult)
                            method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = chars[index].code
                        val methods = MethodCache.methods
                        var method = methods[-36932451]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 2064,
                                (TextUtils.indexOf("", '0', 0) + 12643).toChar(),
                                92 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameResult)
                            method = type.getMethod(
                                nameResult[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[-36932451] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = value xor (cipherKey xor -0x7da1724b2e8fbc74L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = MethodCache.loadClass(
                                1034 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                (35043 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                60 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameResult)
                            method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                decoded[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = MethodCache.loadClass(
                            1033 - View.getDefaultSize(0, 0),
                            (35043 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60
                        ) as Class<*>
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameResult)
                        method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val text = String(decoded)
            val i = decodeCounterBase + 41
            decodeCounter = i % 128
            if (i % 2 == 0) {
                result[0] = text
                return
            }
            throw NullPointerException()
        }

        // Builds a reflective member name from the name table and stores it in result[0].
        private fun decodeName(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Short, result: Array<Any?>) {
            val start = valueSeed + 114
            var position = 4 - offsetSeed * 2
            val table = nameTable
            var current = 1 - lengthSeed * 3
            val bytes = ByteArray(current)
            run decode@{
                var step: Int
                var written: Int
                val end: Int
                if (table == null) {
                    step = position
                    written = 0
                    end = current
                } else {
                    written = 1
                    bytes[0] = start.toByte()
                    if (written == current) {
                        return@decode
                    }
                    step = table[position].toInt()
                    end = current
                    current = start
                }
                while (true) {
                    position++
                    val slot = written
                    current += -step
                    written = slot + 1
                    bytes[slot] = current.toByte()
                    if (written == end) {
                        break
                    }
                    step = table!![position].toInt()
                }
            }
            result[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}
