/*
 * Resolves a CaptureDependency from the registry and wraps it in a CaptureDependencyHolder, and
 * throws NotImplementedError when none is registered. Because the object is a no-argument
 * function, invoke() delegates to createInjection(). On the error path, createInjection builds the
 * message suffix with decrypt. decrypt drives four reflected methods per character, and each
 * Method is cached in MethodCache.methods under a fixed integer key. decodeString produces three
 * of the names passed to getMethod, and every call advances the modulo-128 counters held in the
 * fields.
 */
package com.privora.acessobio_android.onboarding

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.CaptureDependencyHolder
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry
import io.unico.sdk.capture.ErrorBio
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache as MethodCache

internal object UnicoCheckLoaderLoadSdkInjections19 : () -> CaptureDependencyHolder {

    // Source bytes for the reflected method names.
    private var encodedBytes: ByteArray? = byteArrayOf()

    private var bytesSeed: Int = 57

    // Flow counters of the string decryption.
    private var cipherSeed: Int = 0
    /**
     * cipherSeed and cipherState feed each other in decrypt, and because each update is taken
     * modulo 128 both stay in 0..127.
     */
    private var cipherState: Int = 1

    // Flow counters of invoke().
    private var invokeState: Int = 0
    /**
     * Updated only in init and invoke(), always modulo 128, so both stay in 0..127.
     */
    private var invokeSeed: Int = 1

    /**
     * Assigned by resetKeys. decrypt masks this key and XORs it into every output char.
     */
    private var xorKey: Char = '\u0000'

    private var longKey: Long = 0L

    private var intKey: Int = 0

    /**
     * Runs resetKeys so the keys are set before any decrypt call. invokeState then becomes (1 + 5)
     * % 128 = 6.
     */
    init {
        resetKeys()
        invokeState = (invokeSeed + 5) % 128
    }

    /**
     * Calling this again restores the same three constants.
     */
    fun resetKeys() {
        longKey = -6129937771644565400L
        intKey = 299911272
        xorKey = '\ue8bc'
    }

    /**
     * The registry is tried first. When resolve returns null, the method always throws, so it
     * never returns null.
     */
    fun createInjection(): CaptureDependencyHolder {
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureDependencyHolder(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        // The thread id shifted right by 22 is 0 for any id below 4194304. decrypt adds this value
        // to keyCopy[2].
        val shift = android.os.Process.myTid() shr 22
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume maps to -1, 0 or 1 and is added to 52500, so keyChar is
        // one of three values. decrypt XORs it into seedCopy[0].
        val keyChar = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 52500).toChar()
        val message = arrayOfNulls<Any>(1)
        decrypt("\u0000\u0000\u0000\u0000", shift, "", keyChar, "", message)
        // The decrypted text is appended to the dependency's simple name, and intern() returns the
        // pooled instance.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    override operator fun invoke(): CaptureDependencyHolder {
        // Starting from invokeSeed 1, invokeState becomes 18, and after the call invokeSeed
        // becomes 25.
        invokeState = (invokeSeed + 17) % 128
        val injections = createInjection()
        invokeSeed = (invokeState + 7) % 128
        return injections
    }

    // Decrypts data with the given keys through reflectively loaded mixing methods; the text goes to out[0].
    private fun decrypt(keyText: String?, keyShift: Int, data: String?, keyChar: Char, seedText: String?, out: Array<Any?>) {
        val seed: CharArray?
        if (seedText != null) {
            // With cipherSeed 0, count is 97, which is odd, so nothing is thrown. cipherState
            // becomes 97, then cipherSeed becomes 120, and the data branch sets it to 52. An even
            // count throws NullPointerException.
            val count = cipherSeed + 97
            cipherState = count % 128
            if (count % 2 == 0) {
                throw NullPointerException()
            }
            seed = seedText.toCharArray()
            cipherSeed = (cipherState + 23) % 128
        } else {
            seed = null
        }
        val dataChars: CharArray?
        if (data != null) {
            cipherSeed = (cipherState + 83) % 128
            dataChars = data.toCharArray()
        } else {
            dataChars = null
        }
        val keyChars: CharArray? = keyText?.toCharArray()
        val state = ErrorBio()
        // seed, keyChars and dataChars are dereferenced with !!, so a null seedText, keyText or
        // data fails here with NullPointerException. The copies are then mutated in place for each
        // character.
        val seedCopy = seed!!.copyOf()
        val keyCopy = keyChars!!.copyOf()
        seedCopy[0] = (seedCopy[0].code xor keyChar.code).toChar()
        keyCopy[2] = (keyCopy[2].code + keyShift).toChar()
        val length = dataChars!!.size
        val result = CharArray(length)
        // Each of the three keys is XORed with this mask before use. The int and char keys are cut
        // back to their width after masking.
        val mask = 0xaaee161311e04868UL.toLong()
        // state.index is the loop counter and is also read by the reflected methods. It advances
        // only after a character is written.
        state.index = 0
        while (state.index < length) {
            try {
                val methods = MethodCache.methods
                // A miss triggers loadClass and getMethod once. The Method is then stored, so
                // later iterations and calls reuse it.
                var dataIndexMethod = methods[1654971293]
                if (dataIndexMethod == null) {
                    val loaded = MethodCache.loadClass(
                        1093 - View.MeasureSpec.getSize(0),
                        (TextUtils.lastIndexOf("", '0') + 13108).toChar(),
                        (android.os.Process.myPid() shr 22) + 101
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 1, 0, name)
                    dataIndexMethod = loaded.getMethod(name[0] as String, Any::class.java)
                    methods[1654971293] = dataIndexMethod
                }
                // The returned value indexes keyCopy, so it must be within keyCopy's bounds.
                val dataIndex = (dataIndexMethod as Method).invoke(null, state) as Int

                var keyIndexMethod = methods[1611408395]
                if (keyIndexMethod == null) {
                    val first = (ViewConfiguration.getTapTimeout() shr 16) + 105
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    keyIndexMethod = (MethodCache.loadClass(
                        first,
                        ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 35616).toChar(),
                        TextUtils.indexOf("", "") + 37
                    ) as Class<*>).getMethod("", Any::class.java)
                    methods[1611408395] = keyIndexMethod
                }
                val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                // This cycles over the first four seed chars, so seedText needs at least four
                // chars whenever data is non-empty.
                val mixed = seedCopy[state.index % 4].code * 32718
                val keyValue = keyCopy[dataIndex]
                var mixMethod = methods[-1984982868]
                if (mixMethod == null) {
                    val first = ExpandableListView.getPackedPositionGroup(0L) + 1572
                    val maxVolume = AudioTrack.getMaxVolume()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val loaded = MethodCache.loadClass(
                        first,
                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                        (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 49
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0, name)
                    mixMethod = loaded.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-1984982868] = mixMethod
                }
                (mixMethod as Method).invoke(null, state, mixed, keyValue.code)

                val shifted = seedCopy[keyIndex].code * 32718
                val nextKeyValue = keyCopy[dataIndex]
                var charMethod = methods[-926706974]
                if (charMethod == null) {
                    val first = (android.os.Process.myTid() shr 22) + 412
                    val deadChar = KeyEvent.getDeadChar(0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val loaded = MethodCache.loadClass(
                        first,
                        deadChar,
                        45 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 2, 0, name)
                    charMethod = loaded.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-926706974] = charMethod
                }
                // The returned Char replaces keyCopy[keyIndex], so the key changes as the text is
                // produced.
                val mixedChar = (charMethod as Method).invoke(null, shifted, nextKeyValue.code) as Char

                keyCopy[keyIndex] = mixedChar
                seedCopy[keyIndex] = state.cipherChar
                val current = seedCopy[keyIndex]
                val position = state.index
                // Each output char is the XOR of the updated seed char, the data char at the same
                // position and the three masked keys, truncated to 16 bits.
                result[position] = (current.code.toLong()
                        xor dataChars[position].code.toLong()
                        xor (longKey xor mask)
                        xor (intKey.toLong() xor mask).toInt().toLong()
                        xor (xorKey.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException, so
                // rethrowing its cause surfaces the original.
                throw e.cause ?: e
            }
        }
        // The result always has the same length as data, so an empty data gives an empty string.
        out[0] = String(result)
    }

    // Builds a method name from encodedBytes; the text goes to out[0].
    private fun decodeString(lengthSeed: Byte, offset: Short, start: Short, out: Array<Any?>) {
        // With lengthSeed 0, length is 1, so the loop stores the single byte 111 - offset and
        // returns before reading source. For example, offset 2 gives 109.
        var current = 111 - offset
        val source = encodedBytes
        val length = 1 - lengthSeed * 4
        var position = 3 - start * 3
        val bytes = ByteArray(length)
        var index = 0
        // For a null source, current drops by position, which is 3 when start is 0.
        if (source == null) {
            current += -position
        }
        while (true) {
            position++
            val next = index + 1
            bytes[index] = current.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte subtracts the next source byte. With start 0, the first one read is
            // source[4].
            current += -source!![position]
            index = next
        }
    }
}
