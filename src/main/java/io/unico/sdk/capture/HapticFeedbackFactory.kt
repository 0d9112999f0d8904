/*
 * Supplies a CaptureRemoteDataSource when called as a function: invoke delegates to create, which
 * takes a CaptureApi from ServiceLocator and wraps it in CaptureRemoteDataSourceImpl. When no api
 * is registered, create builds a message through decode and throws NotImplementedError. The init
 * block fills the table and key fields that decode and decodeName read later. decode resolves its
 * helper methods by reflection through ReflectionCache and stores them in methodCache by integer
 * key, so each one is looked up once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as RuntimeLoader

/**
 * Implementing () -> CaptureRemoteDataSource lets callers use the object itself as the factory
 * function.
 */
internal object HapticFeedbackFactory : () -> CaptureRemoteDataSource {
    /**
     * Read by decodeName; when it is null, decodeName shifts the starting byte by the position
     * instead.
     */
    private var decodeTable: ByteArray? = null
    private var decodeKey = 0
    private var longKey = 0L
    private var intKey = 0
    private var charKey = '\u0000'
    /**
     * The counter fields are written as sums taken % 128, so they stay in 0..127.
     */
    private var decodeCounter = 0
    private var decodeParity = 1
    private var invokeCounter = 0
    private var invokeParity = 1

    // 0xaaee161311e04868 as a signed long
    private val KEY_MASK = 0xaaee161311e04868uL.toLong()

    /**
     * invokeParity starts at 1, so i is 32 and even; the throw is skipped and invokeCounter
     * becomes 32.
     */
    init {
        initTable()
        initKeys()
        val i = invokeParity + 31
        invokeCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): CaptureRemoteDataSource {
        // invokeParity stays odd, so i is even, i % 128 stays even, and i2 = counter + 75 is odd;
        // the return branch is taken. From the start: 1 + 57 = 58, 58 + 75 = 133, and invokeParity
        // becomes 5.
        val i = invokeParity + 57
        invokeCounter = i % 128
        val dataSource = create()
        val i2 = invokeCounter + 75
        invokeParity = i2 % 128
        if (i2 % 2 != 0) {
            return dataSource
        }
        throw NullPointerException()
    }

    fun create(): CaptureRemoteDataSource {
        // A registered api gives the normal result; the code below runs only when the lookup
        // yields null.
        val api = ServiceLocator.get(CaptureApi::class) as CaptureApi?
        if (api != null) {
            return CaptureRemoteDataSourceImpl(api)
        }
        val simpleName = CaptureApi::class.simpleName
        val maxVolume = AudioTrack.getMaxVolume()
        // getMaxVolume is above zero, so the sign term is 1 and shift is 0.
        val shift = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0, so the sign term is 0 and key is 7715.
        val key = (7715 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
        val out = arrayOfNulls<Any>(1)
        decode("", shift, "", key, "", out)
        // The exception message is the interface's simple name followed by the interned text that
        // decode wrote into out[0].
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    @JvmStatic
    fun initKeys() {
        // These three constants are each XORed with KEY_MASK in decode's final step.
        longKey = 858005473995921458L
        intKey = 299911272
        charKey = '\u4868'
    }

    // Decodes an obfuscated message through reflectively loaded helpers.
    private fun decode(seedText: String?, shift: Int, encoded: String?, key: Char, keyText: String?, out: Array<Any?>) {
        // decodeParity is never reassigned, so i1 is 54, which is even; the decoding branch runs.
        val i1 = decodeParity + 53
        decodeCounter = i1 % 128
        if (i1 % 2 == 0) {
            val keyChars = keyText?.toCharArray()
            val encodedChars = encoded?.toCharArray()
            val seedChars: CharArray?
            if (seedText != null) {
                val first = decodeParity + 47
                decodeCounter = first % 128
                seedChars = seedText.toCharArray()
                val second = decodeParity + 121
                decodeCounter = second % 128
            } else {
                seedChars = null
            }
            val bio = ErrorBio()
            val length = keyChars!!.size
            val keys = CharArray(length)
            val length1 = seedChars!!.size
            val state = CharArray(length1)
            // Working copies are made, so the caller's arrays are not modified by the key and
            // state updates below.
            System.arraycopy(keyChars, 0, keys, 0, length)
            System.arraycopy(seedChars, 0, state, 0, length1)
            // Only the first key char is mixed with the key argument, and only state[2] with
            // shift.
            keys[0] = (keys[0].code xor key.code).toChar()
            state[2] = (state[2].code + shift.toChar().code).toChar()
            val length2 = encodedChars!!.size
            val result = CharArray(length2)
            // bio.index is the loop position; the same bio object is passed to each reflected
            // helper.
            bio.index = 0
            while (bio.index < length2) {
                val current = try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[1654971293]
                    // On a cache miss the class is loaded, the method name is built by decodeName,
                    // and the Method is stored for later iterations.
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val loaded = RuntimeLoader.loadClass(
                            elapsedRealtime.compareTo(0L) + 1092,
                            (View.combineMeasuredStates(0, 0) + 13107).toChar(),
                            View.getDefaultSize(0, 0) + 101
                        ) as Class<*>
                        val seed: Byte = 1
                        val size = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), size.toShort(), (size - 1).toByte().toInt(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java)
                        methodCache[1654971293] = method
                    }
                    (method as Method).invoke(null, bio) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception, so rethrowing the cause passes the
                    // helper's own exception to the caller.
                    throw e.cause ?: e
                }
                val next = try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[1611408395]
                    if (method == null) {
                        val i2 = TextUtils.indexOf("", "", 0, 0) + 105
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (RuntimeLoader.loadClass(
                            i2,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35616).toChar(),
                            37 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        methodCache[1611408395] = method
                    }
                    (method as Method).invoke(null, bio) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only the first four key chars are used here, by index % 4, each scaled by 32718.
                val i2 = keys[bio.index % 4].code * 32718
                val c1 = state[current]
                try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[-1984982868]
                    if (method == null) {
                        val i3 = 1572 - View.resolveSizeAndState(0, 0, 0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val loaded = RuntimeLoader.loadClass(
                            i3,
                            (1 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                            50 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        val seed: Byte = 0
                        val size = seed
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), size.toShort(), (size - 1).toByte().toInt(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = loaded.getMethod(name[0] as String, Any::class.java, intType, intType)
                        methodCache[-1984982868] = method
                    }
                    (method as Method).invoke(null, bio, i2, c1.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i3 = keys[next].code * 32718
                val c2 = state[current]
                val charValue = try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[-926706974]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val loaded = RuntimeLoader.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 412,
                            Color.alpha(0).toChar(),
                            44 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>
                        // and 7 keeps the low three bits of decodeKey; with decodeKey at 90 this
                        // seed is 2 and size is 0.
                        val seed = (decodeKey and 7).toByte()
                        val size = (seed - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), size.toShort(), (size - 1).toByte().toInt(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = loaded.getMethod(name[0] as String, intType, intType)
                        methodCache[-926706974] = method
                    }
                    (method as Method).invoke(null, i3, c2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both arrays are updated at the position given by the second helper, so later
                // iterations see the new values.
                state[next] = charValue
                keys[next] = bio.value
                val c3 = keys[next]
                val index = bio.index
                // Each output char is the updated key char XORed with the input char and the three
                // key constants, each unmasked with KEY_MASK. The int and char terms are cut to
                // their own width before widening, and the final toInt().toChar() keeps the low 16
                // bits.
                result[index] = (c3.code.toLong() xor encodedChars[index].code.toLong() xor
                        (longKey xor KEY_MASK) xor
                        (intKey.toLong() xor KEY_MASK).toInt().toLong() xor
                        (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                bio.index = index + 1
            }
            out[0] = String(result)
            return
        }
        throw NullPointerException()
    }

    // Builds a method name from the decode table.
    private fun decodeName(start: Int, size: Short, offset: Int, out: Array<Any?>) {
        // The name has size * 2 + 1 bytes. Each byte after the first is the previous one minus the
        // next table entry. For example, size 0 gives one byte, and the loop returns before
        // reading the table.
        val table = decodeTable
        var position = offset + 4
        val length = size * 2 + 1
        var value = 111 - start
        val bytes = ByteArray(length)
        val last = length - 1
        if (table == null) {
            value += -position
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to exactly one char of the name.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            position++
            value += -table!![position]
        }
    }

    @JvmStatic
    fun initTable() {
        // Called from init before initKeys; decodeKey feeds the seed computed in decode.
        decodeTable = byteArrayOf()
        decodeKey = 90
    }
}
