/*
 * Returns the capture listener registered with ServiceLocator when invoked, and otherwise throws
 * NotImplementedError with a message assembled at runtime by decodeString. The init block calls
 * initKeyBytes and initKeys, which fill keyBytes, keyChars and keyChar; decodeString and
 * decodeName read those fields. decodeString turns encoded text into plain characters pair by pair
 * using a character table whose row width comes from a reflected call, then XORs every char with
 * 0x359a. decodeName builds a reflected method name from keyBytes. Every reflected Method is
 * looked up once and then reused from ReflectionCache.methodCache under a fixed integer key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Implements Function0 so callers can use it as a () -> Any; invoke hands back whatever
 * resolveListener returns or throws.
 */
internal object CaptureListenerProvider : Function0<Any> {

    /**
     * Per-byte steps that decodeName adds to its running value; initKeyBytes sets it to an empty
     * array.
     */
    private var keyBytes: ByteArray? = null

    private var keyOffset: Int = 0

    /**
     * Source table for decodeString; each entry is mapped through a reflected call before use, and
     * this array itself is never modified.
     */
    private var keyChars: CharArray? = null

    /**
     * Mapped through the same reflected call to give keyValue, whose code is the row width of the
     * table in decodeString.
     */
    private var keyChar: Char = '\u0000'

    /**
     * sequenceHead and sequenceTail are counters kept in 0..127 by % 128; decodeString steps them,
     * and one parity test on them picks a branch for non-null input.
     */
    private var sequenceHead: Int = 0

    private var sequenceTail: Int = 0

    /**
     * hintIndex and hintSeed are counters kept in 0..127; invoke and resolveListener step them,
     * and the parity of hintIndex + 99 decides whether resolveListener returns or throws.
     */
    private var hintIndex: Int = 0

    private var hintSeed: Int = 0

    /**
     * initKeyBytes and initKeys must run here, before any decode call reads the key fields;
     * hintIndex ends as (1 + 75) % 128 = 76.
     */
    init {
        initKeyBytes()
        sequenceHead = 0
        sequenceTail = 1
        hintIndex = 0
        hintSeed = 1
        initKeys()
        val step = hintSeed + 75
        hintIndex = step % 128
    }

    /**
     * Steps hintIndex before and after the lookup. With hintSeed 1 the first call sets hintIndex
     * to 118.
     */
    override fun invoke(): Any {
        val step = hintSeed + 117
        hintIndex = step % 128
        val listener = resolveListener()
        val nextStep = hintSeed + 107
        hintIndex = nextStep % 128
        return listener
    }

    /**
     * Returns the located DefaultCaptureListener; when ServiceLocator finds none it throws instead
     * of returning null.
     */
    fun resolveListener(): CaptureListener {
        val found = ServiceLocator.findService(DefaultCaptureListener::class)
        if (found != null) {
            val listener = found as DefaultCaptureListener
            val base = hintIndex
            val step = base + 113
            hintSeed = step % 128
            val branchStep = base + 99
            hintSeed = branchStep % 128
            // Traced from a first invoke: hintIndex 118 gives 217, which is odd, so the listener
            // is returned and hintSeed becomes 89.
            if (branchStep % 2 == 0) {
                throw NullPointerException()
            }
            return listener
        }
        val simpleName = DefaultCaptureListener::class.simpleName
        val decoded = arrayOfNulls<Any>(1)
        decodeString(
            Color.rgb(0, 0, 0) + 16777244,
            "",
            (42 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
            decoded
        )
        // The message is the listener's simple class name followed by the interned text that
        // decodeString wrote into decoded[0].
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    @JvmStatic
    fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 124
    }

    @JvmStatic
    fun initKeys() {
        keyChars = CharArray(0)
        keyChar = '\u68cd'
    }

    // Decodes a string pair by pair against the character table in keyChars and stores it in out[0].
    private fun decodeString(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        // A null encoded leaves source null; the later source!! reads then throw
        // NullPointerException whenever length is above zero.
        val source: CharArray?
        if (encoded == null) {
            source = null
        } else {
            val step = sequenceTail + 35
            sequenceHead = step % 128
            if (step % 2 != 0) {
                source = encoded.toCharArray()
                // always throws ArithmeticException
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 55 / 0
            } else {
                source = encoded.toCharArray()
            }
        }
        // state is handed to the reflected calls below, and its rowA, rowB, colA and start fields
        // are read after those calls return.
        val state = ResultCamera()
        var table = keyChars
        // Builds a mapped copy of keyChars one char at a time; with an empty keyChars the loop
        // does not run and table becomes an empty array.
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            for (i in 0 until size) {
                val step = sequenceTail + 91
                sequenceHead = step % 128
                val entry = table[i]
                decodedTable[i] = try {
                    val args = arrayOf<Any?>(entry.code)
                    val cache = ReflectionCache.methodCache
                    // The Method is resolved only when the cache lacks this key: the class comes
                    // from ReflectionCache.findClass and the name from decodeName. The keyValue
                    // lookup below uses the same key, so whichever lookup runs first fills the
                    // cache for both.
                    var method = cache[-852166558]
                    if (method == null) {
                        val owner = ReflectionCache.findClass(
                            1425 - Color.argb(0, 0, 0, 0),
                            (KeyEvent.keyCodeFromString("") + 41065).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 55
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-852166558] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to surface the underlying exception; an exception with no cause is rethrown
                    // as is.
                    throw e.cause ?: e
                }
            }
            table = decodedTable
        }
        // keyValue.code is the width of each table row, so row r, column c sits at table[r * width
        // + c].
        val keyValue: Char = try {
            val args = arrayOf<Any?>(keyChar.code)
            val cache = ReflectionCache.methodCache
            var method = cache[-852166558]
            if (method == null) {
                val classIndex = 1425 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val owner = ReflectionCache.findClass(
                    classIndex,
                    (41066 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 54
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 1, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-852166558] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairedLength: Int
        // An odd length leaves the last char unpaired, and it is only shifted down. For length 5,
        // pairedLength is 4 and result[4] = source[4] - shift.
        if (length % 2 != 0) {
            val step = sequenceTail + 49
            sequenceHead = step % 128
            pairedLength = length - 1
            result[pairedLength] = (source!![pairedLength].code - shift).toChar()
        } else {
            pairedLength = length
        }
        // Walks source two chars at a time; state.index is the left position of the current pair
        // and grows by 2 at the end of each pass.
        if (pairedLength > 1) {
            val step = sequenceHead + 7
            sequenceTail = step % 128
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= pairedLength) {
                    break
                }
                val pairStep = sequenceHead + 29
                sequenceTail = pairStep % 128
                val first = source!![position]
                state.charA = first
                val second = source[position + 1]
                state.charB = second
                // A pair of identical chars skips the table and shifts both chars down by shift.
                if (first == second) {
                    result[position] = (first.code - shift).toChar()
                    result[position + 1] = (second.code - shift).toChar()
                } else {
                    val cache = ReflectionCache.methodCache
                    // A 13-argument reflected method gives a value that is compared with
                    // state.colA to choose how the pair is mapped.
                    val rowMatch: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, keyValue.code, state, state, keyValue.code, state,
                            state, keyValue.code, state, state, keyValue.code, state
                        )
                        var method = cache[-1316062875]
                        if (method == null) {
                            val owner = ReflectionCache.findClass(
                                KeyEvent.normalizeMetaState(0) + 343,
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                35 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(
                                "",
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java
                            )
                            cache[-1316062875] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val colA = state.colA
                    if (rowMatch == colA) {
                        // On a match, a second reflected method supplies the first char's table
                        // index; the second char comes from row rowB, column colA.
                        val column: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, keyValue.code, keyValue.code, state, state,
                                keyValue.code, keyValue.code, state, keyValue.code, state
                            )
                            var method = cache[-1139171801]
                            if (method == null) {
                                val owner = ReflectionCache.findClass(
                                    712 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (64742 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    66 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache[-1139171801] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.rowB * keyValue.code + state.colA
                        val target = state.index
                        result[target] = table!![column]
                        result[target + 1] = table!![secondIndex]
                    } else {
                        val rowA = state.rowA
                        val rowB = state.rowB
                        // When both chars are in the same row, both columns move one place left
                        // with wraparound, via (c + width - 1) % width. With width 5, column 0
                        // becomes 4 and column 3 becomes 2. The new columns are also written back
                        // into state.
                        if (rowA == rowB) {
                            state.start = (state.start + keyValue.code - 1) % keyValue.code
                            val firstColumn = state.start
                            state.colA = (colA + keyValue.code - 1) % keyValue.code
                            val secondColumn = state.colA
                            val target = state.index
                            result[target] = table!![rowA * keyValue.code + firstColumn]
                            result[target + 1] = table!![rowB * keyValue.code + secondColumn]
                        } else {
                            // When the rows differ, the first char takes (rowA, colA) and the
                            // second takes (rowB, start).
                            val secondIndex = rowB * keyValue.code + state.start
                            val target = state.index
                            result[target] = table!![rowA * keyValue.code + colA]
                            result[target + 1] = table!![secondIndex]
                            val rectStep = sequenceTail + 23
                            sequenceHead = rectStep % 128
                        }
                    }
                }
                state.index += 2
            }
        }
        // Runs after all pairs and the odd tail are placed, so every output char gets the XOR;
        // applying the same XOR again gives back the value from before this step.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Builds a reflected method name from keyBytes and stores it in out[0].
    private fun decodeName(lengthSeed: Int, valueSeed: Short, offsetSeed: Short, out: Array<Any?>) {
        // value starts at 101 - 3 * valueSeed, size at 1 - 3 * lengthSeed, and offset at 3 - 4 *
        // offsetSeed. Any positive lengthSeed makes size negative, and ByteArray then throws
        // NegativeArraySizeException.
        var value = 101 - valueSeed * 3
        val size = 1 - lengthSeed * 3
        val bytes = keyBytes
        var offset = 3 - offsetSeed * 4
        val decoded = ByteArray(size)
        var position = -1
        val last = size - 1
        // With a null keyBytes, value is raised by last; for size 1 that adds nothing.
        if (bytes == null) {
            position = -1
            value = last + value
        }
        // Each pass writes the current value as one byte, then adds the keyBytes entry at the
        // incremented offset. With size 1, the first pass hits last and returns before keyBytes is
        // read.
        while (true) {
            position++
            offset++
            decoded[position] = value.toByte()
            if (position == last) {
                // each byte becomes the char with the same low eight bits
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            value = bytes!![offset] + value
        }
    }
}
