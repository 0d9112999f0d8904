/*
 * Encrypts strings to Base64 text and decrypts byte arrays back to strings with a javax.crypto
 * Cipher, whose transformation, key algorithm and charset names are rebuilt at run time from
 * tables in the companion. encrypt and the default decrypt path both take key and IV strings from
 * the injected provider through loadKeyMaterial, while the PRIMARY and SECONDARY modes use the
 * mode's own key with a per-mode IV field. Names and messages come from decodeChars, which maps
 * each table character through methods found by reflection and cached by integer id, and from
 * decipherBlocks, which runs a 16-round Feistel network over pairs of 32-bit words. The
 * companion's init block must fill the tables before any decode. Two pairs of shared counters are
 * stepped modulo 128 by encrypt, decrypt and the decoders, and their parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import xd.Base64Codec
import io.unico.sdk.capture.BlockCipherState as BlockCursor
import io.unico.sdk.capture.CipherKeysSource as PressedProvider

/**
 * Holds no cipher state of its own apart from the two IV fields, so every instance shares the
 * companion's tables and counters.
 */
internal class StringCipher(private val pressedProvider: PressedProvider) : CipherApi {

    /**
     * IV paired with CipherMode.PRIMARY in decrypt; it is set at construction and never
     * reassigned.
     */
    private val rsaPrimaryIv: ByteArray = byteArrayOf()
    /**
     * IV paired with CipherMode.SECONDARY in decrypt; like rsaPrimaryIv it is fixed for the life
     * of the instance.
     */
    private val rsaSecondaryIv: ByteArray = byteArrayOf()

    /**
     * Loads key and IV, builds a Cipher from a decoded transformation name, encrypts the text
     * encoded with a decoded charset and Base64-encodes the result; whether it returns or throws
     * depends on the parity of callState.
     */
    override fun encrypt(plain: String): String? {
        val material = loadKeyMaterial()
        // The arguments are the mixing character, the offset into encodedChars and the length,
        // each computed from platform values at run time.
        val transformation = decodeChars(
            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
            1 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 20
        )
        // Cipher.getInstance throws NoSuchAlgorithmException if no installed provider supports the
        // decoded transformation.
        val cipher = Cipher.getInstance(transformation.intern())

        val algorithm = decodeChars(
            (-16741928 - Color.rgb(0, 0, 0)).toChar(),
            20 - (KeyEvent.getMaxKeyCode() shr 16),
            AudioTrack.getMaxVolume().compareTo(0.0f) + 2
        ).intern()
        // The provider's key bytes are used as they are; cipher.init rejects them with
        // InvalidKeyException if their length does not suit the algorithm.
        val key = SecretKeySpec(material.key, algorithm)
        val iv = IvParameterSpec(material.iv)

        // init must precede doFinal and resets the cipher with this key and IV, so each encrypt
        // call starts from a fresh state.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)

        val charsetName = decodeChars(
            (MotionEvent.axisFromString("") + 63815).toChar(),
            23 - (ViewConfiguration.getScrollBarSize() shr 8),
            KeyEvent.keyCodeFromString("") + 5
        )
        // Charset.forName throws if the decoded name is not a charset the runtime supports.
        val charset = Charset.forName(charsetName.intern())
        val bytes = plain.toByteArray(charset)
        // The ciphertext is passed to Base64Codec.encode, and its result is turned into a String
        // with toString().
        val encoded = Base64Codec.encode(cipher.doFinal(bytes)).toString()

        // Worked trace: init leaves callState at 1, so step is 94, callCounter becomes 94, and the
        // even branch returns the text; only decryptAes changes callState, so later parity follows
        // that value.
        val step = callState + 93
        callCounter = step % 128
        if (step % 2 == 0) {
            return encoded
        }
        // Reached only when callState + 93 is odd, that is, when callState is even.
        throw NullPointerException()
    }

    /**
     * Routes by mode, and every path ends in decryptAes, which turns cipher failures into a null
     * result; only a missing key or IV from loadKeyMaterial escapes as an exception.
     */
    override fun decrypt(enc: ByteArray, mode: CipherMode?): String? {
        // Throws when callState + 43 is odd. With callState 1 after init, step is 44 and the check
        // passes.
        val step = callState + 43
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // Only advances the counter; routing below is unaffected.
        if (mode == null) {
            val next = callState + 109
            callCounter = next % 128
        }
        return when (mode) {
            CipherMode.PRIMARY -> decryptAes(enc, mode.key(), rsaPrimaryIv)
            CipherMode.SECONDARY -> decryptAes(enc, mode.key(), rsaSecondaryIv)
            else -> {
                // Key material is fetched again on every call; nothing here caches it.
                val material = loadKeyMaterial()
                val plain = decryptAes(enc, material.key, material.iv)
                val next = callState + 39
                callCounter = next % 128
                plain
            }
        }
    }

    /**
     * Both key and IV strings are turned into bytes with UTF-8, so 16 ASCII characters give 16 key
     * bytes, while non-ASCII characters give more bytes than characters.
     */
    private fun loadKeyMaterial(): KeyMaterial {
        val pressed = pressedProvider.loadPressed()
        val key = pressed.key()
        val charset = Charsets.UTF_8
        // The key is checked first and the IV only once a key exists, and each missing value
        // throws with its own decoded message.
        if (key != null) {
            val keyBytes = key.toByteArray(charset)
            val iv = pressed.iv()
            if (iv != null) {
                return KeyMaterial(keyBytes, iv.toByteArray(charset))
            }
            // The exception text comes from decipherBlocks, with a length computed from a platform
            // value.
            throw NullPointerException(
                decipherBlocks(intArrayOf(), 53 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern()
            )
        }
        throw NullPointerException(decipherBlocks(intArrayOf(), Color.argb(0, 0, 0, 0) + 53).intern())
    }

    /**
     * Holds the shared tables, counters and decoders as plain mutable fields with no locking,
     * shared by all StringCipher instances.
     */
    companion object {
        /**
         * Byte deltas that decodeMethodName adds after the first character; initMethodNameTable
         * assigns the table.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed: Int = 0
        /**
         * Mixing key that decodeChars passes to its second reflected call for every character.
         */
        private var charKey: Long = 0L
        /**
         * Source words for the decipherBlocks key schedule. The schedule must have at least 18
         * entries, because indexes 16 and 17 are read after the rounds.
         */
        private var blockKeys: IntArray? = null
        /**
         * Character table read by decodeChars from its offset onward; offset + length must stay
         * within it.
         */
        private var encodedChars: CharArray? = null

        // Counters that drive the opaque branch decisions.
        private var decoderCounter: Int = 0
        /**
         * decoderCounter and decoderState feed each other: each update reads one, adds a constant
         * and stores the result modulo 128 in the other, so both stay in 0..127.
         */
        private var decoderState: Int = 0
        /**
         * Same scheme for the call pair: encrypt and decrypt write callCounter from callState, and
         * decryptAes writes callState from callCounter.
         */
        private var callCounter: Int = 0
        private var callState: Int = 0

        /**
         * Assigned once in init; being lateinit, it is read only after the companion initializer
         * has run.
         */
        lateinit var CHARSET: String
        lateinit var TRANSFORMATION: String

        @Suppress("PrivatePropertyName")
        private val ALGORITHM: String

        /**
         * Order matters: decodeChars reads encodedChars and charKey, which initTables sets, so the
         * tables must be filled before the three decodes. The counters are reset so that branch
         * parity starts from a known state.
         */
        init {
            initMethodNameTable()
            decoderCounter = 0
            decoderState = 1
            callCounter = 0
            callState = 1
            // If this ran after the decodes, encodedChars!! in decodeChars would throw
            // NullPointerException.
            initTables()
            CHARSET = decodeChars(
                (63814 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                23 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 5
            ).intern()
            TRANSFORMATION = decodeChars(
                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                KeyEvent.getModifierMetaStateMask().toByte() + 1,
                (Process.myTid() shr 22) + 20
            ).intern()
            ALGORITHM = decodeChars(
                (35289 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                ExpandableListView.getPackedPositionGroup(0L) + 20,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3
            ).intern()
            val step = callState + 61
            callCounter = step % 128
        }

        @JvmStatic
        fun initTables() {
            encodedChars = charArrayOf()
            charKey = -6766972199110218451L
            blockKeys = intArrayOf()
        }

        @JvmStatic
        fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 212
        }

        /**
         * Decodes the transformation and algorithm names, decrypts, and reads the plaintext; any
         * Exception, such as a bad key length, a padding failure or an unknown name, is caught and
         * yields null.
         */
        private fun decryptAes(enc: ByteArray, key: ByteArray, iv: ByteArray): String? {
            val plain = try {
                val cipher = Cipher.getInstance(
                    decodeChars(
                        TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                        TextUtils.indexOf("", "", 0, 0),
                        20 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
                    ).intern()
                )

                val algorithm = decodeChars(
                    (View.getDefaultSize(0, 0) + 35288).toChar(),
                    20 - (ViewConfiguration.getTouchSlop() shr 8),
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3
                ).intern()
                val keySpec = SecretKeySpec(key, algorithm)
                val ivSpec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                // Bytes are read back as UTF-8 rather than through the decoded charset name that
                // encrypt uses.
                String(cipher.doFinal(enc), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                null
            }
            // Runs after the try whether or not decryption succeeded, so callState moves on every
            // call.
            val step = callCounter + 73
            callState = step % 128
            return plain
        }

        // Decodes a string from the encoded character table through reflectively looked-up helpers.
        private fun decodeChars(key: Char, offset: Int, length: Int): String {
            // The cursor carries the loop index. For length 3, values has three slots and
            // encodedChars[offset] to encodedChars[offset + 2] are read.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.index = 0
            // Nothing in the body raises cursor.index directly; the loop ends only because the
            // third reflected call, given the cursor, advances it.
            while (cursor.index < length) {
                val i = cursor.index
                val step = decoderCounter + 61
                decoderState = step % 128
                val encoded = encodedChars!![offset + i]
                val methods = ReflectionCache.methods
                val mapped: Long
                try {
                    // Methods are cached in ReflectionCache.methods by integer id. The first use
                    // loads the class and calls getMethod, and later uses reuse the stored Method;
                    // the same id appears at several sites, and whichever runs first fills the
                    // entry.
                    var lookup = methods[-1954120275]
                    if (lookup == null) {
                        val cls = ReflectionCache.loadClass(
                            413 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                            44 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        lookup = cls.getMethod(decodeMethodName(0, 5, 0), Int::class.javaPrimitiveType)
                        methods[-1954120275] = lookup
                    }
                    // Static call with a null receiver; the result is cast to Long, so any other
                    // return type raises ClassCastException.
                    mapped = (lookup as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so that callers see the invoked method's
                    // own exception; a Throwable with no cause is rethrown as it is.
                    throw e.cause ?: e
                }

                // Mixing takes the mapped value, the position, charKey and the key character, so
                // the same table character decodes differently at another position or with another
                // key.
                val index = cursor.index.toLong()
                val keyValue = charKey
                val mixed: Long
                try {
                    var lookup = methods[472202916]
                    if (lookup == null) {
                        val cls = ReflectionCache.loadClass(
                            186 - (Process.myTid() shr 22),
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                            38 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        lookup = cls.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[472202916] = lookup
                    }
                    mixed = (lookup as Method).invoke(null, mapped, index, keyValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[i] = mixed

                try {
                    var lookup = methods[-1691766329]
                    if (lookup == null) {
                        val cls = ReflectionCache.loadClass(
                            1424 - TextUtils.indexOf("", '0', 0),
                            (Process.getGidForName("") + 41066).toChar(),
                            54 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        lookup = cls.getMethod(decodeMethodName(0, 2, 0), Any::class.java, Any::class.java)
                        methods[-1691766329] = lookup
                    }
                    (lookup as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decoderCounter + 71
                decoderState = next % 128
            }

            // Second pass: each long keeps only its low 16 bits. For example, 0x10041L becomes
            // toInt 65601, then the char with code 0x0041.
            val chars = CharArray(length)
            cursor.index = 0
            // As in the first pass, only the reflected call moves cursor.index forward.
            while (cursor.index < length) {
                val i = cursor.index
                chars[i] = values[i].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var lookup = methods[-1691766329]
                    if (lookup == null) {
                        val cls = ReflectionCache.loadClass(
                            1424 - ExpandableListView.getPackedPositionChild(0L),
                            (ImageFormat.getBitsPerPixel(0) + 41066).toChar(),
                            54 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        lookup = cls.getMethod(decodeMethodName(0, 2, 0), Any::class.java, Any::class.java)
                        methods[-1691766329] = lookup
                    }
                    (lookup as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Decodes a string stored as pairs of 32-bit words with a 16-round Feistel scheme.
        private fun decipherBlocks(input: IntArray, length: Int): String {
            // Each pair of 32-bit input words yields four 16-bit chars, so result holds input.size
            // * 2 characters.
            val cursor = BlockCursor()
            val block = CharArray(4)
            val result = CharArray(input.size * 2)
            // The first pass maps every blockKeys word through a reflected Int-to-Int method, and
            // the size of the mapped array sets the schedule length; keys!! below throws if
            // blockKeys is null.
            var keys = blockKeys
            if (keys != null) {
                val step = decoderState + 39
                decoderCounter = step % 128
                val size = keys.size
                val mapped = IntArray(size)
                // Whether mapping starts at index 0 or 1 depends on the parity of step.
                var i = if (step % 2 != 0) 1 else 0
                while (i < size) {
                    val turn = decoderCounter + 41
                    decoderState = turn % 128
                    if (turn % 2 == 0) {
                        val word = keys[i]
                        val value: Int
                        try {
                            val methods = ReflectionCache.methods
                            var lookup = methods[-420434226]
                            if (lookup == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "") + 2999,
                                    (59854 - MotionEvent.axisFromString("")).toChar(),
                                    45 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>
                                lookup = cls.getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods[-420434226] = lookup
                            }
                            value = (lookup as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = value
                        i %= 1
                    } else {
                        val word = keys[i]
                        val value: Int
                        try {
                            val methods = ReflectionCache.methods
                            var lookup = methods[-420434226]
                            if (lookup == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "", 0, 0) + 2999,
                                    (59855 - View.MeasureSpec.getMode(0)).toChar(),
                                    45 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
                                ) as Class<*>
                                lookup = cls.getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                                methods[-420434226] = lookup
                            }
                            value = (lookup as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = value
                        i++
                    }
                }
                keys = mapped
            }

            val size = keys!!.size
            // The second pass maps blockKeys again, and the first size words of that copy become
            // the schedule.
            val schedule = IntArray(size)
            var source = blockKeys
            if (source != null) {
                val step = decoderCounter + 85
                decoderState = step % 128
                val sourceSize = source.size
                val mapped = IntArray(sourceSize)
                var i = if (step % 2 == 0) 1 else 0
                while (i < sourceSize) {
                    val word = source[i]
                    val value: Int
                    try {
                        val methods = ReflectionCache.methods
                        var lookup = methods[-420434226]
                        if (lookup == null) {
                            val cls = ReflectionCache.loadClass(
                                2998 - KeyEvent.getModifierMetaStateMask().toByte(),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 59855).toChar(),
                                46 - AudioTrack.getMaxVolume().compareTo(0.0f)
                            ) as Class<*>
                            lookup = cls.getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                            methods[-420434226] = lookup
                        }
                        value = (lookup as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                    i++
                }
                source = mapped
            }
            System.arraycopy(source, 0, schedule, 0, size)

            cursor.position = 0
            // Each block reads input[pos] and input[pos + 1]; the local pos++ does not touch
            // cursor.position, which only the reflected call at the end of the block advances.
            while (cursor.position < input.size) {
                var pos = cursor.position
                val word = input[pos]
                val high = (word shr 16).toChar()
                block[0] = high
                val low = word.toChar()
                block[1] = low
                val nextHigh = (input[pos + 1] shr 16).toChar()
                block[2] = nextHigh
                pos++
                val nextLow = input[pos].toChar()
                block[3] = nextLow
                // Rebuilds each 32-bit half from its 16-bit chars; for example, high 0x0001 and
                // low 0x0002 give 0x00010002.
                cursor.left = (high.code shl 16) + low.code
                cursor.right = (nextHigh.code shl 16) + nextLow.code
                // toggleSchedule runs on the same array before the rounds and again after the
                // output, bracketing each block.
                BlockCursor.toggleSchedule(schedule)

                var round = 0
                // Each round XORs left with schedule[round], passes it through roundFunction and
                // the reflected combiner to get the new right half, and moves the old right half
                // into left.
                while (round < 16) {
                    val turn = decoderCounter + 91
                    decoderState = turn % 128
                    if (turn % 2 != 0) {
                        cursor.left = cursor.left xor schedule[round]
                        val mixed = BlockCursor.roundFunction(cursor.left)
                        val value: Int
                        try {
                            val methods = ReflectionCache.methods
                            var lookup = methods[-1131739624]
                            if (lookup == null) {
                                lookup = (ReflectionCache.loadClass(
                                    141 - TextUtils.indexOf("", '0', 0, 0),
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 45
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                methods[-1131739624] = lookup
                            }
                            value = (lookup as Method).invoke(null, cursor, mixed, cursor, cursor) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cursor.left = cursor.right
                        cursor.right = value
                        round++
                    } else {
                        cursor.left = cursor.left xor schedule[round]
                        val mixed = BlockCursor.roundFunction(cursor.left)
                        val value: Int
                        try {
                            val methods = ReflectionCache.methods
                            var lookup = methods[-1131739624]
                            if (lookup == null) {
                                lookup = (ReflectionCache.loadClass(
                                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 141,
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                    View.resolveSize(0, 0) + 44
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                methods[-1131739624] = lookup
                            }
                            value = (lookup as Method).invoke(null, cursor, mixed, cursor, cursor) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cursor.left = cursor.right
                        cursor.right = value
                        round += 14
                    }
                }

                // After the rounds the halves are swapped and whitened: the new right is left XOR
                // schedule[16], and the new left is right XOR schedule[17].
                val left = cursor.left
                val right = cursor.right
                val outRight = left xor schedule[16]
                cursor.right = outRight
                val outLeft = right xor schedule[17]
                cursor.left = outLeft
                // ushr keeps the high half from sign-extending; toChar keeps the low 16 bits.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                BlockCursor.toggleSchedule(schedule)

                // The block for input position p fills result[2p] to result[2p + 3]; if the
                // position advances by two per block, blocks fill result without gaps.
                val at = cursor.position
                result[at * 2] = block[0]
                result[at * 2 + 1] = block[1]
                result[at * 2 + 2] = block[2]
                result[at * 2 + 3] = block[3]
                try {
                    val methods = ReflectionCache.methods
                    var lookup = methods[257699308]
                    if (lookup == null) {
                        lookup = (ReflectionCache.loadClass(
                            SystemClock.elapsedRealtime().compareTo(0L) + 71,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 52498).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[257699308] = lookup
                    }
                    (lookup as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Cuts off the tail of the last block; for example, four input words give 8 chars, and
            // length 7 keeps 7. A length above input.size * 2 throws.
            return String(result, 0, length)
        }

        // Builds a short method name from the method name table.
        private fun decodeMethodName(count: Byte, shift: Byte, start: Int): String {
            // The output has count * 4 + 1 bytes, and table reads start at start * 4 + 4. With
            // count 0, as at every call shown, one byte is produced and returned before any table
            // read.
            var index = start * 4 + 4
            val table = methodNameBytes
            val size = count * 4 + 1
            var value = 104 - shift
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            // With no table, the first value is raised by the starting index; a name longer than
            // one byte would then hit table!! and throw.
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous value plus the next table delta, truncated by
                // toByte when it is stored.
                pos++
                value += table!![index]
                index++
            }
        }
    }

    /**
     * Pairs the key and IV bytes built by loadKeyMaterial; as an inner class, each instance also
     * holds a reference to its StringCipher.
     */
    inner class KeyMaterial(val key: ByteArray, val iv: ByteArray)
}
