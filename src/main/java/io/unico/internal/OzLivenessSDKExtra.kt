/*
 * Holds a record that Gson fills from the JSON keys named in each @SerializedName. It exposes a
 * few values through read-only properties and offers value equality, a hash and a labelled text
 * dump. The companion object keeps decoding state, set once in its init block, that two private
 * decoders read: decodeBlock runs pairs of 32-bit words through sixteen keyed rounds, and
 * decodeStream runs chars through a keyed char stream. Both find helper methods by reflection
 * through MethodCache.methods, loading each Method on first use and reusing it afterwards, while
 * decodeName builds the names from the stringKey table. toString is the only caller of the two
 * decoders and builds every field label with them.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache
import io.unico.internal.BlockState as BlockCipherState

class OzLivenessSDKExtra {
    /**
     * Shared by every instance. Its init block runs once, when the companion is first touched, so
     * the decoders always see the values set there.
     */
    companion object {
        // Byte table used to build reflective method names.
        private var stringKey: ByteArray? = null

        private var stringKeyBase: Int = 0

        // Round keys of the block decoder.
        private var subkeys: IntArray? = null

        /**
         * XORed, after its own mask, into every char decodeStream produces. The sum is cut to a
         * Char, so only its low 16 bits affect the result.
         */
        private var streamSeed: Long = 0

        /**
         * Masked, cut to 32 bits and sign-extended back to Long before it joins the same XOR as
         * streamSeed. Only its low 16 bits reach the output char.
         */
        private var streamSalt: Int = 0

        /**
         * Third constant term of decodeStream's output XOR. After masking it is cut to Int and
         * then to Char, so it contributes its own 16 bits XORed with the mask's low 16 bits.
         */
        private var streamChar: Char = '\u0000'

        /**
         * Runs initStringKey first and then sets the round keys and the three stream constants.
         * decodeName reads stringKey and the decoders read the rest, so all of them must be in
         * place before toString first runs.
         */
        init {
            initStringKey()
            subkeys = intArrayOf()
            streamSeed = 1858022572277248922L
            streamSalt = 1832792986
            streamChar = '\uacb1'
        }

        @JvmStatic
        fun initStringKey() {
            stringKey = byteArrayOf()
            stringKeyBase = 104
        }

        /**
         * Returns the expiredAt of the instance in args[0], boxed as Any. A first element of any
         * other type fails the cast with ClassCastException. Because it lives in the companion, it
         * can read the private field directly.
         */
        @JvmStatic
        fun readExpiredAt(args: Array<Any?>, token: Int, negatedToken: Int, identityHash: Int): Any {
            val extra = args[0] as OzLivenessSDKExtra
            return extra.expiredAt
        }

        // Decodes a string stored as pairs of 32-bit words, four chars per pair.
        private fun decodeBlock(data: IntArray, length: Int): String {
            // One state object carries the two halves, the read index and whatever the reflective
            // helpers store in it, for the whole call.
            val state = BlockCipherState()
            // Scratch block of four 16-bit chars. It is reused for every pair of words, first to
            // hold input and then to hold output.
            val block = CharArray(4)
            // Each 32-bit word yields two chars, so data.size words give data.size * 2 chars. The
            // returned String keeps only the first length of them.
            val out = CharArray(data.size * 2)
            var keys = subkeys
            // When subkeys is set, each key is replaced by the result of a reflective static
            // Int-to-Int method. This pass only fixes keyCount; the same transform runs again
            // below to fill roundKeys.
            if (keys != null) {
                val keyCount = keys.size
                val transformed = IntArray(keyCount)
                for (keyIndex in 0 until keyCount) {
                    val key = keys[keyIndex]
                    val value: Int
                    try {
                        val methods = MethodCache.methods
                        // Methods are cached in MethodCache.methods under a fixed integer id.
                        // Class loading and getMethod run only on a miss, and the second key loop
                        // below hits the entry stored here.
                        var method = methods[1923097960]
                        if (method == null) {
                            method = (MethodCache.loadClass(((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36526).toChar(),
                                    View.getDefaultSize(0, 0) + 100,
                                    34 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methods[1923097960] = method
                        }
                        // The method is static, so the receiver is null. The Int is unboxed from
                        // the Object that Method.invoke returns.
                        value = (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // target's own exception; e itself is rethrown when there is no cause.
                        throw e.cause ?: e
                    }
                    transformed[keyIndex] = value
                }
                keys = transformed
            }
            // If subkeys is null, this !! throws NullPointerException before anything is decoded.
            val keyCount = keys!!.size
            // roundKeys is a fresh local array, so whatever swapKeys does to it below stays in
            // this call and never reaches the shared subkeys.
            val roundKeys = IntArray(keyCount)
            var sourceKeys = subkeys
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val transformed = IntArray(sourceCount)
                for (keyIndex in 0 until sourceCount) {
                    val key = sourceKeys[keyIndex]
                    val value: Int
                    try {
                        val methods = MethodCache.methods
                        var method = methods[1923097960]
                        if (method == null) {
                            method = (MethodCache.loadClass((TextUtils.lastIndexOf("", '0', 0, 0) + 36527).toChar(),
                                    100 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    33 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methods[1923097960] = method
                        }
                        value = (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[keyIndex] = value
                }
                sourceKeys = transformed
            }
            // Copies keyCount transformed keys. The rounds and the final step read roundKeys[0]
            // through roundKeys[17], so at least 18 keys are needed.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            state.index = 0
            // Each block reads data[index] and data[index + 1] and writes out[index * 2] through
            // out[index * 2 + 3]. If index reaches the last word of an odd-sized array, data[index
            // + 1] throws ArrayIndexOutOfBoundsException.
            while (state.index < data.size) {
                val position = state.index
                val high = data[position]
                // Splitting a word into two chars and joining them again gives back the same Int.
                // For 0x00410042, block[0] is 0x0041 and block[1] is 0x0042, and (0x41 shl 16) +
                // 0x42 is 0x00410042 again.
                block[0] = (high shr 16).toChar()
                block[1] = high.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockCipherState.swapKeys(roundKeys)
                // Each of the sixteen rounds XORs the left half with roundKeys[round] and passes
                // the mixed value to a reflective helper. That helper returns the new right half,
                // and the old right half moves to the left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val next: Int
                    try {
                        val methods = MethodCache.methods
                        var method = methods[1053420058]
                        if (method == null) {
                            val cls = MethodCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    Process.getGidForName("") + 772,
                                    52 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                            val seedByte: Byte = -1
                            val nameByte = (seedByte + 1).toByte()
                            method = cls.getMethod(decodeName(seedByte.toInt(), nameByte.toInt(), nameByte.toInt()),
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methods[1053420058] = method
                        }
                        // The helper receives state three times plus the mixed value. Its Int
                        // result becomes the right half once the halves are swapped on the next
                        // two lines.
                        next = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The order matters: right is copied into left before right is overwritten
                    // with next, or the old right half would be lost.
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves cross, and each is XORed with one of the last two
                // keys. The new right comes from the old left and roundKeys[16], and the new left
                // comes from the old right and roundKeys[17].
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // Each half splits back into a high and a low char. For newLeft 0x12345678,
                // block[0] is 0x1234 and block[1] is 0x5678.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.swapKeys(roundKeys)
                val outIndex = state.index
                out[outIndex * 2] = block[0]
                out[outIndex * 2 + 1] = block[1]
                out[outIndex * 2 + 2] = block[2]
                out[outIndex * 2 + 3] = block[3]
                try {
                    val methods = MethodCache.methods
                    // state.index is never assigned in the loop body. Only the helpers that
                    // receive state, this one included, can move it, so the loop ends only once
                    // they push it to data.size or beyond.
                    var method = methods[963877930]
                    if (method == null) {
                        method = (MethodCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                ViewConfiguration.getLongPressTimeout() shr 16,
                                33 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[963877930] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed data.size * 2, or the String constructor throws. For example,
            // 4 words give 8 chars, and a length of 6 keeps the first 6.
            return String(out, 0, length)
        }

        // Decodes a string with a char stream keyed by the seed and key chars.
        private fun decodeStream(mask: Char, data: String, offset: Int, keyChars: String, seedChars: String): String {
            val seed = seedChars.toCharArray()
            val key = keyChars.toCharArray()
            val encoded = data.toCharArray()
            val state = StreamCipherState()
            val seedCopy = CharArray(seed.size)
            val keyCopy = CharArray(key.size)
            System.arraycopy(seed, 0, seedCopy, 0, seed.size)
            System.arraycopy(key, 0, keyCopy, 0, key.size)
            // The mask changes only seed char 0 and the offset changes only key char 2. So
            // seedChars needs at least one char and keyChars at least three, and the per-char read
            // of seedCopy[index % 4] needs four seed chars.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            // The offset is added as an Int and the result is cut back to 16 bits. A char of
            // 0x0010 plus an offset of 0x10000 stays 0x0010, and plus -1 it becomes 0x000F.
            keyCopy[2] = (keyCopy[2].code + offset).toChar()
            // One output char per input char, so the result is as long as data.
            val decoded = CharArray(encoded.size)
            state.index = 0
            while (state.index < encoded.size) {
                val methods = MethodCache.methods
                val keyIndex: Int
                val seedIndex: Int
                try {
                    var method = methods[428235435]
                    if (method == null) {
                        val cls = MethodCache.loadClass((MotionEvent.axisFromString("") + 1).toChar(),
                                2247 - TextUtils.getOffsetBefore("", 0), Color.blue(0) + 50) as Class<*>
                        // The first byte of stringKey goes into this helper's name, so stringKey
                        // must be non-null and hold at least one byte when the cache misses.
                        val seedByte = stringKey!![0]
                        method = cls.getMethod(decodeName(-1, seedByte.toInt(), 0), Any::class.java)
                        methods[428235435] = method
                    }
                    // keyIndex and seedIndex come from two reflective helpers that read state.
                    // They index keyCopy and seedCopy, so each must stay within those arrays'
                    // bounds.
                    keyIndex = (method as Method).invoke(null, state) as Int
                    var method2 = methods[-1711647489]
                    if (method2 == null) {
                        val classChar = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 43197).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method2 = (MethodCache.loadClass(classChar,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 309,
                                32 - View.MeasureSpec.getMode(0)) as Class<*>).getMethod("", Any::class.java)
                        methods[-1711647489] = method2
                    }
                    seedIndex = (method2 as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The seed char at index mod 4 is multiplied by 32718. For a char code of 2 this
                // gives 65436, which is passed with the current key char to the state-updating
                // helper.
                val product = seedCopy[state.index % 4].code * 32718
                val keyChar = keyCopy[keyIndex]
                try {
                    var method = methods[-990976189]
                    if (method == null) {
                        val classChar = (TextUtils.indexOf("", "", 0, 0) + 46516).toChar()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = MethodCache.loadClass(classChar,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2441,
                                38 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                        val seedByte: Byte = -1
                        method = cls.getMethod(decodeName(seedByte.toInt(), (seedByte.toInt() and 0x31).toByte().toInt(), 0),
                                Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-990976189] = method
                    }
                    (method as Method).invoke(null, state, product, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The same multiplier is applied to the seed char at seedIndex. keyCopy is not
                // written between the two reads, so nextKeyChar equals keyChar.
                val seedProduct = seedCopy[seedIndex].code * 32718
                val nextKeyChar = keyCopy[keyIndex]
                val mixedChar: Char
                try {
                    var method = methods[-472419909]
                    if (method == null) {
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val uptime = SystemClock.uptimeMillis()
                        val cls = MethodCache.loadClass((39440 - groupPosition.compareTo(0L)).toChar(),
                                2036 - uptime.compareTo(0L),
                                KeyEvent.keyCodeFromString("") + 35) as Class<*>
                        val seedByte: Byte = -1
                        method = cls.getMethod(decodeName(seedByte.toInt(), (seedByte.toInt() and 0x33).toByte().toInt(), 0),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-472419909] = method
                    }
                    mixedChar = (method as Method).invoke(null, seedProduct, nextKeyChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Feedback step: the mixed char replaces keyCopy[seedIndex] and state.current
                // replaces seedCopy[seedIndex]. Later chars therefore depend on earlier ones, and
                // decoding has to run in order from the first char.
                keyCopy[seedIndex] = mixedChar
                seedCopy[seedIndex] = state.current
                val seedChar = seedCopy[seedIndex]
                val position = state.index
                // All terms are XORed as Long and then cut by toInt().toChar(), so only the low 16
                // bits of each survive. For example, a seedChar of 0x0041 XOR an encoded char of
                // 0x0003 gives 0x0042 before the three constant terms are applied.
                decoded[position] = (seedChar.code.toLong() xor encoded[position].code.toLong() xor
                        (streamSeed xor 0x19c905af6d3e339aL) xor
                        (streamSalt.toLong() xor 0x19c905af6d3e339aL).toInt().toLong() xor
                        (streamChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()).toInt().toChar()
                // Advances by one char per pass. The index is read into position first because the
                // helpers above receive state and may read it.
                state.index = position + 1
            }
            return String(decoded)
        }

        // Builds a method name from the byte table.
        private fun decodeName(start: Int, base: Int, lengthKey: Int): String {
            // position is incremented before each table read, so reads start at stringKey[start +
            // 5]. With start -1, the first byte read is stringKey[4].
            var position = start + 4
            val key = stringKey
            // The name length is 1 - 3 * lengthKey: 0 gives 1 char, -1 gives 4 and -2 gives 7. A
            // positive lengthKey gives a negative size, and ByteArray then throws
            // NegativeArraySizeException.
            val size = 1 - lengthKey * 3
            // The first char is base + 65, and each later char is the previous one minus the next
            // table byte. With base 1 the first byte is 66, and a table byte of 2 makes the second
            // 64.
            var current = base + 65
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no table, current is replaced by position - last and the first byte is still
            // written. A name longer than one char then hits key!! and throws
            // NullPointerException.
            if (key == null) {
                current = position + -last
                index = -1
            }
            while (true) {
                index++
                position++
                bytes[index] = current.toByte()
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // The byte is sign-extended before the subtraction, so a table byte of -3 adds 3
                // to current.
                current += -key!![position]
            }
        }
    }

    /**
     * Gson overwrites a field only when its key is present. Without the key, Long fields stay 0,
     * booleans stay false and Strings stay null.
     */
    @SerializedName("eat")
    private var expiredAt: Long = 0
    @SerializedName("type")
    private var type: String? = null
    @SerializedName("company")
    private var company: String? = null
    @SerializedName("aa")
    private var aa: Long = 0
    @SerializedName("ta")
    private var ta: Long = 0

    @SerializedName("suspended")
    private var isSuspended = false

    @SerializedName("lcat")
    private var lcat: Long = 0
    @SerializedName("ssgpeat")
    private var ssgpeat: Long = 0
    @SerializedName("laat")
    private var laat: Long = 0
    @SerializedName("marv")
    private var marv: String? = null
    @SerializedName("leat")
    private var leat: Long = 0
    @SerializedName("ama")
    private var ama: String? = null
    @SerializedName("mp")
    private var mp: String? = null
    @SerializedName("ssi")
    private var ssi: Long = 0
    @SerializedName("token_usage")
    private var tokenUsage: String? = null

    @SerializedName("offline")
    private var offline = false

    @SerializedName("fc")
    private var fc: Long = 0
    @SerializedName("aco")
    private var aco: Long = 0
    @SerializedName("pid")
    private var pid: String? = null
    /**
     * Exposed as onTime. It is also the first term of hashCode.
     */
    @SerializedName("iat")
    private var iat: Long = 0
    @SerializedName("name")
    private var name: String? = null
    @SerializedName("on")
    private var on: String? = null
    @SerializedName("pmd")
    private var pmd: String? = null
    /**
     * Exposed as indexValue, and it is the only String field that hashCode accepts as null.
     */
    @SerializedName("lma")
    private var lma: String? = null

    @SerializedName("dcv")
    private var isDcv = false

    @SerializedName("pvn")
    private var pvn: String? = null
    @SerializedName("fp")
    private var fp: String? = null
    @SerializedName("pvff")
    private var pvff: String? = null
    @SerializedName("amd")
    private var amd: String? = null
    @SerializedName("umd")
    private var umd: String? = null
    @SerializedName("pvdn")
    private var pvdn: String? = null
    @SerializedName("lmd")
    private var lmd: String? = null
    @SerializedName("lid")
    private var lid: String? = null
    @SerializedName("os")
    private var os: String? = null
    @SerializedName("ld")
    private var ld: Long = 0
    @SerializedName("ls")
    private var ls: String? = null
    @SerializedName("email")
    private var email: String? = null
    @SerializedName("oa")
    private var oa: String? = null

    @SerializedName("fms")
    private var fms: String? = null

    @SerializedName("aid")
    private var aid: String? = null

    @SerializedName("key")
    private var key: String? = null

    @SerializedName("orv")
    private var orv: Long = 0

    @SerializedName("accountid")
    private var accountid: String? = null

    val suspended: Boolean
        get() = this.isSuspended

    /**
     * Returns lma unchanged, null included.
     */
    val indexValue: String?
        get() = this.lma

    val onTime: Long
        get() = this.iat

    /**
     * Goes through the companion's readExpiredAt, which returns expiredAt boxed, and the Long cast
     * unboxes it. The extra arguments, including System.identityHashCode(this), are computed on
     * every read.
     */
    val expiredAtValue: Long
        get() = readExpiredAt(arrayOf<Any?>(this), 1573263428, -1573263428, System.identityHashCode(this)) as Long

    /**
     * The !! throws NullPointerException when the JSON had no lmd or had it as null. aidValue
     * below behaves the same way for aid.
     */
    val lmdValue: String
        get() = this.lmd!!
    val aidValue: String
        get() = this.aid!!

    /**
     * Compares every serialized field one by one and returns on the first difference. String
     * fields use null-safe structural equality, so two nulls count as equal. This field list must
     * match hashCode's so that equal instances keep equal hashes.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // null fails the type check, so comparing with null returns false here.
        if (obj !is OzLivenessSDKExtra) {
            return false
        }
        val oneDevLicenseExtra = obj as OzLivenessSDKExtra?
        if (this.iat != oneDevLicenseExtra!!.iat) {
            return false
        }
        if (this.fp != oneDevLicenseExtra.fp) {
            return false
        }
        if (this.fms != oneDevLicenseExtra.fms) {
            return false
        }
        if (this.key != oneDevLicenseExtra.key) {
            return false
        }
        if (this.type != oneDevLicenseExtra.type) {
            return false
        }
        if (this.name != oneDevLicenseExtra.name) {
            return false
        }
        if (this.email != oneDevLicenseExtra.email) {
            return false
        }
        if (this.company != oneDevLicenseExtra.company) {
            return false
        }
        if (this.on != oneDevLicenseExtra.on) {
            return false
        }
        if (this.oa != oneDevLicenseExtra.oa) {
            return false
        }
        if (this.os != oneDevLicenseExtra.os) {
            return false
        }
        if (this.aa != oneDevLicenseExtra.aa) {
            return false
        }
        if (this.ta != oneDevLicenseExtra.ta) {
            return false
        }
        if (this.ld != oneDevLicenseExtra.ld) {
            return false
        }
        if (this.ls != oneDevLicenseExtra.ls) {
            return false
        }
        if (this.isSuspended != oneDevLicenseExtra.isSuspended) {
            return false
        }
        if (this.isDcv != oneDevLicenseExtra.isDcv) {
            return false
        }
        if (this.pmd != oneDevLicenseExtra.pmd) {
            return false
        }
        if (this.lmd != oneDevLicenseExtra.lmd) {
            return false
        }
        if (this.lma != oneDevLicenseExtra.lma) {
            return false
        }
        if (this.umd != oneDevLicenseExtra.umd) {
            return false
        }
        if (this.amd != oneDevLicenseExtra.amd) {
            return false
        }
        if (this.ama != oneDevLicenseExtra.ama) {
            return false
        }
        if (this.mp != oneDevLicenseExtra.mp) {
            return false
        }
        if (this.ssi != oneDevLicenseExtra.ssi) {
            return false
        }
        if (this.aco != oneDevLicenseExtra.aco) {
            return false
        }
        if (this.tokenUsage != oneDevLicenseExtra.tokenUsage) {
            return false
        }
        if (this.fc != oneDevLicenseExtra.fc) {
            return false
        }
        if (this.orv != oneDevLicenseExtra.orv) {
            return false
        }
        if (this.offline != oneDevLicenseExtra.offline) {
            return false
        }
        if (this.accountid != oneDevLicenseExtra.accountid) {
            return false
        }
        if (this.pid != oneDevLicenseExtra.pid) {
            return false
        }
        if (this.lid != oneDevLicenseExtra.lid) {
            return false
        }
        if (this.aid != oneDevLicenseExtra.aid) {
            return false
        }
        if (this.lcat != oneDevLicenseExtra.lcat) {
            return false
        }
        if (this.expiredAt != oneDevLicenseExtra.expiredAt) {
            return false
        }
        if (this.leat != oneDevLicenseExtra.leat) {
            return false
        }
        if (this.laat != oneDevLicenseExtra.laat) {
            return false
        }
        if (this.ssgpeat != oneDevLicenseExtra.ssgpeat) {
            return false
        }
        if (this.marv != oneDevLicenseExtra.marv) {
            return false
        }
        if (this.pvff != oneDevLicenseExtra.pvff) {
            return false
        }
        if (this.pvn != oneDevLicenseExtra.pvn) {
            return false
        }
        return if (this.pvdn != oneDevLicenseExtra.pvdn) {
            false
        } else true
    }

    override fun hashCode(): Int {
        // Uses a 31-multiplier fold over the same fields, in the same order as equals. Kotlin's
        // Long.hashCode XORs the two 32-bit halves, so 2L gives 2, and iat = 2 starts result at 2;
        // the next step gives 62 plus fp's hash. Overflow wraps around in 32-bit arithmetic
        // without error.
        var result = this.iat.hashCode()
        // Each !! throws NullPointerException when its field is null. Hashing, for example using
        // an instance as a map key or set element, needs every String field except lma to be set.
        result = result * 31 + this.fp!!.hashCode()
        result = result * 31 + this.fms!!.hashCode()
        result = result * 31 + this.key!!.hashCode()
        result = result * 31 + this.type!!.hashCode()
        result = result * 31 + this.name!!.hashCode()
        result = result * 31 + this.email!!.hashCode()
        result = result * 31 + this.company!!.hashCode()
        result = result * 31 + this.on!!.hashCode()
        result = result * 31 + this.oa!!.hashCode()
        result = result * 31 + this.os!!.hashCode()
        result = result * 31 + this.aa.hashCode()
        result = result * 31 + this.ta.hashCode()
        result = result * 31 + this.ld.hashCode()
        result = result * 31 + this.ls!!.hashCode()
        // Booleans add 1 or 0 here, not Boolean.hashCode's values, but they are applied the same
        // way to every instance, so equal objects still match.
        result = result * 31 + (if (this.isSuspended) 1 else 0)
        result = result * 31 + (if (this.isDcv) 1 else 0)
        result = result * 31 + this.pmd!!.hashCode()
        result = result * 31 + this.lmd!!.hashCode()
        // Only lma is null-tolerant; it counts as 0 when absent.
        result = result * 31 + (this.lma?.hashCode() ?: 0)
        result = result * 31 + this.umd!!.hashCode()
        result = result * 31 + this.amd!!.hashCode()
        result = result * 31 + this.ama!!.hashCode()
        result = result * 31 + this.mp!!.hashCode()
        result = result * 31 + this.ssi.hashCode()
        result = result * 31 + this.aco.hashCode()
        result = result * 31 + this.tokenUsage!!.hashCode()
        result = result * 31 + this.fc.hashCode()
        result = result * 31 + this.orv.hashCode()
        result = result * 31 + (if (this.offline) 1 else 0)
        result = result * 31 + this.accountid!!.hashCode()
        result = result * 31 + this.pid!!.hashCode()
        result = result * 31 + this.lid!!.hashCode()
        result = result * 31 + this.aid!!.hashCode()
        result = result * 31 + this.lcat.hashCode()
        result = result * 31 + this.expiredAt.hashCode()
        result = result * 31 + this.leat.hashCode()
        result = result * 31 + this.laat.hashCode()
        result = result * 31 + this.ssgpeat.hashCode()
        result = result * 31 + this.marv!!.hashCode()
        result = result * 31 + this.pvff!!.hashCode()
        result = result * 31 + this.pvn!!.hashCode()
        return result * 31 + this.pvdn!!.hashCode()
    }

    override fun toString(): String {
        // Each label is decoded again on every toString call; only the reflective Method lookups
        // are cached. intern() returns the pooled copy, so equal labels share one instance but
        // decoding is not skipped.
        val iatLabel = decodeBlock(intArrayOf(), TextUtils.lastIndexOf("", '0', 0) + 26).intern()
        // The mask and offset arguments come from platform calls evaluated at each call. Changing
        // any of them changes the decoded label, because the mask alters seed char 0 and the
        // offset alters key char 2.
        val fpLabel = decodeStream((25712 - Color.argb(0, 0, 0, 0)).toChar(), "",
                (KeyEvent.getMaxKeyCode() shr 16) - 1274818890, "\u0000\u0000\u0000\u0000", "").intern()
        val fmsLabel = decodeBlock(intArrayOf(), KeyEvent.keyCodeFromString("") + 6).intern()
        val keyLabel = decodeStream(((Process.myPid() shr 22) + 25038).toChar(), "",
                (Process.getThreadPriority(0) + 20) shr 6, "\u0000\u0000\u0000\u0000", "").intern()
        val typeLabel = decodeBlock(intArrayOf(), 6 - Process.getGidForName("")).intern()
        val nameLabel = decodeBlock(intArrayOf(), 7 - View.resolveSize(0, 0)).intern()
        val emailLabel = decodeBlock(intArrayOf(), 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern()
        val companyLabel = decodeStream(View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), "",
                KeyEvent.keyCodeFromString(""), "\u0000\u0000\u0000\u0000", "").intern()
        val onLabel = decodeBlock(intArrayOf(), 6 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).intern()
        val oaLabel = decodeBlock(intArrayOf(), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 5).intern()
        val osLabel = decodeBlock(intArrayOf(), 4 - ImageFormat.getBitsPerPixel(0)).intern()
        val aaLabel = decodeStream((TextUtils.indexOf("", "", 0, 0) + 26273).toChar(), "",
                TextUtils.getTrimmedLength("") + 612142567, "\u0000\u0000\u0000\u0000", "").intern()
        val taLabel = decodeBlock(intArrayOf(), SystemClock.elapsedRealtimeNanos().compareTo(0L) + 4).intern()
        val ldLabel = decodeBlock(intArrayOf(), 6 - SystemClock.uptimeMillis().compareTo(0L)).intern()
        val lsLabel = decodeStream((61862 - AndroidCharacter.getMirror('0').code).toChar(), "",
                1894942572 - Color.argb(0, 0, 0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val suspendedLabel = decodeStream(ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(), "",
                Gravity.getAbsoluteGravity(0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val dcvLabel = decodeStream((5606 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(), "",
                ViewConfiguration.getKeyRepeatTimeout() shr 16, "\u0000\u0000\u0000\u0000", "").intern()
        val pmdLabel = decodeBlock(intArrayOf(), View.resolveSize(0, 0) + 6).intern()
        val lmdLabel = decodeStream((ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 7519).toChar(), "",
                ViewConfiguration.getKeyRepeatTimeout() shr 16, "\u0000\u0000\u0000\u0000", "").intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val lmaLabel = decodeStream((9669 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(), "",
                View.resolveSize(0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val umdLabel = decodeStream((16268 - AndroidCharacter.getMirror('0').code).toChar(), "",
                Drawable.resolveOpacity(0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val degrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val amdLabel = decodeStream((41470 - (if (degrees1 > 0.0) 1 else if (degrees1 == 0.0) 0 else -1)).toChar(), "",
                SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1, "\u0000\u0000\u0000\u0000", "").intern()
        val amaLabel = decodeStream((Gravity.getAbsoluteGravity(0, 0) + 49981).toChar(), "",
                View.MeasureSpec.makeMeasureSpec(0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val complexValue = TypedValue.complexToFloat(0)
        val mpLabel = decodeBlock(intArrayOf(),
                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 5).intern()
        val ssiLabel = decodeStream(((ViewConfiguration.getTapTimeout() shr 16) + 20872).toChar(), "",
                TextUtils.lastIndexOf("", '0', 0, 0) + 1, "\u0000\u0000\u0000\u0000", "").intern()
        val acoLabel = decodeStream((51830 - ExpandableListView.getPackedPositionGroup(0L)).toChar(), "",
                SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1, "\u0000\u0000\u0000\u0000", "").intern()
        val tokenUsageLabel = decodeStream((SystemClock.uptimeMillis().compareTo(0L) + 47883).toChar(), "",
                KeyEvent.getDeadChar(0, 0), "\u0000\u0000\u0000\u0000", "").intern()
        val fcLabel = decodeStream((Color.argb(0, 0, 0, 0) + 12382).toChar(), "",
                Gravity.getAbsoluteGravity(0, 0) - 369114623, "\u0000\u0000\u0000\u0000", "").intern()
        val complexValue1 = TypedValue.complexToFloat(0)
        val orvLabel = decodeBlock(intArrayOf(),
                (if (complexValue1 > 0.0f) 1 else if (complexValue1 == 0.0f) 0 else -1) + 6).intern()
        val offlineLabel = decodeStream(View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), "",
                (Process.getThreadPriority(0) + 20) shr 6, "\u0000\u0000\u0000\u0000", "").intern()
        val accountidLabel = decodeBlock(intArrayOf(), 12 - View.resolveSizeAndState(0, 0, 0)).intern()
        val pidLabel = decodeBlock(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 6).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val lidLabel = decodeStream((64291 - TextUtils.lastIndexOf("", '0')).toChar(), "",
                1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                "\u0000\u0000\u0000\u0000", "").intern()
        val complexValue2 = TypedValue.complexToFloat(0)
        val aidLabel = decodeBlock(intArrayOf(),
                6 - (if (complexValue2 > 0.0f) 1 else if (complexValue2 == 0.0f) 0 else -1)).intern()
        val lcatLabel = decodeStream((Process.myPid() shr 22).toChar(), "",
                (Process.myPid() shr 22) + 1388426724, "\u0000\u0000\u0000\u0000", "").intern()
        val eatLabel = decodeBlock(intArrayOf(), 6 - (ViewConfiguration.getTouchSlop() shr 8)).intern()
        val leatLabel = decodeStream(TextUtils.getOffsetBefore("", 0).toChar(), "",
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 26146818,
                "\u0000\u0000\u0000\u0000", "").intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val laatLabel = decodeBlock(intArrayOf(),
                7 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).intern()
        val ssgpeatLabel = decodeBlock(intArrayOf(), 9 - ExpandableListView.getPackedPositionChild(0L)).intern()
        val marvLabel = decodeStream(View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), "",
                (KeyEvent.getMaxKeyCode() shr 16) - 2033909602, "\u0000\u0000\u0000\u0000", "").intern()
        val pvffLabel = decodeBlock(intArrayOf(), ((Process.getThreadPriority(0) + 20) shr 6) + 7).intern()
        val pvnLabel = decodeBlock(intArrayOf(), Color.rgb(0, 0, 0) + 16777222).intern()
        val pvdnLabel = decodeStream((ViewConfiguration.getLongPressTimeout() shr 16).toChar(), "",
                TextUtils.getOffsetAfter("", 0) - 754387365, "\u0000\u0000\u0000\u0000", "").intern()
        // Label and value pairs follow the order used in equals. String concatenation turns null
        // fields into the text null and formats Longs and Booleans with toString, so absent fields
        // print instead of throwing.
        return iatLabel + this.iat + fpLabel + this.fp + fmsLabel + this.fms + keyLabel + this.key +
                typeLabel + this.type + nameLabel + this.name + emailLabel + this.email + companyLabel + this.company +
                onLabel + this.on + oaLabel + this.oa + osLabel + this.os + aaLabel + this.aa + taLabel + this.ta +
                ldLabel + this.ld + lsLabel + this.ls + suspendedLabel + this.isSuspended + dcvLabel + this.isDcv +
                pmdLabel + this.pmd + lmdLabel + this.lmd + lmaLabel + this.lma + umdLabel + this.umd +
                amdLabel + this.amd + amaLabel + this.ama + mpLabel + this.mp + ssiLabel + this.ssi +
                acoLabel + this.aco + tokenUsageLabel + this.tokenUsage + fcLabel + this.fc + orvLabel + this.orv +
                offlineLabel + this.offline + accountidLabel + this.accountid + pidLabel + this.pid +
                lidLabel + this.lid + aidLabel + this.aid + lcatLabel + this.lcat + eatLabel + this.expiredAt +
                leatLabel + this.leat + laatLabel + this.laat + ssgpeatLabel + this.ssgpeat + marvLabel + this.marv +
                pvffLabel + this.pvff + pvnLabel + this.pvn + pvdnLabel + this.pvdn + ""
    }
}
