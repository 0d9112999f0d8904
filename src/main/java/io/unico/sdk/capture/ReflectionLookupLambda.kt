/*
 * Supplies the DefaultCaptureComponent registered in ServiceLocator as a zero-argument function,
 * and fails with NotImplementedError carrying a runtime-built message when none is registered. Two
 * companion counters, kept in 0..127, are stepped on each call, and their parity picks the branch
 * that runs. The companion init fills the tables and counters before INSTANCE is built.
 * decryptString later reads those tables through reflectively resolved helpers, which are cached
 * in ReflectionCache.methodCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ServiceLocator as ComponentRegistry

/**
 * Extends Lambda with arity 0 and implements Function0, so the shared INSTANCE can be passed
 * wherever a () -> Any is expected.
 */
internal class ReflectionLookupLambda : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        // Reads flagIndex and writes flagCounter, the reverse of lookupComponent. Example from a
        // fresh init (flagIndex 19): 19 + 39 = 58, so flagCounter becomes 58, the value is even
        // and the component is returned.
        val counter = flagIndex + 39
        flagCounter = counter % 128
        if (counter % 2 == 0) {
            return lookupComponent()
        }
        // On odd parity the lookup still runs for its counter update and any NotImplementedError,
        // and then the call ends in NullPointerException.
        lookupComponent()
        throw NullPointerException()
    }

    fun lookupComponent(): CaptureComponent {
        // Continuing the example: 58 + 51 = 109 is odd, so the real lookup branch runs. On success
        // flagCounter becomes (109 + 81) % 128 = 62.
        val counter = flagCounter + 51
        flagIndex = counter % 128
        if (counter % 2 != 0) {
            // A non-null result is cast to DefaultCaptureComponent, so the registry must hold that
            // exact type under this key.
            val found = ComponentRegistry.lookup(DefaultCaptureComponent::class)
            if (found != null) {
                val component = found as DefaultCaptureComponent
                val next = flagIndex + 81
                flagCounter = next % 128
                return component
            }
            // Builds the error message by appending the decrypted suffix, interned, to the class's
            // simple name. simpleName can be null for anonymous classes, which would put "null" in
            // the message.
            val simpleName = DefaultCaptureComponent::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28, out)
            throw NotImplementedError(simpleName + (out[0] as java.lang.String).intern())
        }
        // Even parity performs the lookup, discards the result and throws NullPointerException.
        ComponentRegistry.lookup(DefaultCaptureComponent::class)
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte deltas that decodeName adds cumulatively, starting at offset * 2 + 4. initData sets
         * it.
         */
        private var nameTable: ByteArray? = null
        private var nameBase = 0
        /**
         * Subkey source for decryptString. initKeys sets it, and each use passes it through a
         * reflective Int-to-Int helper first.
         */
        private var subkeys: IntArray? = null
        /**
         * invokeCounterA and invokeCounterB are stepped inside decryptString. Only the parity of
         * invokeCounterB + 73 changes behaviour, by choosing where the first subkey pass starts.
         */
        private var invokeCounterA = 0
        private var invokeCounterB = 0
        private var flagCounter = 0
        private var flagIndex = 0

        @JvmField
        val INSTANCE: ReflectionLookupLambda

        /**
         * initData and initKeys must run before INSTANCE is created, because an invoke on the
         * instance can reach decryptString and decodeName, which read both tables.
         */
        init {
            initData()
            invokeCounterA = 0
            invokeCounterB = 1
            flagCounter = 0
            flagIndex = 1
            initKeys()
            INSTANCE = ReflectionLookupLambda()
            // Reseeds flagIndex to 19 after construction, and that seed drives the parity example
            // traced in invoke.
            val counter = flagCounter + 19
            flagIndex = counter % 128
        }

        @JvmStatic
        fun initKeys() {
            subkeys = intArrayOf()
        }

        @JvmStatic
        fun initData() {
            nameTable = byteArrayOf()
            nameBase = 124
        }

        /**
         * Decrypts packed string data with a 16-round Feistel network over the subkey table
         * and stores the first [length] characters in `out[0]`.
         */
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherBlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // First pass: when subkeys is set, each entry is mapped through the cached reflective
            // helper. The result only decides the length of keys.
            var table = subkeys
            if (table != null) {
                val counter = invokeCounterB + 73
                invokeCounterA = counter % 128
                val size = table.size
                val decoded = IntArray(size)
                // If invokeCounterB + 73 is odd, index starts at 1 and decoded[0] stays 0.
                var index = if (counter % 2 != 0) 1 else 0
                while (index < size) {
                    decoded[index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                2999 - ExpandableListView.getPackedPositionGroup(0L),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 59855).toChar(),
                                44 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, table[index]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    index++
                }
                val next = invokeCounterA + 33
                invokeCounterB = next % 128
                table = decoded
            }
            // keys takes its length from the first pass but its contents from the second pass over
            // subkeys. The two passes use the same helper and the same source size.
            val keys = IntArray(table!!.size)
            var source = subkeys
            if (source != null) {
                val size = source.size
                val decoded = IntArray(size)
                for (index in 0 until size) {
                    decoded[index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                2999 - TextUtils.indexOf("", ""),
                                (java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 59856).toChar(),
                                45 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, source[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val next = invokeCounterB + 57
                invokeCounterA = next % 128
                source = decoded
            }
            // The round loop reads keys[0..17], so it needs at least 18 subkeys.
            System.arraycopy(source, 0, keys, 0, keys.size)
            state.index = 0
            val counter = invokeCounterB + 53
            invokeCounterA = counter % 128
            // Each iteration consumes two Ints of data, one 64-bit block, and writes four chars.
            // The loop depends on the helper at key 257699308 to advance state.index.
            while (state.index < data.size) {
                var position = state.index
                val word = data[position]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                // Each Int is split into high and low 16-bit chars and recombined, so left is
                // data[position] and right is data[position + 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The subkeys are permuted before and after every block. Each block therefore sees
                // the key order left by the previous one.
                CipherBlockState.permuteSubkeys(keys)
                val roundCounter = invokeCounterA + 97
                invokeCounterB = roundCounter % 128
                // Runs 16 Feistel rounds. left is XORed with keys[round] and mixed by
                // roundFunction, and a reflective helper combines the result with state to give
                // the new right, while the old right becomes left.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = CipherBlockState.roundFunction(state.left)
                    val next = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1131739624]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                142 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (java.lang.Long.signum(Process.getElapsedCpuTime()) - 1).toChar(),
                                Color.argb(0, 0, 0, 0) + 44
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
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // The output whitening undoes the last round's swap: the new right is left XOR
                // keys[16] and the new left is right XOR keys[17].
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // ushr splits each half into two unsigned 16-bit chars, the reverse of the packing
                // at the start of the block.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherBlockState.permuteSubkeys(keys)
                position = state.index
                // Writes the block at position * 2. This lines up with data only if state.index
                // advances by 2 per block, so two Ints yield four chars.
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                // the loop only ends once this call has moved state.index on
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            72 - View.combineMeasuredStates(0, 0),
                            (52497 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length chars. Any chars beyond length are dropped.
            out[0] = String(chars, 0, length)
        }

        /** Builds a method name from the name table and stores it in `out[0]`. */
        private fun decodeName(offset: Int, count: Short, seed: Short, out: Array<Any?>) {
            // The output holds count * 2 + 1 bytes. With count 0 (the only value passed here) the
            // loop returns after one byte and never reads the table.
            val size = count * 2 + 1
            val table = nameTable
            // The first byte comes from seed alone: 104 - seed * 3, truncated to a byte.
            var value = 104 - seed * 3
            var position = offset * 2 + 4
            val buffer = ByteArray(size)
            var index = 0
            // With no table, the first byte becomes size + position and reading starts one entry
            // later. Any count above 0 would then fail at table!!.
            if (table == null) {
                value = size + position
                position++
            }
            while (true) {
                val next = index + 1
                buffer[index] = value.toByte()
                if (next == size) {
                    // This String constructor takes a high byte, here 0, so each byte becomes one
                    // char in the range 0..255.
                    out[0] = java.lang.String(buffer, 0)
                    return
                }
                // Each next byte is the running sum of the table deltas, wrapped to 8 bits when
                // stored.
                value += table!![position]
                position++
                index = next
            }
        }
    }
}
