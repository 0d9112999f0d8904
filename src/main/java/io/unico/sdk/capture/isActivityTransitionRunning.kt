package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as setAspectRatio

/**
 * Model responsible to define licensePayload b64 and master license signature
 *
 * @property onSystemChangedTypeCameraTimeoutFaceInference masterLicenseSignature
 * @property AcessoBioListener licensePayloadB64
 */
data class isActivityTransitionRunning(

    @SerializedName("licensePayloadB64")
    @get:JvmName("AcessoBioListener")
    val AcessoBioListener: String,

    @SerializedName("masterLicenseSignature")
    @get:JvmName("onSystemChangedTypeCameraTimeoutFaceInference")
    val onSystemChangedTypeCameraTimeoutFaceInference: String
) {

    /**
     * Identity comes first as a fast path; otherwise the result depends only on the two string
     * properties, compared in declaration order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is isActivityTransitionRunning) return false

        if (AcessoBioListener != other.AcessoBioListener) return false
        return onSystemChangedTypeCameraTimeoutFaceInference == other.onSystemChangedTypeCameraTimeoutFaceInference
    }

    /**
     * Combines the two property hashes as 31 * h1 + h2, so objects that equals treats as equal
     * always get the same hash.
     */
    override fun hashCode(): Int {
        var result = AcessoBioListener.hashCode()
        result = 31 * result + onSystemChangedTypeCameraTimeoutFaceInference.hashCode()
        return result
    }

    override fun toString(): String {
        // The prefix and separator are produced at runtime by decode and interned, so repeated
        // toString calls share one instance of each string.
        val prefix = decode("", 41).intern()
        val separator = decode("", 25).intern()
        return prefix + AcessoBioListener + separator + onSystemChangedTypeCameraTimeoutFaceInference + ""
    }

    companion object {
        private const val HIGH_MIX_KEY = '\ua130'
        private const val HIGH_ROUND_KEY = '\u61cb'
        private const val LOW_MIX_KEY = '\ua6e5'
        private const val LOW_ROUND_KEY = '\u59d1'
        /**
         * Only the low 16 bits of a key XORed with this mask reach a char, through
         * toInt().toChar() in mixRound.
         */
        private val MIX_MASK = 0xE78A2D4DF26233DCuL.toLong()

        /**
         * These integers are only keys into the shared reflection cache, one for each looked-up
         * method.
         */
        private const val ROUND_METHOD_KEY = 168141071
        private const val ADVANCE_METHOD_KEY = 556649694

        private val nameBytes = byteArrayOf()

        /**
         * Decrypts an obfuscated string pairwise with a 16-round block cipher whose
         * round function and index step are looked up reflectively and cached.
         */
        private fun decode(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val output = CharArray(input.size)
            val pair = CharArray(2)
            val state = AutoFitTextureView()
            state.onUserClosedCameraManually = 0
            // The loop never moves the index itself; advance must change
            // onUserClosedCameraManually on the shared state, or the loop does not end.
            while (state.onUserClosedCameraManually < input.size) {
                val index = state.onUserClosedCameraManually
                pair[0] = input[index]
                // Each step reads index and index + 1, so the encoded input must have an even
                // length.
                pair[1] = input[index + 1]
                var sum = 58224
                // Each round first rewrites pair[1] from pair[0], then pair[0] from the new
                // pair[1]; sum runs 58224, 17721, -22782 and so on, dropping 40503 per round.
                for (round in 0 until 16) {
                    pair[1] = mixRound(pair[1], pair[0], sum, HIGH_MIX_KEY, HIGH_ROUND_KEY)
                    pair[0] = mixRound(pair[0], pair[1], sum, LOW_MIX_KEY, LOW_ROUND_KEY)
                    sum -= 40503
                }
                output[index] = pair[0]
                output[index + 1] = pair[1]
                advance(state)
            }
            // Only the first length characters are kept, so length may not exceed the input size.
            return String(output, 0, length)
        }

        private fun mixRound(value: Char, other: Char, sum: Int, mixKey: Char, roundKey: Char): Char {
            // For example, with other = 0 and sum = 58224, the left side is 58224, XORed with the
            // masked key's low 16 bits.
            val mixed = (other.code + sum) xor
                ((other.code shl 4) + (mixKey.code.toLong() xor MIX_MASK).toInt().toChar().code)
            val shifted = other.code ushr 5
            try {
                // The method is looked up once and then reused from the shared cache, so later
                // rounds skip getMethod.
                val cache = setAspectRatio.valueOf
                var method = cache[ROUND_METHOD_KEY]
                if (method == null) {
                    val owner = setAspectRatio.onUserClosedCameraManually(2626, '\u0000', 44) as Class<*>
                    val intType = Int::class.java
                    method = owner.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                    cache.put(ROUND_METHOD_KEY, method)
                }
                return (method as Method).invoke(null, value.code, mixed, shifted, roundKey.code) as Char
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target, so the underlying cause is
                // rethrown when present; otherwise the original exception is rethrown.
                throw e.cause ?: e
            }
        }

        private fun advance(state: AutoFitTextureView) {
            try {
                val cache = setAspectRatio.valueOf
                var method = cache[ADVANCE_METHOD_KEY]
                if (method == null) {
                    val owner = setAspectRatio.onUserClosedCameraManually(545, '\u0000', 53) as Class<*>
                    method = owner.getMethod(methodName(0, 0, 1), Any::class.java, Any::class.java)
                    cache.put(ADVANCE_METHOD_KEY, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from the byte table, one byte per character.
        private fun methodName(first: Int, second: Int, third: Int): String {
            // With third = 1 the first character is 117 instead of 119; first shifts where reading
            // in nameBytes starts.
            var current = 119 - third * 2
            var index = 3 - first * 4
            val source = nameBytes
            // When second is 0, size is 1, so the loop returns right after writing the start value
            // and reads nothing from nameBytes.
            val size = second * 4 + 1
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                index++
                result[position] = current.toByte()
                if (position == last) {
                    // Each byte is masked to 0..255 before it becomes a char, so negative bytes do
                    // not sign-extend.
                    return String(CharArray(size) { (result[it].toInt() and 0xFF).toChar() })
                }
                position++
                current = -source[index] + current
            }
        }
    }
}
