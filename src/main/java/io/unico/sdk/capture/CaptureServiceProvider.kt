/*
 * Creates a CaptureService on request and builds strings from encoded character tables.
 * createCaptureService resolves a CaptureEnvironment from ServiceLocator and combines it with a
 * new data source and the IO dispatcher. Without an environment it throws NotImplementedError with
 * a message built by decodeString. decodeString copies a slice of encodedChars, maps each
 * character through reflectively loaded methods, then rotates, reverses and shifts the slice as
 * its params direct. The three reflective helpers share ReflectionCache.methods, so each Method is
 * looked up once per key and then reused.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import io.unico.sdk.capture.CaptureService.DefaultService as DefaultCaptureService
import java.lang.reflect.Method

object CaptureServiceProvider : Lambda<CaptureService>(0), () -> CaptureService {

    fun createCaptureService(): CaptureService {
        // Touching the companion makes sure it is initialized before the service is built.
        DefaultCaptureService.Companion
        val dataSource = CaptureDataSource()
        val dispatcher = Dispatchers.IO
        val environment = ServiceLocator.resolve(CaptureEnvironment::class)
        if (environment != null) {
            // The cast fails with ClassCastException if the locator returns an object of another
            // type.
            return DefaultCaptureService(dataSource, dispatcher, environment as CaptureEnvironment)
        }
        val simpleName = CaptureEnvironment::class.simpleName
        val decodedMessage = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, decodedMessage)
        // The message is the environment class's simple name followed by the interned decoded
        // text.
        throw NotImplementedError(simpleName + (decodedMessage[0] as String).intern())
    }

    /**
     * Each call builds a new service, so callers holding this object as a () -> CaptureService get
     * a fresh instance every time.
     */
    override fun invoke(): CaptureService {
        return createCaptureService()
    }

    private var decodeTable = byteArrayOf()
    private var decodeMask = 192
    private var encodedChars = charArrayOf()

    /**
     * Maps one char code through a static single-int method. The Method is cached under a fixed
     * key, so class loading and name building happen only on the first call.
     */
    private fun decodeChar(value: Int): Char {
        try {
            val cache = ReflectionCache.methods
            val key = -741071399
            var ret = cache[key]

            if (ret == null) {
                val clazz = ReflectionCache.loadClass(
                    1847 + (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    45 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                val decodedString = arrayOfNulls<Any>(1)
                decodeKey(0, 0, 56, decodedString)
                val methodName = decodedString[0] as String
                ret = clazz.getMethod(methodName, Int::class.javaPrimitiveType)
                cache.put(key, ret)
            }

            return (ret as Method).invoke(null, value) as Char
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps InvocationTargetException, so callers see the reflected
            // method's own exception. A throwable with no cause propagates unchanged.
            throw e.cause ?: e
        }
    }

    private fun decodeChar2(value: Int, previous: Int, marked: Boolean): Char {
        try {
            val cache = ReflectionCache.methods
            // The marked flag selects the cache key, the class and the method name, so the two
            // variants are cached separately.
            val key = if (marked) -1630594109 else 637854715
            var ret = cache[key]

            if (ret == null) {
                val clazz = if (marked) {
                    ReflectionCache.loadClass(
                        654 - Color.argb(0, 0, 0, 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 58) as Class<*>
                } else {
                    ReflectionCache.loadClass(
                        1930 + TextUtils.indexOf("", '0'),
                        (53091 + (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                        40 - View.MeasureSpec.makeMeasureSpec(0, 0)) as Class<*>
                }
                val decodedString = arrayOfNulls<Any>(1)
                decodeKey(0, 0, if (marked) 54 else 0, decodedString)
                val methodName = decodedString[0] as String
                // The method receives the current code and the previous output char, so each
                // result can depend on the one before it.
                ret = clazz.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache.put(key, ret)
            }

            return (ret as Method).invoke(null, value, previous) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Advances geolocation.index through the reflectively loaded method
    private fun decodeVoid(geolocation: Geolocation) {
        try {
            val cache = ReflectionCache.methods
            val key = -1724945334
            var ret = cache[key]

            if (ret == null) {
                val clazz = ReflectionCache.loadClass(
                    1969 + Color.green(0),
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    36 + (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                val decodedString = arrayOfNulls<Any>(1)
                decodeKey(0, 0, 53, decodedString)
                val methodName = decodedString[0] as String
                // The same Geolocation is passed as both arguments. The loop in decodeString never
                // increments index itself and relies on this call to advance it.
                ret = clazz.getMethod(methodName, Any::class.java, Any::class.java)
                cache.put(key, ret)
            }

            (ret as Method).invoke(null, geolocation, geolocation)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    @JvmStatic
    fun resetChars() {
        // Later decodeString calls then see an empty table and skip the per-character mapping.
        encodedChars = charArrayOf()
    }

    /**
     * Produces a string of lengthSeed * 2 + 1 bytes. The first byte is 122 - base, and each later
     * byte adds the next decodeTable entry, starting at 4 - offsetSeed * 4. With lengthSeed 0 the
     * size is 1, so only 122 - base is written and the table is never read.
     */
    private fun decodeKey(lengthSeed: Byte, offsetSeed: Byte, base: Short, out: Array<Any?>) {
        var value: Int = 122 - base
        val table = decodeTable
        val size = lengthSeed * 2 + 1
        var position = 4 - offsetSeed * 4
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0

        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to one char, and negative bytes become codes 128 to
                // 255.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = table[position]
            index++
            position++
            value += step
        }
    }

    private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {

        // These bytes act as per-position flags, and a byte equal to 1 selects the marked variant
        // of decodeChar2. A null input skips the per-character pass.
        val tmp: ByteArray? = encoded?.toByteArray(Charsets.ISO_8859_1)

        val geolocation = Geolocation()

        // params holds offset, length, subtraction amount and rotation amount in that order, so it
        // needs at least four entries.
        val offset = params[0]
        val length: Int = params[1]
        val intExtra: Int = params[2]
        val intExtra2: Int = params[3]

        // The stored table is decoded into a local copy only
        var table = encodedChars

        if (table.isNotEmpty()) {
            val chars = CharArray(table.size)
            var i = 0
            while (i < chars.size) {
                chars[i] = decodeChar(table[i].code)
                i++
            }
            table = chars
        }

        var data = CharArray(length)
        // offset + length must not exceed the table size, or arraycopy throws.
        System.arraycopy(
            table, offset,
            data, 0, length
        )

        if (tmp != null) {
            val newData = CharArray(length)
            geolocation.index = 0

            var temp: Char = 0.toChar()

            // temp carries the previous output char and starts at 0 for the first position.
            while (geolocation.index < length) {
                val position = geolocation.index
                newData[position] = decodeChar2(data[position].code, temp.code, tmp[position] == 1.toByte())
                temp = newData[geolocation.index]
                decodeVoid(geolocation)
            }
            System.arraycopy(
                newData, 0, data, 0,
                newData.size
            )
        }

        // Moves the first intExtra2 chars to the end. For example, with length 5 and intExtra2 2,
        // "abcde" becomes "cdeab".
        if (intExtra2 > 0) {
            val chars6 = CharArray(length)

            System.arraycopy(data, 0, chars6, 0, length)
            val i2 = length - intExtra2
            System.arraycopy(chars6, 0, data, i2, intExtra2)
            System.arraycopy(chars6, intExtra2, data, 0, i2)
        }

        // Reversal runs after rotation, so swapping these two steps would change the result.
        if (reverse) {
            val chars8 = CharArray(length)
            geolocation.index = 0
            while (geolocation.index < length) {
                chars8[geolocation.index] =
                    data[length - geolocation.index - 1]
                ++geolocation.index
            }
            data = chars8
        }

        // Subtracts params[2] from each code. toChar keeps only the low 16 bits, so a negative
        // result wraps around.
        if (intExtra > 0) {
            geolocation.index = 0
            while (geolocation.index < length) {
                data[geolocation.index] =
                    (data[geolocation.index].code - params[2]).toChar()
                ++geolocation.index
            }
        }

        out[0] = String(data) as Any
    }

}
