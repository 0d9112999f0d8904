/*
 * Supplies a CaptureComponent when called as a function: invoke hands off to findDecoded, which
 * asks ServiceLocator for an instance. If none is registered, findDecoded builds a message with
 * decodeString and throws NotImplementedError. decodeString rebuilds text from the key and seed
 * fields set in init, calling helper methods that ReflectionCache resolves and stores in its
 * methods map under fixed ids. startIndex, nextCheck and lastIndex are shared counters updated
 * modulo 128 on each call, and their parity picks which branch runs. init runs initKeys and
 * initSeeds before any decoding, because decodeString reads the fields they set.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object CaptureStringDecoder : () -> CaptureComponent {
    /**
     * Before use, each stored seed and each table entry read by decodeString is xored with this
     * mask and then narrowed to Int, Byte or Short.
     */
    private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

    private var byteKeys: ByteArray? = null
    private var keyOffset: Int = 0
    private var keySeed: Int = 0
    private var xorKey: Int = 0
    private var indexSeed: Int = 0
    private var encodedBytes: ByteArray? = null
    private var encodedShorts: ShortArray? = null
    private var lastIndex: Int = 0
    /**
     * stepSize is only read in the shown code, so each counter update in decodeString stores the
     * same value in lastIndex. For example, stepSize + 93 is 94, which is even, so the throw
     * guarded by that sum is skipped.
     */
    private var stepSize: Int = 1
    private var startIndex: Int = 0
    private var nextCheck: Int = 1

    /**
     * The order matters: initKeys sets keyOffset, which decodeName's callers use to derive their
     * seed, and initSeeds fills the seeds and table that decodeString reads.
     */
    init {
        initKeys()
        initSeeds()
        // nextCheck starts at 1, so check is 2, startIndex becomes 2, and the even parity skips
        // the throw.
        val check = nextCheck + 1
        startIndex = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun initSeeds() {
        keySeed = -2110870716
        xorKey = -1189379397
        indexSeed = 648961558
        encodedBytes = byteArrayOf()
    }

    fun initKeys() {
        byteKeys = byteArrayOf()
        keyOffset = 5
    }

    // Builds the name of a reflectively looked-up method from the key table.
    private fun decodeName(
        seed: Byte,
        offset: Short,
        base: Byte,
        result: Array<Any?>
    ) {
        // The three inputs are scaled into a starting table position, an output length of 1 - seed
        // * 3 and a first byte value of 120 - base.
        var position = 3 - offset * 4
        val size = 1 - seed * 3
        var value = 120 - base
        val keys = byteKeys
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        if (keys == null) {
            value = last + position
        }
        // Each byte after the first is the previous value plus the next entry of keys, read from
        // position + 1 onward, so the output is a running sum over the key table. The loop ends
        // once the byte at index last is written.
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = keys!![position]
            index++
            value += step
        }
    }

    private fun decodeString(
        key: Int,
        mask: Byte,
        offset: Int,
        shift: Short,
        lookup: Int,
        result: Array<Any?>
    ) {
        val state = DecodeState()
        val builder = StringBuilder()
        val lookupKey = xorKey
        // Reflective lookups are cached by id; failures rethrow their cause.
        var length: Int = try {
            val methods = ReflectionCache.methods
            var method = methods[-1125839853]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    TextUtils.indexOf("", '0', 0) + 779,
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                    (ViewConfiguration.getTapTimeout() shr 16) + 66
                ) as Class<*>
                val nameSeed = (keyOffset - 5).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(nameSeed, nameSeed.toShort(), nameSeed, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-1125839853] = method
            }
            (method as Method).invoke(null, lookup, lookupKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // A helper result of -1 means the length must be read from the encoded tables instead of
        // being used directly.
        val encoded = length == -1
        if (encoded) {
            val counter = stepSize + 69
            lastIndex = counter % 128
        }
        if (encoded) {
            val counter = stepSize + 93
            lastIndex = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            // Each encoded byte is passed through a second reflective helper that takes one Int
            // and returns a Byte, producing a transformed copy.
            var bytes = encodedBytes
            if (bytes != null) {
                val decoded = ByteArray(bytes.size)
                for (i in 0 until bytes.size) {
                    val loopStep = stepSize + 95
                    lastIndex = loopStep % 128
                    val current = bytes[i]
                    val transformed: Byte = try {
                        val methods = ReflectionCache.methods
                        var method = methods[1596591555]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 1930,
                                (53091 - KeyEvent.keyCodeFromString("")).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 40
                            ) as Class<*>
                            val nameSeed = (keyOffset - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed, nameSeed.toShort(), (nameSeed.toInt() or 0x37).toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[1596591555] = method
                        }
                        (method as Method).invoke(null, current.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = transformed
                }
                bytes = decoded
            }
            // If a byte table exists, a third lookup maps offset and keySeed to a table position,
            // and the length is that entry plus the unmasked xorKey, narrowed to a byte. Without a
            // byte table, the length comes from encodedShorts at offset plus the unmasked keySeed,
            // narrowed to a short.
            if (bytes != null) {
                val source = encodedBytes
                val seed = keySeed
                val position: Int = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            777 - ImageFormat.getBitsPerPixel(0),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            AndroidCharacter.getMirror('0').code + 18
                        ) as Class<*>
                        val nameSeed = (keyOffset - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed, nameSeed.toShort(), nameSeed, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1125839853] = method
                    }
                    (method as Method).invoke(null, offset, seed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((source!![position].toLong() xor XOR_MASK).toInt().toByte() +
                        (xorKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            } else {
                length = ((encodedShorts!![offset + (keySeed.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (xorKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // index points at the last encoded unit of the string, and the loop below reads
            // downward from it. In the encoded case it is shifted up by one.
            state.index = offset + length - 2 + (keySeed.toLong() xor XOR_MASK).toInt() + (if (encoded) 1 else 0)
            val seed = indexSeed
            // The helper receives the shared state, key, indexSeed and builder. It returns a
            // StringBuilder, and the first character it leaves in state.current is appended to
            // that builder.
            val appended: Any = try {
                val methods = ReflectionCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1033,
                        (ExpandableListView.getPackedPositionType(0L) + 35043).toChar(),
                        60 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    val nameSeed = (keyOffset - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameSeed, nameSeed.toShort(), (nameSeed.toInt() or 0x35).toByte(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[1493736226] = method
                }
                (method as Method).invoke(null, state, key, seed, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            state.previous = state.current
            var masked = encodedBytes
            if (masked != null) {
                val copy = ByteArray(masked.size)
                for (i in 0 until masked.size) {
                    copy[i] = (masked[i].toLong() xor XOR_MASK).toInt().toByte()
                }
                masked = copy
            }
            // Only whether a byte table exists is used here; it decides whether characters are
            // read from encodedBytes or encodedShorts.
            val hasBytes = masked != null
            state.counter = 1
            // The helper supplied the first character, so the loop adds length - 1 more; for a
            // length of 3 it runs with counter 1 and 2.
            while (state.counter < length) {
                val loopStep = stepSize + 73
                lastIndex = loopStep % 128
                if (!hasBytes) {
                    val value = (encodedShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                    // Each character is the previous character's code plus the narrowed value +
                    // shift, xored with mask. For example, a previous code of 65, a narrowed sum
                    // of 3 and a mask of 0 give code 68.
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.counter++
            }
        }
        // When length is zero or negative, builder is untouched and the result is its empty
        // contents.
        result[0] = builder.toString()
    }

    override fun invoke(): CaptureComponent {
        // startIndex is 2 after init, so step is 117, which is odd. The first call therefore
        // stores 117 in nextCheck and returns findDecoded's result.
        val step = startIndex + 115
        nextCheck = step % 128
        if (step % 2 != 0) {
            return findDecoded()
        }
        findDecoded()
        throw NullPointerException()
    }

    // Resolves the component from the service locator.
    fun findDecoded(): CaptureComponent {
        // After that first invoke, step is 117 + 39 = 156, so startIndex becomes 28 and the even
        // branch runs.
        val step = nextCheck + 39
        startIndex = step % 128
        if (step % 2 == 0) {
            val resolved = ServiceLocator.resolve(CaptureComponent::class)
            if (resolved != null) {
                val component = resolved as CaptureComponent
                // On success startIndex is advanced again; with nextCheck at 117 this gives 204 %
                // 128 = 76.
                val next = nextCheck + 87
                startIndex = next % 128
                return component
            }
            val simpleName = CaptureComponent::class.simpleName
            // These five values come from platform calls with fixed inputs and go straight to
            // decodeString as its key, mask, offset, shift and lookup arguments.
            val first = 1615471400 - TextUtils.indexOf("", "", 0, 0)
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val second = (-60 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte()
            val third = (ViewConfiguration.getWindowTouchSlop() shr 8) - 993339707
            val fourth = (108 - (Process.myTid() shr 22)).toShort()
            val fifth = -86 - View.resolveSize(0, 0)
            val message = arrayOfNulls<Any>(1)
            decodeString(first, second, third, fourth, fifth, message)
            // The exception text is the component's simple name followed by the interned decoded
            // message.
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        // When step is odd, the locator is still queried but its result is discarded before the
        // throw.
        ServiceLocator.resolve(CaptureComponent::class)
        throw NullPointerException()
    }
}
