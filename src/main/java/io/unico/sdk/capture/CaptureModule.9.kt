package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** Registers the capture factories with the service locator. */
class CaptureModule : InjectionModule {

    override fun inject() {
        ServiceLocator.register(CaptureUseCase::class, CaptureUseCaseFactory)
        ServiceLocator.register(CaptureRepository::class, CaptureRepositoryFactory)
    }
}

private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

/** Builds a [CaptureUseCase] from the registered [CaptureRepository]. */
private object CaptureUseCaseFactory : () -> CaptureUseCase {
    private var nameData: ByteArray? = null
    private var nameSeed = 0
    private var lengthKey = 0
    private var offsetKey = 0
    private var encodedBytes: ByteArray? = null
    private var cursorSeed = 0
    private var encodedShorts: ShortArray? = null
    private var decodeCounter = 0
    private var decodeParity = 0
    private var invokeCounter = 0
    private var invokeParity = 0

    init {
        initNameData()
        decodeCounter = 0
        decodeParity = 1
        invokeCounter = 0
        invokeParity = 1
        initKeys()
        val step = invokeCounter + 73
        invokeParity = step % 128
    }

    fun initNameData() {
        nameData = byteArrayOf()
        nameSeed = 49
    }

    fun initKeys() {
        offsetKey = -1896259612
        lengthKey = -1189379456
        cursorSeed = -485695682
        encodedBytes = byteArrayOf()
    }

    override fun invoke(): CaptureUseCase {
        val before = invokeCounter + 35
        invokeParity = before % 128
        val useCase = create()
        val after = invokeCounter + 45
        invokeParity = after % 128
        return useCase
    }

    fun create(): CaptureUseCase {
        val repository = ServiceLocator.find(CaptureRepository::class)
        if (repository != null) {
            return CaptureUseCase(repository as CaptureRepository)
        }
        val simpleName = CaptureRepository::class.simpleName
        val mode = Color.rgb(0, 0, 0) - 1494703536
        val xorKey = (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val offset = -937614494 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val addKey = (87 - (ViewConfiguration.getEdgeSlop() shr 16)).toShort()
        val lengthIndex = -82 - KeyEvent.normalizeMetaState(0)
        throw NotImplementedError(simpleName + decode(mode, xorKey, offset, addKey, lengthIndex).intern())
    }

    /** Decodes an obfuscated string through reflectively loaded helpers. */
    private fun decode(mode: Int, xorKey: Byte, offset: Int, addKey: Short, lengthIndex: Int): String {
        val cursor = DecodeCursor()
        val builder = StringBuilder()
        val lengthSeed = lengthKey
        var length = try {
            val methods = ReflectionCache.methods
            var method = methods[-1125839853]
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val classId = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 777
                val classKey = Gravity.getAbsoluteGravity(0, 0).toChar()
                val maxVolumeAgain = AudioTrack.getMaxVolume()
                val cls = ReflectionCache.loadClass(
                    classId, classKey,
                    67 - (if (maxVolumeAgain > 0.0f) 1 else if (maxVolumeAgain == 0.0f) 0 else -1)
                ) as Class<*>
                method = cls.getMethod(
                    decodeName(0, 0, 0x37),
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                methods.put(-1125839853, method)
            }
            (method as Method).invoke(null, lengthIndex, lengthSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val lengthMissing: Boolean
        if (length == -1) {
            val step = decodeParity + 49
            decodeCounter = step % 128
            lengthMissing = true
        } else {
            lengthMissing = false
        }
        if (lengthMissing) {
            var parity = decodeParity
            val step = parity + 97
            decodeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            var bytes = encodedBytes
            if (bytes != null) {
                parity += 113
                decodeCounter = parity % 128
                val size: Int
                val decoded: ByteArray
                if (parity % 2 == 0) {
                    size = bytes.size
                    decoded = ByteArray(size)
                } else {
                    size = bytes.size
                    decoded = ByteArray(size)
                }
                var index = 0
                while (index < size) {
                    val loopStep = decodeCounter + 69
                    decodeParity = loopStep % 128
                    if (loopStep % 2 != 0) {
                        val value = bytes[index]
                        val result = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1596591555]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1929,
                                    (53091 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                    40 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = result
                        index++
                    } else {
                        val value = bytes[index]
                        val result = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1596591555]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1929,
                                    (53091 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    39 - Process.getGidForName("")
                                ) as Class<*>
                                method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = result
                        index += 0
                    }
                }
                bytes = decoded
            }
            if (bytes != null) {
                val raw = encodedBytes
                val lengthOffset = offsetKey
                val position = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            778 - (Process.myTid() shr 22),
                            TextUtils.indexOf("", "", 0).toChar(),
                            AndroidCharacter.getMirror('0').code + 18
                        ) as Class<*>
                        method = cls.getMethod(
                            decodeName(0, 0, 0x37),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methods.put(-1125839853, method)
                    }
                    (method as Method).invoke(null, offset, lengthOffset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((raw!![position].toLong() xor XOR_MASK).toInt().toByte() +
                        (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                length = ((encodedShorts!![offset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            val start = offset + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt()
            val extra: Int
            if (lengthMissing) {
                val step = decodeCounter + 53
                decodeParity = step % 128
                extra = 1
            } else {
                extra = 0
            }
            cursor.position = start + extra
            val seed = cursorSeed
            val result = try {
                val methods = ReflectionCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollBarSize() shr 8) + 1033,
                        (Drawable.resolveOpacity(0, 0) + 35043).toChar(),
                        View.MeasureSpec.getMode(0) + 60
                    ) as Class<*>
                    method = cls.getMethod(
                        decodeName(0, 0, 2),
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                    methods.put(1493736226, method)
                }
                (method as Method).invoke(null, cursor, mode, seed, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(cursor.current)
            cursor.previous = cursor.current
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                var index = 0
                while (index < size) {
                    val step = decodeCounter + 21
                    decodeParity = step % 128
                    if (step % 2 != 0) {
                        decoded[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        index++
                        continue
                    }
                    decoded[index] = (bytes[index] + 5587536298087514862L).toInt().toByte()
                    index /= 1
                }
                bytes = decoded
            }
            val hasBytes = bytes != null
            cursor.count = 1
            while (cursor.count < length) {
                val step = decodeParity + 3
                var parity = step % 128
                decodeCounter = parity
                if (hasBytes) {
                    parity += 61
                    decodeParity = parity % 128
                    val next: Int
                    if (parity % 2 == 0) {
                        val raw = encodedBytes
                        val position = cursor.position
                        cursor.position = position / 0
                        val value = (raw!![position].toLong() and XOR_MASK).toInt().toByte()
                        next = cursor.previous.code % ((value.toInt() shr addKey.toInt()).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val value = (encodedBytes!![cursor.position--].toLong() xor XOR_MASK).toInt().toByte()
                        next = cursor.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())
                    }
                    cursor.current = next.toChar()
                } else {
                    val value = (encodedShorts!![cursor.position--].toLong() xor XOR_MASK).toInt().toShort()
                    cursor.current = (cursor.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(cursor.current)
                cursor.previous = cursor.current
                cursor.count++
                val after = decodeCounter + 75
                decodeParity = after % 128
            }
        }
        return builder.toString()
    }

    /** Decodes a reflective method name from [nameData]. */
    private fun decodeName(slot: Int, count: Short, base: Byte): String {
        val length = count * 4 + 1
        var value = base + 65
        var index = 3 - slot * 4
        val data = nameData
        val out = ByteArray(length)
        var pos = -1
        val last = length - 1
        if (data == null) {
            value = index + -last
        }
        while (true) {
            pos++
            out[pos] = value.toByte()
            index++
            if (pos == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += -data!![index]
        }
    }
}

/** Builds a [CaptureRepository] from the registered [CaptureDataSource] and [CaptureStorage]. */
private object CaptureRepositoryFactory : () -> CaptureRepository {
    private var nameData: ByteArray? = null
    private var nameSeed = 0
    private var encodedChars: CharArray? = null
    private var decodeCounter = 0
    private var decodeParity = 0
    private var invokeCounter = 0
    private var invokeParity = 0

    init {
        initNameData()
        decodeCounter = 0
        decodeParity = 1
        invokeCounter = 0
        invokeParity = 1
        initChars()
        val step = invokeCounter + 21
        invokeParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun initNameData() {
        nameData = byteArrayOf()
        nameSeed = 6
    }

    fun initChars() {
        encodedChars = charArrayOf()
    }

    override fun invoke(): CaptureRepository {
        val step = invokeParity + 39
        invokeCounter = step % 128
        if (step % 2 == 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): CaptureRepository {
        val dataSource = ServiceLocator.find(CaptureDataSource::class)
        if (dataSource != null) {
            val source = dataSource as CaptureDataSource
            val storage = ServiceLocator.find(CaptureStorage::class)
            if (storage != null) {
                return CaptureRepository(source, storage as CaptureStorage)
            }
            val simpleName = CaptureStorage::class.simpleName
            throw NotImplementedError(simpleName + decode("", intArrayOf(), false).intern())
        }
        val simpleName = CaptureDataSource::class.simpleName
        throw NotImplementedError(simpleName + decode("", intArrayOf(), false).intern())
    }

    /** Decodes an obfuscated string through reflectively loaded helpers. */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decode(text: String?, keys: IntArray, reverse: Boolean): String {
        var bytes: ByteArray? = null
        if (text != null) {
            bytes = (text as java.lang.String).getBytes("")
            val step = decodeCounter + 27
            decodeParity = step % 128
        }
        val geolocation = Geolocation()
        val offset = keys[0]
        val length = keys[1]
        val shift = keys[2]
        val rotation = keys[3]
        var chars = encodedChars
        if (chars != null) {
            val size = chars.size
            val decoded = CharArray(size)
            for (index in 0 until size) {
                val value = chars[index]
                val result = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-741071399]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val cls = ReflectionCache.loadClass(
                            1848 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 46
                        ) as Class<*>
                        method = cls.getMethod(decodeName(0, 0x38, 0), Int::class.javaPrimitiveType)
                        methods.put(-741071399, method)
                    }
                    (method as Method).invoke(null, value.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = result
            }
            chars = decoded
        }
        var out = CharArray(length)
        System.arraycopy(chars, offset, out, 0, length)
        if (bytes != null) {
            val result = CharArray(length)
            geolocation.index = 0
            var previous = '\u0000'
            while (true) {
                val index = geolocation.index
                if (index >= length) {
                    out = result
                    break
                }
                if (bytes[index].toInt() == 1) {
                    val step = decodeParity + 37
                    decodeCounter = step % 128
                    val value = out[index]
                    val decodedChar = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-1630594109]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ReflectionCache.loadClass(
                                654 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                58 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>
                            method = cls.getMethod(
                                decodeName(0, 0x36, 0),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            methods.put(-1630594109, method)
                        }
                        (method as Method).invoke(null, value.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decodedChar
                } else {
                    val value = out[index]
                    val decodedChar = try {
                        val methods = ReflectionCache.methods
                        var method = methods[637854715]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                1929 - KeyEvent.keyCodeFromString(""),
                                ((Process.myPid() shr 22) + 53091).toChar(),
                                40 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>
                            method = cls.getMethod(
                                decodeName(0, 0, 0),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            methods.put(637854715, method)
                        }
                        (method as Method).invoke(null, value.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decodedChar
                }
                previous = result[geolocation.index]
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-1724945334]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 1969,
                            (Process.myTid() shr 22).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 36
                        ) as Class<*>
                        method = cls.getMethod(decodeName(0, 0x35, 0), Any::class.java, Any::class.java)
                        methods.put(-1724945334, method)
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (rotation > 0) {
            val step = decodeParity + 5
            decodeCounter = step % 128
            val copy = CharArray(length)
            System.arraycopy(out, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, out, split, rotation)
            System.arraycopy(copy, rotation, out, 0, split)
        }
        if (reverse) {
            val step = decodeParity + 3
            decodeCounter = step % 128
            val reversed = CharArray(length)
            var index = 0
            while (true) {
                geolocation.index = index
                index = geolocation.index
                if (index >= length) {
                    break
                }
                reversed[index] = out[length - index - 1]
                index++
            }
            out = reversed
        }
        if (shift > 0) {
            var index = 0
            while (true) {
                geolocation.index = index
                index = geolocation.index
                if (index >= length) {
                    break
                }
                val step = decodeCounter + 113
                decodeParity = step % 128
                out[index] = (out[index].code - keys[2]).toChar()
                index++
            }
        }
        return String(out)
    }

    /** Decodes a reflective method name from [nameData]. */
    private fun decodeName(count: Short, base: Short, slot: Short): String {
        val data = nameData
        var index = 3 - slot * 3
        var value = 122 - base
        val length = count * 3 + 1
        val out = ByteArray(length)
        val last = length - 1
        if (data == null) {
            value = last + index
        }
        var pos = 0
        while (true) {
            out[pos] = value.toByte()
            index++
            val next = pos + 1
            if (pos == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val step = data!![index]
            pos = next
            value += step
        }
    }
}
