/*
 * Holds a Gson-mapped request body that wraps an optional email and password pair, with equality
 * and hashing based on the wrapped values. Every equals, hashCode and toString in both classes
 * also rewrites a pair of counters in its companion object, always taken modulo 128. The toString
 * methods build their labels with private decodeString routines. These routines combine key arrays
 * or lookup tables with helper methods found by reflection through MethodCache. Each resolved
 * Method is stored under a fixed integer key, so later calls skip the lookup, and decodeLookupName
 * builds the method names from the companion's encodedBytes.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Gson reads and writes the single field under the JSON key "credentials" through the annotated
 * backing field. The field is nullable, so a payload without credentials hashes to 0 and equals
 * only another payload whose credentials are also null.
 */
class CredentialsPayload(
    @field:SerializedName("credentials")
    private val credentials: Credentials?
) {
    /**
     * Checks identity first and then compares the wrapped credentials. Its first line also
     * rewrites flagCursor, so even a plain equality check changes companion state.
     */
    override fun equals(other: Any?): Boolean {
        var counter = (flagState + 7) % 128
        flagCursor = counter
        if (this === other) return true
        if (other !is CredentialsPayload) {
            counter += 103
            flagState = counter % 128
            if (counter % 2 != 0) return false
            throw NullPointerException()
        }
        // Kotlin == calls Credentials.equals when the left side is non-null and treats two nulls
        // as equal.
        if (credentials == other.credentials) return true
        flagCursor = (flagState + 109) % 128
        return false
    }

    /**
     * Agrees with equals: a null credentials object yields 0, and otherwise the nested hash is
     * returned unchanged.
     */
    override fun hashCode(): Int {
        val credentials = credentials
        var result = 0
        val counter: Int
        if (credentials == null) {
            counter = flagState + 89
        } else {
            result = credentials.hashCode()
            counter = flagState + 107
        }
        flagCursor = counter % 128
        return result
    }

    /**
     * The five decodeString arguments come from platform calls made with zero or empty inputs. The
     * decoded label is interned and then joined with the nested Credentials text.
     */
    override fun toString(): String {
        val mask = (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val lengthSeed = 19 - TextUtils.getCapsMode("", 0, 0)
        val position = -533210020 - (Process.myPid() shr 22)
        val charSeed = 183815208 - View.resolveSizeAndState(0, 0, 0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val offset = (79 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toShort()
        // String concatenation renders a null credentials field as "null" instead of throwing, so
        // an empty payload still produces text.
        val plus = decodeString(mask, lengthSeed, position, charSeed, offset).intern() + credentials + ""
        val counter = flagCursor + 99
        flagState = counter % 128
        if (counter % 2 != 0) return plus
        throw ArithmeticException("/ by zero")
    }

    /**
     * Nested pair of nullable login fields that Gson serializes under "email" and "password".
     * Equality and hashing cover both fields, in that order.
     */
    class Credentials(
        @field:SerializedName("email")
        private val email: String?,
        @field:SerializedName("password")
        private val password: String?
    ) {
        /**
         * Checks identity, then type, then each field with Kotlin ==, so in each field null
         * matches only null.
         */
        override fun equals(other: Any?): Boolean {
            var counter = flagState
            flagCursor = (counter + 101) % 128
            if (this === other) {
                counter += 95
                flagCursor = counter % 128
                return true
            }
            if (other !is Credentials) {
                counter += 71
                flagCursor = counter % 128
                if (counter % 2 == 0) return false
                throw NullPointerException()
            }
            // The email is checked first, and a mismatch returns false without comparing the
            // password.
            if (email != other.email) return false
            if (password != other.password) return false
            return true
        }

        /**
         * Combines the two field hashes with a multiplier of 31. For example, email "a" (hash 97)
         * and password "b" (hash 98) give 97 * 31 + 98 = 3105, and a null email contributes 0.
         */
        override fun hashCode(): Int {
            val email = email
            var passwordHash = 0
            val emailHash = (if (email != null) email.hashCode() else 0) * 31
            val password = password
            if (password == null) {
                val counter = flagCursor + 119
                flagState = counter % 128
                if (counter % 2 == 0) {
                    passwordHash = 1
                }
            } else {
                passwordHash = password.hashCode()
                flagCursor = (flagState + 115) % 128
            }
            val result = emailHash + passwordHash
            flagState = (flagCursor + 55) % 128
            return result
        }

        /**
         * Joins a decoded label, the email, a second decoded separator and the password. Null
         * fields print as "null". Both decoded pieces are interned, so repeated calls share one
         * pooled instance for each distinct text.
         */
        override fun toString(): String {
            val decodeString = decodeString(
                ViewConfiguration.getDoubleTapTimeout() shr 16,
                "",
                "",
                "\u0000\u0000\u0000\u0000",
                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43062).toChar()
            ).intern()
            val email = email
            val separator = decodeString(
                -213666033 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                "",
                "",
                "\u0000\u0000\u0000\u0000",
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            ).intern()
            val plus = decodeString + email + separator + password + ""
            flagCursor = (flagState + 65) % 128
            return plus
        }

        /**
         * Holds the counters and decoding state used by Credentials. Its property initializers and
         * init block run in source order when the companion is first used.
         */
        private companion object {
            private const val MIX_KEY = 0x19c905af6d3e339aL
            private var encodedBytes: ByteArray? = null
            private var encodedSeed: Int = 0

            /**
             * This block must come after the encodedBytes and encodedSeed declarations.
             * Initializers run top to bottom, so placing it earlier would let those declarations
             * reset the values to null and 0.
             */
            init {
                initEncoding()
            }

            private var stateA: Int = 0
            private var stateB: Int = 1
            /**
             * Each equals, hashCode and toString of Credentials overwrites one or both of these
             * with (other + constant) % 128. Both therefore stay within 0..127 while they start
             * non-negative.
             */
            var flagCursor = 0
            var flagState = 1
            /**
             * These three values never reach the output directly; decodeString first XORs each one
             * with MIX_KEY.
             */
            var longMix = 1858022572277248922L
            var intMix = 1832792986
            var charMix = 13778.toChar()

            /**
             * Sets up an empty lookup table and a fixed seed. decodeLookupName reads the table
             * only for names longer than one byte.
             */
            fun initEncoding() {
                encodedBytes = ByteArray(0)
                encodedSeed = 77
            }

            // Decodes an obfuscated string with a key stream produced by reflectively resolved helpers
            private fun decodeString(keyShift: Int, seedText: String?, cipherText: String?, keyText: String?, seedMask: Char): String {
                // The stateB updates in this method depend only on stateA and are never read here,
                // so they do not affect the decoded text.
                stateB = (stateA + 33) % 128
                val keyChars = keyText?.toCharArray()
                val cipherChars: CharArray?
                if (cipherText != null) {
                    cipherChars = cipherText.toCharArray()
                    stateB = (stateA + 13) % 128
                } else {
                    cipherChars = null
                }
                val seedSource = seedText?.toCharArray()
                val charCursor = CharCursor()
                // All three text parameters are needed despite being nullable, because a null one
                // throws NullPointerException at its !!. The working arrays are fresh copies, so
                // changes made during the loop stay local to this call.
                val seedLength = seedSource!!.size
                val charArray = CharArray(seedLength)
                val keyLength = keyChars!!.size
                val charArray2 = CharArray(keyLength)
                System.arraycopy(seedSource, 0, charArray, 0, seedLength)
                System.arraycopy(keyChars, 0, charArray2, 0, keyLength)
                // Requires at least one seed character and at least three key characters, because
                // index 0 and index 2 are written before the loop starts.
                charArray[0] = (charArray[0].code xor seedMask.code).toChar()
                charArray2[2] = charArray2[2] + keyShift
                val outputLength = cipherChars!!.size
                val charArray3 = CharArray(outputLength)
                // Runs once per cipher character. charCursor holds the index and is passed as the
                // argument to the reflective helpers, and its value field supplies each output
                // character.
                charCursor.index = 0
                while (charCursor.index < outputLength) {
                    // Each helper uses the same steps: look up a Method under a fixed integer key,
                    // resolve the owner class and method name only on a cache miss, store the
                    // result, then invoke it statically with a null receiver.
                    val cache = MethodCache.methods
                    val keyIndex = try {
                        var method = cache[428235435]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                2246 - TextUtils.lastIndexOf("", '0'),
                                50 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val name = decodeLookupName(0, 0, encodedBytes!!.size.toByte().toShort())
                            method = owner.getMethod(name, Any::class.java)
                            cache[428235435] = method
                        }
                        (method as Method).invoke(null, charCursor) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the helper in
                        // InvocationTargetException. Rethrowing the cause surfaces the helper's
                        // own exception, while a lookup failure with no cause is rethrown
                        // unchanged.
                        throw e.cause ?: e
                    }
                    val seedIndex = try {
                        var method = cache[-1711647489]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (MethodCache.loadClass(
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 43197).toChar(),
                                309 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                TextUtils.indexOf("", "", 0) + 32
                            ) as Class<*>).getMethod("", Any::class.java)
                            cache[-1711647489] = method
                        }
                        (method as Method).invoke(null, charCursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Takes the seed character at index % 4, so once the output reaches four
                    // characters the seed must hold at least four. The scaled value and the key
                    // character go to a helper that is called only for its effect; its return
                    // value is discarded.
                    val mixedSeed = charArray[charCursor.index % 4].code * 32718
                    val keyChar = charArray2[keyIndex]
                    try {
                        var method = cache[-990976189]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = MethodCache.loadClass(
                                (46516 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2441,
                                38 - View.combineMeasuredStates(0, 0)
                            ) as Class<*>
                            val name = decodeLookupName(0, 0, 1)
                            method = owner.getMethod(
                                name,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-990976189] = method
                        }
                        (method as Method).invoke(null, charCursor, mixedSeed, keyChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // keyIndex, from the first helper, must be a valid index into the key array.
                    // seedIndex, from the second, must be valid for both the seed and key arrays,
                    // because both are indexed by it.
                    val mixedKey = charArray[seedIndex].code * 32718
                    val nextKeyChar = charArray2[keyIndex]
                    val replacement = try {
                        var method = cache[-472419909]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = MethodCache.loadClass(
                                (39440 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 2034,
                                View.MeasureSpec.getSize(0) + 35
                            ) as Class<*>
                            val name = decodeLookupName(0, 0, 0)
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-472419909] = method
                        }
                        (method as Method).invoke(null, mixedKey, nextKeyChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Writing back into both working arrays makes each later character depend on
                    // the earlier ones, so the output has to be produced strictly in index order.
                    charArray2[seedIndex] = replacement
                    charArray[seedIndex] = charCursor.value
                    val value = charCursor.value
                    val current = charCursor.index
                    // Each output character is the cursor value XOR the cipher character XOR three
                    // mix values, each first XORed with MIX_KEY and narrowed. The final
                    // toInt().toChar() keeps only the low 16 bits.
                    charArray3[current] = ((value.code xor cipherChars[current].code).toLong()
                        xor (longMix xor MIX_KEY)
                        xor (intMix.toLong() xor MIX_KEY).toInt().toLong()
                        xor (charMix.code.toLong() xor MIX_KEY).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                    charCursor.index = current + 1
                    stateB = (stateA + 95) % 128
                }
                return String(charArray3)
            }

            /**
             * Builds a name of length * 4 + 1 bytes. The first byte is 116 - seed * 2, and each
             * later byte adds the next table byte, read from index offset * 3 + 4 onward. The
             * bytes are decoded as ISO-8859-1, one character per byte. A length of 0 returns after
             * one byte without reading the table.
             */
            private fun decodeLookupName(offset: Byte, length: Short, seed: Short): String {
                var source = offset * 3 + 4
                val size = length * 4 + 1
                val table = encodedBytes
                var current = 116 - seed * 2
                val lookupName = ByteArray(size)
                var index = -1
                val last = size - 1
                // With a null table, the start value and source index are shifted first. A
                // one-byte name still returns before the !!, but a longer name would throw
                // NullPointerException.
                if (table == null) {
                    source++
                    index = -1
                    current = last + current
                }
                while (true) {
                    index++
                    lookupName[index] = current.toByte()
                    if (index == last) {
                        return String(lookupName, Charsets.ISO_8859_1)
                    }
                    val next = table!![source]
                    source++
                    current = next + current
                }
            }
        }
    }

    /**
     * Holds the counters used by CredentialsPayload together with the keys and tables for its
     * decodeString. indexKey and lengthKey are passed raw to helpers and also XORed with XOR_KEY
     * to form offsets and lengths.
     */
    private companion object {
        private const val XOR_KEY = -0x1A7CC1810E889204L
        private var encodedBytes: ByteArray? = null
        private var encodedSeed: Int = 0
        private var shortTable: ShortArray? = null

        /**
         * Must follow the encodedBytes and encodedSeed declarations for the same top-to-bottom
         * initializer reason as in the nested companion.
         */
        init {
            initEncoding()
        }

        private var stateA: Int = 0
        private var stateB: Int = 1
        var flagCursor = 0
        var flagState = 1
        private var indexKey = -289452456
        private var lengthKey = -243831303
        private var charKey = 75258341
        /**
         * Starts as a non-null empty array, so decodeString takes its byteTable branches.
         * shortTable is never assigned here and stays null.
         */
        private var byteTable: ByteArray? = ByteArray(0)

        fun initEncoding() {
            encodedBytes = ByteArray(0)
            encodedSeed = 119
        }

        // Decodes an obfuscated string from the lookup tables with reflectively resolved helpers
        private fun decodeString(mask: Byte, lengthSeed: Int, position: Int, charSeed: Int, offset: Short): String {
            // state holds position, current, previous and count between the helper call and the
            // loop. builder collects the characters that are returned.
            val state = DecodeState()
            val builder = StringBuilder()
            // A helper maps lengthSeed and lengthKey to the character count. A result of -1 means
            // the count is read from a table instead, and the start position then moves by one.
            val lengthKeyValue = lengthKey
            var length = try {
                val cache = MethodCache.methods
                var method = cache[-2063850973]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = MethodCache.loadClass(
                        (46516 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                        TextUtils.getTrimmedLength("") + 2441,
                        Color.blue(0) + 38
                    ) as Class<*>
                    val name = decodeLookupName(14, 0, 0)
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-2063850973] = method
                }
                (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromTable: Int
            if (length == -1) {
                stateB = (stateA + 67) % 128
                fromTable = 1
            } else {
                fromTable = 0
            }
            if (fromTable != 0) {
                // When byteTable is present, its bytes are passed through the helper cached under
                // 1677967710 into a fresh array. byteTable itself is left unchanged, and an empty
                // table skips the loop.
                var bytes = byteTable
                if (bytes != null) {
                    stateB = (stateA + 45) % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val step = stateA + 123
                        stateB = step % 128
                        if (step % 2 == 0) {
                            val encoded = bytes[index]
                            val value = try {
                                val cache = MethodCache.methods
                                var method = cache[1677967710]
                                if (method == null) {
                                    val typeChar = (TextUtils.getCapsMode("", 0, 0) + 37092).toChar()
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val owner = MethodCache.loadClass(
                                        typeChar,
                                        1718 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 31
                                    ) as Class<*>
                                    val name = decodeLookupName(0, 0, 0)
                                    method = owner.getMethod(name, Int::class.javaPrimitiveType)
                                    cache[1677967710] = method
                                }
                                (method as Method).invoke(null, encoded.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index %= 0
                        } else {
                            val encoded = bytes[index]
                            val value = try {
                                val cache = MethodCache.methods
                                var method = cache[1677967710]
                                if (method == null) {
                                    val typeChar = (TextUtils.lastIndexOf("", '0') + 37093).toChar()
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val owner = MethodCache.loadClass(
                                        typeChar,
                                        1718 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                        31 - View.MeasureSpec.getSize(0)
                                    ) as Class<*>
                                    val name = decodeLookupName(0, 0, 0)
                                    method = owner.getMethod(name, Int::class.javaPrimitiveType)
                                    cache[1677967710] = method
                                }
                                (method as Method).invoke(null, encoded.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index++
                        }
                        stateB = (stateA + 77) % 128
                    }
                    // Only the local reference is replaced; later checks use it for its nullness,
                    // while the reads below still use byteTable.
                    bytes = decoded
                }
                if (bytes != null) {
                    val table = byteTable
                    val indexKeyValue = indexKey
                    val tableIndex = try {
                        val cache = MethodCache.methods
                        // Shares a cache key and the same name arguments with the length lookup
                        // above, so whichever call runs first supplies the Method for both.
                        var method = cache[-2063850973]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (View.combineMeasuredStates(0, 0) + 46516).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2441,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 38
                            ) as Class<*>
                            val name = decodeLookupName(14, 0, 0)
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-2063850973] = method
                        }
                        (method as Method).invoke(null, position, indexKeyValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The count is the table byte XORed with XOR_KEY plus lengthKey XORed with
                    // XOR_KEY, truncated to a signed byte. A sum of 150, for example, becomes
                    // -106, and the decoding step below is skipped.
                    length = ((table!![tableIndex].toLong() xor XOR_KEY).toInt().toByte()
                        + (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // The shortTable branch works the same way with 16-bit truncation, and its
                    // index is shifted by the XORed indexKey.
                    length = ((shortTable!![position + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                        + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips decoding and returns an empty string.
            if (length > 0) {
                // The table is read backwards from this start index: position + length - 2 + the
                // XORed indexKey. One more is added when the count came from a table.
                val start = position + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (fromTable != 0) {
                    stateB = (stateA + 65) % 128
                    extra = 1
                } else {
                    stateB = (stateA + 97) % 128
                    extra = 0
                }
                state.position = start + extra
                val charKeyValue = charKey
                // The helper receives state, charSeed, charKey and the builder, and returns the
                // builder. state.current is then appended to it as the first character.
                val first = try {
                    val cache = MethodCache.methods
                    var method = cache[2015480015]
                    if (method == null) {
                        val typeChar = (View.MeasureSpec.getMode(0) + 33718).toChar()
                        val classIndex = 2002 - Gravity.getAbsoluteGravity(0, 0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            typeChar,
                            classIndex,
                            34 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        ) as Class<*>
                        val name = decodeLookupName(13, 0, 0)
                        method = owner.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[2015480015] = method
                    }
                    (method as Method).invoke(null, state, charSeed, charKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (first as StringBuilder).append(state.current)
                state.previous = state.current
                // The XORed copy matters only for its nullness, which decides that the loop reads
                // byteTable. The loop XORs each entry it reads with XOR_KEY on its own.
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    bytes = decoded
                }
                val fromBytes: Int
                if (bytes != null) {
                    stateA = (stateB + 61) % 128
                    fromBytes = 1
                } else {
                    fromBytes = 0
                }
                // The first character is already in the builder, so the loop appends length - 1
                // more.
                state.count = 1
                while (state.count < length) {
                    stateB = (stateA + 1) % 128
                    if (fromBytes == 0) {
                        // state.position-- reads the current index and then steps one entry back.
                        val value = (shortTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                        // Each character is the previous one plus a delta. The delta is the entry
                        // XORed with XOR_KEY, plus offset, truncated, then XORed with mask. For
                        // example, previous 'A' (65) with a delta of 1 gives 'B' (66). Char plus
                        // Int wraps within 16 bits.
                        state.current = state.previous + ((value + offset).toShort().toInt() xor mask.toInt())
                    } else {
                        val value = (byteTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = state.previous + ((value + offset).toByte().toInt() xor mask.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Returns whatever the builder holds, which is empty when the count was not positive.
            return builder.toString()
        }

        /**
         * Builds a name of length * 4 + 1 bytes. The first byte is 122 - seed * 4, and each later
         * byte subtracts the next table byte, read from index 4 - offset * 2 onward. A length of 0
         * returns one byte without reading the table, and a null table first lowers the start
         * value by the last index.
         */
        private fun decodeLookupName(seed: Short, offset: Byte, length: Short): String {
            val size = length * 4 + 1
            var source = 4 - offset * 2
            val table = encodedBytes
            var current = 122 - seed * 4
            val lookupName = ByteArray(size)
            var index = -1
            val last = size - 1
            if (table == null) {
                current += -last
                source++
                index = -1
            }
            while (true) {
                index++
                lookupName[index] = current.toByte()
                if (index == last) {
                    return String(lookupName, Charsets.ISO_8859_1)
                }
                current += -table!![source]
                source++
            }
        }
    }
}
