package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureInfo(
    private val attributionTag: AttributionTagInfo?,
    private val theme: ThemeInfo?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val counter = guardCounter + 111
            guardState = counter % 128
            return counter % 2 != 0
        }
        if (other !is CaptureInfo) {
            return false
        }
        if (attributionTag != other.attributionTag) {
            val counter = guardCounter + 69
            guardState = counter % 128
            return false
        }
        if (theme != other.theme) {
            return false
        }
        val counter = guardState + 59
        guardCounter = counter % 128
        return true
    }

    override fun hashCode(): Int {
        var themeHash = 0
        val tagHash: Int
        if (attributionTag != null) {
            tagHash = attributionTag.hashCode()
        } else {
            val counter = guardState + 85
            guardCounter = counter % 128
            tagHash = 0
        }
        val result = tagHash * 31
        if (theme != null) {
            themeHash = theme.hashCode()
        } else {
            val counter = guardCounter + 119
            guardState = counter % 128
        }
        return result + themeHash
    }

    fun toMap(): Map<String, Any?> {
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val firstSeed = -1820166698 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val firstXorKey = (TextUtils.indexOf("", "", 0, 0) - 78).toByte()
        val firstOffset = TextUtils.indexOf("", "", 0) + 1252861258
        val pointLength = PointF.length(0.0f, 0.0f)
        val firstShift = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toShort()
        val firstLengthSeed = KeyEvent.normalizeMetaState(0) - 72
        val firstKeyHolder = arrayOfNulls<Any>(1)
        decode(firstSeed, firstXorKey, firstOffset, firstShift, firstLengthSeed, firstKeyHolder)
        val firstKey = (firstKeyHolder[0] as String).intern()
        var themeMap: Map<String, Any?>? = null
        val tagMap: Map<String, Any?>?
        if (attributionTag == null) {
            tagMap = null
        } else {
            val counter = guardState + 5
            guardCounter = counter % 128
            if (counter % 2 != 0) {
                attributionTag.toMap()
                throw NullPointerException()
            }
            tagMap = attributionTag.toMap()
        }
        val first = firstKey to tagMap

        val uptimeMillis = SystemClock.uptimeMillis()
        val secondSeed = -1820166699 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val secondXorKey = (-93 - (android.os.Process.myTid() shr 22)).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        val secondOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1252861260
        val secondShift = View.resolveSize(0, 0).toShort()
        val secondPointLength = PointF.length(0.0f, 0.0f)
        val secondLengthSeed = (if (secondPointLength > 0.0f) 1 else if (secondPointLength == 0.0f) 0 else -1) - 70
        val secondKeyHolder = arrayOfNulls<Any>(1)
        decode(secondSeed, secondXorKey, secondOffset, secondShift, secondLengthSeed, secondKeyHolder)
        val secondKey = (secondKeyHolder[0] as String).intern()
        if (theme != null) {
            val counter = guardCounter + 5
            guardState = counter % 128
            if (counter % 2 == 0) {
                theme.toMap()
                throw NullPointerException()
            }
            themeMap = theme.toMap()
        } else {
            val counter = guardCounter + 107
            guardState = counter % 128
        }
        val second = secondKey to themeMap
        return mapOf(first, second)
    }

    override fun toString(): String {
        val prefixSeed = -1820166734 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val prefixXorKey = (-2 - KeyEvent.normalizeMetaState(0)).toByte()
        val prefixOffset = KeyEvent.getDeadChar(0, 0) + 1252861266
        val prefixShift = (ViewConfiguration.getFadingEdgeLength() shr 16).toShort()
        val prefixLengthSeed = MotionEvent.axisFromString("") - 60
        val prefixHolder = arrayOfNulls<Any>(1)
        decode(prefixSeed, prefixXorKey, prefixOffset, prefixShift, prefixLengthSeed, prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        val tagText = attributionTag.toString()
        val separatorSeed = -1820166756 - (ViewConfiguration.getScrollBarSize() shr 8)
        val separatorXorKey = (41 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte()
        val separatorOffset = 1252861280 - Color.alpha(0)
        val separatorShift = View.combineMeasuredStates(0, 0).toShort()
        val separatorLengthSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) - 67
        val separatorHolder = arrayOfNulls<Any>(1)
        decode(separatorSeed, separatorXorKey, separatorOffset, separatorShift, separatorLengthSeed, separatorHolder)
        val text = prefix + tagText + (separatorHolder[0] as String).intern() + theme + ")"
        val counter = guardState + 19
        guardCounter = counter % 128
        if (counter % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        private var encodedShorts: ShortArray? = null

        // Counters stepped by the opaque branches below
        private var decodeCounter = 0
        private var decodeState = 1
        private var guardCounter = 0
        private var guardState = 1

        private var indexKey = 206133336
        private var charKey = -1189379422
        private var methodKey = -714733442
        private var encodedBytes: ByteArray? = byteArrayOf()

        init {
            initTables()
        }

        // Rebuilds an encoded string and stores it in out[0]
        private fun decode(seed: Int, xorKey: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
            val state = DecoderState()
            val builder = StringBuilder()
            val currentCharKey = charKey
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = currentCharKey
                args[0] = lengthSeed
                val cache = ReflectionCache.methodCache
                var method = cache[-1125839853]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        ExpandableListView.getPackedPositionType(0L) + 778,
                        View.MeasureSpec.getSize(0).toChar(),
                        66 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val nameByte: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tableFlag: Int
            if (length == -1) {
                val counter = decodeCounter + 13
                decodeState = counter % 128
                tableFlag = if (counter % 2 != 0) 1 else 0
            } else {
                tableFlag = 0
            }
            if (tableFlag != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val counter = decodeCounter + 27
                    decodeState = counter % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        val decodedByte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[1596591555]
                            if (method == null) {
                                val classId = TextUtils.lastIndexOf("", '0') + 1930
                                val maxVolume = AudioTrack.getMaxVolume()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val owner = ReflectionCache.resolveClass(
                                    classId,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 53090).toChar(),
                                    41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(55, zero, (zero - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val counter = decodeState + 3
                    decodeCounter = counter % 128
                    val result: Int
                    if (counter % 2 != 0) {
                        val table = encodedBytes
                        val currentIndexKey = indexKey
                        val tableIndex = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = currentIndexKey
                            args[0] = offset
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val classId = 778 - Color.red(0)
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = ReflectionCache.resolveClass(
                                    classId,
                                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                                    66 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                ) as Class<*>
                                val nameByte: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                                cache[-1125839853] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result = (table!![tableIndex] / 5587536298087514862L).toInt().toByte() -
                            (charKey + 5587536298087514862L).toInt()
                    } else {
                        val table = encodedBytes
                        val currentIndexKey = indexKey
                        val tableIndex = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = currentIndexKey
                            args[0] = offset
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    778 - (android.os.Process.myPid() shr 22),
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 66
                                ) as Class<*>
                                val nameByte: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                                cache[-1125839853] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result = (table!![tableIndex].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                            (charKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    }
                    length = result.toByte().toInt()
                } else {
                    length = ((encodedShorts!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                        xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                        (charKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val startIndex = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                val extra: Int
                if (tableFlag != 0) {
                    extra = 1
                } else {
                    val counter = decodeCounter + 3
                    decodeState = counter % 128
                    extra = 0
                }
                state.index = startIndex + extra
                val currentMethodKey = methodKey
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = currentMethodKey
                    args[1] = seed
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[1493736226]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            AndroidCharacter.getMirror('0').code + 985,
                            (ImageFormat.getBitsPerPixel(0) + 35044).toChar(),
                            59 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val nameByte = (decodeTable!![1] + 1).toByte()
                        val zero: Byte = 0
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(nameByte.toInt(), zero, (zero - 1).toByte().toInt(), nameHolder)
                        method = owner.getMethod(
                            nameHolder[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    val counter = decodeState + 11
                    decodeCounter = counter % 128
                    bytes = decoded
                }
                var position: Int
                val useBytes: Int
                if (bytes != null) {
                    position = 1
                    useBytes = 1
                } else {
                    position = 1
                    useBytes = 0
                }
                while (true) {
                    state.position = position
                    if (state.position >= length) {
                        break
                    }
                    val counter = decodeState + 33
                    decodeCounter = counter % 128
                    if (useBytes != 0) {
                        val value = (encodedBytes!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        state.current = state.previous + ((value + shift).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        state.current = state.previous + ((value + shift).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.position + 1
                }
            }
            out[0] = builder.toString()
        }

        // Builds a reflective method name from decodeTable and stores it in out[0]
        private fun decodeName(base: Int, count: Byte, offset: Int, out: Array<Any?>) {
            var tableIndex = offset + 4
            val table = decodeTable
            val size = count * 3 + 1
            var value = 120 - base
            val result = ByteArray(size)
            var position: Int
            if (table == null) {
                value += size
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                tableIndex++
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![tableIndex]
                position = next
            }
        }

        @JvmStatic
        fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 228
        }
    }
}
