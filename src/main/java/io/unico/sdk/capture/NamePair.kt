/*
 * Pairs a session name with an inference name and gives them value-style access through
 * component1, component2, equals, hashCode and toString. Each of those methods first advances
 * counters kept in the companion object: it takes a sum modulo 128, and the parity of that sum
 * picks a branch. Results and exceptions therefore depend on the order of earlier calls on any
 * NamePair. toString builds its separators through decryptString, which resolves two methods by
 * reflection, caches them in ReflectionCache.methodCache and drives them with one CipherState per
 * call. decodeStringBytes supplies the reflective method names from keyBytes and keyOffset, both
 * set once when the companion initializes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both names are stored as given and read directly by the comparison, hashing and string methods;
 * neither is checked for emptiness.
 */
class NamePair(
    private val sessionName: String,
    private val inferenceName: String
)
{
    companion object
    {
        // Byte source for decodeStringBytes; it is private and assigned only in initKey, which
        // runs from the companion's init block before any decoding can happen.
        private var keyBytes: ByteArray? = null
        // Only its lowest bit is used: decryptString turns keyOffset and 1 into the off argument
        // of decodeStringBytes, so with 167 that byte is 1 and the derived lenDelta and shift
        // bytes are 0.
        private var keyOffset: Int = 0
        // counterA and counterB hand a running value back and forth in decryptString; each step
        // adds a constant, stores the sum modulo 128 in the other one and checks its parity.
        // Starting from 0, the first call computes 75, which is odd, so decoding proceeds.
        private var counterA: Int = 0
        private var counterB: Int = 1
        // stateIndex and toggleIndex play the same role for the instance methods and, living in
        // the companion, are shared by every NamePair.
        private var stateIndex: Int = 0
        private var toggleIndex: Int = 1
        // Base of the mask XORed into each value in decryptString; the two branches derive their
        // masks from it with different fixed operands.
        private var xorSeed: Long = -5539397194614019738L

        // Runs when the companion is first initialized, so keyBytes and keyOffset are set before
        // toString can reach decryptString.
        init {
            initKey()
        }

        private fun initKey()
        {
            keyBytes = ByteArray(0)
            keyOffset = 167
        }

        // Builds a reflective member name from keyBytes; each byte maps to one char.
        private fun decodeStringBytes(off: Byte, lenDelta: Short, shift: Byte): String
        {
            // The output length is always odd: shift 0 gives one byte, shift 1 gives three.
            val length: Int = shift * 2 + 1
            // key is the read position in keyBytes; lenDelta 0 starts it at 4.
            var key: Int = 4 - lenDelta * 4
            val bytes = keyBytes
            // a holds the current byte value; each loop step writes it and then subtracts the next
            // key byte from it.
            var a: Int = off + 114
            val buffer: ByteArray = ByteArray(length)
            var i = -1
            val j = length - 1

            // Only when keyBytes is null do the first value and start position come from the
            // length instead of from off.
            if (bytes == null)
            {
                a = -key + j
                key++
                i = -1
            }

            while (true)
            {
                i++
                buffer[i] = a.toByte()
                // Returns once buffer is full; with length 1 this happens on the first pass,
                // before keyBytes is indexed at all. That is the case for every call in
                // decryptString, since they all pass shift 0.
                if (i == j)
                {
                    // Masking with 0xFF maps each signed byte to a char in the 0..255 range rather
                    // than to a negative code.
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
                }
                // Non-null is asserted here; for lengths above 1, keyBytes must hold enough bytes
                // from index key onward, or this throws.
                val next = bytes!![key]
                key++
                a = -next + a
            }
        }

        // Decodes the input through reflectively loaded methods; the step method advances state.index.
        private fun decryptString(input: String, seed: Int): String
        {
            // Parity gate: an odd sum runs the decode, and an even one falls through to the
            // NullPointerException at the end.
            val start = counterA + 75
            counterB = start % 128
            if (start % 2 != 0)
            {
                val temp = input.toCharArray()
                // state carries the seed and the read position; the step method reached through
                // cache key -682507279 is what moves state.index, so both while loops end only
                // through it.
                val state = CipherState()
                state.seed = seed
                val length = temp.size
                // Holds one masked Long per input char between the two passes.
                val charArray = LongArray(length)
                state.index = 0

                while (state.index < temp.size)
                {
                    val count = state.index
                    // Each character picks its branch from the parity of counterB + 61; both
                    // branches make the same two calls and differ only in how the mask and the
                    // class arguments are formed.
                    val branch = counterB + 61
                    counterA = branch % 128
                    if (branch % 2 != 0)
                    {
                        val value: Long = try
                        {
                            val args = arrayOf<Any?>(temp[count].code, state, state)
                            val cache = ReflectionCache.methodCache
                            // The transform method is looked up once under this key and reused for
                            // every later character and call.
                            var method: Any? = cache[-36932451]
                            if (method == null)
                            {
                                val maxVolume = AudioTrack.getMaxVolume()
                                // The class arguments are built from platform values folded into
                                // small offsets by sign tests and shifts.
                                val cls = ReflectionCache.resolveClass(
                                    2065 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (12642 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                    92 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                ) as Class<*>
                                // These bytes make decodeStringBytes return a one-character method
                                // name.
                                val b = (keyOffset and 1).toByte()
                                val b1 = (b - 1).toByte()
                                method = cls.getMethod(
                                    decodeStringBytes(b, b1.toShort(), b1),
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-36932451] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        }
                        catch (e: Throwable)
                        {
                            // Reflection wraps failures of the invoked method in an exception
                            // whose cause is the original error; rethrowing the cause surfaces
                            // that error instead of the wrapper.
                            throw e.cause ?: e
                        }
                        // Mask derived from xorSeed by subtraction.
                        charArray[count] = value xor (xorSeed - -9052642393220693108L)

                        // Step call, which advances state before the next character.
                        try
                        {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-682507279]
                            if (method == null)
                            {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val first = (if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) + 1032
                                val second = (TextUtils.indexOf("", '0', 0, 0) + 35044).toChar()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.resolveClass(
                                    first,
                                    second,
                                    (if (zoomControlsTimeout < 0L) -1
                                        else if (zoomControlsTimeout == 0L) 0 else 1) + 59
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(
                                    decodeStringBytes(b, b1.toShort(), b1),
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-682507279] = method
                            }
                            (method as Method).invoke(null, *args)
                        }
                        catch (e: Throwable)
                        {
                            throw e.cause ?: e
                        }
                    }
                    else
                    {
                        val value: Long = try
                        {
                            val args = arrayOf<Any?>(temp[count].code, state, state)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-36932451]
                            if (method == null)
                            {
                                val first = Drawable.resolveOpacity(0, 0) + 2064
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.resolveClass(
                                    first,
                                    (12643 - (if (zoomControlsTimeout < 0L) -1
                                        else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                    92 - KeyEvent.keyCodeFromString("")
                                ) as Class<*>
                                val b = (keyOffset and 1).toByte()
                                val b1 = (b - 1).toByte()
                                method = cls.getMethod(
                                    decodeStringBytes(b, b1.toShort(), b1),
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-36932451] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        }
                        catch (e: Throwable)
                        {
                            throw e.cause ?: e
                        }
                        // Mask derived from xorSeed by XOR with a fixed operand.
                        charArray[count] = value xor (xorSeed xor 0x825E8DB4D170438CuL.toLong())

                        try
                        {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-682507279]
                            if (method == null)
                            {
                                val cls = ReflectionCache.resolveClass(
                                    1033 - (ViewConfiguration.getTapTimeout() shr 16),
                                    (35043 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                    59 - TextUtils.indexOf("", '0', 0)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(
                                    decodeStringBytes(b, b1.toShort(), b1),
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-682507279] = method
                            }
                            (method as Method).invoke(null, *args)
                        }
                        catch (e: Throwable)
                        {
                            throw e.cause ?: e
                        }
                    }
                    val next = counterA + 63
                    counterB = next % 128
                }

                // Second pass turns each Long into a char, keeping its low 16 bits through
                // toInt().toChar(), and steps state after each one.
                val output = CharArray(length)
                state.index = 0
                while (true)
                {
                    val count = state.index
                    // The only normal return, reached once state.index has moved past the last
                    // input char.
                    if (count >= temp.size)
                    {
                        return String(output)
                    }
                    val branch = counterB + 17
                    counterA = branch % 128
                    // The even branch writes the char, steps, updates counterB and continues; the
                    // odd branch writes and steps but then throws.
                    if (branch % 2 == 0)
                    {
                        output[count] = charArray[count].toInt().toChar()
                        try
                        {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-682507279]
                            if (method == null)
                            {
                                val first = 1033 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val second = (35091 - AndroidCharacter.getMirror('0').code).toChar()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ReflectionCache.resolveClass(
                                    first,
                                    second,
                                    60 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(
                                    decodeStringBytes(b, b1.toShort(), b1),
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-682507279] = method
                            }
                            (method as Method).invoke(null, *args)
                        }
                        catch (e: Throwable)
                        {
                            throw e.cause ?: e
                        }
                        val next = counterA + 67
                        counterB = next % 128
                        continue
                    }
                    output[count] = charArray[count].toInt().toChar()
                    try
                    {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-682507279]
                        if (method == null)
                        {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.resolveClass(
                                1032 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (Drawable.resolveOpacity(0, 0) + 35043).toChar(),
                                (android.os.Process.myTid() shr 22) + 60
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            method = cls.getMethod(
                                decodeStringBytes(b, b1.toShort(), b1),
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    }
                    catch (e: Throwable)
                    {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
            }
            // Reached when the parity gate at entry was even.
            throw NullPointerException()
        }
    }

    fun component1(): String
    {
        // Example: toggleIndex 1 gives 30, which is even, so stateIndex becomes 30 and sessionName
        // is returned; an odd sum throws ArithmeticException instead.
        val previousValue: Int = toggleIndex + 29
        stateIndex = previousValue % 128
        val value = sessionName
        if (previousValue % 2 != 0)
        {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    fun component2(): String
    {
        // Never throws; from stateIndex 0 it sets toggleIndex to 43 and stateIndex to 110.
        val previousValue: Int = stateIndex + 43
        val updatedValue: Int = previousValue % 128
        toggleIndex = updatedValue
        val value = inferenceName
        stateIndex = (updatedValue + 67) % 128
        return value
    }

    override fun equals(other: Any?): Boolean
    {
        val previousValue: Int = toggleIndex + 5
        var updatedValue: Int = previousValue % 128
        stateIndex = updatedValue
        var result = true
        // Distinct objects are compared field by field with String equality, and a non-NamePair is
        // unequal; the counter checks below run only for identical references.
        if (this !== other)
        {
            if (other is NamePair)
            {
                if (sessionName != other.sessionName)
                {
                    return false
                }
                if (inferenceName != other.inferenceName)
                {
                    return false
                }
                return true
            }
            return false
        }
        // next and updatedValue + 57 both have the opposite parity of updatedValue, so result is
        // cleared only on the path that later throws. An identical reference therefore yields true
        // or a NullPointerException. Example: toggleIndex 1 gives updatedValue 6 and next 13,
        // which is odd; then 63, also odd, so true is returned.
        val next = updatedValue + 7
        toggleIndex = next % 128
        if (next % 2 == 0)
        {
            result = false
        }
        updatedValue += 57
        toggleIndex = updatedValue % 128
        if (updatedValue % 2 != 0)
        {
            return result
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int
    {
        val previousValue: Int = stateIndex + 3
        toggleIndex = previousValue % 128

        // An odd sum uses the usual 31 * h1 + h2 combination; from stateIndex 0 the sum is 3, so
        // this branch is taken. Which formula applies depends on stateIndex, so two calls on the
        // same pair can return different values.
        return if (previousValue % 2 != 0) {
            val hash: Int = sessionName.hashCode()
            hash * 31 + inferenceName.hashCode()
        } else {
            val hash: Int = sessionName.hashCode()
            // An even sum shifts (h1 + 116) left by h2; Kotlin's shl uses only the low five bits
            // of the shift count, and the product wraps within Int.
            val result: Int = hash + 116

            val shiftValue: Int = inferenceName.hashCode()
            result shl shiftValue
        }
    }

    override fun toString(): String
    {
        // Both separators come from decryptString with seeds computed from platform calls;
        // intern() returns the pooled instance of each string.
        val left: String = decryptString("", 57972 - KeyEvent.getModifierMetaStateMask().toByte()).intern()
        val right: String = decryptString("", 36571 - Color.red(0)).intern()
        val result = left + sessionName + right + inferenceName + ""
        // An odd sum returns the joined text, and an even one throws NullPointerException.
        val next = stateIndex + 93
        toggleIndex = next % 128
        if (next % 2 != 0)
        {
            return result
        }
        throw NullPointerException()
    }
}
