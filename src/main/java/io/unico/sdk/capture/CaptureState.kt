/*
 * CaptureState holds one snapshot of the capture flow: a text, a camera time, an optional session
 * and camera side, and nullable status flags. equals and hashCode use only the session, the camera
 * side, the text and the camera time, so states that differ only in flags count as equal. toString
 * gets its four labels from decryptString, which runs a 16-round block routine over int pairs.
 * That routine reaches static methods by reflection through invokeCached, which resolves each
 * method once and keeps it in the shared MethodCache.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Every flag may be null. The secondary constructor also leaves start, isCameraStarted, the
 * session and the camera side null.
 */
class CaptureState(val text: String,
                   private val sessionID: CaptureSession?,
                   private val cameraFacingFront: CameraFacing?,
                   val startDefault: Boolean?,
                   val start: Boolean?,
                   val isHealthCheckFailed: Boolean?,
                   val isCameraOpened: Boolean?,
                   val isCameraStarted: Boolean?,
                   val isCameraTimeoutSessionFinished: Boolean?,
                   val isInferenceCompleted: Boolean?,
                   val isImageCaptured: Boolean?,
                   val isFrameAnalyzed: Boolean?,
                   val cameraTime: String) {

        /** A state read from a [CaptureStatus], before a session or a camera side is known. */
        constructor(startDefault: Boolean?, isCameraOpened: Boolean?, isHealthCheckFailed: Boolean?, isInferenceCompleted: Boolean?,
                    text: String, cameraTime: String, isCameraTimeoutSessionFinished: Boolean?, isImageCaptured: Boolean?,
                    isFrameAnalyzed: Boolean?) : this(text, null, null, startDefault, null, isHealthCheckFailed, isCameraOpened,
                    null, isCameraTimeoutSessionFinished, isInferenceCompleted, isImageCaptured, isFrameAnalyzed, cameraTime)

        /**
         * No flag is compared here, which keeps equals consistent with hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CaptureState) return false

            if (sessionID != other.sessionID) return false
            if (cameraFacingFront != other.cameraFacingFront) return false

            if (text != other.text) return false
            if (cameraTime != other.cameraTime) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable receiver gives 0 for null. With a null session and a
            // null side, the result works out to 31 * text.hashCode() + cameraTime.hashCode().
            var result = sessionID.hashCode()
            result = 31 * result + cameraFacingFront.hashCode()
            result = 31 * result + text.hashCode()
            result = 31 * result + cameraTime.hashCode()
            return result
        }


        /**
         * Each label is written into a one-slot array. The second argument sets how many decoded
         * chars the label keeps: 22, 14, 11 and 16.
         */
        override fun toString(): String {
            val prefix = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 22, prefix)
            val cameraFacingLabel = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 14, cameraFacingLabel)
            val textLabel = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 11, textLabel)
            val cameraTimeLabel = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), 16, cameraTimeLabel)
            return (prefix[0] as String).intern() +
                    "$sessionID" +
                    (cameraFacingLabel[0] as String).intern() +
                    "$cameraFacingFront" +
                    (textLabel[0] as String).intern() +
                    text +
                    (cameraTimeLabel[0] as String).intern() +
                    cameraTime +
                    ")"
        }

        companion object {
            /**
             * decodeName reads this array, and initNameBytes sets it.
             */
            private var nameBytes: ByteArray? = null
            private var nameSeed: Int = 0
            /**
             * Each decryptString call transforms this array twice. One result sets the schedule
             * length, and the other fills the schedule.
             */
            private val keyData: IntArray? = intArrayOf()

            /**
             * This runs once, when the companion is first initialised, so nameBytes is set before
             * decodeName can run.
             */
            init {
                initNameBytes()
            }

            @JvmStatic
            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 122
            }

            /**
             * The ints are read two at a time as a left half and a right half. Each pair produces
             * four chars, which are stored from state.index * 2. At the end, the first
             * cachedIntsLength chars become result[0].
             */
            private fun decryptString(ints: IntArray, cachedIntsLength: Int, result: Array<Any?>) {
                val state = BlockCipherState()
                val decryptedChars = CharArray(4)
                val decryptedIntArray = CharArray(ints.size * 2)
                var key = keyData
                if (key != null) {
                    key = transformKey(key)
                }
                // The schedule must have at least 18 entries, because the rounds use list[0..15]
                // and the final step uses list[16] and list[17].
                val l: Int = key!!.size

                val list = IntArray(l)
                var source = keyData
                if (source != null) {
                    source = transformKey(source)
                }
                System.arraycopy(source!!, 0, list, 0, l)
                state.index = 0
                while (true) {
                    val idx = state.index
                    if (idx >= ints.size) {
                        result[0] = String(decryptedIntArray, 0, cachedIntsLength)
                        return
                    }
                    // Each int is split into its high and low 16 bits and then joined again. For
                    // example, 0x00410042 becomes the chars 0x41 and 0x42, which rebuild
                    // 0x00410042.
                    val curInt = ints[idx]
                    decryptedChars[0] = (curInt shr 16).toChar()
                    decryptedChars[1] = curInt.toChar()
                    val curInt2 = ints[idx + 1]
                    decryptedChars[2] = (curInt2 shr 16).toChar()
                    decryptedChars[3] = curInt2.toChar()
                    state.left =
                        (decryptedChars[0].code shl 16) + decryptedChars[1].code
                    state.right =
                        (decryptedChars[2].code shl 16) + decryptedChars[3].code
                    BlockCipherState.permuteKey(list)
                    // In each round, left is XORed with the round key and passed to round. The
                    // reflected call then gives the new right half, and the old right half becomes
                    // left.
                    for (i in 0 until 16) {
                        state.left = state.left xor list[i]
                        val x = BlockCipherState.round(state.left)
                        val decryptedInt = invokeCached(-1131739624, 142, '\u0000', 44, { "" },
                            arrayOf(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                            state, x, state, state) as Int
                        state.left = state.right
                        state.right = decryptedInt
                    }
                    // After the rounds, the halves are swapped and XORed with the last two
                    // schedule entries.
                    val left = state.left
                    val right = state.right
                    state.right = left xor list[16]
                    state.left = right xor list[17]
                    // For each half, the high 16 bits become the first char and the low 16 bits
                    // become the second.
                    decryptedChars[0] = (state.left ushr 16).toChar()
                    decryptedChars[1] = state.left.toChar()
                    decryptedChars[2] = (state.right ushr 16).toChar()
                    decryptedChars[3] = state.right.toChar()
                    BlockCipherState.permuteKey(list)
                    val pos = state.index * 2
                    decryptedIntArray[pos] = decryptedChars[0]
                    decryptedIntArray[pos + 1] = decryptedChars[1]
                    decryptedIntArray[pos + 2] = decryptedChars[2]
                    decryptedIntArray[pos + 3] = decryptedChars[3]
                    // Moves the state on to the next block.
                    invokeCached(257699308, 72, 52498.toChar(), 33, { "" },
                        arrayOf(Any::class.java, Any::class.java), state, state)
                }
            }

            /**
             * Each entry goes through a reflected static Int-to-Int method, and its name comes
             * from decodeName(0, 0, 0).
             */
            private fun transformKey(key: IntArray): IntArray {
                val transformed = IntArray(key.size)
                for (i in key.indices) {
                    transformed[i] = invokeCached(-420434226, 2999, 59855.toChar(), 45, { decodeName(0, 0, 0) },
                        arrayOf(Int::class.javaPrimitiveType!!), key[i]) as Int
                }
                return transformed
            }

            // Looks the static method up once, keeps it in the shared cache and calls it;
            // failures are rethrown as their cause where there is one.
            private fun invokeCached(id: Int, classId: Int, classKey: Char, classLength: Int,
                                     name: () -> String, parameterTypes: Array<Class<*>>,
                                     vararg args: Any?): Any? {
                try {
                    val cache = MethodCache.cache
                    // The cache is keyed by id alone. So classId, classKey, classLength and the
                    // name lambda are only used on the first miss for that id.
                    var method = cache.get(id)
                    if (method == null) {
                        method = (MethodCache.loadClass(classId, classKey, classLength) as Class<*>)
                            .getMethod(name(), *parameterTypes)
                        cache.put(id, method)
                    }
                    // A null receiver means the method must be static.
                    return (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's own exception in InvocationTargetException.
                    // Throwing the cause passes the original exception on.
                    throw e.cause ?: e
                }
            }

            private fun decodeName(seed: Int, offset: Int, count: Int): String {
                val bytes = nameBytes
                // The output length is 1 - count * 2, so count must not be positive. For example,
                // count -2 gives 5 bytes, and count 0 gives 1 byte.
                val decryptedBytes = ByteArray(1 - count * 2)
                var pos = 3 - offset * 3
                var currentByte = seed * 3 + 104
                val lastIndex = decryptedBytes.size - 1
                var i = 0
                if (bytes == null)
                    // The start value is seed * 3 + 104, plus pos when nameBytes is null. With
                    // count 0 the loop stops after the first byte and never reads nameBytes.
                    currentByte += pos
                while (true) {
                    decryptedBytes[i] = currentByte.toByte()
                    pos++
                    if (i == lastIndex)
                        break
                    i++
                    currentByte = bytes!![pos] + currentByte
                }
                // ISO-8859-1 maps each byte to exactly one char.
                return String(decryptedBytes, Charsets.ISO_8859_1)
            }
        }

}
