package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/** Holds a capture environment together with its session object. */
class CaptureConfig(
    val environment: CaptureEnvironment,
    val session: Any,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureConfig) return false
        return environment == other.environment && session == other.session
    }

    override fun hashCode(): Int = 31 * environment.hashCode() + session.hashCode()

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getTouchSlop() shr 8,
            "",
            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
            "",
            prefix,
        )
        val prefixText = (prefix[0] as String).intern()
        val environmentText = environment.toString()
        val separator = arrayOfNulls<Any>(1)
        decryptString(
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getEdgeSlop() shr 16,
            "",
            ((ViewConfiguration.getLongPressTimeout() shr 16) + 25331).toChar(),
            "",
            separator,
        )
        return prefixText + environmentText + (separator[0] as String).intern() + session + ""
    }

    companion object {
        /** Mask applied to the stored XOR keys before use. */
        private const val XOR_MASK = -0x5511e9ecee1fb798L

        private var decodeKey: ByteArray? = null
        private var decodeSalt: Int = 0

        init {
            initDecodeTables()
        }

        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        private var xorKeyLong: Long = -6129937771644565400L
        private var xorKeyInt: Int = 299911272
        private var xorKeyChar: Char = '\uafa9'

        /** Decodes [data] with the given seed, shift and key and stores the result in os[0]. */
        private fun decryptString(
            seed: String,
            shift: Int,
            data: String,
            xorChar: Char,
            key: String,
            os: Array<Any?>,
        ) {
            sequenceB = (sequenceA + 85) % 128
            sequenceA = (sequenceB + 9) % 128
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val tmp = DecodeState()
            val c = CharArray(keyChars.size)
            val t = CharArray(seedChars.size)
            System.arraycopy(keyChars, 0, c, 0, keyChars.size)
            System.arraycopy(seedChars, 0, t, 0, seedChars.size)
            c[0] = (c[0].code xor xorChar.code).toChar()
            t[2] = (t[2].code + shift).toChar()
            val l: Int = dataChars.size
            val s2 = CharArray(l)
            tmp.index = 0
            while (tmp.index < l) {
                try {
                    val cache = ReflectionCache.cache
                    var indexMethod = cache[1654971293]
                    if (indexMethod == null) {
                        val resolved = ReflectionCache.resolveClass(
                            View.resolveSize(0, 0) + 1093,
                            (Color.argb(0, 0, 0, 0) + 13107).toChar(),
                            101 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val b = (decodeSalt and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        indexMethod = resolved.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = indexMethod
                    }
                    val keyIndex = (indexMethod as Method).invoke(null, tmp) as Int

                    var nextMethod = cache[1611408395]
                    if (nextMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        nextMethod = (ReflectionCache.resolveClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 104,
                            (35617 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            37 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = nextMethod
                    }
                    val nextIndex = (nextMethod as Method).invoke(null, tmp) as Int

                    val product = c[tmp.index % 4].code * 32718
                    val seedChar = t[keyIndex]
                    var mixMethod = cache[-1984982868]
                    if (mixMethod == null) {
                        val resolved = ReflectionCache.resolveClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1572,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val b = (decodeSalt and 6).toByte()
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        mixMethod = resolved.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, tmp, product, seedChar.code)

                    val product2 = c[nextIndex].code * 32718
                    val seedChar2 = t[keyIndex]
                    var charMethod = cache[-926706974]
                    if (charMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val resolved = ReflectionCache.resolveClass(
                            412 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            TextUtils.indexOf("", "", 0).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 44
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        charMethod = resolved.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = charMethod
                    }
                    val decoded = (charMethod as Method).invoke(null, product2, seedChar2.code) as Char

                    t[nextIndex] = decoded
                    c[nextIndex] = tmp.currentChar
                    val keyChar = c[nextIndex]
                    val i = tmp.index
                    val mixed = (keyChar.code xor dataChars[i].code).toLong() xor (xorKeyLong xor XOR_MASK)
                    val intPart = (xorKeyInt.toLong() xor XOR_MASK).toInt().toLong()
                    val charPart = (xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                    s2[i] = (intPart xor mixed xor charPart).toInt().toChar()
                    tmp.index = i + 1
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            os[0] = String(s2)
        }

        /** Builds a string from [decodeKey] starting at the given offsets and stores it in os[0]. */
        private fun decodeChars(b: Byte, s: Short, i: Int, os: Array<Any?>) {
            val length = 1 - s * 2
            val key = decodeKey
            var keyIndex = i + 4
            var value = b + 109
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            if (key == null) {
                value = -last + keyIndex
            }
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // Each byte maps to one char in the range 0..255
                    os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                    return
                }
                keyIndex++
                val keyByte = key!![keyIndex]
                pos = next
                value = -keyByte + value
            }
        }

        fun initDecodeTables() {
            decodeKey = byteArrayOf()
            decodeSalt = 91
        }
    }
}
