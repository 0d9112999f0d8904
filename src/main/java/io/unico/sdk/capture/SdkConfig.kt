/*
 * Holds a client's capture configuration as read from JSON with Gson, and keeps a companion-level
 * record of the host platform and version. The serialized field names come from the SerializedName
 * annotations, and the getters expose a few private fields to the rest of the SDK. Text for
 * toString, and some defaults, is rebuilt at run time from tables in the companion. The rebuilding
 * looks up static methods by reflection, stores each in ReflectionCache under a fixed int key, and
 * invokes them. The origin record changes only through setOrigin, prepare and commit, and a build
 * calls prepare before commit.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * The five constructor properties are not used by equals, hashCode or toString below; those cover
 * only the private fields declared in the body.
 */
data class SdkConfig(
    @SerializedName("apiKey")
    val apiKey:String,
    @SerializedName("packgeName")
    val packageName:String,
    @SerializedName("language")
    val language:String,
    @SerializedName("features")
    val features:List<String>,
    @SerializedName("mobileTech")
    @JvmField
    var mobileTech:String = decodeTable("", intArrayOf(), false).intern(),
): ConfigPayload {
    /**
     * The no-argument constructor gives Gson an instance whose body fields start at their declared
     * defaults before JSON values are written over them.
     */
    constructor() : this("", "", "", emptyList())


    /**
     * Each private field below stays at its default when its JSON key is absent, so an unset flag
     * reads as false and an unset number as zero.
     */
    @SerializedName("clientUnicoId")
    private var clientId: String = ""

    @SerializedName("clientName")
    private var clientName: String = ""

    @SerializedName("sdkKey")
    private var sdkKey: String = ""

    @SerializedName("sdkDesc")
    private var sdkDesc: String = ""

    @SerializedName("active")
    private var active: Boolean = false

    @SerializedName("signKeyTime")
    private var signKeyTime: Long = 0L

    @SerializedName("motorName")
    private var motorName: String = ""

    @SerializedName("hseService")
    private var hseService: Boolean = false

    @SerializedName("appSecRanking")
    private var appSecRanking: Boolean = false

    @SerializedName("captureService")
    private var captureService: Boolean = false

    @SerializedName("enableLogo")
    private var enableLogo: Boolean = false

    /**
     * Nullable because the JSON may leave it out; getCameraType depends on it having been set.
     */
    @SerializedName("cameraType")
    private var cameraType: CameraType? = null

    @SerializedName("maxAttempts")
    private var maxAttempts: Int = 0

    fun getMotorName(): String = motorName

    /**
     * Throws NullPointerException when cameraType was never set, for example on an instance made
     * with the no-argument constructor that Gson filled from JSON without a cameraType key.
     */
    fun getCameraType(): CameraType = cameraType!!

    fun getMaxAttempts(): Int = maxAttempts

    fun getClientId(): String = clientId

    fun isLogoEnabled(): Boolean = enableLogo

    /**
     * Joins labels rebuilt by decodeInts and decodeChars with each private field value in
     * declaration order and ends with a closing parenthesis; cameraType prints as the text null
     * when unset.
     */
    override fun toString(): String {
        return decodeInts(intArrayOf(), 43).intern() + clientId +
            decodeChars(0, 13, 0.toChar()).intern() + clientName +
            decodeChars(13, 9, 0.toChar()).intern() + sdkKey +
            decodeInts(intArrayOf(), 10).intern() + sdkDesc +
            decodeChars(22, 9, 0.toChar()).intern() + active +
            decodeChars(31, 14, 0.toChar()).intern() + signKeyTime +
            decodeInts(intArrayOf(), 12).intern() + motorName +
            decodeInts(intArrayOf(), 13).intern() + hseService +
            decodeInts(intArrayOf(), 16).intern() + appSecRanking +
            decodeInts(intArrayOf(), 17).intern() + captureService +
            decodeChars(45, 13, 0.toChar()).intern() + enableLogo +
            decodeChars(58, 13, 16087.toChar()).intern() + cameraType.toString() +
            decodeInts(intArrayOf(), 14).intern() + maxAttempts + ")"
    }

    /**
     * Two instances are equal when all thirteen private fields match, even if apiKey, packageName,
     * language, features or mobileTech differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any object that is not an SdkConfig, null included, is never equal.
        if (other !is SdkConfig) return false

        if (clientId != other.clientId) return false
        if (clientName != other.clientName) return false
        if (sdkKey != other.sdkKey) return false
        if (sdkDesc != other.sdkDesc) return false
        if (active != other.active) return false
        if (signKeyTime != other.signKeyTime) return false
        if (motorName != other.motorName) return false
        if (hseService != other.hseService) return false
        if (appSecRanking != other.appSecRanking) return false
        if (captureService != other.captureService) return false
        if (enableLogo != other.enableLogo) return false
        if (cameraType != other.cameraType) return false
        if (maxAttempts != other.maxAttempts) return false

        return true
    }

    /**
     * Folds the same thirteen fields as equals with the factor 31, so instances that are equal
     * always get the same hash.
     */
    override fun hashCode(): Int {
        var result = clientId.hashCode()
        result = 31 * result + clientName.hashCode()
        result = 31 * result + sdkKey.hashCode()
        result = 31 * result + sdkDesc.hashCode()
        result = 31 * result + (if (active) 1 else 0)
        result = 31 * result + signKeyTime.hashCode()
        result = 31 * result + motorName.hashCode()
        result = 31 * result + (if (hseService) 1 else 0)
        result = 31 * result + (if (appSecRanking) 1 else 0)
        result = 31 * result + (if (captureService) 1 else 0)
        result = 31 * result + (if (enableLogo) 1 else 0)
        // A missing cameraType adds 0, matching equals, which treats two null camera types as
        // equal.
        result = 31 * result + (cameraType?.hashCode() ?: 0)
        result = 31 * result + maxAttempts
        return result
    }

    /**
     * The origin state is shared by every SdkConfig in the process and is not synchronized.
     */
    companion object {
        /** The host's platform and version, as the builder last set them, and as they stand once built. */
        private var pendingOrigin: Pair<OriginPlatform, String>? = null
        /**
         * Starts as ANDROID with an empty version until a build commits another value.
         */
        private var origin: Pair<OriginPlatform, String> = OriginPlatform.ANDROID to ""

        /** Sets the origin that the next build applies. */
        @JvmStatic
        fun setOrigin(platform: OriginPlatform, version: String) {
            // Has no effect on origin() until commit runs.
            pendingOrigin = platform to version
        }

        /** Starts a build: with no origin set, the one in force carries over. */
        @JvmStatic
        fun prepare() {
            // Example: with origin at ANDROID and no setOrigin call, prepare copies ANDROID into
            // pendingOrigin, so the commit that follows leaves origin as it was.
            if (pendingOrigin == null) pendingOrigin = origin
        }

        /** Ends a build: its origin is the one in force. */
        @JvmStatic
        fun commit() {
            // The elvis branch keeps the current origin when commit runs with no pending value,
            // such as a commit without a prior prepare or setOrigin.
            origin = pendingOrigin ?: origin
            // Clearing the pending value means a later build that skips setOrigin starts again
            // from the committed origin.
            pendingOrigin = null
        }

        @JvmStatic
        fun origin(): Pair<OriginPlatform, String> = origin

        private const val NAME_SEED = 146
        private const val CHAR_KEY = 8866231434717564212L
        private val NAME_BYTES = byteArrayOf()
        private val KEY_TABLE = intArrayOf()
        private val ENCODED_CHARS = charArrayOf()

        // Runs a reflective step and rethrows the underlying cause of any failure.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                // Reflective invoke wraps an exception thrown by the target in
                // InvocationTargetException; throwing its cause lets callers see the target's own
                // exception.
                block()
            } catch (e: Throwable) {
                // An exception with no cause is rethrown as it is.
                throw e.cause ?: e
            }

        // Looks up a method in the shared cache, resolving and storing it on first use.
        private inline fun cachedMethod(key: Int, find: () -> Method): Method {
            // Entries in the cache are keyed by the int passed in, so every call site has to use
            // its own distinct key.
            val methods = ReflectionCache.methods
            var method = methods[key]
            if (method == null) {
                // The find lambda runs only on a cache miss, so each lookup by name happens at
                // most once per key.
                method = find()
                methods[key] = method
            }
            return method as Method
        }

        // Builds a method name from the seed byte table.
        private fun decodeName(base: Int, size: Int, start: Int): String {
            // Produces size * 4 + 1 bytes; the first is 104 - base, and each later byte adds the
            // next NAME_BYTES entry to the running value, starting at index start * 4 + 4. With
            // size 0 only the first byte is made and NAME_BYTES is not read.
            val length = size * 4 + 1
            var position = start * 4 + 4
            var value = 104 - base
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) break
                value += NAME_BYTES[position]
                position++
            }
            // Masking with 0xff maps each byte to a char in 0 to 255.
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }

        /**
         * Passes every key through the same reflected static int method, giving a new array of the
         * same length for decodeInts to use as its round keys.
         */
        private fun mapKeys(keys: IntArray): IntArray {
            val mapped = IntArray(keys.size)
            for (i in keys.indices) {
                mapped[i] = unwrapped {
                    cachedMethod(-420434226) {
                        (ReflectionCache.resolveClass(2999, 59855.toChar(), 45) as Class<*>)
                            .getMethod(decodeName(0, 0, 0), Int::class.java)
                    }.invoke(null, keys[i]) as Int
                }
            }
            return mapped
        }

        // Decodes a string stored as pairs of ints, each pair holding four chars.
        private fun decodeInts(encoded: IntArray, length: Int): String {
            // Each pass takes two ints as two 32-bit halves, runs sixteen rounds that xor the left
            // half with a round key and swap the halves, then applies schedule[16] and
            // schedule[17], and writes four chars.
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(encoded.size * 2)
            // The schedule must hold at least 18 entries, since the rounds read indexes 0 to 15
            // and the final step reads 16 and 17.
            val schedule = mapKeys(KEY_TABLE)
            state.index = 0
            while (state.index < encoded.size) {
                var index = state.index
                val first = encoded[index]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                index++
                block[3] = encoded[index].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // swapKeyOrder is called on the schedule before each block's rounds and again
                // after them.
                CipherState.swapKeyOrder(schedule)
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = unwrapped {
                        cachedMethod(-1131739624) {
                            (ReflectionCache.resolveClass(142, 0.toChar(), 44) as Class<*>)
                                .getMethod("", Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                        }.invoke(null, state, mixed, state, state) as Int
                    }
                    // The value from the reflected call becomes the new right half and the old
                    // right half moves to the left, as in each round.
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                val newRight = left xor schedule[16]
                state.right = newRight
                val newLeft = right xor schedule[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeyOrder(schedule)
                val position = state.index
                // Output positions derive from state.index; this method never increments it itself
                // and relies on the reflected call at the end of the loop to move it forward.
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                unwrapped {
                    cachedMethod(257699308) {
                        (ReflectionCache.resolveClass(72, 52498.toChar(), 33) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Only the first length chars are kept, so length must not exceed encoded.size * 2.
            return String(output, 0, length)
        }

        /**
         * Moves the cursor forward through a reflected static call that takes the cursor twice;
         * decodeChars has no other step that advances its loops.
         */
        private fun advance(cursor: DecodeCursor) {
            unwrapped {
                cachedMethod(-1691766329) {
                    val seed = (NAME_SEED and 0xf).toByte()
                    val start = (seed - 2).toByte()
                    (ReflectionCache.resolveClass(1425, 41065.toChar(), 54) as Class<*>)
                        .getMethod(decodeName(seed.toInt(), start.toInt(), start.toInt()), Any::class.java, Any::class.java)
                }.invoke(null, cursor, cursor)
            }
        }

        // Decodes a string from a slice of the shared char table using the given key.
        private fun decodeChars(offset: Int, length: Int, key: Char): String {
            // Works in two passes: the first turns each table char into a Long through two
            // reflected calls fed with its position, CHAR_KEY and the caller's key; the second
            // narrows the Longs to chars.
            val cursor = DecodeCursor()
            val decoded = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // Reads ENCODED_CHARS from offset up to offset + length - 1, so that range must
                // lie inside the table.
                val encoded = ENCODED_CHARS[offset + index]
                val mixed = unwrapped {
                    cachedMethod(-1954120275) {
                        (ReflectionCache.resolveClass(412, 0.toChar(), 44) as Class<*>)
                            .getMethod(decodeName(5, 0, 0), Int::class.java)
                    }.invoke(null, encoded.code) as Long
                }
                val position = cursor.index.toLong()
                decoded[index] = unwrapped {
                    cachedMethod(472202916) {
                        (ReflectionCache.resolveClass(186, 0.toChar(), 38) as Class<*>)
                            .getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                    }.invoke(null, mixed, position, CHAR_KEY, key.code) as Long
                }
                advance(cursor)
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // Narrowing through Int to Char keeps only the low 16 bits of each Long.
                chars[index] = decoded[index].toInt().toChar()
                advance(cursor)
            }
            return String(chars)
        }
    
        // Source bytes from which the reflected method names are rebuilt.
        private val nameData: ByteArray = byteArrayOf()

        // Character table and key used to rebuild the encoded literals.
        private val charTable: CharArray? = charArrayOf()
        /**
         * Used both in its plain form for each per-character call in decodeStream and, xored with
         * a second constant, as the seed for KeyStream.expand.
         */
        private val streamKey: Long = 7059764988914543542L

        /**
         * Initialized when the companion object is first loaded, by a call to decodeTable.
         */
        @Deprecated("")
        @JvmField
        var legacyValue: String = decodeTable("", intArrayOf(), false).intern()

        // Rebuilds a literal from a slice of the character table; params holds offset, length, shift and rotation.
        private fun decodeTable(data: String?, params: IntArray, reverse: Boolean): String {
            // The table is stripped: there is nothing to decode.
            if (charTable == null || charTable.isEmpty()) return ""
            // One byte per character of data; a byte of 1 sends that character through a different
            // reflected method from all other bytes.
            val flags = data?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // Every table char is first remapped through a reflected Int method before any slice
            // is taken.
            var table = charTable
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = invokeCached(-741071399, arrayOf<Any?>(table[i].code)) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 1847,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            46 - KeyEvent.normalizeMetaState(0),
                        ) as Class<*>
                        owner.getMethod(decodeStreamName(0, 0x38, -1), Int::class.javaPrimitiveType)
                    } as Char
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies chars offset through offset + length - 1, so params must describe a range
            // inside the table or arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val index = cursor.index
                    val current = chars[index]
                    // Both branches also take the previous decoded char, which chains each output
                    // to the one before it, starting from the zero char.
                    decoded[index] = if (flags[index] == 1.toByte()) {
                        invokeCached(-1630594109, arrayOf<Any?>(current.code, previous.code)) {
                            val owner = ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 654,
                                View.combineMeasuredStates(0, 0).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 58,
                            ) as Class<*>
                            owner.getMethod(decodeStreamName(0, 0x36, -1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        invokeCached(637854715, arrayOf<Any?>(current.code, previous.code)) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1929,
                                (53091 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 40,
                            ) as Class<*>
                            owner.getMethod(decodeStreamName(0, 0, -1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // Reads the char just decoded before the reflected call moves the cursor on.
                    previous = decoded[cursor.index]
                    // The reflected call advances the cursor.
                    invokeCached(-1724945334, arrayOf<Any?>(cursor, cursor)) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1969,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            36 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        ) as Class<*>
                        owner.getMethod(decodeStreamName(0, 0x35, -1), Any::class.java, Any::class.java)
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation places. Example: for length 5 and rotation 2, split is 3,
            // so abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps must stay in this order.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Shifting comes last and subtracts the same amount from every char.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - shift
                    cursor.index++
                }
            }
            return String(chars)
        }

        // Rebuilds a literal from a key stream; the first four characters are the stream header.
        private fun decodeStream(data: String?, seed: Int): String {
            // Passes the data chars, seed and derived key to KeyStream.expand, and decodes the
            // array it returns.
            val source = data?.toCharArray()
            val state = KeyStream()
            val chars = KeyStream.expand(streamKey xor 0x9e339bfded3e5b77uL.toLong(), source, seed)
            // Starts after the four-char header; each later char is xored with header char
            // position % 4, so position 6 uses header char 2 and offset 2.
            state.position = 4
            while (state.position < chars.size) {
                val position = state.position
                val offset = position - 4
                state.offset = offset
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                chars[position] = invokeCached(1091062713, arrayOf<Any?>(mixed, offset.toLong(), streamKey)) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        3162 - TextUtils.indexOf("", "", 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36,
                    ) as Class<*>
                    owner.getMethod(
                        decodeStreamName(0, 0x10, -1),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                    )
                } as Char
                // The reflected call advances the stream position.
                invokeCached(27327316, arrayOf<Any?>(state, state)) {
                    (ReflectionCache.loadClass(
                        3354 - View.resolveSize(0, 0),
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 54,
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // Drops the four header chars, so an expanded array of exactly four chars gives an
            // empty string.
            return String(chars, 4, chars.size - 4)
        }

        // Rebuilds a method name from the name data as Latin-1 bytes.
        private fun decodeStreamName(first: Int, second: Int, start: Int): String {
            // Builds 1 - first * 2 bytes: the first is 122 - second, and each later one subtracts
            // the next nameData byte from the running value. Every call here passes first as 0, so
            // only one byte is made and nameData is not read.
            var position = start + 4
            val data = nameData
            val length = 1 - first * 2
            var value = 122 - second
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            out[index] = value.toByte()
            while (index != last) {
                position++
                value -= data[position]
                index++
                out[index] = value.toByte()
            }
            // ISO_8859_1 maps each byte straight to the char with the same unsigned value.
            return String(out, Charsets.ISO_8859_1)
        }

        // Looks up a static method once per key and invokes it, rethrowing the underlying cause.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // Combines cachedMethod and unwrapped in one step for call sites that pass their
            // arguments as an array.
            try {
                val cache = ReflectionCache.methods
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // A null receiver means the cached method must be static; the args array is spread
                // as its parameters.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
