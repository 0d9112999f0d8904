/*
 * Supplies bindIsolatedService instances to the service locator, together with a text-decoding
 * routine used for its error message. invoke hands off to createService, which asks ServiceLocator
 * for a registered CaptureDependency and converts it; when none is found, it builds a
 * NotImplementedError message through decryptBlock. decryptBlock turns the lookup table into round
 * keys by calling a reflectively resolved static method on each entry, and decodeString supplies
 * that method's name from encodedData. All state lives in fields of this single object, and init
 * sets it up before any call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.CaptureDependency

/**
 * Extends Lambda with arity 0 and implements () -> bindIsolatedService, so the object itself can
 * be handed to ServiceLocator as a no-argument factory.
 */
internal object ReflectiveStringLambda : Lambda<bindIsolatedService>(
    0
), () -> bindIsolatedService {

    /**
     * Byte table read by decodeString; each entry after the starting point is a delta added to the
     * running character value.
     */
    private var encodedData: ByteArray? = null

    private var encodedSeed: Int = 0

    /**
     * Key material for decryptBlock; it must be non-null there, and every entry passes through the
     * reflective transform before use.
     */
    private var lookup: IntArray? = null

    private var counterA = 0

    private var counterB = 1

    /**
     * slotB stays 1 after init, because nothing in this object reassigns it; invoke reads it to
     * choose its branch.
     */
    private var slotA = 0

    private var slotB = 1

    /**
     * Runs once, when the object is first touched, so the table, lookup and counters are in place
     * before invoke or decryptBlock reads them; slotA ends as (1 + 11) % 128 = 12.
     */
    init {
        initEncodedData()
        counterA = 0
        counterB = 1
        slotA = 0
        slotB = 1
        resetLookup()
        slotA = (slotB + 11) % 128
    }

    /**
     * With slotB = 1, next is 16 and slotA becomes 16; 16 is even, so the result of createService
     * is returned and slotA is left at (1 + 1) % 128 = 2.
     */
    override fun invoke(): bindIsolatedService {
        val next = slotB + 15
        slotA = next % 128
        if (next % 2 == 0) {
            val service = createService()
            slotA = (slotB + 1) % 128
            return service
        }
        createService()
        throw NullPointerException()
    }

    /**
     * Returns a service built by checkCallingUriPermissions from the CaptureDependency held by
     * ServiceLocator; if the locator returns null, it throws instead of returning.
     */
    fun createService(): bindIsolatedService {
        val broadcast = ServiceLocator.onSystemClosedCameraTimeoutSession(CaptureDependency::class)
        if (broadcast != null) {
            return checkCallingUriPermissions(broadcast as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val decoded = arrayOfNulls<Any>(1)
        // TextUtils.getOffsetBefore returns 0 for offset 0, so the length argument is 28;
        // decryptBlock writes its text into decoded[0].
        decryptBlock(intArrayOf(), 28 - TextUtils.getOffsetBefore("", 0), decoded)
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    // Builds a string from the encoded byte table, starting at the given seed.
    private fun decodeString(s: Short, i: Short, j: Int, out: Array<Any?>) {
        // The arguments set a start index, a first character and a length: i = 0 starts index at
        // 3, s = 0 gives a first value of 104, and j = -1 gives length 4, so the bytes are 104,
        // then 104 + encodedData[4], then further sums adding encodedData[5] and encodedData[6].
        var index = 3 - i * 4
        var value = s * 3 + 104
        // j must be 0 or negative; j = 0 gives one byte with no table read, and any j above 0
        // gives a negative array size and fails.
        val length = 1 - j * 3
        val source = encodedData
        val result = ByteArray(length)
        var position = 0
        // With no table, the first character becomes index + length; the next step still
        // dereferences the table with !!, so a null table works only when length is 1.
        if (source == null) {
            value = index + length
        }
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            index++
            if (next == length) {
                // java.lang.String(bytes, 0) places each byte in the low 8 bits of a char with a
                // zero high byte, so a byte of -1 becomes char 255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            value += source!![index]
            position = next
        }
    }

    private fun resetLookup() {
        lookup = intArrayOf()
    }

    private fun initEncodedData() {
        encodedData = byteArrayOf()
        encodedSeed = 165
    }

    // Decodes packed characters with Feistel-style rounds keyed by the lookup table.
    private fun decryptBlock(values: IntArray, length: Int, out: Array<Any?>) {
        // ctx carries block state across the calls below: index picks the input pair, left and
        // right hold the halves, and the reflective methods receive ctx itself.
        val ctx = getIp()
        val key = CharArray(4)
        // Each input Int yields two chars, and the final String takes the first length chars, so
        // length must not exceed values.size * 2.
        val buf = CharArray(values.size * 2)

        // Each lookup entry is mapped through a static int-to-int method resolved by reflection;
        // this pass fixes size, the length of roundKeys.
        var keyBits = lookup
        if (keyBits != null) {
            val transformed = IntArray(keyBits.size)
            for (index in keyBits.indices) {
                transformed[index] = try {
                    val cache = ReflectionCache.valueOf
                    var method = cache[-420434226]
                    // The Method is resolved on first use and stored in ReflectionCache.valueOf,
                    // so later entries and later calls skip the class lookup and the name
                    // decoding.
                    if (method == null) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            2999 - Color.green(0),
                            (59855 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            MotionEvent.axisFromString("") + 46
                        ) as Class<*>
                        val seed = (encodedData!![1] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(seed.toShort(), seed.toShort(), seed.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, keyBits[index]) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException,
                    // so rethrowing the cause surfaces the original exception; a failure with no
                    // cause is rethrown as it is.
                    throw e.cause ?: e
                }
            }
            counterB = (counterA + 63) % 128
            keyBits = transformed
        }
        val size = keyBits!!.size
        val roundKeys = IntArray(size)

        // A second pass applies the same cached method to lookup again, and its output is what
        // fills roundKeys.
        var sourceKeys = lookup
        if (sourceKeys != null) {
            val transformed = IntArray(sourceKeys.size)
            for (index in sourceKeys.indices) {
                transformed[index] = try {
                    val cache = ReflectionCache.valueOf
                    var method = cache[-420434226]
                    if (method == null) {
                        // The class-lookup arguments fold runtime values by sign:
                        // PointF.length(0f, 0f) is 0, so the char argument is 59855, and a
                        // positive uptime gives 1 + 44 = 45.
                        val classSeed = 2999 - (Process.myTid() shr 22)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            classSeed,
                            (59855 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 44
                        ) as Class<*>
                        val seed = (encodedData!![1] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(seed.toShort(), seed.toShort(), seed.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, sourceKeys[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            sourceKeys = transformed
        }
        System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
        ctx.index = 0
        counterA = (counterB + 65) % 128

        // Each pass reads values[i] and values[i + 1], so values needs an even size. Nothing in
        // this loop body increments ctx.index, so the loop ends only when one of its calls
        // advances the index.
        while (ctx.index < values.size) {
            var position = ctx.index
            val word = values[position]
            val high = (word shr 16).toChar()
            val low = word.toChar()
            key[0] = high
            key[1] = low
            val nextHigh = (values[position + 1] shr 16).toChar()
            key[2] = nextHigh
            position++
            val nextLow = values[position].toChar()
            key[3] = nextLow

            // Splitting a word into 16-bit chars and joining them back restores it: for
            // 0x00010002, high is 1 and low is 2, and (1 shl 16) + 2 gives 0x00010002 again.
            ctx.left = (high.code shl 16) + low.code
            ctx.right = (nextHigh.code shl 16) + nextLow.code

            getIp.mix(roundKeys)

            counterB = (counterA + 59) % 128

            // In each round, left is mixed with roundKeys[r] and passed through getIp.rotate and
            // the reflective method; then the halves swap, and the method's result becomes the new
            // right.
            for (rounds in 0 until 16) {
                ctx.left = ctx.left xor roundKeys[rounds]
                val rotated = getIp.rotate(ctx.left)

                val temp = try {
                    val cache = ReflectionCache.valueOf
                    var method = cache[-1131739624]
                    if (method == null) {
                        method = (ReflectionCache.onUserClosedCameraManually(
                            141 - ImageFormat.getBitsPerPixel(0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            44 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-1131739624] = method
                    }
                    (method as Method).invoke(null, ctx, rotated, ctx, ctx) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                ctx.left = ctx.right
                ctx.right = temp
            }

            val finalLeft = ctx.left
            val finalRight = ctx.right

            // After the rounds the halves cross back and are masked with roundKeys[16] and
            // roundKeys[17], so roundKeys needs at least 18 entries.
            val newRight = finalLeft xor roundKeys[16]
            ctx.right = newRight
            val newLeft = finalRight xor roundKeys[17]
            ctx.left = newLeft

            key[0] = (newLeft ushr 16).toChar()
            key[1] = newLeft.toChar()
            key[2] = (newRight ushr 16).toChar()
            key[3] = newRight.toChar()
            getIp.mix(roundKeys)

            val ctxIndex = ctx.index

            // Block i writes chars 2i to 2i + 3; this stays inside buf when ctx.index steps by 2
            // and values.size is even.
            buf[ctxIndex * 2] = key[0]
            buf[ctxIndex * 2 + 1] = key[1]
            buf[ctxIndex * 2 + 2] = key[2]
            buf[ctxIndex * 2 + 3] = key[3]

            try {
                val cache = ReflectionCache.valueOf
                var method = cache[257699308]
                if (method == null) {
                    val classSeed = 72 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    method = (ReflectionCache.onUserClosedCameraManually(
                        classSeed,
                        (52499 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                        View.MeasureSpec.getSize(0) + 33
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[257699308] = method
                }
                (method as Method).invoke(null, ctx, ctx)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Keeps the first length chars of buf; a length larger than buf.size throws.
        out[0] = String(buf, 0, length)
    }
}
