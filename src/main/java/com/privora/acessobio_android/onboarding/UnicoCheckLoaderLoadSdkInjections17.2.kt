package com.privora.acessobio_android.onboarding

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.ErrorBio
import io.unico.sdk.capture.SelfieXActivity
import io.unico.sdk.capture.focusSearch
import io.unico.sdk.capture.getColorBackgroundButtonPopupError
import io.unico.sdk.capture.getHeightPixels
import io.unico.sdk.capture.setAspectRatio
import java.lang.reflect.Method

internal object UnicoCheckLoaderLoadSdkInjections17 : Function0<Any?> {
    private var encodedBytes: ByteArray? = null
    private var keyValue: Int = 0
    private var keyLong: Long = 0L
    private var keyChar: Char = ' '
    private var keyInt: Int = 0
    private var flowIndexA: Int = 0
    private var flowIndexB: Int = 1
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1

    init {
        initEncodedBytes()
        flowIndexA = 0
        flowIndexB = 1
        stateIndexA = 0
        stateIndexB = 1
        initKeys()
        val i = stateIndexA + 103
        stateIndexB = i % 128
        val i1 = i % 2
    }

    private fun decryptString(
        otherText: String?,
        shift: Int,
        keyText: String?,
        xorKey: Char,
        dataText: String?,
        out: Array<Any?>
    ) {
        val dataChars: CharArray? = if ((if (dataText != null) 94 else 1) != 1) {
            val i1 = flowIndexB + 21
            flowIndexA = i1 % 128
            if ((if (i1 % 2 != 0) 0 else 1) == 0) {
                dataText!!.toCharArray()
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
            dataText!!.toCharArray()
        } else {
            null
        }
        val keyChars: CharArray?
        if (keyText != null) {
            val i1 = flowIndexA + 117
            flowIndexB = i1 % 128
            val i2 = i1 % 2
            keyChars = keyText.toCharArray()
            val i3 = flowIndexB + 111
            flowIndexA = i3 % 128
            val i4 = i3 % 2
        } else {
            keyChars = null
        }
        val otherChars: CharArray? = if (otherText != null) {
            val i1 = flowIndexB + 37
            flowIndexA = i1 % 128
            val i2 = i1 % 2
            otherText.toCharArray()
        } else {
            null
        }
        val bio = ErrorBio()
        val length = dataChars!!.size
        val workData = CharArray(length)
        val length1 = otherChars!!.size
        val workOther = CharArray(length1)
        System.arraycopy(dataChars, 0, workData, 0, length)
        System.arraycopy(otherChars, 0, workOther, 0, length1)
        workData[0] = (workData[0].code xor xorKey.code).toChar()
        workOther[2] = (workOther[2].code + shift.toChar().code).toChar()
        val length2 = keyChars!!.size
        val output = CharArray(length2)
        bio.AcessoBioListener = 0
        while (bio.AcessoBioListener < length2) {
            val i1 = flowIndexB + 69
            flowIndexA = i1 % 128
            val i2 = i1 % 2
            var intValue = 0
            var intValue1 = 0
            var charValue = ' '
            val failure: Throwable? = run l2@{
                val cache = setAspectRatio.valueOf
                try {
                    val os1 = arrayOf<Any?>(bio)
                    var o3 = cache.get(1654971293)
                    if (o3 == null) {
                        val cls = setAspectRatio.onUserClosedCameraManually(
                            KeyEvent.normalizeMetaState(0) + 1093,
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 13107).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 101
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), os2)
                        o3 = cls.getMethod(os2[0] as String, Any::class.java)
                        cache.put(1654971293, o3)
                    }
                    intValue = (o3 as Method).invoke(null, *os1) as Int
                    val os2 = arrayOf<Any?>(bio)
                    var o4 = cache.get(1611408395)
                    if (o4 == null) {
                        o4 = (setAspectRatio.onUserClosedCameraManually(
                            104 - android.os.Process.getGidForName(""),
                            (35617 - (android.os.Process.myPid() shr 22)).toChar(),
                            37 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1611408395, o4)
                    }
                    intValue1 = (o4 as Method).invoke(null, *os2) as Int
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                val i3 = workData[bio.AcessoBioListener % 4].code * 32718
                val charA = workOther[intValue]
                try {
                    val os1 = arrayOfNulls<Any?>(3)
                    os1[2] = charA.code
                    os1[1] = i3
                    os1[0] = bio
                    var o3 = cache.get(-1984982868)
                    if (o3 == null) {
                        val cls2 = setAspectRatio.onUserClosedCameraManually(
                            1571 - TextUtils.indexOf("", '0', 0, 0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            50 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), b1.toInt(), os2)
                        val s3 = os2[0] as String
                        val cs6 = arrayOf<Class<*>>(
                            Any::class.java,
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )
                        o3 = cls2.getMethod(s3, *cs6)
                        cache.put(-1984982868, o3)
                    }
                    (o3 as Method).invoke(null, *os1)
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                val i4 = workData[intValue1].code * 32718
                val charB = workOther[intValue]
                try {
                    val os1 = arrayOfNulls<Any?>(2)
                    os1[1] = charB.code
                    os1[0] = i4
                    var o3 = cache.get(-926706974)
                    if (o3 == null) {
                        val cls3 = setAspectRatio.onUserClosedCameraManually(
                            ImageFormat.getBitsPerPixel(0) + 413,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 45
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), (b1 + 2).toByte().toInt(), os2)
                        val s3 = os2[0] as String
                        val cs6 = arrayOf<Class<*>>(
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )
                        o3 = cls3.getMethod(s3, *cs6)
                        cache.put(-926706974, o3)
                    }
                    charValue = (o3 as Method).invoke(null, *os1) as Char
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                workOther[intValue1] = charValue
                val charC = bio.onSystemChangedTypeCameraTimeoutFaceInference
                workData[intValue1] = charC
                val i5 = bio.AcessoBioListener
                val mixed = charC.code.toLong() xor
                        keyChars[i5].code.toLong() xor
                        (keyLong xor 0xaaee161311e04868UL.toLong()) xor
                        (keyInt.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toChar().code.toLong()
                output[i5] = mixed.toInt().toChar()
                bio.AcessoBioListener = i5 + 1
                null
            }
            if (failure != null) {
                throw failure.cause ?: failure
            }
        }
        val s3 = String(output)
        val i1 = flowIndexB + 15
        flowIndexA = i1 % 128
        if ((if (i1 % 2 != 0) 94 else 60) != 60) {
            try {
                val i2 = 69 / 0
                out[0] = s3
                return
            } catch (e: Throwable) {
                throw e
            }
        }
        out[0] = s3
    }

    fun initKeys() {
        keyLong = -8163687706334137742L
        keyInt = 299911272
        keyChar = '\u4868'
    }

    fun invoke_2(): getColorBackgroundButtonPopupError {
        val search = focusSearch
        val o = focusSearch.AcessoBioListener(getHeightPixels::class)
        if (o != null) {
            val pixels = o as getHeightPixels
            return SelfieXActivity(pixels)
        }
        val simpleName = getHeightPixels::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        val i = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val c = (KeyEvent.getDeadChar(0, 0) + 12812).toChar()
        val os = arrayOfNulls<Any?>(1)
        val os1 = os
        decryptString("", i, "", c, "", os)
        val s = simpleName + (os1[0] as String).intern()
        throw NotImplementedError(s)
    }

    override fun invoke(): Any? {
        val i = stateIndexA + 77
        stateIndexB = i % 128
        val i1 = i % 2
        val e = invoke_2()
        val i2 = stateIndexB + 21
        stateIndexA = i2 % 128
        if ((if (i2 % 2 != 0) 1 else 0) != 1) {
            return e
        }
        try {
            throw NullPointerException()
        } catch (e1: Throwable) {
            throw e1
        }
    }

    private fun decodeBytes(offset: Short, count: Int, key: Int, out: Array<Any?>) {
        var i2 = 4 - offset * 4
        var i3 = 111 - key
        val bs = encodedBytes
        val i4 = count * 3 + 1
        val bs1 = ByteArray(i4)
        val i5 = i4 - 1
        var i6: Int
        if (bs == null) {
            var i7 = i2
            i7++
            i6 = 0
            i3 = -i2 + i3
            i2 = i7
        } else {
            i6 = 0
        }
        while (true) {
            bs1[i6] = i3.toByte()
            val i7 = i6 + 1
            if (i6 == i5) {
                out[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            val b = bs!![i2]
            i2++
            i6 = i7
            i3 = -b + i3
        }
    }

    fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        keyValue = 132
    }
}
