/*
 * Supplies a CaptureInjection as a zero-argument function: invoke resolves a CaptureDependency
 * from the service container and wraps it, or throws NotImplementedError with the dependency's
 * simple name plus a decoded message. The init block fills the name table and the four key chars
 * before any call, and decode and buildMethodName read them. decode runs each two-char block
 * through 16 rounds, and each half-step is a static four-int method found by reflection and cached
 * in the shared registry. The counter fields change modulo 128 on each pass, but only
 * branchCounter feeds a branch.
 */
package com.privora.acessobio_android.onboarding

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import io.unico.sdk.capture.AutoFitTextureView
import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.CaptureInjection
import io.unico.sdk.capture.ServiceLocator as DependencyContainer
import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ReflectionCache as MethodRegistry

/**
 * As a Kotlin object this has one instance, so every field below is shared by all calls.
 */
internal object UnicoCheckLoaderLoadSdkInjectionsLambda18 : Lambda<CaptureInjection>(0), Function0<CaptureInjection> {
    /**
     * Read by buildMethodName; when it is null, only one-character names can be built without a
     * dereference.
     */
    private var nameBytes: ByteArray? = null

    private var nameOffset: Int = 0

    /**
     * firstKey and thirdKey are folded into the round sums; secondKey and fourthKey go as the
     * fourth argument to the reflected round method.
     */
    private var secondKey = '\u0000'

    private var thirdKey = '\u0000'

    private var firstKey = '\u0000'

    private var fourthKey = '\u0000'

    /**
     * Only read in decode; it stays 0, so decode's parity check always sees 93.
     */
    private var branchCounter: Int = 0

    private var branchIndex: Int = 0

    private var invokeCounter: Int = 0

    private var invokeIndex: Int = 0

    /**
     * initNameData and initKeys must run here because decode and buildMethodName read their fields
     * without checking.
     */
    init {
        initNameData()
        branchCounter = 0
        branchIndex = 1
        invokeCounter = 0
        invokeIndex = 1
        initKeys()
        // i is 0 + 107, so invokeIndex becomes 107; the parity result is discarded.
        val i = invokeCounter + 107
        invokeIndex = i % 128
        i % 2
    }

    private fun initKeys() {
        thirdKey = '\u3d19'
        fourthKey = '\uef8c'
        firstKey = '\u7335'
        secondKey = '\udfef'
    }

    // Decodes a string in two-character blocks over 16 rounds; each round step is a method looked up by reflection.
    private fun decode(s: String?, length: Int, os: Array<Any?>) {
        // With counter at 0, next is 93, which is odd, so the decoding branch runs; an even value
        // would reach the NullPointerException at the end.
        val counter = branchCounter
        val next = counter + 93
        branchIndex = next % 128
        if (next % 2 != 0) {
            // A null input leaves chars null, so the `!!` below throws NullPointerException.
            val chars: CharArray? = if (s != null) {
                val shifted = counter + 53
                branchIndex = shifted % 128
                shifted % 2
                s.toCharArray()
            } else {
                null
            }
            val source = chars!!
            // Used only as a holder whose position field marks the current block; this loop never
            // changes position, so progress depends on the reflected call made after each block.
            val state = AutoFitTextureView()
            val result = CharArray(source.size)
            state.position = 0
            val block = CharArray(2)
            while (true) {
                var index = state.position
                // Two chars are read per block, so an odd-length input indexes past the end and
                // throws ArrayIndexOutOfBoundsException.
                if (index >= source.size) {
                    break
                }
                block[0] = source[index]
                index++
                block[1] = source[index]
                // sum is a plain Int, not masked to 16 bits: it goes 58224, then 17721, then
                // -22782, falling by 40503 for each of the 16 rounds.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The left half, the running sum and firstKey (xored with a fixed constant and
                    // cut to a char) combine into the second argument of the round method.
                    val mixed = (left.code + sum) xor
                            ((left.code shl 4) + (firstKey.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val key = secondKey
                    val cache = MethodRegistry.cache
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // The same cache id serves both half-steps, so a method resolved here is
                        // reused below. On a miss, the class is loaded through the registry and a
                        // static method taking four ints is resolved and stored.
                        var method = cache[168141071]
                        if (method == null) {
                            val owner = MethodRegistry.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 2626,
                                (AndroidCharacter.getMirror('0').code - 48).toChar(),
                                44 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>
                            val flag: Byte = 1
                            val zero = (flag - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            buildMethodName(flag.toInt(), zero.toShort(), zero.toInt(), names)
                            val name = names[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        // The receiver is null, so the resolved method must be static; its result
                        // must box to Char or the cast throws.
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so the target's own exception
                        // propagates; a throwable with no cause is rethrown unchanged.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The right half is replaced first, and the new value feeds the second
                    // half-step that updates the left half.
                    block[1] = charValue
                    val first = block[0]
                    val mixedBack = (charValue.code + sum) xor
                            ((charValue.code shl 4) + (thirdKey.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    val shiftedBack = charValue.code ushr 5
                    val keyBack = fourthKey
                    val charValueBack: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyBack.code
                        args[2] = shiftedBack
                        args[1] = mixedBack
                        args[0] = first.code
                        var method = cache[168141071]
                        if (method == null) {
                            val offset = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2626
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = MethodRegistry.loadClass(
                                offset,
                                ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                                44 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val flag: Byte = 1
                            val zero = (flag - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            buildMethodName(flag.toInt(), zero.toShort(), zero.toInt(), names)
                            val name = names[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name, intType, intType, intType, intType)
                            cache[168141071] = method
                        }
                        charValueBack = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[0] = charValueBack
                    sum -= 40503
                    round++
                }
                val target = state.position
                // The finished block is written at the same index it was read from, so the output
                // keeps the input's layout.
                result[target] = block[0]
                result[target + 1] = block[1]
                try {
                    // Passes the state object as both arguments to a static two-Object method
                    // cached under its own id; this is what moves position on to the next block.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val registry = MethodRegistry.cache
                    var method = registry[556649694]
                    if (method == null) {
                        val owner = MethodRegistry.loadClass(
                            TextUtils.indexOf("", "", 0) + 545,
                            (-1 - MotionEvent.axisFromString("")).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 53
                        ) as Class<*>
                        val flag: Byte = 0
                        val same: Byte = flag
                        val names = arrayOfNulls<Any>(1)
                        buildMethodName(flag.toInt(), same.toShort(), same.toInt(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        registry[556649694] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // length may cut the result short; a length larger than the result size makes the
            // String constructor throw.
            os[0] = String(result, 0, length)
            return
        }
        throw NullPointerException()
    }

    private fun createInjection(): CaptureInjection {
        // The container lookup is the only success path; a null result always ends in an
        // exception.
        val dependency = DependencyContainer.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureInjection(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        // MeasureSpec.getMode(0) is 0, so length is 28.
        val length = View.MeasureSpec.getMode(0) + 28
        val decoded = arrayOfNulls<Any>(1)
        decode("", length, decoded)
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    /**
     * The counter updates around createInjection do not affect the returned injection.
     */
    override fun invoke(): CaptureInjection {
        val i = invokeIndex + 93
        invokeCounter = i % 128
        i % 2
        val injection = createInjection()
        val i2 = invokeIndex + 21
        invokeCounter = i2 % 128
        i2 % 2
        return injection
    }

    // Builds a reflective method name from the byte table.
    private fun buildMethodName(i: Int, s: Short, i1: Int, os: Array<Any?>) {
        val size = i1 * 3 + 1
        val bytes = nameBytes
        var index = 4 - s * 3
        var value = i * 2 + 117
        val out = ByteArray(size)
        val last = size - 1
        var pos: Int
        // On a null table the first byte becomes index + last; any name longer than one byte would
        // then dereference the null table.
        if (bytes == null) {
            value = index + last
            index++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            out[pos] = value.toByte()
            if (pos == last) {
                // Each byte is masked to 0..255 before becoming a char, so negative bytes map to
                // the upper half rather than to negative codes.
                os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                return
            }
            pos++
            value += bytes!![index]
            index++
        }
    }

    private fun initNameData() {
        nameBytes = byteArrayOf()
        nameOffset = 166
    }
}
