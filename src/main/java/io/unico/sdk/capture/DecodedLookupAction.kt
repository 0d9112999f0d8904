/*
 * Supplies a CaptureService by taking the registered CaptureServiceImpl from ServiceLocator and
 * casting it, or by throwing NotImplementedError when none is registered. The object is itself a
 * no-argument function, so invoke is the entry point and it hands off to decodeKeyValue.
 * Initialisation fills the byte table, the counters and the seed before any call. The counters are
 * stepped modulo 128 on each path, and their parity picks which branch runs. decryptString
 * converts characters through methods loaded by reflection and cached in
 * ReflectiveLoader.methodCache, and decodeSegment builds the names used to look those methods up.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader

/**
 * Resolves [CaptureService] to the registered [CaptureServiceImpl].
 */
internal object DecodedLookupAction : () -> CaptureService {
    /**
     * Set by initDecodeTables and read by decodeSegment, which takes a different starting value
     * when this is null.
     */
    private var decodeBytes: ByteArray? = null
    private var decodeKey: Int = 0
    /**
     * XORed with a fixed constant in decryptString to mix each converted character; set once by
     * initSeed.
     */
    private var seed: Long = 0L
    /**
     * Each counter is written as a non-negative sum modulo 128, so it stays within 0..127.
     * counterB is only ever set to 1 here.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var counterC: Int = 0
    private var counterD: Int = 0

    init {
        initDecodeTables()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initSeed()
        // With counterD at 1, step is 24, so counterC becomes 24; 24 is even, so the check passes
        // and no exception is thrown.
        val step = counterD + 23
        counterC = step % 128
        if ((if (step % 2 == 0) 1 else 0) != 1) {
            throw NullPointerException()
        }
    }

    // region private

    /**
     * Decodes an obfuscated string with the given key; the result is written to out[0].
     */
    private fun decryptString(encrypted: String, key: Int, out: Array<Any?>) {
        // counterB stays at 1, so entry is 30 and counterA becomes 30.
        val entry = counterB + 29
        counterA = entry % 128
        val entryParity = entry % 2
        // Runs in two phases. The first fills mixed with one long per input character, and the
        // second narrows each long back to a char.
        val chars: CharArray = encrypted.toCharArray()
        val state = CipherState()
        state.key = key
        val length = chars.size
        val mixed = LongArray(length)
        state.index = 0
        val setup = counterB + 89
        counterA = setup % 128
        val setupParity = setup % 2
        // Nothing in this method increments state.index. Each loop ends only after the reflected
        // two-argument call has moved the index past chars.size.
        while (true) {
            val index = state.index
            // This is true once index >= chars.size, which switches to the output phase. An empty
            // input therefore goes straight to that phase with a zero-length result.
            if ((if (index < chars.size) 0 else 1) == 1) {
                val result = CharArray(length)
                state.index = 0
                while (true) {
                    val position = state.index
                    if (position >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    // Only the low 16 bits of each mixed value survive toInt().toChar().
                    result[position] = mixed[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectiveLoader.methodCache
                        // Methods are cached under fixed int keys, so the class load and the name
                        // lookup happen only on the first miss.
                        var method = cache[-682507279]
                        if (method == null) {
                            val loaded = ReflectiveLoader.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1033,
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 35043).toChar(),
                                108 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            val high = 1.toByte()
                            val low = (-high).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Produces the method name passed to getMethod; the signature looked
                            // up here is (Any, Any).
                            decodeSegment(high.toShort(), low.toInt(), (low + 1).toByte().toShort(), name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        // Method.invoke wraps any failure in InvocationTargetException. Rethrowing
                        // the cause lets callers see the exception raised by the called method
                        // itself.
                        throw e.cause ?: e
                    }
                    val next = counterB + 61
                    counterA = next % 128
                    val nextParity = next % 2
                }
            }
            // Because counterB is always 1, step is 104, which is even, so the selector yields 79
            // and this branch runs.
            val step = counterB + 103
            counterA = step % 128
            if ((if (step % 2 != 0) 19 else 79) != 19) {
                val c = chars[index]
                val cache = ReflectiveLoader.methodCache
                // Resolves a static method with the signature (Int, Any, Any) that returns Long,
                // and calls it with the character code and the shared state twice.
                val value: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    var method = cache[-36932451]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loaded = ReflectiveLoader.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2063,
                            ((android.os.Process.myPid() shr 22) + 12642).toChar(),
                            92 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val zero = 0.toByte()
                        val low = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSegment(zero.toShort(), low.toInt(), (low + 1).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                        cache[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The first branch combines the converted value by XOR, and the second branch at
                // the subtraction below uses subtraction, each with the same seed-derived mask.
                mixed[index] = value xor (seed xor 0x825e8db4d170438cuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = cache[-682507279]
                    if (method == null) {
                        val first = 1033 - View.resolveSizeAndState(0, 0, 0)
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val loaded = ReflectiveLoader.loadClass(
                            first,
                            (35044 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                            60 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        val high = 1.toByte()
                        val low = (-high).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSegment(high.toShort(), low.toInt(), (low + 1).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                    // The loop restarts and re-reads state.index, which the reflected call is
                    // expected to have changed.
                    continue
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val c = chars[index]
                val cache = ReflectiveLoader.methodCache
                val value: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    var method = cache[-36932451]
                    if (method == null) {
                        val first = KeyEvent.getDeadChar(0, 0) + 2064
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loaded = ReflectiveLoader.loadClass(
                            first,
                            (12643 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            92 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val zero = 0.toByte()
                        val low = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSegment(zero.toShort(), low.toInt(), (low + 1).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                        cache[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // This uses subtraction where the first branch uses XOR, with the same mask.
                mixed[index] = value - (seed xor 0x825e8db4d170438cuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = cache[-682507279]
                    if (method == null) {
                        val loaded = ReflectiveLoader.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 1033,
                            (Drawable.resolveOpacity(0, 0) + 35043).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 61
                        ) as Class<*>
                        val high = 1.toByte()
                        val low = (-high).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSegment(high.toShort(), low.toInt(), (low + 1).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    // endregion

    fun initSeed() {
        // The seed is fixed, so every decryptString call mixes with the same mask.
        seed = 8944274134694786996L
    }

    /**
     * counterD is odd after initialisation and after each successful decodeKeyValue. Adding 35
     * then gives an even step, so the selector yields 53 and the result is returned. For example,
     * from counterD 1, step is 36.
     */
    override fun invoke(): CaptureService {
        val step = counterD + 35
        counterC = step % 128
        // counterC is set from step, which is even on this path, so counterC also stays even
        // because 128 is even.
        if ((if (step % 2 != 0) 93 else 53) == 53) {
            return decodeKeyValue()
        }
        decodeKeyValue()
        throw NullPointerException()
    }

    fun decodeKeyValue(): CaptureService {
        // A null result means no CaptureServiceImpl is registered, and this method then falls
        // through to the error path.
        val service: Any? = ServiceLocator.get(CaptureServiceImpl::class)
        if ((if (service != null) 0 else 1) == 0) {
            // With counterC even, counterC + 95 is odd, so the selector yields 85 and the cast
            // result is returned. For example, 24 + 95 = 119 gives counterD 119, which keeps
            // counterD odd for the next invoke.
            var step = counterC
            val next = step + 65
            counterD = next % 128
            val nextParity = next % 2
            step += 95
            counterD = step % 128
            if ((if (step % 2 == 0) 63 else 85) == 85) {
                return service as CaptureServiceImpl
            }
            throw NullPointerException()
        }
        // The error message is the class's simple name followed by the text decoded by
        // decryptString.
        val simpleName = CaptureServiceImpl::class.simpleName
        val key = (ViewConfiguration.getFadingEdgeLength() shr 16) + 62207
        val message = arrayOfNulls<Any>(1)
        // The key is computed from the fading edge length shifted right by 16, plus 62207.
        decryptString("", key, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Builds a method name from the byte table; the result is written to out[0].
     */
    private fun decodeSegment(base: Short, offset: Int, size: Short, out: Array<Any?>) {
        // Callers pass size 0, which makes count 1 and last 0. The loop therefore stores only the
        // starting value and then returns.
        val count = size * 4 + 1
        // The starting value is 115 minus base, so base 1 and base 0 give different first bytes.
        var value = 115 - base
        var position = offset + 4
        val data = decodeBytes
        val buffer = ByteArray(count)
        val last = count - 1
        var index: Int
        // When the table is null, the starting value is replaced with position minus last.
        // initDecodeTables sets a non-null array, so after initialisation the first formula
        // applies.
        if (data == null) {
            value = position + -last
            index = 0
        } else {
            index = 0
        }
        // Each pass stores the current value, and later values are built by subtracting table
        // bytes read at an advancing position.
        while (true) {
            position++
            buffer[index] = value.toByte()
            if (index == last) {
                // Masking with 0xff maps each byte to a char in 0..255 instead of sign-extending
                // it to a negative code.
                out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value += -data!![position]
        }
    }

    /**
     * Runs first in init, so decodeBytes is non-null before any call to decodeSegment.
     */
    fun initDecodeTables() {
        decodeBytes = byteArrayOf()
        decodeKey = 244
    }
}
