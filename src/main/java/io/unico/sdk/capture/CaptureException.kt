/*
 * Defines a RuntimeException subtype that carries a numeric code, an optional sub-code and a
 * message, together with singleton instances for fixed error codes. Most singletons get their
 * message while they are being constructed: a private decoder object turns stored char, byte or
 * short data into a String and interns it. The decoders do much of their per-character work
 * through static methods found by reflection via ReflectionCache. Each Method is kept in a map
 * under a fixed integer key, so its lookup cost is paid once per key. Small counters in the
 * companion and in the decoder objects advance modulo 128 as side effects, and their parity picks
 * between branches. Equality and hashing follow the message text.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.graphics.Color
import android.text.AndroidCharacter
import android.view.MotionEvent
import android.widget.ExpandableListView
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Outside code can use only the public constructors below. Each of them delegates to this private
 * no-argument constructor and then assigns detailMessage. code and subCode keep their default of 0
 * unless the chosen constructor sets them.
 */
open class CaptureException private constructor() : RuntimeException() {
    /**
     * Because this is lateinit, reading it before a constructor assigns it throws
     * UninitializedPropertyAccessException. The message getter returns it and setMessage replaces
     * it, so the message can change after construction while code and subCode cannot.
     */
    private lateinit var detailMessage: String
    /**
     * Public to read but private to write, and only the constructors assign it; the message-only
     * constructor leaves it at 0.
     */
    var code: Int = 0
        private set
    /**
     * Zero for every instance built with the message-only or the two-argument constructor. Only
     * the three-argument form stores a caller value, for example 71 for Error73727 and 39 for
     * Error73801.
     */
    var subCode: Int = 0
        private set

    /**
     * Message-only form, for when no numeric code applies; code and subCode both stay 0.
     */
    constructor(detailMessage: String) : this() {
        this.detailMessage = detailMessage
    }

    /**
     * Full form. Because subCode has a default, a call such as CaptureException(73701, message =
     * m) matches both this and the two-argument constructor. Kotlin picks the candidate that needs
     * no default, and either way subCode ends up 0.
     */
    constructor(code: Int, subCode: Int = 0, message: String) : this() {
        this.code = code
        this.subCode = subCode
        this.detailMessage = message
    }

    /**
     * Two-argument form, used by most of the singletons below; subCode keeps its initial 0.
     */
    constructor(code: Int, message: String) : this() {
        this.code = code
        this.detailMessage = message
    }

    /**
     * Narrows the inherited nullable message to a non-null String backed by detailMessage. The
     * counter updates around the read are side effects only, and the returned text does not depend
     * on them.
     */
    override val message: String
        get() {
            // Worked example: with the initial stateD of 1 this sets stateC to 42, and the next
            // assignment then sets stateD to (42 + 105) % 128 = 19.
            stateC = (stateD + 41) % 128
            return detailMessage.also {
                stateD = (stateC + 105) % 128
            }
        }

    /**
     * Private setter used by updateMessage. It overwrites the text that message, equals, hashCode
     * and toString read.
     */
    private fun setMessage(detailMessage: String) {
        stateC = (stateD + 119) % 128
        this.detailMessage = detailMessage
        stateD = (stateC + 87) % 128
    }



    /**
     * Replaces the message of an existing instance, and the parity of the freshly computed stateD
     * decides the branch. On the odd path setMessage is called in the else branch and i becomes 3,
     * so the later if is skipped and the message is set once.
     */
    fun updateMessage(detailMessage: String) {
        var i: Int
        stateD = (stateC + 95) % 128
        if (stateD % 2 == 0) {
            i = 33
        } else {
            i = 3
            this.setMessage(detailMessage)
        }
        if (i != 3) {
            this.setMessage(detailMessage)
            val unused = 46 / 0
        }
    }

    /**
     * Singleton for code 73701, whose message Error73701Decoder produces once, when the object is
     * initialised. The second argument is the sign of TypedValue.complexToFloat(0), expressed as
     * -1, 0 or 1, and intern() returns the pooled copy of the text.
     */
    object Error73701 : CaptureException(
        73701,
        message = Error73701Decoder.decode(
            "",
            TypedValue.complexToFloat(0).let { if (it > 0.0F) 1 else if (it == 0.0F) 0 else -1 }
        ).intern()
    )

    /**
     * Singleton for code 73727 with sub-code 71. The length given to Error73727Decoder is 27 minus
     * the window touch slop shifted right by eight bits, so any slop below 256 leaves it at 27.
     */
    object Error73727 : CaptureException(
        73727,
        71,
        Error73727Decoder.decode("", 27 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
    )

    /**
     * Singleton for code 73801 with sub-code 39. It is the only singleton here whose message is a
     * literal rather than decoder output.
     */
    object Error73801 : CaptureException(73801, 39, "")

    /**
     * Singleton for code 73703. The superclass constructor call, and with it
     * Error73703Text.build(), runs before this init block. The block only advances the shared
     * initToggle counter from initCounter.
     */
    object Error73703 : CaptureException(73703, Error73703Text.build()) {
        init {
            // Error73703Text sets initCounter to 0 in its own init, so this stores 87 in
            // initToggle.
            val next = Error73703Text.initCounter + 87
            Error73703Text.initToggle = next % 128
        }
    }

    /**
     * Singleton for code 73903. As with Error73703, the message is built before the init block
     * runs.
     */
    object Error73903 : CaptureException(73903, Error73903Text.build()) {
        init {
            // Error73903Text starts initCounter at 0, so next is 23 and initToggle becomes 23;
            // because 23 is odd, the branch below is not entered.
            val next = Error73903Text.initCounter + 23
            Error73903Text.initToggle = next % 128
            if (next % 2 == 0) {
                83 / 0
            }
        }
    }

    /**
     * Singleton for code 73501, whose message comes from Error73501Text.
     */
    object Error73501 : CaptureException(73501, Error73501Text.build()) {
        init {
            // From the starting initCounter of 0 the sum is 41, which is odd, so initToggle
            // becomes 41 and the branch below is skipped.
            val next = Error73501Text.initCounter + 41
            Error73501Text.initToggle = next % 128
            if (next % 2 == 0) {
                75 / 0
            }
        }
    }

    /**
     * Singleton for code 73502, whose message comes from Error73502Text.
     */
    object Error73502 : CaptureException(73502, Error73502Text.build()) {
        init {
            // While initCounter still holds its starting 0, this makes initToggle 117.
            val next = Error73502Text.initCounter + 117
            Error73502Text.initToggle = next % 128
        }
    }

    /**
     * Singleton for code 73400. Unlike the others, its init reads initToggle and writes
     * initCounter.
     */
    object Error73400 : CaptureException(73400, Error73400Text.build()) {
        init {
            // Error73400Text leaves initToggle at 1, so next is 96 and initCounter becomes 96;
            // because 96 is even, the throw below is not reached.
            val next = Error73400Text.initToggle + 95
            Error73400Text.initCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Compares by reference identity first and then by message text. The class, code and sub-code
     * of the other exception are never compared, so two instances with different codes but the
     * same text match on the text check.
     */
    override fun equals(other: Any?): Boolean {
        val current = stateD
        val next = current + 57
        stateC = next % 128
        if (next % 2 != 0) {
            val unused = 15 / 0
            if (this === other) {
                stateC = (current + 23) % 128
                return true
            }
        } else {
            if (this === other) {
                stateC = (current + 23) % 128
                return true
            }
        }
        // Any object that is not a CaptureException, null included, is unequal.
        if (other !is CaptureException) {
            return false
        }
        val errorBio = other
        // Compares the text through the message getter, which also advances the counters on both
        // sides.
        if (this.message == errorBio.message) {
            stateD = (stateC + 59) % 128
            return true
        }
        val last = stateD + 119
        stateC = last % 128
        return last % 2 != 0
    }

    /**
     * Hashes only the message, so instances that are equal by text also share a hash code.
     */
    override fun hashCode(): Int {
        stateC = (stateD + 35) % 128
        val hashCode = message.hashCode()
        stateC = (stateD + 21) % 128
        return hashCode
    }

    /**
     * Returns a prefix produced by decrypt followed by the message. The byte-truncated modifier
     * meta-state mask plus one becomes the b argument. One minus the sign of
     * SystemClock.uptimeMillis() becomes the char that decrypt XORs into the first seed character.
     */
    override fun toString(): String {
        val j = KeyEvent.getModifierMetaStateMask().toByte() + 1
        val uptimeMillis = SystemClock.uptimeMillis()
        val result = arrayOfNulls<Any>(1)
        decrypt(
                "",
                j,
                "",
                (1 - (if (uptimeMillis < 0) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                "",
                result)
        // decrypt hands its result back through result[0]. The !! turns a missing result into a
        // NullPointerException before intern() runs.
        val prefix =
                (result[0] as String?)!!.intern()
        // The builder joins the prefix and the message in that order.
        val s = StringBuilder()
        s.append(prefix)
        s.append(this.message)
        s.append("")
        val string = s.toString()
        stateD = (stateC + 3) % 128
        return if (stateD % 2 != 0) string else throw NullPointerException()
    }

    /**
     * Holds the state shared by decrypt and buildKey: the cipher table and key, the parity
     * counters and three XOR keys. The companion init runs on first use of the class, so
     * initCipher has filled the table before any toString call can reach decrypt.
     */
    companion object {

        /**
         * Table that buildKey reads one byte at a time when a method name is longer than one byte.
         * It is null only until initCipher runs.
         */
        private var cipherData: ByteArray? = null

        /**
         * Only its low two bits are used, inside decrypt, to derive the arguments of the first
         * buildKey call.
         */
        private var cipherKey: Int =
                0

        // Counters whose parity drives the branches below
        private var stateA: Int = 0

        /**
         * stateA and stateB form one pair, advanced inside decrypt. stateC and stateD form the
         * other, advanced by the message getter, setMessage, updateMessage, equals, hashCode and
         * toString.
         */
        private var stateB: Int = 1

        private var stateC: Int = 0

        private var stateD: Int = 1

        /**
         * longKey, intKey and charKey are each XORed with xorMask in the output step of decrypt,
         * and this class never reassigns them. Within a call they therefore add the same value to
         * every output character.
         */
        private var longKey = -5698299889671610602L

        private var intKey = 299911272

        private var charKey = 18536.toChar()

        /**
         * Built from an unsigned literal and reinterpreted as a signed Long; only its bit pattern
         * matters to the XORs that use it.
         */
        private val xorMask = 0xaaee161311e04868uL.toLong()

        /**
         * Runs once, when the companion is first initialised, before any member that reads
         * cipherData or cipherKey.
         */
        init {
            initCipher()
        }

        // Decodes a string using helper methods resolved by reflection and cached
        private fun decrypt(
                str: String?, b: Int,
                str2: String?,
                c: Char, string: String?, os: Array<Any?>
        ) {
            // All three string parameters must be non-null. A null string leaves seed null, a null
            // str2 leaves data null and a null str leaves key null, and the !! on each of them
            // below then throws NullPointerException.
            val seed: CharArray?
            if (string == null) {
                seed = null
            } else {
                // A counter side effect only; the seed characters do not depend on it.
                stateB = (stateA + 119) % 128
                seed = string.toCharArray()
            }
            val data: CharArray?
            if (str2 != null) {
                val next = stateB + 103
                stateA = next % 128
                if (next % 2 != 0) {
                    str2.toCharArray()
                    throw NullPointerException()
                }
                data = str2.toCharArray()
            } else {
                data = null
            }
            // The key chars supply the value that keyIndex selects in every round. A helper result
            // outside the key length throws ArrayIndexOutOfBoundsException.
            val key = str?.toCharArray()
            val state = CipherState()
            val length = seed!!.size
            val seedCopy = CharArray(length)
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            // The loop rewrites these working copies at swapIndex, while seed and key keep the
            // values taken from the parameters.
            System.arraycopy(seed, 0, seedCopy, 0, length)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            // Folds the caller's char into the first seed element and the caller's b into the
            // third key element. A seed shorter than one char or a key shorter than three throws
            // ArrayIndexOutOfBoundsException here. toChar() first reduces b to 16 bits, so a b of
            // -1 adds 65535 before the sum wraps back into a char.
            seedCopy[0] = (seedCopy[0].code xor c.code).toChar()
            keyCopy[2] = (keyCopy[2].code + b.toChar().code).toChar()
            // One output character is produced for each character of str2.
            val outLength = data!!.size
            val out = CharArray(outLength)
            // state.index is the loop cursor and is also passed to the helpers, which receive the
            // whole state object. This function advances it at the end of each iteration.
            state.index = 0
            while (state.index < outLength) {
                stateB = (stateA + 43) % 128
                try {
                    // Each helper is fetched from ReflectionCache.methodCache by a fixed key. On a
                    // miss, the owning class is loaded with three numeric arguments computed from
                    // platform calls, the Method is resolved by name and parameter types, and the
                    // result is stored, so later iterations and later calls skip the lookup.
                    val cache = ReflectionCache.methodCache
                    var indexMethod = cache[1654971293]
                    if (indexMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                                1093 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 13106).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 101) as Class<*>
                        // The buildKey arguments come from the low two bits of cipherKey, and
                        // buildKey returns the method name through name[0].
                        val first = (cipherKey and 3).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = indexMethod
                    }
                    // Called statically with the CipherState; the Int it returns indexes keyCopy
                    // for this round.
                    val keyIndex = (indexMethod as Method).invoke(null, state) as Int

                    var swapMethod = cache[1611408395]
                    if (swapMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        swapMethod = (ReflectionCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 104,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35617).toChar(),
                                38 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>)
                                .getMethod("", Any::class.java)
                        cache[1611408395] = swapMethod
                    }
                    // A second helper on the same state. Its Int indexes both seedCopy and keyCopy
                    // below, so it must lie inside both arrays.
                    val swapIndex = (swapMethod as Method).invoke(null, state) as Int

                    // index % 4 cycles through the first four seed characters, so a seed shorter
                    // than four chars throws once the index reaches its length. The product is an
                    // Int; for example, a seed char of 2 gives 65436.
                    val product = seedCopy[state.index % 4].code * 32718
                    val keyValue = keyCopy[keyIndex]
                    var mixMethod = cache[-1984982868]
                    if (mixMethod == null) {
                        val size = 1572 - View.MeasureSpec.getSize(0)
                        val trimmed = TextUtils.getTrimmedLength("").toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(size, trimmed,
                                50 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>
                        val first: Byte = 2
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1984982868] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, product, keyValue.code)

                    val swapProduct = seedCopy[swapIndex].code * 32718
                    val swapValue = keyCopy[keyIndex]
                    var charMethod = cache[-926706974]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 412,
                                (TextUtils.indexOf("", '0') + 1).toChar(),
                                TextUtils.indexOf("", "", 0, 0) + 44) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        buildKey(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        charMethod = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-926706974] = charMethod
                    }
                    // Combines swapProduct with the selected key char into the Char that replaces
                    // keyCopy at swapIndex.
                    val charValue = (charMethod as Method).invoke(null, swapProduct, swapValue.code) as Char

                    // Both arrays are updated at swapIndex, so later rounds see the changed values
                    // rather than the original seed and key.
                    keyCopy[swapIndex] = charValue
                    seedCopy[swapIndex] = state.keyChar
                    val current = seedCopy[swapIndex]
                    val position = state.index
                    // Each output char is the updated seed char XOR the data char at the same
                    // position, further XORed with the three masked keys. The int key is cut to 32
                    // bits and the char key to 16 bits before widening back. Only the low 16 bits
                    // of the total reach out.
                    val mixed = (current.code xor data[position].code).toLong() xor
                            (longKey xor xorMask) xor
                            (intKey.toLong() xor xorMask).toInt().toLong() xor
                            (charKey.code.toLong() xor xorMask).toInt().toChar().code.toLong()
                    out[position] = mixed.toInt().toChar()
                    state.index = position + 1
                    // A counter side effect; the output does not depend on it.
                    stateA = (stateB + 89) % 128
                } catch (e: Throwable) {
                    // Unwrap exceptions raised inside reflective calls
                    throw e.cause ?: e
                }
            }
            // The function returns Unit and hands the text back in os[0], which toString reads as
            // result[0].
            os[0] = String(out)
        }

        // Builds a method name from the cipher data table
        private fun buildKey(
                s: Short, s2: Short, s3: Byte,
                os: Array<Any?>
        ) {
            // The name is 1 - 2 * s2 bytes long and starts with s + 109. Each further byte is the
            // previous one plus the next table entry, read from index s3 + 5 onward. With s2 = 0
            // the length is 1, so the loop returns after the first byte without touching the
            // table.
            val dataText = cipherData
            val length = 1 - s2 * 2
            var i = s3 + 4
            var key = s + 109
            val cipher = ByteArray(length)
            val lastIndex = length - 1
            // With no table the start byte becomes lastIndex + i instead, so only a one-byte name
            // can be built; any longer name stops at dataText!! below.
            if (dataText == null) {
                key = lastIndex + i
            }
            var index = 0
            while (true) {
                i++
                cipher[index] = key.toByte()
                if (index == lastIndex) {
                    // ISO-8859-1 maps every byte to the char with the same unsigned value, so a
                    // byte of -1 becomes U+00FF.
                    os[0] = String(cipher, Charsets.ISO_8859_1)
                    return
                }
                index++
                key += dataText!![i]
            }
        }

        @JvmStatic
        fun initCipher() {
            byteArrayOf().also { cipherData = it }
            cipherKey = 181
        }
    }
}

// Same result as java.lang.String(bytes, 0): every byte becomes one char in the range 0..255.
private fun asciiString(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })

// Decodes the message of Error73727; the round functions are looked up reflectively and cached.
private object Error73727Decoder {
    // Table that methodName walks. When it is null, methodName falls back to arithmetic on its
    // start values.
    private var methodNames: ByteArray? = null
    private var methodNameSeed = 0
    // firstRoundKey and secondRoundKey are XORed with a 64-bit constant and truncated to a char
    // before they enter the shift-add terms. The two Arg chars go unchanged to the round helper as
    // its last argument.
    private var firstRoundKey = '\u0000'
    private var firstRoundArg = '\u0000'
    private var secondRoundKey = '\u0000'
    private var secondRoundArg = '\u0000'
    // decode advances primaryCounter and secondaryCounter; only init touches setupCounter and
    // setupSeed.
    private var primaryCounter = 0
    private var secondaryCounter = 0
    private var setupCounter = 0
    private var setupSeed = 0

    // Runs once, on first access to the object and before decode. The table and round keys must be
    // in place by then, because decode reads them in every round.
    init {
        initMethodNames()
        primaryCounter = 0
        secondaryCounter = 1
        setupCounter = 0
        setupSeed = 1
        initKeys()
        // setupSeed was just set to 1, so step is 16 and setupCounter becomes 16; the even value
        // leaves the throw below unreached.
        val step = setupSeed + 15
        setupCounter = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Works on two characters at a time, passing each pair through 16 rounds. In each round the
    // same reflective helper first produces a new right char from the left char, then a new left
    // char from that result, with a running sum added to the shifted terms. Pairs are written back
    // in place, and the result keeps the first length chars.
    fun decode(source: String, length: Int): String {
        // On the first call primaryCounter is 0, so step is 119 and secondaryCounter becomes 119;
        // the odd value skips the throw.
        val step = primaryCounter + 119
        secondaryCounter = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val chars = source.toCharArray()
        val cursor = DecodeCursor()
        val decoded = CharArray(chars.size)
        cursor.index = 0
        val pair = CharArray(2)
        // cursor.index is the pair offset. The loop body only reads it, and it moves forward only
        // through the helper invoked at the end of the loop.
        while (cursor.index < chars.size) {
            val loopStep = secondaryCounter + 83
            primaryCounter = loopStep % 128
            val index = cursor.index
            pair[0] = chars[index]
            // Reads the char after the cursor, so if the cursor ever rests on the last char of the
            // source, this read throws ArrayIndexOutOfBoundsException.
            pair[1] = chars[index + 1]
            // The sum starts at 58224 and drops by 40503 after every round, so after the 16 rounds
            // of a pair it is 58224 - 16 * 40503 = -589824. It restarts for the next pair.
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                // Adds the sum to the left char and XORs that with the left char shifted left four
                // bits plus the masked first key. Both operands stay Int, so nothing is truncated
                // at this point.
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0xE78A2D4DF26233DCuL.toLong()).toInt().toChar().code)
                // The char code is never negative, so ushr 5 simply divides by 32; for example,
                // 100 becomes 3.
                val shiftedLeft = left.code ushr 5
                val methodCache = ReflectionCache.methodCache
                val firstResult = try {
                    // The argument order is right char, mixed term, shifted term and round
                    // argument, which the four-int signature resolved below must match.
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstRoundArg.code)
                    var method = methodCache[168141071]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2626,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 44
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toShort())
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The second half of the same round uses the new right char at once.
                pair[1] = firstResult
                val leftAgain = pair[0]
                val mixedRight = (firstResult.code + sum) xor
                    ((firstResult.code shl 4) + (secondRoundKey.code.toLong() xor 0xE78A2D4DF26233DCuL.toLong()).toInt().toChar().code)
                val shiftedRight = firstResult.code ushr 5
                val secondResult = try {
                    val args = arrayOf<Any?>(leftAgain.code, mixedRight, shiftedRight, secondRoundArg.code)
                    // Uses the same cache key as the first lookup, so whichever lookup runs first
                    // fills the slot. The other then reuses that Method, even though its class
                    // arguments come from different platform calls.
                    var method = methodCache[168141071]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 2626,
                            View.getDefaultSize(0, 0).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toShort())
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name, intType, intType, intType, intType)
                        methodCache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Ends the round with both halves replaced; the next round starts from this pair.
                pair[0] = secondResult
                sum -= 40503
                val roundStep = secondaryCounter + 17
                primaryCounter = roundStep % 128
            }
            // Stores the processed pair back at the offset it was read from.
            val position = cursor.index
            decoded[position] = pair[0]
            decoded[position + 1] = pair[1]
            try {
                val methodCache = ReflectionCache.methodCache
                // This helper gets the cursor as both arguments. Nothing else in the loop writes
                // cursor.index, so this call is what moves decoding to the next pair.
                var method = methodCache[556649694]
                if (method == null) {
                    val classId = 545 - Drawable.resolveOpacity(0, 0)
                    val classKey = View.resolveSize(0, 0).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53
                    ) as Class<*>
                    val zero: Byte = 0
                    method = owner.getMethod(
                        methodName(zero.toInt(), zero.toShort(), zero.toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache[556649694] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps the first length chars; a length outside 0 to the source size throws.
        return String(decoded, 0, length)
    }

    // Installs the four round constants; init calls it once, before any decode.
    private fun initKeys() {
        secondRoundKey = '\u6654'
        secondRoundArg = '\u8af3'
        firstRoundKey = '\u6b3e'
        firstRoundArg = '\u4cc8'
    }

    // Builds a name of 1 - 3 * lengthSeed bytes. With a table, the first byte is valueSeed * 2 +
    // 117 and each further byte is the previous minus the next table entry, starting at index 4 -
    // 4 * offset. Without a table, the first byte is 4 - 4 * offset minus the length. A lengthSeed
    // of 0 yields a one-byte name.
    private fun methodName(offset: Int, lengthSeed: Short, valueSeed: Short): String {
        val table = methodNames
        val start = valueSeed * 2 + 117
        var current = 4 - offset * 4
        val length = 1 - lengthSeed * 3
        val result = ByteArray(length)
        var step: Int
        var written: Int
        var cursor: Int
        if (table == null) {
            step = length
            written = 0
            cursor = current
        } else {
            written = 1
            result[0] = start.toByte()
            if (written == length) {
                // One-byte names return here, before the table is read.
                return asciiString(result)
            }
            step = table[current].toInt()
            cursor = current
            current = start
        }
        while (true) {
            cursor++
            current -= step
            result[written++] = current.toByte()
            if (written == length) {
                break
            }
            step = table!![cursor].toInt()
        }
        return asciiString(result)
    }

    // Assigns the table that methodName walks.
    private fun initMethodNames() {
        methodNames = byteArrayOf()
        methodNameSeed = 112
    }
}

// Decodes the message of Error73701; the per-char function is looked up reflectively and cached.
private object Error73701Decoder {
    /**
     * Table for methodName. When it is null, methodName derives a one-byte name from its arguments
     * alone.
     */
    private var methodNames: ByteArray? = null
    private var methodNameSeed = 0
    /**
     * decode passes it raw to the per-char helper, and XORed with a 64-bit constant to
     * XorDecodeCursor.decode.
     */
    private var key = 0L
    private var primaryCounter = 0
    private var secondaryCounter = 0
    private var setupSeed = 0
    private var setupCounter = 0

    /**
     * Runs once, on first access. The key must be set here, because decode reads it before its
     * loop.
     */
    init {
        initMethodNames()
        primaryCounter = 0
        secondaryCounter = 1
        setupSeed = 0
        setupCounter = 1
        initKey()
        // setupSeed is 0 at this point, so setupCounter ends at 29.
        val step = setupSeed + 29
        setupCounter = step % 128
    }

    /**
     * Expands the source through XorDecodeCursor.decode, then rewrites the chars from index 4
     * onward one at a time through a reflective helper. It returns them without the first four,
     * which serve only as mixing values.
     */
    fun decode(source: String, length: Int): String {
        // secondaryCounter starts at 1, so on the first call step is 90, and the even value
        // selects the decoding branch.
        val step = secondaryCounter + 89
        primaryCounter = step % 128
        if (step % 2 == 0) {
            val chars = source.toCharArray()
            val cursor = XorDecodeCursor()
            // The helper receives the masked key, the source chars and the requested length, and
            // returns the working array that the loop below reads and rewrites.
            val decoded = XorDecodeCursor.decode(key xor 0x9E339BFDED3E5B77uL.toLong(), chars, length)
            // Decoding starts after the four leading elements.
            cursor.position = 4
            while (true) {
                val position = cursor.position
                // When the cursor passes the end, the part after index 4 becomes the result.
                if (position >= decoded.size) {
                    val result = String(decoded, 4, decoded.size - 4)
                    val endStep = secondaryCounter + 109
                    primaryCounter = endStep % 128
                    if (endStep % 2 == 0) {
                        return result
                    }
                    throw NullPointerException()
                }
                val loopStep = primaryCounter + 85
                secondaryCounter = loopStep % 128
                // offset is the zero-based position within the result, four less than the array
                // position.
                cursor.offset = position - 4
                val offset = cursor.offset
                // Each char is XORed with one of the four leading elements, chosen by position %
                // 4; for example, position 6 uses element 2.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val methodCache = ReflectionCache.methodCache
                val value = try {
                    // The arguments are Long values to match the three-long signature resolved
                    // below.
                    val args = arrayOf<Any?>(mixed, offset.toLong(), key)
                    var method = methodCache[1091062713]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            3162 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = methodName(zero, zero, (zero - 1).toByte().toShort())
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name, longType, longType, longType)
                        methodCache[1091062713] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The helper's Char overwrites the element in place.
                decoded[position] = value
                try {
                    // Passes the cursor as both arguments. The loop takes its position only from
                    // cursor.position, which nothing else here writes after the start, so the loop
                    // ends only through this call.
                    var method = methodCache[27327316]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            3355 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            View.resolveSize(0, 0).toChar(),
                            54 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[27327316] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        throw NullPointerException()
    }

    /**
     * decode masks this raw key for XorDecodeCursor.decode and passes it unmasked to the per-char
     * helper.
     */
    private fun initKey() {
        key = 9181395901617623659L
    }

    /**
     * Produces lengthSeed * 2 + 1 bytes, starting at 106 - 4 * valueSeed. Each further byte adds
     * the table entry at offsetSeed + 5 onward. Without a table the start is shifted by offsetSeed
     * + 4 and only a single byte can be produced.
     */
    private fun methodName(lengthSeed: Byte, valueSeed: Byte, offsetSeed: Short): String {
        val length = lengthSeed * 2 + 1
        var cursor = offsetSeed + 4
        var current = 106 - valueSeed * 4
        val table = methodNames
        val result = ByteArray(length)
        var written = -1
        val last = length - 1
        if (table == null) {
            current += cursor
            written = -1
        }
        while (true) {
            written++
            cursor++
            result[written] = current.toByte()
            if (written == last) {
                return asciiString(result)
            }
            current = table!![cursor] + current
        }
    }

    /**
     * Assigns the table that methodName reads.
     */
    private fun initMethodNames() {
        methodNames = byteArrayOf()
        methodNameSeed = 164
    }
}

/**
 * Base das exceções da captura: cada uma traz um código numérico e uma mensagem.
 */

/** Decodifica a mensagem de [CaptureException.Error73703]. */
private object Error73703Text {
    /**
     * Table read by decodeName, whose fourth entry also seeds one helper name in decode.
     */
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * The 16-bit source for the length and the characters, used only when data is null.
     */
    private var shortData: ShortArray? = null
    /**
     * The byte source; decode reads it backwards from a start index that it computes.
     */
    private var data: ByteArray? = null
    /**
     * indexKey and lengthSalt are used raw, as helper arguments, and also XORed with a 64-bit
     * constant as additive offsets. seedKey goes unchanged to the first-char helper.
     */
    private var indexKey: Int = 0
    private var seedKey: Int = 0
    private var lengthSalt: Int = 0
    /**
     * flowCounter and flowToggle are private parity counters. initCounter and initToggle are
     * public because the Error73703 singleton advances them.
     */
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    /**
     * The first access happens inside the Error73703 superclass call, so the tables and keys exist
     * before build() decodes.
     */
    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    /**
     * Derives the five decode arguments from platform calls and constants. mask is one plus the
     * sign of a packed list position, so it lies in 0 to 2. shift is the sign of
     * SystemClock.uptimeMillis() minus one, so it lies in -2 to 0.
     */
    fun build(): String {
        val seed = View.MeasureSpec.getMode(0) + 932903565
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val mask = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toByte()
        val start = -693406165 - TextUtils.indexOf("", "")
        val uptimeMillis = SystemClock.uptimeMillis()
        val shift = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toShort()
        val lengthKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 34
        val out = arrayOfNulls<Any>(1)
        // decode writes out[0] as its last step, and the cast reads it back.
        decode(seed, mask, start, shift, lengthKey, out)
        return (out[0] as String).intern()
    }

    /**
     * Finds the text length first, then produces the first char through one helper. Every further
     * char adds a masked, shifted data value to the previous char, walking the source backwards. A
     * length of -1 from the first helper means the real length is stored in the data itself, and
     * any final length of zero or less yields an empty string.
     */
    private fun decode(seed: Int, mask: Byte, start: Int, shift: Short, lengthKey: Int, out: Array<Any?>) {
        val state = ByteCipherState()
        val builder = StringBuilder()
        val salt = lengthSalt
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = salt
            args[0] = lengthKey
            val methods = MethodCache.methods
            // Shares its cache key with the later position lookup, so both calls run the same
            // (Int, Int) Method, whichever of them resolved it.
            var method = methods[-1125839853]
            if (method == null) {
                val classId = (android.os.Process.myTid() shr 22) + 778
                val classKey = TextUtils.getOffsetBefore("", 0).toChar()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val owner = MethodCache.loadClass(
                    classId, classKey,
                    67 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), (-1).toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-1125839853] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // A -1 length marks the encoded case, which also adds one to the start index further down.
        val encoded = length == -1
        if (encoded) {
            val next = flowCounter + 109
            var toggle = next % 128
            flowToggle = toggle
            var bytes = data
            // The per-byte transform builds a local copy and leaves data itself unchanged.
            if (bytes != null) {
                toggle += 55
                flowCounter = toggle % 128
                var index = if (toggle % 2 == 0) 0 else 1
                val size = bytes.size
                val copy = ByteArray(size)
                while (index < size) {
                    flowToggle = (flowCounter + 33) % 128
                    val value = bytes[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = MethodCache.methods
                        var method = methods[1596591555]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 1929,
                                (Drawable.resolveOpacity(0, 0) + 53091).toChar(),
                                40 - Color.blue(0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero, (zero - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[1596591555] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index++
                }
                bytes = copy
            }
            if (bytes != null) {
                // The length is read from the untransformed data array, at the position the helper
                // returns.
                val original = data
                val indexKeyValue = indexKey
                val position = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indexKeyValue
                    args[0] = start
                    val methods = MethodCache.methods
                    var method = methods[-1125839853]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val minVolume = AudioTrack.getMinVolume()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = MethodCache.loadClass(
                            779 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 67,
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte(), (-1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1125839853] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The XOR with the constant keeps only the low byte of each term before they are
                // added. The sum is truncated to a signed byte, so the length is at most 127, and
                // a result of zero or less skips decoding.
                length = ((original!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                    (lengthSalt.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
            } else {
                // In the short fallback the index is start plus the masked indexKey, and the
                // length is truncated to a signed 16-bit value.
                length = ((shortData!![start + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                    xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                    (lengthSalt.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // Index of the first value the backward loop reads: start plus length minus two plus
            // the masked indexKey, plus one in the encoded case. Each later char decrements it
            // once.
            state.index = start + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() +
                (if (encoded) 1 else 0)
            val seedKeyValue = seedKey
            // The four arguments are the state, seed, seedKey and the shared builder. The
            // StringBuilder the helper returns then receives state.current.
            val result = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = seedKeyValue
                args[1] = seed
                args[0] = state
                val methods = MethodCache.methods
                var method = methods[1493736226]
                if (method == null) {
                    val classId = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1033
                    val classKey = (35043 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = MethodCache.loadClass(
                        classId, classKey,
                        61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    ) as Class<*>
                    val nameSeed = nameData!![3]
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, nameSeed, (nameSeed - 3).toByte().toShort(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    methods[1493736226] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            // previous carries the last emitted char into the next step, so every char depends on
            // the one before it.
            state.previous = state.current
            var bytes = data
            if (bytes != null) {
                val size = bytes.size
                val copy = ByteArray(size)
                for (index in 0 until size) {
                    copy[index] = (bytes[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                }
                bytes = copy
            }
            // Chooses the source for the loop: byte data when present, otherwise shortData.
            val hasBytes = bytes != null
            state.count = 1
            // count starts at 1 because the first char was appended above, so the loop adds length
            // - 1 more.
            while (state.count < length) {
                if (hasBytes) {
                    val next = flowCounter + 37
                    flowToggle = next % 128
                    val value: Int
                    if (next % 2 == 0) {
                        val b = (data!![state.index--].toLong() * 5587536298087514862L).toInt().toByte()
                        value = state.previous.code / ((b.toInt() % shift.toInt()).toByte().toInt() xor mask.toInt())
                    } else {
                        // On the odd path the byte is masked to 8 bits, offset by shift, truncated
                        // again and XORed with mask, then added to the previous char. For example,
                        // a previous 'a' (97) plus a term of 2 gives 'c'.
                        val b = (data!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        value = state.previous.code + ((b + shift).toByte().toInt() xor mask.toInt())
                    }
                    state.current = value.toChar()
                } else {
                    // The same step on 16-bit values, when only shortData exists.
                    val s = (shortData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                    state.current = (state.previous.code + ((s + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // Written whenever decode returns normally, including the empty result for lengths of zero
        // or less.
        out[0] = builder.toString()
    }

    /**
     * Sets the keys and the byte source that decode reads; shortData is left null.
     */
    private fun initData() {
        indexKey = -1873867973
        lengthSalt = -1189379415
        seedKey = 1904117542
        data = byteArrayOf()
    }

    /**
     * Builds a name of count * 3 + 1 bytes, starting at base + 65. Each further byte adds the
     * table entry at offset + 5 onward. Without a table the start becomes last + offset + 4, and
     * only one byte can be produced.
     */
    private fun decodeName(count: Int, base: Byte, offset: Short, out: Array<Any?>) {
        val source = nameData
        var current = base + 65
        var position = offset + 4
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            current = last + position
        }
        var i = 0
        while (true) {
            position++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            current = source!![position] + current
        }
    }

    /**
     * Assigns the table that decodeName reads.
     */
    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 151
    }
}

/** Decodifica a mensagem de [CaptureException.Error73903]. */
private object Error73903Text {
    /**
     * Table read by decodeName.
     */
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * decode masks it with a 64-bit constant for CharCipherState.prepare and passes it raw to the
     * per-char helper.
     */
    private var key: Long = 0L
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    /**
     * Passes the negated result of MotionEvent.axisFromString to decode as the offset, then
     * interns the result.
     */
    fun build(): String {
        val offset = -MotionEvent.axisFromString("")
        val out = arrayOfNulls<Any>(1)
        decode("", offset, out)
        return (out[0] as String).intern()
    }

    /**
     * prepare expands the source. Each char from index 4 on is XORed with one of the first four
     * chars and replaced through a reflective helper. The text after the first four is returned
     * through out.
     */
    private fun decode(text: String?, offset: Int, out: Array<Any?>) {
        val source: CharArray?
        if (text != null) {
            source = text.toCharArray()
            flowToggle = (flowCounter + 73) % 128
        } else {
            source = null
        }
        val state = CharCipherState()
        val chars = CharCipherState.prepare(key xor 0x9e339bfded3e5b77uL.toLong(), source, offset)
        // The loop starts after the four leading elements, which it only reads.
        state.index = 4
        flowToggle = (flowCounter + 75) % 128
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                out[0] = String(chars, 4, chars.size - 4)
                return
            }
            flowToggle = (flowCounter + 101) % 128
            val position = index - 4
            state.offset = position
            // position % 4 picks the leading element; for example, index 9 uses element 1.
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val positionValue = position.toLong()
            val keyValue = key
            val decoded = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = keyValue
                args[1] = positionValue
                args[0] = mixed
                val methods = MethodCache.methods
                // Uses the same cache key and three-long signature as the per-char helper in
                // Error73701Decoder, but looks it up in MethodCache.methods.
                var method = methods[1091062713]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 3162,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 37,
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    methods[1091062713] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            chars[index] = decoded
            // The state goes in as both arguments. decode sets state.index only once, before the
            // loop, so this call is what moves it toward the end.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val methods = MethodCache.methods
                var method = methods[27327316]
                if (method == null) {
                    method = (MethodCache.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 3354,
                        Color.red(0).toChar(),
                        54 - Color.blue(0),
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[27327316] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Raw key read by decode.
     */
    private fun initData() {
        key = -5565816824831164322L
    }

    /**
     * Builds a name of 1 - 4 * count bytes, starting at 106 - 4 * base. Each further byte
     * subtracts the table entry at offset * 4 + 4 onward. Without a table the start is negated and
     * increased by the size.
     */
    private fun decodeName(base: Byte, count: Int, offset: Short, out: Array<Any?>) {
        var position = offset * 4 + 4
        val size = 1 - count * 4
        val source = nameData
        var current = 106 - base * 4
        val bytes = ByteArray(size)
        if (source == null) {
            position++
            current = -current + size
        }
        var i = 0
        while (true) {
            val next = i + 1
            bytes[i] = current.toByte()
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            position++
            current = -b + current
            i = next
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 247
    }
}

/** Decodifica a mensagem de [CaptureException.Error73501]. */
private object Error73501Text {
    /**
     * Table read by decodeName; its first entry also seeds one helper name in decode.
     */
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * Source characters; decode transforms a copy of them char by char and then slices it.
     */
    private var data: CharArray? = null
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    /**
     * Passes no text, so the per-char mixing pass is skipped. reverse = true makes decode reverse
     * the slice before the subtraction step.
     */
    fun build(): String {
        val values = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decode(null, values, true, out)
        return (out[0] as String).intern()
    }

    /**
     * values holds four settings in order: the start and length of the slice taken from the
     * transformed data, an amount subtracted from every char, and a rotation count. The stages run
     * in this order: transform, slice, optional per-char mixing, rotation, reversal and
     * subtraction.
     */
    private fun decode(text: String?, values: IntArray, reverse: Boolean, out: Array<Any?>) {
        // flowToggle starts at 1, so on the first call next is 18, and the even value lets
        // decoding proceed.
        val next = flowToggle + 17
        flowCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        // ISO-8859-1 maps each char below 256 to one byte. In the mixing pass, a byte equal to 1
        // selects the second helper.
        val bytes: ByteArray? = if (text != null) text.toByteArray(charset("ISO-8859-1")) else null
        val state = IndexState()
        val start = values[0]
        val length = values[1]
        val subtraction = values[2]
        val rotation = values[3]
        var source = data
        if (source != null) {
            val copyNext = flowToggle + 117
            flowCounter = copyNext % 128
            val size = source.size
            val copy = CharArray(size)
            var index = if (copyNext % 2 != 0) 1 else 0
            while (index < size) {
                flowToggle = (flowCounter + 119) % 128
                val c = source[index]
                val decoded = try {
                    val args = arrayOf<Any?>(c.code)
                    val methods = MethodCache.methods
                    var method = methods[-741071399]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = MethodCache.loadClass(
                            1847 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            (android.os.Process.myPid() shr 22) + 46,
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-741071399] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                copy[index] = decoded
                index++
            }
            source = copy
        }
        var chars = CharArray(length)
        // Copies length chars starting at start; a slice running past the end of the transformed
        // data throws.
        System.arraycopy(source, start, chars, 0, length)
        if (bytes != null) {
            val mixNext = flowToggle + 71
            flowCounter = mixNext % 128
            val result = CharArray(length)
            // previous starts at U+0000 and then holds the last mixed char, so each output depends
            // on the one before it.
            var previous = '\u0000'
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    chars = result
                    break
                }
                // The flag byte at this position picks between two helpers with the same (Int,
                // Int) signature.
                if (bytes[index].toInt() != 1) {
                    val c = chars[index]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        val methods = MethodCache.methods
                        var method = methods[637854715]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1929,
                                (KeyEvent.normalizeMetaState(0) + 53091).toChar(),
                                Color.green(0) + 40,
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), (zero.toInt() or 0x38).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[637854715] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decoded
                } else {
                    val c = chars[index]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = c.code
                        val methods = MethodCache.methods
                        var method = methods[-1630594109]
                        if (method == null) {
                            val classId = 702 - AndroidCharacter.getMirror('0').code
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = MethodCache.loadClass(
                                classId,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                58 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameSeed = nameData!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), nameSeed.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[-1630594109] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decoded
                }
                // After setting state.index to 0, the loop only reads it, so progress comes from
                // the helper below.
                previous = result[state.index]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-1724945334]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            1969 - (android.os.Process.myTid() shr 22),
                            (android.os.Process.myPid() shr 22).toChar(),
                            36 - TextUtils.getOffsetAfter("", 0),
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), (zero + 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1724945334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var index = 0
        // Rotaciona o texto pelo deslocamento indicado
        if (rotation > 0) {
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab". A rotation larger than length makes split negative, and the copy then
            // throws.
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                state.index = index
                index = state.index
                if (index >= length) {
                    break
                }
                val reverseNext = flowCounter + 73
                flowToggle = reverseNext % 128
                if (reverseNext % 2 == 0) {
                    reversed[index] = chars[length + index + 1]
                    index *= 1
                    continue
                }
                // Mirror index: for length 3, positions 0, 1 and 2 read 2, 1 and 0, so "abc"
                // becomes "cba".
                reversed[index] = chars[length - index - 1]
                index++
            }
            chars = reversed
        }
        // Subtracts values[2] from every char; for example, 'd' minus 3 gives 'a'. In Kotlin, Char
        // minus Int yields a Char, which wraps around below U+0000.
        if (subtraction > 0) {
            var position = 0
            while (true) {
                state.index = position
                position = state.index
                if (position >= length) {
                    break
                }
                chars[position] = chars[position] - values[2]
                position++
            }
        }
        val decodedText = String(chars)
        val endNext = flowToggle + 15
        flowCounter = endNext % 128
        if (endNext % 2 == 0) {
            out[0] = decodedText
            return
        }
        throw NullPointerException()
    }

    /**
     * Sets the source characters that decode transforms and slices.
     */
    private fun initData() {
        data = charArrayOf()
    }

    /**
     * Builds a name of count * 4 + 1 bytes, starting at base + 66. Each further byte subtracts the
     * table entry at offset * 3 + 4 onward. Without a table the start becomes last minus (offset *
     * 3 + 4).
     */
    private fun decodeName(count: Byte, offset: Short, base: Int, out: Array<Any?>) {
        var current = base + 66
        val source = nameData
        var position = offset * 3 + 4
        val size = count * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            val previous = position
            position++
            current = last + -previous
        }
        var i = 0
        while (true) {
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            val b = source!![position]
            position++
            current += -b
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 221
    }
}

/** Decodifica a mensagem de [CaptureException.Error73502]. */
private object Error73502Text {
    /**
     * Table read by decodeName; its first entry also seeds the helper names in decode.
     */
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * Folded into every helper result: on one path XORed after masking with a constant, on the
     * other added together with a constant.
     */
    private var key: Long = 0L
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    /**
     * The seed is the jump-tap timeout shifted right by 16 bits, plus 15901. decode stores it in
     * state.key before any helper runs.
     */
    fun build(): String {
        val seed = (ViewConfiguration.getJumpTapTimeout() shr 16) + 15901
        val out = arrayOfNulls<Any>(1)
        decode("", seed, out)
        return (out[0] as String).intern()
    }

    private fun initData() {
        key = -2662382777676016541L
    }

    /**
     * Makes two passes over the text. The first turns each char into a Long through a reflective
     * helper and folds in the key. The second narrows every Long to a Char. Both passes rely on
     * the helper under key -682507279 to advance state.index.
     */
    private fun decode(text: String?, seed: Int, out: Array<Any?>) {
        val chars = text?.toCharArray()
        val state = LongCipherState()
        state.key = seed
        // A null text fails here with NullPointerException.
        val length = chars!!.size
        // Holds one Long per source char between the two passes.
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                val result = CharArray(length)
                // Resets the cursor for the second pass.
                state.index = 0
                flowToggle = (flowCounter + 111) % 128
                while (true) {
                    val position = state.index
                    if (position >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    val next = flowToggle + 13
                    flowCounter = next % 128
                    if (next % 2 != 0) {
                        result[position] = values[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val methods = MethodCache.methods
                            var method = methods[-682507279]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 1033,
                                    (35043 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                    TextUtils.indexOf("", "", 0) + 60,
                                ) as Class<*>
                                val nameSeed = nameData!![0]
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[-682507279] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        16 / 0
                        continue
                    }
                    // toInt().toChar() keeps only the low 16 bits of the Long.
                    result[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = MethodCache.methods
                        var method = methods[-682507279]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 1033,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35043).toChar(),
                                60 - Color.alpha(0),
                            ) as Class<*>
                            val nameSeed = nameData!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-682507279] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val next = flowToggle + 85
            flowCounter = next % 128
            // The counter parity picks how the key is folded into the helper result; both branches
            // then advance the state the same way.
            if (next % 2 == 0) {
                val c = chars[index]
                val value = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    // The char code, then the state twice, matching the (Int, Any, Any) signature
                    // resolved below.
                    args[0] = c.code
                    val methods = MethodCache.methods
                    var method = methods[-36932451]
                    if (method == null) {
                        val classId = 2064 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val classKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12642).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 92,
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), nameSeed.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methods[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // XORs with the key after masking it with a 64-bit constant.
                values[index] = value xor (key xor 0x825e8db4d170438cuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val classId = 1033 - ExpandableListView.getPackedPositionGroup(0L)
                        val classKey = (Color.rgb(0, 0, 0) + 16812259).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            61 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val c = chars[index]
                val value = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    val methods = MethodCache.methods
                    var method = methods[-36932451]
                    if (method == null) {
                        val classId = 2064 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val classKey = (12642 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 91,
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), nameSeed.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        methods[-36932451] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Adds the key plus a constant offset; Long addition wraps on overflow.
                values[index] = value + (key + -9052642393220693108L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[-682507279]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1033
                        val classKey = (ExpandableListView.getPackedPositionChild(0L) + 35044).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        ) as Class<*>
                        val nameSeed = nameData!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-682507279] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Builds a name of count * 3 + 1 bytes, starting at 115 - base. Each further byte adds the
     * table entry at 4 - 2 * offset onward. Without a table the start is raised by 3 - 2 * offset.
     */
    private fun decodeName(count: Short, offset: Short, base: Int, out: Array<Any?>) {
        var position = 3 - offset * 2
        val source = nameData
        val size = count * 3 + 1
        var current = 115 - base
        val bytes = ByteArray(size)
        var i = -1
        val last = size - 1
        if (source == null) {
            current = position + current
        }
        while (true) {
            i++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            current += source!![position]
        }
    }

    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 156
    }
}

/** Decodifica a mensagem de [CaptureException.Error73400]. */
private object Error73400Text {
    /**
     * Table read by decodeName.
     */
    private var nameData: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * Alphabet of chars; decode transforms a copy and then indexes it with the input values.
     */
    private var data: CharArray? = null
    /**
     * Passed to a helper whose Int result is subtracted from every output char.
     */
    private var key: Int = 0
    /**
     * These flags select decode's input, checked in the order bytes, chars, indices. The first
     * flag that is set decides the path, and its input must then be non-null.
     */
    private var useBytes: Boolean = false
    private var useChars: Boolean = false
    private var flowCounter: Int = 0
    private var flowToggle: Int = 0
    var initCounter: Int = 0
    var initToggle: Int = 0

    init {
        initNames()
        flowCounter = 0
        flowToggle = 1
        initCounter = 0
        initToggle = 1
        initData()
    }

    /**
     * The offset is 127 minus the group of packed position 0. decode receives no index array and
     * no text, only the encoded string.
     */
    fun build(): String {
        val offset = 127 - ExpandableListView.getPackedPositionGroup(0L)
        val out = arrayOfNulls<Any>(1)
        decode(null, null, offset, "", out)
        return (out[0] as String).intern()
    }

    /**
     * Turns each input value, read from last to first, into one output char. The value plus or
     * minus offset indexes the transformed alphabet, and subtrahend is taken off the char found
     * there. The output therefore runs in reverse input order.
     */
    private fun decode(indices: IntArray?, text: String?, offset: Int, encoded: String?, out: Array<Any?>) {
        // ISO-8859-1 gives one byte per char, and chars from U+0080 up become negative bytes,
        // which the added offset shifts up. For example, a byte of -3 with offset 127 reads
        // alphabet[124].
        val bytes: ByteArray? = if (encoded != null) encoded.toByteArray(charset("ISO-8859-1")) else null
        val chars: CharArray?
        if (text != null) {
            flowCounter = (flowToggle + 21) % 128
            chars = text.toCharArray()
        } else {
            chars = null
        }
        val state = ReverseCipherState()
        var alphabet = data
        if (alphabet != null) {
            flowCounter = (flowToggle + 111) % 128
            val size = alphabet.size
            val copy = CharArray(size)
            var index = 0
            while (index < size) {
                val next = flowToggle + 79
                flowCounter = next % 128
                if (next % 2 != 0) {
                    val c = alphabet[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = MethodCache.methods
                        var method = methods[568246513]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                Color.alpha(0) + 2318,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                MotionEvent.axisFromString("") + 46,
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index %= 1
                } else {
                    // Transforms one alphabet char through the cached (Int) helper and moves to
                    // the next index.
                    val c = alphabet[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = MethodCache.methods
                        var method = methods[568246513]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                Color.rgb(0, 0, 0) + 16779534,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                45 - Gravity.getAbsoluteGravity(0, 0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[index] = decoded
                    index++
                }
            }
            flowCounter = (flowToggle + 45) % 128
            // From here on alphabet is the transformed copy; data itself is unchanged.
            alphabet = copy
        }
        val keyValue = key
        // One helper call per decode turns the key into the amount subtracted from every output
        // char.
        val subtrahend = try {
            val args = arrayOf<Any?>(keyValue)
            val methods = MethodCache.methods
            var method = methods[-851749484]
            if (method == null) {
                val classId = 1424 - TextUtils.indexOf("", '0', 0, 0)
                val classKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 41065).toChar()
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val owner = MethodCache.loadClass(
                    classId, classKey,
                    53 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toShort(), zero, (zero + 1).toByte(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-851749484] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Byte path: the result has one char per encoded byte.
        if (useBytes) {
            val size = bytes!!.size
            state.length = size
            val result = CharArray(size)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                // Checked against state.length, which the helper also receives. For size 3, index
                // 0 reads bytes[2], index 1 reads bytes[1] and index 2 reads bytes[0].
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (alphabet!![bytes[last - index] + offset].code - subtrahend).toChar()
                // After resetting state.index, this loop never writes it, so progress depends on
                // this call.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            104 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (TextUtils.indexOf("", "") + 35617).toChar(),
                            37 - TextUtils.getTrimmedLength(""),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var position = 0
        // Char path: works like the byte path but subtracts offset from the char code instead of
        // adding it.
        if (useChars) {
            val size = chars!!.size
            state.length = size
            val result = CharArray(size)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (alphabet!![chars[last - index].code - offset].code - subtrahend).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = MethodCache.methods
                    var method = methods[1434593025]
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            104 - TextUtils.indexOf("", '0'),
                            (Color.argb(0, 0, 0, 0) + 35617).toChar(),
                            (android.os.Process.myPid() shr 22) + 37,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Index path, reached only when both flags are false.
        val size = indices!!.size
        state.length = size
        val result = CharArray(size)
        while (true) {
            state.index = position
            position = state.index
            var last = state.length
            if (position >= last) {
                out[0] = String(result)
                return
            }
            flowCounter = (flowToggle + 81) % 128
            last--
            result[position] = (alphabet!![indices[last - position] - offset].code - subtrahend).toChar()
            // Unlike the other two paths, this loop advances its position itself.
            position++
        }
    }

    /**
     * Sets both flags true, and nothing in this object clears them, so decode takes the byte path.
     */
    private fun initData() {
        data = charArrayOf()
        key = -765444866
        useChars = true
        useBytes = true
    }

    /**
     * Builds a name of count * 2 + 1 bytes, starting at 116 - 4 * base. Each further byte adds the
     * table entry at 4 - 4 * offset onward. Without a table the start gains last and the read
     * position moves one ahead.
     */
    private fun decodeName(count: Short, offset: Byte, base: Byte, out: Array<Any?>) {
        var current = 116 - base * 4
        val size = count * 2 + 1
        val source = nameData
        var position = 4 - offset * 4
        val bytes = ByteArray(size)
        var i = -1
        val last = size - 1
        if (source == null) {
            position++
            current = last + current
        }
        while (true) {
            i++
            bytes[i] = current.toByte()
            if (i == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            position++
            current += b
        }
    }

    /**
     * Assigns the table that decodeName reads.
     */
    private fun initNames() {
        nameData = byteArrayOf()
        nameKey = 255
    }
}
