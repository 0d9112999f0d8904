/*
 * Supplies an AutofillType on demand: invoke calls create, which asks DependencyResolver for an
 * AutofillDependency instance and wraps it in DefaultAutofillType. If no instance is registered,
 * create decodes a message with decryptString and throws NotImplementedError. The init block fills
 * encodedBytes and the four seed characters, which decryptString and decodeBytes read.
 * decryptString pushes character pairs through 16 rounds of a round method and an advance method
 * found by reflection. decodeBytes builds those method names, and ReflectionCache.methodCache
 * keeps each Method after its first lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ServiceLocator as DependencyResolver
import io.unico.sdk.capture.getAutofillType as AutofillType
import io.unico.sdk.capture.isFocusable as AutofillDependency
import io.unico.sdk.capture.setStateDescription as DefaultAutofillType

internal object AutofillTypeProvider : () -> AutofillType {
    private var keyMask = 0

    /**
     * Read by decodeBytes; initTables sets it to a non-null empty array, so decodeBytes skips its
     * null branch.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Seeds A and C are xored with a fixed constant to form the shift terms of the modifiers.
     * Seeds B and D are passed as is to the reflected round method.
     */
    private var encodedSeedA = '\u0000'

    private var encodedSeedB = '\u0000'

    private var encodedSeedC = '\u0000'

    private var encodedSeedD = '\u0000'

    /**
     * Updated inside decryptString and kept in 0..127 by % 128; their parity picks branches there.
     */
    private var rotationA = 0

    private var rotationB = 1

    /**
     * Updated in init and invoke and kept below 128; create's result does not depend on them.
     */
    private var toggleA = 0

    private var toggleB = 1

    init {
        initTables()
        setEncodedChars()
        // toggleA is still 0 here, so check is 121, which is odd, so the throw is skipped and
        // toggleB becomes 121.
        val check = toggleA + 121
        toggleB = check % 128
        if (check % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Decrypts a protected string in two-character blocks over 16 rounds; the round
    // functions are resolved reflectively and cached.
    private fun decryptString(
        s: String?,
        length: Int,
        os: Array<Any?>
    ) {
        // An odd rotationA + 121 converts s, an even one throws. On the first call rotationA is 0,
        // so check is 121 and s is converted.
        val check = rotationA + 121
        rotationB = check % 128
        val chars: CharArray?
        if (check % 2 != 0) {
            chars = s?.toCharArray()
        } else {
            throw ArithmeticException("/ by zero")
        }
        val state = BlockDecoderState()
        // Each block writes two slots, index and index + 1, so the input is read as character
        // pairs.
        val out = CharArray(chars!!.size)
        state.index = 0
        val block = CharArray(2)

        // Nothing in this loop increments state.index directly; only the reflected advance call at
        // the end of each pass moves it, so that call ends the loop.
        while (state.index < chars.size) {
            var blockIndex = state.index
            // The parity of rotationB + 9 picks how the block is loaded. Odd fills only block[1]
            // from chars[blockIndex] (shl 0 leaves the index unchanged); even loads block[0] and
            // block[1] from two consecutive positions.
            val step = rotationB + 9
            rotationA = step % 128
            // Reset for every block and lowered by 40503 after each round, so the rounds see
            // 58224, 17721, -22782 and so on.
            var keyState = 58224
            if (step % 2 != 0) {
                block[1] = chars[blockIndex]
                block[1] = chars[blockIndex shl 0]
            } else {
                block[0] = chars[blockIndex]
                blockIndex++
                block[1] = chars[blockIndex]
            }

            var rounds = 16
            while (rounds-- > 0) {
                val right: Char = block[1]
                val left: Char = block[0]
                // toInt().toChar() keeps the low 16 bits of the seed-C term before it is added to
                // left shl 4; the sum is xored with left + keyState.
                val firstModifier = (left.code + keyState) xor
                        ((left.code shl 4) + (encodedSeedC.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                val firstShift = left.code ushr 5
                val seedD = encodedSeedD
                val cache = ReflectionCache.methodCache
                // On a cache miss, loads the owner class from platform-derived arguments and gets
                // the name from decodeBytes. It then looks up a method taking four ints and caches
                // it under 168141071. The method is invoked with a null receiver, so it must be
                // static.
                val mixedRight = try {
                    var method = cache[168141071]
                    if (method == null) {
                        val classId = 2626 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val classKey = View.resolveSize(0, 0).toChar()
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            45 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        val high = 0.toByte()
                        val low = high
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(high.toShort(), low.toInt(), low, nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[168141071] = method
                    }
                    (method as Method).invoke(null, right.code, firstModifier, firstShift, seedD.code) as Char
                } catch (e: Throwable) {
                    // Rethrows the wrapped cause, so callers see the round method's own exception
                    // instead of the reflective wrapper.
                    throw e.cause ?: e
                }
                // The new right half feeds the second half-round, which mixes it into the left
                // half.
                block[1] = mixedRight
                val leftValue = block[0]
                val secondModifier = (mixedRight.code + keyState) xor
                        ((mixedRight.code shl 4) + (encodedSeedA.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                val secondShift = mixedRight.code ushr 5
                val seedB = encodedSeedB
                val mixedLeft = try {
                    // Uses the same cache key as the first half-round, so both halves run the same
                    // method and the slot filled first serves both.
                    var method = cache[168141071]
                    if (method == null) {
                        val classId = 2626 - (android.os.Process.myPid() shr 22)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            AndroidCharacter.getMirror('0').code - 4
                        ) as Class<*>
                        val high = 0.toByte()
                        val low = high
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(high.toShort(), low.toInt(), low, nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                        cache[168141071] = method
                    }
                    (method as Method).invoke(null, leftValue.code, secondModifier, secondShift, seedB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = mixedLeft
                keyState -= 40503
            }

            // Both halves are stored only after all 16 rounds have run.
            val outIndex = state.index
            out[outIndex] = block[0]
            out[outIndex + 1] = block[1]
            // Advances the decoder state to the next block
            try {
                val cache = ReflectionCache.methodCache
                // The advance method is cached under its own key and takes two Object parameters;
                // state is passed for both.
                var method = cache[556649694]
                if (method == null) {
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val owner = ReflectionCache.loadClass(
                        (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 544,
                        (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                        53 - Color.blue(0)
                    ) as Class<*>
                    val high = 0.toByte()
                    val low = high
                    val nameOut = arrayOfNulls<Any>(1)
                    // A seed of 1 here, against 0 for the round lookups, lowers the first byte
                    // decodeBytes writes by 2.
                    decodeBytes(high.toShort(), low.toInt(), (low + 1).toByte(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[556649694] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first length characters form the result, so length must not exceed out.size, or
        // the String constructor throws.
        os[0] = String(out, 0, length)
    }

    fun setEncodedChars() {
        this.encodedSeedA = '\u138e'

        this.encodedSeedB = '\u820f'

        this.encodedSeedC = '\uabcb'

        this.encodedSeedD = '\u102c'
    }

    /**
     * The toggle updates around create do not affect the returned value.
     */
    override fun invoke(): AutofillType {
        toggleA = (toggleB + 39) % 128
        val type = create()
        toggleA = (toggleB + 23) % 128
        return type
    }

    fun create(): AutofillType {
        val instance = DependencyResolver.findInstance(AutofillDependency::class)
        if (instance != null) {
            return DefaultAutofillType(instance as AutofillDependency)
        }
        val simpleName = AutofillDependency::class.simpleName
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) yields 0.0f, so the sign term is 0 and length is 28.
        val length = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 28
        val out = arrayOfNulls<Any>(1)
        decryptString("",
                length, out)
        // The message is the dependency's simple name followed by the interned decoded text.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a reflective method name from the encoded byte table.
    private fun decodeBytes(count: Short, offset: Int, seed: Byte, os: Array<Any?>) {
        // The first byte is 119 minus twice seed, and each later byte adds the next table delta.
        // With count 0, as every caller here passes, length is 1 and the loop returns after one
        // byte without reading the table.
        val length = count * 3 + 1
        var value = 119 - seed * 2
        val table = encodedBytes
        var source = 4 - offset * 4
        val out = ByteArray(length)
        var position = -1
        val last = length - 1
        // With no table, the first byte becomes last + start and reading starts one position
        // later.
        if (table == null) {
            val start = source
            source++
            value = last + start
        }
        while (true) {
            position++
            out[position] = value.toByte()
            if (position == last) {
                // ISO_8859_1 maps each byte to one char, so negative bytes become chars 128..255.
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![source]
            source++
            value += delta
        }
    }

    fun initTables() {
        this.encodedBytes = byteArrayOf()
        this.keyMask = 163
    }
}
