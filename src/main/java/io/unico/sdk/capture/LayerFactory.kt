/*
 * Builds a CaptureLayers bundle from four layers fetched from ServiceLocator, and throws
 * NotImplementedError naming the missing layer's class when a lookup returns null. The error
 * suffix comes from decodeString, which maps charTable through reflected helper methods found once
 * and cached in ReflectionCache.methodCache under fixed int keys, then may rotate, reverse and
 * shift the result. decodeName builds the method names for those lookups from cipherBytes. All of
 * these share the mutable counter fields, and init must fill cipherBytes and charTable before any
 * decode runs.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as Lookup

internal object LayerFactory : () -> CaptureLayers {
    /**
     * Source characters for decodeString; null skips the per-character mapping step, and an empty
     * table maps nothing.
     */
    private var charTable: CharArray? = null
    /**
     * Byte deltas that decodeName subtracts one after another to build each output byte.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherSeed: Int = 0
    /**
     * Counters that are each set to (other + constant) % 128, so they stay in 0..127; only the
     * parity check in decodeString reads one back to choose a path.
     */
    private var flowIndexA: Int = 0
    private var flowIndexB: Int = 0
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 0

    /**
     * Runs once on first access to the object, so the tables exist before createLayers can reach
     * decodeString.
     */
    init {
        loadCipherBytes()
        flowIndexA = 0
        flowIndexB = 1
        stateIndexA = 0
        stateIndexB = 1
        resetCharTable()
        // With stateIndexA at 0 this gives (0 + 97) % 128 = 97.
        stateIndexB = (stateIndexA + 97) % 128
        val i = stateIndexB % 2
    }

    @JvmStatic
    fun loadCipherBytes() {
        cipherBytes = ByteArray(0)
        cipherSeed = 37
    }

    @JvmStatic
    fun resetCharTable() {
        charTable = CharArray(0)
    }

    /**
     * Delegates to createLayers and steps the counters around the call; the result does not depend
     * on them.
     */
    override fun invoke(): CaptureLayers {
        // From a fresh state, stateIndexB = (0 + 111) % 128 = 111, then stateIndexA = (111 + 105)
        // % 128 = 88.
        stateIndexB = (stateIndexA + 111) % 128
        val index = stateIndexB % 2
        val result: CaptureLayers = createLayers()
        stateIndexA = (stateIndexB + 105) % 128
        val result1 = stateIndexA % 2
        return result
    }

    /**
     * CaptureLayers创建
     **/
    fun createLayers(): CaptureLayers {
        // A missing layer ends creation at once, so the layers after it are never looked up.
        val receiverLayer = Lookup.find(ReceiverLayer::class) as ReceiverLayer?
            ?: run {
                val simpleName = ReceiverLayer::class.simpleName
                val decoded = arrayOfNulls<Any>(1)
                decodeString("", intArrayOf(), true, decoded)
                // The message is the class simple name followed by the interned decoded text
                // placed in decoded[0].
                throw NotImplementedError(simpleName + (decoded[0] as String).intern())
            }

        val serviceLayer = Lookup.find(ServiceLayer::class) as ServiceLayer?
            ?: run {
                val simpleName = ServiceLayer::class.simpleName
                val decoded = arrayOfNulls<Any>(1)
                decodeString("", intArrayOf(), true, decoded)
                throw NotImplementedError(simpleName + (decoded[0] as String).intern())
            }

        val broadcastLayer = Lookup.find(BroadcastLayer::class) as BroadcastLayer?
            ?: run {
                val simpleName = BroadcastLayer::class.simpleName
                val decoded = arrayOfNulls<Any>(1)
                decodeString("", intArrayOf(), true, decoded)
                throw NotImplementedError(simpleName + (decoded[0] as String).intern())
            }

        val startLayer = Lookup.find(StartLayer::class) as StartLayer?
            ?: run {
                val simpleName = StartLayer::class.simpleName
                val decoded = arrayOfNulls<Any>(1)
                decodeString("", intArrayOf(), true, decoded)
                throw NotImplementedError(simpleName + (decoded[0] as String).intern())
            }

        // Layers are passed in the same order they were resolved.
        return CaptureLayers(receiverLayer, serviceLayer, broadcastLayer, startLayer)
    }

    // Decodes an obfuscated string from the char table and stores it in result[0].
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decodeString(s: String?, intArray: IntArray, reverse: Boolean, result: Array<Any?>) {
        // With flowIndexB at its initial 1, entry is 8, which is even, so no exception is thrown
        // and flowIndexA becomes 8.
        val entry = flowIndexB + 7
        flowIndexA = entry % 128
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        // Each byte of s later selects, per position, which of two reflected transforms handles
        // that character; a null s skips that stage.
        val decodedBytes: ByteArray? = if (s != null) (s as java.lang.String).getBytes("") else null

        // Shared position holder for the per-character loop; the reflected helper receives it, so
        // its index can change outside this method.
        val tempCounter = Counter()
        // intArray is read as offset, length, shift, secondShift, so it must hold at least four
        // entries.
        val offset = intArray[0]
        val length = intArray[1]
        val shift = intArray[2]
        val secondShift = intArray[3]
        var table = charTable
        if (table != null) {
            val step = flowIndexB + 73
            flowIndexA = step % 128
            val size = table.size
            val mapped = CharArray(size)
            // Each table character is replaced by the result of a reflected single-int method,
            // producing a mapped copy; charTable itself is left unchanged.
            for (i in 0 until size) {
                val c = table[i]
                mapped[i] = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-741071399]
                    // The class and method are resolved only on the first call for this key; later
                    // calls reuse the cached Method.
                    if (method == null) {
                        val clazz = ReflectionCache.classFor(
                            TextUtils.indexOf("", '0') + 1848,
                            (-1 - TextUtils.indexOf("", '0')).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 46
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x38, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-741071399] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to surface the helper's own exception.
                    throw e.cause ?: e
                }
            }
            table = mapped
        }
        var decodedChars = CharArray(length)
        // Takes length characters starting at offset; offset + length must fit inside the table or
        // arraycopy throws.
        System.arraycopy(table, offset, decodedChars, 0, length)
        if (decodedBytes != null) {
            val charArray = CharArray(length)
            tempCounter.index = 0
            val step = flowIndexB + 71
            flowIndexA = step % 128
            var previous = '\u0000'
            while (true) {
                val current = tempCounter.index
                if (current >= length) {
                    decodedChars = charArray
                    break
                }
                // A flag byte of 1 picks one two-int transform and any other value picks the
                // second; both also receive the previous output character.
                if (decodedBytes[current] == 1.toByte()) {
                    val innerStep = flowIndexA + 75
                    flowIndexB = innerStep % 128
                    val source = decodedChars[current]
                    charArray[current] = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1630594109]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val clazz = ReflectionCache.classFor(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 654,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                58 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x36, name)
                            method = clazz.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-1630594109] = method
                        }
                        (method as Method).invoke(null, source.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val source = decodedChars[current]
                    charArray[current] = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[637854715]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val clazz = ReflectionCache.classFor(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1929,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 53092).toChar(),
                                39 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = clazz.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[637854715] = method
                        }
                        (method as Method).invoke(null, source.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The output just produced becomes the second argument for the next position, so
                // each character depends on the one before it.
                previous = charArray[tempCounter.index]
                // Advances the counter through the reflected helper
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-1724945334]
                    if (method == null) {
                        val clazz = ReflectionCache.classFor(
                            1969 - Gravity.getAbsoluteGravity(0, 0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            36 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x35, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1724945334] = method
                    }
                    (method as Method).invoke(null, tempCounter, tempCounter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // A positive secondShift rotates the characters, and the parity of the step picks the copy
        // pattern.
        if (secondShift > 0) {
            val step = flowIndexB + 123
            flowIndexA = step % 128
            if (step % 2 == 0) {
                val half = length - secondShift
                val halfCopy1 = CharArray(length)
                System.arraycopy(decodedChars, 0, halfCopy1, 0, length)
                // This rotates left by secondShift: for "abcde" with secondShift 2, half is 3,
                // "ab" moves to positions 3..4 and "cde" to 0..2, giving "cdeab".
                System.arraycopy(halfCopy1, 0, decodedChars, half, secondShift)
                System.arraycopy(halfCopy1, secondShift, decodedChars, 0, half)
            } else {
                val halfCopy1 = CharArray(length)
                System.arraycopy(decodedChars, 0, halfCopy1, 1, length)
                System.arraycopy(halfCopy1, 0, decodedChars, length ushr secondShift, secondShift)
                System.arraycopy(halfCopy1, secondShift, decodedChars, 1, length * secondShift)
            }
        }
        // Reversal runs after rotation, so swapping these two steps would change the output.
        if (reverse) {
            val step = flowIndexA + 29
            flowIndexB = step % 128
            tempCounter.index = 0
            val nextStep = flowIndexB + 23
            flowIndexA = nextStep % 128
            decodedChars = decodedChars.reversedArray()
        }
        // Subtracts shift from every character code, for example 'd' minus 3 gives 'a'.
        if (shift > 0) {
            tempCounter.index = 0
            val step = flowIndexA + 105
            flowIndexB = step % 128
            while (tempCounter.index < length) {
                decodedChars[tempCounter.index] = decodedChars[tempCounter.index] - intArray[2]
                tempCounter.index++
                val loopStep = flowIndexA + 37
                flowIndexB = loopStep % 128
            }
        }
        val resultString = String(decodedChars)
        // The caller reads the string back from result[0], so result needs at least one slot.
        result[0] = resultString
    }

    // Builds a short name from the cipher bytes and stores it in result[0].
    private fun decodeName(count: Int, start: Int, base: Byte, result: Array<Any?>) {
        // Writes 1 - count * 2 bytes, each the previous value minus the next cipher byte, starting
        // from 122 - base.
        val bytes = cipherBytes
        var index = 3 - start * 2
        var value = 122 - base
        val size = 1 - count * 2
        val out = ByteArray(size)
        val last = size - 1
        var position = 0
        if (bytes == null) {
            // Without cipher bytes the start value comes from the sizes instead of from base.
            value = last - index
        }
        while (true) {
            out[position] = value.toByte()
            index++
            val next = position + 1
            // With count 0 the size is 1, so the first byte is written and the method returns
            // before reading any cipher byte.
            if (position == last) {
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val delta = bytes!![index]
            position = next
            // Reads start at index 4 when start is 0, because index is incremented before each
            // read.
            value += -delta
        }
    }
}
