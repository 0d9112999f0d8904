package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

class CaptureOptions(
    private val entries: List<String>,
    private val source: CaptureSource,
    private val code: Int,
    private val label: String,
    private val orientation: CaptureOrientation
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureOptions) return false

        if (entries != other.entries) return false
        if (source != other.source) return false
        if (code != other.code) return false
        if (label != other.label) return false
        if (orientation != other.orientation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = entries.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + code
        result = 31 * result + label.hashCode()
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilder(decryptString("", 23970 - MotionEvent.axisFromString("")).intern()).append(entries).append(decryptString("", 8972 + 6089).intern())
            .append(source).append(decryptString("", 22157 + Drawable.resolveOpacity(0, 0)).intern()).append(code).append(decryptString("", 29423).intern())
            .append(label).append(decryptString("", 60937 - KeyEvent.normalizeMetaState(0)).intern()).append(orientation).append("").toString()
    }
    companion object {
        private var encryptedData: ByteArray? = null
        private var dataOffset: Int = 0
        private var keyMask: Long = 0L

        private fun initData() {
            encryptedData = byteArrayOf()
            dataOffset = 34
        }

        init {
            initData()
            keyMask = -3009911367539155965L
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            return readEntries(args)
        }

        private fun readEntries(args: Array<Any?>): Any {
            val options = args[0] as CaptureOptions
            return options.entries
        }

        private fun decryptString(encrypted: String, key: Int): String {
            val chars = encrypted.toCharArray()
            val state = DecryptState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ClassResolver.methodCache
                val longValue: Long
                try {
                    var method = cache[-36932451]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loaded = ClassResolver.resolve(
                            2065 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (12642 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            91 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 1), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-36932451] = method
                    }
                    longValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = longValue xor (keyMask xor 0x825e8db4d170438cUL.toLong())
                // advances state.index
                try {
                    var method = cache[-682507279]
                    if (method == null) {
                        val loaded = ClassResolver.resolve(
                            1033 - TextUtils.getTrimmedLength(""),
                            (35043 - Drawable.resolveOpacity(0, 0)).toChar(),
                            60 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                // advances state.index
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-682507279]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loaded = ClassResolver.resolve(
                            1033 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (35043 - Color.argb(0, 0, 0, 0)).toChar(),
                            60 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        private fun decodeMethodName(offset: Byte, length: Int, start: Short): String {
            var value = start + 114
            var position = 3 - offset * 2
            val data = encryptedData
            val size = length * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (data == null) {
                value = last - value
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // each byte becomes a char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                value -= data!![position]
            }
        }
    }
    val sourceValue get() = source
    @Suppress("UNCHECKED_CAST")
    val entryList: List<String>
        get() = dispatch(arrayOf<Any?>(this), 1463351849, -1463351849, System.identityHashCode(this)) as List<String>

    val currentCode: Int get() = code

    val labelText get() = label

    val orientationValue get() = orientation
}
