/*
 * Provides the Encryptor that turns text into Base64 ciphertext and back, using a javax.crypto
 * Cipher in GCM mode with a 128-bit tag; the key and IV are the UTF-8 bytes of strings the caller
 * passes in. The cipher transformation, the key algorithm name and the error texts are rebuilt at
 * runtime by the companion's decoders rather than read from literals. Those decoders call helper
 * methods that are found through reflection via ReflectionCache and cached under integer ids. The
 * public encrypt and decrypt methods check their input, build a SecretKeySpec and hand off to
 * private workers, which report any failure to the ErrorListener and return an empty string
 * instead of throwing.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import io.unico.sdk.capture.ErrorReport as ErrorEvent

/**
 * Class responsible for handle encryption and decryption
 */
class GcmEncryptor(private val listener: ErrorListener) : Encryptor {
    /**
     * Holds state shared by every GcmEncryptor instance: the decoder inputs, the sequence counters
     * and the strings decoded once when the class is first initialised.
     */
    companion object {
        /**
         * The four public lateinit strings are assigned only in the companion init block, so
         * reading one before the class is initialised throws UninitializedPropertyAccessException.
         */
        @Deprecated("")
        lateinit var decryptErrorMessage: String
        @Deprecated("")
        lateinit var encryptErrorMessage: String
        @Deprecated("")
        lateinit var cipherErrorType: String
        @Deprecated("")
        lateinit var cipherTransformation: String
        /**
         * Assigned from decodeText output in init; it is a val, so init must give it a value
         * exactly once.
         */
        @Deprecated("")
        private val keyAlgorithm: String

        /**
         * keyOffset and decodeKey are set by initKeys; decodeBytes reads decodeKey as the list of
         * per-byte increments.
         */
        private var keyOffset = 0
        private var decodeKey: ByteArray? = null
        /**
         * cameraState is passed as the second argument to the per-character mapping method in
         * decodeText; tableChars is the lookup grid for decodeDigraphs, and defaultChar is mapped
         * to give that grid's row width.
         */
        private var cameraState = 0
        private var defaultChar: Char = '\u0000'
        private var tableChars: CharArray? = null
        /**
         * Counters that are always reduced modulo 128 after each update, so they stay in the range
         * 0..127.
         */
        private var seqIndexA = 0
        private var seqIndexB = 1
        private var stateA = 0
        private var stateB = 1

        /**
         * Must run before any decode call, because decodeBytes indexes into decodeKey.
         */
        @JvmStatic
        fun initKeys() {
            decodeKey = byteArrayOf()
            keyOffset = 61
        }

        /**
         * Sets the mapping argument, the digraph table and the width seed, all of which decodeText
         * and decodeDigraphs read; init calls it before the first decode.
         */
        @JvmStatic
        fun initTables() {
            cameraState = -1987507776 + 8
            tableChars = charArrayOf()
            defaultChar = '\u68cf'
        }

        // Shifts each char by the offset, maps it through a reflective lookup, then rotates and optionally reverses
        private fun decodeText(
            reverse: Boolean,
            rotation: Int,
            encoded: String?,
            length: Int,
            offset: Int,
            out: Array<Any?>
        ) {
            // Counter updates only touch seqIndexA and seqIndexB; the decoded characters are
            // derived from encoded, offset, length, rotation and reverse.
            var counter = seqIndexB
            val step = counter + 69
            seqIndexA = step % 128
            val chars: CharArray?
            if (encoded != null) {
                counter += 73
                seqIndexA = counter % 128
                if (counter % 2 != 0) {
                    chars = encoded.toCharArray()
                    19 / 0
                } else {
                    chars = encoded.toCharArray()
                }
            } else {
                chars = null
            }
            // state carries the loop index and the current char into the reflective helpers, which
            // receive the same object for both arguments.
            val state = RotationState()
            // Callers pass the output length separately from encoded, and the loop reads chars up
            // to that length, so encoded must hold at least length chars.
            var result = CharArray(length)
            state.index = 0
            // The loop body never advances state.index itself; the only code that can is the
            // method invoked with state, so that method must move the index forward or the loop
            // never ends.
            while (state.index < length) {
                val loopStep = seqIndexA + 105
                seqIndexB = loopStep % 128
                val index = state.index
                state.current = chars!![index]
                // Each char is first shifted by offset; for example, with offset 209 a char with
                // code 10 becomes code 219, and this is then passed through the mapping method
                // below.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                // Methods are looked up once per id and stored in the shared cache, so later
                // characters and later calls skip the class load and the getMethod search.
                val cache = ReflectionCache.methods
                val mapped = try {
                    var method = cache[2143533142]
                    if (method == null) {
                        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            954 - View.resolveSizeAndState(0, 0, 0),
                            packedGroup.compareTo(0L).toChar(),
                            79 - Color.alpha(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        // decodeBytes returns the helper's method name; the name is needed before
                        // getMethod can resolve a static method taking two ints.
                        decodeBytes(zero.toInt(), zero.toShort(), (zero.toInt() or 0x17).toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(2143533142, method)
                    }
                    (method as Method).invoke(null, shifted.code, cameraState) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // helper's original exception.
                    throw e.cause ?: e
                }
                // Overwrites the shifted char stored just above with the mapped one, so only the
                // mapped value survives.
                result[index] = mapped
                try {
                    var method = cache[413938983]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            343 - TextUtils.getOffsetBefore("", 0),
                            (android.os.Process.myPid() shr 22).toChar(),
                            35 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(413938983, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates the result left by rotation places; for example, with length 5 and rotation
            // 2, "abcde" is copied to cs2, "ab" goes to positions 3..4 and "cde" to 0..2, giving
            // "cdeab". This assumes rotation does not exceed length.
            if (rotation > 0) {
                state.shift = rotation
                val cs2 = CharArray(length)
                System.arraycopy(result, 0, cs2, 0, length)
                System.arraycopy(cs2, 0, result, length - state.shift, state.shift)
                System.arraycopy(cs2, state.shift, result, 0, length - state.shift)
            }
            // Reversal happens after the rotation, so the two combine in that order; cs2[k] takes
            // result[length - k - 1], which for "cdeab" gives "baedc".
            if (reverse) {
                val cs2 = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val k = state.index
                    cs2[k] = result[length - k - 1]
                    val cache = ReflectionCache.methods
                    try {
                        var method = cache[413938983]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                343 - Color.blue(0),
                                (-1 - android.os.Process.getGidForName("")).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(413938983, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val reverseStep = seqIndexA + 85
                seqIndexB = reverseStep % 128
                result = cs2
            }
            // The output is returned through out[0] rather than as a return value; every caller
            // reads index 0 and casts it to String.
            out[0] = String(result)
        }

        // Decodes char pairs through a lookup table whose width comes from a reflective mapping of defaultChar
        private fun decodeDigraphs(encoded: String?, key: Byte, length: Int, out: Array<Any?>) {
            // A null encoded string leaves chars null, which is safe only when length is 0; any
            // positive length dereferences chars.
            val chars: CharArray?
            if (encoded != null) {
                val step = seqIndexA + 3
                seqIndexB = step % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            val state = DigraphState()
            // When a table is present, each entry is passed through the one-int mapping method and
            // the mapped copy is used for all lookups; the tableChars field itself is left
            // unchanged.
            var table = tableChars
            if (table != null) {
                val step = seqIndexB + 61
                seqIndexA = step % 128
                val size = table.size
                val cs2 = CharArray(size)
                var k = 0
                while (k < size) {
                    val cache = ReflectionCache.methods
                    val value = try {
                        var method = cache[-852166558]
                        if (method == null) {
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val type = ReflectionCache.loadClass(
                                1426 - actionKeyTimeout.compareTo(0L),
                                (41066 - realtimeNanos.compareTo(0L)).toChar(),
                                View.resolveSize(0, 0) + 54
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toInt(), zero.toShort(), zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-852166558, method)
                        }
                        (method as Method).invoke(null, table[k].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cs2[k] = value
                    k++
                }
                table = cs2
            }
            // The grid width is defaultChar mapped through the same cached method (id -852166558)
            // as the table entries; its char code acts as the row length in every index computed
            // below.
            val width = try {
                val cache = ReflectionCache.methods
                var method = cache[-852166558]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        1425 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 41065).toChar(),
                        53 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero.toInt(), zero.toShort(), zero.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-852166558, method)
                }
                (method as Method).invoke(null, defaultChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For an odd length, the last char has no partner, so it is decoded alone by
            // subtracting key and the pair loop stops one short; for example, length 17 gives i1 =
            // 16, so pairs cover indices 0..15 and index 16 is handled here.
            val cs1 = CharArray(length)
            val i1: Int
            if (length % 2 != 0) {
                i1 = length - 1
                cs1[i1] = (chars!![i1].code - key).toChar()
            } else {
                i1 = length
            }
            // Pairs are consumed two at a time from index 0; with i1 of 0 or 1 no pair is
            // processed.
            if (i1 > 1) {
                state.index = 0
                while (true) {
                    val i2 = state.index
                    if (i2 >= i1) {
                        break
                    }
                    val c = chars!![i2]
                    state.first = c
                    val c1 = chars[i2 + 1]
                    state.second = c1
                    // A pair of identical chars skips the table entirely: both are decoded by
                    // subtracting key, as the odd trailing char is.
                    if (c == c1) {
                        cs1[i2] = (c.code - key).toChar()
                        cs1[i2 + 1] = (c1.code - key).toChar()
                    } else {
                        val cache = ReflectionCache.methods
                        // The reflective helper receives state and the width and returns a column;
                        // the branches below read firstRow, secondRow, firstColumn and
                        // secondColumn from state, so this call must leave them filled in.
                        val column = try {
                            var method = cache[-1316062875]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 343,
                                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                    View.MeasureSpec.getMode(0) + 35
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache.put(-1316062875, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When the returned column equals the second char's column, the first
                        // output comes from a second helper's position and the second output from
                        // secondRow * width + secondColumn.
                        if (column == secondColumn) {
                            val branchStep = seqIndexB + 1
                            seqIndexA = branchStep % 128
                            val position = try {
                                var method = cache[-1139171801]
                                if (method == null) {
                                    val minVolume = AudioTrack.getMinVolume()
                                    val type = ReflectionCache.loadClass(
                                        712 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 64743).toChar(),
                                        66 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(zero.toInt(), zero.toShort(), (zero + 3).toShort(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache.put(-1139171801, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width.code, width.code,
                                    state, state, width.code, width.code,
                                    state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // For example, with width 5, secondRow 2 and secondColumn 3, the
                            // second char is taken from table index 13.
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            val pairIndex = state.index
                            cs1[pairIndex] = table!![position]
                            cs1[pairIndex + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // For pairs in different rows and columns, the columns are swapped:
                            // the first output is at firstRow * width + secondColumn and the
                            // second at secondRow * width + firstColumn. For example, with width
                            // 5, (row 1, col 0) and (row 3, col 4) read indices 9 and 15.
                            if (firstRow != secondRow) {
                                val secondPosition = secondRow * width.code + state.firstColumn
                                val pairIndex = state.index
                                cs1[pairIndex] = table!![firstRow * width.code + secondColumn]
                                cs1[pairIndex + 1] = table[secondPosition]
                            } else {
                                val branchStep = seqIndexB + 67
                                seqIndexA = branchStep % 128
                                // For pairs in the same row, each column moves one step left with
                                // wraparound; adding width - 1 before the modulo keeps the result
                                // non-negative, so column 0 with width 5 becomes 4.
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val pairIndex = state.index
                                cs1[pairIndex] = table!![firstRow * width.code + state.firstColumn]
                                cs1[pairIndex + 1] = table[secondRow * width.code + state.secondColumn]
                            }
                        }
                    }
                    // Advances past both chars of the pair; the odd trailing char, if any, was
                    // already written before the loop.
                    state.index += 2
                }
            }
            // Every output char, including the ones decoded by key subtraction, is finally XORed
            // with the same fixed constant.
            var j = 0
            while (j < length) {
                cs1[j] = ((cs1[j].code xor 13722).toChar())
                j++
            }
            out[0] = String(cs1)
        }

        /**
         * Builds a byte string of count * 4 + 1 bytes: the first byte is a base value and each
         * later byte adds the next decodeKey entry to the running value, with indexing starting at
         * start * 2 + 4.
         */
        private fun decodeBytes(count: Int, start: Short, base: Short, out: Array<Any?>) {
            val size = count * 4 + 1
            val bs = decodeKey
            // With count 0, as in every call shown, size is 1 and last is 0, so the loop writes
            // one byte and returns before it reads decodeKey.
            var index = start * 2 + 4
            var value = base + 98
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            // When no key is set, the first value also absorbs the starting index, and reading
            // starts one entry later; any further byte would then fail on the null key.
            if (bs == null) {
                position = 0
                value = index + value
                index++
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // The check comes before the increment, so exactly size bytes are written, and the
                // bytes become a String through ISO-8859-1, which maps each byte to one char.
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += bs!![index]
                index++
            }
        }

        /**
         * Runs once, when the class is initialised; initKeys and initTables come first because
         * every decode call below depends on the fields they set, and the counters are reset
         * before decoding starts.
         */
        init {
            initKeys()
            seqIndexA = 0
            seqIndexB = 1
            stateA = 0
            stateB = 1
            initTables()
            // Each decode result is interned and stored in a companion field; encrypt and decrypt
            // do not read these fields but decode their own copies again.
            val decryptMessage = arrayOfNulls<Any>(1)
            decodeText(
                true,
                6 - (ViewConfiguration.getTouchSlop() shr 8),
                "",
                TextUtils.indexOf("", '0') + 11,
                Color.green(0) + 209,
                decryptMessage
            )
            decryptErrorMessage = (decryptMessage[0] as String).intern()
            val encryptMessage = arrayOfNulls<Any>(1)
            decodeText(
                false,
                10 - View.resolveSize(0, 0),
                "",
                9 - TextUtils.indexOf("", '0', 0),
                211 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                encryptMessage
            )
            encryptErrorMessage = (encryptMessage[0] as String).intern()
            val errorType = arrayOfNulls<Any>(1)
            decodeText(
                true,
                android.os.Process.getGidForName("") + 5,
                "",
                16 - TextUtils.getOffsetBefore("", 0),
                Color.argb(0, 0, 0, 0) + 207,
                errorType
            )
            cipherErrorType = (errorType[0] as String).intern()
            val transformation = arrayOfNulls<Any>(1)
            // The digraph decoder produces the cipher transformation, using the same kind of key
            // and length arguments that encryptWithKey and decryptWithKey use later.
            decodeDigraphs(
                "",
                (80 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toByte(),
                TextUtils.getOffsetBefore("", 0) + 17,
                transformation
            )
            cipherTransformation = (transformation[0] as String).intern()
            val algorithm = arrayOfNulls<Any>(1)
            decodeText(
                false,
                2 - TextUtils.getOffsetAfter("", 0),
                "",
                4 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                183 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                algorithm
            )
            keyAlgorithm = (algorithm[0] as String).intern()
            // stateA is 0 here, so step is 101, which is odd, and the branch is not taken.
            val step = stateA + 101
            stateB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Returns null only when keys is null; a decryption failure yields "" through decryptWithKey,
     * and the listener is notified.
     */
    override fun decrypt(data: ByteArray, mode: DecryptionMode?, keys: CipherKeys?): String? {
        var decrypted: String? = null
        keys?.let {
            // The key bytes are the UTF-8 encoding of the key string, so the string's UTF-8 length
            // decides the key size that SecretKeySpec and Cipher.init will accept.
            val bytes = it.key().toByteArray(Charsets.UTF_8)
            val algorithm = arrayOfNulls<Any>(1)
            decodeText(
                false,
                2 - (KeyEvent.getMaxKeyCode() shr 16),
                "",
                3 - (android.os.Process.myPid() shr 22),
                (ViewConfiguration.getTapTimeout() shr 16) + 183,
                algorithm
            )
            // The algorithm name for the key is decoded again on every call rather than taken from
            // the companion field.
            val spec = SecretKeySpec(bytes, (algorithm[0] as String).intern())
            val ivBytes = it.iv().toByteArray(Charsets.UTF_8)
            // The IV is likewise the UTF-8 bytes of iv(); GCM accepts it at any non-zero length,
            // and it must match the one used for encryption.
            decrypted = decryptWithKey(data, spec, ivBytes)
        }
        return decrypted
    }

    override fun encrypt(text: String, key: String?, iv: String?): String? {
        // Returns null for blank text, a null or empty key, or a null or blank iv. The key is
        // checked only for emptiness, so a key made only of spaces is accepted, while such an iv
        // is rejected.
        return if (!text.isBlank() && !(key == null || key.length == 0) && !(iv == null || iv.isBlank())) {
            val bytes = key.toByteArray(Charsets.UTF_8)
            val algorithm = arrayOfNulls<Any>(1)
            decodeText(
                false,
                2 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                "",
                2 - MotionEvent.axisFromString(""),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 182,
                algorithm
            )
            val spec = SecretKeySpec(bytes, (algorithm[0] as String).intern())
            val ivBytes = iv.toByteArray(Charsets.UTF_8)
            // Any failure inside encryptWithKey is caught there, so this path returns either
            // Base64 ciphertext or "".
            encryptWithKey(text, spec, ivBytes)
        } else null
    }

    /**
     * Expects data to be Base64 text of ciphertext followed by the GCM tag, as produced by
     * encryptWithKey; on success it returns the plaintext decoded as UTF-8.
     */
    private fun decryptWithKey(data: ByteArray, spec: SecretKeySpec, iv: ByteArray): String {
        var result = ""
        try {
            val key = (View.getDefaultSize(0, 0) + 79).toByte()
            val length = TextUtils.indexOf("", '0') + 18
            val transformation = arrayOfNulls<Any>(1)
            // Decodes the transformation name on each call; its length and key must give the same
            // string that Cipher.getInstance accepts for encryption.
            decodeDigraphs("", key, length, transformation)
            val factory = Cipher.getInstance((transformation[0] as String).intern())
            // The 128-bit tag length must match the one used in encryptWithKey, or doFinal fails
            // tag verification.
            factory.init(Cipher.DECRYPT_MODE, spec, GCMParameterSpec(128, iv))
            // doFinal checks the tag before releasing plaintext, so altered ciphertext or a wrong
            // key or IV throws here and falls into the catch block.
            result = factory.doFinal(Base64.decode(data, Base64.DEFAULT)).toString(Charsets.UTF_8)
        } catch (e: Throwable) {
            // Catches Throwable, so bad Base64, an unknown transformation, an invalid key and
            // failed authentication all end up here.
            val errorType = arrayOfNulls<Any>(1)
            decodeText(
                true,
                View.MeasureSpec.getSize(0) + 4,
                "",
                TextUtils.indexOf("", "") + 16,
                207 - (android.os.Process.myTid() shr 22),
                errorType
            )
            val message = arrayOfNulls<Any>(1)
            decodeText(
                true,
                TextUtils.getTrimmedLength("") + 6,
                "",
                ImageFormat.getBitsPerPixel(0) + 11,
                (android.os.Process.myTid() shr 22) + 209,
                message
            )
            val errorInfo = ErrorInfo((errorType[0] as String).intern(), (message[0] as String).intern())
            // The original exception and the decoded type and message strings are passed to the
            // listener together, so the caller learns the cause without an exception reaching it.
            listener.onError(ErrorEvent(e, errorInfo))
            // Returns "" on failure; the counter update below runs only on the success path.
            return result
        }
        val step = stateB + 99
        stateA = step % 128
        return result
    }

    /**
     * Encodes text as UTF-8, encrypts it with the same transformation and tag length as
     * decryptWithKey, and returns the output as Base64.
     */
    private fun encryptWithKey(text: String, spec: SecretKeySpec, iv: ByteArray): String {
        var result = ""
        try {
            val key = (android.os.Process.getElapsedCpuTime().compareTo(0L) + 78).toByte()
            val length = SystemClock.currentThreadTimeMillis().compareTo(-1L) + 16
            val transformation = arrayOfNulls<Any>(1)
            // The key and length expressions are meant to produce the same transformation string
            // as decryptWithKey, so that both directions agree on the cipher.
            decodeDigraphs("", key, length, transformation)
            val factory = Cipher.getInstance((transformation[0] as String).intern())
            // GCM must not reuse a key and IV pair for different texts; since the IV comes from
            // the caller, keeping it unique is the caller's job.
            factory.init(Cipher.ENCRYPT_MODE, spec, GCMParameterSpec(128, iv))
            val bytes = text.toByteArray(Charsets.UTF_8)
            // Base64.DEFAULT inserts line breaks into long output; Base64.decode with DEFAULT in
            // decryptWithKey ignores them, so the round trip still works.
            result = Base64.encodeToString(factory.doFinal(bytes), Base64.DEFAULT)
        } catch (e: Throwable) {
            // Builds an error type and message the same way the decrypt path does, but with
            // different decode parameters.
            val errorType = arrayOfNulls<Any>(1)
            decodeText(
                true,
                4 - (KeyEvent.getMaxKeyCode() shr 16),
                "",
                (ViewConfiguration.getPressedStateDuration() shr 16) + 16,
                207 - View.combineMeasuredStates(0, 0),
                errorType
            )
            val message = arrayOfNulls<Any>(1)
            decodeText(
                false,
                10 - KeyEvent.normalizeMetaState(0),
                "",
                Gravity.getAbsoluteGravity(0, 0) + 10,
                (KeyEvent.getMaxKeyCode() shr 16) + 210,
                message
            )
            val errorInfo = ErrorInfo((errorType[0] as String).intern(), (message[0] as String).intern())
            // After reporting, execution falls through with result still "", so callers get an
            // empty string and not null on failure.
            listener.onError(ErrorEvent(e, errorInfo))
        }
        // Runs on both the success and failure paths, unlike in decryptWithKey, and keeps stateB
        // in 0..127.
        val step = stateA + 83
        stateB = step % 128
        return result
    }
}
