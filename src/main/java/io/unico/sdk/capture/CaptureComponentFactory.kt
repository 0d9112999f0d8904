/*
 * Produces a CaptureComponent on demand: invoke() delegates to getPackageLabel, which wraps a
 * CaptureService found through ServiceLocator in a DefaultCaptureComponent. If no service is
 * registered, it builds a message suffix with decryptString and throws NotImplementedError. The
 * object holds mutable shared state that init fills by calling init0 and then initTables, and each
 * call steps the counter pairs cursorA/cursorB and stateStart/stateNext modulo 128. decryptString
 * looks up its helper methods by reflection through ReflectionCache and caches each Method under a
 * fixed int key; getBackBufferSamples builds the method names it asks for.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Implements Function0, so callers get a new component by invoking the object with no arguments.
 */
internal object CaptureComponentFactory : Lambda<CaptureComponent>(0), Function0<CaptureComponent> {
    private var seedKey: Int = 0
    private var encodedBytes: ByteArray? = null
    /**
     * cursorA and cursorB are counters that every update keeps in 0..127 with % 128.
     */
    private var cursorA = 0
    private var cursorB = 0
    private var stateNext = 0
    private var stateStart = 0
    /**
     * errorFlag and forwardFlag choose the source that decryptString decodes; forwardFlag is
     * checked first, so it takes priority when both are set.
     */
    private var errorFlag = false
    private var forwardFlag = false
    /**
     * Passed through a reflected int-to-int method; decryptString subtracts the result from every
     * output char.
     */
    private var keyValue = 0
    /**
     * Char table that decryptString remaps entry by entry before indexing into it.
     */
    private var scrambled: CharArray? = null

    init {
        // init0 must run before initTables and before any name lookup, because
        // getBackBufferSamples reads encodedBytes.
        init0()
        cursorA = 0
        cursorB = 1
        stateStart = 0
        stateNext = 1
        initTables()
        // With stateNext at 1, i is 78, so stateStart starts at 78.
        val i = stateNext + 77
        stateStart = i % 128
    }

    // Decodes a string through the scrambled char table; the source is the key bytes,
    // the chars of str or the int array, depending on which flag is set.
    @JvmStatic
    private fun decryptString(
        arr: IntArray?,
        str: String?,
        offset: Int,
        key: String?,
        obfuscated: Array<Any?>
    ) {
        // ISO-8859-1 gives exactly one byte per char of the key.
        val keyBytes = key?.toByteArray(Charset.forName("ISO-8859-1"))
        val valueChars = str?.toCharArray()
        val cursor = Cursor()
        // Each entry of scrambled goes through the reflected char-mapping method into a fresh
        // array, so the stored table itself is never changed.
        var chars = scrambled
        if (chars != null) {
            val length = chars.size
            val mapped = CharArray(length)
            var i = 0
            while (i < length) {
                val c = chars[i]
                val charValue = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.cache
                    // The Method is looked up once and then reused from the cache under this key.
                    var method = cache[568246513]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2318 - Color.alpha(0),
                            View.MeasureSpec.getSize(0).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 45
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        // A length of 0 gives a one-byte buffer, so the name comes from the si
                        // seed alone and no delta is read from encodedBytes.
                        getBackBufferSamples(b.toInt(), b1, (b1 + 1).toByte().toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to surface the original error.
                    throw t.cause ?: t
                }
                mapped[i] = charValue
                i++
                val counter = cursorA + 63
                cursorB = counter % 128
            }
            chars = mapped
        }
        // Computes the per-char subtrahend once per call, so all output chars shift by the same
        // amount.
        val intValue = try {
            val args = arrayOf<Any?>(keyValue)
            val cache = ReflectionCache.cache
            var method = cache[-851749484]
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val cls = ReflectionCache.loadClass(
                    1426 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 41065).toChar(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54
                ) as Class<*>
                val b: Byte = 0
                val b1 = b
                val name = arrayOfNulls<Any>(1)
                getBackBufferSamples(b.toInt(), b1, b1.toShort(), name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-851749484] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (t: Throwable) {
            throw t.cause ?: t
        }
        // Reads the key bytes back to front: with three bytes, output index 0 uses keyBytes[2]
        // plus offset as its index into chars.
        if (forwardFlag) {
            // A null key throws here when forwardFlag is set.
            cursor.length = keyBytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            // The loop never increments cursor.index itself, so it ends only because the reflected
            // call advances the cursor.
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    obfuscated[0] = String(result)
                    return
                }
                length--
                result[index] = (chars!![keyBytes[length - index] + offset].code - intValue).toChar()
                // The reflected method advances the cursor.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.cache
                    var method = cache[1434593025]
                    if (method == null) {
                        val classId = 105 - View.combineMeasuredStates(0, 0)
                        val marker = (View.resolveSizeAndState(0, 0, 0) + 35617).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            classId,
                            marker,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
        // Used only when forwardFlag is false: str chars are read in reverse, and offset is
        // subtracted before indexing into chars.
        if (errorFlag) {
            val counter = cursorB + 95
            cursorA = counter % 128
            // A null str throws here.
            cursor.length = valueChars!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    obfuscated[0] = String(result)
                    return
                }
                val step = cursorB + 89
                cursorA = step % 128
                length--
                result[index] = (chars!![valueChars[length - index].code - offset].code - intValue).toChar()
                // The reflected method advances the cursor.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.cache
                    var method = cache[1434593025]
                    if (method == null) {
                        val classId = (ViewConfiguration.getJumpTapTimeout() shr 16) + 105
                        val marker = (35617 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        val fraction = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.loadClass(
                            classId,
                            marker,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
        // Unlike the other two branches, this loop advances position itself, and the value passes
        // through cursor on each round.
        var position = 0
        cursor.length = arr!!.size
        val result = CharArray(cursor.length)
        while (true) {
            cursor.index = position
            position = cursor.index
            var length = cursor.length
            if (position < length) {
                val step = cursorB + 15
                cursorA = step % 128
                length--
                result[position] = (chars!![arr[length - position] - offset].code - intValue).toChar()
                position++
                continue
            }
            val decoded = String(result)
            // The decoded string is stored only when cursorA + 53 is odd; otherwise the call
            // throws.
            val counter = cursorA + 53
            cursorB = counter % 128
            if (counter % 2 != 0) {
                obfuscated[0] = decoded
                return
            }
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun init0() {
        encodedBytes = byteArrayOf()
        seedKey = 227
    }

    /**
     * Sets both flags, so decryptString takes the key-bytes branch.
     */
    @JvmStatic
    fun initTables() {
        scrambled = charArrayOf()
        keyValue = -765445094
        errorFlag = true
        forwardFlag = true
    }

    // Builds a method name from the encoded byte table.
    @JvmStatic
    private fun getBackBufferSamples(offset: Int, length: Byte, si: Short, out: Array<Any?>) {
        // The first byte is si * 4 + 112, and each later byte adds the next signed delta from
        // encodedBytes, giving a running sum.
        var value = si * 4 + 112
        val arrayOfByte = encodedBytes
        var pos = offset * 4 + 4
        // The buffer holds 1 - 2 * length bytes, so length 0 gives one byte and negative lengths
        // give more.
        val size = 1 - length * 2
        val b = ByteArray(size)
        val last = size - 1
        var i1: Int
        if (arrayOfByte == null) {
            var next = pos
            next++
            i1 = 0
            value = pos + value
            pos = next
        } else {
            i1 = 0
        }
        while (true) {
            b[i1] = value.toByte()
            val next = i1 + 1
            if (i1 == last) {
                // ISO-8859-1 maps each byte to exactly one char.
                out[0] = String(b, Charset.forName("ISO-8859-1"))
                return
            }
            val delta = arrayOfByte!![pos]
            pos++
            i1 = next
            value += delta
        }
    }

    /**
     * stateStart starts at 78 and grows by 80 each call modulo 128 (78, 30, 110, ...), so it stays
     * even and i is always odd, for example 81 on the first call.
     */
    override fun invoke(): CaptureComponent {
        val i = stateStart + 3
        stateNext = i % 128
        if (i % 2 != 0) {
            val event = getPackageLabel()
            val i1 = stateNext + 77
            stateStart = i1 % 128
            return event
        }
        getPackageLabel()
        throw NullPointerException()
    }

    fun getPackageLabel(): CaptureComponent {
        // A non-null result is cast and wrapped, and no message is decoded in that case.
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            return DefaultCaptureComponent(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Adds the sign of the scroll friction to 126, giving 127 for a positive friction; this is
        // the offset passed to decryptString.
        val i = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 126
        val out = arrayOfNulls<Any>(1)
        // Passes null arr and str, so the call depends on the key branch that initTables selects.
        decryptString(null, null, i, "", out)
        // The exception message starts with the service's simple name, followed by the interned
        // decoded suffix.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }
}
