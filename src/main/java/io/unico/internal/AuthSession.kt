/*
 * Holds a signed-in session mapped to JSON keys by Gson's SerializedName: tokens, expiry and a
 * nested user record, with value equality over every field. Each class's toString labels come from
 * its own private decoder, which turns stored data into text pair by pair or block by block. Each
 * decoder runs its round steps through static methods found by reflection, with method names built
 * by methodName from a seed and a byte table. invokeCached keeps every found method in
 * ReflectionCache under a numeric id, so the lookup runs once per id and later calls only invoke.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.IndexHolder as CharPairCursor

/**
 * Session of a connection: its tokens, their expiry and the signed-in user.
 */
@Suppress("unused")
class AuthSession(
    @SerializedName("session_id")
    private var sessionId: Int,

    @SerializedName("user_id")
    private var userId: String?,

    @SerializedName("access_token")
    private var accessToken: String,

    @SerializedName("expire_token")
    private var expireToken: String?,

    @SerializedName("expire_date")
    private var expireDate: Double?,

    @SerializedName("user")
    private var user: User?
) {
    /**
     * Getters return the stored values as they are, with no expiry check or parsing here.
     */
    fun expireTokenValue(): String? {
        return expireToken
    }

    fun expireDateValue(): Double? {
        return expireDate
    }

    fun accessTokenValue(): String {
        return accessToken
    }

    /**
     * Sessions are equal only when all six fields match; expireDate is typed Double?, so Kotlin
     * compares it by IEEE rules, and user falls back to User.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthSession) return false

        if (sessionId != other.sessionId) return false
        if (userId != other.userId) return false
        if (accessToken != other.accessToken) return false
        if (expireToken != other.expireToken) return false
        if (expireDate != other.expireDate) return false
        if (user != other.user) return false

        return true
    }

    /**
     * Standard 31-multiplier fold with 0 for nulls, e.g. sessionId 1, accessToken "a", all else
     * null gives 1, 31, 1058, 32798, 1016738, 31518878.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + (expireToken?.hashCode() ?: 0)
        result = 31 * result + (expireDate?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        return result
    }

    /**
     * Interleaves decoded labels with field values; null fields print as "null" through string
     * concatenation, and intern() pools each label.
     */
    override fun toString(): String {
        return decode("", 23).intern() + sessionId + decode("", 9).intern() + userId +
            decode("", 14).intern() + accessToken + decode("", 14).intern() + expireToken +
            decode("", 13).intern() + expireDate + decode("", 7).intern() + user
    }

    companion object {
        // Key material of the string cipher used by decode.
        private const val FIRST_MASK = '\u62bb'
        private const val FIRST_KEY = '\u69ff'
        private const val SECOND_MASK = '\ucb68'
        private const val SECOND_KEY = '\u4ace'

        // Seed bytes for the method names built by methodName.
        private val nameBytes = byteArrayOf()

        /** Decrypts [encoded] char pair by char pair in 16 rounds and returns its first [length] chars. */
        private fun decode(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val cursor = CharPairCursor()
            val output = CharArray(input.size)
            // The loop has no increment of its own, so it ends only because the reflected call
            // after each pair moves cursor.index forward.
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < input.size) {
                var index = cursor.index
                pair[0] = input[index]
                index++
                pair[1] = input[index]
                // sum starts at 58224 and drops by 40503 per round, ending at 58224 − 16 × 40503 =
                // −589824, well within Int range.
                var sum = 58224
                for (round in 0 until 16) {
                    // Both halves are read before pair is overwritten, so the second step below
                    // still mixes the original left with the new right.
                    val right = pair[1]
                    val left = pair[0]
                    val firstMixed = (left.code + sum) xor ((left.code shl 4) + mask(FIRST_MASK))
                    val next = invokeRound(right.code, firstMixed, left.code ushr 5, FIRST_KEY.code)
                    pair[1] = next
                    val secondMixed = (next.code + sum) xor ((next.code shl 4) + mask(SECOND_MASK))
                    // The new left depends on the right value just computed, so the two steps in a
                    // round can't be swapped.
                    pair[0] = invokeRound(left.code, secondMixed, next.code ushr 5, SECOND_KEY.code)
                    sum -= 40503
                }
                val position = cursor.index
                // Each decoded pair goes back to the same offsets it came from, so output has
                // exactly the input's length.
                output[position] = pair[0]
                output[position + 1] = pair[1]
                // Moves the cursor on to the next pair.
                invokeCached(-2036391530, arrayOf<Any?>(cursor, cursor)) {
                    val type = ReflectionCache.loadClass(0.toChar(), 1285, 37) as Class<*>
                    type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                }
            }
            // Only the first length chars are kept, which lets a caller drop trailing chars of the
            // last pair.
            return String(output, 0, length)
        }

        private fun mask(value: Char): Int {
            // The result is masked to 0xFFFF, so only the low 16 bits of the long constant affect
            // it.
            return (value.code.toLong() xor 0x2761be1f50e737cbL).toInt() and 0xFFFF
        }

        /**
         * One round step is a static method taking four ints and returning a Char; id 1242914598
         * keeps it cached after the first call.
         */
        private fun invokeRound(value: Int, mixed: Int, shifted: Int, key: Int): Char {
            return invokeCached(1242914598, arrayOf<Any?>(value, mixed, shifted, key)) {
                val type = ReflectionCache.loadClass(37092.toChar(), 1717, 31) as Class<*>
                val intType = Int::class.javaPrimitiveType
                type.getMethod(methodName(0, 1, 0), intType, intType, intType, intType)
            } as Char
        }

        /**
         * Builds size * 2 + 1 chars; the first comes from seed alone, and each later one adds the
         * next byte of nameBytes, starting at index 4 − 3 × offset. With size 0 the loop returns
         * after one char and never reads nameBytes.
         */
        private fun methodName(offset: Int, seed: Int, size: Int): String {
            val length = size * 2 + 1
            var value = seed * 4 + 117
            var position = 3 - offset * 3
            val chars = CharArray(length)
            var index = 0
            while (true) {
                chars[index] = (value and 0xFF).toChar()
                if (index == length - 1) {
                    return String(chars)
                }
                position++
                index++
                value += nameBytes[position]
            }
        }
    }

    /**
     * Nested user record; only userId is non-null, and equality, hashing and printing cover all
     * nine fields in declaration order.
     */
    @Suppress("unused")
    class User(
        @SerializedName("user_id")
        private var userId: String,

        @SerializedName("user_type")
        private var userType: String?,

        @SerializedName("first_name")
        private var firstName: String?,

        @SerializedName("last_name")
        private var lastName: String?,

        @SerializedName("middle_name")
        private var middleName: String?,

        @SerializedName("email")
        private var email: String?,

        @SerializedName("company_id")
        private var companyId: String?,

        @SerializedName("is_admin")
        private var isAdmin: Boolean?,

        @SerializedName("is_service")
        private var isService: Boolean?
    ) {

        /**
         * Boolean? flags count as different when one side is null and the other isn't.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is User) return false

            if (userId != other.userId) return false
            if (userType != other.userType) return false
            if (firstName != other.firstName) return false
            if (lastName != other.lastName) return false
            if (middleName != other.middleName) return false
            if (email != other.email) return false
            if (companyId != other.companyId) return false
            if (isAdmin != other.isAdmin) return false
            if (isService != other.isService) return false

            return true
        }

        override fun hashCode(): Int {
            var result = userId.hashCode()
            result = 31 * result + (userType?.hashCode() ?: 0)
            result = 31 * result + (firstName?.hashCode() ?: 0)
            result = 31 * result + (lastName?.hashCode() ?: 0)
            result = 31 * result + (middleName?.hashCode() ?: 0)
            result = 31 * result + (email?.hashCode() ?: 0)
            result = 31 * result + (companyId?.hashCode() ?: 0)
            result = 31 * result + (isAdmin?.hashCode() ?: 0)
            result = 31 * result + (isService?.hashCode() ?: 0)
            return result
        }

        /**
         * Same shape as AuthSession.toString, but labels come from this class's block decoder.
         */
        override fun toString(): String {
            return decode(intArrayOf(), 12).intern() + userId + decode(intArrayOf(), 11).intern() + userType +
                decode(intArrayOf(), 12).intern() + firstName + decode(intArrayOf(), 11).intern() + lastName +
                decode(intArrayOf(), 13).intern() + middleName + decode(intArrayOf(), 8).intern() + email +
                decode(intArrayOf(), 12).intern() + companyId + decode(intArrayOf(), 10).intern() + isAdmin +
                decode(intArrayOf(), 12).intern() + isService
        }

        companion object {
            // Key schedule of the block cipher used by decode.
            private val keys = intArrayOf()

            // Seed bytes for the method names built by methodName.
            private val nameBytes = byteArrayOf()

            /** Decrypts [data] in 64-bit blocks of 16 rounds and returns its first [length] chars. */
            private fun decode(data: IntArray, length: Int): String {
                val state = BlockState()
                val block = CharArray(4)
                val output = CharArray(data.size * 2)
                // keys is run through transformKey twice, once just to size the schedule and once
                // for the values copied into it.
                val transformedSize = IntArray(keys.size) { transformKey(keys[it]) }.size
                val schedule = IntArray(transformedSize)
                val source = IntArray(keys.size) { transformKey(keys[it]) }
                System.arraycopy(source, 0, schedule, 0, transformedSize)
                state.index = 0
                while (state.index < data.size) {
                    var index = state.index
                    // Each block takes two ints; their high and low 16-bit halves become four
                    // chars, so output needs data.size * 2 chars.
                    val word = data[index]
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (data[index + 1] shr 16).toChar()
                    index++
                    block[3] = data[index].toChar()
                    // Rebuilding left and right from the char halves restores the two 32-bit words
                    // of the block.
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // reverseKeys runs before the rounds and again after the final step, so every
                    // block sees the same sequence of schedule changes.
                    BlockState.reverseKeys(schedule)
                    for (round in 0 until 16) {
                        // Rounds use schedule[0] to schedule[15]; the final step uses schedule[16]
                        // and [17], so the schedule needs at least 18 entries.
                        state.left = state.left xor schedule[round]
                        val mixed = BlockState.roundFunction(state.left)
                        val next = invokeCached(1053420058, arrayOf<Any?>(state, mixed, state, state)) {
                            val type = ReflectionCache.loadClass(0.toChar(), 771, 52) as Class<*>
                            type.getMethod(
                                methodName(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                        } as Int
                        // Halves swap each round: the old right becomes left and the reflected
                        // result becomes right.
                        state.left = state.right
                        state.right = next
                    }
                    val left = state.left
                    val right = state.right
                    // Mixing with the last two entries crosses the halves back, which undoes the
                    // swap left by the last round.
                    val newRight = left xor schedule[16]
                    state.right = newRight
                    val newLeft = right xor schedule[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.reverseKeys(schedule)
                    val position = state.index
                    // Block at state.index writes output[2 × index] through output[2 × index + 3],
                    // matching the four chars read from the two ints.
                    output[position * 2] = block[0]
                    output[position * 2 + 1] = block[1]
                    output[position * 2 + 2] = block[2]
                    output[position * 2 + 3] = block[3]
                    // Moves the state on to the next block.
                    invokeCached(963877930, arrayOf<Any?>(state, state)) {
                        val type = ReflectionCache.loadClass(0.toChar(), 0, 33) as Class<*>
                        type.getMethod("", Any::class.java, Any::class.java)
                    }
                }
                // Trims the output to length chars, since blocks always yield four chars each.
                return String(output, 0, length)
            }

            /**
             * Each key entry goes through a one-int static method cached under id 1923097960.
             */
            private fun transformKey(value: Int): Int {
                return invokeCached(1923097960, arrayOf<Any?>(value)) {
                    val type = ReflectionCache.loadClass(36526.toChar(), 100, 34) as Class<*>
                    type.getMethod("", Int::class.javaPrimitiveType)
                } as Int
            }

            /**
             * Builds size * 3 + 1 chars; the first comes from seed alone, then each byte of
             * nameBytes from index offset * 2 + 3 is added in turn. It reads before moving
             * position, unlike AuthSession.methodName.
             */
            private fun methodName(offset: Int, seed: Int, size: Int): String {
                val length = size * 3 + 1
                var value = 65 - seed * 4
                var position = offset * 2 + 3
                val chars = CharArray(length)
                var index = 0
                while (true) {
                    val next = index + 1
                    chars[index] = (value and 0xFF).toChar()
                    if (next == length) {
                        return String(chars)
                    }
                    value += nameBytes[position]
                    position++
                    index = next
                }
            }
        }
    }
}

/**
 * Looks up a static method in the shared cache (resolving it with [lookup] on a miss) and invokes it,
 * rethrowing the cause of a wrapped failure.
 */
private fun invokeCached(id: Int, args: Array<Any?>, lookup: () -> Method): Any? {
    // Ids are the only cache key, so two call sites sharing an id would both invoke whichever
    // method was stored first.
    try {
        var method = ReflectionCache.methods[id] as Method?
        if (method == null) {
            method = lookup()
            ReflectionCache.methods[id] = method
        }
        // A null receiver means every cached method must be static.
        return method.invoke(null, *args)
    } catch (e: Throwable) {
        // Reflection wraps a callee's exception, so rethrowing the cause surfaces the original;
        // lookup and cache failures also land here and pass through when they have no cause.
        throw e.cause ?: e
    }
}
