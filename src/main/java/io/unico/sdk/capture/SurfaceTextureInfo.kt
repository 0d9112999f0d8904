/*
 * SurfaceTextureInfo holds two strings compared by value, with a toString that wraps them in a
 * prefix and a separator built at runtime by decryptString. decryptString walks its data
 * characters one at a time, driving a CipherState through methods it finds by reflection and
 * caches, then mixes each character with state.current and the companion's key fields. buildName
 * supplies most of those method names from stringData, which initStrings fills from the companion
 * init block. The companion counters are shared by every instance and are rewritten by many of the
 * calls.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * Outside code can only use the no-arg constructor, which gives two empty parts.
 */
internal class SurfaceTextureInfo private constructor(
        private val firstPart: String,
        private val secondPart: String) {

    constructor() : this("", "")

    /**
     * Instances are equal only when both parts match by String equality. The counter writes on the
     * false paths change only companion state, never the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurfaceTextureInfo) {
            val counter = startDefaultState + 9
            startState = counter % 128
            return false
        }

        if (firstPart != other.firstPart) {
            val counter = startState + 75
            startDefaultState = counter % 128
            return false
        }
        if (secondPart != other.secondPart) {
            val counter = startDefaultState + 45
            startState = counter % 128
            return false
        }
        return true
    }

    /**
     * The formula is picked by the parity of startDefaultState + 123. While startDefaultState
     * holds its initial 1, the sum is 124, which is even, so the first branch runs. equals
     * rewrites startDefaultState when the first parts differ, which can change which branch runs.
     */
    override fun hashCode(): Int {
        val counter = startDefaultState + 123
        startState = counter % 128
        if (counter % 2 == 0) {
            return firstPart.hashCode() * 31 + secondPart.hashCode()
        }
        return (firstPart.hashCode() + 63) * secondPart.hashCode()
    }

    override fun toString(): String {
        val tid = Process.myTid() shr 22
        // TextUtils.indexOf finds nothing in an empty string and returns -1, so the mask is 30761
        // + 1 = 30762.
        val mask = (30761 - TextUtils.indexOf("", '0', 0)).toChar()
        val prefix = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", tid, "", mask, "", prefix)
        // decryptString returns its String through slot 0, and intern returns the pooled instance.
        val head = (prefix[0] as String).intern()
        // makeMeasureSpec(0, 0) and combineMeasuredStates(0, 0) both evaluate to 0, so the
        // separator is decoded with a zero shift and a zero mask.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
        val separatorMask = View.combineMeasuredStates(0, 0).toChar()
        val separator = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", measureSpec, "", separatorMask, "", separator)
        // The text is ordered as head, first part, separator, second part.
        val text = head + firstPart + (separator[0] as String).intern() + secondPart + ""
        val counter = startDefaultState + 41
        startState = counter % 128
        if (counter % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 70 / 0
        }
        return text
    }

    companion object {
        /**
         * Each key field is XORed with this mask before it is mixed into the output, so the stored
         * values are not the ones applied.
         */
        private const val XOR_MASK = -0x5511e9ecee1fb798L

        /**
         * Set by initStrings. buildName reads its byte deltas from this array.
         */
        private var stringData: ByteArray? = null

        private var stringKey = 0

        /**
         * Bumped modulo 128 inside decryptString, so they stay in 0..127.
         */
        private var stateIndex = 0
        private var stateNext = 0

        /**
         * Bumped modulo 128 by equals, hashCode and toString.
         */
        private var startState = 0
        private var startDefaultState = 0

        private var sessionKey = 0L
        private var intKey = 0
        private var charKey = '\u0000'

        /**
         * Property initializers and this block run in textual order. initStrings sets stringData
         * first, and the later assignments replace the declared zero defaults.
         */
        init {
            initStrings()
            stateIndex = 0
            stateNext = 1
            startState = 0
            startDefaultState = 1
            sessionKey = -6129937771644565400L
            intKey = 299911272
            charKey = '\u2756'
        }

        @JvmStatic
        fun initStrings() {
            // byte table read by buildName
            stringData = byteArrayOf()
            stringKey = 68
        }

        // Decodes an obfuscated string and stores it in out[0].
        @JvmStatic
        private fun decryptString(keyText: String?, shift: Int, dataText: String?, mask: Char, seedText: String?, out: Array<Any?>) {
            val counter = stateIndex + 95
            stateNext = counter % 128
            if (counter % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 91 / 0
            }
            val seed = seedText?.toCharArray()
            val data = dataText?.toCharArray()
            val key: CharArray?
            if (keyText != null) {
                val next = stateNext + 29
                stateIndex = next % 128
                key = keyText.toCharArray()
            } else {
                key = null
            }
            // A fresh CipherState per call carries position and current between the reflected
            // calls, so separate decodes don't share progress.
            val state = CipherState()
            // The !! operators throw NullPointerException when seedText, keyText or dataText is
            // null. The copies let the loop rewrite seed and key chars freely.
            val seedLength = seed!!.size
            val seedCopy = CharArray(seedLength)
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            System.arraycopy(seed, 0, seedCopy, 0, seedLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            // keyCopy[2] is written, so the key text needs at least three chars. seedCopy is later
            // indexed by position % 4, so the seed needs four chars.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            keyCopy[2] = (keyCopy[2].code + shift).toChar()
            // The output length equals the length of dataText. An empty dataText skips the loop
            // and yields an empty string.
            val length = data!!.size
            val result = CharArray(length)
            state.position = 0
            while (state.position < length) {
                val next = stateNext + 95
                stateIndex = next % 128
                val slot = try {
                    val methodCache = ReflectionCache.methodCache
                    // Each Method is resolved once and stored in ReflectionCache.methodCache under
                    // a fixed int key. Later positions and later calls reuse it.
                    var indexMethod = methodCache[1654971293]
                    if (indexMethod == null) {
                        val owner = ReflectionCache.loadClass(1093 - (ViewConfiguration.getTouchSlop() shr 8),
                                (TextUtils.indexOf("", '0') + 13108).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 101) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(1, 0, 0, name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methodCache[1654971293] = indexMethod
                    }
                    // The receiver is null, so the target has to be static. Its Int result indexes
                    // keyCopy.
                    val keyIndex = (indexMethod as Method).invoke(null, state) as Int

                    var slotMethod = methodCache[1611408395]
                    if (slotMethod == null) {
                        val classId = 105 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val classKey = (35617 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        slotMethod = (ReflectionCache.loadClass(classId, classKey, 38 - uptimeMillis.sign) as Class<*>)
                                .getMethod("", Any::class.java)
                        methodCache[1611408395] = slotMethod
                    }
                    val slotIndex = (slotMethod as Method).invoke(null, state) as Int

                    // position % 4 cycles through the four seed chars; for example, position 5
                    // reads seedCopy[1].
                    val product = seedCopy[state.position % 4].code * 32718
                    val keyChar = keyCopy[keyIndex]
                    var stepMethod = methodCache[-1984982868]
                    if (stepMethod == null) {
                        val classId = AndroidCharacter.getMirror('0').code + 1524
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(classId,
                                (elapsedRealtime.sign - 1).toChar(),
                                49 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-1984982868] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, product, keyChar.code)

                    val mixProduct = seedCopy[slotIndex].code * 32718
                    val mixChar = keyCopy[keyIndex]
                    var mixMethod = methodCache[-926706974]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(412 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                43 - TextUtils.lastIndexOf("", '0')) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(2, 0, 0, name)
                        mixMethod = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-926706974] = mixMethod
                    }
                    // The mix result overwrites keyCopy at slotIndex, so the key read at later
                    // positions changes as the loop runs.
                    keyCopy[slotIndex] = (mixMethod as Method).invoke(null, mixProduct, mixChar.code) as Char
                    slotIndex
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException. Rethrowing the
                    // cause surfaces the original exception.
                    throw e.cause ?: e
                }

                val current = state.current
                // state.current, set by the reflected calls, is written back into the seed at the
                // slot returned by the try block, so it feeds the following positions.
                seedCopy[slot] = current
                val position = state.position
                // The data char is XORed with current, then with sessionKey, intKey and charKey,
                // each first XORed with XOR_MASK. The intKey term is cut to 32 bits, the charKey
                // term to 16 bits, and the final toChar keeps 16 bits.
                val mixed = (current.code xor data[position].code).toLong() xor (sessionKey xor XOR_MASK)
                result[position] = ((intKey.toLong() xor XOR_MASK).toInt().toLong() xor mixed
                        xor (charKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.position = position + 1
            }
            // The result is returned through out[0] instead of a return value.
            out[0] = String(result)
        }

        // Builds a short string from the byte table and stores it in out[0].
        @JvmStatic
        private fun buildName(base: Short, position: Byte, sizeFactor: Byte, out: Array<Any?>) {
            // value starts at 111 - base, and each later byte adds the next delta. index starts at
            // 3 - 3 * position and is incremented before any read, so the first delta read is
            // table[4 - 3 * position].
            val table = stringData
            var value = 111 - base
            var index = 3 - position * 3
            // Each call in the code passes sizeFactor 0, giving length 1, so one byte is written
            // and the loop returns before reading the table.
            val length = 1 - sizeFactor * 4
            val bytes = ByteArray(length)
            if (table == null) {
                // Taken only when stringData is null. value is then reset to index + length.
                value = index + length
            }
            var count = 0
            while (true) {
                index++
                val next = count + 1
                bytes[count] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to the char with the same code, 0 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                count = next
                value += delta
            }
        }
    }


}
