/*
 * Holds key material and decodes strings for this package. The init block runs initKeyBytes,
 * resets the step counters and then runs initKeys. getCaptureService calls decrypt only when
 * ServiceLocator has no CaptureService. decrypt works out a length, then builds characters by
 * walking byteTable or shortTable backward, calling helper methods it finds by reflection through
 * ReflectionCache and caches by integer key. decodeName builds those helper method names from
 * keyBytes, so initKeyBytes must run before any lookup. The counter and flag fields change at each
 * step, and in decrypt the parity of one of them picks how the start position is computed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object SelfieCameraListener {
    /**
     * Every table entry that decrypt reads is XOR'ed with this long, then cut to Int and on to
     * Byte or Short, so only the key's low 8 or 16 bits affect an entry.
     */
    private const val XOR_KEY = 0x4d8aeaa8b91b82eeL

    /**
     * Holds the deltas for decodeName; it stays null until initKeyBytes runs, and decodeName takes
     * a separate path when it is null.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Passed with encodedLength to the length helper and, after XOR with XOR_KEY, added to a
     * length read from a table.
     */
    private var charOffsetKey = 0
    /**
     * Read in decrypt in place of byteTable whenever byteTable is null.
     */
    private var shortTable: ShortArray? = null
    /**
     * Passed as the third argument to the helper that yields the first character.
     */
    private var tableKey = 0
    private var byteTable: ByteArray? = null
    /**
     * Combined with offset to choose where decrypt reads in a table.
     */
    private var indexKey = 0

    // Step counters updated alongside the decoding and lookup paths
    private var decryptCounter = 0
    private var decryptFlag = 0
    private var lookupCounter = 0
    private var lookupFlag = 0

    /**
     * Order matters: keyBytes is set before initKeys, and the counters are reset before the step
     * check below reads lookupCounter.
     */
    init {
        initKeyBytes()
        decryptCounter = 0
        decryptFlag = 1
        lookupCounter = 0
        lookupFlag = 1
        initKeys()
        val step = lookupCounter + 11
        lookupFlag = step % 128
        // With lookupCounter just reset to 0, step is 11, so lookupFlag becomes 11 and the odd
        // step skips the throw.
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an encoded string into out[0]; helper methods are looked up reflectively and cached
    private fun decrypt(seed: Int, mask: Byte, offset: Int, shift: Short, encodedLength: Int, out: Array<Any?>) {
        val state = DecryptState()
        val builder = StringBuilder()
        val lengthKey = charOffsetKey
        // The length comes from a static two-int helper called with encodedLength and
        // charOffsetKey. Its class comes from ReflectionCache.loadClass and its name from
        // decodeName, and the Method is cached under -1125839853, so only the first call pays for
        // the lookup.
        var length = try {
            val args = arrayOf<Any?>(encodedLength, lengthKey)
            val cache = ReflectionCache.methodCache
            var method = cache[-1125839853]
            if (method == null) {
                val clazz = ReflectionCache.loadClass(
                    AndroidCharacter.getMirror('0').code + 730,
                    View.getDefaultSize(0, 0).toChar(),
                    TextUtils.indexOf("", "", 0, 0) + 66
                ) as Class<*>
                val nameStart: Byte = -1
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(nameStart, (nameStart.toInt() and 0x37).toByte().toInt(), 0, nameOut)
                method = clazz.getMethod(
                    nameOut[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cache[-1125839853] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps the helper's exception in InvocationTargetException; rethrowing the
            // cause lets the helper's own exception reach the caller.
            throw e.cause ?: e
        }
        // A length of -1 means none was given directly, so fromTable becomes 1 and the length is
        // read from a table below.
        val hasLength = if (length == -1) 0 else 1
        val fromTable: Int
        if (hasLength != 0) {
            fromTable = 0
        } else {
            val step = decryptCounter + 83
            decryptFlag = step % 128
            fromTable = 1
        }
        if (fromTable != 0) {
            var table = byteTable
            if (table != null) {
                val step = decryptFlag + 101
                decryptCounter = step % 128
                val size = table.size
                val decoded = ByteArray(size)
                // Each entry goes through a one-int helper cached under 1596591555, and the
                // results fill a new array held in the local table, leaving byteTable itself as it
                // was.
                for (index in 0 until size) {
                    val value = table[index]
                    val decodedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache[1596591555]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val classId = zoomControlsTimeout.compareTo(0L) + 1928
                            val classKey = ((Process.myTid() shr 22) + 53091).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                packedPosition.compareTo(0L) + 41
                            ) as Class<*>
                            val nameStart: Byte = -1
                            val nameBase = (nameStart + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameStart, nameBase.toInt(), nameBase, nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1596591555] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedValue
                }
                table = decoded
            }
            if (table != null) {
                val source = byteTable
                val tableIndex = try {
                    val args = arrayOf<Any?>(offset, indexKey)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1125839853]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            778 - KeyEvent.normalizeMetaState(0),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            66 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        val nameStart: Byte = -1
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameStart, (nameStart.toInt() and 0x37).toByte().toInt(), 0, nameOut)
                        method = clazz.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1125839853] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both sums are cut to Byte, so the length lands in -128..127, and a length of
                // zero or less skips decoding.
                length = ((source!![tableIndex].toLong() xor XOR_KEY).toInt().toByte()
                        + (charOffsetKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                // On the shortTable path the index is offset plus the XOR'ed indexKey, and the
                // result is cut to Short.
                length = ((shortTable!![offset + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (charOffsetKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            val step = decryptCounter + 95
            decryptFlag = step % 128
            val position: Int
            val adjust: Int
            // The parity of the updated counter picks one of two start positions; in both, adjust
            // adds 1 when the length came from a table.
            if (step % 2 == 0) {
                position = offset * length % 2 + (indexKey.toLong() or XOR_KEY).toInt()
                adjust = if (fromTable == 0) 0 else 1
            } else {
                position = offset + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt()
                adjust = if (fromTable == 0) 0 else 1
            }
            state.position = position + adjust
            val seedKey = tableKey
            // The first character comes from a four-argument helper given state, seed, tableKey
            // and builder and cached under 1493736226; its result is cast to StringBuilder and
            // state.current is appended to it.
            val result = try {
                val args = arrayOf<Any?>(state, seed, seedKey, builder)
                val cache = ReflectionCache.methodCache
                var method = cache[1493736226]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        1032 - TextUtils.indexOf("", '0'),
                        (TextUtils.getOffsetAfter("", 0) + 35043).toChar(),
                        60 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val nameStart: Byte = -1
                    val nameBase = (nameStart + 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameStart, nameBase.toInt(), (nameBase - 2).toByte(), nameOut)
                    method = clazz.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1493736226] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val nextStep = decryptCounter + 63
                decryptFlag = nextStep % 128
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                table = decoded
            }
            // useBytes is 1 whenever byteTable is non-null, so shortTable is read only when
            // byteTable is null.
            val useBytes = if (table != null) 1 else 0
            state.step = 1
            // Adds length - 1 more characters, reading state.position and then decrementing it, so
            // the table is walked backward. Each character is the previous code plus ((entry +
            // shift) cut to width, XOR mask). Example: a previous 'A' (65), an entry + shift of 3
            // and a mask of 1 give 3 xor 1 = 2, so the next character is 'C' (67).
            while (state.step < length) {
                if (useBytes == 0) {
                    val value = (shortTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code
                            + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (byteTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                    state.current = (state.previous.code
                            + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.step++
            }
        }
        // out[0] is always set, to an empty string when the length is zero or less.
        out[0] = builder.toString()
    }

    @JvmStatic
    fun getCaptureService(): CaptureService {
        // On a hit the lookup counters are advanced and the service is returned, with nothing
        // decoded.
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            val step = lookupFlag + 99
            var next = step % 128
            lookupCounter = next
            next += 49
            lookupFlag = next % 128
            return service as CaptureService
        }
        // On a miss the error message is the simple name followed by a decoded, interned suffix,
        // and NotImplementedError is thrown instead of returning.
        val simpleName = CaptureService::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decrypt(
            1778065185 - KeyEvent.normalizeMetaState(0),
            (Color.argb(0, 0, 0, 0) - 34).toByte(),
            View.getDefaultSize(0, 0) + 1860231762,
            (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort(),
            View.MeasureSpec.makeMeasureSpec(0, 0),
            out
        )
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Overwrites indexKey, charOffsetKey and tableKey and sets byteTable to an empty array; init
     * runs it after initKeyBytes.
     */
    @JvmStatic
    fun initKeys() {
        indexKey = 671390922
        charOffsetKey = -1189379342
        tableKey = 790585873
        byteTable = byteArrayOf()
    }

    // Builds a method name from keyBytes into out[0]
    private fun decodeName(start: Byte, base: Int, length: Byte, out: Array<Any?>) {
        // index starts at start + 4 and is incremented before each read, so with start -1 the
        // first delta comes from keyBytes[4].
        var index = start + 4
        val source = keyBytes
        var value = base + 65
        // A length of 0 gives size 1, so the loop writes base + 65 and returns without reading
        // keyBytes.
        val size = length * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        // With keyBytes null the first byte becomes last - index; for size 1 the method still
        // returns, while a longer name throws NullPointerException at source!!.
        if (source == null) {
            value = -index + last
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                // Bytes map unsigned to chars 0..255, so each byte becomes one Latin-1 character.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = source!![index]
            position = next
            // Each next byte is the previous value minus the next delta.
            value = -delta + value
        }
    }

    /**
     * Sets keyBytes to an empty array and keySeed to 222; init runs it first so decodeName sees a
     * non-null array.
     */
    @JvmStatic
    fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keySeed = 222
    }
}
