/*
 * Supplies a ComponentHolder for the RegisteredComponent held by the service registry, and throws
 * NotImplementedError when the registry has none. The error message is the component's simple name
 * followed by text that decryptString builds, one character per loop pass. Each pass calls three
 * static methods that are found by reflection, kept in ReflectionCache.methodCache under fixed
 * integer keys, and named by strings from decodeBytes. The init block has to fill byteTable and
 * the key fields before decryptString reads them.
 */
package io.unico.sdk.capture

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as InstanceRegistry

/**
 * Because the object is a no-argument function type, callers get the holder by calling it, and the
 * declared result type is Any.
 */
internal object ReflectiveFactoryLambda : () -> Any {

    /**
     * The three key fields are set in initKeys, and each is mixed with the same mask for every
     * output character.
     */
    private var xorLong: Long = 0
    private var xorInt: Int = 0
    private var xorChar: Char = 0.toChar()
    /**
     * decodeBytes reads byteTable from its second output byte onward, and decryptString uses the
     * low three bits of tableSeed to pick arguments for decodeBytes.
     */
    private var byteTable: ByteArray? = null
    private var tableSeed: Int = 0

    /**
     * These counters change only by adding a constant and taking the result mod 128, and the
     * parity of the sum picks a branch.
     */
    private var stateIndex: Int = 0
    private var stateCounter: Int = 1
    private var flagState: Int = 0
    private var flagBase: Int = 1

    /**
     * initByteTable runs before initKeys here, and both run before any call to invoke or
     * decryptString.
     */
    init {
        tableSeed = 0
        initByteTable()
        stateIndex = 0
        stateCounter = 1
        flagState = 0
        flagBase = 1
        initKeys()
        val n = flagBase + 37
        flagState = n % 128
    }

    override fun invoke(): Any {
        val r = flagBase + 87
        flagState = r % 128
        val params: ComponentHolder
        if (r % 2 == 0) {
            params = createParams()
        } else {
            params = createParams()
            68 / 0
        }
        return params
    }

    /**
     * Returns at once when the registry has a RegisteredComponent, so decryption runs only when
     * the lookup misses.
     */
    fun createParams(): ComponentHolder {
        val found = InstanceRegistry.findInstance(RegisteredComponent::class)
        if (found != null) {
            return ComponentHolder(found as RegisteredComponent)
        }
        val simpleName = RegisteredComponent::class.simpleName
        // The offset and seed character come from platform calls whose results are shifted or
        // subtracted from a constant.
        val offset = ViewConfiguration.getTapTimeout() shr 16
        val seedChar = (51571 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val out = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", offset, "", seedChar, "", out)
        // intern returns the pooled copy of the decoded suffix before it is added to the message.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    fun initKeys() {
        xorLong = -6129937771644565400L
        xorInt = 840912310
        xorChar = 18536.toChar()
    }

    fun initByteTable() {
        byteTable = byteArrayOf()
        tableSeed = 250
    }

    // Builds a string byte by byte, each byte adding the next table entry to the running value.
    private fun decodeBytes(base: Int, start: Short, lengthSeed: Byte, out: Array<Any?>) {
        // The output length is 1 - lengthSeed * 3, so a lengthSeed of 0 gives one byte and -1
        // gives four bytes.
        var pos = start + 4
        val size = 1 - lengthSeed * 3
        val tbl = byteTable
        var state = base + 109
        val result = ByteArray(size)
        var write = 0
        // The start position is added to the running value only when there is no table.
        if (tbl == null) {
            state += pos
        }
        while (true) {
            val nextWrite = write + 1
            result[write] = state.toByte()
            pos++
            if (nextWrite == size) {
                // ISO_8859_1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            state = tbl!![pos] + state
            write = nextWrite
        }
    }

    // Decodes an encoded string; the key mixing steps are looked up and invoked by reflection.
    private fun decryptString(
        keyB: String?,
        offset: Int,
        encoded: String?,
        seedChar: Char,
        keyA: String?,
        out: Array<Any?>
    ) {
        val first = stateCounter + 77
        var next = first % 128
        stateIndex = next
        if (first % 2 != 0) {
            31 / 0
        }
        val keyAChars: CharArray? = if (keyA == null) {
            null
        } else {
            next += 63
            stateCounter = next % 128
            if (next % 2 == 0) {
                val chars = keyA.toCharArray()
                34 / 0
                chars
            } else {
                keyA.toCharArray()
            }
        }
        val encodedChars = encoded?.toCharArray()
        val keyBChars: CharArray? = if (keyB != null) {
            val check = stateCounter + 31
            stateIndex = check % 128
            if (check % 2 != 0) {
                keyB.toCharArray()
                throw NullPointerException()
            }
            keyB.toCharArray()
        } else {
            null
        }

        // DecryptState carries the loop index and outputChar, and the reflective methods receive
        // it as their Any argument.
        val state = DecryptState()
        // The non-null assertions throw NullPointerException when keyA, keyB or encoded is null,
        // before any character is decoded.
        val lengthA = keyAChars!!.size
        val keyACopy = CharArray(lengthA)
        val lengthB = keyBChars!!.size
        val keyBCopy = CharArray(lengthB)
        // Working copies keep the caller's key arrays unchanged while the loop writes into them.
        System.arraycopy(keyAChars, 0, keyACopy, 0, lengthA)
        System.arraycopy(keyBChars, 0, keyBCopy, 0, lengthB)
        // The seed character is XORed into the first char of keyA, and the offset is added to the
        // third char of keyB, so keyB needs at least three chars.
        keyACopy[0] = (keyACopy[0].code xor seedChar.code).toChar()
        keyBCopy[2] = (keyBCopy[2].code + offset).toChar()
        val resultLength = encodedChars!!.size
        val result = CharArray(resultLength)
        state.index = 0

        // The unsigned literal is reinterpreted as a signed Long with the same 64 bits.
        val mask = 0xaaee161311e04868uL.toLong()

        while (state.index < resultLength) {
            val step = stateCounter + 15
            stateIndex = step % 128

            // Each method is looked up once per key and stored, and later passes reuse the cached
            // Method.
            val cache = ReflectionCache.methodCache
            val indexA: Int
            val indexB: Int
            try {
                var method = cache[1654971293]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        AndroidCharacter.getMirror('0').code + 1045,
                        (TextUtils.getOffsetAfter("", 0) + 13107).toChar(),
                        101 - TextUtils.getOffsetAfter("", 0)
                    ) as Class<*>
                    val b = 1.toByte()
                    val b1 = (-b).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), (b1 + 1).toByte(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java)
                    cache[1654971293] = method
                }
                // The first reflective result is used as an index into keyBCopy, both here and for
                // keyCharB.
                indexA = (method as Method).invoke(null, state) as Int

                var otherMethod = cache[1611408395]
                if (otherMethod == null) {
                    otherMethod = (ReflectionCache.loadClass(
                        105 - View.combineMeasuredStates(0, 0),
                        (35617 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        (android.os.Process.myTid() shr 22) + 37
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = otherMethod
                }
                indexB = (otherMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException, so the
                // cause is rethrown to keep the original error.
                throw e.cause ?: e
            }

            // index % 4 cycles through the first four chars of keyACopy, for example index 5 reads
            // position 1.
            val scaled = keyACopy[state.index % 4].code * 32718
            val keyChar = keyBCopy[indexA]
            try {
                var method = cache[-1984982868]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1572 - View.resolveSizeAndState(0, 0, 0),
                        TextUtils.getOffsetBefore("", 0).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 51
                    ) as Class<*>
                    val b = (tableSeed and 7).toByte()
                    val b1 = (b - 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), (b1 + 1).toByte(), nameOut)
                    method = cls.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Int::class.java,
                        Int::class.java
                    )
                    cache[-1984982868] = method
                }
                (method as Method).invoke(null, state, scaled, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val scaledB = keyACopy[indexB].code * 32718
            val keyCharB = keyBCopy[indexA]
            val mixedChar: Char
            try {
                var method = cache[-926706974]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        411 - TextUtils.indexOf("", '0'),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 44
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = (b - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), (b1 + 1).toByte(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                    cache[-926706974] = method
                }
                mixedChar = (method as Method).invoke(null, scaledB, keyCharB.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Both key arrays are updated at indexB before the next pass, so each character
            // depends on all earlier passes.
            keyBCopy[indexB] = mixedChar
            // outputChar is taken from state after the reflective calls, then read back as the
            // char to combine with the encoded input.
            keyACopy[indexB] = state.outputChar
            val produced = keyACopy[indexB]
            val position = state.index
            // Each int and char cast keeps only the low 32 or 16 bits of its masked key before the
            // XOR chain.
            val mixed = (produced.code xor encodedChars[position].code).toLong() xor
                (xorLong xor mask) xor
                (xorInt.toLong() xor mask).toInt().toLong() xor
                (xorChar.code.toLong() xor mask).toInt().toChar().code.toLong()
            // Only the low 16 bits of the mixed value become the output char.
            result[position] = mixed.toInt().toChar()
            state.index = position + 1

            val end = stateCounter + 119
            stateIndex = end % 128
        }
        // The decoded text goes back through the one-element out array, as decodeBytes also does.
        out[0] = String(result)
    }
}
