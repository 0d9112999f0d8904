/*
 * Supplies an InstrumentationService on demand: invoking the object calls resolve, which asks
 * ServiceLocator for a registered CaptureDependency and wraps it in DefaultInstrumentationService.
 * When no dependency is registered, resolve builds an error message from the dependency's simple
 * name plus a text decoded at run time, then throws NotImplementedError. decryptChars produces
 * that text one position at a time by calling helper methods found by reflection. Each Method is
 * cached in ReflectionCache.methods under a fixed integer key, so only the first call pays for the
 * lookup, and decodeBytes builds the names of those helpers from encodedBytes. The initializer
 * runs init before initKey, so the table, the offset and the key fields are all set before any
 * decoding can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object InstrumentationLookup : () -> InstrumentationService {
    /**
     * Byte table that decodeBytes reads after the first character of a name; init sets it, and a
     * null value moves the starting index and position in decodeBytes.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Set to 17 by init after the initializer first zeroes it; decryptChars keeps only the low
     * three bits (17 and 7 is 1) as the low byte for its first name lookup.
     */
    private var seedOffset: Int = 0

    /**
     * cipherKey, keyShort and keyChar are set together by initKey and are each XORed with the same
     * constant from decryptModifierA in the final step of decryptChars.
     */
    private var cipherKey: Long = 0L

    private var keyShort: Int = 0

    private var keyChar: Char = '\u0000'

    // Opaque branch counters
    private var stateA = 0

    /**
     * Each counter update takes the value modulo 128, so the counters stay in 0..127.
     */
    private var stateB = 1

    private var stateC = 0

    private var stateD = 1

    /**
     * The order matters: init fills the table and the offset, the counters are reset, then initKey
     * loads the key fields used by decryptChars.
     */
    init {
        seedOffset = 0
        init()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKey()
        // stateD is still 1 here, so step is 54, which is even, and construction completes.
        val step = stateD + 53
        stateC = step % 128
        if ((if (step % 2 == 0) 1 else 0) != 1) {
            throw NullPointerException()
        }
    }

    /**
     * stateD is never written after the initializer, so step is 22, which is even, and the first
     * branch returns the result of resolve.
     */
    override fun invoke(): InstrumentationService {
        val step = stateD + 21
        stateC = step % 128
        val instrumentation: InstrumentationService
        if ((if (step % 2 != 0) 1 else 0) != 1) {
            instrumentation = resolve()
        } else {
            instrumentation = resolve()
            val unused = 90 / 0
        }
        return instrumentation
    }

    /**
     * Returns a new DefaultInstrumentationService for each call when a dependency is registered;
     * otherwise it builds the failure message and throws.
     */
    fun resolve(): InstrumentationService {
        val found = ServiceLocator.find(CaptureDependency::class)
        if (found != null) {
            val dependency = found as CaptureDependency
            return DefaultInstrumentationService(dependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign of the thread time becomes -1, 0 or 1, and then 1 is subtracted: a positive
        // time gives 0, zero gives -1, and anything below -1 gives -2.
        val seed = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
        // Color.blue(0) is 0, so the mask is the constant 58274 turned into a Char.
        val mask = (58274 - Color.blue(0)).toChar()
        val decoded = arrayOfNulls<Any>(1)
        // decryptChars returns nothing; it writes the decoded text into decoded[0], which is read
        // back and interned below.
        decryptChars("", seed, "", mask, "", decoded)
        val message = simpleName + (decoded[0] as String).intern()
        throw NotImplementedError(message)
    }

    @JvmStatic
    fun initKey() {
        cipherKey = -1238121833288834161L
        keyShort = 299911272
        keyChar = '\u4868'
    }

    @JvmStatic
    fun init() {
        encodedBytes = byteArrayOf()
        seedOffset = 17
    }

    // Decodes an obfuscated string into dest[0], resolving the helper methods reflectively
    private fun decryptChars(
        chars: String?,
        seedOffset: Int,
        id: String?,
        id1: Char,
        toDecipher: String?,
        dest: Array<Any?>
    ) {
        // With stateB at 1, step is 122, which is even, so the decoding body runs; stateA takes
        // step modulo 128.
        val step = stateB + 121
        val parity = step % 128
        stateA = parity
        if (step % 2 == 0) {
            val keyChars: CharArray?
            if (toDecipher != null) {
                val next = parity + 1
                stateB = next % 128
                if (next % 2 == 0) {
                    toDecipher.toCharArray()
                    throw NullPointerException()
                }
                keyChars = toDecipher.toCharArray()
            } else {
                keyChars = null
            }
            val idChars: CharArray?
            if (id != null) {
                val next = stateA + 83
                stateB = next % 128
                val nextParity = next % 2
                idChars = id.toCharArray()
            } else {
                idChars = null
            }
            // The three inputs become char arrays: toDecipher is the key, id gives the output
            // length and the XOR partner for each character, and chars is the working buffer.
            val sourceChars = if (chars == null) null else chars.toCharArray()

            val decryptModifierA = {
                0xaaee161311e04868uL.toLong()
            }
            // i carries the loop position in index, and the helpers are passed i; the current
            // character is read from i.current after they run.
            val i = CipherState()
            val copy = keyChars!!.size
            // The working copies are altered in place below, so the arrays taken from the input
            // strings are left as they were.
            val toDecipherCopy = CharArray(copy)
            val copy1 = sourceChars!!.size
            val toDecipher1 = CharArray(copy1)
            System.arraycopy(keyChars, 0, toDecipherCopy, 0, copy)
            System.arraycopy(sourceChars, 0, toDecipher1, 0, copy1)
            // Only the first key character is mixed with the mask, and only the third buffer
            // character is shifted by seedOffset, so both inputs need at least one and three
            // characters respectively.
            toDecipherCopy[0] = (toDecipherCopy[0].code xor id1.code).toChar()
            toDecipher1[2] = (toDecipher1[2].code + seedOffset.toChar().code).toChar()
            val length = idChars!!.size
            val decrypt2 = CharArray(length)
            i.index = 0
            while (true) {
                // The loop ends once index reaches the length of id, and the finished chars are
                // stored as a String in dest[0].
                if ((if (i.index < length) 5 else 41) != 5) {
                    dest[0] = String(decrypt2)
                    return
                }
                val methods = ReflectionCache.methods
                val first: Int
                val second: Int
                try {
                    val args = arrayOf<Any?>(i)
                    var method = methods[1654971293]
                    if (method == null) {
                        val classId = 1093 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 13106).toChar(),
                            101 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        // With seedOffset at 17, low is 1 and high is 0, so decodeBytes gets value
                        // 1 and length 0 * 2 + 1 = 1, and the name is a single byte taken without
                        // reading the table.
                        val low = (this.seedOffset and 7).toByte()
                        val high = (low - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), high.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods.put(1654971293, method)
                    }
                    // first is used below as an index into the working buffer.
                    first = (method as Method).invoke(null, *args) as Int
                    val args2 = arrayOf<Any?>(i)
                    var method2 = methods[1611408395]
                    if (method2 == null) {
                        val uptime = SystemClock.uptimeMillis()
                        method2 = (ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 104,
                            (TextUtils.getOffsetAfter("", 0) + 35617).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 37
                        ) as Class<*>).getMethod("", Any::class.java)
                        methods.put(1611408395, method2)
                    }
                    second = (method2 as Method).invoke(null, *args2) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in an InvocationTargetException, so
                    // the cause is rethrown to show callers the helper's own exception.
                    throw e.cause ?: e
                }
                // The key character is picked by index modulo 4, so the four-character window
                // repeats every four steps, and it is scaled by 32718 before being passed to the
                // helper.
                val product = toDecipherCopy[i.index % 4].code * 32718
                val current = toDecipher1[first]
                try {
                    val args = arrayOf<Any?>(i, product, current.code)
                    var method = methods[-1984982868]
                    if (method == null) {
                        val classId = 1572 - (ViewConfiguration.getTapTimeout() shr 16)
                        val marker = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            marker,
                            51 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        // low 2 and high 0 give decodeBytes a length of 1, so this helper name is
                        // also one byte.
                        val low: Byte = 2
                        val high = (low - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), high.toInt(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, Any::class.java, intType, intType)
                        methods.put(-1984982868, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val product2 = toDecipherCopy[second].code * 32718
                val current2 = toDecipher1[first]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(product2, current2.code)
                    var method = methods[-926706974]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            412 - View.MeasureSpec.getMode(0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 45
                        ) as Class<*>
                        // Both bytes are 0, so this name is again one byte, built from the
                        // starting index 109.
                        val low: Byte = 0
                        val high: Byte = low
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), high.toInt(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType)
                        methods.put(-926706974, method)
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The helper's results are written back so that the next iteration reads the
                // updated buffer and key window.
                toDecipher1[second] = charValue
                toDecipherCopy[second] = i.current
                val mixedChar = i.current
                val position = i.index
                // The output character is current XOR the matching id character, XORed again with
                // three key terms; each term is first XORed with the same constant and then cut
                // down to Int or Char width.
                decrypt2[position] = ((mixedChar.code xor idChars[position].code).toLong()
                    xor (cipherKey xor decryptModifierA())
                    xor (keyShort.toLong() xor decryptModifierA()).toInt().toLong()
                    xor (keyChar.code.toLong() xor decryptModifierA()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                i.index = position + 1
            }
        }
        throw NullPointerException()
    }

    // Builds a method name from the encoded byte table into dest[0]
    private fun decodeBytes(value: Short, shift: Int, seedOffset: Int, dest: Array<Any?>) {
        // The first byte is value + 109 and each later byte subtracts a table entry; for example,
        // value 1 with seedOffset 0 yields one byte, 110.
        var index = value + 109
        val key = encodedBytes
        // The length is always odd: seedOffset 0 gives 1 and seedOffset 1 gives 3.
        val length = seedOffset * 2 + 1
        // Table reads start at 4 - 3 * shift, so shift 0 starts at entry 4.
        var position = 4 - shift * 3
        val result = ByteArray(length)
        if (key == null) {
            index += -length
            position++
        }
        var at = 0
        while (true) {
            val next = at + 1
            result[at] = index.toByte()
            // The check follows the write, so a length of 1 returns before the table is read.
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has the same length
                // as result.
                dest[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index += -key!![position]
            position++
            at = next
        }
    }
}
