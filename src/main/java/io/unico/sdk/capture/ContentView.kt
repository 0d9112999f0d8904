package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import xd.Base64Codec
import io.unico.sdk.capture.EncodedNameResolver as NameResolver
import io.unico.sdk.capture.ReflectionCache as DynamicClasses

/**
 * Resolves a name through the injected resolver. resolveName gets a lookup key from the
 * companion's decode routine, Base64-encodes the UTF-8 bytes of its argument, and returns whatever
 * the resolver returns, or an empty string when that is null. The companion holds the shared state
 * that decode needs: a byte table, three key values, counters advanced modulo 128 and a label
 * decoded during class initialization. decode and decodeName read these fields, so initTable and
 * setKeys must run before either one. Reflected helper methods are looked up once and then reused
 * from a shared cache.
 */
class ContentView(private val supported: NameResolver) {
    fun resolveName(before: String): String {
        var result = ""
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The shift is a fixed base plus the sign of the platform scroll friction (-1, 0 or 1).
        val shift = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 407662593
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // The sign of the packed child position (-1, 0 or 1) is subtracted from a fixed base, and
        // the result is narrowed to a Char seed.
        val seed = (19036 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar()
        val out = arrayOfNulls<Any>(1)
        decode("", shift, "", seed, "", out)
        // intern returns the pooled instance of the decoded string, so equal keys share one
        // object.
        val name = (out[0] as String).intern()
        // The resolver receives Base64 of the argument's UTF-8 bytes rather than the raw text.
        val encoded: String = Base64Codec.encode(before.toByteArray(Charsets.UTF_8))
        val resolved = supported.resolve(name, encoded)
        // A null resolution leaves result at its empty initial value, so callers never receive
        // null.
        if (resolved == null) {
            val next = flowCounter + 15
            flowState = next % 128
        } else {
            result = resolved
        }
        // Both paths update flowState from flowCounter modulo 128, but nothing that resolveName
        // returns depends on these counters.
        val next = flowCounter + 41
        flowState = next % 128
        return result
    }

    companion object {
        /**
         * decodeName reads byteTable as a run of byte deltas, and decode negates its byte at index
         * 3, so that step needs at least four bytes.
         */
        private var byteTable: ByteArray? = null
        private var tableSeed = 0
        private var keyChar = '\u0000'
        private var keyInt = 0
        private var keyLong = 0L
        /**
         * These two counter pairs are shared by all callers without synchronization and are
         * advanced modulo 128.
         */
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0

        /**
         * Assigned once, in the companion init block, from the string that decode produces.
         */
        lateinit var label: String

        /**
         * initTable and setKeys must run before decode, because decode reads byteTable, keyLong,
         * keyInt and keyChar.
         */
        init {
            initTable()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            setKeys()
            // Shifting the minimum fling velocity right by 16 gives 0 for any velocity below
            // 65536, which leaves the shift at its base.
            val shift = 407662594 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            // TextUtils.indexOf on an empty string finds nothing and returns -1, so one is added
            // to the seed base.
            val seed = (19036 - TextUtils.indexOf("", '0', 0)).toChar()
            val out = arrayOfNulls<Any>(1)
            decode("", shift, "", seed, "", out)
            label = (out[0] as String).intern()
            // With flowState set to 1 above, next is 80, and 80 % 2 is 0, so the branch below is
            // not taken on this path.
            val next = flowState + 79
            flowCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun setKeys() {
            keyLong = -2906278137026792251L
            keyInt = 299911272
            keyChar = '\u4868'
        }

        @JvmStatic
        fun initTable() {
            byteTable = byteArrayOf()
            tableSeed = 7
        }

        // Decodes an obfuscated string into out[0]; the helper methods are looked up by reflection and cached.
        private fun decode(tableText: String?, shift: Int, dataText: String?, seed: Char, keyText: String?, out: Array<Any?>) {
            val keySource: CharArray?
            if (keyText != null) {
                val next = decodeCounter + 5
                decodeState = next % 128
                if (next % 2 == 0) {
                    keySource = keyText.toCharArray()
                    val trap = 7 / 0
                } else {
                    keySource = keyText.toCharArray()
                }
            } else {
                keySource = null
            }
            val dataChars = dataText?.toCharArray()
            val tableChars = tableText?.toCharArray()
            val state = CipherState()
            val keyLength = keySource!!.size
            // The loop writes into these copies, not into the arrays built from the arguments.
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keySource, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // Only key index 0 and table index 2 are adjusted, so the key needs at least one
            // character and the table at least three.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val result = CharArray(dataLength)
            state.position = 0
            var error: Throwable? = null
            // Each pass yields one output character. Two reflected calls read indices from state,
            // a third updates state, and a fourth returns a replacement table character. The key
            // character is then XORed with the data character and the folded keys.
            while (state.position < dataLength) {
                val cache: MutableMap<Any?, Any?>
                val first: Int
                val second: Int
                try {
                    // Each method is cached under a fixed integer key, so later characters and
                    // later calls skip the class load and the getMethod lookup.
                    cache = DynamicClasses.methodCache
                    var firstMethod = cache[1654971293]
                    if (firstMethod == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = DynamicClasses.loadClass(
                                1093 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                (13107 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 101
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(low.toShort(), high, (high - 1).toByte().toInt(), nameOut)
                        firstMethod = cls.getMethod(nameOut[0] as String, Any::class.java)
                        cache[1654971293] = firstMethod
                    }
                    // first indexes tableCopy and second indexes keyCopy, so both values must fall
                    // inside those arrays.
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = cache[1611408395]
                    if (secondMethod == null) {
                        secondMethod = (DynamicClasses.loadClass(
                                105 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (TextUtils.indexOf("", '0', 0) + 35618).toChar(),
                                37 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (t: Throwable) {
                    error = t
                    break
                }
                // Indexing by position mod 4 means the key must hold at least min(4, data length)
                // characters.
                val product = keyCopy[state.position % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    var updateMethod = cache[-1984982868]
                    if (updateMethod == null) {
                        val classId = (ViewConfiguration.getEdgeSlop() shr 16) + 1572
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = DynamicClasses.loadClass(
                                classId,
                                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 50
                        ) as Class<*>
                        val high = (-byteTable!![3]).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, high, (high - 2).toByte().toInt(), nameOut)
                        updateMethod = cls.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, state, product, tableChar.code)
                } catch (t: Throwable) {
                    error = t
                    break
                }
                val mixed = keyCopy[second].code * 32718
                val tableValue = tableCopy[first]
                val replacement: Char
                try {
                    var mixMethod = cache[-926706974]
                    if (mixMethod == null) {
                        val classId = Color.alpha(0) + 412
                        val classKey = (Color.rgb(0, 0, 0) + 16777216).toChar()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = DynamicClasses.loadClass(
                                classId,
                                classKey,
                                43 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                        ) as Class<*>
                        val low: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(low.toShort(), low, low.toInt(), nameOut)
                        mixMethod = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = mixMethod
                    }
                    replacement = (mixMethod as Method).invoke(null, mixed, tableValue.code) as Char
                } catch (t: Throwable) {
                    error = t
                    break
                }
                // Writing back into tableCopy and keyCopy makes each later character depend on the
                // ones before it, so characters must be produced in order.
                tableCopy[second] = replacement
                keyCopy[second] = state.value
                val current = keyCopy[second]
                val index = state.position
                // Each key field is XORed with the same mask. keyInt and keyChar are then cut to
                // 32 and 16 bits before being folded in, and the final toInt().toChar() keeps the
                // low 16 bits.
                result[index] = ((current.code xor dataChars[index].code).toLong() xor
                        (keyLong xor 0xaaee161311e04868uL.toLong()) xor
                        (keyInt.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
                state.position = index + 1
                val next = decodeCounter + 7
                decodeState = next % 128
            }
            // On success the whole result array becomes out[0]; on failure out is left unchanged.
            if (error == null) {
                out[0] = String(result)
                return
            }
            // Method.invoke wraps the invoked method's exception in InvocationTargetException, so
            // the cause is rethrown when there is one.
            throw error.cause ?: error
        }

        // Builds a reflection member name from the byte table into out[0].
        private fun decodeName(low: Short, high: Byte, offset: Int, out: Array<Any?>) {
            // value starts at high + 109 and becomes the first byte; each later byte adds the next
            // table byte to the previous value.
            var value = high + 109
            // A low of 0 gives a one-byte name and negative values give longer ones, while a
            // positive low gives a negative size and throws NegativeArraySizeException.
            val length = 1 - low * 4
            // Table reading starts at index 3 * offset + 4.
            var position = offset * 3 + 4
            val table = byteTable
            val bytes = ByteArray(length)
            var index: Int
            // Without a table, value and position are still advanced, but any name longer than one
            // byte then fails at table!!.
            if (table == null) {
                value += position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val nextIndex = index + 1
                bytes[index] = value.toByte()
                if (nextIndex == length) {
                    // The hibyte constructor maps each byte to a char whose high byte is 0.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val next = table!![position]
                position++
                value = next + value
                index = nextIndex
            }
        }
    }
}
