package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class StringPair(
    val first: String,
    val second: String
) {
    override fun toString(): String {
        val prefixLength = 19 - TextUtils.getTrimmedLength("")
        val prefix = decrypt("", prefixLength).intern()
        val separatorLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 16
        val separator = decrypt("", separatorLength).intern()
        return prefix + this.first + separator + this.second + ""
    }

    private companion object {
        private const val KEY_0 = '\uf558'
        private const val KEY_1 = '\u6300'
        private const val KEY_2 = '\u993e'
        private const val KEY_3 = '\ubdc6'
        private const val KEY_MASK = -0x1875d2b20d9dcc24L
        private const val NAME_SEED = 21
        private val nameBytes: ByteArray? = byteArrayOf()

        // Decrypts the text two chars at a time in 16 rounds; each half-round and the
        // cursor step run through methods that are looked up by reflection and cached.
        private fun decrypt(encrypted: String, length: Int): String {
            val input = encrypted.toCharArray()
            val cursor = DecryptionCursor()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < input.size) {
                var position = cursor.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (KEY_2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[168141071]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                KeyEvent.normalizeMetaState(0) + 2626,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                Color.blue(0) + 44
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthFactor: Byte = seed
                            method = owner.getMethod(
                                decodeName(seed, lengthFactor, lengthFactor.toInt()),
                                Int::class.java, Int::class.java, Int::class.java, Int::class.java
                            )
                            methodCache[168141071] = method
                        }
                        block[1] = (method as Method).invoke(null, right.code, leftMix, leftShift, KEY_3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val newLeft = block[0]
                    val newRight = block[1]
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (KEY_0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[168141071]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                2627 - zoomControlsTimeout.compareTo(0L),
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                KeyEvent.normalizeMetaState(0) + 44
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthFactor: Byte = seed
                            method = owner.getMethod(
                                decodeName(seed, lengthFactor, lengthFactor.toInt()),
                                Int::class.java, Int::class.java, Int::class.java, Int::class.java
                            )
                            methodCache[168141071] = method
                        }
                        block[0] = (method as Method).invoke(null, newLeft.code, rightMix, rightShift, KEY_1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }

                val index = cursor.index
                output[index] = block[0]
                output[index + 1] = block[1]
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[556649694]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 546,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            threadTime.compareTo(-1L) + 52
                        ) as Class<*>
                        val seed = (NAME_SEED and 3).toByte()
                        val lengthFactor = (seed - 1).toByte()
                        method = owner.getMethod(
                            decodeName(seed, lengthFactor, lengthFactor.toInt()),
                            Any::class.java, Any::class.java
                        )
                        methodCache[556649694] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length)
        }

        // Builds a method name from the running sum of the name bytes.
        private fun decodeName(seed: Byte, lengthFactor: Byte, offsetFactor: Int): String {
            var value = 119 - seed * 2
            val bytes = nameBytes
            val length = lengthFactor * 3 + 1
            var offset = offsetFactor * 4 + 4
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            if (bytes == null) {
                value += last
                offset++
            }
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![offset]
                position = next
                offset++
            }
        }
    }
}
