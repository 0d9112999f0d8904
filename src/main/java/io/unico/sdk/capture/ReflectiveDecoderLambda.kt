/*
 * Produces a CaptureListener by wrapping a delegate resolved from the service registry, and builds
 * the error message for a missing delegate with a two-char block decoder. The decoder runs 16
 * mixing rounds per block. In each round, both halves are updated by a static four-int method
 * found by reflection, and then the cursor moves on through a second reflected method. Those
 * methods are resolved once and kept in ReflectionCache.methods under fixed integer keys, with
 * their names rebuilt by decodeInto from encodedBytes. The init block must run initEncodedData and
 * initKeys before any decode, since both fill state that decoding reads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

internal object ReflectiveDecoderLambda : () -> CaptureListener {

    /**
     * Each round XORs a key char with MASK and keeps only the low 16 bits of the result as the
     * char added into the shifted term.
     */
    private const val MASK = -0x1875d2b20d9dcc24L

    /**
     * Byte source for decodeInto; a running sum over these bytes produces each name character.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Reflected lookups pass encodedOffset - 2 as their byte arguments, so with the value 2 they
     * all start from zero.
     */
    private var encodedOffset = 0

    private var rightMixKey = '\u0000'
    private var leftExtraKey = '\u0000'
    private var rightExtraKey = '\u0000'
    private var leftMixKey = '\u0000'

    /**
     * Updated on entry to and exit from decodeString; these counters do not feed the decoded
     * chars.
     */
    private var decodeCounter = 0
    private var decodeState = 1
    private var invokeCounter = 0
    /**
     * Written only in init, so every call to invoke sees the same seed.
     */
    private var invokeSeed = 1

    init {
        initEncodedData()
        initKeys()
        val seed = invokeCounter + 85
        // (0 + 85) % 128 leaves invokeSeed at 85.
        invokeSeed = seed % 128
    }

    @JvmStatic
    fun initEncodedData() {
        encodedBytes = byteArrayOf()
        encodedOffset = 2
    }

    @JvmStatic
    fun initKeys() {
        leftMixKey = '\uc34f'
        leftExtraKey = '\ued01'
        rightMixKey = '\ud3c8'
        rightExtraKey = '\u5875'
    }

    override fun invoke(): CaptureListener {
        // With invokeSeed 85, first is 114, which is even, and second below is 92, also even, so
        // each call returns a new listener; an odd value at either step throws instead.
        val first = invokeSeed + 29
        invokeCounter = first % 128
        if (first % 2 == 0) {
            val listener = createListener()
            val second = invokeSeed + 7
            invokeCounter = second % 128
            if (second % 2 == 0) {
                return listener
            }
            throw ArithmeticException("/ by zero")
        }
        createListener()
        throw NullPointerException()
    }

    fun createListener(): CaptureListener {
        // The cast below assumes resolve returns an instance of the requested class whenever it
        // returns non-null.
        val delegate = DependencyRegistry.resolve(CaptureListenerDelegate::class)
        if (delegate != null) {
            return DelegatingCaptureListener(delegate as CaptureListenerDelegate)
        }
        val simpleName = CaptureListenerDelegate::class.simpleName
        // length sets how many decoded chars String(result, 0, length) keeps at the end of
        // decodeString.
        val length = 27 - Process.getGidForName("")
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // The decoded suffix is appended to the class's simple name, and intern returns the pooled
        // copy of the combined text.
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Builds a method name from the encoded byte table.
    private fun decodeInto(first: Byte, second: Int, third: Byte, out: Array<Any?>) {
        // Each byte is the start value plus the source bytes read so far, truncated to 8 bits;
        // size = 1 - first * 3 and offset = 4 - third * 3, so first = -1 gives four bytes.
        var value = second * 2 + 117
        val source = encodedBytes
        val size = 1 - first * 3
        var offset = 4 - third * 3
        val bytes = ByteArray(size)
        var index: Int
        // With no source, the start value becomes size + offset and reading begins one byte later.
        if (source == null) {
            value = size + offset
            offset++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == size) {
                // ISO_8859_1 maps each byte to one char of the same value, so the name has exactly
                // size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = source!![offset]
            offset++
            index = next
            value = step + value
        }
    }

    // Decodes two chars per block over 16 rounds, using reflectively resolved helpers.
    private fun decodeString(encoded: String, length: Int, out: Array<Any?>) {
        val entry = decodeCounter + 23
        decodeState = entry % 128
        val chars = encoded.toCharArray()
        val copied = decodeCounter + 77
        decodeState = copied % 128
        val cursor = AutoFitTextureView()
        // result matches the input length, and each block writes two chars at the cursor position.
        val result = CharArray(chars.size)
        cursor.position = 0
        val block = CharArray(2)

        // Each block reads two chars, so the input must have an even length. The loop ends only
        // when cursor.position reaches chars.size, and only the reflected call below can move it.
        while (cursor.position < chars.size) {
            var index = cursor.position
            block[0] = chars[index]
            index++
            block[1] = chars[index]

            // sum starts at 58224 and drops by 40503 after each round, so round two uses 17721 and
            // round three uses -22782.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                // The right half's mix combines the left half with the sum and with the left half
                // shifted left by four plus a masked key char.
                val rightMix = (left.code + sum) xor
                        ((left.code shl 4) + (rightMixKey.code.toLong() xor MASK).toInt().toChar().code)
                val rightShift = left.code ushr 5
                val newRight = try {
                    val args = arrayOf<Any?>(right.code, rightMix, rightShift, rightExtraKey.code)
                    val methods = ReflectionCache.methods
                    // Resolved on first use and cached under a fixed key, so later rounds and
                    // blocks reuse the same Method.
                    var method = methods[168141071]
                    if (method == null) {
                        val owner = ReflectionCache.findClass(
                            TextUtils.getTrimmedLength("") + 2626,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 44
                        ) as Class<*>
                        val firstByte = (encodedOffset - 2).toByte()
                        val secondByte = (firstByte + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeInto(firstByte, secondByte.toInt(), (secondByte - 1).toByte(), name)
                        val intType = Int::class.javaPrimitiveType
                        // The static target takes four ints, and its return value, cast to Char,
                        // becomes the new half.
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        methods[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the callee, so the cause is rethrown
                    // to surface the callee's own error; without a cause the throwable itself
                    // propagates.
                    throw e.cause ?: e
                }

                // The right half is replaced first, and the left update below reads this new
                // value, so the two steps cannot be swapped.
                block[1] = newRight
                val leftBase = block[0]
                val leftMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (leftMixKey.code.toLong() xor MASK).toInt().toChar().code)
                val leftShift = newRight.code ushr 5
                val newLeft = try {
                    val args = arrayOf<Any?>(leftBase.code, leftMix, leftShift, leftExtraKey.code)
                    val methods = ReflectionCache.methods
                    // Both half-updates share key 168141071, so whichever runs first fills the
                    // cache for the other.
                    var method = methods[168141071]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.findClass(
                            2627 - threadTime.compareTo(-1L),
                            (Process.myPid() shr 22).toChar(),
                            44 - Color.red(0)
                        ) as Class<*>
                        val firstByte = (encodedOffset - 2).toByte()
                        val secondByte = (firstByte + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeInto(firstByte, secondByte.toInt(), (secondByte - 1).toByte(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        methods[168141071] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                block[0] = newLeft
                sum -= 40503
            }

            val position = cursor.position
            // Both halves are stored at the block's start position once all 16 rounds are done.
            result[position] = block[0]
            result[position + 1] = block[1]

            try {
                // The cursor is passed as both arguments to the reflected two-Object method.
                val args = arrayOf<Any?>(cursor, cursor)
                val methods = ReflectionCache.methods
                var method = methods[556649694]
                if (method == null) {
                    val owner = ReflectionCache.findClass(
                        545 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        53 - TextUtils.getTrimmedLength("")
                    ) as Class<*>
                    val firstByte = (encodedOffset - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // All three bytes equal firstByte here, unlike the half-update lookups, which
                    // pass firstByte + 1 as the second argument.
                    decodeInto(firstByte, firstByte.toInt(), firstByte, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[556649694] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // length must not exceed result.size, or this constructor throws
        // StringIndexOutOfBoundsException.
        val decodedString = String(result, 0, length)
        val exit = decodeState + 31
        decodeCounter = exit % 128
        // The string is returned through out[0], as decodeInto also returns its result.
        out[0] = decodedString
    }
}
