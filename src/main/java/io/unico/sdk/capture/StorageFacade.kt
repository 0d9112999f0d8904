/*
 * StorageFacade forwards string reads, string writes and typed value reads and writes to a
 * KeyValueStorage that ShortcutsProvider resolves lazily. Its constructor first registers
 * ShortcutsEventListener and HelperActivityWrapper with CameraBackEndManager, before the provider
 * is first read. The string read goes through the static dispatchGetString, which unpacks the
 * facade and the method name from an argument array. When the class loads, its companion sets six
 * public keys using decodeChars, which maps indices through a char table, or decodeBlocks, which
 * mixes pairs of 32-bit halves over 16 rounds. Both decoders call helper methods that CodeLoader
 * finds and caches in its shared methodCache, named by decodeName over methodNameBytes.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CodeLoader
import io.unico.sdk.capture.ServiceLocator as CameraBackEndManager

class StorageFacade(context: Context) {

    /**
     * Resolution happens on the first access, after init has loaded the modules. lazy's default
     * mode synchronizes that step, and if ShortcutsProvider throws, the next access tries again.
     */
    private val provider: KeyValueStorage by lazy(ShortcutsProvider)

    init {
        // This runs in the constructor, so every new StorageFacade passes newly built instances of
        // both modules to loadModules.
        CameraBackEndManager.loadModules(listOf(ShortcutsEventListener(), HelperActivityWrapper(context)))
    }

    /**
     * Passes both arguments to provider.isAvailable and returns its nullable result unchanged.
     */
    fun isAvailable(methodName: String, currentValue: String): String? =
        provider.isAvailable(methodName, currentValue)

    fun put(methodName: String, payload: Any) {
        provider.put(methodName, payload)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> isAvailable(methodName: String, default: T): T {
        // The generic overload reads through provider.get. A null value returns default. Otherwise
        // the cast to T is unchecked under erasure, so a wrong type fails only where the caller
        // uses the result.
        val value = provider.get(methodName)
        return if (value == null) default else value as T
    }

    /**
     * dispatchGetString uses only the array, so the key, its negation and the identity hash have
     * no effect. The result is provider.getString(methodName).
     */
    fun decodeHello(methodName: String): String? =
        dispatchGetString(arrayOf<Any?>(this, methodName), -1055658268, 1055658268, System.identityHashCode(this)) as String?

    fun putString(methodName: String, args: String) {
        provider.putString(methodName, args)
    }

    companion object {
        private var methodNameBytes: ByteArray? = null
        private var methodNameKey = 0
        /**
         * charTable, charKey, blockKeys and the two flags below set up decodeChars and
         * decodeBlocks. resetCipherTables must run before either decoder, and the companion init
         * ensures that.
         */
        private var charKey = 0
        /**
         * When true, this takes priority: decodeChars reads the encoded bytes and ignores codes
         * and chars.
         */
        private var useByteInput = false
        /**
         * Read only when useByteInput is false: true selects the chars input and false selects the
         * codes input.
         */
        private var useCharInput = false
        private var blockKeys: IntArray? = null
        private var charTable: CharArray? = null

        /**
         * All six keys are assigned once in the companion init. As public mutable JvmFields, any
         * caller can replace them later.
         */
        @JvmField
        var firstKey: String

        @JvmField
        var secondKey: String

        @JvmField
        var thirdKey: String

        @JvmField
        var fourthKey: String

        @JvmField
        var fifthKey: String

        @JvmField
        var sixthKey: String

        init {
            // Both tables are set before the decode calls below, because each decoder reads them
            // on every call.
            initNameTable()
            resetCipherTables()
            // Each argument wraps a platform call that is constant for these inputs.
            // getPackedPositionChild of 0 is -1, so this offset is 127. Below, the lengths work
            // out to 12, 6 and 17, and the other two offsets to 127, because thread priority plus
            // 20 stays under 64.
            firstKey = decodeChars(null, null, ExpandableListView.getPackedPositionChild(0L) + 128, "").intern()
            secondKey = decodeBlocks(intArrayOf(), 12 - KeyEvent.getDeadChar(0, 0)).intern()
            thirdKey = decodeBlocks(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 6).intern()
            fourthKey = decodeChars(null, null, 127 - ((Process.getThreadPriority(0) + 20) shr 6), "").intern()
            fifthKey = decodeChars(null, null, TextUtils.indexOf("", "") + 127, "").intern()
            sixthKey = decodeBlocks(intArrayOf(), 16 - MotionEvent.axisFromString("")).intern()
        }

        @JvmStatic
        fun dispatchGetString(args: Array<Any?>, key: Int, negatedKey: Int, identity: Int): Any? =
            getStringFor(args)

        private fun getStringFor(args: Array<Any?>): Any? {
            val owner = args[0] as StorageFacade
            val methodName = args[1] as String
            return owner.provider.getString(methodName)
        }

        @JvmStatic
        fun resetCipherTables() {
            charTable = charArrayOf()
            charKey = -765445074
            useCharInput = true
            useByteInput = true
            blockKeys = intArrayOf()
        }

        @JvmStatic
        fun initNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameKey = 201
        }

        // Unwraps the cause of a failed reflective call so that the original exception is thrown.
        private inline fun <R> rethrowCause(block: () -> R): R =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Decodes a string literal stored as table indices, either from bytes, from ints or from chars.
        private fun decodeChars(codes: IntArray?, chars: String?, offset: Int, encoded: String?): String {
            val bytes = encoded?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            val state = Error()
            // When charTable is set, each entry goes through a cached reflective Int-to-Char call,
            // and the decoder uses that mapped copy; charTable itself is left as it was.
            val staticTable = charTable
            var table = staticTable
            if (staticTable != null) {
                val mapped = CharArray(staticTable.size)
                for (i in staticTable.indices) {
                    val code = staticTable[i].code
                    mapped[i] = rethrowCause {
                        val cache = CodeLoader.methodCache
                        var method = cache.get(568246513)
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = CodeLoader.loadClass(
                                2318 - packedPositionForGroup.compareTo(0L),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                45 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            method = owner.getMethod(decodeName(-1, 0, 3), Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, code) as Char
                    }
                }
                table = mapped
            }
            val currentKey = charKey
            // The key subtracted from every output char is charKey passed through another cached
            // call. It is worked out once per decode, not once per char.
            val key = rethrowCause {
                val cache = CodeLoader.methodCache
                var method = cache.get(-851749484)
                if (method == null) {
                    val owner = CodeLoader.loadClass(
                        TextUtils.getTrimmedLength("") + 1425,
                        (41065 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        53 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    method = owner.getMethod(decodeName(-1, 0, 2), Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, currentKey) as Int
            }
            // Byte input is read back to front. Output index i takes byte length-1-i, adds offset,
            // looks the result up in the table and subtracts key. With three bytes, result[0]
            // comes from bytes[2].
            if (useByteInput) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                // state.index changes only inside the reflective call below, so this loop ends
                // only if that call advances it.
                while (state.index < state.length) {
                    val index = state.index
                    val last = state.length - 1
                    result[index] = (table!![bytes[last - index] + offset].code - key).toChar()
                    rethrowCause {
                        val cache = CodeLoader.methodCache
                        var method = cache.get(1434593025)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            method = (CodeLoader.loadClass(
                                106 - elapsedRealtimeNanos.compareTo(0L),
                                (35616 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, state, state)
                    }
                }
                return String(result)
            }
            // The codes branch subtracts offset instead of adding it. It moves its own counter
            // forward and copies it into state.index only for the length check.
            if (!useCharInput) {
                state.length = codes!!.size
                val result = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    val length = state.length
                    if (index >= length) {
                        break
                    }
                    result[index] = (table!![codes[length - 1 - index] - offset].code - key).toChar()
                    index++
                }
                return String(result)
            }
            // Char input also runs back to front, and offset is subtracted from each char code
            // before the table lookup.
            state.length = charInput!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                val last = state.length - 1
                result[index] = (table!![charInput[last - index].code - offset].code - key).toChar()
                rethrowCause {
                    val cache = CodeLoader.methodCache
                    var method = cache.get(1434593025)
                    if (method == null) {
                        method = (CodeLoader.loadClass(
                            105 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (35617 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            37 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, method)
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            return String(result)
        }

        // Decodes a string literal stored as 64-bit blocks of a 16-round Feistel cipher.
        private fun decodeBlocks(blocks: IntArray, length: Int): String {
            val state = BlockCipherState()
            val quad = CharArray(4)
            // Each pair of ints at position and position+1 forms one block that yields four chars.
            // result therefore holds twice as many chars as there are ints, and it is cut to
            // length at the end.
            val result = CharArray(blocks.size * 2)
            val staticKeys = blockKeys
            var keys = staticKeys
            // blockKeys entries go through a cached reflective Int-to-Int call. keys supplies only
            // the count; the round keys are copied from a second mapping of the same table.
            if (staticKeys != null) {
                val mapped = IntArray(staticKeys.size)
                for (i in staticKeys.indices) {
                    val current = staticKeys[i]
                    mapped[i] = rethrowCause {
                        val cache = CodeLoader.methodCache
                        var method = cache.get(-420434226)
                        if (method == null) {
                            val owner = CodeLoader.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 3000,
                                (59855 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                45 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>
                            method = owner.getMethod(decodeName(-1, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(-420434226, method)
                        }
                        (method as Method).invoke(null, current) as Int
                    }
                }
                keys = mapped
            }
            // keys!! throws if blockKeys is null. The rounds read indices 0 through 17 of
            // roundKeys, so the table needs at least 18 entries.
            val count = keys!!.size
            val roundKeys = IntArray(count)
            val staticSource = blockKeys
            var source = staticSource
            if (staticSource != null) {
                val mapped = IntArray(staticSource.size)
                for (i in staticSource.indices) {
                    val current = staticSource[i]
                    mapped[i] = rethrowCause {
                        val cache = CodeLoader.methodCache
                        var method = cache.get(-420434226)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = CodeLoader.loadClass(
                                3000 - elapsedRealtime.compareTo(0L),
                                (59855 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                -16777171 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            method = owner.getMethod(decodeName(-1, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(-420434226, method)
                        }
                        (method as Method).invoke(null, current) as Int
                    }
                }
                source = mapped
            }
            System.arraycopy(source, 0, roundKeys, 0, count)
            state.position = 0
            while (state.position < blocks.size) {
                val position = state.position
                val first = blocks[position]
                quad[0] = (first shr 16).toChar()
                quad[1] = first.toChar()
                val second = blocks[position + 1]
                quad[2] = (second shr 16).toChar()
                quad[3] = second.toChar()
                // Each int is split into a high and a low 16-bit char and joined again, so left
                // and right hold the same 32-bit values as the two ints.
                state.left = (quad[0].code shl 16) + quad[1].code
                state.right = (quad[2].code shl 16) + quad[3].code
                // transformKeys is applied to roundKeys before and after each block, so each block
                // is processed with the keys as they stand at that point.
                BlockCipherState.transformKeys(roundKeys)
                // Each round xors left with that round's key, mixes it through roundFunction and
                // combines it with state reflectively. It then shifts the halves: the old right
                // becomes left and the combined value becomes right.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val value = rethrowCause {
                        val cache = CodeLoader.methodCache
                        var method = cache.get(-1131739624)
                        if (method == null) {
                            method = (CodeLoader.loadClass(
                                142 - Gravity.getAbsoluteGravity(0, 0),
                                View.getDefaultSize(0, 0).toChar(),
                                43 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(-1131739624, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves are exchanged while keys 16 and 17 are applied: the
                // new right is left xor key 16, and the new left is right xor key 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr splits each half into chars without sign extension, high char first.
                quad[0] = (newLeft ushr 16).toChar()
                quad[1] = newLeft.toChar()
                quad[2] = (newRight ushr 16).toChar()
                quad[3] = newRight.toChar()
                BlockCipherState.transformKeys(roundKeys)
                val target = state.position
                // The four chars go to twice the block's starting position, so the block at
                // position 2 fills result indices 4 to 7.
                result[target * 2] = quad[0]
                result[target * 2 + 1] = quad[1]
                result[target * 2 + 2] = quad[2]
                result[target * 2 + 3] = quad[3]
                rethrowCause {
                    val cache = CodeLoader.methodCache
                    var method = cache.get(257699308)
                    if (method == null) {
                        val classOffset = 120 - AndroidCharacter.getMirror('0').code
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (CodeLoader.loadClass(
                            classOffset,
                            (52499 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).toChar(),
                            Color.green(0) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(257699308, method)
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            // Only the first length chars are returned. A length larger than result.size throws
            // StringIndexOutOfBoundsException.
            return String(result, 0, length)
        }

        // Builds the name of a reflectively called method from the name table.
        private fun decodeName(start: Byte, size: Byte, seed: Byte): String {
            val table = methodNameBytes
            // The name is size*3+1 bytes long, and its first byte is seed*4+104. Each later byte
            // subtracts the table entry at start+5 onward from the byte before it. Every call in
            // this file passes size 0, so the length is 1 and the table is never read.
            val length = size * 3 + 1
            var position = start + 4
            var value = seed * 4 + 104
            val result = ByteArray(length)
            var index = 0
            // A null table replaces the seed-based first value with length minus position.
            if (table == null) {
                value = -position + length
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                position++
                if (next == length) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index = next
                value = -table!![position] + value
            }
        }
    }
}
