/*
 * Holds one of two option shapes: a capture instance with two nullable Ints and a nullable flag,
 * or a list of entries with a source, code, label and orientation. The constructor used decides
 * which lateinit group is set, and equals and hashCode check whether entries is initialized to
 * tell the shapes apart. Accessors and toString also advance two companion counters, flowCounter
 * and flowStep, kept in 0..127, and either return or throw depending on their parity. The
 * companion's helpers build strings and labels by resolving static methods through
 * ReflectionCache, caching each Method under a fixed Int key so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.MotionEvent
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * Holds a capture instance together with two optional values and an optional flag.
 */
class CaptureOptions private constructor() {
    /**
     * Set only by the first constructor; reading it on an object built by the second constructor
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var instance: CaptureInstance
    private var primaryValue: Int? = null
    private var secondaryValue: Int? = null
    private var flag: Boolean? = null
    /**
     * Set only by the second constructor; equals and hashCode use whether it is initialized to
     * pick which group of fields to compare and hash.
     */
    private lateinit var entries: List<String>
    private lateinit var source: CaptureSource
    /**
     * Stays 0 when the first constructor is used, so currentCode returns 0 for that shape.
     */
    private var code: Int = 0
    private lateinit var label: String
    private lateinit var orientation: CaptureOrientation

    constructor(instance: CaptureInstance, primaryValue: Int?, secondaryValue: Int?, flag: Boolean?) : this() {
        this.instance = instance
        this.primaryValue = primaryValue
        this.secondaryValue = secondaryValue
        this.flag = flag
    }

    /**
     * Leaves instance uninitialized, so getInstance and toString need an object from the first
     * constructor.
     */
    constructor(entries: List<String>, source: CaptureSource, code: Int, label: String, orientation: CaptureOrientation) : this() {
        this.entries = entries
        this.source = source
        this.code = code
        this.label = label
        this.orientation = orientation
    }

    /**
     * Stores (flowStep + 113) % 128 in flowCounter and returns only when that sum is even. With
     * the initial flowStep of 1, the sum is 114, which is even, so flowCounter becomes 114 and the
     * instance is returned.
     */
    fun getInstance(): CaptureInstance {
        val step = flowStep + 113
        flowCounter = step % 128
        if (step % 2 == 0) {
            return instance
        }
        throw NullPointerException()
    }


    /**
     * Because 128 is even, taking a value % 128 keeps its parity, and the two additions total 96,
     * so the value is returned exactly when flowCounter was even on entry. From flowCounter 0, the
     * steps are 85, then 96, which is even, so it returns and flowCounter becomes 96.
     */
    fun getPrimaryValue(): Int? {
        val step = flowCounter + 85
        val next = step % 128
        flowStep = next
        val value = primaryValue
        val nextStep = next + 11
        flowCounter = nextStep % 128
        if (nextStep % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * Only flowStep is written here. The value is returned when flowCounter + 45 is odd, that is,
     * when flowCounter is even on entry.
     */
    fun getFlag(): Boolean? {
        val step = flowCounter + 45
        flowStep = step % 128
        val value = flag
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * It throws when flowCounter is odd on entry. From flowCounter 0, the step is 37, which is
     * odd; next becomes 37 + 77 = 114, which is even, so the value is returned and flowCounter
     * becomes 114.
     */
    fun getSecondaryValue(): Int? {
        val step = flowCounter + 37
        var next = step % 128
        flowStep = next
        val value = secondaryValue
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 77
        flowCounter = next % 128
        if (next % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * These getters read the second constructor's lateinit fields directly and throw
     * UninitializedPropertyAccessException on an object from the first constructor.
     */
    val sourceValue get() = source
    /**
     * The read goes through the companion's dispatch, which ignores its three Int arguments and
     * returns the entries of args[0]; the cast to List<String> is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    val entryList: List<String>
        get() = dispatch(arrayOf<Any?>(this), 1463351849, -1463351849, System.identityHashCode(this)) as List<String>

    val currentCode: Int get() = code

    val labelText get() = label

    val orientationValue get() = orientation

    /**
     * Identity returns true before any field is read. For an argument that is not a
     * CaptureOptions, the result comes from the parity of flowStep + 109: with flowStep 1, that is
     * 110, which is even, so the result is false.
     */
    override fun equals(other: Any?): Boolean {
        var start = flowStep
        val step = start + 73
        var next = step % 128
        flowCounter = next
        if (this === other) {
            next += 121
            flowStep = next % 128
            return true
        }
        if (other !is CaptureOptions) {
            start += 109
            flowCounter = start % 128
            return start % 2 != 0
        }

        // A mixed pair, where one object came from each constructor, is never equal. When both
        // came from the second constructor, all five of those fields must match.
        if (this::entries.isInitialized != other::entries.isInitialized) return false
        if (this::entries.isInitialized) {
            return entries == other.entries && source == other.source && code == other.code &&
                label == other.label && orientation == other.orientation
        }
        // On a primary-value mismatch, the result is the parity of flowCounter + 77. On a flag
        // mismatch, it throws when flowCounter + 21 is even and otherwise returns false.
        if (instance != other.instance) return false
        if (primaryValue == other.primaryValue) {
            if (secondaryValue != other.secondaryValue) return false
            if (flag != other.flag) {
                val mismatchStep = flowCounter + 21
                flowStep = mismatchStep % 128
                if (mismatchStep % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return false
            }
            return true
        }
        val mismatchStep = flowCounter + 77
        flowStep = mismatchStep % 128
        return mismatchStep % 2 == 0
    }

    /**
     * Both shapes combine fields with the usual multiply-by-31 chain, and a null contributes 0.
     * For example, instance hash 1, primary null, secondary 2 and flag null give 31, then 963,
     * then 29853.
     */
    override fun hashCode(): Int {
        if (this::entries.isInitialized) {
            return (((entries.hashCode() * 31 + source.hashCode()) * 31 + code) * 31 + label.hashCode()) * 31 +
                orientation.hashCode()
        }
        var result = instance.hashCode()
        result = 31 * result + (primaryValue?.hashCode() ?: 0)
        val secondary = secondaryValue
        val secondaryHash: Int
        // The counter updates in the null branches do not change the hash. They only move the
        // shared counters.
        if (secondary == null) {
            val step = flowStep + 51
            flowCounter = step % 128
            secondaryHash = 0
        } else {
            secondaryHash = secondary.hashCode()
        }
        result = 31 * result + secondaryHash
        val currentFlag = flag
        var flagHash = 0
        if (currentFlag == null) {
            val step = flowCounter + 111
            flowStep = step % 128
        } else {
            flagHash = currentFlag.hashCode()
        }
        return 31 * result + flagHash
    }

    /**
     * Concatenates four labels produced by decode with the instance, primary, secondary and flag
     * values between them. Each label's offset is computed from a platform call plus a constant,
     * and the decode output is read back from a one-element array.
     */
    override fun toString(): String {
        val firstOffset = View.resolveSizeAndState(0, 0, 0) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decode(null, null, firstOffset, "", firstOut)
        // decode reports its result only through out[0], so this cast throws if no String was
        // written.
        val firstLabel = (firstOut[0] as String).intern()
        val instanceText = instance.toString()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val secondOffset = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 126
        val secondOut = arrayOfNulls<Any>(1)
        decode(null, null, secondOffset, "", secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val primaryText = primaryValue.toString()
        val thirdOffset = TextUtils.indexOf("", '0', 0) + 128
        val thirdOut = arrayOfNulls<Any>(1)
        decode(null, null, thirdOffset, "", thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val secondaryText = secondaryValue.toString()
        val fourthOffset = 127 - TextUtils.getCapsMode("", 0, 0)
        val fourthOut = arrayOfNulls<Any>(1)
        decode(null, null, fourthOffset, "", fourthOut)
        val result = firstLabel + instanceText + secondLabel + primaryText + thirdLabel + secondaryText +
            (fourthOut[0] as String).intern() + flag + ""
        // The string is already built at this point, but it is returned only when flowCounter is
        // even on entry to this check.
        val step = flowCounter + 109
        flowStep = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    companion object {
        /**
         * Read by decodeName and assigned by initKeys from the first init block below.
         */
        private var nameKey: ByteArray? = null
        private var keySeed: Int = 0

        /**
         * Companion initializers and init blocks run in source order. This means initKeys runs
         * before the counters below get their values, and initData runs after encryptedData is
         * declared.
         */
        init {
            initKeys()
        }

        // Counters driving the parity checks in the decoder and the accessors
        private var decodeCounter: Int = 0
        private var decodeParity: Int = 1
        /**
         * These counters are shared by every instance. Each accessor reads one counter and writes
         * the other, so any accessor's outcome depends on every earlier call on any
         * CaptureOptions.
         */
        private var flowCounter: Int = 0
        private var flowStep: Int = 1
        /**
         * When non-null, each char is passed through a cached static method before decode uses the
         * table for lookups.
         */
        private val charTable: CharArray? = charArrayOf()
        private val charKey: Int = -765445063
        private val useCharInput: Boolean = true
        private val useByteInput: Boolean = true

        /**
         * Reflective invoke wraps exceptions, so this rethrows the underlying cause when there is
         * one and otherwise rethrows the error itself.
         */
        private fun rethrowCause(error: Throwable): Nothing {
            val cause = error.cause
            if (cause != null) throw cause
            throw error
        }

        /**
         * Decodes an obfuscated string into out[0], reading from the byte, char or int input.
         */
        private fun decode(
            intInput: IntArray?,
            charInput: String?,
            offset: Int,
            byteInput: String?,
            out: Array<Any?>
        ) {
            var bytes: ByteArray? = null
            if (byteInput != null) {
                val step = decodeCounter + 125
                decodeParity = step % 128
                bytes = byteInput.toByteArray(charset(""))
            }
            val chars = charInput?.toCharArray()
            // state carries index and length across the reflective calls below. The decode loops
            // never advance state.index themselves, so they end only through the method invoked
            // with (state, state).
            val state = DecodeState()
            var table = charTable
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    val step = decodeCounter + 61
                    decodeParity = step % 128
                    val c = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methodCache
                        // Looked up once: the class comes from ReflectionCache.loadClass, the name
                        // comes from decodeName, and the Method is stored under this key for later
                        // calls.
                        var method = cache[568246513]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2317 - TextUtils.lastIndexOf("", '0', 0),
                                View.combineMeasuredStates(0, 0).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 46
                            ) as Class<*>
                            val seed: Byte = 1
                            val count = (seed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), count.toInt(), (count - 1).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    decodedTable[index] = value
                }
                table = decodedTable
            }
            // The key is computed by invoking another cached static method on charKey. Any failure
            // is unwrapped by rethrowCause.
            val key = try {
                val args = arrayOf<Any?>(charKey)
                val cache = ReflectionCache.methodCache
                var method = cache[-851749484]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1425,
                        (41065 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        54 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val seed: Byte = 0
                    val count = seed
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), count.toInt(), (count - 1).toByte().toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            // With useByteInput set to true, this branch handles the call and returns before the
            // char and int paths.
            if (useByteInput) {
                val input = bytes!!
                state.length = input.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    // The parity of decodeParity + 19 chooses, on each iteration, which of the two
                    // formulas produces the output char.
                    val step = decodeParity + 19
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        decoded[index] = (table!![input[(length / 1) shr index] * offset].code % key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methodCache
                            var method = cache[1434593025]
                            if (method == null) {
                                val first = 105 - ((Process.getThreadPriority(0) + 20) shr 6)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ReflectionCache.loadClass(
                                    first,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35616).toChar(),
                                    37 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                    } else {
                        // Decrementing a local copy of length makes input[length - index] read the
                        // input from its end backwards, while the output is filled from the front.
                        length--
                        decoded[index] = (table!![input[length - index] + offset].code - key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methodCache
                            var method = cache[1434593025]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.loadClass(
                                    105 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 35617).toChar(),
                                    85 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[1434593025] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                    }
                    val nextStep = decodeParity + 33
                    decodeCounter = nextStep % 128
                }
                out[0] = String(decoded)
                return
            }
            // Like the byte path, this reads the input in reverse and subtracts the offset and
            // key. It stores its result only when decodeCounter + 3 is odd, and throws
            // NullPointerException otherwise.
            if (useCharInput) {
                val step = decodeCounter + 95
                decodeParity = step % 128
                val input = chars!!
                state.length = input.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        val result = String(decoded)
                        val endStep = decodeCounter + 3
                        decodeParity = endStep % 128
                        if (endStep % 2 != 0) {
                            out[0] = result
                            return
                        }
                        throw NullPointerException()
                    }
                    length--
                    decoded[index] = (table!![input[length - index].code - offset].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1434593025]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectionCache.loadClass(
                                105 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 35617).toChar(),
                                (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 36
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
            }
            // This int path advances index locally instead of through a reflective call, with the
            // same reversed lookup as the char path.
            var index = 0
            state.length = intInput!!.size
            val decoded = CharArray(state.length)
            while (true) {
                state.index = index
                index = state.index
                var length = state.length
                if (index >= length) {
                    break
                }
                length--
                decoded[index] = (table!![intInput[length - index] - offset].code - key).toChar()
                index++
            }
            out[0] = String(decoded)
        }

        /**
         * Builds a method name from the name key into out[0].
         */
        private fun decodeName(seed: Short, count: Int, start: Int, out: Array<Any?>) {
            // Writes count * 4 + 1 bytes. The first byte is the starting value, and each later
            // byte adds the next key byte to the running value. With count 0, the loop writes one
            // byte and never reads the key.
            val keyBytes = nameKey
            var position = start + 4
            val size = count * 4 + 1
            var value = seed * 4 + 112
            val result = ByteArray(size)
            var written = -1
            val last = size - 1
            if (keyBytes == null) {
                value = last + position
                written = -1
            }
            while (true) {
                position++
                written++
                result[written] = value.toByte()
                if (written == last) {
                    // Each byte maps to the char with the same low 8 bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = keyBytes!![position] + value
            }
        }

        @JvmStatic
        fun initKeys() {
            nameKey = byteArrayOf()
            keySeed = 204
        }

        /**
         * Read by decodeMethodName, which subtracts its bytes from a running value. Assigned in
         * the second init block.
         */
        private var encryptedData: ByteArray? = null
        private var dataOffset: Int = 0
        private var keyMask: Long = 0L

        private fun initData() {
            encryptedData = byteArrayOf()
            dataOffset = 34
        }

        init {
            initData()
            keyMask = -3009911367539155965L
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            return readEntries(args)
        }

        private fun readEntries(args: Array<Any?>): Any {
            val options = args[0] as CaptureOptions
            return options.entries
        }

        /**
         * In the first pass, each char code goes through a cached method taking (code, state,
         * state) that returns a Long, which is then XORed with a mask. The second pass narrows
         * each Long to a char. state.key is set before either pass.
         */
        private fun decryptString(encrypted: String, key: Int): String {
            val chars = encrypted.toCharArray()
            val state = DecryptState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ClassResolver.methodCache
                val longValue: Long
                try {
                    var method = cache[-36932451]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loaded = ClassResolver.resolve(
                            2065 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (12642 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            91 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 1), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-36932451] = method
                    }
                    longValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // keyMask is combined with the fixed constant on every iteration, and the stored
                // value is the invoked method's result XORed with that combination.
                values[index] = longValue xor (keyMask xor 0x825e8db4d170438cUL.toLong())
                // advances state.index
                try {
                    var method = cache[-682507279]
                    if (method == null) {
                        val loaded = ClassResolver.resolve(
                            1033 - TextUtils.getTrimmedLength(""),
                            (35043 - Drawable.resolveOpacity(0, 0)).toChar(),
                            60 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // The index must be reset because the first pass leaves state.index at the end of the
            // input.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Converting to Int and then to Char keeps only the low 16 bits of each value.
                result[index] = values[index].toInt().toChar()
                // advances state.index
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-682507279]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loaded = ClassResolver.resolve(
                            1033 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (35043 - Color.argb(0, 0, 0, 0)).toChar(),
                            60 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        method = loaded.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        /**
         * Works like decodeName but subtracts the data bytes, starting at position 3 - offset * 2.
         * The callers here pass length 0, so size is 1, a one-char name is produced, and no data
         * byte is read.
         */
        private fun decodeMethodName(offset: Byte, length: Int, start: Short): String {
            var value = start + 114
            var position = 3 - offset * 2
            val data = encryptedData
            val size = length * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            if (data == null) {
                value = last - value
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // each byte becomes a char with a zero high byte
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                value -= data!![position]
            }
        }
    }
}
