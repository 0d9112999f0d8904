/*
 * Resolves a RegisteredDependency through ServiceLocator and returns it as a one-element list when
 * called as a zero-argument function. When nothing is registered, it throws NotImplementedError
 * whose message text comes from decodeString. decodeString is a sixteen-round Feistel-style block
 * routine whose key mapping and round function are Method objects looked up by reflection and
 * cached in ReflectionCache.methods under fixed integer keys, with decodeName building the name
 * used for the key lookup. Two pairs of counters, kept modulo 128, advance on each call, and their
 * parity picks which branch runs. The init block sets nameBytes and keyTable before any decode.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ReflectiveIndicatorLambda : Lambda<List<Dependency>>(0), Function0<List<Dependency>> {
    /**
     * Increments read by decodeName to build successive bytes of a method name; set by
     * initNameBytes.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Raw key table; decodeString maps each entry through the cached reflective method before
     * using it as round keys.
     */
    private var keyTable: IntArray? = null
    /**
     * Each of these two counters is updated only from the other, modulo 128; decodeString uses the
     * parity of the sum to choose between its two key-mapping branches.
     */
    private var decodeCounter: Int = 0
    private var decodeCounterAlt: Int = 0
    /**
     * Same scheme for invoke and resolve: each call adds a constant to one counter and stores the
     * result modulo 128 in the other.
     */
    private var callCounter: Int = 0
    private var callCounterAlt: Int = 0

    init {
        initNameBytes()
        decodeCounter = 0
        decodeCounterAlt = 1
        callCounter = 0
        callCounterAlt = 1
        initKeyTable()
        // Worked value: callCounterAlt is 1 here, so callCounter becomes 38, which makes the first
        // invoke compute 38 + 121 = 159, an odd sum that takes the returning branch.
        val step = callCounterAlt + 37
        callCounter = step % 128
    }

    // Decodes an encrypted string block by block with the round keys taken from the key table.
    private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
        val state = BlockState()
        val block = CharArray(4)
        val chars = CharArray(encoded.size * 2)
        // table starts as keyTable and is replaced by the mapped copy; if keyTable is null, the
        // table!! below throws NullPointerException.
        var table = keyTable
        if (table != null) {
            val step = decodeCounterAlt + 43
            decodeCounter = step % 128
            val size = table.size
            val keys = IntArray(size)
            var i = 0
            while (i < size) {
                val loopStep = decodeCounter + 63
                decodeCounterAlt = loopStep % 128
                // On an odd sum the entry at i is mapped through the cached method and i advances
                // to the next entry.
                if (loopStep % 2 != 0) {
                    val key = table[i]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        // The Method is cached under this key: the first use loads the class,
                        // builds its name with decodeName and stores it, and later uses at any of
                        // the three sites reuse it because they share the key.
                        var method = cache[-420434226]
                        if (method == null) {
                            val classId = 2999 - View.MeasureSpec.getMode(0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 59855).toChar(),
                                45 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException so the caller sees the invoked
                        // method's own exception instead of the reflective wrapper.
                        throw e.cause ?: e
                    }
                    keys[i] = value
                    i++
                } else {
                    val key = table[i]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache[-420434226]
                        if (method == null) {
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2998,
                                (59854 - TextUtils.indexOf("", '0')).toChar(),
                                TextUtils.indexOf("", '0', 0) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keys[i] = value
                    i %= 0
                }
            }
            table = keys
        }
        val size = table!!.size
        val roundKeys = IntArray(size)
        // roundKeys is filled by mapping keyTable a second time rather than reusing table;
        // arraycopy then copies table's length of entries, which equals keyTable's length.
        var source = keyTable
        if (source != null) {
            val sourceSize = source.size
            val unmasked = IntArray(sourceSize)
            for (k in 0 until sourceSize) {
                val key = source[k]
                val value: Int
                try {
                    val args = arrayOf<Any?>(key)
                    val cache = ReflectionCache.methods
                    var method = cache[-420434226]
                    if (method == null) {
                        val classId = Gravity.getAbsoluteGravity(0, 0) + 2999
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            classId,
                            ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 59856).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                unmasked[k] = value
            }
            val step = decodeCounter + 37
            decodeCounterAlt = step % 128
            source = unmasked
        }
        System.arraycopy(source, 0, roundKeys, 0, size)
        state.index = 0
        // Each pass decodes one block from two ints of encoded, so encoded needs an even length;
        // the only exit is state.index reaching encoded.size, after which the first length chars
        // become the result.
        while (true) {
            var index = state.index
            if (index >= encoded.size) {
                out[0] = String(chars, 0, length)
                return
            }
            val step = decodeCounterAlt + 59
            decodeCounter = step % 128
            val word = encoded[index]
            // Each int carries two chars, its high and low 16 bits; for example 0x00410042 splits
            // into 0x0041 and 0x0042.
            val first = (word shr 16).toChar()
            block[0] = first
            val second = word.toChar()
            block[1] = second
            val third = (encoded[index + 1] shr 16).toChar()
            block[2] = third
            index++
            val fourth = encoded[index].toChar()
            block[3] = fourth
            state.left = (first.code shl 16) + second.code
            state.right = (third.code shl 16) + fourth.code
            // BlockState.prepareKeys is applied to roundKeys twice per block: once before the
            // rounds and once after the block's output.
            BlockState.prepareKeys(roundKeys)
            // Each round XORs left with the round key and mixes it; the reflective round
            // function's result then becomes the new right, while the old right moves to left.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = BlockState.mix(state.left)
                val value: Int
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = state
                    args[2] = state
                    args[1] = mixed
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[-1131739624]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 142,
                            (android.os.Process.getGidForName("") + 1).toChar(),
                            44 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-1131739624] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = value
            }
            val left = state.left
            val right = state.right
            // After the rounds the halves are swapped and XORed with roundKeys[16] and
            // roundKeys[17], so roundKeys must have at least 18 entries.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlockState.prepareKeys(roundKeys)
            val position = state.index
            // The block's four chars go at twice state.index, matching the two ints consumed per
            // block; chars is sized encoded.size * 2, so the last block fits.
            chars[position * 2] = block[0]
            chars[position * 2 + 1] = block[1]
            chars[position * 2 + 2] = block[2]
            chars[position * 2 + 3] = block[3]
            // No line in this method changes state.index after it is set to 0, so the loop relies
            // on this call on the state to move to the next block.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectionCache.methods
                var method = cache[257699308]
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 72
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    method = (ReflectionCache.loadClass(
                        classId,
                        (52497 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                        33 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[257699308] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    @JvmStatic
    fun initKeyTable() {
        // Called from init after initNameBytes; it replaces any previous table.
        keyTable = intArrayOf()
    }

    override fun invoke(): List<Dependency> {
        // Adds 121 to callCounter and stores the sum modulo 128 in callCounterAlt before
        // delegating, so resolve reads the updated value.
        val step = callCounter + 121
        callCounterAlt = step % 128
        if (step % 2 != 0) {
            return resolve()
        }
        resolve()
        throw NullPointerException()
    }

    fun resolve(): List<Dependency> {
        // Continuing the trace, callCounterAlt 31 gives 31 + 79 = 110, which is even, so the
        // lookup runs and callCounter becomes 110; then 110 + 29 = 139 is odd, so a found
        // dependency is returned as a one-element list.
        val step = callCounterAlt + 79
        callCounter = step % 128
        if (step % 2 == 0) {
            val found = ServiceLocator.find(RegisteredDependency::class)
            // A null result means no RegisteredDependency is registered, and that case ends in
            // NotImplementedError rather than an empty list.
            if (found != null) {
                val dependency = found as RegisteredDependency
                val next = callCounter + 29
                callCounterAlt = next % 128
                if (next % 2 != 0) {
                    return listOf(dependency)
                }
                listOf(dependency)
                throw NullPointerException()
            }
            val simpleName = RegisteredDependency::class.simpleName
            val encoded = intArrayOf()
            // length sets how many decoded chars are kept from the char buffer, so it must not
            // exceed twice the encoded size.
            val length = ExpandableListView.getPackedPositionType(0L) + 28
            val decoded = arrayOfNulls<Any>(1)
            decodeString(encoded, length, decoded)
            // The message is the class's simple name followed by the interned decoded text; a null
            // simpleName would appear as the text null.
            val message = simpleName + (decoded[0] as String).intern()
            throw NotImplementedError(message)
        }
        ServiceLocator.find(RegisteredDependency::class)
        throw NullPointerException()
    }

    // Builds a method name from the name bytes; each byte maps to one char.
    private fun decodeName(start: Int, count: Int, offset: Int, out: Array<Any?>) {
        val data = nameBytes
        // One byte is emitted for the starting value and then one per step, so length is count * 4
        // + 1; with the all-zero arguments every caller here passes, length is 1 and the loop
        // returns before reading nameBytes.
        val length = count * 4 + 1
        var index = 3 - start * 2
        var value = 104 - offset * 4
        val bytes = ByteArray(length)
        var position: Int
        if (data == null) {
            value = index + value
            position = 0
        } else {
            position = 0
        }
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            index++
            if (next == length) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // the char with the same unsigned value, so bytes map into U+0000..U+00FF.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each later byte is the previous byte plus the nameBytes entry at the index advanced
            // above.
            value += data!![index]
            position = next
        }
    }

    @JvmStatic
    fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 118
    }
}
