/*
 * Supplies capture components on demand. invoke builds a CaptureLoader from a HashEngine,
 * CaptureService, CaptureSettings and CaptureSession, all resolved through ServiceLocator.
 * invoke_2 wraps a resolved StringListStorage in a SelfieXActivity. When a dependency is missing,
 * the code throws NotImplementedError. Its message is the type's simple name plus text built at
 * runtime by decodeString or decryptString, which run rounds of char arithmetic through methods
 * looked up by reflection and cached in ReflectionCache. The singleton's counters and key fields
 * are shared mutable state with no locking. Both init blocks run in declaration order before any
 * decoding.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureLoader
import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.CaptureSession
import io.unico.sdk.capture.CaptureSettings
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.HashEngine
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Reflection
import io.unico.sdk.capture.ReflectionCache
import android.text.TextUtils
import android.view.Gravity
import android.widget.ExpandableListView
import io.unico.sdk.capture.ErrorBio
import io.unico.sdk.capture.SelfieXActivity
import io.unico.sdk.capture.StringListRepository
import io.unico.sdk.capture.StringListStorage

/**
 * Implementing Function0 lets the object stand wherever a no-argument CaptureLoader factory is
 * expected; calling it runs invoke.
 */
internal object UnicoCheckLoaderLoadSdkInjections17 : Function0<CaptureLoader> {

    /**
     * Byte table read by the Byte, Int, Short overload of decodeBytes; initTables assigns it when
     * the first init block runs.
     */
    private var encryptedBytes: ByteArray? = null
    private var keyOffset: Int = 0

    /**
     * Must run before that decodeBytes overload reads encryptedBytes; the first init block calls
     * it first thing.
     */
    fun initTables() {
        encryptedBytes = byteArrayOf()
        keyOffset = 0xF4
    }

    // Builds a reflective method name from the byte table.
    private fun decodeBytes(data: Byte, len: Int, key: Short, output: Array<Any?>) {
        val size = data * 3 + 1
        val bytes = encryptedBytes
        var state = 119 - len * 2
        var index = 4 - key * 2
        val result = ByteArray(size)
        var i = -1
        val end = size - 1
        if (bytes == null) {
            state = -state + index++
            i = -1
        }
        while (true) {
            i++
            result[i] = state.toByte()
            if (i == end) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has exactly size
                // chars.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val next = bytes!![index]
            index++
            state = -next + state
        }
    }

    /**
     * Round keys for decodeString: charB and charC are mixed into the shifted half each round,
     * while charA and charD go to the reflective round method as its fourth argument. All four are
     * set in initKeys.
     */
    private var charA: Char = 0.toChar()
    private var charB: Char = 0.toChar()
    private var charC: Char = 0.toChar()
    private var charD: Char = 0.toChar()

    /**
     * Branch counters, each stored modulo 128. nextIndex is written only during initialisation, so
     * decodeString always sees it as 1.
     */
    private var recursionIndex: Int = 0
    private var nextIndex: Int = 1
    private var errorState: Int = 0
    private var startState: Int = 1

    /**
     * Runs on first access to the object, after the properties declared above it and before those
     * declared below it.
     */
    init {
        initTables()

        recursionIndex = 0
        nextIndex = 1
        errorState = 0
        startState = 1

        initKeys()

        // With startState 1, i is 48, so errorState becomes 48 and the even value selects 70,
        // which skips the exception.
        val i = startState + 47
        errorState = i % 128
        if ((if (i % 2 != 0) 75 else 70) != 70) {
            throw NullPointerException()
        }
    }

    /**
     * Besides the decodeString char keys, this sets keyLong, keyInt and keyChar for decryptString.
     * Both init blocks call it: the initializers for those three fields come after the first init
     * block and reset them to their defaults, so the second call is what leaves them set.
     */
    fun initKeys() {
        charC = 0x7232.toChar()
        charD = 0x1c9a.toChar()
        charB = 0x320f.toChar()
        charA = 0x2e09.toChar()
        keyLong = -8163687706334137742L
        keyInt = 299911272
        keyChar = '\u4868'
    }

    /**
     * errorState is written only in the first init block and stays 48. Every call therefore
     * computes i as 153, stores 25 in startState and, 153 being odd, takes the first branch to
     * createLoader. i1 is then 137, also odd, so the final return delivers the loader.
     */
    override fun invoke(): CaptureLoader {
        val i = errorState + 105
        startState = i % 128
        val loader: CaptureLoader
        if ((if (i % 2 == 0) 70 else 93) != 70) {
            loader = createLoader()
        } else {
            loader = createLoader()
            val unused = 46 / 0
        }
        val i1 = errorState + 89
        startState = i1 % 128
        if ((if (i1 % 2 == 0) 0 else 1) != 1) {
            val unused = 40 / 0
            return loader
        }
        return loader
    }

    /**
     * Resolves each dependency by its KClass and casts to a nullable type, so a missing
     * registration becomes null and reaches the elvis throw. HashEngine is resolved first, then
     * the constructor arguments in order, so the first missing type aborts the rest. Each error
     * suffix comes from decodeString with a length computed from platform calls; Color.blue(0) is
     * 0, so the first passes 28.
     */
    fun createLoader(): CaptureLoader {
        val hashEngine = ServiceLocator.resolve(
                Reflection.getOrCreateKotlinClass(
                        HashEngine::class.java
                )
        ) as HashEngine?
                ?: throw NotImplementedError(
                        Reflection.getOrCreateKotlinClass(
                                HashEngine::class.java
                        ).simpleName + (Color.blue(0) + 28).let {
                            val r = arrayOf<Any?>(null)
                            // decodeString reports through the one-element array; intern returns
                            // the canonical pooled instance of the message text.
                            decodeString("", it, r)
                            (r[0] as String).intern()
                        })

        return CaptureLoader(
                hashEngine,
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureService::class.java
                        )
                ) as CaptureService?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureService::class.java
                                ).simpleName + (ImageFormat.getBitsPerPixel(0) + 29).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        ),
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureSettings::class.java
                        )
                ) as CaptureSettings?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureSettings::class.java
                                ).simpleName + (ImageFormat.getBitsPerPixel(0) + 29).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        ),
                ServiceLocator.resolve(
                        Reflection.getOrCreateKotlinClass(
                                CaptureSession::class.java
                        )
                ) as CaptureSession?
                        ?: throw NotImplementedError(
                                Reflection.getOrCreateKotlinClass(
                                        CaptureSession::class.java
                                ).simpleName + ((ViewConfiguration.getJumpTapTimeout() shr 16) + 28).let {
                                    val r = arrayOf<Any?>(null)
                                    decodeString("", it, r)
                                    (r[0] as String).intern()
                                }
                        )
        )
    }

    // Decodes the input two chars at a time over 16 rounds; the round function and the
    // cursor advance are resolved by reflection and cached by key.
    private fun decodeString(input: String?, len: Int, output: Array<Any?>) {
        val start = nextIndex + 43
        recursionIndex = start % 128
        val chars: CharArray? = input?.toCharArray()
        val tv = DecodeCursor()
        // result has the input's length; only the first len chars become the output.
        val result = CharArray(chars!!.size)

        tv.position = 0
        val tmp = CharArray(2)
        val intType = Int::class.javaPrimitiveType

        // Each pass handles one pair of chars. Only the reflective call at the end of the pass
        // moves tv.position, so the loop ends only if that call advances it.
        while (tv.position < chars.size) {
            // Since nextIndex stays 1, step is always 86. Being even, it selects the branch that
            // takes chars[index] and chars[index + 1], so the input needs an even length.
            val step = nextIndex + 85
            recursionIndex = step % 128
            // sum starts each pair at 58224 and drops by 40503 per round, giving 58224, 17721,
            // -22782 and so on; after all 16 rounds it has fallen by 648048.
            var sum = 58224
            val index = tv.position
            if (step % 2 != 0) {
                tmp[0] = chars[index]
                tmp[1] = chars[index shr 0]
            } else {
                tmp[0] = chars[index]
                tmp[1] = chars[index + 1]
            }

            for (i in 0 until 16) {
                val c1 = tmp[1]
                val c0 = tmp[0]
                // x combines the left char plus the round's sum with the left char shifted by four
                // plus a key from charB; toInt().toChar() keeps only the low 16 bits of that key.
                val x = (c0.code + sum) xor
                        ((c0.code shl 4) + (charB.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val y = c0.code ushr 5
                val keyA = charA

                val first = try {
                    val args = arrayOf<Any?>(c1.code, x, y, keyA.code)
                    // The method is looked up once and stored under 168141071, and later rounds
                    // and pairs reuse it. Its class is loaded by an id, char and number computed
                    // from platform calls, and its name comes from decodeBytes.
                    var method = ReflectionCache.cache[168141071]
                    if (method == null) {
                        val classId = (KeyEvent.getMaxKeyCode() shr 16) + 2626
                        val classKey = View.MeasureSpec.getSize(0).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                44 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOf<Any?>(null)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        ReflectionCache.cache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a failure of the called method in
                    // InvocationTargetException; rethrowing its cause surfaces the original
                    // exception, while other failures are rethrown as they are.
                    throw e.cause ?: e
                }

                // The halves update alternately: the right half takes the first result before the
                // second result is computed from it, so reordering these assignments changes every
                // output.
                tmp[1] = first

                val c2 = tmp[0]
                val x2 = (first.code + sum) xor
                        ((first.code shl 4) + (charC.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                val y2 = first.code ushr 5
                val keyD = charD

                val second = try {
                    val args = arrayOf<Any?>(c2.code, x2, y2, keyD.code)
                    // Shares the cache key with the first half, so once that half has stored the
                    // method this lookup finds it and skips loading.
                    var method = ReflectionCache.cache[168141071]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                                2626 - (android.os.Process.myTid() shr 22),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                44 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOf<Any?>(null)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, intType, intType, intType, intType)
                        ReflectionCache.cache[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwrapped the same way as in the first half.
                    throw e.cause ?: e
                }

                tmp[0] = second

                // Applied after both halves, so each round uses one sum value for both.
                sum -= 40503
            }

            val position = tv.position
            // The pair is written at the cursor before the cursor moves; both slots are in range
            // only for even-length input.
            result[position] = tmp[0]
            result[position + 1] = tmp[1]

            try {
                // The cursor is passed twice; this call is the only step in the loop that changes
                // tv.position.
                val args = arrayOf<Any?>(tv, tv)
                var method = ReflectionCache.cache[556649694]
                if (method == null) {
                    val classId = 545 - View.resolveSizeAndState(0, 0, 0)
                    val classKey = Color.argb(0, 0, 0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            54 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOf<Any?>(null)
                    decodeBytes(0, 1, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.cache[556649694] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Keeps the first len chars; the String constructor throws IndexOutOfBoundsException when
        // len is negative or exceeds the input length.
        output[0] = String(result, 0, len)
    }

    /**
     * Byte table read by the Short, Int, Int overload of decodeBytes, which decryptString uses to
     * build method names; initEncodedBytes assigns it.
     */
    private var encodedBytes: ByteArray? = null
    private var keyValue: Int = 0
    /**
     * Key parts mixed into every output char by decryptString; initKeys must set them after these
     * declarations run.
     */
    private var keyLong: Long = 0L
    private var keyChar: Char = ' '
    private var keyInt: Int = 0
    /**
     * Branch counters for decryptString and the second init block, each stored modulo 128.
     */
    private var flowIndexA: Int = 0
    private var flowIndexB: Int = 1
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1

    /**
     * Runs after the properties above it are initialised, which is why it reapplies initKeys. With
     * stateIndexA 0, i is 103 and stateIndexB becomes 103.
     */
    init {
        initEncodedBytes()
        flowIndexA = 0
        flowIndexB = 1
        stateIndexA = 0
        stateIndexB = 1
        initKeys()
        val i = stateIndexA + 103
        stateIndexB = i % 128
        val i1 = i % 2
    }

    /**
     * Builds one output char per keyText char. First it copies dataText and otherText, XORs the
     * first data char with xorKey, and adds shift to the third char of the other text. Each pass
     * gets two indices from bio through reflective calls and feeds bio and products of working
     * chars to two more calls. It then writes the returned char and a bio field back, and XORs
     * that field with the key char and key fields. All three texts must be non-null, and otherText
     * needs at least three chars.
     */
    private fun decryptString(
        otherText: String?,
        shift: Int,
        keyText: String?,
        xorKey: Char,
        dataText: String?,
        out: Array<Any?>
    ) {
        // A non-null dataText becomes its char array; null yields null, which fails at the later
        // non-null assertion before any work starts.
        val dataChars: CharArray? = if ((if (dataText != null) 94 else 1) != 1) {
            val i1 = flowIndexB + 21
            flowIndexA = i1 % 128
            if ((if (i1 % 2 != 0) 0 else 1) == 0) {
                dataText!!.toCharArray()
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
            dataText!!.toCharArray()
        } else {
            null
        }
        val keyChars: CharArray?
        if (keyText != null) {
            val i1 = flowIndexA + 117
            flowIndexB = i1 % 128
            val i2 = i1 % 2
            keyChars = keyText.toCharArray()
            val i3 = flowIndexB + 111
            flowIndexA = i3 % 128
            val i4 = i3 % 2
        } else {
            keyChars = null
        }
        val otherChars: CharArray? = if (otherText != null) {
            val i1 = flowIndexB + 37
            flowIndexA = i1 % 128
            val i2 = i1 % 2
            otherText.toCharArray()
        } else {
            null
        }
        // bio holds the loop position in AcessoBioListener and is passed to the reflective calls;
        // its onSystemChangedTypeCameraTimeoutFaceInference field is read after them.
        val bio = ErrorBio()
        val length = dataChars!!.size
        val workData = CharArray(length)
        val length1 = otherChars!!.size
        val workOther = CharArray(length1)
        System.arraycopy(dataChars, 0, workData, 0, length)
        System.arraycopy(otherChars, 0, workOther, 0, length1)
        // Only the first data char and the third other char are altered; the rest are copied
        // unchanged.
        workData[0] = (workData[0].code xor xorKey.code).toChar()
        workOther[2] = (workOther[2].code + shift.toChar().code).toChar()
        val length2 = keyChars!!.size
        val output = CharArray(length2)
        bio.AcessoBioListener = 0
        while (bio.AcessoBioListener < length2) {
            val i1 = flowIndexB + 69
            flowIndexA = i1 % 128
            val i2 = i1 % 2
            var intValue = 0
            var intValue1 = 0
            var charValue = ' '
            // An exception from any reflective step becomes the block's value instead of being
            // thrown. A pass thus yields null on success or its first failure, skipping the
            // remaining steps.
            val failure: Throwable? = run l2@{
                val cache = ReflectionCache.valueOf
                try {
                    val os1 = arrayOf<Any?>(bio)
                    var o3 = cache.get(1654971293)
                    if (o3 == null) {
                        val cls = ReflectionCache.onUserClosedCameraManually(
                            KeyEvent.normalizeMetaState(0) + 1093,
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 13107).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 101
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), os2)
                        o3 = cls.getMethod(os2[0] as String, Any::class.java)
                        cache.put(1654971293, o3)
                    }
                    // intValue and intValue1 index workOther and workData, so these calls must
                    // return values within those arrays.
                    intValue = (o3 as Method).invoke(null, *os1) as Int
                    val os2 = arrayOf<Any?>(bio)
                    var o4 = cache.get(1611408395)
                    if (o4 == null) {
                        o4 = (ReflectionCache.onUserClosedCameraManually(
                            104 - android.os.Process.getGidForName(""),
                            (35617 - (android.os.Process.myPid() shr 22)).toChar(),
                            37 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1611408395, o4)
                    }
                    intValue1 = (o4 as Method).invoke(null, *os2) as Int
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                // The data char used cycles with the position modulo 4, so dataText needs at least
                // four chars once keyText has four or more.
                val i3 = workData[bio.AcessoBioListener % 4].code * 32718
                val charA = workOther[intValue]
                try {
                    val os1 = arrayOfNulls<Any?>(3)
                    os1[2] = charA.code
                    os1[1] = i3
                    os1[0] = bio
                    var o3 = cache.get(-1984982868)
                    if (o3 == null) {
                        val cls2 = ReflectionCache.onUserClosedCameraManually(
                            1571 - TextUtils.indexOf("", '0', 0, 0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            50 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), b1.toInt(), os2)
                        val s3 = os2[0] as String
                        val cs6 = arrayOf<Class<*>>(
                            Any::class.java,
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )
                        o3 = cls2.getMethod(s3, *cs6)
                        cache.put(-1984982868, o3)
                    }
                    (o3 as Method).invoke(null, *os1)
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                val i4 = workData[intValue1].code * 32718
                val charB = workOther[intValue]
                try {
                    val os1 = arrayOfNulls<Any?>(2)
                    os1[1] = charB.code
                    os1[0] = i4
                    var o3 = cache.get(-926706974)
                    if (o3 == null) {
                        val cls3 = ReflectionCache.onUserClosedCameraManually(
                            ImageFormat.getBitsPerPixel(0) + 413,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 45
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any?>(1)
                        decodeBytes((b + 0).toShort(), b1.toInt(), (b1 + 2).toByte().toInt(), os2)
                        val s3 = os2[0] as String
                        val cs6 = arrayOf<Class<*>>(
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )
                        o3 = cls3.getMethod(s3, *cs6)
                        cache.put(-926706974, o3)
                    }
                    charValue = (o3 as Method).invoke(null, *os1) as Char
                } catch (e1: Throwable) {
                    return@l2 e1
                }
                // The returned char goes into workOther and the bio field into workData at the
                // same index before the output char is computed, so the next pass sees the updated
                // arrays.
                workOther[intValue1] = charValue
                val charC = bio.onSystemChangedTypeCameraTimeoutFaceInference
                workData[intValue1] = charC
                val i5 = bio.AcessoBioListener
                // Only the low 16 bits of mixed survive the final toInt().toChar(), so each key
                // term affects the output only through its low 16 bits.
                val mixed = charC.code.toLong() xor
                        keyChars[i5].code.toLong() xor
                        (keyLong xor 0xaaee161311e04868UL.toLong()) xor
                        (keyInt.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0xaaee161311e04868UL.toLong()).toInt().toChar().code.toLong()
                output[i5] = mixed.toInt().toChar()
                bio.AcessoBioListener = i5 + 1
                null
            }
            // Unwraps InvocationTargetException so callers see the original exception.
            if (failure != null) {
                throw failure.cause ?: failure
            }
        }
        // The output has as many chars as keyText.
        val s3 = String(output)
        val i1 = flowIndexB + 15
        flowIndexA = i1 % 128
        if ((if (i1 % 2 != 0) 94 else 60) != 60) {
            try {
                val i2 = 69 / 0
                out[0] = s3
                return
            } catch (e: Throwable) {
                throw e
            }
        }
        out[0] = s3
    }


    /**
     * Returns a SelfieXActivity over the resolved StringListStorage as the StringListRepository.
     * When nothing is registered, it throws NotImplementedError with the storage's simple name
     * plus text from decryptString.
     */
    fun invoke_2(): StringListRepository {
        val o = ServiceLocator.AcessoBioListener(StringListStorage::class)
        if (o != null) {
            val storage = o as StringListStorage
            return SelfieXActivity(storage)
        }
        val simpleName = StringListStorage::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        // Maps the minimum volume to 1, 0 or -1 by its sign, and this value becomes
        // decryptString's shift.
        val i = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val c = (KeyEvent.getDeadChar(0, 0) + 12812).toChar()
        val os = arrayOfNulls<Any?>(1)
        decryptString("", i, "", c, "", os)
        val s = simpleName + (os[0] as String).intern()
        throw NotImplementedError(s)
    }


    /**
     * Same scheme as the other overload with different starting values: count * 3 + 1 bytes,
     * starting state 111 - key, and table position 4 - offset * 4. Each later byte is the state
     * minus the next encodedBytes byte. The calls in decryptString pass Short, Int, Int and so
     * reach this overload.
     */
    private fun decodeBytes(offset: Short, count: Int, key: Int, out: Array<Any?>) {
        var i2 = 4 - offset * 4
        var i3 = 111 - key
        val bs = encodedBytes
        val i4 = count * 3 + 1
        val bs1 = ByteArray(i4)
        val i5 = i4 - 1
        var i6: Int
        if (bs == null) {
            var i7 = i2
            i7++
            i6 = 0
            i3 = -i2 + i3
            i2 = i7
        } else {
            i6 = 0
        }
        while (true) {
            // Stored truncated to a byte, while the running state stays an Int.
            bs1[i6] = i3.toByte()
            val i7 = i6 + 1
            if (i6 == i5) {
                out[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            val b = bs!![i2]
            i2++
            i6 = i7
            i3 = -b + i3
        }
    }

    /**
     * Called from the second init block before initKeys.
     */
    fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        keyValue = 132
    }
}
