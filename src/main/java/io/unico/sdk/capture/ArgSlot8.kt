/*
 * Provides an AutofillHook through a parameterless function object: invoke returns autofillHook,
 * which wraps the AutofillBridge registered in ServiceLocator in an AutofillHookImpl. When no
 * bridge is registered, decodeString produces a message suffix that is appended to the bridge's
 * simple name in a NotImplementedError. decodeString runs a 16-round pairwise mixing loop whose
 * step functions are found reflectively, with names built by methodName from dataSeed and kept in
 * ReflectionCache.methodCache under integer keys. The init block must run initData and initKeys
 * before any decoding, because dataSeed and the four salts feed every round.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import java.lang.reflect.Method
import io.unico.sdk.capture.CharDecoder as PairCursor

internal object ArgSlot8 : () -> Any {

    /**
     * XOR constant applied to a salt character by maskKey before that salt enters a mix term.
     */
    private val mask: Long = 0xe78a2d4df26233dcuL.toLong()

    /**
     * Byte deltas that methodName subtracts after the first byte of a name.
     */
    private var dataSeed: ByteArray? = null
    private var dataParam: Int = 0

    /**
     * Counters that are only reassigned modulo 128; no shown code branches on their values.
     */
    private var tickA: Int = 0
    private var tickB: Int = 0
    private var saltA: Char = '\u0000'
    private var saltB: Char = '\u0000'
    private var saltC: Char = '\u0000'
    private var saltD: Char = '\u0000'
    private var offsetA: Int = 0
    private var offsetB: Int = 0

    /**
     * initData and initKeys run here so that dataSeed and the salts are set before invoke can
     * reach decodeString.
     */
    init {
        initData()
        offsetA = 0
        offsetB = 1
        tickA = 0
        tickB = 1
        initKeys()
        tickB = (tickA + 111) % 128
    }

    override fun invoke(): Any {
        tickA = (tickB + 63) % 128
        val hook = autofillHook()
        tickB = (tickA + 27) % 128
        return hook
    }

    /**
     * Only a located bridge yields a result, wrapped in a new AutofillHookImpl; otherwise the
     * method throws rather than returning null.
     */
    fun autofillHook(): AutofillHook {
        val service = ServiceLocator.getService(AutofillBridge::class)
        if (service != null) {
            return AutofillHookImpl(service as AutofillBridge)
        }
        val simpleName = AutofillBridge::class.simpleName
        // currentThreadTimeMillis is never negative, so compareTo(-1L) gives 1 and length is 28.
        val length = SystemClock.currentThreadTimeMillis().compareTo(-1L) + 27
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // The decoded text is returned through out[0], cast to String and interned before it is
        // concatenated.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Keeps only the low 16 bits of the masked key.
    private fun maskKey(key: Char): Int = (key.code.toLong() xor mask).toInt().toChar().code

    // Decodes character pairs over 16 rounds; each mixing step is a method loaded reflectively.
    private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
        // offsetA and offsetB change as a side effect; the decoded result does not depend on them.
        var tick = (offsetA + 89) % 128
        offsetB = tick
        if (encoded != null) {
            tick += 99
            offsetA = tick % 128
        }
        // encoded!! throws NullPointerException on a null argument, after the counter update above
        // has already happened.
        val chars = encoded!!.toCharArray()
        val cursor = PairCursor()
        // result is as long as the input, but only its first length characters become the output
        // string.
        val result = CharArray(chars.size)
        cursor.position = 0
        val pair = CharArray(2)
        // Each outer pass decodes the two characters at cursor.position; only the reflective call
        // at the bottom moves the cursor, so the loop depends on that call to end.
        while (true) {
            var position = cursor.position
            if (position >= chars.size) {
                out[0] = String(result, 0, length)
                return
            }
            pair[0] = chars[position]
            position++
            pair[1] = chars[position]
            // sum starts at 58224 and drops by 40503 per round: 17721 after round one and -22782
            // after round two.
            var sum = 58224
            var round = 0
            while (round < 16) {
                offsetB = (offsetA + 75) % 128
                val high = pair[1]
                val low = pair[0]
                // firstMix combines pair[0] with sum and with pair[0] shifted left by 4 plus the
                // masked saltA; firstShift is pair[0] shifted right by 5. Both go with pair[1] and
                // saltB into the step method, whose result replaces pair[1].
                val firstMix = (low.code + sum) xor ((low.code shl 4) + maskKey(saltA))
                val firstShift = low.code ushr 5
                val firstValue = try {
                    val cache = ReflectionCache.methodCache
                    // The step method is cached under 168141071, so class loading and name
                    // building happen only on the first miss; both halves of a round share this
                    // key.
                    var method: Any? = cache.get(168141071)
                    if (method == null) {
                        // On a miss the owner class is resolved from values computed from platform
                        // calls, and the method looked up takes four ints.
                        val owner = ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 2626,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        cache.put(168141071, method)
                    }
                    (method as Method).invoke(null, high.code, firstMix, firstShift, saltB.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a failure in InvocationTargetException; rethrowing its
                    // cause surfaces the step's own exception instead.
                    throw e.cause ?: e
                }
                pair[1] = firstValue
                val next = pair[0]
                // The second half mirrors the first with the roles swapped: the new pair[1] and
                // saltC form the mix, pair[0] and saltD are passed in, and the result replaces
                // pair[0].
                val secondMix = (firstValue.code + sum) xor ((firstValue.code shl 4) + maskKey(saltC))
                val secondShift = firstValue.code ushr 5
                val secondValue = try {
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(168141071)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val threadTime1 = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            2627 - threadTime.compareTo(-1L),
                            (threadTime1.compareTo(-1L) - 1).toChar(),
                            44 - (Process.myTid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        cache.put(168141071, method)
                    }
                    (method as Method).invoke(null, next.code, secondMix, secondShift, saltD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = secondValue
                sum -= 40503
                round++
                offsetB = (offsetA + 81) % 128
            }
            val index = cursor.position
            // The decoded halves are written at the position they were read from, before the
            // cursor moves.
            result[index] = pair[0]
            result[index + 1] = pair[1]
            // Advances the cursor past the decoded pair.
            try {
                val cache = ReflectionCache.methodCache
                // This method is cached under 556649694 and takes two Object parameters; the
                // cursor is passed for both.
                var method: Any? = cache.get(556649694)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        544 - TextUtils.indexOf("", '0', 0),
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        101 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(1, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(556649694, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a method name from the seed bytes.
    private fun methodName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // With first, second and third all 0, size is 1 and the single byte is 119; methodName(1,
        // 0, 0) gives 117. Each further byte would be the previous value minus the next seed byte.
        var index = 4 - third * 3
        val source = dataSeed
        var value = 119 - first * 2
        val size = 1 - second * 2
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // A null seed lowers the first byte by index, so 119 becomes 115 for the default
        // arguments.
        if (source == null) {
            value += -index
            index++
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to the char with the same 8-bit value.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -source!![index]
            index++
        }
    }

    @JvmStatic
    fun initKeys() {
        // saltA and saltC pass through maskKey into the mix terms, while saltB and saltD go to the
        // step method unchanged.
        saltC = '\u0e61'
        saltD = '\u55af'
        saltA = '\u8c0a'
        saltB = '\u1e66'
    }

    @JvmStatic
    fun initData() {
        // dataSeed is non-null after this call, so methodName does not take its null-seed
        // adjustment.
        dataSeed = byteArrayOf()
        dataParam = 178
    }

}
