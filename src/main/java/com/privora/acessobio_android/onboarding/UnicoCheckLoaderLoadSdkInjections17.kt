package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureLoader
import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.CaptureSession
import io.unico.sdk.capture.CaptureSettings
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.HashEngine
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Reflection
import io.unico.sdk.capture.ReflectionCache

internal object UnicoCheckLoaderLoadSdkInjections17 : Function0<CaptureLoader> {

    private var encryptedBytes: ByteArray? = null
    private var keyOffset: Int = 0

    fun initTables() {
        encryptedBytes = byteArrayOf()
        keyOffset = 0xF4
    }

    // Builds a reflective method name from the byte table.
    private fun decodeBytes(data: Byte, len: Int, key: Short, output: Array<Any?>) {
        val size = data * 3 + 1
        val bytes = encryptedBytes
        var state = 119 - len * 2
        var index = 4 - key * 2
        val result = ByteArray(size)
        var i = -1
        val end = size - 1
        if (bytes == null) {
            state = -state + index++
            i = -1
        }
        while (true) {
            i++
            result[i] = state.toByte()
            if (i == end) {
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val next = bytes!![index]
            index++
            state = -next + state
        }
    }

    private var charA: Char = 0.toChar()
    private var charB: Char = 0.toChar()
    private var charC: Char = 0.toChar()
    private var charD: Char = 0.toChar()

    private var recursionIndex: Int = 0
    private var nextIndex: Int = 1
    private var errorState: Int = 0
    private var startState: Int = 1

    init {
        initTables()

        recursionIndex = 0
        nextIndex = 1
        errorState = 0
        startState = 1

        initKeys()

        val i = startState + 47
        errorState = i % 128
        if ((if (i % 2 != 0) 75 else 70) != 70) {
            throw NullPointerException()
        }
    }

    fun initKeys() {
        charC = 0x7232.toChar()
        charD = 0x1c9a.toChar()
        charB = 0x320f.toChar()
        charA = 0x2e09.toChar()
    }

    override fun invoke(): CaptureLoader {
        val i = errorState + 105
        startState = i % 128
        val loader: CaptureLoader
        if ((if (i % 2 == 0) 70 else 93) != 70) {
            loader = createLoader()
        } else {
            loader = createLoader()
            val unused = 46 / 0
        }
        val i1 = errorState + 89
        startState = i1 % 128
        if ((if (i1 % 2 == 0) 0 else 1) != 1) {
            val unused = 40 / 0
            return loader
        }
        return loader
    }

    fun createLoader(): CaptureLoader {
        val hashEngine = ServiceLocator.resolve(
                Reflection.getOrCreateKotlinClass(
                        HashEngine::class.java
                )
        ) as HashEngine?
                ?: throw NotImplementedError(
                        Reflection.getOrCreateKotlinClass(
                                HashEngine::class.java
                        ).simpleName + (Color.blue(0) + 28).let {
                            val r = arrayOf<Any?>(null)
                            decodeString("", it, r)
                            (r[0] as String).intern()
                        })

        return CaptureLoader(
                hashEngine,
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureService::class.java
                        )
                ) as CaptureService?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureService::class.java
                                ).simpleName + (ImageFormat.getBitsPerPixel(0) + 29).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        ),
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureSettings::class.java
                        )
                ) as CaptureSettings?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureSettings::class.java
                                ).simpleName + (ImageFormat.getBitsPerPixel(0) + 29).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        ),
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureSession::class.java
                        )
                ) as CaptureSession?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureSession::class.java
                                ).simpleName + ((ViewConfiguration.getJumpTapTimeout() shr 16) + 28).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        )
        )
    }

    // Decodes the input two chars at a time over 16 rounds; the round function and the
    // cursor advance are resolved by reflection and cached by key.
    private fun decodeString(input: String?, len: Int, output: Array<Any?>) {
        val start = nextIndex + 43
        recursionIndex = start % 128
        val chars: CharArray? = input?.toCharArray()
        val tv = DecodeCursor()
        val result = CharArray(chars!!.size)

        tv.position = 0
        val tmp = CharArray(2)
        val intType = Int::class.javaPrimitiveType

        while (tv.position < chars.size) {
            val step = nextIndex + 85
            recursionIndex = step % 128
            var sum = 58224
            val index = tv.position
            if (step % 2 != 0) {
                tmp[0] = chars[index]
                tmp[1] = chars[index shr 0]
            } else {
                tmp[0] = chars[index]
                tmp[1] = chars[index + 1]
            }

            for (i in 0 until 16) {
                val c1 = tmp[1]
                val c0 = tmp[0]
                val x = (c0.code + sum) xor
                        ((c0.code shl 4) + (charB.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val y = c0.code ushr 5
                val keyA = charA

                val first = try {
                    val args = arrayOf<Any?>(c1.code, x, y, keyA.code)
                    var method = ReflectionCache.cache[168141071]
                    if (method == null) {
                        val classId = (KeyEvent.getMaxKeyCode() shr 16) + 2626
                        val classKey = View.MeasureSpec.getSize(0).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                44 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOf<Any?>(null)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        ReflectionCache.cache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                tmp[1] = first

                val c2 = tmp[0]
                val x2 = (first.code + sum) xor
                        ((first.code shl 4) + (charC.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val y2 = first.code ushr 5
                val keyD = charD

                val second = try {
                    val args = arrayOf<Any?>(c2.code, x2, y2, keyD.code)
                    var method = ReflectionCache.cache[168141071]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                                2626 - (android.os.Process.myTid() shr 22),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                44 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOf<Any?>(null)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        ReflectionCache.cache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                tmp[0] = second

                sum -= 40503
            }

            val position = tv.position
            result[position] = tmp[0]
            result[position + 1] = tmp[1]

            try {
                val args = arrayOf<Any?>(tv, tv)
                var method = ReflectionCache.cache[556649694]
                if (method == null) {
                    val classId = 545 - View.resolveSizeAndState(0, 0, 0)
                    val classKey = Color.argb(0, 0, 0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            54 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOf<Any?>(null)
                    decodeBytes(0, 1, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.cache[556649694] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        output[0] = String(result, 0, len)
    }
}
