/*
 * Holds a capture result as Gson reads it: top-level date/time, validation endpoint, extra body
 * and success flag, a nested Body with image, live flag and notes, and a Metadata holding a scan
 * result blob. Each of the three classes compares and hashes by all its fields. Each builds its
 * toString text from field values joined by labels that its companion decodes at run time. The
 * decoders build character tables or round keys and call static methods found by reflection
 * through invokeCached, which keeps each Method in ReflectionCache.methodCache under an int key,
 * so each lookup runs once per key.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class CaptureResponse private constructor(
    @field:SerializedName("body")
    private val body: Body?,
    @field:SerializedName("dateTime")
    @JvmField var dateTime: String?,
    @field:SerializedName("endPointValidate")
    @JvmField var endPointValidate: Any?,
    @field:SerializedName("extraBody")
    @JvmField var extraBody: Any?,
    @field:SerializedName("success")
    @JvmField var success: Boolean?
) {

    /**
     * Leaves every field null until Gson fills them, so any field may still be null after parsing
     * if its key was absent.
     */
    constructor() : this(null, null, null, null, null)

    class Body private constructor(
        @field:SerializedName("image")
        @JvmField var image: String?,
        @field:SerializedName("live")
        private val live: Boolean?,
        @field:SerializedName("metadata")
        private val metadata: Metadata?,
        @field:SerializedName("notes")
        @JvmField var notes: String?
    ) {

        constructor() : this(null, null, null, null)

        class Metadata private constructor(@field:SerializedName("scanResultBlob") private val scanResultBlob: String?) {

            constructor() : this(null)

            fun scanResultBlob(): String? = scanResultBlob

            // javaClass must match exactly, so a subclass instance is never equal; == on String?
            // treats two null blobs as equal.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Metadata

                return scanResultBlob == other.scanResultBlob
            }

            override fun hashCode(): Int {
                // A null blob hashes to 0, which agrees with equals treating two null blobs as
                // equal.
                return scanResultBlob?.hashCode() ?: 0
            }

            override fun toString(): String {
                // A null blob prints as "null" after the decoded label; the trailing empty string
                // changes nothing.
                return decryptIndexed(null, null, 127, "").intern() + scanResultBlob + ""
            }

            private companion object {
                private val methodNameBytes = byteArrayOf()
                private val substitutionTable = charArrayOf()
                private const val TABLE_OFFSET = -765444956
                /**
                 * With useByteInput true the byte branch in decryptIndexed returns before the
                 * other two, so with these values neither the int nor the char branch runs.
                 */
                private val useByteInput = true
                private val useCharInput = true

                // Decodes an obfuscated string literal by reversed lookup in the substitution table.
                fun decryptIndexed(encryptedInts: IntArray?, encryptedChars: String?, shift: Int, encryptedBytes: String?): String {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    val bytes = (encryptedBytes as java.lang.String?)?.getBytes("")
                    val chars = encryptedChars?.toCharArray()
                    val state = IndexCipherState()
                    // Every table entry is passed through decodeChar, so the table has exactly as
                    // many entries as substitutionTable.
                    val table = CharArray(substitutionTable.size) { decodeChar(substitutionTable[it].code) }
                    // The value returned for TABLE_OFFSET is subtracted from every decoded
                    // character in all three branches.
                    val offset = invokeCached(-851749484, TABLE_OFFSET) {
                        (ReflectionCache.loadClass(1425, '\ua069', 54) as Class<*>).getMethod(methodName(0, 0, 1), INT)
                    } as Int
                    if (useByteInput) {
                        state.length = bytes!!.size
                        val result = CharArray(state.length)
                        state.position = 0
                        // Nothing in this loop body changes state.position, so the loop ends only
                        // if the invoked method moves it forward.
                        while (state.position < state.length) {
                            val position = state.position
                            // Output position p reads input index length-1-p, so the input is read
                            // back to front: with length 3, position 0 reads index 2 and position
                            // 2 reads index 0.
                            result[position] = table[bytes[state.length - 1 - position] + shift] - offset
                            invokeCached(1434593025, state, state) {
                                (ReflectionCache.loadClass(105, '\u8b21', 37) as Class<*>).getMethod("", OBJECT, OBJECT)
                            }
                        }
                        return String(result)
                    }
                    // This branch adds nothing to shift but subtracts it, and advances position
                    // itself instead of through a reflected call.
                    if (!useCharInput) {
                        state.length = encryptedInts!!.size
                        val result = CharArray(state.length)
                        state.position = 0
                        while (state.position < state.length) {
                            val position = state.position
                            result[position] = table[encryptedInts[state.length - 1 - position] - shift] - offset
                            state.position = position + 1
                        }
                        return String(result)
                    }
                    state.length = chars!!.size
                    val result = CharArray(state.length)
                    state.position = 0
                    while (state.position < state.length) {
                        val position = state.position
                        // Here the input character code minus shift is the table index, and the
                        // loop again depends on the invoked method to advance position.
                        result[position] = table[chars[state.length - 1 - position].code - shift] - offset
                        invokeCached(1434593025, state, state) {
                            (ReflectionCache.loadClass(105, '\u8b21', 37) as Class<*>).getMethod("", OBJECT, OBJECT)
                        }
                    }
                    return String(result)
                }

                /**
                 * Maps an int to a char through a reflected static method; the name comes from
                 * methodName(0, 0, 0).
                 */
                fun decodeChar(value: Int): Char = invokeCached(568246513, value) {
                    (ReflectionCache.loadClass(2318, '\u0000', 45) as Class<*>).getMethod(methodName(0, 0, 0), INT)
                } as Char

                // Rebuilds the name of a runtime-loaded helper method.
                fun methodName(first: Int, second: Int, third: Int): String {
                    // Trace for (0, 0, 1): position 3, value 112, size 1; byte 0 becomes 112,
                    // index equals last, and the one-byte name is returned without reading
                    // methodNameBytes.
                    var position = 3 - first * 4
                    var value = 116 - third * 4
                    val size = second * 2 + 1
                    val bytes = ByteArray(size)
                    val last = size - 1
                    var index = 0
                    while (true) {
                        bytes[index] = value.toByte()
                        position++
                        if (index == last) return latin1(bytes)
                        // Each later byte is the previous value minus the next methodNameBytes
                        // entry, starting at index 4 - 4 * first.
                        value -= methodNameBytes[position]
                        index++
                    }
                }
            }
        }

        fun metadata(): Metadata? = metadata

        fun live(): Boolean? = live

        // Returns false at the first field that differs, checking metadata first through
        // Metadata.equals.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Body

            if (metadata != other.metadata) return false
            if (image != other.image) return false
            if (notes != other.notes) return false
            if (live != other.live) return false

            return true
        }

        // Combines fields with multiplier 31 in the order image, live, metadata, notes; with only
        // notes set to hash h the result is h, since the earlier terms are all 0.
        override fun hashCode(): Int {
            var result = image?.hashCode() ?: 0
            result = 31 * result + (live?.hashCode() ?: 0)
            result = 31 * result + (metadata?.hashCode() ?: 0)
            result = 31 * result + (notes?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // The second argument to decryptBlocks is the label length in characters; each pair of
            // ints in the array yields four characters.
            return decryptBlocks(intArrayOf(), 11).intern() + image + decryptBlocks(intArrayOf(), 7).intern() + live +
                    decryptBlocks(intArrayOf(), 11).intern() + metadata +
                    decryptBlocks(intArrayOf(), 8).intern() + notes + ""
        }

        private companion object {
            private val methodNameBytes = byteArrayOf()
            private val roundKeySource = intArrayOf()

            // Decodes an obfuscated string literal stored as 32-bit blocks through a 16-round Feistel network.
            fun decryptBlocks(encrypted: IntArray, length: Int): String {
                val state = BlockCipherState()
                val block = CharArray(4)
                // Two ints give four chars, so the buffer holds encrypted.size * 2 chars and is
                // cut to length at the end.
                val result = CharArray(encrypted.size * 2)
                val keyLength = decodeKey(roundKeySource).size
                val roundKeys = IntArray(keyLength)
                // roundKeys is a fresh array owned by this call and changed in place by
                // reverseKey; it needs at least 18 entries, because the rounds use indices 0 to 15
                // and the final step uses 16 and 17.
                System.arraycopy(decodeKey(roundKeySource), 0, roundKeys, 0, keyLength)
                state.index = 0
                while (state.index < encrypted.size) {
                    val index = state.index
                    val high = encrypted[index]
                    // Splits each int into its high and low 16 bits as chars and then rebuilds the
                    // halves, so 0x00410042 becomes chars 0x41 and 0x42 and then left 0x00410042
                    // again.
                    block[0] = (high shr 16).toChar()
                    block[1] = high.toChar()
                    block[2] = (encrypted[index + 1] shr 16).toChar()
                    block[3] = encrypted[index + 1].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // reverseKey runs on the shared key array before the rounds and again after
                    // them, for every block.
                    BlockCipherState.reverseKey(roundKeys)
                    for (round in 0 until 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockCipherState.roundFunction(state.left)
                        // The new right half comes from a reflected method given the state and the
                        // mixed value; the old right half then becomes the left one.
                        val next = invokeCached(-1131739624, state, mixed, state, state) {
                            (ReflectionCache.loadClass(142, '\u0000', 44) as Class<*>)
                                .getMethod("", OBJECT, INT, OBJECT, OBJECT)
                        } as Int
                        state.left = state.right
                        state.right = next
                    }
                    val left = state.left
                    val right = state.right
                    // The final step crosses the halves: the last left value xor key 16 becomes
                    // the right half, and the last right value xor key 17 becomes the left half.
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    // ushr here and shr above give the same char, since toChar keeps only the low
                    // 16 bits.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockCipherState.reverseKey(roundKeys)
                    // state.index counts ints and each block uses two of them, so index 2 writes
                    // chars 4 to 7; the invoked method below is the only step that advances index.
                    val offset = state.index * 2
                    result[offset] = block[0]
                    result[offset + 1] = block[1]
                    result[offset + 2] = block[2]
                    result[offset + 3] = block[3]
                    invokeCached(257699308, state, state) {
                        (ReflectionCache.loadClass(72, '\ucd12', 33) as Class<*>).getMethod("", OBJECT, OBJECT)
                    }
                }
                // length must not exceed encrypted.size * 2, or String throws.
                return String(result, 0, length)
            }

            /**
             * Maps each key source value through a reflected static method that returns an int.
             */
            fun decodeKey(source: IntArray): IntArray = IntArray(source.size) {
                invokeCached(-420434226, source[it]) {
                    (ReflectionCache.loadClass(2999, '\ue9cf', 45) as Class<*>).getMethod(methodName(0, 0, 0), INT)
                } as Int
            }

            // Rebuilds the name of a runtime-loaded helper method.
            fun methodName(first: Int, second: Int, third: Int): String {
                // Trace for (0, 0, 0): value 104, size 1; one byte is written, next equals size,
                // and the name is returned without reading the table.
                var value = 104 - third * 4
                var position = 3 - first * 3
                val size = second * 3 + 1
                val bytes = ByteArray(size)
                var index = 0
                while (true) {
                    position++
                    val next = index + 1
                    bytes[index] = value.toByte()
                    if (next == size) return latin1(bytes)
                    index = next
                    value -= methodNameBytes[position]
                }
            }
        }
    }

    fun body(): Body? = body

    /**
     * endPointValidate and extraBody are typed Any?, so their comparison uses whatever equals the
     * parsed runtime objects define.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CaptureResponse

        if (body != other.body) return false
        if (dateTime != other.dateTime) return false
        if (endPointValidate != other.endPointValidate) return false
        if (extraBody != other.extraBody) return false
        if (success != other.success) return false

        return true
    }

    override fun hashCode(): Int {
        var result = body?.hashCode() ?: 0
        result = 31 * result + (dateTime?.hashCode() ?: 0)
        result = 31 * result + (endPointValidate?.hashCode() ?: 0)
        result = 31 * result + (extraBody?.hashCode() ?: 0)
        result = 31 * result + (success?.hashCode() ?: 0)
        return result
    }

    /**
     * decryptPairs takes the label length first, then the encrypted text and the shift.
     */
    override fun toString(): String {
        return decryptPairs(21, "", 103).intern() + this.body + decryptPairs(11, "", 55).intern() + this.dateTime +
                decryptPairs(19, "", 2).intern() + this.endPointValidate + decryptPairs(12, "", 67).intern() +
                this.extraBody + decryptPairs(10, "", 33).intern() + this.success + ""
    }

    private companion object {
        private val methodNameBytes = byteArrayOf()
        private val substitutionTable = charArrayOf()
        /**
         * Passed through decodeChar, and its code gives the grid width that turns a row and column
         * into a table index.
         */
        private const val GRID_WIDTH_SEED = '\u68cd'

        // Decodes an obfuscated string literal that was encrypted pairwise on a character grid.
        fun decryptPairs(length: Int, encrypted: String?, shift: Int): String {
            val source = encrypted?.toCharArray()
            val state = PairCipherState()
            val table = CharArray(substitutionTable.size) { decodeChar(substitutionTable[it].code) }
            val width = decodeChar(GRID_WIDTH_SEED.code).code
            val result = CharArray(length)
            val pairedLength: Int
            // An odd length leaves the last char without a partner, so only the shift is removed
            // from it: length 21 gives pairedLength 20, and result[20] is source[20] minus shift.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = source!![pairedLength] - shift
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                state.index = 0
                while (state.index < pairedLength) {
                    val index = state.index
                    state.first = source!![index]
                    state.second = source[index + 1]
                    // A pair of equal chars is only shifted and never looked up in the grid.
                    if (state.first == state.second) {
                        result[index] = state.first - shift
                        result[index + 1] = state.second - shift
                    } else {
                        // The code below reads row1, row2, col1 and col2 from state, so it relies
                        // on this reflected call to set them.
                        val column = invokeCached(
                            -1316062875,
                            state, state, width, state, state, width, state, state, width, state, state, width, state
                        ) {
                            (ReflectionCache.loadClass(343, '\u0000', 35) as Class<*>).getMethod(
                                "",
                                OBJECT, OBJECT, INT, OBJECT, OBJECT, INT, OBJECT, OBJECT, INT, OBJECT, OBJECT, INT, OBJECT
                            )
                        } as Int
                        val col2 = state.col2
                        if (column == col2) {
                            val cell = invokeCached(
                                -1139171801,
                                state, state, width, width, state, state, width, width, state, width, state
                            ) {
                                (ReflectionCache.loadClass(712, '\ufce7', 66) as Class<*>).getMethod(
                                    methodName(0, -1, 0),
                                    OBJECT, OBJECT, INT, INT, OBJECT, OBJECT, INT, INT, OBJECT, INT, OBJECT
                                )
                            } as Int
                            // Cells are stored row by row, so row r and column c are at r * width
                            // + c; the table must hold every cell this can reach.
                            val second = state.row2 * width + state.col2
                            result[state.index] = table[cell]
                            result[state.index + 1] = table[second]
                        } else {
                            val row1 = state.row1
                            val row2 = state.row2
                            if (row1 == row2) {
                                // Same row: both columns move one left and wrap, since adding
                                // width first keeps the value non-negative: column 0 with width 5
                                // becomes 4.
                                state.col1 = (state.col1 + width - 1) % width
                                state.col2 = (col2 + width - 1) % width
                                result[state.index] = table[row1 * width + state.col1]
                                result[state.index + 1] = table[row2 * width + state.col2]
                            } else {
                                // Different row and column: each char takes the other's column,
                                // the first at row1 and col2, the second at row2 and col1.
                                val second = row2 * width + state.col1
                                result[state.index] = table[row1 * width + col2]
                                result[state.index + 1] = table[second]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // Every char, including the odd last one and equal pairs, is xored with the same
            // constant as a last step.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            return String(result)
        }

        /**
         * Like the Metadata decoder, but with its own cache key and the name from methodName(0,
         * -1, 1).
         */
        fun decodeChar(value: Int): Char = invokeCached(-852166558, value) {
            (ReflectionCache.loadClass(1425, '\ua069', 54) as Class<*>).getMethod(methodName(0, -1, 1), INT)
        } as Char

        // Rebuilds the name of a runtime-loaded helper method.
        fun methodName(first: Int, second: Int, third: Int): String {
            // With first 0 the size is 1, so calls with (0, -1, 0) and (0, -1, 1) return one byte
            // (101 or 98) without reading methodNameBytes.
            var value = 101 - third * 3
            var position = second + 4
            val size = 1 - first * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) return latin1(bytes)
                index++
                value -= methodNameBytes[position]
            }
        }
    }
}

private val OBJECT: Class<*> = Any::class.java
/**
 * The primitive int class, so looked-up methods must declare int parameters, not Integer.
 */
private val INT: Class<*> = Int::class.javaPrimitiveType!!

// Looks a static method up once per key through the shared cache and invokes it;
// a reflective failure is rethrown as its cause when it has one.
@Suppress("UNCHECKED_CAST")
private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? =
    try {
        // One map serves all three companions, and a key is shared wherever the same number
        // appears, as with 1434593025 at both sites in decryptIndexed.
        val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
        var method = cache[key] as Method?
        if (method == null) {
            // The lookup runs only when the key has no Method yet, and its result is stored for
            // later calls.
            method = lookup()
            cache[key] = method
        }
        // A null receiver means every looked-up method must be static.
        method.invoke(null, *args)
    } catch (e: Throwable) {
        // Method.invoke wraps what the target throws in InvocationTargetException, so the cause is
        // rethrown; a failure with no cause, such as a failed lookup, is rethrown as it is.
        throw e.cause ?: e
    }

// Builds a string whose characters are the unsigned values of the given bytes.
private fun latin1(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
