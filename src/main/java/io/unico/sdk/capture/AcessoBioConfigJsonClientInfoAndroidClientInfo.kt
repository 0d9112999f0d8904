/*
 * Runs a set of precondition checks; each returns true to proceed, or sends an error object to the
 * lifecycle owner and returns false. checkContext, checkSelfie, checkDocument, checkPermission and
 * checkDevice test a context, a selfie, a document, a runtime permission and the Build properties,
 * while checkOwner only advances a counter and returns true. The strings these checks compare
 * against come from two private decoders, decodeCharTable and decodeWithKey. Those decoders find
 * helper methods by reflection and get the helper names from decodeName. Every reflective lookup
 * is cached by an integer key in ReflectionCache.methodCache, which both import aliases refer to,
 * so each method is resolved once and then reused. The initializer must run first because it fills
 * the tables and constants that the decoders read.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CipherReflection
import io.unico.sdk.capture.ReflectionCache as ListenerReflection

/**
 * A Kotlin object, so the fields below form one shared set per process, and the init block runs
 * once, on first access, before any check method executes.
 */
object AcessoBioConfigJsonClientInfoAndroidClientInfo {
    /**
     * Byte table that decodeName reads from its start index onward; initDecodeTable fills it
     * during init.
     */
    private var decodeTable: ByteArray? = null
    private var cipherKey = 0
    /**
     * cipherMask, cipherMagic and cipherXor are set by initCipherState and are folded into each
     * output character of decodeWithKey.
     */
    private var cipherMask = '\u0000'
    /**
     * Source characters for decodeCharTable; that method never replaces this array and works on a
     * transformed copy of it instead.
     */
    private var cipherCharset: CharArray? = null
    private var cipherMagic = 0L
    private var cipherXor = 0
    /**
     * cipherSelector and cipherAlt are step counters that the % 128 updates keep in 0..127; the
     * decoders branch on their parity.
     */
    private var cipherSelector = 0
    private var cipherAlt = 0
    /**
     * flowCounter and flowState do the same job for the public check methods: each update adds a
     * constant to one of them and stores the result mod 128 in the other.
     */
    private var flowCounter = 0
    private var flowState = 0

    init {
        // Runs first because decodeName, which both decoders call, reads decodeTable.
        initDecodeTable()
        cipherSelector = 0
        cipherAlt = 1
        flowCounter = 0
        flowState = 1
        // Fills the character table and the constants that decodeWithKey mixes in; a decode before
        // this point would see the defaults declared above.
        initCipherState()
        val step = flowCounter + 81
        // flowCounter was just set to 0, so step is 81 and flowState ends as 81 % 128 = 81.
        flowState = step % 128
    }

    /**
     * Public and static for Java callers; calling it again resets the table and constants to these
     * same values.
     */
    @JvmStatic
    fun initCipherState() {
        cipherCharset = charArrayOf()
        cipherMagic = -6129937771644565400L
        cipherXor = 299911272
        cipherMask = '\ub85c'
    }

    /**
     * Returns true for any non-null context. For null it builds an error from cameraInstance,
     * delivers it by calling a reflectively found method on owner, and returns false; exceptions
     * from that call reach the caller.
     */
    @JvmStatic
    fun checkContext(context: Context?, owner: LifecycleOwner): Boolean {
        val step = flowState + 35
        flowCounter = step % 128
        var valid = false
        if (context != null) {
            val next = flowState + 81
            flowCounter = next % 128
            valid = true
        } else {
            // The error's encoded data and decode key go unchanged into the ErrorBio that is sent
            // to the owner.
            val error = UnicoCheckCameraImplprepareSelfieCamera3.cameraInstance
            val bio = com.privora.acessobio_android.services.dto.ErrorBio(error.getEncodedData(), error.getDecodeKey())
            try {
                val args = arrayOf<Any?>(bio)
                @Suppress("UNCHECKED_CAST")
                val cache = ListenerReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[658306906]
                // Resolved only on a cache miss: the class comes from loadClass with arguments
                // computed from platform calls, and the method must take a single ErrorBio
                // parameter.
                if (method == null) {
                    method = (ListenerReflection.loadClass(
                        1108 - (ViewConfiguration.getScrollBarSize() shr 8),
                        43 - android.os.Process.getGidForName(""),
                        TextUtils.getTrimmedLength("").toChar()
                    ) as Class<*>).getMethod("", com.privora.acessobio_android.services.dto.ErrorBio::class.java)
                    cache[658306906] = method
                }
                // Reports the error through the owner's callback looked up by reflection
                (method as Method).invoke(owner, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps anything the target throws in InvocationTargetException, so
                // rethrowing the cause hands the caller the original exception; an exception
                // without a cause, such as IllegalArgumentException when owner is not an instance
                // of the loaded class, is rethrown unchanged.
                throw e.cause ?: e
            }
        }
        // valid stays false on the null path, so whenever an error is reported and invoke returns
        // normally, the result is false.
        return valid
    }

    // Decodes a string from the shared character table, driven by the mask bytes and the offsets in keys
    private fun decodeCharTable(text: String?, keys: IntArray, reverse: Boolean, out: Array<Any?>) {
        val step = cipherAlt + 81
        cipherSelector = step % 128
        if (step % 2 == 0) {
            // text supplies one selector byte for each output position; a null text skips the
            // mixing pass entirely and keeps the plain slice.
            val bytes = if (text != null) text.toByteArray(charset("")) else null
            // Geolocation is used here only as a mutable holder for the loop index, so the
            // reflective helper at the bottom of the mixing loop can update it.
            val holder = Geolocation()
            // keys must hold at least four entries: the start offset in the table, the output
            // length, the character shift and the rotation amount.
            val offset = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = cipherCharset
            // When the table exists, each character first goes through a one-argument helper,
            // producing a transformed copy; cipherCharset itself is left untouched, so this pass
            // repeats on every call.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val loopStep = cipherAlt + 7
                    cipherSelector = loopStep % 128
                    val source = table[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(source.code)
                        @Suppress("UNCHECKED_CAST")
                        val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                        var method = cache[-741071399]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            // The class is picked through loadClass from three values computed by
                            // platform calls, and the method is then resolved by name on it and
                            // cached under its key.
                            val classId = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1847
                            val classKey = TextUtils.getTrimmedLength("").toChar()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val clazz = CipherReflection.loadClass(
                                classId,
                                classKey,
                                java.lang.Long.signum(packedPositionForChild) + 47
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val indexSeed = lengthSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            // With lengthSeed 0, decodeName produces a one-character name; across
                            // all the lookups in this object, only valueSeed differs.
                            decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0x38).toShort(), nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        // The helper is static, so invoke gets null as the receiver, and its
                        // result must be a Char or the cast fails.
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length characters starting at offset; offset + length must not exceed the
            // table size or arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                // The index lives in holder rather than in a local variable so that the advancing
                // helper at the bottom of the loop can move it.
                holder.index = 0
                // previous carries the last output character, starting at zero, so each position
                // depends on the output of the one before it.
                var previous = '\u0000'
                while (true) {
                    val pos = holder.index
                    if (pos >= length) {
                        chars = mixed
                        break
                    }
                    val loopStep = cipherAlt + 69
                    cipherSelector = loopStep % 128
                    // A selector byte of 1 sends the character through one two-argument helper,
                    // and any other byte through a different one; both helpers take the current
                    // slice character and the previous output character.
                    if (bytes[pos] == 1.toByte()) {
                        val current = chars[pos]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            @Suppress("UNCHECKED_CAST")
                            val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                            var method = cache[-1630594109]
                            if (method == null) {
                                val clazz = CipherReflection.loadClass(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 654,
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 58
                                ) as Class<*>
                                val lengthSeed: Byte = 0
                                val indexSeed = lengthSeed
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0x36).toShort(), nameOut)
                                val name = nameOut[0] as String
                                method = clazz.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1630594109] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[pos] = value
                        val nextStep = cipherSelector + 121
                        cipherAlt = nextStep % 128
                    } else {
                        val current = chars[pos]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            @Suppress("UNCHECKED_CAST")
                            val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                            var method = cache[637854715]
                            if (method == null) {
                                val clazz = CipherReflection.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 1930,
                                    (53091 - Color.blue(0)).toChar(),
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 40
                                ) as Class<*>
                                val lengthSeed: Byte = 0
                                val indexSeed = lengthSeed
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(lengthSeed.toShort(), indexSeed, indexSeed.toShort(), nameOut)
                                val name = nameOut[0] as String
                                method = clazz.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[637854715] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[pos] = value
                    }
                    // Read back through holder.index, which is the position that was just written.
                    previous = mixed[holder.index]
                    try {
                        // holder is passed as both arguments, and this call is the only thing that
                        // changes holder.index inside the loop, so it must advance the index for
                        // the loop to end at length.
                        val args = arrayOf<Any?>(holder, holder)
                        @Suppress("UNCHECKED_CAST")
                        val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                        var method = cache[-1724945334]
                        if (method == null) {
                            val classId = 1969 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val classKey = View.combineMeasuredStates(0, 0).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val clazz = CipherReflection.loadClass(
                                classId,
                                classKey,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 36
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val indexSeed = lengthSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0x35).toShort(), nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var index: Int
            // Left-rotates by rotation places: for length 5 and rotation 2, split is 3, the first
            // two characters move to the end and the other three to the front, so abcde becomes
            // cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                index = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                index = 0
            }
            // Reversal is applied after rotation and works on the rotated characters.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    val loopStep = cipherSelector + 3
                    cipherAlt = loopStep % 128
                    if (loopStep % 2 == 0) {
                        reversed[index] = chars[length % index * 1]
                        index = index ushr 0
                        continue
                    }
                    // Mirrors the position: for length 3, index 0 reads index 2, so abc becomes
                    // cba.
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // The shift runs last and subtracts keys[2] from each character, so a shift of 2 turns
            // e into c; a shift of zero or less leaves the characters unchanged.
            if (shift > 0) {
                var pos = 0
                while (true) {
                    holder.index = pos
                    pos = holder.index
                    if (pos >= length) {
                        break
                    }
                    chars[pos] = chars[pos] - keys[2]
                    pos++
                }
            }
            // The result goes back through the one-element out array, not through a return value.
            out[0] = String(chars)
            return
        }
        throw NullPointerException()
    }

    // Decodes a string by mixing the data characters with a key and a mask through reflective helpers
    private fun decodeWithKey(seed: Int, data: String?, maskText: String?, salt: Char, keyText: String?, out: Array<Any?>) {
        // The key, mask and data strings each become a char array; a null input stays null and
        // then fails at the !! below with NullPointerException.
        val keySource: Any?
        if (keyText != null) {
            val step = cipherSelector + 77
            cipherAlt = step % 128
            if ((if (step % 2 == 0) 77 else 71) == 77) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            keySource = keyText.toCharArray()
        } else {
            keySource = keyText
        }
        val keyChars = keySource as CharArray?
        val maskSource: Any?
        if (maskText == null) {
            maskSource = maskText
        } else {
            val step = cipherSelector + 107
            cipherAlt = step % 128
            maskSource = maskText.toCharArray()
        }
        val maskChars = maskSource as CharArray?
        val dataSource: Any?
        if (data != null) {
            val step = cipherAlt + 31
            cipherSelector = step % 128
            if (step % 2 != 0) {
                dataSource = data.toCharArray()
                throw ArithmeticException("/ by zero")
            } else {
                dataSource = data.toCharArray()
            }
        } else {
            dataSource = data
        }
        val dataChars = dataSource as CharArray?
        val state = ErrorBio()
        // Works on copies of mask and key because the loop rewrites both of them as it runs.
        val maskLength = maskChars!!.size
        val mask = CharArray(maskLength)
        val keyLength = keyChars!!.size
        val key = CharArray(keyLength)
        System.arraycopy(maskChars, 0, mask, 0, maskLength)
        System.arraycopy(keyChars, 0, key, 0, keyLength)
        // salt is folded into the first mask character and seed is added to the third key
        // character, so the same strings give different output for different seed or salt values;
        // key needs at least three characters.
        mask[0] = (mask[0].code xor salt.code).toChar()
        key[2] = key[2] + seed
        val dataLength = dataChars!!.size
        val result = CharArray(dataLength)
        // state.index drives the loop and is advanced explicitly at the end of each pass; empty
        // data yields an empty string.
        state.index = 0
        while (state.index < dataLength) {
            val first: Int
            val second: Int
            try {
                // Two one-argument helpers read state and return the indexes first and second,
                // which pick key and mask entries below; both must fall within the key and mask
                // lengths.
                val args = arrayOf<Any?>(state)
                @Suppress("UNCHECKED_CAST")
                val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[1654971293]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val clazz = CipherReflection.loadClass(
                        1093 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 13107).toChar(),
                        KeyEvent.normalizeMetaState(0) + 101
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val indexSeed = lengthSeed
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0xc).toShort(), nameOut)
                    method = clazz.getMethod(nameOut[0] as String, Any::class.java)
                    cache[1654971293] = method
                }
                first = (method as Method).invoke(null, *args) as Int
                val secondArgs = arrayOf<Any?>(state)
                var secondMethod = cache[1611408395]
                if (secondMethod == null) {
                    secondMethod = (CipherReflection.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 105,
                        (35617 - KeyEvent.keyCodeFromString("")).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 37
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = secondMethod
                }
                second = (secondMethod as Method).invoke(null, *secondArgs) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // mask[state.index % 4] cycles through the first four mask characters, so mask needs
            // at least four; at index 5 it reads mask[1].
            val product = mask[state.index % 4].code * 32718
            val keyChar = key[first]
            try {
                // This three-argument helper receives state along with the scaled mask value and a
                // key character; state.mixedChar, read further down, reflects state as this call
                // leaves it.
                val args = arrayOf<Any?>(state, product, keyChar.code)
                @Suppress("UNCHECKED_CAST")
                val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[-1984982868]
                if (method == null) {
                    val clazz = CipherReflection.loadClass(
                        1572 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        KeyEvent.keyCodeFromString("") + 50
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val indexSeed = lengthSeed
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0xb).toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = clazz.getMethod(name, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1984982868] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A second helper combines the mask entry at second, scaled the same way, with the key
            // entry at first, and its Char result replaces key[second].
            val secondProduct = mask[second].code * 32718
            val secondKeyChar = key[first]
            val mixed: Char
            try {
                val args = arrayOf<Any?>(secondProduct, secondKeyChar.code)
                @Suppress("UNCHECKED_CAST")
                val cache = CipherReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[-926706974]
                if (method == null) {
                    val clazz = CipherReflection.loadClass(
                        412 - TextUtils.indexOf("", "", 0),
                        Color.argb(0, 0, 0, 0).toChar(),
                        44 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val indexSeed = lengthSeed
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(lengthSeed.toShort(), indexSeed, (indexSeed.toInt() or 0xd).toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = clazz.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-926706974] = method
                }
                mixed = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Because key and mask entries are rewritten at each step, every output character
            // depends on all earlier steps, so the characters cannot be produced out of order.
            key[second] = mixed
            mask[second] = state.mixedChar
            val maskChar = mask[second]
            val pos = state.index
            // The output character is the data character xored with the current mask entry and
            // with values derived from the three constants set by initCipherState; the Long result
            // is cut back to a Char.
            result[pos] = ((maskChar.code xor dataChars[pos].code).toLong()
                    xor (cipherMagic xor 0xAAEE161311E04868uL.toLong())
                    xor (cipherXor.toLong() xor 0xAAEE161311E04868uL.toLong()).toInt().toLong()
                    xor (cipherMask.code.toLong() xor 0xAAEE161311E04868uL.toLong()).toInt().toChar().code.toLong())
                .toInt().toChar()
            state.index = pos + 1
        }
        // The result goes back through the one-element out array.
        out[0] = String(result)
    }

    /**
     * Returns true only when none of the Build property tests matches; any match, or a bootloader
     * that does contain its decoded string, leads to the shared failure report and a false result.
     */
    @JvmStatic
    fun checkDevice(owner: LifecycleOwner): Boolean {
        // return@check leaves only this block, so each match falls through to the failure path
        // after it, while return true exits the whole method.
        run check@{
            val brand = Build.BRAND
            val brandOut = arrayOfNulls<Any>(1)
            decodeCharTable("", intArrayOf(), false, brandOut)
            // Brand and device must both start with their decoded prefixes for this pair to count
            // as a match, and a brand match alone moves on to the fingerprint tests; intern
            // returns the pooled copy, and startsWith and contains compare content, so interning
            // does not change any outcome.
            if (brand.startsWith((brandOut[0] as String).intern())) {
                val device = Build.DEVICE
                val deviceOut = arrayOfNulls<Any>(1)
                decodeCharTable("", intArrayOf(), false, deviceOut)
                if (device.startsWith((deviceOut[0] as String).intern())) {
                    return@check
                }
            }
            // The fingerprint is tried against two separate decoded prefixes.
            val fingerprint = Build.FINGERPRINT
            val fingerprintOut = arrayOfNulls<Any>(1)
            decodeCharTable("", intArrayOf(), false, fingerprintOut)
            if (fingerprint.startsWith((fingerprintOut[0] as String).intern())) {
                return@check
            }
            val fingerprintOut2 = arrayOfNulls<Any>(1)
            decodeCharTable("", intArrayOf(), false, fingerprintOut2)
            if (fingerprint.startsWith((fingerprintOut2[0] as String).intern())) {
                return@check
            }

            // Hardware is tested with contains against four decoded strings and with one exact
            // match through equals.
            val hardware = Build.HARDWARE
            val hardwareSeed = KeyEvent.getModifierMetaStateMask().toByte() + 1
            val hardwareSalt = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val hardwareOut = arrayOfNulls<Any>(1)
            // The seed and salt come from platform calls and feed the key and mask adjustments
            // made at the start of decodeWithKey.
            decodeWithKey(hardwareSeed, "", "", hardwareSalt, "", hardwareOut)
            if (hardware.contains((hardwareOut[0] as String).intern())) {
                return@check
            }
            val hardwareOut2 = arrayOfNulls<Any>(1)
            decodeCharTable("", intArrayOf(), true, hardwareOut2)
            if (hardware.contains((hardwareOut2[0] as String).intern())) {
                return@check
            }
            val hardwareSeed3 = android.os.Process.myTid() shr 22
            val hardwareSalt3 = (java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 16738).toChar()
            val hardwareOut3 = arrayOfNulls<Any>(1)
            decodeWithKey(hardwareSeed3, "", "", hardwareSalt3, "", hardwareOut3)
            if (hardware == (hardwareOut3[0] as String).intern()) {
                return@check
            }
            val hardwareStep = flowCounter + 41
            flowState = hardwareStep % 128
            val hardwareSeed4 = -2049513685 - KeyEvent.keyCodeFromString("")
            val hardwareSalt4 = (20354 - TextUtils.indexOf("", '0', 0, 0)).toChar()
            val hardwareOut4 = arrayOfNulls<Any>(1)
            decodeWithKey(hardwareSeed4, "", "", hardwareSalt4, "", hardwareOut4)
            if (hardware.contains((hardwareOut4[0] as String).intern())) {
                return@check
            }

            val model = Build.MODEL
            val modelSeed = ViewConfiguration.getTapTimeout() shr 16
            val modelSalt = (-1 - TextUtils.indexOf("", '0')).toChar()
            val modelOut = arrayOfNulls<Any>(1)
            decodeWithKey(modelSeed, "", "", modelSalt, "", modelOut)
            if (model.contains((modelOut[0] as String).intern())) {
                return@check
            }
            val modelStep = flowState + 69
            flowCounter = modelStep % 128
            // Both branches test the model with contains against a table-decoded string; they
            // differ only in whether that string is reversed.
            if (modelStep % 2 != 0) {
                val modelOut2 = arrayOfNulls<Any>(1)
                decodeCharTable("", intArrayOf(), false, modelOut2)
                if (model.contains((modelOut2[0] as String).intern())) {
                    return@check
                }
            } else {
                val modelOut2 = arrayOfNulls<Any>(1)
                decodeCharTable("", intArrayOf(), true, modelOut2)
                if (model.contains((modelOut2[0] as String).intern())) {
                    return@check
                }
            }
            val pointLength = PointF.length(0.0f, 0.0f)
            val modelSeed3 = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 713215528
            val maxVolume = AudioTrack.getMaxVolume()
            val modelSalt3 = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
            val modelOut3 = arrayOfNulls<Any>(1)
            decodeWithKey(modelSeed3, "", "", modelSalt3, "", modelOut3)
            if (model.contains((modelOut3[0] as String).intern())) {
                return@check
            }
            val modelSeed4 = java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 1597399287
            val modelSalt4 = (java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toChar()
            val modelOut4 = arrayOfNulls<Any>(1)
            decodeWithKey(modelSeed4, "", "", modelSalt4, "", modelOut4)
            if (model.contains((modelOut4[0] as String).intern())) {
                return@check
            }

            val manufacturerStep = flowState + 75
            flowCounter = manufacturerStep % 128
            // The two branches are identical, so the manufacturer test gives the same result
            // whatever the parity.
            if (manufacturerStep % 2 != 0) {
                val manufacturer = Build.MANUFACTURER
                val manufacturerSeed = KeyEvent.keyCodeFromString("")
                val manufacturerSalt = TextUtils.getCapsMode("", 0, 0).toChar()
                val manufacturerOut = arrayOfNulls<Any>(1)
                decodeWithKey(manufacturerSeed, "", "", manufacturerSalt, "", manufacturerOut)
                if (manufacturer.contains((manufacturerOut[0] as String).intern())) {
                    return@check
                }
            } else {
                val manufacturer = Build.MANUFACTURER
                val manufacturerSeed = KeyEvent.keyCodeFromString("")
                val manufacturerSalt = TextUtils.getCapsMode("", 0, 0).toChar()
                val manufacturerOut = arrayOfNulls<Any>(1)
                decodeWithKey(manufacturerSeed, "", "", manufacturerSalt, "", manufacturerOut)
                if (manufacturer.contains((manufacturerOut[0] as String).intern())) {
                    return@check
                }
            }

            // The product is tested with contains against eight decoded strings, some from each
            // decoder.
            val product = Build.PRODUCT
            val productSeed = ViewConfiguration.getScrollBarSize() shr 8
            val productSalt = (ViewConfiguration.getTapTimeout() shr 16).toChar()
            val productOut = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed, "", "", productSalt, "", productOut)
            if (product.contains((productOut[0] as String).intern())) {
                return@check
            }
            val productSeed2 = java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) - 1
            val productSalt2 = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
            val productOut2 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed2, "", "", productSalt2, "", productOut2)
            if (product.contains((productOut2[0] as String).intern())) {
                return@check
            }
            val complexToFloat = TypedValue.complexToFloat(0)
            val productSeed3 = 1113591471 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            val productSalt3 = (500 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
            val productOut3 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed3, "", "", productSalt3, "", productOut3)
            if (product.contains((productOut3[0] as String).intern())) {
                return@check
            }
            val productOut4 = arrayOfNulls<Any>(1)
            decodeCharTable("", intArrayOf(), false, productOut4)
            if (product.contains((productOut4[0] as String).intern())) {
                return@check
            }
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val productSeed5 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 804319112
            val productSalt5 = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val productOut5 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed5, "", "", productSalt5, "", productOut5)
            if (product.contains((productOut5[0] as String).intern())) {
                return@check
            }
            val productSeed6 = TextUtils.indexOf("", "")
            val productSalt6 = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
            val productOut6 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed6, "", "", productSalt6, "", productOut6)
            if (product.contains((productOut6[0] as String).intern())) {
                return@check
            }
            val productSeed7 = 1005563481 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val productSalt7 = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
            val productOut7 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed7, "", "", productSalt7, "", productOut7)
            if (product.contains((productOut7[0] as String).intern())) {
                return@check
            }
            val productStep = flowState + 97
            flowCounter = productStep % 128
            val productSeed8 = -2049513685 - (ViewConfiguration.getScrollBarSize() shr 8)
            val productSalt8 = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 20355).toChar()
            val productOut8 = arrayOfNulls<Any>(1)
            decodeWithKey(productSeed8, "", "", productSalt8, "", productOut8)
            if (product.contains((productOut8[0] as String).intern())) {
                return@check
            }

            // The board gets a single contains test.
            val board = Build.BOARD
            val boardSeed = -2049513685 - Color.alpha(0)
            val boardSalt = (20355 - KeyEvent.normalizeMetaState(0)).toChar()
            val boardOut = arrayOfNulls<Any>(1)
            decodeWithKey(boardSeed, "", "", boardSalt, "", boardOut)
            if (board.contains((boardOut[0] as String).intern())) {
                return@check
            }

            val bootloader = Build.BOOTLOADER
            val bootloaderSeed = android.os.Process.getGidForName("") - 2049513684
            val bootloaderSalt = (ImageFormat.getBitsPerPixel(0) + 20356).toChar()
            val bootloaderOut = arrayOfNulls<Any>(1)
            decodeWithKey(bootloaderSeed, "", "", bootloaderSalt, "", bootloaderOut)
            // The last test is inverted: a bootloader without the decoded string ends the method
            // with true, while one that contains it falls out of the block to the failure report.
            if (!bootloader.contains((bootloaderOut[0] as String).intern())) {
                return true
            }
        }
        // Failure path shared by all device tests: it sends deviceCheckFailed to the owner through
        // the cached callback and returns false.
        val error = UnicoCheckCameraImplprepareSelfieCamera3.deviceCheckFailed
        val bio = com.privora.acessobio_android.services.dto.ErrorBio(error.getEncodedData(), error.getDecodeKey())
        try {
            val args = arrayOf<Any?>(bio)
            @Suppress("UNCHECKED_CAST")
            val cache = ListenerReflection.methodCache as MutableMap<Any?, Any?>
            var method = cache[658306906]
            if (method == null) {
                method = (ListenerReflection.loadClass(
                    android.os.Process.getGidForName("") + 1109,
                    (KeyEvent.getMaxKeyCode() shr 16) + 44,
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                ) as Class<*>).getMethod("", com.privora.acessobio_android.services.dto.ErrorBio::class.java)
                cache[658306906] = method
            }
            (method as Method).invoke(owner, *args)
            // Reached only after invoke returns normally.
            return false
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Unpacks a selfie and an owner from args, so args must hold at least two elements; the result
     * is returned boxed as Any.
     */
    @JvmStatic
    fun checkSelfieImpl(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
        var valid = false
        val selfie = args[0] as iAcessoBioSelfie?
        val owner = args[1]
        val step = flowCounter + 13
        flowState = step % 128
        // owner is checked first, so a null owner throws IllegalStateException even when a selfie
        // is present.
        checkNotNull(owner)
        // A null selfie reports selfieMissing to the owner and returns false; any non-null selfie
        // is accepted without further inspection.
        if (selfie == null) {
            val error = UnicoCheckCameraImplprepareSelfieCamera3.selfieMissing
            val bio = com.privora.acessobio_android.services.dto.ErrorBio(error.getEncodedData(), error.getDecodeKey())
            try {
                val invokeArgs = arrayOf<Any?>(bio)
                @Suppress("UNCHECKED_CAST")
                val cache = ListenerReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[658306906]
                if (method == null) {
                    method = (ListenerReflection.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 1109,
                        (android.os.Process.myPid() shr 22) + 44,
                        ExpandableListView.getPackedPositionType(0L).toChar()
                    ) as Class<*>).getMethod("", com.privora.acessobio_android.services.dto.ErrorBio::class.java)
                    cache[658306906] = method
                }
                (method as Method).invoke(owner, *invokeArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = flowCounter + 21
            flowState = next % 128
        } else {
            valid = true
        }
        // Boxed as Any here; checkSelfie casts it back to Boolean.
        return valid
    }

    /**
     * A null document reports documentMissing to the owner and yields false; a non-null document
     * yields true without inspection.
     */
    @JvmStatic
    fun checkDocument(document: iAcessoBioDocument?, owner: LifecycleOwner): Boolean {
        val valid: Boolean
        if (document == null) {
            val error = UnicoCheckCameraImplprepareSelfieCamera3.documentMissing
            val bio = com.privora.acessobio_android.services.dto.ErrorBio(error.getEncodedData(), error.getDecodeKey())
            try {
                val args = arrayOf<Any?>(bio)
                @Suppress("UNCHECKED_CAST")
                val cache = ListenerReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[658306906]
                if (method == null) {
                    // loadClass arguments are computed from platform calls, as in the other
                    // reporting paths, and the result is stored under the shared key.
                    val classId = 1108 - TextUtils.getTrimmedLength("")
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ListenerReflection.loadClass(
                        classId,
                        45 - java.lang.Long.signum(elapsedRealtimeNanos),
                        (-1 - TextUtils.indexOf("", '0')).toChar()
                    ) as Class<*>).getMethod("", com.privora.acessobio_android.services.dto.ErrorBio::class.java)
                    cache[658306906] = method
                }
                (method as Method).invoke(owner, *args)
                valid = false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val next = flowState + 73
            flowCounter = next % 128
            valid = true
        }
        val step = flowState + 91
        flowCounter = step % 128
        if (step % 2 == 0) {
            return valid
        }
        throw NullPointerException()
    }

    /**
     * Decodes the permission name with decodeWithKey and asks ContextCompat whether that
     * permission is granted to the context's app.
     */
    @JvmStatic
    fun checkPermission(context: Context, owner: LifecycleOwner): Boolean {
        val permissionSeed = 1271094884 - Color.alpha(0)
        val permissionSalt = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
        val permissionOut = arrayOfNulls<Any>(1)
        decodeWithKey(permissionSeed, "", "", permissionSalt, "", permissionOut)
        val granted: Boolean
        // Only PERMISSION_GRANTED counts; a denied result reports permissionDenied through the
        // owner's callback and yields false.
        if (ContextCompat.checkSelfPermission(context, (permissionOut[0] as String).intern()) == PackageManager.PERMISSION_GRANTED) {
            granted = true
        } else {
            val error = UnicoCheckCameraImplprepareSelfieCamera3.permissionDenied
            val bio = com.privora.acessobio_android.services.dto.ErrorBio(error.getEncodedData(), error.getDecodeKey())
            try {
                val args = arrayOf<Any?>(bio)
                @Suppress("UNCHECKED_CAST")
                val cache = ListenerReflection.methodCache as MutableMap<Any?, Any?>
                var method = cache[658306906]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (ListenerReflection.loadClass(
                        1109 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        View.resolveSizeAndState(0, 0, 0) + 44,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    ) as Class<*>).getMethod("", com.privora.acessobio_android.services.dto.ErrorBio::class.java)
                    cache[658306906] = method
                }
                (method as Method).invoke(owner, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = flowCounter + 119
            flowState = next % 128
            granted = false
        }
        val step = flowCounter + 111
        flowState = step % 128
        if (step % 2 != 0) {
            return granted
        }
        throw NullPointerException()
    }

    /**
     * Packs the selfie and owner into an array for checkSelfieImpl and casts the boxed result back
     * to Boolean.
     */
    @JvmStatic
    fun checkSelfie(selfie: iAcessoBioSelfie?, owner: LifecycleOwner): Boolean {
        return checkSelfieImpl(arrayOf<Any?>(selfie, owner), -1370098162, 1370098162, System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * Always returns true; the only effect is the counter update.
     */
    @JvmStatic
    fun checkOwner(owner: LifecycleOwner): Boolean {
        val step = flowCounter + 43
        flowState = step % 128
        return true
    }

    // Builds a short string from the decode table, one byte per character
    private fun decodeName(lengthSeed: Short, indexSeed: Byte, valueSeed: Short, out: Array<Any?>) {
        // value starts as 122 minus valueSeed and becomes the first byte; each later byte
        // subtracts the next table entry from the running value.
        var value = 122 - valueSeed
        val table = decodeTable
        // With lengthSeed 0, as in every call in this object, length is 1 and last is 0, so the
        // loop writes one byte and returns before reading the table.
        val length = 1 - lengthSeed * 3
        // index starts at 3 for an indexSeed of 0 and is incremented before each table read.
        var index = 3 - indexSeed * 4
        val bytes = ByteArray(length)
        var pos = -1
        val last = length - 1
        // When decodeTable is null, value is shifted by minus last; for a one-byte name last is 0,
        // so nothing changes.
        if (table == null) {
            pos = -1
            value = -last + value
        }
        while (true) {
            pos++
            index++
            bytes[pos] = value.toByte()
            if (pos == last) {
                // ISO-8859-1 maps each byte to the char with the same unsigned code, 0 to 255, so
                // no byte is lost in the conversion.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = -table!![index] + value
        }
    }

    /**
     * Sets decodeTable, which decodeName reads, and cipherKey; the object's init block calls this
     * before anything else.
     */
    @JvmStatic
    fun initDecodeTable() {
        decodeTable = byteArrayOf()
        cipherKey = 96
    }
}
