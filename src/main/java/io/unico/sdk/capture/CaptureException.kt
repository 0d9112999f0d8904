package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureException(private var detailMessage: String) : java.lang.Exception(detailMessage) {

    override fun equals(other: Any?): Boolean {
        val current = stateD
        val next = current + 57
        stateC = next % 128
        if (next % 2 != 0) {
            val unused = 15 / 0
            if (this === other) {
                stateC = (current + 23) % 128
                return true
            }
        } else {
            if (this === other) {
                stateC = (current + 23) % 128
                return true
            }
        }
        if (other !is CaptureException) {
            return false
        }
        val errorBio = other
        if (this.message == errorBio.message) {
            stateD = (stateC + 59) % 128
            return true
        }
        val last = stateD + 119
        stateC = last % 128
        return last % 2 != 0
    }

    override val message: String
        get() {
            stateC = (stateD + 41) % 128
            return detailMessage.also {
                stateD = (stateC + 105) % 128
            }
        }

    private fun setMessage(detailMessage: String) {
        stateC = (stateD + 119) % 128
        this.detailMessage = detailMessage
        stateD = (stateC + 87) % 128
    }

    override fun hashCode(): Int {
        stateC = (stateD + 35) % 128
        val hashCode = message.hashCode()
        stateC = (stateD + 21) % 128
        return hashCode
    }

    fun updateMessage(detailMessage: String) {
        var i: Int
        stateD = (stateC + 95) % 128
        if (stateD % 2 == 0) {
            i = 33
        } else {
            i = 3
            this.setMessage(detailMessage)
        }
        if (i != 3) {
            this.setMessage(detailMessage)
            val unused = 46 / 0
        }
    }

    override fun toString(): String {
        val j = KeyEvent.getModifierMetaStateMask().toByte() + 1
        val uptimeMillis = SystemClock.uptimeMillis()
        val result = arrayOfNulls<Any>(1)
        decrypt(
                "",
                j,
                "",
                (1 - (if (uptimeMillis < 0) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                "",
                result)
        val prefix =
                (result[0] as String?)!!.intern()
        val s = StringBuilder()
        s.append(prefix)
        s.append(this.message)
        s.append("")
        val string = s.toString()
        stateD = (stateC + 3) % 128
        return if (stateD % 2 != 0) string else throw NullPointerException()
    }

    companion object {

        private var cipherData: ByteArray? = null

        private var cipherKey: Int =
                0

        // Counters whose parity drives the branches below
        private var stateA: Int = 0

        private var stateB: Int = 1

        private var stateC: Int = 0

        private var stateD: Int = 1

        private var longKey = -5698299889671610602L

        private var intKey = 299911272

        private var charKey = 18536.toChar()

        private val xorMask = 0xaaee161311e04868uL.toLong()

        init {
            initCipher()
        }

        // Decodes a string using helper methods resolved by reflection and cached
        private fun decrypt(
                str: String?, b: Int,
                str2: String?,
                c: Char, string: String?, os: Array<Any?>
        ) {
            val seed: CharArray?
            if (string == null) {
                seed = null
            } else {
                stateB = (stateA + 119) % 128
                seed = string.toCharArray()
            }
            val data: CharArray?
            if (str2 != null) {
                val next = stateB + 103
                stateA = next % 128
                if (next % 2 != 0) {
                    str2.toCharArray()
                    throw NullPointerException()
                }
                data = str2.toCharArray()
            } else {
                data = null
            }
            val key = str?.toCharArray()
            val state = CipherState()
            val length = seed!!.size
            val seedCopy = CharArray(length)
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            System.arraycopy(seed, 0, seedCopy, 0, length)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            seedCopy[0] = (seedCopy[0].code xor c.code).toChar()
            keyCopy[2] = (keyCopy[2].code + b.toChar().code).toChar()
            val outLength = data!!.size
            val out = CharArray(outLength)
            state.index = 0
            while (state.index < outLength) {
                stateB = (stateA + 43) % 128
                try {
                    val cache = ReflectionCache.methodCache
                    var indexMethod = cache[1654971293]
                    if (indexMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                                1093 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 13106).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 101) as Class<*>
                        val first = (cipherKey and 3).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = indexMethod
                    }
                    val keyIndex = (indexMethod as Method).invoke(null, state) as Int

                    var swapMethod = cache[1611408395]
                    if (swapMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        swapMethod = (ReflectionCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 104,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35617).toChar(),
                                38 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>)
                                .getMethod("", Any::class.java)
                        cache[1611408395] = swapMethod
                    }
                    val swapIndex = (swapMethod as Method).invoke(null, state) as Int

                    val product = seedCopy[state.index % 4].code * 32718
                    val keyValue = keyCopy[keyIndex]
                    var mixMethod = cache[-1984982868]
                    if (mixMethod == null) {
                        val size = 1572 - View.MeasureSpec.getSize(0)
                        val trimmed = TextUtils.getTrimmedLength("").toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(size, trimmed,
                                50 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>
                        val first: Byte = 2
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1984982868] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, product, keyValue.code)

                    val swapProduct = seedCopy[swapIndex].code * 32718
                    val swapValue = keyCopy[keyIndex]
                    var charMethod = cache[-926706974]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 412,
                                (TextUtils.indexOf("", '0') + 1).toChar(),
                                TextUtils.indexOf("", "", 0, 0) + 44) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        charMethod = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-926706974] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, swapProduct, swapValue.code) as Char

                    keyCopy[swapIndex] = charValue
                    seedCopy[swapIndex] = state.keyChar
                    val current = seedCopy[swapIndex]
                    val position = state.index
                    val mixed = (current.code xor data[position].code).toLong() xor
                            (longKey xor xorMask) xor
                            (intKey.toLong() xor xorMask).toInt().toLong() xor
                            (charKey.code.toLong() xor xorMask).toInt().toChar().code.toLong()
                    out[position] = mixed.toInt().toChar()
                    state.index = position + 1
                    stateA = (stateB + 89) % 128
                } catch (e: Throwable) {
                    // Unwrap exceptions raised inside reflective calls
                    throw e.cause ?: e
                }
            }
            os[0] = String(out)
        }

        // Builds a method name from the cipher data table
        private fun buildKey(
                s: Short, s2: Short, s3: Byte,
                os: Array<Any?>
        ) {
            val dataText = cipherData
            val length = 1 - s2 * 2
            var i = s3 + 4
            var key = s + 109
            val cipher = ByteArray(length)
            val lastIndex = length - 1
            if (dataText == null) {
                key = lastIndex + i
            }
            var index = 0
            while (true) {
                i++
                cipher[index] = key.toByte()
                if (index == lastIndex) {
                    os[0] = String(cipher, Charsets.ISO_8859_1)
                    return
                }
                index++
                key += dataText!![i]
            }
        }

        @JvmStatic
        fun initCipher() {
            byteArrayOf().also { cipherData = it }
            cipherKey = 181
        }
    }
}
