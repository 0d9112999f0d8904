package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Resolves the bundle identifier validator from the service locator.
 */
internal object ServiceResolver : () -> BundleIdentifierValidator {
    private var encodedData: ByteArray? = null
    private var encodedOffset = 0
    private var useBytes = false
    private var useChars = false
    private var cipherKey = 0
    private var alphabet: CharArray? = null
    private var counterA = 0
    private var counterB = 1
    private var slotA = 0
    private var slotB = 1

    init {
        initEncodedData()
        counterA = 0
        counterB = 1
        slotA = 0
        slotB = 1
        initCipher()
        val round = slotB + 123
        slotA = round % 128
        round % 2
    }

    // Decodes an obfuscated string from one of the given inputs into out[0].
    private fun decryptString(ints: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
        val step = counterB + 39
        counterA = step % 128
        step % 2
        val byteInput: ByteArray? = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val charInput: CharArray? = chars?.toCharArray()
        val position = Pos()
        var table = alphabet
        try {
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val round = counterA + 45
                    counterB = round % 128
                    round % 2
                    val c = table[index]
                    var method = ReflectionCache.methods[568246513]
                    if (method == null) {
                        val first = 2317 - ExpandableListView.getPackedPositionChild(0L)
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            first,
                            (1 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                            44 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[568246513] = method
                    }
                    decoded[index] = (method as Method).invoke(null, c.code) as Char
                }
                val round = counterB + 79
                counterA = round % 128
                round % 2
                table = decoded
            }
            val key = cipherKey
            var keyMethod = ReflectionCache.methods[-851749484]
            if (keyMethod == null) {
                val type = ReflectionCache.loadClass(
                    AndroidCharacter.getMirror('0').code + 1377,
                    (41065 - View.getDefaultSize(0, 0)).toChar(),
                    TextUtils.lastIndexOf("", '0') + 55
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 1, name)
                keyMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-851749484] = keyMethod
            }
            val shift = (keyMethod as Method).invoke(null, key) as Int
            if (!useBytes) {
                if (useChars) {
                    position.total = charInput!!.size
                    val decoded = CharArray(position.total)
                    position.index = 0
                    while (true) {
                        val index = position.index
                        var total = position.total
                        if (index >= total) {
                            out[0] = String(decoded)
                            return
                        }
                        total--
                        decoded[index] = (table!![charInput[total - index].code - offset].code - shift).toChar()
                        var advance = ReflectionCache.methods[1434593025]
                        if (advance == null) {
                            val first = 105 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val uptime = SystemClock.uptimeMillis()
                            advance = (ReflectionCache.loadClass(
                                first,
                                (35618 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                38 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[1434593025] = advance
                        }
                        (advance as Method).invoke(null, position, position)
                    }
                }
                var index = 0
                position.total = ints!!.size
                val decoded = CharArray(position.total)
                while (true) {
                    position.index = index
                    index = position.index
                    var total = position.total
                    if (index >= total) {
                        break
                    }
                    total--
                    decoded[index] = (table!![ints[total - index] - offset].code - shift).toChar()
                    index++
                }
                out[0] = String(decoded)
                return
            }
            position.total = byteInput!!.size
            val decoded = CharArray(position.total)
            position.index = 0
            while (true) {
                val index = position.index
                var total = position.total
                if (index >= total) {
                    out[0] = String(decoded)
                    return
                }
                val round = counterA + 71
                counterB = round % 128
                if (round % 2 == 0) {
                    decoded[index] = (table!![byteInput[(total shl 0) ushr index] + offset].code + shift).toChar()
                    var advance = ReflectionCache.methods[1434593025]
                    if (advance == null) {
                        val first = 105 - TextUtils.getTrimmedLength("")
                        val second = (35617 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        advance = (ReflectionCache.loadClass(
                            first,
                            second,
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 36
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[1434593025] = advance
                    }
                    (advance as Method).invoke(null, position, position)
                } else {
                    total--
                    decoded[index] = (table!![byteInput[total - index] + offset].code - shift).toChar()
                    var advance = ReflectionCache.methods[1434593025]
                    if (advance == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        advance = (ReflectionCache.loadClass(
                            106 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (35617 - Color.red(0)).toChar(),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[1434593025] = advance
                    }
                    (advance as Method).invoke(null, position, position)
                }
            }
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
    }

    fun initCipher() {
        alphabet = charArrayOf()
        cipherKey = -765444939
        useChars = true
        useBytes = true
    }

    fun resolveService(): BundleIdentifierValidator {
        val round = slotB + 89
        slotA = round % 128
        round % 2
        val service = ServiceLocator.resolve(BundleIdentifierValidator::class)
        if (service != null) {
            val next = slotA + 77
            var slot = next % 128
            slotB = slot
            next % 2
            val result = service as BundleIdentifierValidator
            slot += 87
            slotA = slot % 128
            slot % 2
            return result
        }
        val simpleName = BundleIdentifierValidator::class.simpleName
        val offset = MotionEvent.axisFromString("") + 128
        val message = arrayOfNulls<Any>(1)
        decryptString(
            null, null, offset,
            "",
            message
        )
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    override fun invoke(): BundleIdentifierValidator {
        val round = slotA + 11
        slotB = round % 128
        round % 2
        val service = resolveService()
        val next = slotB + 1
        slotA = next % 128
        next % 2
        return service
    }

    private fun decodeBytes(first: Byte, second: Short, third: Short, out: Array<Any?>) {
        var source = 4 - first * 2
        val length = 1 - second * 4
        val data = encodedData
        var value = 116 - third * 4
        val result = ByteArray(length)
        val last = length - 1
        var index: Int
        if (data == null) {
            value = last + source
            source++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            value += data!![source]
            source++
        }
    }

    fun initEncodedData() {
        encodedData = byteArrayOf()
        encodedOffset = 209
    }
}
