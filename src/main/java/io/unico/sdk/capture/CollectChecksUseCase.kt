/*
 * Runs five condition checks and packs their results into one CheckResults value. execute advances
 * shared counters in the companion and calls buildPaneTitle, which evaluates each ConditionSource
 * through CheckRunner.evaluate in constructor order. If any evaluation throws, a message is built
 * by decodeString and thrown as a new Exception together with the cause. decodeString runs a
 * 16-round block routine whose key mapping, round mixing and block update are methods found by
 * reflection and cached in ReflectionCache.methods. The companion's tables, counters and key are
 * set once in its static initializer and are shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.ConditionSource as AccessibilityClassNameCheck
import io.unico.sdk.capture.ConditionSource as FaceInferenceCheck
import io.unico.sdk.capture.ConditionSource as NodeInfoCheck
import io.unico.sdk.capture.ConditionSource as ReceiveContentCheck
import io.unico.sdk.capture.ConditionSource as StructureCheck
import io.unico.sdk.capture.Operation as UseCase

/**
 * The five checks fill the CheckResults fields in the order they are passed here, so swapping
 * constructor arguments swaps the reported fields.
 */
class CollectChecksUseCase(
    private val faceInference: FaceInferenceCheck,
    private val accessibilityClassName: AccessibilityClassNameCheck,
    private val receiveContent: ReceiveContentCheck,
    private val nodeInfo: NodeInfoCheck,
    private val structure: StructureCheck
) : UseCase {
    companion object {
        /**
         * Byte table read by decodeName; when it is null, decodeName takes a separate path that
         * never indexes it.
         */
        private var accessibilitySelectedHint: ByteArray? = null
        private var encodedOffset: Int = 0
        /**
         * pendingIndex, counterStep, stateIndex and stateNext are counters kept in the range 0 to
         * 127 by the modulo 128 updates below.
         */
        private var pendingIndex = 0
        private var counterStep = 0
        private var stateIndex = 0
        private var stateNext = 0
        /**
         * Key source for decodeString; each entry is passed through a reflective int-to-int method
         * before it is used as a round key.
         */
        private var cipherKey: IntArray? = null

        /**
         * initTables runs first so the byte table exists before any name or string is built.
         */
        init {
            initTables()
            pendingIndex = 0
            counterStep = 1
            stateIndex = 0
            stateNext = 1
            cipherKey = intArrayOf()
        }

        // Rethrows the underlying cause of a failed reflective call.
        private inline fun <T> unwrapInvocation(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // An exception with no cause, such as a failed lookup, is rethrown unchanged.
                throw e.cause ?: e
            }

        // Decodes an encrypted string; the result is stored in out[0].
        private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
            val block = CipherBlock()
            val chunk = CharArray(4)
            // Each encoded Int yields two 16-bit chars, so two chars are reserved per element;
            // only the first length chars become the result.
            val chars = CharArray(encoded.size * 2)
            var key = cipherKey
            if (key != null) {
                val size = key.size
                val mapped = IntArray(size)
                for (index in 0 until size) {
                    val value = key[index]
                    val mappedValue = unwrapInvocation {
                        val args = arrayOf<Any?>(value)
                        val cache = ReflectionRegistry.methods
                        // The method is looked up once under this fixed int key and reused from
                        // the cache on later calls.
                        var method = cache[-420434226]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                Process.getGidForName("") + 3000,
                                (59855 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                -16777171 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Arguments give size 0, so decodeName builds a name of length 0 * 2 +
                            // 1 = 1.
                            decodeName(zero.toInt(), minusOne, (minusOne + 1).toByte(), name)
                            // The resolved method is static (invoked with a null receiver) and
                            // takes one primitive int.
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    }
                    mapped[index] = mappedValue
                }
                key = mapped
            }
            // roundKey has as many entries as the mapped key; the block loop below reads indices 0
            // through 17, so at least 18 are needed.
            val keySize = key!!.size
            val roundKey = IntArray(keySize)
            var source = cipherKey
            if (source != null) {
                val size = source.size
                val mapped = IntArray(size)
                var index = 0
                while ((if (index < size) 1 else 0) == 1) {
                    // The parity of this step chooses which of the two branches maps the current
                    // entry.
                    val step = counterStep + 125
                    pendingIndex = step % 128
                    if (step % 2 != 0) {
                        val value = source[index]
                        val mappedValue = unwrapInvocation {
                            val args = arrayOf<Any?>(value)
                            val cache = ReflectionRegistry.methods
                            var method = cache[-420434226]
                            if (method == null) {
                                val cls = ReflectionRegistry.loadClass(
                                    KeyEvent.getModifierMetaStateMask().toByte() + 3000,
                                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 59855).toChar(),
                                    TextUtils.getCapsMode("", 0, 0) + 45
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), minusOne, (minusOne + 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        }
                        mapped[index] = mappedValue
                        index = index shr 1
                    } else {
                        val value = source[index]
                        val mappedValue = unwrapInvocation {
                            val args = arrayOf<Any?>(value)
                            val cache = ReflectionRegistry.methods
                            var method = cache[-420434226]
                            if (method == null) {
                                val first = AndroidCharacter.getMirror('0').code + 2951
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectionRegistry.loadClass(
                                    first,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                            + 59854).toChar(),
                                    44 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), minusOne, (minusOne + 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        }
                        // In this branch each entry is mapped in turn and the index moves on by
                        // one, so the loop ends once index reaches size.
                        mapped[index] = mappedValue
                        index++
                    }
                }
                source = mapped
            }
            // source and key both come from cipherKey, so they have the same length and this copy
            // fills roundKey completely.
            System.arraycopy(source, 0, roundKey, 0, keySize)
            block.position = 0
            while (true) {
                var position = block.position
                // Once position reaches the end of encoded, the result string is built from the
                // first length chars.
                if ((if (position < encoded.size) 1 else 0) != 1) {
                    out[0] = String(chars, 0, length)
                    return
                }
                val tick = counterStep + 11
                pendingIndex = tick % 128
                val tickParity = tick % 2
                val word = encoded[position]
                // Two Ints are split into four 16-bit chars and rejoined as two 32-bit halves; for
                // example 0x00410042 gives chars 0x0041 and 0x0042, and left becomes 0x00410042
                // again.
                chunk[0] = (word shr 16).toChar()
                chunk[1] = word.toChar()
                // Each block reads the element after position as well, so encoded must hold an
                // element there or this index throws.
                chunk[2] = (encoded[position + 1] shr 16).toChar()
                position++
                chunk[3] = encoded[position].toChar()
                block.left = (chunk[0].code shl 16) + chunk[1].code
                block.right = (chunk[2].code shl 16) + chunk[3].code
                // The round key is transformed before and after each block, so every block sees a
                // different key state.
                CipherBlock.transformKey(roundKey)
                // Each round XORs the left half with its round key, runs the round function,
                // combines the result with the block through a reflective call, and then swaps the
                // halves.
                for (round in 0 until 16) {
                    block.left = block.left xor roundKey[round]
                    val mixedLeft = CipherBlock.roundFunction(block.left)
                    val result = unwrapInvocation {
                        // Argument order matches the looked-up signature (Any, int, Any, Any),
                        // with the mixed value in slot 1 and the block in the other three slots.
                        val args = arrayOfNulls<Any>(4)
                        args[3] = block
                        args[2] = block
                        args[1] = mixedLeft
                        args[0] = block
                        val cache = ReflectionRegistry.methods
                        var method = cache[-1131739624]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            method = (ReflectionRegistry.loadClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 142,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                43 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod(
                                "", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    }
                    block.left = block.right
                    block.right = result
                }
                // After the rounds the halves are exchanged and XORed with round keys 16 and 17,
                // which undoes the swap left by the final round.
                val left = block.left
                val right = block.right
                val newRight = left xor roundKey[16]
                block.right = newRight
                val newLeft = right xor roundKey[17]
                block.left = newLeft
                // Each 32-bit half is split back into its high and low 16 bits, giving four output
                // chars per block.
                chunk[0] = (newLeft ushr 16).toChar()
                chunk[1] = newLeft.toChar()
                chunk[2] = (newRight ushr 16).toChar()
                chunk[3] = newRight.toChar()
                CipherBlock.transformKey(roundKey)
                // Output goes to chars starting at block.position * 2, four chars per block.
                val offset = block.position
                chars[offset * 2] = chunk[0]
                chars[offset * 2 + 1] = chunk[1]
                chars[offset * 2 + 2] = chunk[2]
                chars[offset * 2 + 3] = chunk[3]
                // Nothing shown here changes block.position after it is reset, so the loop can end
                // only if this call advances it; its return value is discarded.
                unwrapInvocation {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = block
                    args[0] = block
                    val cache = ReflectionRegistry.methods
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ReflectionRegistry.loadClass(
                            71 - TextUtils.lastIndexOf("", '0', 0),
                            (52498 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            33 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, *args)
                }
            }
        }

        // Builds a reflective method name from the byte table; the result is stored in out[0].
        private fun decodeName(seed: Int, start: Byte, size: Byte, out: Array<Any?>) {
            // Name length is size * 2 + 1, so any size gives an odd length of at least one byte.
            val length = size * 2 + 1
            var value = 104 - seed * 3
            var index = start + 4
            val table = accessibilitySelectedHint
            val bytes = ByteArray(length)
            var position: Int
            // With no table, the first value comes from index and length instead of seed; with a
            // table, the seed-based value is kept.
            if (table == null) {
                position = 0
                value = -index + length
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // Position is incremented before the check, so exactly length bytes are written
                // before returning.
                if (++position == length) {
                    // This String constructor sets the high byte of every char to zero, so each
                    // byte becomes one char from 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each later byte is the previous value minus the next table entry, so the table
                // is read starting one entry past start + 4.
                index++
                value = -table!![index] + value
            }
        }

        @JvmStatic
        fun initTables() {
            accessibilitySelectedHint = byteArrayOf()
            encodedOffset = 15
        }
    }

    private fun buildPaneTitle(b2: Boolean?): CheckResults {
        val title: CheckResults
        try {
            // Each result is cast to Boolean?, so a null result is allowed, but a non-Boolean
            // result throws ClassCastException, which the catch below handles.
            title = CheckResults(
                CheckRunner.evaluate(faceInference) as Boolean?,
                CheckRunner.evaluate(accessibilityClassName) as Boolean?,
                CheckRunner.evaluate(receiveContent) as Boolean?,
                CheckRunner.evaluate(nodeInfo) as Boolean?,
                CheckRunner.evaluate(structure) as Boolean?
            )
        } catch (e: Exception) {
            val encoded = intArrayOf()
            // Color.red(0) is 0, so the message length is 28 chars.
            val length = Color.red(0) + 28
            val objArr = arrayOfNulls<Any>(1)
            decodeString(encoded, length, objArr)
            // The thrown message is the built text followed by the caught exception's toString().
            throw Exception((objArr[0] as String).intern() + e)
        }
        // Starting from stateNext = 1, execute keeps stateNext odd, so next is even and the title
        // is returned; for example, the first call gives 0 + 85 = 85, and then 85 + 101 = 186.
        val next = stateNext + 101
        stateIndex = next % 128
        if ((if (next % 2 != 0) 7 else 29) == 29) {
            return title
        }
        throw NullPointerException()
    }

    /**
     * obj must be a Boolean or null, or the cast throws ClassCastException before any check runs.
     */
    override fun execute(obj: Any?): Any {
        // stateNext is set here before buildPaneTitle reads it, and stateIndex is set again on
        // exit, so the order of these updates decides the branch taken inside.
        val entry = stateIndex + 85
        stateNext = entry % 128
        val entryParity = entry % 2
        val title = this.buildPaneTitle(
            obj as Boolean?
        )
        // Recomputes stateIndex from stateNext in the same way as buildPaneTitle, so both leave
        // stateIndex with the same value.
        val exit = stateNext + 101
        stateIndex = exit % 128
        val exitParity = exit % 2
        return title
    }
}
