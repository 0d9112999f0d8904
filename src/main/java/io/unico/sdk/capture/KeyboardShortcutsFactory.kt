/*
 * Builds a requestShowKeyboardShortcuts from six collaborators fetched through
 * ServiceLocator.AcessoBioListener, passing them to its constructor. If the locator gives null for
 * any of them, a NotImplementedError is thrown whose message is that type's simple name followed
 * by a suffix string. The suffix comes from decodeKeys, which runs a 16-round block transform over
 * pairs of ints. The round keys for that transform come from mapKeys applied to the keys field,
 * and helper methods are resolved by reflection and cached in ReflectionCache.valueOf. The init
 * block fills keys before any call, and resetKeys can replace it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

/**
 * Used as a function: each invoke call builds and returns a new requestShowKeyboardShortcuts
 * instead of reusing one.
 */
internal object KeyboardShortcutsFactory : () -> requestShowKeyboardShortcuts {
    // Source bytes for decoding reflective method names.
    private val nameBytes: ByteArray = ByteArray(0)

    /**
     * Input to mapKeys on every decodeKeys call; it is lateinit, so reading it before resetKeys
     * has run would throw.
     */
    private lateinit var keys: IntArray

    init {
        // Runs on first access to the object, so keys is set before invoke can reach decodeKeys.
        resetKeys()
    }

    override fun invoke(): requestShowKeyboardShortcuts =
        createShortcuts()

    private fun createShortcuts(): requestShowKeyboardShortcuts {
        // A one-slot array serves as an out-parameter, because decodeKeys returns its string by
        // writing slot 0.
        val decoded = arrayOfNulls<Any>(1)
        decodeKeys(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 28, decoded)
        // Interning makes equal suffix strings share the one pooled instance.
        val suffix = (decoded[0] as String).intern()

        // The cast is to a nullable type, so a null from the locator reaches the elvis branch and
        // throws; the five lookups that follow use the same pattern.
        val pictureInPictureParams =
            ServiceLocator.AcessoBioListener(setPictureInPictureParams::class) as setPictureInPictureParams?
                ?: throw NotImplementedError("${setPictureInPictureParams::class.simpleName}$suffix")

        val dockBigOverlays =
            ServiceLocator.AcessoBioListener(setShouldDockBigOverlays::class) as setShouldDockBigOverlays?
                ?: throw NotImplementedError("${setShouldDockBigOverlays::class.simpleName}$suffix")

        val pictureInPictureRequested =
            ServiceLocator.AcessoBioListener(onPictureInPictureRequested::class) as onPictureInPictureRequested?
                ?: throw NotImplementedError("${onPictureInPictureRequested::class.simpleName}$suffix")

        val pictureInPictureUiStateChanged =
            ServiceLocator.AcessoBioListener(onPictureInPictureUiStateChanged::class) as onPictureInPictureUiStateChanged?
                ?: throw NotImplementedError("${onPictureInPictureUiStateChanged::class.simpleName}$suffix")

        val pictureInPictureMode =
            ServiceLocator.AcessoBioListener(enterPictureInPictureMode::class) as enterPictureInPictureMode?
                ?: throw NotImplementedError("${enterPictureInPictureMode::class.simpleName}$suffix")

        val maxPictureInPictureActions =
            ServiceLocator.AcessoBioListener(getMaxNumPictureInPictureActions::class) as getMaxNumPictureInPictureActions?
                ?: throw NotImplementedError("${getMaxNumPictureInPictureActions::class.simpleName}$suffix")

        // Arguments are passed in the same order in which the collaborators were fetched.
        return requestShowKeyboardShortcuts(
            pictureInPictureParams,
            dockBigOverlays,
            pictureInPictureRequested,
            pictureInPictureUiStateChanged,
            pictureInPictureMode,
            maxPictureInPictureActions
        )
    }

    /**
     * decodeKeys reads keys afresh on each call, so a reset affects every later decode.
     */
    fun resetKeys() {
        keys = intArrayOf()
    }

    // Maps every key through a reflectively resolved transform.
    private fun mapKeys(source: IntArray): IntArray {
        // Element i of the result is the reflective transform applied to source[i], and the result
        // has the same length as source.
        val result = IntArray(source.size)
        for (i in source.indices) {
            result[i] = try {
                val cache = ReflectionCache.valueOf
                // Cached under a fixed int key: the first call resolves the method reflectively
                // and stores it, and later calls reuse it.
                var method: Any? = cache[-420434226]
                if (method == null) {
                    val type = ReflectionCache.onUserClosedCameraManually(
                        TextUtils.lastIndexOf("", '0') + 3000,
                        (TextUtils.indexOf("", "") + 59855).toChar(),
                        View.getDefaultSize(0, 0) + 45
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    getDecoded(0, 0, 0, name)
                    // Resolved as a static method taking one int, which is why it is invoked with
                    // a null receiver.
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-420434226] = method
                }
                (method as Method).invoke(null, source[i]) as Int
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so callers see the underlying exception; with no
                // cause, the caught throwable is rethrown as is.
                throw e.cause ?: e
            }
        }
        return result
    }

    // Decrypts pairs of ints into chars with 16 rounds over the mapped keys; the result goes to outLength[0].
    private fun decodeKeys(
        keys: IntArray,
        length: Int,
        outLength: Array<Any?>,
    ) {
        val state = getIp()
        val block = CharArray(4)
        // Each pair of input ints becomes four chars, so the buffer holds twice as many chars as
        // there are ints.
        val decoded = CharArray(keys.size * 2)
        // The array size comes from one mapping, and the contents are copied from a second call to
        // mapKeys.
        val keyCount = mapKeys(this.keys).size
        val roundKeys = IntArray(keyCount)
        System.arraycopy(mapKeys(this.keys), 0, roundKeys, 0, keyCount)
        state.onUserClosedCameraManually = 0
        while (true) {
            var outIndex = state.onUserClosedCameraManually
            // Once the counter in state reaches keys.size, the first length chars become the
            // result; for example, four ints give eight chars, so length must be at most 8.
            if (outIndex >= keys.size) {
                outLength[0] = String(decoded, 0, length)
                return
            }
            // Each int is split into its high and low 16 bits, so two ints form one 64-bit block
            // of four chars.
            val word = keys[outIndex]
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (keys[outIndex + 1] shr 16).toChar()
            outIndex++
            block[3] = keys[outIndex].toChar()
            // Rebuilds the left half from the two chars; for example, chars 0x0041 and 0x0042 give
            // 0x00410042.
            state.onSystemChangedTypeCameraTimeoutFaceInference = (block[0].code shl 16) + block[1].code
            state.AcessoBioListener = (block[2].code shl 16) + block[3].code
            getIp.onErrorAcessoBio(roundKeys)
            // roundKeys must hold at least 18 entries: 16 are used here and two more in the final
            // step.
            for (round in 0 until 16) {
                state.onSystemChangedTypeCameraTimeoutFaceInference =
                    state.onSystemChangedTypeCameraTimeoutFaceInference xor roundKeys[round]
                // The left half is mixed first, and the reflective call then combines the result
                // with state to give the new right half.
                val mixed = getIp.onSystemClosedCameraTimeoutSession(state.onSystemChangedTypeCameraTimeoutFaceInference)
                val next = try {
                    val cache = ReflectionCache.valueOf
                    var method: Any? = cache[-1131739624]
                    if (method == null) {
                        method = (ReflectionCache.onUserClosedCameraManually(
                            Color.blue(0) + 142,
                            Color.argb(0, 0, 0, 0).toChar(),
                            44 - Color.green(0)
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-1131739624] = method
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Swaps the halves, as each Feistel round does.
                state.onSystemChangedTypeCameraTimeoutFaceInference = state.AcessoBioListener
                state.AcessoBioListener = next
            }
            val left = state.onSystemChangedTypeCameraTimeoutFaceInference
            val right = state.AcessoBioListener
            // The last swap is undone by crossing the halves while XORing them with roundKeys[16]
            // and roundKeys[17].
            val newRight = left xor roundKeys[16]
            state.AcessoBioListener = newRight
            val newLeft = right xor roundKeys[17]
            state.onSystemChangedTypeCameraTimeoutFaceInference = newLeft
            // ushr gives the high 16 bits without sign extension, so negative halves still split
            // correctly.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            getIp.onErrorAcessoBio(roundKeys)
            val position = state.onUserClosedCameraManually
            // The counter read from state sets where the four chars go, so position*2+3 must stay
            // inside decoded.
            decoded[position * 2] = block[0]
            decoded[position * 2 + 1] = block[1]
            decoded[position * 2 + 2] = block[2]
            decoded[position * 2 + 3] = block[3]
            try {
                val cache = ReflectionCache.valueOf
                var method: Any? = cache[257699308]
                if (method == null) {
                    method = (ReflectionCache.onUserClosedCameraManually(
                        72 - KeyEvent.normalizeMetaState(0),
                        (52498 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 33
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[257699308] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a name from nameBytes by successive subtraction; the result goes to out[0].
    private fun getDecoded(count: Int, offset: Byte, seed: Short, out: Array<Any?>) {
        // With count 0 this gives a one-byte name.
        val size = 1 - count * 3
        // The first byte is seed*4+104, and every later byte is the one before it minus the next
        // nameBytes entry.
        var value = seed * 4 + 104
        // Reading starts at index offset*2+4 in nameBytes.
        var position = offset * 2 + 4
        val originalBytes = ByteArray(size)
        val last = size - 1
        var index = 0
        while (true) {
            originalBytes[index] = value.toByte()
            if (index == last) {
                // Bytes are masked to 0..255, so each char keeps the unsigned byte value.
                out[0] = String(CharArray(size) { (originalBytes[it].toInt() and 0xff).toChar() })
                return
            }
            val step = nameBytes[position]
            position++
            index++
            value -= step
        }
    }
}
