/*
 * Supplies a PermissionService on demand: invoke delegates to resolve, which wraps a registered
 * CaptureDependency in DefaultPermissionService or throws NotImplementedError. The error message
 * is the dependency's simple name plus text decoded by decryptString. decryptString first turns
 * the input into a char array through CharCipher.decode. It then rewrites each character from
 * position 4 onward through one reflective helper, and a second helper receives the cursor. Both
 * Method objects are cached in ReflectionCache.methods, and decodeBytes supplies the first
 * helper's name. The initializer runs init and then initKey.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object ServicePermissionLookup : () -> PermissionService {
    private var encodedBytes: ByteArray? = null

    private var seedOffset: Int = 0

    private var cipherKey: Long = 0L

    // Opaque branch counters
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    /**
     * stateD is 1, so step is 108, which is even, and the branch is skipped.
     */
    init {
        init()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKey()
        val step = stateD + 107
        stateC = step % 128
        if ((if (step % 2 != 0) 20 else 11) == 20) {
            val unused = 60 / 0
        }
    }

    /**
     * The counter updates around the call do not affect the value returned; resolve's result is
     * passed through unchanged.
     */
    override fun invoke(): PermissionService {
        val step = stateC + 91
        stateD = step % 128
        val parity = step % 2
        val permission = resolve()
        val next = stateD + 49
        stateC = next % 128
        val nextParity = next % 2
        return permission
    }

    fun resolve(): PermissionService {
        val found = ServiceLocator.find(CaptureDependency::class)
        if (found != null) {
            val dependency = found as CaptureDependency
            return DefaultPermissionService(dependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val seed = 1 - TextUtils.getOffsetAfter("", 0)
        val decoded = arrayOfNulls<Any>(1)
        decryptString("", seed, decoded)
        val message = simpleName + (decoded[0] as String).intern()
        throw NotImplementedError(message)
    }

    @JvmStatic
    fun initKey() {
        // XORed with the constant from decryptModifierA before CharCipher.decode, and also passed
        // raw to the per-character helper.
        cipherKey = -8836788576713494120L
    }

    @JvmStatic
    fun init() {
        encodedBytes = byteArrayOf()
        seedOffset = 156
    }

    // Decodes an obfuscated string into dest[0], resolving the helper methods reflectively
    private fun decryptString(a: String?, seedOffset: Int, dest: Array<Any?>) {
        // A null input leaves source null, and that null is handed to CharCipher.decode.
        val source: CharArray?
        if (a != null) {
            val step = stateA + 107
            stateB = step % 128
            if (step % 2 == 0) {
                a.toCharArray()
                throw NullPointerException()
            }
            source = a.toCharArray()
        } else {
            source = null
        }

        val decryptModifierA = {
            0x9e339bfded3e5b77uL.toLong()
        }
        val cursor = CharCipher()
        val decrypt1 = CharCipher.decode(cipherKey xor decryptModifierA(), source, seedOffset)
        // Positions 0 to 3 are never rewritten; they are key material that the later characters
        // are mixed with, and they are dropped from the result.
        cursor.index = 4
        while (true) {
            val position = cursor.index
            if (position >= decrypt1.size) {
                dest[0] = String(decrypt1, 4, decrypt1.size - 4)
                return
            }
            val step = stateB + 11
            stateA = step % 128
            val parity = step % 2
            val offset = position - 4
            cursor.offset = offset
            // Each character is XORed with the key character at position modulo 4; for example,
            // position 5 pairs with decrypt1[1] and gets offset 1.
            val mixed = (decrypt1[position].code xor decrypt1[position % 4].code).toLong()
            val methods = ReflectionCache.methods
            val charValue: Char
            try {
                // The helper receives the mixed value, the offset from the first output position
                // and the raw key, all as Long, and returns the new Char.
                val args = arrayOf<Any?>(mixed, offset.toLong(), cipherKey)
                var method = methods[1091062713]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3162,
                        View.combineMeasuredStates(0, 0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 38
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    // start, stop and seedOffset are all 0, so decodeBytes returns a name of
                    // length 1.
                    decodeBytes(first.toInt(), second.toShort(), second.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    methods.put(1091062713, method)
                }
                charValue = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decrypt1[position] = charValue
            try {
                // The loop body never advances cursor.index itself, so the loop can only end if
                // this helper moves the cursor forward.
                val args = arrayOf<Any?>(cursor, cursor)
                var method = methods[27327316]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3353 - android.os.Process.getGidForName(""),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        ImageFormat.getBitsPerPixel(0) + 55
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods.put(27327316, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a method name from the encoded byte table into dest[0]
    private fun decodeBytes(start: Int, stop: Short, seedOffset: Short, dest: Array<Any?>) {
        val key = encodedBytes
        // seedOffset 0 gives a length of 1; the first byte is start * 3 + 106, or 106 when start
        // is 0.
        val length = 1 - seedOffset * 2
        var offset = start * 3 + 106
        var offsetModifier = 3 - stop * 3
        val result = ByteArray(length)
        if (key == null) {
            offset = offsetModifier + length
        }
        var index = 0
        while (true) {
            // The position is incremented before each read, so the first table entry used is 4 - 3
            // * stop.
            offsetModifier++
            val next = index + 1
            result[index] = offset.toByte()
            if (next == length) {
                dest[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val b = key!![offsetModifier]
            index = next
            // Unlike the other lookup, each later byte adds its table entry instead of subtracting
            // it.
            offset += b
        }
    }
}
