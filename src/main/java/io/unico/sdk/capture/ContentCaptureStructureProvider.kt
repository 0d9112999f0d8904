/*
 * Supplies a ContentCaptureStructure: create wraps a ContentCaptureDependency found through
 * DependencyResolver in DefaultContentCaptureStructure, or throws NotImplementedError with a
 * decoded message when none is registered. decryptString decodes in two passes over a shared
 * StringDecoderState. The first pass turns each character into a Long with a reflected step method
 * and xors it with a mask from encodedSeed. The second pass narrows each Long back to a char. Both
 * passes advance through the same reflected method cached in ReflectionCache.methodCache, and init
 * sets the table and seed before any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ServiceLocator as DependencyResolver

internal object ContentCaptureStructureProvider : () -> ContentCaptureStructure {
    private var keyMask = 0

    private var encodedBytes: ByteArray? = null

    /**
     * Set once by setEncodedSeed and xored with a fixed constant to form the mask applied to every
     * encoded character.
     */
    private var encodedSeed = 0L

    private var rotationA = 0

    private var rotationB = 1

    private var toggleA = 0

    private var toggleB = 1

    init {
        initTables()
        setEncodedSeed()
        // toggleA is 0 here, so toggleB becomes 107.
        toggleB = (toggleA + 107) % 128
    }

    // Decodes a protected string; the per-character steps are resolved reflectively and cached.
    private fun decryptString(
        s: String?,
        key: Int,
        os: Array<Any?>
    ) {
        val chars: CharArray?
        if (s != null) {
            // An even rotationA + 113 throws NullPointerException after the conversion; on the
            // first call the sum is 113, which is odd, so conversion goes ahead.
            val check = rotationA + 113
            rotationB = check % 128
            if (check % 2 == 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            chars = s.toCharArray()
        } else {
            chars = null
        }
        val state = StringDecoderState()
        // The step method is passed only the character code and state, so the key reaches it only
        // through this field.
        state.key = key
        val length = chars!!.size
        val encodedOut = LongArray(length)
        state.index = 0
        // The loop ends only because the reflected advance call moves state.index.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val cache = ReflectionCache.methodCache
            val encodedValue = try {
                var method = cache[-36932451]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 2064,
                        (Drawable.resolveOpacity(0, 0) + 12642).toChar(),
                        TextUtils.indexOf("", "") + 92
                    ) as Class<*>
                    val high = 0.toByte()
                    val low = high
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(high.toShort(), low.toShort(), low, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = method
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The same mask is xored into every character.
            encodedOut[index] = encodedValue xor (encodedSeed xor -0x7da1724b2e8fbc74L)
            // Advances the decoder state to the next character
            try {
                var method = cache[-682507279]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        1033 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (Color.green(0) + 35043).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 61
                    ) as Class<*>
                    // keyMask is 33, so keyMask and 7 is 1, giving high 1 and low 0 for
                    // decodeBytes.
                    val high = (keyMask and 7).toByte()
                    val low = (high - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(high.toShort(), low.toShort(), low, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // toInt().toChar() keeps the low 16 bits of each unmasked Long.
        val out = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val step = rotationB + 117
            rotationA = step % 128
            out[index] = encodedOut[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                // Same cache key as the first pass, so whichever pass resolves the advance method
                // first fills the slot for both.
                var method = cache[-682507279]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1033,
                        (TextUtils.lastIndexOf("", '0', 0) + 35044).toChar(),
                        View.resolveSize(0, 0) + 60
                    ) as Class<*>
                    val high = (keyMask and 7).toByte()
                    val low = (high - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(high.toShort(), low.toShort(), low, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = String(out)
        // An odd rotationA + 71 stores the result; an even one throws NullPointerException, and os
        // is left unset.
        val check = rotationA + 71
        rotationB = check % 128
        if (check % 2 != 0) {
            os[0] = result
            return
        }
        throw NullPointerException()
    }

    fun setEncodedSeed() {
        this.encodedSeed = -3469577929541729895L
    }

    override fun invoke(): ContentCaptureStructure {
        toggleB = (toggleA + 81) % 128
        val structure = create()
        toggleB = (toggleA + 55) % 128
        return structure
    }

    fun create(): ContentCaptureStructure {
        val instance = DependencyResolver.findInstance(ContentCaptureDependency::class)
        if (instance != null) {
            return DefaultContentCaptureStructure(instance as ContentCaptureDependency)
        }
        val simpleName = ContentCaptureDependency::class.simpleName
        // A measure spec of 0 is UNSPECIFIED, so getDefaultSize returns its size 0 and the key is
        // 63331.
        val key = View.getDefaultSize(0, 0) + 63331
        val out = arrayOfNulls<Any>(1)
        decryptString("",
                key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a reflective method name from the encoded byte table.
    private fun decodeBytes(seed: Short, offset: Short, count: Byte, os: Array<Any?>) {
        val table = encodedBytes
        // Unlike the other provider's version, length is count * 4 + 1 and each later byte
        // subtracts the next table value. With count 0, length is 1 and only the first byte, 115
        // minus seed, is written.
        val length = count * 4 + 1
        var source = 3 - offset * 3
        var value = 115 - seed
        val out = ByteArray(length)
        val last = length - 1
        var position = 0
        if (table == null) {
            // With no table, the first byte is last minus the starting source.
            value = -source + last
        }
        while (true) {
            // source moves before the write, so the first table read is at index 4 - offset * 3.
            source++
            out[position] = value.toByte()
            if (position == last) {
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            position++
            value = -table!![source] + value
        }
    }

    fun initTables() {
        // Non-null, so decodeBytes takes its table path instead of the null branch.
        this.encodedBytes = byteArrayOf()
        this.keyMask = 33
    }
}
