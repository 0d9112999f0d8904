/*
 * Resolves a findViewsWithText instance from ServiceLocator as the initializer of a lazy property.
 * When nothing is registered, it builds the message of the NotImplementedError it throws. The init
 * block fills the shared state first: an empty byte table and the three secret values that
 * decodeString mixes into every output character. decodeString walks its data one character at a
 * time, calling four methods looked up by reflection and cached in ReflectionCache.valueOf.
 * decodeBytes produces the short method names used for those lookups.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

/**
 * Resolves the [findViewsWithText] instance from [ServiceLocator] for the lazy property of [setKeyboardNavigationCluster].
 */
internal object SessionInstanceProvider : () -> findViewsWithText {

    /**
     * decodeCounter and decodeToggle only feed each other and stay in 0..127 through % 128, so
     * they never reach the decoded text. invokeCounter is left at 0 by init and chooses the branch
     * taken in invoke and sessionInstance.
     */
    private var decodeCounter: Int = 0
    private var decodeToggle: Int = 0
    private var invokeCounter: Int = 0
    private var invokeToggle: Int = 0
    /**
     * AcessoBioListener sets these three values once during init. decodeString XORs each one with
     * secretMask, and only the low 16 bits of the combined value survive the final conversion to
     * Char.
     */
    private var secretLong: Long = 0L
    private var secretInt: Int = 0
    private var secretChar: Char = 0.toChar()
    /**
     * This is the step table that decodeBytes reads from. With the empty array set in init, a call
     * whose size is 1 returns before reading it, while any larger size would index past its end.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedLength: Int = 0

    // Mask combined with the secrets when decoding strings.
    private val secretMask: Long = 0xaaee161311e04868uL.toLong()

    /**
     * The init block runs once, on first access to the object, so the table and the secrets are
     * set before invoke can reach decodeString. invokeToggle ends at 51, which is (0 + 51) % 128.
     */
    init {
        initTables()
        decodeCounter = 0
        decodeToggle = 1
        invokeCounter = 0
        invokeToggle = 1
        AcessoBioListener()
        val tick = invokeCounter + 51
        invokeToggle = tick % 128
    }

    fun initTables() {
        encodedBytes = byteArrayOf()
        encodedLength = 77
    }

    fun AcessoBioListener() {
        secretLong = -6129937771644565400L
        secretInt = -979781189
        secretChar = 0x4868.toChar()
    }

    /**
     * Decodes [data] with the given key and table and stores the result in `out[0]`.
     */
    private fun decodeString(table: String, tableShift: Int, data: String, charMask: Char, key: String, out: Array<Any?>): Unit {
        var tick = decodeToggle + 121
        decodeCounter = tick % 128
        val keySource = key.toCharArray()
        val dataChars = data.toCharArray()
        tick = decodeCounter + 11
        decodeToggle = tick % 128
        val tableSource = table.toCharArray()
        tick = decodeToggle + 117
        decodeCounter = tick % 128
        val state = ErrorBio()
        // The loop overwrites entries of these copies as it goes, so each position sees the key
        // and table as changed by earlier positions. keyChars needs at least four entries because
        // it is indexed by position % 4, and tableChars needs at least three because index 2 is
        // shifted.
        val keyChars = keySource.copyOf()
        val tableChars = tableSource.copyOf()
        // Only the first key character is XORed with charMask, and only the third table character
        // is shifted by tableShift. A tableShift of 0 leaves the table as given.
        keyChars[0] = (keyChars[0].code xor charMask.code).toChar()
        tableChars[2] = (tableChars[2].code + tableShift.toChar().code).toChar()
        val result = CharArray(dataChars.size)
        // The state object carries the current position in its AcessoBioListener field and is
        // passed to the reflective methods. The loop produces one output character per data
        // character, so empty data yields an empty string.
        state.AcessoBioListener = 0
        while (state.AcessoBioListener < dataChars.size) {
            tick = decodeToggle + 117
            decodeCounter = tick % 128
            try {
                // Each of the four methods is looked up only once. On a cache miss, the code
                // resolves the owning class through ReflectionCache.onUserClosedCameraManually,
                // gets the method by name and stores it under a fixed integer key. Later positions
                // and later calls then reuse the cached Method.
                val cache = ReflectionCache.valueOf
                var indexMethod = cache[1654971293]
                if (indexMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        Gravity.getAbsoluteGravity(0, 0) + 1093,
                        (elapsedRealtime.sign + 13106).toChar(),
                        100 - ImageFormat.getBitsPerPixel(0),
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameStart = (nameSeed + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameSeed.toInt(), nameStart.toInt(), (nameStart - 1).toByte(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[1654971293] = indexMethod
                }
                // The returned Int indexes tableChars, so it must lie in 0 until the table size.
                val current = (indexMethod as Method).invoke(null, state) as Int
                var otherMethod = cache[1611408395]
                if (otherMethod == null) {
                    otherMethod = (ReflectionCache.onUserClosedCameraManually(
                        105 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (35617 - View.combineMeasuredStates(0, 0)).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 37,
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = otherMethod
                }
                // This Int indexes keyChars. It is used both to read the mixing key character and
                // to choose which key and table entries are overwritten below.
                val other = (otherMethod as Method).invoke(null, state) as Int
                val keyIndex = keyChars[state.AcessoBioListener % 4].code * 32718
                val tableChar = tableChars[current]
                var stepMethod = cache[-1984982868]
                if (stepMethod == null) {
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1572,
                        (TextUtils.indexOf("", '0') + 1).toChar(),
                        Drawable.resolveOpacity(0, 0) + 50,
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameStart = (nameSeed + 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameSeed.toInt(), nameStart.toInt(), (nameStart - 2).toByte(), name)
                    stepMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[-1984982868] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, keyIndex, tableChar.code)
                val mixIndex = keyChars[other].code * 32718
                val mixChar = tableChars[current]
                var mixMethod = cache[-926706974]
                if (mixMethod == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        412 - (KeyEvent.getMaxKeyCode() shr 16),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        globalActionKeyTimeout.sign + 43,
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameStart: Byte = nameSeed
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameSeed.toInt(), nameStart.toInt(), nameStart, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[-926706974] = mixMethod
                }
                // The mixed Char replaces tableChars[other], and the key entry at the same index
                // takes the value left in the state. Later positions therefore decode with the
                // updated key and table.
                val mixed = (mixMethod as Method).invoke(null, mixIndex, mixChar.code) as Char
                tableChars[other] = mixed
                keyChars[other] = state.onSystemChangedTypeCameraTimeoutFaceInference
                val keyChar = keyChars[other]
                val position = state.AcessoBioListener
                // Each output character is the key character XOR the data character XOR the three
                // masked secrets, cut to 16 bits by toInt().toChar(). For example, a data
                // character equal to the key character leaves only the secret terms.
                result[position] = ((keyChar.code xor dataChars[position].code).toLong() xor
                    (secretLong xor secretMask) xor
                    (secretInt.toLong() xor secretMask).toInt().toLong() xor
                    (secretChar.code.toLong() xor secretMask).toInt().toChar().code.toLong()).toInt().toChar()
                state.AcessoBioListener = position + 1
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decoded = String(result)
        tick = decodeCounter + 123
        decodeToggle = tick % 128
        out[0] = decoded
    }

    /**
     * Builds a short string from [encodedBytes] and stores it in `out[0]`.
     */
    private fun decodeBytes(lengthSeed: Int, start: Int, offsetSeed: Byte, out: Array<Any?>): Unit {
        // The output holds 1 - 3 * lengthSeed bytes. The first is start + 109, and each later byte
        // adds the next entry of encodedBytes, read from offset 4 - 4 * offsetSeed. With
        // lengthSeed 0 the size is 1 and last is 0, so the loop stores one byte and returns before
        // touching the table.
        var offset = 4 - offsetSeed * 4
        val data = encodedBytes
        val size = 1 - lengthSeed * 3
        var value = start + 109
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // When the table is null, the first value comes from last + offset instead of start, and
        // offset advances by one.
        if (data == null) {
            value = last + offset
            offset++
            index = -1
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // Each stored value keeps only its low 8 bits, and the 0xff mask then maps every
                // byte to a Char from 0 to 255 rather than a negative code.
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            val step = data!![offset]
            offset++
            value += step
        }
    }

    /**
     * Resolves the [findViewsWithText] instance from [ServiceLocator].
     */
    public override fun invoke(): findViewsWithText {
        // With invokeCounter at 0, tick is 97, which is odd, so the instance from sessionInstance
        // is returned. An even tick would call sessionInstance and then throw.
        val tick = invokeCounter + 97
        invokeToggle = tick % 128
        if (tick % 2 != 0) {
            return sessionInstance()
        }
        sessionInstance()
        throw NullPointerException()
    }

    private fun sessionInstance(): findViewsWithText {
        val tick = invokeCounter + 31
        invokeToggle = tick % 128
        // With invokeCounter at 0, tick is 31, which is odd, so this branch runs. A registered
        // instance is cast and returned. Otherwise, the thrown NotImplementedError message starts
        // with the class's simple name, followed by the string that decodeString builds.
        if (tick % 2 != 0) {
            val instance = ServiceLocator.AcessoBioListener(findViewsWithText::class)
            if (instance != null) {
                val nextTick = invokeCounter + 81
                invokeToggle = nextTick % 128
                return instance as findViewsWithText
            }
            val simpleName = findViewsWithText::class.simpleName
            val shift = TextUtils.indexOf("", "", 0)
            val mask = (2516 - View.MeasureSpec.getSize(0)).toChar()
            val objArr = arrayOfNulls<Any>(1)
            decodeString("\u0000\u0000\u0000\u0000", shift, "", mask, "", objArr)
            throw NotImplementedError(simpleName + (objArr[0] as String).intern())
        }
        ServiceLocator.AcessoBioListener(findViewsWithText::class)
        throw NullPointerException()
    }
}
