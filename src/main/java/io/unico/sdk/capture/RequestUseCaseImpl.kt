/*
 * Runs one request: it passes the caller's string and a value read from the local store to the
 * remote source, writes the returned content back to the store on success, and forwards the error
 * on failure. The companion holds shared mutable tables and counters and two private helpers:
 * decrypt turns pairs of ints into text through sixteen Feistel-style rounds keyed by
 * digitArrayFunc, and decodeString builds a short ISO-8859-1 string from a byte table. Reflected
 * Method objects are stored in ReflectionCache.methods under fixed int keys, so later calls with
 * the same key reuse the stored Method instead of looking it up again.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The LocalStore both supplies the second argument of each fetch and receives the fetched content.
 */
internal class RequestUseCaseImpl constructor(
    private val session: RemoteSource,
    private val repo: LocalStore
) : RequestUseCase {

    companion object {
        /**
         * Byte table whose entries decodeString subtracts from its running value, one entry for
         * each output byte after the first.
         */
        private var decryptFunction: ByteArray? = null
        private var decodeSeed: Int = 0
        private var counter: Int = 0
        private var counterStep: Int = 0
        private var baseFromFunc: Int = 0
        private var baseFromMaj: Int = 0
        /**
         * Source of decrypt's key; each element is passed through a reflected static int method
         * before use. Because decrypt reads key[16] and key[17], it needs at least 18 entries.
         */
        private var digitArrayFunc: IntArray? = null

        // Decrypts an int-packed string with a 16-round block cipher keyed by digitArrayFunc.
        private fun decrypt(
            data: IntArray,
            length: Int,
            out: Array<Any?>
        ) {
            // chars holds two 16-bit chars per input int, and state carries the left and right
            // halves and the block index between the rounds and the reflected calls.
            val state = BlockCipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keySource = digitArrayFunc
            if (keySource != null) {
                counter = (counterStep + 55) % 128
                val transformed = IntArray(keySource.size)
                // Each element is replaced with the result of the cached one-int static method.
                for (i in keySource.indices) {
                    transformed[i] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-420434226]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2999,
                                (Color.alpha(0) + 59855).toChar(),
                                45 - Color.red(0)
                            ) as Class<*>
                            val start: Byte = -1
                            val nameLength = (start + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // With count 0, decodeString writes only its first byte and returns a
                            // one-character method name without reading the table.
                            decodeString(start, nameLength.toInt(), nameLength.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-420434226] = method
                        }
                        (method as Method).invoke(null, keySource[i]) as Int
                    } catch (t: Throwable) {
                        // Reflection wraps exceptions thrown inside the invoked method, so the
                        // cause is rethrown to surface the original failure.
                        throw t.cause ?: t
                    }
                }
                keySource = transformed
            }
            // The first transformed pass only fixes keyLength; digitArrayFunc being null fails
            // here with a NullPointerException.
            val keyLength = keySource!!.size
            val key = IntArray(keyLength)
            // Re-reads digitArrayFunc and runs the same per-element transform again, and that
            // second result is what gets copied into key.
            var keyCopy = digitArrayFunc
            if (keyCopy != null) {
                val transformed = IntArray(keyCopy.size)
                for (i in keyCopy.indices) {
                    transformed[i] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-420434226]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 2999,
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 59855).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 45
                            ) as Class<*>
                            val start: Byte = -1
                            val nameLength = (start + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(start, nameLength.toInt(), nameLength.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-420434226] = method
                        }
                        (method as Method).invoke(null, keyCopy[i]) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                keyCopy = transformed
            }
            System.arraycopy(keyCopy!!, 0, key, 0, keyLength)
            state.index = 0
            counter = (counterStep + 37) % 128
            // state.index is not advanced anywhere else in this loop, so ending the loop depends
            // on the reflected call made after each block is written.
            while (state.index < data.size) {
                val position = state.index
                val first = data[position]
                // Splitting into 16-bit halves and rejoining them gives back the same ints:
                // 0x00010002 becomes chars 1 and 2, then 0x00010002 again, so left is
                // data[position] and right is data[position + 1].
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockCipherState.prepareKey(key)
                var round = 0
                // Each round XORs left with key[round], mixes it, has the reflected call combine
                // it with the state into the new right, and moves the old right to the left.
                while (round < 16) {
                    state.left = state.left xor key[round]
                    val mixedLeft = BlockCipherState.roundFunction(state.left)
                    val next = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-1131739624]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0') + 143,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 45
                            ) as Class<*>)
                                .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methods[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixedLeft, state, state) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    state.left = state.right
                    state.right = next
                    round++
                    counter = (counterStep + 53) % 128
                }
                val left = state.left
                val right = state.right
                // After the rounds, the halves are swapped back and XORed with key[16] and
                // key[17], which are the two key entries the rounds do not use.
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = right xor key[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.prepareKey(key)
                val index = state.index
                // state.index counts ints, so a two-int block fills four chars beginning at index
                // * 2.
                chars[index * 2] = block[0]
                chars[index * 2 + 1] = block[1]
                chars[index * 2 + 2] = block[2]
                chars[index * 2 + 3] = block[3]
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[257699308]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.myPid() shr 22) + 72,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 52499).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 33
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methods[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // length trims the output and must not exceed data.size * 2, or String throws.
            out[0] = String(chars, 0, length)
        }

        private fun decodeString(start: Byte, count: Int, seed: Int, out: Array<Any?>) {
            val table = decryptFunction
            val offset = 104
            // The first byte is 104 minus twice seed; a seed of 15, for example, gives 74.
            var value = offset - seed * 2
            // count * 3 + 1 bytes are produced, so a count of 0 yields one byte and a count of 2
            // yields seven.
            val size = count * 3 + 1
            var position = start + 4
            val bytes = ByteArray(size)
            var i = 0
            // Without a table, the start value is replaced by size minus that value.
            if (table == null) {
                value = size + -value
            }
            while (true) {
                bytes[i] = value.toByte()
                i++
                position++
                if (i == size) {
                    // Each byte maps to the char with the same unsigned value.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // position starts at start + 4 and is incremented before each read, so with start
                // -1 the first table entry read is table[4].
                value += -table!![position]
            }
        }

        init {
            decryptFunction = byteArrayOf()
            decodeSeed = 15
            counter = 0
            counterStep = 1
            baseFromFunc = 0
            baseFromMaj = 1
            digitArrayFunc = intArrayOf()
        }
    }

    /**
     * The string and the stored value go to the remote source as one fetch; the returned Outcome
     * decides whether anything is written.
     */
    override suspend fun execute(s: String): Outcome<Unit> = when (val o = session.fetch(s,
        repo.read())
    ) {
        is Outcome.Success -> {
            baseFromMaj = (baseFromFunc + 81) % 128
            // The safe calls let a missing data() or content pass null to store.
            repo.store(o.value().data()?.content())
            Outcome.Success(Unit).also {
                baseFromMaj = (baseFromFunc + 79) % 128
            }
        }
        is Outcome.Failure -> Outcome.Failure(o.error())
    }
}
