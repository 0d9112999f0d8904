/*
 * Holds three lists of CaptureItem values and gives them value semantics. equals compares the
 * lists in order, and hashCode folds them with the multiplier 31. toString joins the lists' text
 * with three fixed pieces that decrypt produces at run time. decrypt runs each pair of packed ints
 * through a 16-round Feistel loop keyed from KEY. The round step and the end-of-block step are
 * methods found by reflection once and kept in ReflectionCache.methods under an int key.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal data class CaptureItemLists(
    private val firstItems: List<CaptureItem>,
    private val secondItems: List<CaptureItem>,
    private val thirdItems: List<CaptureItem>
) {
    /**
     * The text is built as prefix, first list, separator, second list, last separator, third list
     * and a closing parenthesis. Each length passed to decrypt comes from a platform call; for
     * example, a positive scroll friction gives 14 - 1 = 13.
     */
    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val prefix = decrypt(
            intArrayOf(),
            14 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        ).intern()
        val firstText = firstItems.toString()
        val separator = decrypt(
            intArrayOf(1240391600, -4136702),
            4 - View.combineMeasuredStates(0, 0)
        ).intern()
        val secondText = secondItems.toString()
        val lastSeparator = decrypt(
            intArrayOf(1140940482, 1476336961),
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 4
        ).intern()
        return prefix + firstText + separator + secondText + lastSeparator + thirdItems + ")"
    }

    override fun hashCode(): Int {
        // This is the usual fold over the three lists: with hashes 1, 2 and 3 it gives (1*31 +
        // 2)*31 + 3 = 1026.
        return (firstItems.hashCode() * 31 + secondItems.hashCode()) * 31 + thirdItems.hashCode()
    }

    /**
     * Each list is compared with its own equals, so element order and element equality both
     * matter. Any other type, including null, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureItemLists) {
            return false
        }
        if (firstItems != other.firstItems) {
            return false
        }
        if (secondItems != other.secondItems) {
            return false
        }
        return thirdItems == other.thirdItems
    }

    /**
     * The three getters return the stored list references as they are.
     */
    val thirdList: List<CaptureItem>
        get() = thirdItems

    val secondList: List<CaptureItem>
        get() = secondItems

    val firstList: List<CaptureItem>
        get() = firstItems

    private companion object {
        private val KEY = intArrayOf()
        private val NAME_TABLE = byteArrayOf()

        // Looks the method up in the shared cache and stores it there on first use.
        private fun cachedMethod(key: Int, load: () -> Method): Method {
            // load runs only on a cache miss, and its result is stored under key, so every later
            // call with the same key reuses that method.
            val cache = ReflectionCache.methods
            var method = cache[key]
            if (method == null) {
                method = load()
                cache[key] = method
            }
            return method as Method
        }

        // Converts a key word through a reflectively resolved method.
        private fun convertFirst(word: Int): Int {
            try {
                return cachedMethod(-420434226) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    (ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2999,
                        (59855 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                        MotionEvent.axisFromString("") + 46
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                }.invoke(null, word) as Int
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing
                // the cause surfaces the invoked method's own exception. A failure that has no
                // cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        private fun convertSecond(word: Int): Int {
            try {
                // This uses the same cache key as convertFirst, so whichever of the two runs first
                // stores the method and the other reuses it without running its lookup lambda.
                return cachedMethod(-420434226) {
                    (ReflectionCache.loadClass(
                        2999 - View.getDefaultSize(0, 0),
                        ((android.os.Process.myTid() shr 22) + 59855).toChar(),
                        KeyEvent.keyCodeFromString("") + 45
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                }.invoke(null, word) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes packed string data with a 16-round Feistel scheme whose steps are resolved reflectively.
        private fun decrypt(data: IntArray, length: Int): String {
            // state carries index, left and right through the loop, and it is also passed to the
            // reflected methods as their arguments.
            val state = BlockCipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)

            // Only the size of this first pass is used.
            val firstPass = IntArray(KEY.size)
            for (i in KEY.indices) {
                firstPass[i] = convertFirst(KEY[i])
            }
            val keyLength = firstPass.size
            val roundKey = IntArray(keyLength)
            val secondPass = IntArray(KEY.size)
            for (i in KEY.indices) {
                secondPass[i] = convertSecond(KEY[i])
            }
            // roundKey receives keyLength words of the second pass, and keyLength equals KEY.size,
            // so the whole second pass is copied.
            System.arraycopy(secondPass, 0, roundKey, 0, keyLength)

            state.index = 0
            // Each pass reads two ints and splits them into four 16-bit chars. The loop body never
            // assigns state.index, so progress depends on the method invoked at the end of each
            // pass.
            while (state.index < data.size) {
                var index = state.index
                val word = data[index]
                // For example, a word 0xABCD1234 gives block[0] = 0xABCD and block[1] = 0x1234.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                // After this increment, index points at the second word, so block[3] takes that
                // word's low half.
                index++
                block[3] = data[index].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockCipherState.reorderKey(roundKey)
                for (round in 0 until 16) {
                    // Each round XORs left with the next round key and passes the mixed value to
                    // the reflected round method. The halves then shift, so the method's result
                    // becomes the new right half.
                    state.left = state.left xor roundKey[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val next = try {
                        cachedMethod(-1131739624) {
                            (ReflectionCache.loadClass(
                                142 - (android.os.Process.myPid() shr 22),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 44
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                        }.invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the 16 rounds, key words 16 and 17 are XORed into the halves crosswise, so
                // roundKey must hold at least 18 entries.
                val newRight = left xor roundKey[16]
                state.right = newRight
                val newLeft = right xor roundKey[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.reorderKey(roundKey)
                val position = state.index
                // Output chars sit at twice the block's int index; for example, state.index 2
                // writes out[4] through out[7].
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                try {
                    cachedMethod(257699308) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classId = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 72
                        val classChar = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52498).toChar()
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        (ReflectionCache.loadClass(
                            classId,
                            classChar,
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 32
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, while out holds two chars for every input
            // int.
            return String(out, 0, length)
        }

        // Builds a method name from the table; each byte becomes one Latin-1 char.
        private fun decodeName(start: Int, base: Int, count: Byte): String {
            // With count 0, size is 1, and the loop returns at once with the single value 104 -
            // base*3 without reading the table. Each extra count adds three chars, and each of
            // those adds one table byte to the running value.
            val size = count * 3 + 1
            var offset = start * 3 + 4
            val table = NAME_TABLE
            var value = 104 - base * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            while (true) {
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // Masking with 0xFF maps negative bytes into 128..255 before the char
                    // conversion, which keeps every char within Latin-1.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                val step = table[offset]
                offset++
                value += step
                pos = next
            }
        }
    }
}
