/*
 * Produces a HandlerBundle by looking up a ReentryHandler in the service locator imported as
 * DependencyContainer and, when none is registered, throwing NotImplementedError whose message
 * joins the handler's simple name with text built by decryptString. The init block sets the byte
 * table and key fields before anything else runs, and decryptString depends on both: its last step
 * XORs in the keys, and it passes seed-derived arguments to decodeBytes, which reads encodedBytes.
 * The helper methods decryptString calls are found by reflection on first use and kept in
 * ReflectionCache.methodCache under fixed integer keys, so later loop passes reuse them.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ServiceLocator as DependencyContainer
import io.unico.sdk.capture.HandlerBundle
import io.unico.sdk.capture.ReentryHandler
import java.lang.reflect.Method

import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache

internal object SdkInvoker : () -> HandlerBundle {

    /**
     * Mask XORed with each of the three key fields in decryptString's last step; toLong keeps the
     * unsigned literal's bits as a signed Long.
     */
    private val keyMask = 0xaaee161311e04868uL.toLong()

    private var seed: Int = 0
    /**
     * Table that decodeBytes reads as successive deltas; only initStaticData assigns it.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Key fields set by initKeys and combined with keyMask in decryptString's per-character XOR.
     */
    private var keyLong: Long = 0L
    private var keyInt: Int = 0
    private var keyChar: Char = '\u0000'

    // Branch counters; they always lead down the same path.
    private var decryptSeed = 0
    private var decryptState = 0
    private var invokeState = 0
    private var invokeSeed = 0

    /**
     * initStaticData runs before initKeys, so both the byte table and the keys are set before
     * resolve can reach decryptString.
     */
    init {
        seed = 0
        initStaticData()
        decryptSeed = 0
        decryptState = 1
        invokeState = 0
        invokeSeed = 1
        initKeys()
        // With invokeSeed 1, next is 120, so invokeState becomes 120 and the even value skips the
        // throw.
        val next = invokeSeed + 119
        invokeState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun initStaticData() {
        encodedBytes = byteArrayOf()
        seed = 221
    }

    @JvmStatic
    fun initKeys() {
        keyLong = -6129937771644565400L
        keyInt = 37665701
        keyChar = '\u4868'
    }

    /**
     * Returns early with the registered handler cast to ReentryHandler; only when the lookup gives
     * null does control reach decryptString and the throw.
     */
    fun resolve(): HandlerBundle {
        val handler = DependencyContainer.find(ReentryHandler::class)
        if (handler != null) {
            return HandlerBundle(reentryHandler = handler as ReentryHandler)
        }
        val simpleName = ReentryHandler::class.simpleName
        // The shifted fade duration is passed as the amount decryptString adds to the third table
        // character.
        val shift = ViewConfiguration.getScrollBarFadeDuration() shr 16
        val firstKey = (44668 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
        val result = arrayOfNulls<Any>(1)
        decryptString("\u0000\u0000\u0000\u0000", shift, "", firstKey, "", result)
        // The message is the class simple name followed by the decoded text; intern returns the
        // pooled instance of that string.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * With invokeSeed 1, entry is 66 and exit is 102; both are even, so resolve's result is
     * returned unless resolve itself throws.
     */
    override fun invoke(): HandlerBundle {
        val entry = invokeSeed + 65
        invokeState = entry % 128
        val result = resolve()
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val exit = invokeSeed + 101
        invokeState = exit % 128
        if (exit % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated string into result[0], using reflectively resolved helpers.
    private fun decryptString(
        tableText: String?,
        shift: Int,
        cipherText: String?,
        firstKey: Char,
        keyText: String?,
        result: Array<Any?>
    ) {
        // decryptSeed stays 0, so entry is 85, odd, and this throw is skipped; the second check
        // sees 67, also odd.
        var counter = decryptSeed
        val entry = counter + 85
        decryptState = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val keyChars: CharArray?
        if (keyText == null) {
            keyChars = null
        } else {
            counter += 67
            decryptState = counter % 128
            if (counter % 2 == 0) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            keyChars = keyText.toCharArray()
        }
        val cipherChars = cipherText?.toCharArray()
        val tableChars = tableText?.toCharArray()
        val state = CipherState()
        // Separate buffers let the loop overwrite key and table characters without touching
        // keyChars or tableChars.
        val keyBuffer = CharArray(keyChars!!.size)
        val tableBuffer = CharArray(tableChars!!.size)
        System.arraycopy(keyChars, 0, keyBuffer, 0, keyBuffer.size)
        System.arraycopy(tableChars, 0, tableBuffer, 0, tableBuffer.size)
        // Before the loop, only the first key character is XORed with firstKey and only table
        // index 2 is shifted.
        keyBuffer[0] = (keyBuffer[0].code xor firstKey.code).toChar()
        tableBuffer[2] = tableBuffer[2] + shift
        val output = CharArray(cipherChars!!.size)
        state.position = 0
        // Each pass writes one output char at state.position: two reflective calls read tableIndex
        // and keyIndex from state, a third updates state from a key product and a table char, and
        // a fourth mixes another pair into a char stored back into the table.
        while (state.position < output.size) {
            val cache = ReflectionCache.methodCache
            val tableIndex: Int
            val keyIndex: Int
            try {
                // Each method is resolved once per cache key; its name comes from decodeBytes with
                // arguments derived from seed, and the stored Method lets later passes skip
                // reflection.
                var indexMethod = cache[1654971293]
                if (indexMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        1092 - Process.getGidForName(""),
                        (13107 - Color.argb(0, 0, 0, 0)).toChar(),
                        SystemClock.uptimeMillis().sign + 100
                    ) as Class<*>
                    val nameStart = (seed and 3).toByte()
                    val nameOffset = (nameStart - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameStart.toShort(), nameOffset.toShort(), nameOffset.toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[1654971293] = indexMethod
                }
                tableIndex = (indexMethod as Method).invoke(null, state) as Int
                var keyIndexMethod = cache[1611408395]
                if (keyIndexMethod == null) {
                    keyIndexMethod = (ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 105,
                        ((ViewConfiguration.getScrollBarSize() shr 8) + 35617).toChar(),
                        38 - SystemClock.elapsedRealtimeNanos().sign
                    ) as Class<*>).getMethod("", Any::class.java)
                    cache[1611408395] = keyIndexMethod
                }
                keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause makes an InvocationTargetException from Method.invoke
                // surface as the exception the target method threw.
                throw e.cause ?: e
            }
            // The key index cycles through position mod 4, so passes 0 to 3 use key slots 0 to 3
            // and pass 4 reuses slot 0.
            val product = keyBuffer[state.position % 4].code * 32718
            val tableChar = tableBuffer[tableIndex]
            try {
                var stepMethod = cache[-1984982868]
                if (stepMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        (Process.myPid() shr 22) + 1572,
                        ExpandableListView.getPackedPositionForGroup(0).sign.toChar(),
                        50 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val nameStart = 0.toByte()
                    val nameOffset = nameStart
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameStart.toShort(), nameOffset.toShort(), nameOffset.toShort(), name)
                    stepMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1984982868] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, product, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyProduct = keyBuffer[keyIndex].code * 32718
            val keyTableChar = tableBuffer[tableIndex]
            val mixed: Char
            try {
                var mixMethod = cache[-926706974]
                if (mixMethod == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 412,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                        TextUtils.indexOf("", '0', 0) + 45
                    ) as Class<*>
                    val nameStart = 2.toByte()
                    val nameOffset = (nameStart - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameStart.toShort(), nameOffset.toShort(), nameOffset.toShort(), name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-926706974] = mixMethod
                }
                mixed = (mixMethod as Method).invoke(null, keyProduct, keyTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mixed char and the state's current char overwrite the keyIndex slots, so later
            // passes read updated table and key buffers.
            tableBuffer[keyIndex] = mixed
            val current = state.currentChar
            keyBuffer[keyIndex] = current
            val index = state.position
            // The state char XOR the cipher char is XORed further with each key field after that
            // field has been XORed with keyMask and narrowed; the final toInt().toChar() keeps
            // only the low 16 bits.
            output[index] = ((current.code xor cipherChars[index].code).toLong()
                    xor (keyLong xor keyMask)
                    xor (keyInt.toLong() xor keyMask).toInt().toLong()
                    xor (keyChar.code.toLong() xor keyMask).toInt().toChar().code.toLong()).toInt().toChar()
            state.position = index + 1
        }
        result[0] = String(output)
    }

    // Builds a method name from the encoded byte table into result[0].
    private fun decodeBytes(start: Short, offset: Short, length: Short, result: Array<Any?>) {
        // Reading starts at index 4 - offset * 4 and 1 - length * 3 bytes are written; for
        // example, offset 0 starts at index 4, and length 0 gives one byte built from start alone
        // without reading the table.
        var index = 4 - offset * 4
        val size = 1 - length * 3
        val source = encodedBytes
        var value = 111 - start
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        // Only a null table makes value also take the starting index as an offset, and index then
        // moves on by one.
        if (source == null) {
            value += index++
        }
        while (true) {
            // Each byte is the running sum cut to 8 bits; every later byte adds the next table
            // delta to the previous value, and ISO-8859-1 maps each byte to exactly one char.
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            index++
            value = delta + value
            position = next
        }
    }
}
