/*
 * Supplies a NodeInfoRepository by resolving NodeInfoService from ServiceLocator and wrapping it
 * in NodeInfoRepositoryImpl. When no service is registered, loadNodeInfo throws
 * NotImplementedError whose message is the service's simple name followed by a suffix from
 * decodeString. decodeString runs 16 cipher rounds over each pair of characters. It calls a round
 * helper and a cursor-advance helper that are loaded reflectively through ReflectionCache, named
 * by decodeMethodName and kept in its methodCache under fixed keys. init must set methodNameData
 * and the four keys before either decoder runs, and the counters only steer parity branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as CipherRuntime

internal object ReflectiveNodeInfoLoader : () -> NodeInfoRepository {

    /**
     * decodeMethodName subtracts these deltas to build each name byte after the first; when this
     * is null, that method instead lowers its start value by the name size.
     */
    private var methodNameData: ByteArray? = null
    private var methodNameSeed = 0

    /**
     * In each round, the mix keys are XORed with a fixed 64-bit constant and cut to 16 bits before
     * being added to the shifted half, while the round keys go unchanged to the round helper.
     */
    private var firstMixKey: Char = '\u0000'

    private var secondMixKey: Char = '\u0000'

    private var firstRoundKey: Char = '\u0000'

    private var secondRoundKey: Char = '\u0000'

    // Bookkeeping counters for the generated branch checks.
    private var decodeCounter = 0
    private var decodeCarry = 0
    private var invokeCounter = 0
    private var invokeCarry = 0

    init {
        initMethodNameData()
        decodeCounter = 0
        decodeCarry = 1
        invokeCounter = 0
        invokeCarry = 1
        initCipherKeys()
        // invokeCounter was just reset to 0, so v0 is 103, invokeCarry becomes 103, and the odd
        // value skips the throw.
        val v0 = invokeCounter + 103
        invokeCarry = v0 % 128
        if (v0 % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): NodeInfoRepository {
        // Taking a value mod 128 keeps its parity, and 21 + 41 is even, so next always has the
        // parity of the previous invokeCarry; starting from 103 it stays odd, so the first call
        // gives step 124 and next 165 and returns info.
        val step = invokeCarry + 21
        invokeCounter = step % 128
        val info = loadNodeInfo()
        val next = invokeCounter + 41
        invokeCarry = next % 128
        if (next % 2 != 0) {
            return info
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun initCipherKeys() {
        // decodeString reads all four keys, so this must run before it; init calls it after
        // resetting the counters.
        secondMixKey = '\u115f'
        secondRoundKey = '\u8a11'
        firstMixKey = '\u36a5'
        firstRoundKey = '\ua7c7'
    }

    @JvmStatic
    fun initMethodNameData() {
        methodNameData = byteArrayOf()
        methodNameSeed = 44
    }

    fun loadNodeInfo(): NodeInfoRepository {
        // The result is cast with as, so a registered object of another type would fail here with
        // ClassCastException.
        val getHelloDataFlowService = ServiceLocator.resolve(NodeInfoService::class)
        if (getHelloDataFlowService != null) {
            return NodeInfoRepositoryImpl(getHelloDataFlowService as NodeInfoService)
        } else {
            val simpleName = NodeInfoService::class.simpleName
            // View.getDefaultSize returns its size argument for the zero (unspecified) measure
            // spec, so length is 28 - 0 = 28 characters.
            val length = 28 - View.getDefaultSize(0, 0)
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", length, decoded)
            // Kotlin's nullable string concatenation writes "null" if simpleName is null; the
            // decoded suffix is interned before it is joined.
            throw NotImplementedError(simpleName + (decoded[0] as String).intern())
        }
    }

    // Decodes a string two characters at a time in 16 rounds; the round
    // function and the position advance are reflectively loaded helpers.
    private fun decodeString(encoded: String, length: Int, out: Array<Any?>) {
        val chars = encoded.toCharArray()
        // The cursor holds the position of the current pair, and only the reflectively called
        // advance helper moves it, so the outer loop depends on that call to end.
        val state = CipherCursor()
        val decoded = CharArray(chars.size)
        state.position = 0
        val pair = CharArray(2)
        // Each outer pass decrypts the two characters at state.position, and chars[index + 1] is
        // read without a bounds check, so the input must have an even length.
        outer@ while (state.position < chars.size) {
            var index = state.position
            val step = decodeCarry + 117
            decodeCounter = step % 128
            pair[0] = chars[index]
            index++
            pair[1] = chars[index]
            // sum starts at 58224 and drops by 40503 after every round in plain Int arithmetic, so
            // round 2 uses 17721 and round 3 uses -22782.
            var sum = 58224
            var round = 0
            while (true) {
                // After 16 rounds the pair is stored at the cursor position, and the advance
                // helper is called with the cursor as both arguments before the next pair.
                if (round >= 16) {
                    val position = state.position
                    decoded[position] = pair[0]
                    decoded[position + 1] = pair[1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methodCache = CipherRuntime.methodCache
                        // On a cache miss, the helper class is loaded via
                        // ReflectionCache.loadClass with arguments computed from platform calls
                        // (here 545, char 0 and 53), its name is built by decodeMethodName, and
                        // the Method is cached so later passes skip the lookup.
                        var method = methodCache[556649694]
                        if (method == null) {
                            val target = CipherRuntime.loadClass(
                                545 - View.getDefaultSize(0, 0),
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                52 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[556649694] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        // Reflection wraps helper failures in InvocationTargetException, so
                        // rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    val next = decodeCounter + 89
                    decodeCarry = next % 128
                    continue@outer
                }
                val right = pair[1]
                val left = pair[0]
                // toInt().toChar() keeps only the low 16 bits of the XORed mix key; these bits are
                // added to left shl 4, and the sum is XORed with left + sum.
                val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (firstMixKey.code.toLong() xor 0xe78a2d4df26233dcUL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val methodCache = CipherRuntime.methodCache
                val newRight = try {
                    // The round helper receives the right half, both mixed terms and the round
                    // key, and returns the new right character.
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstRoundKey.code)
                    var method = methodCache[168141071]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        // The lookup in the second half-round uses the same key 168141071 and the
                        // same decodeMethodName(1, 0, 0), so it finds the Method cached here.
                        val target = CipherRuntime.loadClass(
                            2674 - AndroidCharacter.getMirror('0').code,
                            (packedPosition.compareTo(0L) + 1).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(1, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // pair[1] is updated first so that the second half-round mixes the new right value
                // into the left half.
                pair[1] = newRight
                val currentLeft = pair[0]
                val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondMixKey.code.toLong() xor 0xe78a2d4df26233dcUL.toLong()).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft = try {
                    val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, secondRoundKey.code)
                    var method = methodCache[168141071]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val target = CipherRuntime.loadClass(
                            2626 - TextUtils.getTrimmedLength(""),
                            (elapsedRealtimeNanos.compareTo(0L) - 1).toChar(),
                            Color.rgb(0, 0, 0) + 16777260
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(1, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = target.getMethod(name[0] as String, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
                round++
            }
        }
        // Only the first length characters of the decoded buffer form the result.
        out[0] = String(decoded, 0, length)
    }

    // Builds the name of a reflectively called helper method.
    private fun decodeMethodName(valueSeed: Short, lengthSeed: Short, offsetSeed: Int, out: Array<Any?>) {
        // value, size and the data offset are linear in the seeds; lengthSeed 0 gives size 1, so
        // the loop writes one byte and returns before reading methodNameData.
        var value = valueSeed * 2 + 117
        val size = 1 - lengthSeed * 3
        var dataIndex = 3 - offsetSeed * 4
        val data = methodNameData
        val bytes = ByteArray(size)
        var index = 0
        if (data == null) {
            value += -size
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            dataIndex++
            if (next == size) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has size characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -data!![dataIndex]
            index = next
        }
    }
}
