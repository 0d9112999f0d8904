/*
 * Provides a ValueHook through a parameterless function object: valueHook wraps the ValueBridge
 * found in ServiceLocator in a ValueBridgeImpl and otherwise throws a NotImplementedError whose
 * message ends with text produced by decodeString. decodeString first rewrites a copy of charTable
 * through a reflectively found one-int method and derives an int key from ivVal through another.
 * It then walks its chosen input from the end backwards, looking each element up in the table and
 * subtracting the key. obfFlag selects byte input, else singleFlag selects char input, else the
 * codes array is used; initData and initTable in the init block must run first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ArgSlot9 : () -> Any {

    /**
     * Lookup table indexed by the input values; each decodeString call works on a transformed copy
     * of it.
     */
    private var charTable: CharArray? = null

    /**
     * Seed passed to the key method; the key that comes back is subtracted from every output char.
     */
    private var ivVal: Int = 0

    private var tickC: Int = 0
    private var tickD: Int = 0
    private var seedA: Int = 0
    private var seedB: Int = 0

    private var dataSeed: ByteArray? = null
    private var dataParam: Int = 0

    /**
     * When true, decodeString reads the bytes argument; it is checked before singleFlag.
     */
    private var obfFlag = false

    /**
     * When true and obfFlag is false, decodeString reads the chars argument.
     */
    private var singleFlag = false

    init {
        initData()
        seedA = 0
        seedB = 1
        tickC = 0
        tickD = 1
        initTable()
        tickD = (tickC + 67) % 128
    }

    override fun invoke(): Any {
        tickC = (tickD + 43) % 128
        val value = valueHook()
        // tickD is only set in init, to 67, so tick is 180 and even on every call; the
        // NullPointerException branch is reached only if tickD ever changes.
        val tick = tickD + 113
        tickC = tick % 128
        if (tick % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Only a located bridge yields a result, wrapped in a new ValueBridgeImpl.
     */
    fun valueHook(): ValueHook {
        val bridge = ServiceLocator.getService(ValueBridge::class)
        if (bridge != null) {
            return ValueBridgeImpl(bridge as ValueBridge)
        }
        val simpleName = ValueBridge::class.simpleName
        // For any touch slop below 256 the shift gives 0, so the shift value passed on is 127.
        val length = (ViewConfiguration.getTouchSlop() shr 8) + 127
        val out = arrayOfNulls<Any>(1)
        // Only the bytes input is non-null, and initTable sets obfFlag, so the byte branch is
        // taken and the other inputs are never dereferenced.
        decodeString(null, null, length, "", out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes from bytes, chars or codes, looking each up in the transformed character table.
    private fun decodeString(codes: IntArray?, chars: String?, shift: Int, bytes: String?, out: Array<Any?>) {
        // ISO-8859-1 turns each char into one byte holding its low 8 bits; Kotlin bytes are
        // signed, so values above 127 are negative when used in index arithmetic.
        val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
        val charData = chars?.toCharArray()
        val cursor = Cursor()
        // The transformed table is a fresh array each call and charTable is left unchanged, so the
        // transformation repeats on every decode.
        var table = charTable
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                seedA = (seedB + 17) % 128
                val c = table[i]
                val value = try {
                    val cache = ReflectionCache.methodCache
                    // Cached under 568246513; on a miss the method is looked up by the one-byte
                    // name from methodName(0, 0, 0) and takes one int.
                    var method: Any? = cache.get(568246513)
                    if (method == null) {
                        val first = SystemClock.currentThreadTimeMillis().compareTo(-1L) + 2317
                        val second = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val cpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(first, second, cpuTime.compareTo(0L) + 44) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(568246513, method)
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = value
            }
            table = decoded
        }
        val seed = ivVal
        // key comes from a cached one-int method applied to ivVal and is subtracted from every
        // table character looked up below.
        val key = try {
            val cache = ReflectionCache.methodCache
            var method: Any? = cache.get(-851749484)
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    1425 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    (41065 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                    ExpandableListView.getPackedPositionChild(0L) + 55
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                methodName(0, 0, 1, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(-851749484, method)
            }
            (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (obfFlag) {
            cursor.count = byteData!!.size
            val decoded = CharArray(cursor.count)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var count = cursor.count
                if (index >= count) {
                    out[0] = String(decoded)
                    return
                }
                // Input is read from the end: with n elements, output index i uses element n - 1 -
                // i, so for n = 3 index 0 reads element 2 and index 2 reads element 0. In this
                // branch shift is added to the byte.
                count--
                decoded[index] = (table!![byteData[count - index] + shift].code - key).toChar()
                // Only this reflective call moves the cursor; it is cached under 1434593025 and
                // receives the cursor twice, and the loop ends once cursor.index reaches
                // cursor.count.
                try {
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(1434593025)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 105,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 35617).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 38
                        ) as Class<*>
                        method = owner.getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Reached only when obfFlag is false; chars are read backwards as in the byte branch, but
        // shift is subtracted from each char code instead of added.
        if (singleFlag) {
            cursor.count = charData!!.size
            val decoded = CharArray(cursor.count)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var count = cursor.count
                if (index >= count) {
                    out[0] = String(decoded)
                    return
                }
                count--
                decoded[index] = (table!![charData[count - index].code - shift].code - key).toChar()
                // Uses the same cache key as the byte branch, so whichever branch misses first
                // stores the method that both use.
                try {
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(1434593025)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            106 - threadTime.compareTo(-1L),
                            (35617 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            Color.alpha(0) + 37
                        ) as Class<*>
                        method = owner.getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Fallback when neither flag is set: codes!! throws on a null array, and unlike the other
        // branches this loop moves cursor.index itself and breaks out to a single return.
        cursor.count = codes!!.size
        val decoded = CharArray(cursor.count)
        cursor.index = 0
        seedA = (seedB + 75) % 128
        while (true) {
            var index = cursor.index
            var count = cursor.count
            if (index >= count) {
                break
            }
            seedA = (seedB + 1) % 128
            // codes are read from the end with shift subtracted, the same indexing as in the char
            // branch.
            count--
            decoded[index] = (table!![codes[count - index] - shift].code - key).toChar()
            index++
            cursor.index = index
        }
        out[0] = String(decoded)
    }

    // Builds a method name from the seed bytes.
    private fun methodName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // For methodName(0, 0, 1) size is 1 and the single byte is 112; for (0, 0, 0) it is 116.
        // Each further byte would subtract the next seed byte from the previous value.
        var value = 116 - third * 4
        val size = 1 - first * 3
        var index = 3 - second * 3
        val source = dataSeed
        val bytes = ByteArray(size)
        var position = 0
        // A null seed lowers the first byte by index, which is 3 when second is 0.
        if (source == null) {
            value = -index + value
        }
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            val b = source!![index]
            position = next
            value = -b + value
        }
    }

    @JvmStatic
    fun initTable() {
        charTable = charArrayOf()
        ivVal = -765444646
        singleFlag = true
        obfFlag = true
    }

    @JvmStatic
    fun initData() {
        // dataSeed supplies the deltas that methodName subtracts after the first byte.
        dataSeed = byteArrayOf()
        dataParam = 61
    }

}
