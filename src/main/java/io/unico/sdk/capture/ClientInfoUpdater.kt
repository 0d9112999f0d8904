/*
 * Finds entries whose key matches a string that `decode` produces, and passes each matching value
 * to `ClientInfo.update`. `decode` works on copies of its key and table arrays, one output
 * character per data character. Three helper methods do the per-character work; they are looked up
 * by reflection through `ReflectionCache` and kept in its `methodCache` under fixed ids. The
 * companion's init must set `keyBytes` and the mask fields before it calls `decode`, since
 * `decode` and `decodeChunk` read them. The tick/tock counters are shared across calls and kept
 * below 128.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as DynamicClassLoader

class ClientInfoUpdater(
    private val clientInfo: ClientInfo
) {

    // Forwards the value of every entry whose key matches the decoded key.
    fun handleEntries(list: List<EntryList.Entry>) {
        // Every entry in the list is checked, so duplicate matching keys each call `update` again,
        // in list order.
        val iterator = list.iterator()
        // `dispatchTick` is not written here, so with the value 0 that init sets, `n` is always 43
        // and `dispatchTock` becomes 43.
        val n = dispatchTick + 43
        dispatchTock = n % 128
        val f = n % 2
        while (iterator.hasNext()) {
            val next = iterator.next()
            val key = next.key()
            // `indexOf` over the empty range 0..0 finds nothing and gives -1, so `seed` is
            // 1810420269, the same value the init computes.
            val seed = 1810420268 - TextUtils.indexOf("", '0', 0, 0)
            // On an empty string at offset 0, `getOffsetAfter` gives 0, so `mask` is the character
            // 0, matching the init's shifted slop for any slop under 256.
            val mask = TextUtils.getOffsetAfter("", 0).toChar()
            val out = arrayOfNulls<Any>(1)
            decode("", seed, "", mask, "", out)
            // Kotlin `==` on strings compares content, so this is a value comparison.
            if (key == (out[0] as String).intern()) {
                val n1 = dispatchTick + 65
                dispatchTock = n1 % 128
                val f1 = n1 % 2
                this.clientInfo.update(next.value())
                this.clientInfo.printStackTrace()
            }
        }
    }

    companion object {

        /**
         * `decodeChunk` reads these bytes; `initKeys` sets them to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var keyState = 0
        private var maskInt = 0
        private var maskLong = 0L
        private var maskChar = '\u0000'
        /**
         * `decode` keeps these two counters below 128 by passing sums back and forth; init starts
         * them at 0 and 1.
         */
        private var decodeTick = 0
        private var decodeTock = 0
        private var dispatchTick = 0
        private var dispatchTock = 0

        /**
         * Assigned once in the init from `decode`, before any other companion code can run.
         */
        @Deprecated("")
        lateinit var matchKey: String

        init {
            initKeys()
            decodeTick = 0
            decodeTock = 1
            dispatchTick = 0
            dispatchTock = 1
            initMasks()
            // The length of (0, 0) is 0, so the sign term is 0 and `seed` is 1810420269.
            val length = PointF.length(0.0f, 0.0f)
            val seed = 1810420269 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            // Shifting right by 8 gives 0 for any slop below 256.
            val mask = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val out = arrayOfNulls<Any>(1)
            decode("", seed, "", mask, "", out)
            matchKey = (out[0] as String).intern()
            // With `dispatchTick` at 0, `n` is 103, which is odd. The branch is skipped and
            // `dispatchTock` ends as 103.
            val n = dispatchTick + 103
            dispatchTock = n % 128
            if (n % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyState = 40
        }

        @JvmStatic
        fun initMasks() {
            // `decode` folds these three values with its own constant by XOR into every output
            // character.
            maskLong = -2876842530281532372L
            maskInt = 299911272
            maskChar = '\u4868'
        }

        // Builds a short string from the key bytes, used as a reflective method name.
        private fun decodeChunk(lengthSeed: Short, start: Byte, indexSeed: Short, out: Array<Any?>) {
            // Every call here passes `lengthSeed` 0, so `length` is 1 and `index` starts at 3. The
            // loop returns on its first pass without reading `bytes`, so the empty `keyBytes` is
            // never indexed.
            val length = 1 - lengthSeed * 3
            var index = 3 - indexSeed * 2
            val bytes = keyBytes
            // The single output byte is `start + 109`, so calls with `start` 0, 1 and 2 give three
            // different one-byte names.
            var value = start + 109
            val result = ByteArray(length)
            val last = length - 1
            var position: Int
            if (bytes == null) {
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // This Java constructor builds each char as `(hibyte << 8) | (b & 0xff)`. With
                    // `hibyte` 0, every byte maps to a char from 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                value += bytes!![index]
            }
        }

        // Decodes an obfuscated string; the per-character steps are resolved reflectively and cached.
        private fun decode(
            tableText: String?,
            offset: Int,
            dataText: String?,
            firstMask: Char,
            keyText: String?,
            out: Array<Any?>
        ) {
            val keySource: CharArray? = if (keyText != null) {
                // `decodeTick` stays even and `decodeTock` stays odd across calls. From 0 and 1:
                // 97 is odd, so `decodeTock` becomes 97; 97 + 71 = 168 sets `decodeTick` to 40; 97
                // + 105 = 202 is even. Together these select the non-throwing paths here, at 141
                // and at 257.
                val n = decodeTick + 97
                decodeTock = n % 128
                if (n % 2 == 0) {
                    keyText.toCharArray()
                    throw NullPointerException()
                }
                keyText.toCharArray()
            } else {
                null
            }
            val data: CharArray? = if (dataText == null) {
                null
            } else {
                val n = decodeTock + 71
                decodeTick = n % 128
                if (n % 2 != 0) {
                    dataText.toCharArray()
                    throw NullPointerException()
                }
                dataText.toCharArray()
            }
            val tableSource: CharArray? = tableText?.toCharArray()
            val state = ErrorBio()
            val keyLength = keySource!!.size
            val key = CharArray(keyLength)
            val tableLength = tableSource!!.size
            val table = CharArray(tableLength)
            System.arraycopy(keySource, 0, key, 0, keyLength)
            System.arraycopy(tableSource, 0, table, 0, tableLength)
            // XORs only the first key character with `firstMask`; a mask of 0 leaves it unchanged.
            key[0] = (key[0].code xor firstMask.code).toChar()
            // Shifts the third table character by `offset`, so the table needs at least three
            // entries.
            table[2] = (table[2].code + offset).toChar()
            val dataLength = data!!.size
            val output = CharArray(dataLength)
            val maskKey = -0x5511e9ecee1fb798L
            // `state` is passed to every reflective call. This loop reads back `position` and
            // `value` from it and advances `position` itself.
            state.position = 0
            while (state.position < dataLength) {
                val cache = DynamicClassLoader.methodCache
                val first: Int
                val second: Int
                try {
                    // On a cache miss, the first method is loaded from class arguments 1093, 13107
                    // and 101 (the framework calls all contribute 0). Its name comes from
                    // `decodeChunk` with `start` 1, and the method is stored so later characters
                    // skip the lookup.
                    var method = cache[1654971293]
                    if (method == null) {
                        val type = DynamicClassLoader.loadClass(
                            1093 - KeyEvent.normalizeMetaState(0),
                            (TextUtils.getOffsetAfter("", 0) + 13107).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 101
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(b.toShort(), b1, (b1 - 1).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = method
                    }
                    first = (method as Method).invoke(null, state) as Int
                    var secondMethod = cache[1611408395]
                    if (secondMethod == null) {
                        secondMethod = (DynamicClassLoader.loadClass(
                            KeyEvent.normalizeMetaState(0) + 105,
                            (35617 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            37 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the invoked method; rethrowing the
                    // cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                // Uses only the first four key characters, cycling by position. For example,
                // position 5 reads `key[1]`.
                val mixA = key[state.position % 4].code * 32718
                val tableChar = table[first]
                try {
                    var method = cache[-1984982868]
                    if (method == null) {
                        val type = DynamicClassLoader.loadClass(
                            Process.getGidForName("") + 1573,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            View.getDefaultSize(0, 0) + 50
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(b.toShort(), b1, (b1 - 2).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java
                        )
                        cache[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, mixA, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixB = key[second].code * 32718
                val secondTableChar = table[first]
                val replacement: Char
                try {
                    var method = cache[-926706974]
                    if (method == null) {
                        val classId = 412 - KeyEvent.keyCodeFromString("")
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = DynamicClassLoader.loadClass(
                            classId,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            44 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(b.toShort(), b1, b1.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache[-926706974] = method
                    }
                    // The third method takes only the two ints and returns the replacement
                    // character for the table.
                    replacement = (method as Method).invoke(null, mixB, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing back into `table` and `key` at index `second` makes each later character
                // depend on the earlier ones, so the order of positions cannot change.
                table[second] = replacement
                val current = state.value
                key[second] = current
                val position = state.position
                // Each output character is the current state value XOR the data character XOR the
                // folded masks, truncated back to a char.
                output[position] = ((current.code xor data[position].code).toLong()
                        xor (maskLong xor maskKey)
                        xor (maskInt.toLong() xor maskKey).toInt().toLong()
                        xor (maskChar.code.toLong() xor maskKey).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing `position` here is the only step that moves the loop toward
                // `dataLength`.
                state.position = position + 1
            }
            val decoded = String(output)
            val n = decodeTock + 105
            decodeTick = n % 128
            if (n % 2 == 0) {
                out[0] = decoded
                return
            }
            throw NullPointerException()
        }
    }
}
