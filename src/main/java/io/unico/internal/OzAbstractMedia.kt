/*
 * Holds a media set name with an optional analyses string and analyses id as a value whose
 * equality and hash cover all three fields, and whose toString joins them with labels built at
 * call time by a private pairwise character decipher. The decipher maps its table and key through
 * a method found by reflection, then walks the input two chars at a time, handing a shared
 * CipherState to further reflected methods that pick table positions. Each reflected method is
 * looked up once and kept in a shared int-keyed cache. A final pass XORs every output char with a
 * fixed mask.
 */
package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as HiddenClasses
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.math.sign

class OzAbstractMedia(
    private val mediaSet: String,
    private val analyses: String? = null,
    private val analysesId: Long? = null,
) {
    fun mediaSetName(): String {
        return mediaSet
    }

    /**
     * Returns the analyses value, not the media set name; the name comes from mediaSetName.
     */
    fun mediaSet(): String? {
        return analyses
    }

    fun analysesId(): Long? {
        return analysesId
    }

    /**
     * TextUtils.getTrimmedLength("") and Color.argb(0, 0, 0, 0) both give 0, so the first two
     * labels are 18 and 14 chars long; intern makes repeated labels share one instance.
     */
    override fun toString(): String {
        // The labels are kept encrypted and decoded on every call
        val prefix = decrypt(
            18 - TextUtils.getTrimmedLength(""),
            (TextUtils.lastIndexOf("", '0', 0, 0) + 39).toByte(),
            "",
        ).intern()
        val mediaSet = this.mediaSet
        val analysesLabel = decrypt(
            14 - Color.argb(0, 0, 0, 0),
            ((Process.myTid() shr 22) + 66).toByte(),
            "",
        ).intern()
        val analyses = this.analyses
        val analysesIdLabel = decrypt(
            13 - TextUtils.getOffsetBefore("", 0),
            (KeyEvent.getModifierMetaStateMask().toByte() + 52).toByte(),
            "",
        ).intern()
        // String templates print null fields as "null", so a media with no analyses still yields
        // all three labels.
        return "$prefix$mediaSet$analysesLabel$analyses$analysesIdLabel$analysesId"
    }

    /**
     * Long? is compared with structural equality here, so two separately boxed ids with the same
     * value count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OzAbstractMedia) return false

        if (mediaSet != other.mediaSet) return false
        if (analyses != other.analyses) return false
        if (analysesId != other.analysesId) return false

        return true
    }

    /**
     * Null fields add 0, so with both optional fields null the result is mediaSet.hashCode() *
     * 961; this stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = mediaSet.hashCode()
        result = 31 * result + (analyses?.hashCode() ?: 0)
        result = 31 * result + (analysesId?.hashCode() ?: 0)
        return result
    }

    private companion object {
        // Substitution table and key of the string cipher
        private val cipherTable = charArrayOf()
        /**
         * Passed through mapChar in decrypt, and the resulting code becomes the row width of the
         * table, indexing it as row * key + column.
         */
        private const val cipherKey: Char = '\u2e27'

        // Bytes from which the names of the reflectively called methods are decoded
        private val nameBytes = byteArrayOf()

        /**
         * Produces 1 - lengthSeed * 4 chars; with lengthSeed 0, as at both call sites, size is 1
         * and the loop returns on its first pass, so nameBytes is never read and the single char
         * has code 120 - startSeed.
         */
        private fun decodeName(lengthSeed: Short, startSeed: Short, offset: Int): String {
            val size = 1 - lengthSeed * 4
            var value = 120 - startSeed
            var index = offset + 4
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                // The size check comes before the next read, so the final char consumes no delta
                // byte.
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += nameBytes[index]
            }
        }

        // Looks a method up once, caches it and calls it statically, rethrowing the real cause
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // Unwraps the reflection wrapper so callers see the exception the invoked method
            // threw; one without a cause is rethrown as is.
            try {
                val cache = HiddenClasses.methodCache
                // The cache is shared with other users of HiddenClasses, so every call site needs
                // its own key or it would invoke the wrong method.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // A null receiver means the cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The char goes in as an Int code and the result is cast back to Char; the lookup lambda
         * runs only on a cache miss.
         */
        private fun mapChar(c: Char): Char =
            invokeCached(-105353563, arrayOf<Any?>(c.code)) {
                val type = HiddenClasses.loadClass(
                    (TextUtils.indexOf("", "") + 33718).toChar(),
                    View.getDefaultSize(0, 0) + 2002,
                    KeyEvent.getModifierMetaStateMask().toByte() + 34,
                ) as Class<*>
                type.getMethod(decodeName(0, 1, -1), Int::class.javaPrimitiveType)
            } as Char

        /**
         * Returns length chars; input must hold at least length chars, and null data fails at the
         * first !! unless length is 0 or 1 with no pair to read.
         */
        private fun decrypt(length: Int, shift: Byte, data: String?): String {
            val input = data?.toCharArray()
            val state = CipherState()
            // The table is rebuilt and every entry remapped on each call.
            val table = CharArray(cipherTable.size)
            for (i in cipherTable.indices) {
                table[i] = mapChar(cipherTable[i])
            }
            val key = mapChar(cipherKey).code
            val output = CharArray(length)
            val end: Int
            // For odd lengths the last char is only shifted and pairs cover the rest; with length
            // 13, chars 0 to 11 form six pairs and char 12 is shifted.
            if (length % 2 != 0) {
                end = length - 1
                output[end] = (input!![end].code - shift).toChar()
            } else {
                end = length
            }
            if (end > 1) {
                state.position = 0
                while (state.position < end) {
                    val position = state.position
                    val first = input!![position]
                    state.firstChar = first
                    val second = input[position + 1]
                    state.secondChar = second
                    // A pair of identical chars skips the table and is only shifted.
                    if (first == second) {
                        output[position] = (first.code - shift).toChar()
                        output[position + 1] = (second.code - shift).toChar()
                    } else {
                        // The reflected method receives state and key; the rowA, rowB, columnA and
                        // columnB fields read after it come from that same state object.
                        val column = invokeCached(
                            -1250220914,
                            arrayOf<Any?>(state, state, key, state, state, key, state, state, key, state, state, key, state),
                        ) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = HiddenClasses.loadClass(
                                (1 - zoomTimeout.sign).toChar(),
                                1882 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                34 - (ViewConfiguration.getTapTimeout() shr 16),
                            ) as Class<*>
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            type.getMethod(
                                decodeName(0, 0, -1),
                                *arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType,
                                ),
                            )
                        } as Int
                        val columnB = state.columnB
                        // Same column: the first index comes from another reflected method, the
                        // second is rowB * key + columnB, so with key 5, rowB 2 and columnB 3 it
                        // is 13.
                        if (column == columnB) {
                            val firstIndex = invokeCached(
                                -1690014509,
                                arrayOf<Any?>(state, state, key, key, state, state, key, key, state, key, state),
                            ) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                // Gives the sign of the scroll friction as 1, 0 or -1.
                                val frictionSign = when {
                                    scrollFriction > 0.0f -> 1
                                    scrollFriction == 0.0f -> 0
                                    else -> -1
                                }
                                val type = HiddenClasses.loadClass(
                                    (43197 - View.resolveSize(0, 0)).toChar(),
                                    310 - frictionSign,
                                    31 - TextUtils.indexOf("", '0'),
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                type.getMethod(
                                    "",
                                    *arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType,
                                    ),
                                )
                            } as Int
                            val secondIndex = state.rowB * key + state.columnB
                            val target = state.position
                            output[target] = table[firstIndex]
                            output[target + 1] = table[secondIndex]
                        } else {
                            val rowA = state.rowA
                            val rowB = state.rowB
                            // Different rows and columns swap columns: with key 5, rowA 1, columnA
                            // 0, rowB 3 and columnB 4, the indices are 1 * 5 + 4 = 9 and 3 * 5 + 0
                            // = 15.
                            if (rowA != rowB) {
                                val secondIndex = rowB * key + state.columnA
                                val target = state.position
                                output[target] = table[rowA * key + columnB]
                                output[target + 1] = table[secondIndex]
                            } else {
                                // Same row moves each column one left, wrapping; adding key - 1
                                // before the modulo keeps it non-negative, so column 0 with key 5
                                // becomes 4.
                                state.columnA = (state.columnA + key - 1) % key
                                state.columnB = (columnB + key - 1) % key
                                val target = state.position
                                output[target] = table[rowA * key + state.columnA]
                                output[target + 1] = table[rowB * key + state.columnB]
                            }
                        }
                    }
                    // Advances one pair; end is even, so position lands exactly on end.
                    state.position += 2
                }
            }
            // The mask is applied to every char, the shifted odd tail included.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            return String(output)
        }
    }
}
