/*
 * Reads fifteen ints from an Android Bundle into a ThemeColors, and every Bundle key is built at
 * run time by one of two decoders in this object. decryptString builds a string one char at a
 * time, each char derived from the previous one and a masked table entry, with its length and
 * start index coming from reflectively invoked helpers. decryptIntString runs pairs of ints
 * through sixteen keyed rounds and emits four chars per pair. Both find their helpers in
 * ReflectionCache.methods by numeric id and return their result in slot 0 of a caller array. All
 * state sits in unsynchronized private fields.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

object UnicoCheckCameraImplprepareDocumentCamera3 {
    /**
     * Each use widens a value to Long, XORs it with MASK and then narrows it back with toInt,
     * toByte or toShort, so only the low 32, 8 or 16 bits of MASK affect the result.
     */
    private const val MASK = 0x4d8aeaa8b91b82eeL
    /**
     * counterA and counterB are updated in turn, each set to the other plus a constant, mod 128,
     * so both stay in 0..127 while they start non-negative. The parity of the sum before the mod
     * picks branches in both decoders. Example: counterB 1 plus 113 gives 114, so counterA becomes
     * 114.
     */
    private var counterA = 0
    /**
     * Written only by fromBundle, as (askCounter + 53) % 128.
     */
    private var requestCode = 0
    /**
     * Nothing here assigns it, so fromBundle always sees its starting value 1.
     */
    private var askCounter = 1
    /**
     * Its masked low 32 bits are added to offsets in decryptString, and its raw value is the
     * second argument to the position helper.
     */
    private var userClosedKey = -1022082014
    /**
     * Passed raw with lengthKey to the length helper. Its masked value is added to the table entry
     * whenever the length is read from a table.
     */
    private var sessionKey = -1189379343
    /**
     * Passed unchanged as the third argument to the helper that seeds the first char in
     * decryptString.
     */
    private var listenerKey = 1218449887
    /**
     * Declared null but replaced during object initialisation, because the init block below runs
     * after these initialisers. buildName subtracts its entries, and decryptString passes its
     * first element to buildName.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Byte table that decryptString walks downward from startdef.index. When it is null,
     * encodedShorts is used instead.
     */
    private var encodedBytes: ByteArray? = ByteArray(0)
    /**
     * Short table that decryptString falls back to when encodedBytes is null. Each entry is masked
     * with the low 16 bits of MASK.
     */
    private var encodedShorts: ShortArray? = null
    /**
     * Source of the round keys in decryptIntString. Each entry is mapped through the helper cached
     * under -420434226. The block loop reads indices 0 through 17, so a mapped array shorter than
     * 18 throws once a block is processed.
     */
    private var cipherKeys: IntArray? = IntArray(0)
    private var counterB = 1
    private var asked = 0

    /**
     * Runs once, on first access to the object and after the property initialisers, so the values
     * set by initTables override the declared ones.
     */
    init {
        initTables()
    }

    @JvmStatic
    fun initTables() {
        keyBytes = ByteArray(0)
        asked = 188
    }

    // Reflective lookups are cached in ReflectionCache.methods by id; a failing call rethrows its cause.
    private fun decryptString(i: Int, b: Byte, offset: Int, s: Short, lengthKey: Int, objArr: Array<Any?>) {
        // startdef is the decoding cursor: the table index, the char count, and the previous and
        // current chars. The seeding helper receives it, and whatever it leaves in current becomes
        // the first char.
        val startdef = StringDecoderState()
        val sb = StringBuilder()
        val session = sessionKey
        // The (Int, Int) -> Int helper maps lengthKey and sessionKey to the string length. A
        // result of -1 switches to reading the length from a table.
        var length = try {
            val cMethod = ReflectionCache.methods
            // On a cache miss, the class is loaded from three computed arguments and the method
            // name comes from buildName. The Method is stored under the same id, so later calls
            // skip the lookup.
            var pUpstreamProvider = cMethod[-1125839853]
            if (pUpstreamProvider == null) {
                val cls = ReflectionCache.loadClass(
                    (ViewConfiguration.getTapTimeout() shr 16) + 778,
                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                    67 - ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildName(keyBytes!![0].toInt(), 0, 0, name)
                pUpstreamProvider = cls.getMethod(
                    name[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cMethod[-1125839853] = pUpstreamProvider
            }
            (pUpstreamProvider as Method).invoke(null, lengthKey, session) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps the target's exception in InvocationTargetException. Rethrowing
            // the cause surfaces the real exception, and the wrapper is thrown only when it has no
            // cause.
            throw e.cause ?: e
        }
        val encoded: Boolean
        // The -1 case also adds 1 to the start index computed below, through the encoded flag.
        if (length == -1) {
            val step = counterB + 113
            counterA = step % 128
            encoded = true
        } else {
            encoded = false
        }
        if (encoded) {
            var bytes = encodedBytes
            if (bytes != null) {
                val step = counterA + 51
                counterB = step % 128
                val size = bytes.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val value = bytes[index]
                    // Each byte is passed as an Int to the one-argument helper cached under
                    // 1596591555. Its result must be a Byte, or the cast throws
                    // ClassCastException.
                    val converted = try {
                        val cMethod = ReflectionCache.methods
                        var method = cMethod[1596591555]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                MotionEvent.axisFromString("") + 1930,
                                (53092 - ViewConfiguration.getZoomControlsTimeout()
                                    .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toChar(),
                                40 - Color.blue(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cMethod[1596591555] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = converted
                }
                bytes = decoded
            }
            // bytes is null here only when encodedBytes was null, because the mapping otherwise
            // always produces an array.
            if (bytes == null) {
                // The short at offset plus masked userClosedKey is XOR-masked and narrowed to 16
                // bits. The masked sessionKey is then added and the sum narrowed again, so length
                // lands in -32768..32767.
                length = (((encodedShorts!![offset + (userClosedKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                    .toInt().toShort().toInt() + (sessionKey.toLong() xor MASK).toInt()).toShort()).toInt()
            } else {
                val staticBytes = encodedBytes
                val userKey = userClosedKey
                // This uses the same helper and cache id as the length lookup, but takes offset
                // and userClosedKey, and returns the table position of the length byte.
                val position = try {
                    val cMethod = ReflectionCache.methods
                    var method = cMethod[-1125839853]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            826 - AndroidCharacter.getMirror('0').code,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            66 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(keyBytes!![0].toInt(), 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cMethod[-1125839853] = method
                    }
                    (method as Method).invoke(null, offset, userKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Narrowing to Byte keeps length in -128..127. A result of zero or below skips the
                // char loop entirely.
                length = (((staticBytes!![position].toLong() xor MASK).toInt().toByte().toInt()
                    + (sessionKey.toLong() xor MASK).toInt()).toByte()).toInt()
            }
        }
        // When length is not positive, sb is returned as it is.
        if (length > 0) {
            // This is the start index for the downward walk: offset + length - 2, plus the masked
            // userClosedKey, plus 1 when the length came from a table.
            startdef.index = offset + length - 2 + (userClosedKey.toLong() xor MASK).toInt() + (if (encoded) 1 else 0)
            val listener = listenerKey
            // The helper cached under 1493736226 receives the cursor, i, listenerKey and sb. Its
            // return value is cast to StringBuilder and gets startdef.current appended, so the
            // helper fixes the first char through the cursor.
            val first = try {
                val cMethod = ReflectionCache.methods
                var method = cMethod[1493736226]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1033 - View.resolveSizeAndState(0, 0, 0),
                        (((Process.getThreadPriority(0) + 20) shr 6) + 35043).toChar(),
                        60 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(2, 0, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cMethod[1493736226] = method
                }
                (method as Method).invoke(null, startdef, i, listener, sb)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (first as StringBuilder).append(startdef.current)
            // previous holds the code of the last emitted char. Each later char is built as an
            // offset from it.
            startdef.previous = startdef.current.code
            // This mapping again changes only the local copy. Afterwards only whether it is null
            // matters, because the loop reads encodedBytes directly.
            var bytes = encodedBytes
            if (bytes != null) {
                val step = counterB + 27
                counterA = step % 128
                val size = bytes.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                }
                val step2 = counterA + 115
                counterB = step2 % 128
                bytes = decoded
            }
            val hasBytes: Boolean
            // hasBytes is decided once per string, so all chars come from the byte table or all
            // from the short table.
            if (bytes != null) {
                val step = counterB + 91
                counterA = step % 128
                hasBytes = true
            } else {
                hasBytes = false
            }
            // count starts at 1 because the first char is already in sb. The loop adds length - 1
            // more chars, for length chars in total.
            startdef.count = 1
            while (startdef.count < length) {
                if (hasBytes) {
                    val step = counterA + 109
                    counterB = step % 128
                    val c: Char
                    // Each char picks its branch by the parity of counterA + 109, and counterB is
                    // updated every time.
                    if (step % 2 == 0) {
                        val index = startdef.index
                        startdef.index = index / 1
                        val key = (encodedBytes!![index].toLong() or MASK).toInt().toByte()
                        c = (startdef.previous shr ((key / s).toByte().toInt() xor b.toInt())).toChar()
                    } else {
                        // The byte at index is read, then index moves down by one. The byte is
                        // masked, s is added, the sum is narrowed to a byte and XORed with b, and
                        // the result is added to previous. Example: previous 100, narrowed sum 5,
                        // b 0 gives char code 105.
                        val key = (encodedBytes!![startdef.index--].toLong() xor MASK).toInt().toByte()
                        c = (startdef.previous + ((key + s).toByte().toInt() xor b.toInt())).toChar()
                    }
                    startdef.current = c
                } else {
                    // This follows the same scheme as the byte path but narrows to 16 bits and has
                    // no parity branch.
                    val key3 = (encodedShorts!![startdef.index--].toLong() xor MASK).toInt().toShort()
                    startdef.current = (startdef.previous + ((key3 + s).toShort().toInt() xor b.toInt())).toChar()
                }
                sb.append(startdef.current)
                startdef.previous = startdef.current.code
                startdef.count++
            }
        }
        // Callers receive the decoded string through slot 0, because this method returns nothing.
        objArr[0] = sb.toString()
    }

    @JvmStatic
    fun fromBundle(bundle: Bundle): ThemeColors {
        // Each of the fifteen reads follows the same steps: decode a key into a one-element array,
        // intern it, then read the int. Bundle.getInt gives 0 for an absent key, so a missing
        // entry becomes 0 instead of throwing.
        val firstKey = arrayOfNulls<Any>(1)
        // Each argument combines a platform call on fixed inputs with a constant. Example:
        // Color.green(0) is 0, so i is 239365426, and View.resolveSize(0, 0) is 0, so lengthKey is
        // -16.
        decryptString(
            Color.green(0) + 239365426,
            TextUtils.indexOf("", "", 0).toByte(),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 2047854284,
            (Process.myTid() shr 22).toShort(),
            -16 - View.resolveSize(0, 0),
            firstKey
        )
        // intern returns a pooled String with equal content. Bundle looks keys up by equality, so
        // the int read is the same either way.
        val first = bundle.getInt((firstKey[0] as String).intern())
        val secondKey = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so i works out to 21, the number
        // of chars kept in the result.
        decryptIntString(intArrayOf(), -16777195 - Color.rgb(0, 0, 0), secondKey)
        val second = bundle.getInt((secondKey[0] as String).intern())
        val thirdKey = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 239365426,
            View.MeasureSpec.getMode(0).toByte(),
            -2047854270 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 },
            View.getDefaultSize(0, 0).toShort(),
            Drawable.resolveOpacity(0, 0) - 12,
            thirdKey
        )
        val third = bundle.getInt((thirdKey[0] as String).intern())
        val fourthKey = arrayOfNulls<Any>(1)
        // PointF.length(0f, 0f) is 0, so the sign term is 0 and i is 22.
        decryptIntString(
            intArrayOf(),
            22 - PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            fourthKey
        )
        val fourth = bundle.getInt((fourthKey[0] as String).intern())
        val fifthKey = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.getOffsetAfter("", 0) + 239365426,
            (KeyEvent.getMaxKeyCode() shr 16).toByte(),
            -2047854252 - CdmaCellLocation.convertQuartSecToDecDegrees(0)
                .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 },
            (1 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toShort(),
            -17 - TextUtils.indexOf("", '0', 0, 0),
            fifthKey
        )
        val fifth = bundle.getInt((fifthKey[0] as String).intern())
        val sixthKey = arrayOfNulls<Any>(1)
        decryptIntString(
            intArrayOf(),
            16 - PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            sixthKey
        )
        val sixth = bundle.getInt((sixthKey[0] as String).intern())
        val seventhKey = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 239365426,
            (ViewConfiguration.getTapTimeout() shr 16).toByte(),
            ViewConfiguration.getGlobalActionKeyTimeout()
                .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 2047854239,
            (1 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toShort(),
            AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } - 6,
            seventhKey
        )
        val seventh = bundle.getInt((seventhKey[0] as String).intern())
        val eighthKey = arrayOfNulls<Any>(1)
        decryptIntString(
            intArrayOf(),
            PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 19,
            eighthKey
        )
        val eighth = bundle.getInt((eighthKey[0] as String).intern())
        val ninthKey = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", "", 0) + 239365426,
            TypedValue.complexToFraction(0, 0.0f, 0.0f)
                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }.toByte(),
            -2047854214 - Color.red(0),
            (1 - SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toShort(),
            TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            ninthKey
        )
        val ninth = bundle.getInt((ninthKey[0] as String).intern())
        val tenthKey = arrayOfNulls<Any>(1)
        decryptString(
            ImageFormat.getBitsPerPixel(0) + 239365427,
            (SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 1).toByte(),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 2047854184,
            (Process.myPid() shr 22).toShort(),
            CdmaCellLocation.convertQuartSecToDecDegrees(0)
                .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } - 6,
            tenthKey
        )
        val tenth = bundle.getInt((tenthKey[0] as String).intern())
        val eleventhKey = arrayOfNulls<Any>(1)
        decryptString(
            239365427 - SystemClock.currentThreadTimeMillis()
                .let { if (it < -1L) -1 else if (it == -1L) 0 else 1 },
            TextUtils.getOffsetBefore("", 0).toByte(),
            View.combineMeasuredStates(0, 0) - 2047854160,
            View.combineMeasuredStates(0, 0).toShort(),
            View.getDefaultSize(0, 0) + 1,
            eleventhKey
        )
        val eleventh = bundle.getInt((eleventhKey[0] as String).intern())
        val twelfthKey = arrayOfNulls<Any>(1)
        decryptString(
            Drawable.resolveOpacity(0, 0) + 239365426,
            KeyEvent.keyCodeFromString("").toByte(),
            -2047854128 - AudioTrack.getMaxVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            (ImageFormat.getBitsPerPixel(0) + 1).toShort(),
            View.combineMeasuredStates(0, 0) - 5,
            twelfthKey
        )
        val twelfth = bundle.getInt((twelfthKey[0] as String).intern())
        val thirteenthKey = arrayOfNulls<Any>(1)
        decryptString(
            239365426 - View.combineMeasuredStates(0, 0),
            Color.green(0).toByte(),
            -2047854104 - ((Process.getThreadPriority(0) + 20) shr 6),
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort(),
            TextUtils.indexOf("", "", 0, 0) - 2,
            thirteenthKey
        )
        val thirteenth = bundle.getInt((thirteenthKey[0] as String).intern())
        val fourteenthKey = arrayOfNulls<Any>(1)
        decryptIntString(intArrayOf(), 22 - TextUtils.indexOf("", '0'), fourteenthKey)
        val fourteenth = bundle.getInt((fourteenthKey[0] as String).intern())
        val fifteenthKey = arrayOfNulls<Any>(1)
        decryptIntString(intArrayOf(), (Process.myTid() shr 22) + 16, fifteenthKey)
        val fifteenth = bundle.getInt((fifteenthKey[0] as String).intern())
        // The fifteen values go to ThemeColors in the order they were read, so each key's position
        // in this sequence decides which constructor parameter it fills.
        val camera = ThemeColors(
            first,
            second,
            third,
            fourth,
            fifth,
            sixth,
            seventh,
            eighth,
            ninth,
            tenth,
            eleventh,
            twelfth,
            thirteenth,
            fourteenth,
            fifteenth
        )
        // With askCounter at 1, step is 54, so requestCode becomes 54 and the branch is skipped
        // because 54 is even.
        val step = askCounter + 53
        requestCode = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return camera
    }

    @JvmStatic
    private fun decryptIntString(iArr: IntArray, i: Int, objArr: Array<Any?>) {
        // intervalStorage carries the two 32-bit halves and the block counter through the whole
        // loop, and it is handed to the round and end-of-block helpers.
        val intervalStorage = BlockDecoderState()
        val block = CharArray(4)
        // chars has two slots per input int, matching the four chars written for each pair of
        // ints.
        val chars = CharArray(iArr.size * 2)
        // First pass over cipherKeys. When counterB + 29 is odd the loop starts at 1, so
        // decoded[0] stays 0.
        var keys = cipherKeys
        if (keys != null) {
            val step = counterB + 29
            counterA = step % 128
            val keyCount: Int
            val decoded: IntArray
            var index: Int
            if (step % 2 != 0) {
                keyCount = keys.size
                decoded = IntArray(keyCount)
                index = 1
            } else {
                keyCount = keys.size
                decoded = IntArray(keyCount)
                index = 0
            }
            // Each key is mapped through the helper cached under -420434226, and counterB is
            // advanced once per entry.
            while (index < keyCount) {
                val key = keys[index]
                val value = try {
                    val cMethod = ReflectionCache.methods
                    var method = cMethod[-420434226]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ViewConfiguration.getZoomControlsTimeout()
                                .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 2998,
                            (59855 - Color.argb(0, 0, 0, 0)).toChar(),
                            ViewConfiguration.getScrollFriction()
                                .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(39, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cMethod[-420434226] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value
                index++
                val step2 = counterA + 67
                counterB = step2 % 128
            }
            keys = decoded
        }
        // Only the size of keys is used, to size expanded. keys!! throws NullPointerException if
        // cipherKeys was null.
        val size = keys!!.size
        val expanded = IntArray(size)
        // Second mapping of cipherKeys. These values, not those from the first pass, fill
        // expanded.
        var source = cipherKeys
        if (source != null) {
            val sourceCount = source.size
            val decoded = IntArray(sourceCount)
            var index = 0
            while (index < sourceCount) {
                val step = counterA + 51
                counterB = step % 128
                if (step % 2 == 0) {
                    val key = source[index]
                    val value = try {
                        val cMethod = ReflectionCache.methods
                        var method = cMethod[-420434226]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2999 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (View.resolveSize(0, 0) + 59855).toChar(),
                                CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 45
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildName(39, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cMethod[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index /= 0
                } else {
                    val key = source[index]
                    val value = try {
                        val cMethod = ReflectionCache.methods
                        var method = cMethod[-420434226]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 3000,
                                (59856 - AudioTrack.getMaxVolume()
                                    .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar(),
                                45 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildName(39, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cMethod[-420434226] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
            }
            source = decoded
        }
        // source and keys both come from cipherKeys, so copying size entries fills expanded
        // completely.
        System.arraycopy(source, 0, expanded, 0, size)
        intervalStorage.counter = 0
        while (intervalStorage.counter < iArr.size) {
            var position = intervalStorage.counter
            val step = counterA + 35
            counterB = step % 128
            // Each int splits into a high and a low 16-bit char, and two consecutive ints form one
            // block, so position + 1 must lie inside iArr.
            val word = iArr[position]
            val high = (word shr 16).toChar()
            block[0] = high
            val low = word.toChar()
            block[1] = low
            val nextHigh = (iArr[position + 1] shr 16).toChar()
            block[2] = nextHigh
            position++
            val nextLow = iArr[position].toChar()
            block[3] = nextLow
            // Recombining the chars gives back the original ints, because each char is below
            // 65536. Example: high 0x0041 and low 0x0042 give 0x00410042.
            intervalStorage.left = (high.code shl 16) + low.code
            intervalStorage.right = (nextHigh.code shl 16) + nextLow.code
            BlockDecoderState.reverseKeys(expanded)
            // Each of the 16 rounds XORs left with its round key, scrambles it, and passes the
            // result to the helper cached under -1131739624. The old right becomes left and the
            // helper's Int becomes right.
            for (round in 0 until 16) {
                val step2 = counterB + 55
                counterA = step2 % 128
                intervalStorage.left = intervalStorage.left xor expanded[round]
                val mixed = BlockDecoderState.scramble(intervalStorage.left)
                val result = try {
                    val cMethod = ReflectionCache.methods
                    var method = cMethod[-1131739624]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 142,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            View.resolveSize(0, 0) + 44
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cMethod[-1131739624] = method
                    }
                    (method as Method).invoke(null, intervalStorage, mixed, intervalStorage, intervalStorage) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                intervalStorage.left = intervalStorage.right
                intervalStorage.right = result
            }
            val left = intervalStorage.left
            val right = intervalStorage.right
            // After the rounds the halves swap and keys 16 and 17 are XORed in, so expanded needs
            // at least 18 entries.
            val newRight = left xor expanded[16]
            intervalStorage.right = newRight
            val newLeft = right xor expanded[17]
            intervalStorage.left = newLeft
            // ushr splits each half without sign extension, and toChar keeps the low 16 bits.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            // reverseKeys runs on the same array once before and once after each block's rounds.
            BlockDecoderState.reverseKeys(expanded)
            val offset = intervalStorage.counter
            // The four chars go to indices offset*2 through offset*2+3, where offset is the
            // counter value at this point.
            chars[offset * 2] = block[0]
            chars[offset * 2 + 1] = block[1]
            chars[offset * 2 + 2] = block[2]
            chars[offset * 2 + 3] = block[3]
            try {
                val cMethod = ReflectionCache.methods
                var method = cMethod[257699308]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        72 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (52498 - Color.argb(0, 0, 0, 0)).toChar(),
                        32 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cMethod[257699308] = method
                }
                (method as Method).invoke(null, intervalStorage, intervalStorage)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result is the first i chars of chars.
        objArr[0] = String(chars, 0, i)
    }

    /**
     * Builds a name of 1 - s*3 chars. The first byte is the low byte of i + 65, reduced by 3 - b*3
     * when keyBytes is null. Each later byte subtracts the next keyBytes entry, starting at index
     * 4 - b*3. With s at 0, as in every call here, size is 1 and the method returns after one
     * write without reading keyBytes.
     */
    private fun buildName(i: Int, s: Short, b: Byte, result: Array<Any?>) {
        var keyIndex = 3 - b * 3
        var encodedString: Int = i + 65
        // Each step of s below zero adds three bytes. Example: s = -1 gives 4.
        val size = 1 - s * 3
        val keys = keyBytes
        val out = ByteArray(size)
        var position = 0
        if (keys == null) {
            encodedString += -keyIndex
        }
        while (true) {
            keyIndex++
            val next = position + 1
            // toByte keeps the low 8 bits of the running value.
            out[position] = encodedString.toByte()
            // The size check comes after the write, so exactly size bytes are filled before the
            // String is built.
            if (next == size) {
                // Each byte becomes the char of its unsigned value (high byte 0).
                result[0] = String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
                return
            }
            // keyIndex is advanced before each read, so the first entry used is at 4 - b*3.
            encodedString += -keys!![keyIndex]
            position = next
        }
    }
}
