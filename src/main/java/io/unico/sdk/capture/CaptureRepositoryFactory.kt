/*
 * Builds CaptureRepository instances from dependencies registered in ServiceLocator, along two
 * paths. The CaptureRepositoryFactory instance, called as a no-argument function, wraps a
 * CaptureDataSource alone in CaptureRepositoryImpl. The companion object, itself a function, needs
 * both a CaptureDataSource and a CaptureStorage. When a dependency is missing, each path throws
 * NotImplementedError whose message starts with the missing type's simple name and continues with
 * text from a local decoder. The decoders fetch their per-character steps as static methods
 * through ReflectionCache, looking each one up once and caching it under a fixed integer key;
 * private counters, set up by two init blocks in source order, steer their branches.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as MethodCache
import android.graphics.Color
import android.text.AndroidCharacter
import android.view.Gravity
import android.widget.ExpandableListView

/**
 * Extends Lambda with arity 0 and implements Function0, so the single INSTANCE can be passed
 * wherever a () -> Any is expected.
 */
internal class CaptureRepositoryFactory : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        // invokeCounter is only set during companion setup, to 88, so this sum is always 88 + 27 =
        // 115, which is odd, and every call takes the branch that returns the new repository.
        val i = invokeCounter + 27
        invokeCounterBase = i % 128
        if (i % 2 != 0) {
            val repository = createRepository()
            val i1 = invokeCounter + 121
            invokeCounterBase = i1 % 128
            val parity = i1 % 2
            return repository
        }
        createRepository()
        throw NullPointerException()
    }

    /**
     * Resolves the data source by KClass through ServiceLocator.resolve; unlike create in the
     * companion, this path passes no storage to CaptureRepositoryImpl.
     */
    fun createRepository(): CaptureRepository {
        val search = ServiceLocator
        val returnValue =
            search.resolve(Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java))
        // A null lookup means no data source is registered, and the method goes on to build an
        // error instead of returning.
        if (returnValue != null) {
            val dataSource = returnValue as CaptureDataSource
            return CaptureRepositoryImpl(dataSource)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(CaptureDataSource::class.java).simpleName
        val key = 50950 - TextUtils.lastIndexOf("", '0', 0, 0)
        // decodeString reports through a one-element array instead of a return value, so result[0]
        // is read only after the call; intern makes equal messages share one String instance.
        val result = arrayOfNulls<Any>(1)
        decodeString("", key, result)
        val message = simpleName + (result[0] as String).intern()
        // The message begins with the missing type's simple name, so callers can see which
        // dependency was not registered.
        throw NotImplementedError(message)
    }

    /**
     * Kotlin runs the property initialisers and init blocks in source order. The fields above the
     * first init are therefore ready when it runs, while nameData and the fields after it receive
     * their declared defaults only after that block finishes and before the second one runs.
     */
    companion object : () -> CaptureRepository {
        /**
         * Byte steps for decodeName; each entry read is subtracted from the running byte value to
         * give the next byte of a name.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Mixed with fixed constants in decodeString to turn each helper result into a char value;
         * assigned only by initCipherKey.
         */
        private var cipherKey: Long = 0L
        /**
         * These counters are taken modulo 128 and used only for their parity to pick branches;
         * being private, they change only in the code shown here.
         */
        private var decodeCounter = 0
        private var decodeCounterBase = 0
        private var invokeCounter = 0
        private var invokeCounterBase = 0

        @JvmField
        val INSTANCE: CaptureRepositoryFactory

        /**
         * Tables and counters are set before INSTANCE is built. invokeCounter ends as (1 + 87) %
         * 128 = 88, the value invoke reads on every call.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeCounterBase = 1
            invokeCounter = 0
            invokeCounterBase = 1
            initCipherKey()
            INSTANCE = CaptureRepositoryFactory()
            val i = invokeCounterBase + 87
            invokeCounter = i % 128
            val parity = i % 2
        }

        @JvmStatic
        fun initCipherKey() {
            cipherKey = 6453362376505208249L
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 119
        }

        // Decodes an encoded string with the given key and stores it in result[0].
        // The per-character steps are looked up reflectively and cached in MethodCache.
        private fun decodeString(encoded: String, key: Int, result: Array<Any?>) {
            // Works in two passes: the first turns each input char into a long value through
            // reflective helpers, and the second narrows each value back to a char.
            val chars = encoded.toCharArray()
            // CipherState carries the key and the current index; every helper call receives this
            // same object, passed twice as its object arguments.
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // Nothing in the loop body assigns state.index, so moving to the next character
            // depends on the two-argument helper called with the state at the end of each branch.
            while (state.index < chars.size) {
                val index = state.index
                // decodeCounter starts at 0 and is only ever set to an odd number plus 41, taken
                // modulo 128, so it stays even. Adding 45 therefore always gives an odd sum, and
                // every character takes the else branch.
                val i = decodeCounter + 45
                decodeCounterBase = i % 128
                if (i % 2 == 0) {
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = chars[index].code
                        // The first use loads the class, finds the method by the name decodeName
                        // builds, and stores it under its key; later characters and later calls
                        // reuse it from MethodCache.methods.
                        val methods = MethodCache.methods
                        var method = methods[-36932451]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = MethodCache.loadClass(
                                2064 - TextUtils.getCapsMode("", 0, 0),
                                (12642 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 91
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameResult)
                            method = type.getMethod(
                                nameResult[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[-36932451] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the helper throws in
                        // InvocationTargetException; rethrowing the cause passes the helper's own
                        // exception to the caller, and the caught throwable itself is rethrown
                        // when it has no cause.
                        throw e.cause ?: e
                    }
                    values[index] = value % (cipherKey - (-9052642393220693108L))
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            // These class coordinates are computed from platform calls only on the
                            // first lookup; once the method is cached, the expressions are not
                            // evaluated again.
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = MethodCache.loadClass(
                                1033 - Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35043).toChar(),
                                60 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameResult)
                            method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = chars[index].code
                        val methods = MethodCache.methods
                        var method = methods[-36932451]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 2064,
                                (TextUtils.indexOf("", '0', 0) + 12643).toChar(),
                                92 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameResult)
                            method = type.getMethod(
                                nameResult[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[-36932451] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The value stays a long here; only its low 16 bits survive when the second
                    // pass converts it to a char.
                    values[index] = value xor (cipherKey xor -0x7da1724b2e8fbc74L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = MethodCache.loadClass(
                                1034 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                (35043 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                60 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameResult)
                            method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass resets state.index to 0 and again relies on the same helper to
            // advance it, since the loop body never changes the index itself.
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps the low 16 bits, so for example a value of 0x10041
                // (65601) becomes 'A' (65).
                decoded[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = MethodCache.loadClass(
                            1033 - View.getDefaultSize(0, 0),
                            (35043 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60
                        ) as Class<*>
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameResult)
                        method = type.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val text = String(decoded)
            // decodeCounterBase is odd at this point, because it starts at 1 and the loop only
            // stores odd sums. Adding 41 gives an even number, so the text is always stored; for
            // example 45 + 41 = 86, and decodeCounter becomes 86.
            val i = decodeCounterBase + 41
            decodeCounter = i % 128
            if (i % 2 == 0) {
                result[0] = text
                return
            }
            throw NullPointerException()
        }

        // Builds a reflective member name from the name table and stores it in result[0].
        private fun decodeName(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Short, result: Array<Any?>) {
            // The first output byte is valueSeed + 114, and each later byte is the previous one
            // minus the next table entry, read from index 4 - 2 * offsetSeed onward. The output
            // holds 1 - 3 * lengthSeed bytes, so a lengthSeed of 0, as in every call here, gives a
            // single byte.
            val start = valueSeed + 114
            var position = 4 - offsetSeed * 2
            val table = nameTable
            var current = 1 - lengthSeed * 3
            val bytes = ByteArray(current)
            run decode@{
                var step: Int
                var written: Int
                val end: Int
                if (table == null) {
                    step = position
                    written = 0
                    end = current
                } else {
                    // The seed byte is written first; when only one byte is requested, the block
                    // exits before any table entry is read.
                    written = 1
                    bytes[0] = start.toByte()
                    if (written == current) {
                        return@decode
                    }
                    step = table[position].toInt()
                    end = current
                    current = start
                }
                // Each pass subtracts the current step and writes the new byte; for example,
                // starting at 100 with steps 3 and -2 gives the bytes 100, 97, 99.
                while (true) {
                    position++
                    val slot = written
                    current += -step
                    written = slot + 1
                    bytes[slot] = current.toByte()
                    if (written == end) {
                        break
                    }
                    step = table!![position].toInt()
                }
            }
            // ISO-8859-1 maps each byte to the char with the same unsigned code, so a negative
            // byte becomes a char from 128 to 255.
            result[0] = String(bytes, Charsets.ISO_8859_1)
        }

        /**
         * A second set of tables and counters, used by create, decode and decodeNameSecond.
         */
        private var nameData: ByteArray? = null
        private var nameSeedSecond = 0
        private var encodedChars: CharArray? = null
        private var decodeCounterSecond = 0
        private var decodeParity = 0
        private var invokeCounterSecond = 0
        private var invokeParity = 0

        /**
         * invokeParity ends as 0 + 21 = 21; the sum is odd, so setup does not throw, and invoke
         * later reads this value.
         */
        init {
            initNameData()
            decodeCounterSecond = 0
            decodeParity = 1
            invokeCounterSecond = 0
            invokeParity = 1
            initChars()
            val step = invokeCounterSecond + 21
            invokeParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        fun initNameData() {
            // Table read by decodeNameSecond; set first in the second init block.
            nameData = byteArrayOf()
            nameSeedSecond = 6
        }

        fun initChars() {
            // decode maps these chars through a helper and then slices them by the offset and
            // length taken from its keys.
            encodedChars = charArrayOf()
        }

        override fun invoke(): CaptureRepository {
            // invokeParity is only set during setup, so step is always 21 + 39 = 60, which is
            // even, and the repository from create is returned.
            val step = invokeParity + 39
            invokeCounterSecond = step % 128
            if (step % 2 == 0) {
                return create()
            }
            create()
            throw NullPointerException()
        }

        fun create(): CaptureRepository {
            // Looks up dependencies with ServiceLocator.find and KClass values; the data source is
            // checked first, so when both dependencies are missing the error names
            // CaptureDataSource.
            val dataSource = ServiceLocator.find(CaptureDataSource::class)
            if (dataSource != null) {
                val source = dataSource as CaptureDataSource
                val storage = ServiceLocator.find(CaptureStorage::class)
                if (storage != null) {
                    return CaptureRepositoryImpl(source, storage as CaptureStorage)
                }
                val simpleName = CaptureStorage::class.simpleName
                // simpleName is a nullable String, and concatenating it writes "null" when a class
                // has no simple name.
                throw NotImplementedError(simpleName + decode("", intArrayOf(), false).intern())
            }
            val simpleName = CaptureDataSource::class.simpleName
            throw NotImplementedError(simpleName + decode("", intArrayOf(), false).intern())
        }

        /** Decodes an obfuscated string through reflectively loaded helpers. */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decode(text: String?, keys: IntArray, reverse: Boolean): String {
            // When text is given, its bytes choose which helper decodes each position; for null
            // text that choice is skipped and the slice is used as copied.
            var bytes: ByteArray? = null
            if (text != null) {
                bytes = (text as java.lang.String).getBytes("")
                val step = decodeCounterSecond + 27
                decodeParity = step % 128
            }
            val geolocation = Geolocation()
            // keys holds four ints: the start offset and length of the slice taken from
            // encodedChars, a shift subtracted from each char, and a left-rotation count.
            val offset = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var chars = encodedChars
            // Each stored char is mapped through a one-int helper into a fresh array, so
            // encodedChars itself is not changed.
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
                            method = cls.getMethod(decodeNameSecond(0, 0x38, 0), Int::class.javaPrimitiveType)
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
            // offset plus length must not exceed the array size, or arraycopy throws
            // IndexOutOfBoundsException.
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
                    // A byte equal to 1 selects one helper and any other value selects the other;
                    // both receive the current and previous char codes.
                    if (bytes[index].toInt() == 1) {
                        val step = decodeParity + 37
                        decodeCounterSecond = step % 128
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
                                    decodeNameSecond(0, 0x36, 0),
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
                                    decodeNameSecond(0, 0, 0),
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
                    // Nothing else in this loop changes geolocation.index, so moving to the next
                    // position depends on the helper that follows, which receives the same
                    // Geolocation object.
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
                            method = cls.getMethod(decodeNameSecond(0, 0x35, 0), Any::class.java, Any::class.java)
                            methods.put(-1724945334, method)
                        }
                        (method as Method).invoke(null, geolocation, geolocation)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places, which must not exceed length; for example, with
            // length 5 and rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                val step = decodeParity + 5
                decodeCounterSecond = step % 128
                val copy = CharArray(length)
                System.arraycopy(out, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, out, split, rotation)
                System.arraycopy(copy, rotation, out, 0, split)
            }
            // Builds a reversed copy, with geolocation.index serving as the loop counter; for
            // example, "abc" becomes "cba".
            if (reverse) {
                val step = decodeParity + 3
                decodeCounterSecond = step % 128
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
            // Subtracts keys[2], the same value as shift, from every char code; with a shift of 3,
            // 'd' (100) becomes 'a' (97).
            if (shift > 0) {
                var index = 0
                while (true) {
                    geolocation.index = index
                    index = geolocation.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeCounterSecond + 113
                    decodeParity = step % 128
                    out[index] = (out[index].code - keys[2]).toChar()
                    index++
                }
            }
            return String(out)
        }

        /** Decodes a reflective method name from [nameData]. */
        private fun decodeNameSecond(count: Short, base: Short, slot: Short): String {
            // Builds count * 3 + 1 bytes: the first is 122 - base, and each later byte adds the
            // next nameData entry, read from index 4 - 3 * slot onward. Every call here passes a
            // count of 0, so only the first byte is produced and nameData is not read.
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
                // For example, count 1 with base 2 and entries 1, 3 and 2 would give the bytes
                // 120, 121, 124 and 126.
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
}
