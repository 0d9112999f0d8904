/*
 * Supplies a PressedHandler wrapped around the CaptureService that ServiceLocator resolves, or
 * throws NotImplementedError with the service name plus text from decode. decode treats each pair
 * of Ints as one 64-bit block and runs it through 16 Feistel-style rounds. Round keys come from
 * cipherKeys after each entry has passed through a reflective helper, and BlockCipherState.mixKeys
 * changes them before and after every block. The shared BlockCipherState holds the two halves and
 * the index. A reflective helper advances that state between blocks, and the decoded blocks are
 * unpacked into chars.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.text.TextUtils
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal class PressedProvider : () -> PressedHandler {

    /**
     * Delegates so the provider can be registered as a () -> PressedHandler factory.
     */
    override fun invoke(): PressedHandler {
        return create()
    }

    fun create(): PressedHandler {
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            // The resolved value is cast directly, so a mismatched registration throws
            // ClassCastException.
            return PressedHandler(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        val blocks = intArrayOf()
        // length is how many decoded chars are returned from decode.
        val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28
        val message = simpleName + decode(blocks, length).intern()
        throw NotImplementedError(message)
    }

    companion object {
        private val cipherKeys: IntArray? = intArrayOf()
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated message with a 16-round block cipher over pairs of ints.
        private fun decode(blocks: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            // Each Int carries two 16-bit chars, so the output holds twice as many chars as there
            // are Ints in blocks.
            val result = CharArray(blocks.size * 2)
            // If cipherKeys is null, keys stays null and keys!! below throws NullPointerException.
            var keys = cipherKeys
            if (keys != null) {
                val size = keys.size
                val transformed = IntArray(size)
                for (position in 0 until size) {
                    val key = keys[position]
                    transformed[position] = try {
                        var method = ReflectionCache.methods[-420434226]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                3000 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (View.resolveSizeAndState(0, 0, 0) + 59855).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 45
                            ) as Class<*>
                            // The cached helper maps one Int key to another Int. The same cache
                            // entry serves both transform passes.
                            method = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = transformed
            }
            val keyCount = keys!!.size
            val schedule = IntArray(keyCount)
            // The transform is run again on a fresh read of cipherKeys. The first pass only
            // supplies keyCount; this pass provides the values copied into schedule.
            var sourceKeys = cipherKeys
            if (sourceKeys != null) {
                val size = sourceKeys.size
                val transformed = IntArray(size)
                for (position in 0 until size) {
                    val key = sourceKeys[position]
                    transformed[position] = try {
                        var method = ReflectionCache.methods[-420434226]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2999 - Color.alpha(0),
                                (View.resolveSizeAndState(0, 0, 0) + 59855).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 46
                            ) as Class<*>
                            method = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = transformed
            }
            // The rounds read schedule[0] to schedule[15] and the final step reads schedule[16]
            // and schedule[17], so at least 18 keys are needed.
            System.arraycopy(sourceKeys, 0, schedule, 0, keyCount)
            state.index = 0
            // Each pass reads blocks[position + 1] and writes result[target * 2] to result[target
            // * 2 + 3]. Those writes stay adjacent and inside result only if the helper below
            // advances state.index by 2 per block.
            while (state.index < blocks.size) {
                val position = state.index
                val first = blocks[position]
                // Splitting and recombining returns the original Int. For example, 0x00410042
                // splits into 0x0041 and 0x0042 and rebuilds to 0x00410042 in state.left.
                block[0] = (first shr 16).toChar()
                val high = block[0]
                block[1] = first.toChar()
                val low = block[1]
                block[2] = (blocks[position + 1] shr 16).toChar()
                val nextHigh = block[2]
                block[3] = blocks[position + 1].toChar()
                val nextLow = block[3]
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                // mixKeys runs on schedule before and after every block, so each block sees a
                // different schedule. Reordering these calls changes every result.
                BlockCipherState.mixKeys(schedule)
                for (round in 0 until 16) {
                    // In each round the left half is xored with the round key and passed through
                    // roundFunction. The helper then combines that with the state, the old right
                    // half moves left, and the helper's output becomes the new right half.
                    state.left = state.left xor schedule[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val output = try {
                        var method = ReflectionCache.methods[-1131739624]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectionCache.loadClass(
                                143 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                45 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methods[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = output
                }
                val left = state.left
                val right = state.right
                // The halves are swapped back after the last round and xored with schedule[16] and
                // schedule[17].
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                // ushr splits each half into a high and a low 16-bit char without sign extension.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.mixKeys(schedule)
                val target = state.index
                result[target * 2] = block[0]
                result[target * 2 + 1] = block[1]
                result[target * 2 + 2] = block[2]
                result[target * 2 + 3] = block[3]
                try {
                    var method = ReflectionCache.methods[257699308]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            71 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (View.resolveSizeAndState(0, 0, 0) + 52498).toChar(),
                            33 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed blocks.size * 2, or the String constructor throws.
            return String(result, 0, length)
        }

        // Builds the name of a reflectively invoked helper method.
        private fun methodName(base: Int, offsetFactor: Int, startFactor: Int): String {
            var current = 104 - startFactor * 4
            val bytes = methodNameBytes
            // length is 1 - base * 4, so any positive base gives a negative array size and throws.
            // Base 0 yields a one-byte name equal to 104 - startFactor * 4.
            val length = 1 - base * 4
            var offset = 4 - offsetFactor * 2
            val name = ByteArray(length)
            var position = 0
            if (bytes == null) {
                offset++
                current = -length + current
            }
            while (true) {
                val next = position + 1
                name[position] = current.toByte()
                if (next == length) {
                    return String(name, Charsets.ISO_8859_1)
                }
                val delta = bytes!![offset]
                offset++
                position = next
                // Unlike the sibling builders in this package, this one subtracts each
                // methodNameBytes delta instead of adding it.
                current = -delta + current
            }
        }
    }

}
