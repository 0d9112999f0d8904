/*
 * Maps a project's JSON configuration onto read-only properties through Gson's `SerializedName`
 * keys, with a nested `Bio` holding biometry endpoints. Equality and hashing cover seven fields;
 * `toString` pairs those same fields with labels built by `decode`. `decode` runs sixteen rounds
 * per two-char block, and its per-round mixing and cursor advance are delegated to methods found
 * by reflection. Those methods are looked up by `ReflectionCache.loadClass` plus a name from
 * `decodeName`, then kept in `ReflectionCache.methodCache`, so only the first call per key pays
 * for the lookup. `cameraTypeOf` is a static entry point that reads the camera type from an
 * argument array.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Setters are private, so values arrive only through reflective deserialization; keys missing from
 * the JSON leave the defaults of empty string, null or 0.
 */
class AcessoBioConfigJsonProjectInfo {

    @SerializedName("Token")
    var token = ""
        private set

    @SerializedName("MetaTags")
    var metaTags: List<String>? = null
        private set

    @SerializedName("EnableLogo")
    var enableLogo: Boolean? = null
        private set

    @SerializedName("CameraType")
    var cameraType: Int = 0
        private set

    @SerializedName("Dk")
    var dk = ""
        private set

    @SerializedName("Ec")
    var ec = ""
        private set

    @SerializedName("SdkPk")
    var sdkPk: SdkPk? = null
        private set

    @SerializedName("Url")
    var url: String? = null
        private set

    @SerializedName("Api")
    var api: String? = null
        private set

    @SerializedName("Secure")
    var secure: String? = null
        private set

    @SerializedName("Bio")
    var bio: Bio? = null
        private set

    /** The biometry endpoints of the project. */
    class Bio {
        @SerializedName("Api")
        var api: String? = null
            private set

        @SerializedName("Secure")
        var secure: String? = null
            private set

        @SerializedName("Ws")
        var ws: String? = null
            private set
    }

    /**
     * Only `dk`, `ec`, `sdkPk`, `token`, `enableLogo`, `metaTags` and `cameraType` are compared,
     * so instances differing only in `url`, `api`, `secure` or `bio` are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AcessoBioConfigJsonProjectInfo) return false

        if (dk != other.dk) return false
        if (ec != other.ec) return false
        if (sdkPk != other.sdkPk) return false
        if (token != other.token) return false
        if (enableLogo != other.enableLogo) return false
        if (metaTags != other.metaTags) return false
        return cameraType == other.cameraType
    }

    /**
     * Folds the same seven fields as `equals` with multiplier 31, with nulls adding 0, so equal
     * objects hash alike.
     */
    override fun hashCode(): Int {
        var result = dk.hashCode()
        result = 31 * result + ec.hashCode()
        result = 31 * result + (sdkPk?.hashCode() ?: 0)
        result = 31 * result + token.hashCode()
        result = 31 * result + (enableLogo?.hashCode() ?: 0)
        result = 31 * result + (metaTags?.hashCode() ?: 0)
        result = 31 * result + cameraType
        return result
    }

    /**
     * Each label is decoded and interned, then concatenated with its field in the same order as
     * `equals`.
     */
    override fun toString(): String {
        val dkLabel = decode("", 32).intern()
        val ecLabel = decode("", 5).intern()
        val sdkPkLabel = decode("", 8).intern()
        val tokenLabel = decode("", 8).intern()
        val enableLogoLabel = decode("", 13).intern()
        val metaTagsLabel = decode("", 11).intern()
        val cameraTypeLabel = decode("", 13).intern()
        return dkLabel + dk + ecLabel + ec + sdkPkLabel + sdkPk + tokenLabel + token +
            enableLogoLabel + enableLogo + metaTagsLabel + metaTags + cameraTypeLabel + cameraType
    }

    companion object {

        private const val MIX_METHOD_KEY = 168141071

        private const val STEP_METHOD_KEY = 556649694

        /**
         * `maskKey` applies this mask, but only its low 16 bits affect the result because of the
         * `toChar` there.
         */
        private val KEY_MASK = 0xE78A2D4DF26233DCuL.toLong()

        private var encodedBytes = byteArrayOf()

        private var encodedKey = 0

        private var keyA = '\u0a41'

        private var keyB = '\u5644'

        private var keyC = '\u9769'

        private var keyD = '\u2105'

        /**
         * Runs `initEncodedBytes` first, then reassigns the four key chars to the same values as
         * their initializers.
         */
        init {
            initEncodedBytes()
            keyA = '\u0a41'
            keyB = '\u5644'
            keyC = '\u9769'
            keyD = '\u2105'
        }

        private fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            encodedKey = 126
        }

        /**
         * `JvmStatic` makes this callable as a plain static method; `key`, `negatedKey` and
         * `identityHash` are ignored.
         */
        @JvmStatic
        fun cameraTypeOf(args: Array<Any?>, key: Int, negatedKey: Int, identityHash: Int): Any =
            readCameraType(args)

        private fun readCameraType(args: Array<Any?>): Any {
            // Throws `ClassCastException` if the first element is not this type, or an index error
            // if `args` is empty.
            val info = args[0] as AcessoBioConfigJsonProjectInfo
            return info.cameraType
        }

        /**
         * Decodes an obfuscated string two chars at a time with sixteen rounds of a
         * reflectively loaded mixing function, returning the first [length] chars.
         */
        private fun decode(encoded: String, length: Int): String {
            val chars = encoded.toCharArray()
            val cursor = DecodeCursor()
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // The loop relies on `stepCursor` to advance `position`; `decode` itself never changes
            // it inside the loop.
            while (cursor.position < chars.size) {
                var index = cursor.position
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // The round sum runs 58224, 17721, -22782 and so on, falling by 40503 after each
                // of the 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val first = block[0].code
                    // Updates the second char from the first, then the first from the updated
                    // second, so the order of these two calls matters.
                    block[1] = mix(
                        block[1].code,
                        (first + sum) xor ((first shl 4) + maskKey(keyC)),
                        first ushr 5,
                        keyD.code
                    )
                    val second = block[1].code
                    block[0] = mix(
                        block[0].code,
                        (second + sum) xor ((second shl 4) + maskKey(keyA)),
                        second ushr 5,
                        keyB.code
                    )
                    sum -= 40503
                }
                result[cursor.position] = block[0]
                result[cursor.position + 1] = block[1]
                stepCursor(cursor)
            }
            return String(result, 0, length)
        }

        /**
         * The XOR happens on a Long, `toInt` keeps the low 32 bits and `toChar` keeps the low 16
         * bits, so the result is within 0..65535.
         */
        private fun maskKey(key: Char): Int = (key.code.toLong() xor KEY_MASK).toInt().toChar().code

        /**
         * On a cache miss this finds a public four-int method and invokes it with a null receiver,
         * so it must be static.
         */
        private fun mix(value: Int, mixed: Int, shifted: Int, key: Int): Char {
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[MIX_METHOD_KEY]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(2626, '\u0000', 44) as Class<*>
                    val intType = Int::class.java
                    method = owner.getMethod(decodeName(0, 0, 1), intType, intType, intType, intType)
                    cache[MIX_METHOD_KEY] = method
                }
                return (method as Method).invoke(null, value, mixed, shifted, key) as Char
            } catch (e: Throwable) {
                // Rethrows the cause so callers see the exception thrown inside the invoked method
                // rather than the reflection wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Same lookup-and-cache scheme as `mix`, but with two `Object` parameters; the same cursor
         * is passed as both.
         */
        private fun stepCursor(cursor: DecodeCursor) {
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[STEP_METHOD_KEY]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(545, '\u0000', 53) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[STEP_METHOD_KEY] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a name from running sums over encodedBytes; each byte becomes one char.
        private fun decodeName(seed: Int, offset: Int, base: Int): String {
            // With `seed` 0 the length is 1, so the loop returns after writing `base * 2 + 117`
            // and never indexes `encodedBytes`.
            val length = seed * 2 + 1
            var position = 4 - offset * 3
            var value = base * 2 + 117
            val source = encodedBytes
            val out = ByteArray(length)
            var count = 0
            while (true) {
                val next = count + 1
                out[count] = value.toByte()
                if (next == length) {
                    // Masking with 0xff maps negative bytes to 128..255 instead of sign-extending
                    // them.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                // Indexing starts at `4 - offset * 3`; each signed byte is added to a running
                // value, and `toByte` keeps only its low 8 bits.
                val step = source[position]
                position++
                value += step
                count = next
            }
        }
    }
}
