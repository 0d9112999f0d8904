/*
 * Builds an encrypted request envelope. A random 32-char key and a 12-char IV are drawn from a
 * decoded alphabet, the request content is encrypted with them through the injected PayloadCipher,
 * and the key and IV are written into keyJson. keyJson is then serialized and passed through
 * KeyWrapper, and both results go into envelopeJson. The companion object holds static key and
 * table state, which its init block sets before the property initializers declared after it run.
 * Its decoders rebuild field names and the alphabet from encoded data, calling round steps through
 * methods looked up by reflection and cached under fixed int keys.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import java.security.SecureRandom
import org.json.JSONObject

/**
 * Encrypts request content with a freshly generated random key and IV and
 * collects the results in a JSON envelope.
 */
internal class SecureRequestEncoder(
    private val cipher: PayloadCipher,
    private val keyWrapper: KeyWrapper,
    private val keyJson: JSONObject,
    private val envelopeJson: JSONObject
) : RequestEncoder {
    /**
     * keyJson and envelopeJson are constructor-supplied and reused, so each call overwrites the
     * same names through JSONObject.put. The key object is serialized only after both puts, so the
     * wrapped string carries this call's key and IV.
     */
    override fun buildEnvelope(dto: CryptoRequest): String {
        // Each character is drawn independently, so a call makes 32 + 12 = 44 draws in total.
        val key = randomString(32)
        val iv = randomString(12)

        val a2b = cipher.encrypt(dto.content(), key, iv)
        keyJson.put(decodeChars("", 1), key)
        keyJson.put(decodeInts(intArrayOf(-1037117213, 730485349), 1), iv)

        // The raw key reaches envelopeJson only inside fwd, the output of keyWrapper.wrap on this
        // serialized object.
        val DTO = keyJson.toString()
        val fwd = keyWrapper.wrap(DTO)

        // The encrypted content and the wrapped key go in as two entries, and the whole envelope
        // is returned as one JSON string.
        envelopeJson.put(decodeInts(intArrayOf(), 9), a2b)
        envelopeJson.put(decodeChars("", 10), fwd)

        return envelopeJson.toString()
    }

    /**
     * Null content throws NullPointerException with a decoded message before the cipher is
     * reached; otherwise the UTF-8 bytes and dto.parameter() go to cipher.encode.
     */
    override fun encode(dto: CryptoRequest): String? {
        val bytes = dto.content()?.toByteArray(Charsets.UTF_8)
            ?: throw NullPointerException(decodeInts(intArrayOf(), 53))
        val rev =
            cipher.encode(bytes, parameter = dto.parameter())
        return rev
    }

    /**
     * Returns a random string of the given length drawn from a decoded alphabet.
     */
    private fun randomString(size: Int): String {
        // nextInt(n) yields an index in 0 until n, so each alphabet character is equally likely at
        // every position.
        val rand = SecureRandom()
        val sb = StringBuilder(size)
        for (i in 0 until size) {
            val index = rand.nextInt(decodeChars("", 70).length)
            sb.append(decodeChars("", 70)[index])
        }
        return sb.toString()
    }

    private companion object {
        // Same bits as 0xe78a2d4df26233dc
        private const val CHAR_KEY_MASK = -0x1875d2b20d9dcc24L

        /**
         * nameTable and nameSeed feed decodeName, blockKey feeds decodeInts, and the four key
         * chars feed the two half-rounds of decodeChars.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var blockKey: IntArray? = null
        private var firstKeyA = '\u0000'
        private var firstKeyB = '\u0000'
        private var secondKeyA = '\u0000'
        private var secondKeyB = '\u0000'

        /**
         * This block must stay above the properties below: their initializers call the decoders,
         * which read the state set here.
         */
        init {
            initNameTable()
            initKeys()
        }

        /**
         * Several of these repeat the exact decoder calls made in buildEnvelope and randomString,
         * with the same arguments.
         */
        @Deprecated("") @JvmField val alphabet = decodeChars("", 70)
        @Deprecated("") @JvmField val dataField = decodeInts(intArrayOf(), 9)
        @Deprecated("") @JvmField val wrappedKeyField = decodeChars("", 10)
        @Deprecated("") @JvmField val keyField = decodeInts(intArrayOf(), 11)
        @Deprecated("") @JvmField val ivField = decodeChars("", 10)
        @Deprecated("") @JvmField val innerIvField = decodeInts(intArrayOf(-1037117213, 730485349), 1)
        @Deprecated("") @JvmField val innerKeyField = decodeChars("", 1)

        @JvmStatic
        fun initKeys() {
            blockKey = intArrayOf()
            secondKeyA = '\u598d'
            secondKeyB = '\ua50b'
            firstKeyA = '\ufe57'
            firstKeyB = '\uc092'
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 0
        }

        /**
         * Runs a reflective call and rethrows the underlying cause of a failure.
         */
        private inline fun <T> unwrapping(call: () -> T): T =
            try {
                call()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * Returns the method cached under the given key, looking it up on first use.
         */
        private fun cachedMethod(cacheKey: Int, lookup: () -> Method): Method {
            // The cache is shared by every call site, each using its own int key, so a lookup runs
            // only on that key's first miss.
            val cache = ReflectionCache.methods
            var method = cache[cacheKey]
            if (method == null) {
                method = lookup()
                cache[cacheKey] = method
            }
            return method as Method
        }

        /**
         * Each element goes through a static int-to-int method found by reflection. The result has
         * the same length as the input, and an empty key gives an empty result.
         */
        private fun transformKey(key: IntArray): IntArray {
            val result = IntArray(key.size)
            for (index in key.indices) {
                result[index] = unwrapping {
                    val method = cachedMethod(-420434226) {
                        val seed = nameSeed.toByte().toInt()
                        (ReflectionCache.loadClass(2999, 59855.toChar(), 45) as Class<*>)
                            .getMethod(decodeName(seed, seed, (seed or 0xf).toByte().toInt()), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, key[index]) as Int
                }
            }
            return result
        }

        /**
         * Decodes a string from pairs of ints with a 16-round block transform.
         */
        private fun decodeInts(encoded: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            val output = CharArray(encoded.size * 2)
            var key = blockKey
            if (key != null) {
                key = transformKey(key)
            }
            // blockKey must be set by initKeys first, or this throws. The rounds read subkeys[0]
            // through subkeys[17], so the key needs at least 18 entries.
            val size = key!!.size
            val subkeys = IntArray(size)
            var roundKeys = blockKey
            if (roundKeys != null) {
                roundKeys = transformKey(roundKeys)
            }
            // subkeys is filled from a second transform of blockKey, separate from the array whose
            // size was taken above.
            System.arraycopy(roundKeys, 0, subkeys, 0, size)
            state.index = 0
            while (state.index < encoded.size) {
                val index = state.index
                val first = encoded[index]
                // Each int is split into its high and low 16 bits, so every pair of ints forms a
                // four-char block and then two 32-bit halves.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                block[3] = encoded[index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // This call is paired with the one after the block, so the reordering applied to
                // subkeys is undone after each block.
                BlockCipherState.reverseKeys(subkeys)
                // Each round XORs the left half with its subkey, mixes it, combines it with state
                // reflectively, and then swaps the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val result = unwrapping {
                        val method = cachedMethod(-1131739624) {
                            (ReflectionCache.loadClass(142, '\u0000', 44) as Class<*>)
                                .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        }
                        method.invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After 16 rounds, subkeys[17] and subkeys[16] are XORed into the swapped halves.
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.reverseKeys(subkeys)
                val position = state.index
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                // Nothing else in the loop changes state.index, so this reflective call is what
                // advances the loop toward encoded.size.
                unwrapping {
                    val method = cachedMethod(257699308) {
                        (ReflectionCache.loadClass(72, 52498.toChar(), 33) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
            // length must not exceed the output array, or the String constructor throws.
            return String(output, 0, length)
        }

        /**
         * decodeChars calls this twice per round, so the cache saves repeated lookups of the
         * four-int method.
         */
        private fun roundMethod(): Method = cachedMethod(168141071) {
            val seed = nameSeed.toByte().toInt()
            (ReflectionCache.loadClass(2626, '\u0000', 44) as Class<*>).getMethod(
                decodeName(seed, seed, seed),
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
        }

        /**
         * Decodes a string from pairs of chars with a 16-round transform.
         */
        private fun decodeChars(encoded: String, length: Int): String {
            val chars = encoded.toCharArray()
            val state = CharCipherState()
            val output = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < chars.size) {
                val index = state.index
                pair[0] = chars[index]
                // Reading index + 1 needs an even-length input; an odd length throws on the last
                // pair.
                pair[1] = chars[index + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (firstKeyA.code.toLong() xor CHAR_KEY_MASK).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val newRight = unwrapping {
                        // The reflective result is cast to Char, keeping each half within 16 bits.
                        roundMethod().invoke(null, right.code, mixedLeft, shiftedLeft, firstKeyB.code) as Char
                    }
                    pair[1] = newRight
                    val current = pair[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondKeyA.code.toLong() xor CHAR_KEY_MASK).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = unwrapping {
                        roundMethod().invoke(null, current.code, mixedRight, shiftedRight, secondKeyB.code) as Char
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                val position = state.index
                output[position] = pair[0]
                output[position + 1] = pair[1]
                // Like the matching call in decodeInts, this advances state.index.
                unwrapping {
                    val method = cachedMethod(556649694) {
                        val seed = nameSeed.toByte().toInt()
                        (ReflectionCache.loadClass(545, '\u0000', 53) as Class<*>)
                            .getMethod(decodeName(seed, seed, (seed + 2).toByte().toInt()), Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
            return String(output, 0, length)
        }

        /**
         * Builds a method name from the name table.
         */
        private fun decodeName(first: Int, second: Int, third: Int): String {
            // size = 1 - 3 * second, so second must be zero or less. With second = 0 the loop
            // writes one byte and returns without reading the table.
            val size = 1 - second * 3
            val table = nameTable
            var position = 4 - first * 2
            // Each later byte is the previous value minus the next table entry. ISO_8859_1 then
            // maps each byte to exactly one char.
            var value = 119 - third
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null table changes the starting value and position. Any read of the table after
            // that throws through the !! at the subtraction, so this path only completes for
            // one-byte results.
            if (table == null) {
                value = position - last
                position++
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                value -= table!![position]
                position++
            }
        }
    }
}
