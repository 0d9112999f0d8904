/*
 * Supplies the capture receiver as a no-argument function object. invoke calls getReceiver, which
 * looks up a CaptureReceiverDependency in ServiceLocator and wraps it in DefaultCaptureReceiver.
 * When nothing is registered, getReceiver builds an error text through decrypt. decrypt turns each
 * char of cipherChars into a long using three reflected static methods, which are looked up once
 * and kept in ReflectionCache.methodCache under fixed int keys. decodeName rebuilds the names of
 * those methods from nameBytes, and the init block fills both tables before any of this runs.
 */
package io.unico.sdk.capture

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassProvider

internal object ReceiverSupplier : () -> CaptureReceiver {
    /**
     * Delta table read by decodeName. When it is null, decodeName shifts its start value and index
     * instead.
     */
    private var nameBytes: ByteArray? = null
    private var nameBase = 0
    /**
     * Passed as the third argument of the second reflected call for every char in decrypt.
     */
    private var cipherKey = 0L
    /**
     * Source chars for decrypt, read from offset up to offset plus length. Because it is lateinit,
     * initCipher must run before decrypt.
     */
    private lateinit var cipherChars: CharArray
    /**
     * Counters stepped in decrypt's second loop. Their values never feed into the decoded chars.
     */
    private var decodeFlowState = 0
    private var decodeFlowSeed = 0
    /**
     * After init, flowSeed is only read, never written, so it stays 1. flowState records the last
     * computed step.
     */
    private var flowState = 0
    private var flowSeed = 0

    /**
     * Runs on first access to the object. With flowSeed 1, step is 84, so flowState becomes 84 and
     * the even step skips the throw.
     */
    init {
        initNameTable()
        decodeFlowState = 0
        decodeFlowSeed = 1
        flowState = 0
        flowSeed = 1
        initCipher()
        val step = flowSeed + 83
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun initCipher() {
        cipherChars = charArrayOf()
        cipherKey = 2083051608884998434L
    }

    /**
     * With flowSeed fixed at 1, step is 52 and next is 74, and both are even. So each call returns
     * the receiver from getReceiver, and the throwing path after the branch is not taken.
     */
    override fun invoke(): CaptureReceiver {
        val step = flowSeed + 51
        flowState = step % 128
        if (step % 2 == 0) {
            val receiver = getReceiver()
            val next = flowSeed + 73
            flowState = next % 128
            if (next % 2 == 0) {
                return receiver
            }
            // Opaque branch: flowSeed stays 1, so this is never reached
            val trap = 55 / 0
            return receiver
        }
        getReceiver()
        throw NullPointerException()
    }

    /**
     * When ServiceLocator has the dependency, returns a new DefaultCaptureReceiver on each call.
     * Otherwise it throws NotImplementedError, whose text is the class's simple name followed by
     * the interned result of decrypt.
     */
    fun getReceiver(): CaptureReceiver {
        val dependency = ServiceLocator.resolve(CaptureReceiverDependency::class)
        if (dependency != null) {
            return DefaultCaptureReceiver(dependency as CaptureReceiverDependency)
        }
        val className = CaptureReceiverDependency::class.simpleName
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The key char is 46296 moved by the sign of the converted degrees: one up when positive,
        // one down when negative.
        val key = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 46296).toChar()
        val offset = TextUtils.indexOf("", '0', 0) + 93
        // Thread priorities run from -20 to 19, so the sum is 0 to 39, the shift gives 0 and
        // length is 28.
        val length = ((Process.getThreadPriority(0) + 20) shr 6) + 28
        val out = arrayOfNulls<Any>(1)
        decrypt(key, offset, length, out)
        throw NotImplementedError(className + (out[0] as String).intern())
    }

    // Reflective calls wrap failures; the underlying cause is rethrown when there is one
    private fun unwrap(e: Throwable): Throwable = e.cause ?: e

    /**
     * Writes a string of length chars to out[0] in two passes. The first pass computes one long
     * per cipher char through two reflected calls, and the second narrows each long to a char.
     */
    private fun decrypt(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        val cursor = DecodeCursor()
        val values = LongArray(length)
        cursor.index = 0
        // Nothing here changes cursor.index inside the loop. Each iteration therefore relies on
        // the third reflected call, which gets cursor as both arguments, to move it forward.
        while (true) {
            val index = cursor.index
            if (index >= length) {
                break
            }
            val cipherChar = cipherChars[offset + index]
            val cache = ClassProvider.methodCache
            val mixed = try {
                val args = arrayOf<Any?>(cipherChar.code)
                // The lookup runs only on a cache miss. Later chars and later decrypt calls reuse
                // the Method stored under the same key.
                var method = cache[-1954120275]
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val loaded = ClassProvider.loadClass(
                        413 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 44
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val nameOut = arrayOfNulls<Any>(1)
                    // With count 0, decodeName yields a one-byte name, so the delta table is not
                    // read.
                    decodeName(b.toShort(), b1.toInt(), (b1 + 1).toShort(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1954120275] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw unwrap(e)
            }
            val position = cursor.index.toLong()
            val currentKey = cipherKey
            // Combines the first result with the char's position, cipherKey and the key char. The
            // order in args must match the parameter types built below: three longs, then an int.
            val decoded = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = key.code
                args[2] = currentKey
                args[1] = position
                args[0] = mixed
                var method = cache[472202916]
                if (method == null) {
                    val first = 186 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val loaded = ClassProvider.loadClass(
                        first,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        38 - (ViewConfiguration.getTouchSlop() shr 8)
                    ) as Class<*>
                    val types = arrayOfNulls<Class<*>>(4)
                    val longType = Long::class.javaPrimitiveType
                    types[0] = longType
                    types[1] = longType
                    types[2] = longType
                    types[3] = Int::class.javaPrimitiveType
                    method = loaded.getMethod("", *types)
                    cache[472202916] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw unwrap(e)
            }
            // values holds every long until all chars are done, so the second pass can narrow them
            // after all reflected calls have run.
            values[index] = decoded
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = cache[-1691766329]
                if (method == null) {
                    val loaded = ClassProvider.loadClass(
                        1424 - TextUtils.indexOf("", '0'),
                        (41065 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        KeyEvent.keyCodeFromString("") + 54
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1691766329] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw unwrap(e)
            }
        }
        val chars = CharArray(length)
        // Resets the cursor so the second pass walks the same positions from 0.
        cursor.index = 0
        while (true) {
            val index = cursor.index
            if (index >= length) {
                out[0] = String(chars)
                return
            }
            val step = decodeFlowSeed + 25
            decodeFlowState = step % 128
            val parity = step % 2
            // Calling toInt and then toChar keeps only the low 16 bits of each long.
            chars[index] = values[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                val cache = ClassProvider.methodCache
                // Uses the same cache key as the first pass, so the Method found there is reused.
                // The load below runs only if that entry is missing.
                var method = cache[-1691766329]
                if (method == null) {
                    val loaded = ClassProvider.loadClass(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 1425,
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 41065).toChar(),
                        54 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1691766329] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw unwrap(e)
            }
            // With decodeFlowSeed starting at 1, the first char gives step 26 and next 141, which
            // leaves decodeFlowSeed at 13.
            val next = decodeFlowState + 115
            decodeFlowSeed = next % 128
            val nextParity = next % 2
        }
    }

    /**
     * Builds a string of count times 4 plus 1 bytes. The first byte is 102 minus three times base,
     * and each later byte adds the next nameBytes entry, starting at index start times 3 plus 4,
     * to the byte before. Example: count 0 gives size 1 and last 0, so the loop writes one byte
     * and returns before reading the table.
     */
    private fun decodeName(start: Short, count: Int, base: Short, out: Array<Any?>) {
        var index = start * 3 + 4
        val size = count * 4 + 1
        val table = nameBytes
        var value = 102 - base * 3
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // With no table, the first byte becomes index plus last, and reading starts one entry
        // later.
        if (table == null) {
            value = index + last
            index++
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte maps to the char with the same low byte
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![index]
            index++
        }
    }

    /**
     * Called first in init, so nameBytes is set before any decodeName call.
     */
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameBase = 119
    }
}
