package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Lambda that resolves the [CaptureComponent] registered in the [ServiceLocator].
 */
internal object CaptureComponentProvider : () -> Any {
    private var decodeKey = -8241627728208979654L
    private val keyOffset = 43

    // Builds a short string from encodedChars and stores it in os[0].
    private fun decodeString(b: Byte, b1: Byte, b2: Byte, os: Array<Any?>) {
        var offset = 4 - b1 * 4
        val length = 1 - b2 * 4
        var key = b + 114

        val chars = encodedChars

        val out = ByteArray(length)

        val lastIndex = out.size - 1

        // Process the first (lastIndex) elements
        for (i in 0 until lastIndex) {
            out[i] = key.toByte()
            key += chars[offset++] // offset incremented after using it
        }

        // Final element (lastIndex)
        out[lastIndex] = key.toByte()

        os[0] = String(out, Charsets.ISO_8859_1)
    }

    // Decodes s with the given key through reflectively loaded helpers and stores the result in os[0].
    private fun decodeChars(s: String, key: Int, os: Array<Any?>) {
        val str = s.toCharArray()
        val state = CipherState()
        state.key = key
        val arrLong = LongArray(str.size)
        state.index = 0

        while (state.index < str.size) {
            val i = state.index
            val c = str[i]
            val cache = ReflectionCache.methodCache

            val longValue = try {
                val argValues = arrayOf<Any?>(c.code, state, state)
                var m = cache[-36932451]
                if (m == null) {
                    val cls = ReflectionCache.loadClass(
                        Color.red(0) + 2064,
                        (TextUtils.getOffsetBefore("", 0) + 12642).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 93
                    ) as Class<*>
                    val param1 = (keyOffset and 5).toByte()
                    val param2 = (param1 - 1).toByte()
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param2,
                        b2 = param2,
                        os = methodArr
                    )
                    m = cls.getMethod(
                        methodArr[0] as String,
                        Int::class.java,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = m
                }
                (m as Method).invoke(null, *argValues) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            arrLong[i] = longValue xor (decodeKey xor -0x7da1724b2e8fbc74L)

            try {
                val argValues = arrayOf<Any?>(state, state)
                var m = cache[-682507279]
                if (m == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = ReflectionCache.loadClass(
                        1034 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        (35043 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        108 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val param1: Byte = 0
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param1,
                        b2 = param1,
                        os = methodArr
                    )
                    m = cls.getMethod(methodArr[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = m
                }
                (m as Method).invoke(null, *argValues)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val strArr = CharArray(str.size)
        state.index = 0

        while (state.index < str.size) {
            val i = state.index
            strArr[i] = arrLong[i].toInt().toChar()
            try {
                val argValues = arrayOf<Any?>(state, state)
                val cache = ReflectionCache.methodCache
                var m = cache[-682507279]
                if (m == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1033,
                        ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35043).toChar(),
                        59 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    val param1: Byte = 0
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param1,
                        b2 = param1,
                        os = methodArr
                    )
                    m = cls.getMethod(methodArr[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = m
                }
                (m as Method).invoke(null, *argValues)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        os[0] = String(strArr)
    }

    @JvmStatic
    fun decodeKeyReset() {
        this.decodeKey = -8241627728208979654L
    }

    fun resolveComponent(): CaptureComponent {
        return (ServiceLocator.resolve(CaptureComponent::class)?.let { it as CaptureComponent })
            ?: throw NotImplementedError(
                "${CaptureComponent::class.simpleName}${
                    ExpandableListView.getPackedPositionForGroup(0)
                        .let { packedValue ->
                            (if (packedValue < 0L) -1 else if (packedValue == 0L) 0 else 1) + 12227
                        }.let { code ->
                            val arr = arrayOfNulls<Any>(1)
                            decodeChars("", code, arr)
                            (arr[0] as String).intern()
                        }}"
            )
    }

    override fun invoke(): Any {
        val component = resolveComponent()
        return component
    }

    private val encodedChars = ByteArray(0)
}
