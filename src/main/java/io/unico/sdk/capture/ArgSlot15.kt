/*
 * Supplies an AutofillResult on demand: invoking the object looks up a CWASProvideStructure in
 * ServiceLocator and wraps it, or throws NotImplementedError with a message whose suffix comes
 * from decodeString. Object initialisation fills the byte source, the key offset and the int key
 * table, and sets the counters. decodeString first runs each key word through a static method
 * found by reflection, then passes two-int blocks through sixteen rounds that call BlockState and
 * further reflected methods. Each reflected Method is stored in ReflectionCache.methodCache under
 * a fixed int key, so later calls reuse it, and unpackString supplies the method names.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

internal object ArgSlot15 : () -> AutofillResult {
    /**
     * Byte deltas read by unpackString; set only by initBytes.
     */
    private var encodedBytes = byteArrayOf()
    private var keyOffset = 0
    /**
     * Key words for decodeString; they must be set by initIntTable before any decode, because
     * decodeString dereferences this with !!.
     */
    private var intTable: IntArray? = null

    /**
     * seedA and seedB are only ever written from each other modulo 128, so they stay in 0..127,
     * and no output value is derived from them.
     */
    private var seedA = 0
    private var seedB = 0
    private var sessionCounter = 0
    private var errorCounter = 0

    /**
     * initIntTable must run here before any decodeString call. With sessionCounter at 0 the
     * counter is 55, which is odd, so errorCounter becomes 55 and no exception is thrown.
     */
    init {
        initBytes()
        seedA = 0
        seedB = 1
        sessionCounter = 0
        errorCounter = 1
        initIntTable()
        val counter = sessionCounter + 55
        errorCounter = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): AutofillResult {
        // Nothing in this object changes sessionCounter from 0, so the counter is 57, which is
        // odd, and the first branch returns the resolved result.
        val counter = sessionCounter + 57
        errorCounter = counter % 128
        if (counter % 2 != 0) {
            return resolveAutofillResult()
        }
        resolveAutofillResult()
        throw NullPointerException()
    }

    fun initBytes() {
        encodedBytes = byteArrayOf()
        keyOffset = 123
    }

    fun initIntTable() {
        intTable = intArrayOf()
    }

    // Rebuilds a short Latin-1 string from a start value and running byte deltas
    private fun unpackString(
        offset: Int,
        length: Short,
        start: Int,
        os: Array<Any?>
    ) {

        // For the length 0 used by every call here this gives a one-byte array, so the loop stores
        // only the start value and breaks before reading encodedBytes.
        val result = ByteArray(1 - (2 * length))
        var state = 104 + (4 * start)
        val sub = 3 - (3 * offset)
        var i = 0

        do {
            result[i] = state.toByte()
            ++i
            if (i == result.size) break
            // Each later byte is the previous one plus encodedBytes[sub + i], where sub = 3 -
            // 3*offset, so the deltas are read in sequence from that position and overflow wraps
            // when cast to a byte.
            state += encodedBytes[1 + sub + (i - 1)]
        } while (true)

        os[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
    }

    
    fun resolveAutofillResult(): AutofillResult {
        
        val origin = CWASProvideStructure::class
        val instance = ServiceLocator.findInstance(origin)
        // A non-null lookup result is cast to CWASProvideStructure, so an instance of any other
        // type makes this throw ClassCastException.
        val result: AutofillResult = if (instance != null) StructureAutofillResult(instance as CWASProvideStructure)
        else {
            // With no instance registered, the message is the class's simple name followed by the
            // decoded and interned suffix.
            val simpleName = origin.simpleName

            val array = intArrayOf()

            val length = TextUtils.indexOf("", "") + 28

            val value = (simpleName + (run {
                val os = arrayOfNulls<Any>(1)
                decodeString(array, length, os)
                os.get(0)
            } as String).intern())
            // NotImplementedError is an Error, not an Exception, so callers of invoke that catch
            // only Exception will not stop it.
            throw NotImplementedError(value)
        }
        
        return result
    }

    // Decrypts two-word blocks with the runtime key table and keeps the first `start` chars
    private fun decodeString(
        encodedInts: IntArray,
        start: Int,
        os: Array<Any?>
    ) {
        // BlockState carries the block index and the high and low halves, and is passed to the
        // reflected round and advance methods.
        val isPint = BlockState()
        val temp1 = CharArray(4)
        // Each encoded int yields two chars, its top and bottom 16 bits.
        val result = CharArray(encodedInts.size * 2)
        var fb = intTable
        // In this first pass each key word is replaced by the result of a reflected static int
        // method, and only this array's size is used afterwards, to size fv.
        if (fb != null) {
            seedB = (seedA + 27) % 128
            val size = fb.size
            val array = IntArray(size)
            for (index in 0 until size) {
                val value = fb[index]
                array[index] = try {
                    val methodOs = arrayOfNulls<Any>(1)
                    methodOs[0] = value
                    val cache = ReflectionCache.methodCache
                    // On the first miss the Method is resolved by class and name and cached under
                    // this key, and the second pass shares the key, so whichever pass runs first
                    // resolves it.
                    var method = cache[-420434226]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 2999,
                            (59855 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            elapsedCpuTime.sign + 44
                        ) as Class<*>
                        val nameOs = arrayOfNulls<Any>(1)
                        unpackString(0, 0, 0, nameOs)
                        method = owner.getMethod(nameOs[0] as String, Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, *methodOs) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so rethrowing the cause surfaces the original exception, and a throwable
                    // with no cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
            fb = array
        }
        val size = fb!!.size
        val fv = IntArray(size)
        var source = intTable
        // This second pass applies the same transform to intTable again, and its output is what fv
        // receives.
        if (source != null) {
            seedB = (seedA + 51) % 128
            val count = source.size
            val array = IntArray(count)
            for (index in 0 until count) {
                val value = source[index]
                array[index] = try {
                    val methodOs = arrayOfNulls<Any>(1)
                    methodOs[0] = value
                    val cache = ReflectionCache.methodCache
                    var method = cache[-420434226]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            elapsedRealtime.sign + 2998,
                            (59856 - globalActionKeyTimeout.sign).toChar(),
                            44 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val nameOs = arrayOfNulls<Any>(1)
                        unpackString(0, 0, 0, nameOs)
                        method = owner.getMethod(nameOs[0] as String, Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, *methodOs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = array
        }
        // Both arrays are derived from the same intTable, so copying size words fits exactly.
        System.arraycopy(source!!, 0, fv, 0, size)

        isPint.index = 0

        // The reflected advance call at the end of each block moves isPint.index, and the loop
        // ends once it reaches the input length. Each block also reads index + 1, which must be in
        // range.
        while (isPint.index < encodedInts.size) {
            seedA = (seedB + 3) % 128
            temp1[0] = (encodedInts[isPint.index] ushr 16).toChar()
            temp1[1] = (encodedInts[isPint.index]).toChar()
            temp1[2] = (encodedInts[isPint.index + 1] ushr 16).toChar()
            temp1[3] = (encodedInts[isPint.index + 1]).toChar()
            // Splitting each int into two 16-bit chars and joining them again gives back the same
            // int, so high and low are the block's two input words.
            isPint.high = (temp1[0].code shl 16) + temp1[1].code
            isPint.low = (temp1[2].code shl 16) + temp1[3].code

            BlockState.expandKey(fv)

            // In each of the sixteen rounds, high is mixed with key word i and substituted, the
            // reflected call folds that into tmp, and the halves swap so that tmp becomes the new
            // low.
            for (i in 0 until 16) {
                isPint.high = isPint.high xor fv[i]
                val subResult = BlockState.substitute(isPint.high)

                val tmp = try {
                    val methodOs =
                        arrayOfNulls<Any>(4)
                    methodOs[3] = isPint
                    methodOs[2] = isPint
                    methodOs[1] = subResult
                    methodOs[0] = isPint
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1131739624]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            142 - (KeyEvent.getMaxKeyCode() shr 16),
                            View.getDefaultSize(0, 0).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 45
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-1131739624] = method
                    }
                    (method as Method).invoke(null, *methodOs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                
                isPint.high = isPint.low
                isPint.low = tmp
            }

            // Final swap of the halves, mixed with the last two key words
            val highHalf = isPint.high
            val temp3 = isPint.low
            // Key words 16 and 17 are read, so fv needs at least 18 entries or this throws
            // ArrayIndexOutOfBoundsException.
            isPint.low = highHalf xor fv[16]
            isPint.high = temp3 xor fv[17]


            // The halves are split back into four 16-bit chars, high half first, which gives the
            // block's output order.
            temp1[0] = (isPint.high ushr 16).toChar()
            temp1[1] = (isPint.high).toChar()
            temp1[2] = (isPint.low ushr 16).toChar()
            temp1[3] = (isPint.low).toChar()

            BlockState.expandKey(fv)

            // Store the decrypted block into the output buffer
            result[isPint.index * 2] = temp1[0]
            // Because each encoded int yields two chars, block index i fills result[2i] through
            // result[2i + 3].
            result[isPint.index * 2 + 1] = temp1[1]
            result[isPint.index * 2 + 2] = temp1[2]
            result[isPint.index * 2 + 3] = temp1[3]

            // Move the block state on to the next block
            try {
                val methodOs = arrayOfNulls<Any>(2)
                methodOs[1] = isPint
                methodOs[0] = isPint
                val cache = ReflectionCache.methodCache
                var method = cache[257699308]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        globalActionKeyTimeout.sign + 71,
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52498).toChar(),
                        33 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>
                    // This method is cached under its own key, separate from the round method's
                    // key.
                    method = owner.getMethod("", Any::class.java, Any::class.java)
                    cache[257699308] = method
                }
                (method as Method).invoke(null, *methodOs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first start chars are kept, so start must not exceed result.size, which is
        // twice the input length.
        os[0] = String(result, 0, start)
    }
}
