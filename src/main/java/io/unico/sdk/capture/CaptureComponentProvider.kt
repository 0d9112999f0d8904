/*
 * Resolves the registered CaptureComponent from ServiceLocator and also serves as a no-argument
 * function that returns it. When nothing is registered, it throws NotImplementedError with a
 * message made of the class's simple name plus a runtime-decoded suffix. decodeChars maps each
 * input char through a method loaded by reflection, XORs the result with a key, and then truncates
 * it back to a char. Each reflective Method is looked up once and kept in
 * ReflectionCache.methodCache under a fixed int key. The init block sets encodedBytes and
 * errorSeed before any decoding can run.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CipherCursor as CipherState
import java.lang.reflect.Method
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * Because the object implements () -> Any?, it can be passed wherever a factory lambda is
 * expected; invoke simply forwards to resolveComponent.
 */
internal object CaptureComponentProvider : () -> Any? {
    private var encodedBytes: ByteArray? = null
    private var errorSeed: Int = 0

    /**
     * Kotlin runs initializers in textual order, so this block overwrites the values set at the
     * declarations above it. decodeKey, keyOffset and encodedChars, declared further down, are
     * assigned only after this block has finished.
     */
    init {
        initEncoded()
        initSeed()
    }

    override fun invoke(): Any? = resolveComponent()

    fun resolveComponent(): CaptureComponent {
        // The `as` cast fails loudly if the locator returns some other type, whereas a null result
        // falls through to the throw. For the message, the packed position is folded to its sign
        // (-1, 0 or 1) and added to the base before it is used as the decode key.
        return (ServiceLocator.resolve(CaptureComponent::class)?.let { it as CaptureComponent })
            ?: throw NotImplementedError(
                "${CaptureComponent::class.simpleName}${
                    ExpandableListView.getPackedPositionForGroup(0)
                        .let { packedValue ->
                            (if (packedValue < 0L) -1 else if (packedValue == 0L) 0 else 1) + 12227
                        }.let { code ->
                            val arr = arrayOfNulls<Any>(1)
                            decodeChars("", code, arr)
                            (arr[0] as String).intern()
                        }}"
            )
    }

    /**
     * Builds the name of the character transform method from the encoded byte table.
     */
    private fun buildDecodedString(seed: Short, start: Int, size: Int, result: Array<Any?>) {
        // The arithmetic is traced for the only call shown, with seed, start and size all 0: value
        // is 121, cursor is 3 and len is 1, so one byte is written and the loop returns before
        // reading the table.
        var value = 121 - seed * 2
        var cursor = 3 - start * 4
        val len = size * 2 + 1
        val arr = encodedBytes
        val dest = ByteArray(len)
        var offset = 0
        // If there is no table, value is adjusted once here; any later read at the arr!! below
        // would then throw.
        if (arr == null) {
            value = -value + cursor
        }
        while (true) {
            val next = offset + 1
            dest[offset] = value.toByte()
            cursor++
            if (next == len) {
                result[0] = String(dest, Charsets.ISO_8859_1)
                return
            }
            // Every byte after the first is the previous value minus the table byte at the
            // advancing cursor.
            value = -arr!![cursor] + value
            offset = next
        }
    }

    /**
     * Decodes an obfuscated string literal; the result is stored in outputArray[0].
     */
    private fun decodeString(
        revert: Boolean,
        keyShift: Int,
        keyString: String?,
        delta: Int,
        charsOffset: Int,
        outputArray: Array<Any?>
    ) {
        // keyString must be non-null whenever delta is above 0 and must hold at least delta chars,
        // or indexing fails.
        val keyChars = keyString?.toCharArray()
        val state = CipherState()
        var arr = CharArray(delta)
        state.index = 0
        while (state.index < delta) {
            val position = state.index
            state.current = keyChars!![position].code
            val shifted = (charsOffset + state.current).toChar()
            arr[position] = shifted
            // Each char is shifted by charsOffset and then passed through the cached transform
            // together with errorSeed, and the transform's result replaces the shifted char.
            val mapped = try {
                val methods = ReflectionCache.methodCache
                var transform = methods[2143533142]
                if (transform == null) {
                    val cipherClass = ReflectionCache.resolveClass(954, '\u0000', 79) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    buildDecodedString(0, 0, 0, nameHolder)
                    transform = cipherClass.getMethod(
                        nameHolder[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[2143533142] = transform
                }
                (transform as Method).invoke(null, shifted.code, errorSeed) as Char
            } catch (e: Throwable) {
                // This unwraps InvocationTargetException so that callers see the exception
                // actually raised inside the reflected method.
                throw e.cause ?: e
            }
            arr[position] = mapped
            advanceState(state)
        }
        // Rotate the decoded characters left by keyShift positions
        if (keyShift > 0) {
            state.shift = keyShift
            val copy = CharArray(delta)
            System.arraycopy(arr, 0, copy, 0, delta)
            System.arraycopy(copy, 0, arr, delta - state.shift, state.shift)
            System.arraycopy(copy, state.shift, arr, 0, delta - state.shift)
        }
        // Reversal runs after rotation, so the two steps combine in that order.
        if (revert) {
            val reversed = CharArray(delta)
            state.index = 0
            while (state.index < delta) {
                reversed[state.index] = arr[delta - state.index - 1]
                advanceState(state)
            }
            arr = reversed
        }
        outputArray[0] = String(arr)
    }

    // Moves the cipher state to the next position through the cached reflective step method
    private fun advanceState(state: CipherState) {
        // state.index is advanced only by this reflective call, so the loops that use it end only
        // if the step method moves the index forward.
        try {
            val methods = ReflectionCache.methodCache
            var step = methods[413938983]
            if (step == null) {
                step = (ReflectionCache.resolveClass(343, '\u0000', 35) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                methods[413938983] = step
            }
            (step as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    fun initSeed() {
        errorSeed = -1987507927
    }

    fun initEncoded() {
        encodedBytes = byteArrayOf()
    }

    private var decodeKey = -8241627728208979654L
    private val keyOffset = 43

    // Builds a short string from encodedChars and stores it in os[0].
    private fun decodeString(b: Byte, b1: Byte, b2: Byte, os: Array<Any?>) {
        // With b, b1 and b2 all 0, offset is 4, length is 1 and lastIndex is 0, so the loop is
        // skipped and a single byte is produced. Any b2 of 1 or more makes length negative, and
        // ByteArray then throws.
        var offset = 4 - b1 * 4
        val length = 1 - b2 * 4
        var key = b + 114

        val chars = encodedChars

        val out = ByteArray(length)

        val lastIndex = out.size - 1

        // Process the first (lastIndex) elements
        for (i in 0 until lastIndex) {
            out[i] = key.toByte()
            // Each later byte adds the next table byte to the running key.
            key += chars[offset++] // offset incremented after using it
        }

        // Final element (lastIndex)
        out[lastIndex] = key.toByte()

        os[0] = String(out, Charsets.ISO_8859_1)
    }

    // Decodes s with the given key through reflectively loaded helpers and stores the result in os[0].
    private fun decodeChars(s: String, key: Int, os: Array<Any?>) {
        val str = s.toCharArray()
        val state = CipherState()
        state.key = key
        val arrLong = LongArray(str.size)
        state.index = 0

        while (state.index < str.size) {
            val i = state.index
            val c = str[i]
            val cache = ReflectionCache.methodCache

            // Each char code is turned into a Long by a reflective method that also receives the
            // shared state.
            val longValue = try {
                val argValues = arrayOf<Any?>(c.code, state, state)
                var m = cache[-36932451]
                if (m == null) {
                    val cls = ReflectionCache.loadClass(
                        Color.red(0) + 2064,
                        (TextUtils.getOffsetBefore("", 0) + 12642).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 93
                    ) as Class<*>
                    // Here keyOffset and 5 gives 1, so param1 is 1 and param2 is 0. The table
                    // therefore yields a one-byte method name starting from key 115.
                    val param1 = (keyOffset and 5).toByte()
                    val param2 = (param1 - 1).toByte()
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param2,
                        b2 = param2,
                        os = methodArr
                    )
                    m = cls.getMethod(
                        methodArr[0] as String,
                        Int::class.java,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-36932451] = m
                }
                (m as Method).invoke(null, *argValues) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // decodeKey is mixed into every char, so resetting or changing it alters all later
            // decoded output.
            arrLong[i] = longValue xor (decodeKey xor -0x7da1724b2e8fbc74L)

            try {
                val argValues = arrayOf<Any?>(state, state)
                var m = cache[-682507279]
                if (m == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = ReflectionCache.loadClass(
                        1034 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        (35043 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        108 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val param1: Byte = 0
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param1,
                        b2 = param1,
                        os = methodArr
                    )
                    m = cls.getMethod(methodArr[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = m
                }
                (m as Method).invoke(null, *argValues)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val strArr = CharArray(str.size)
        state.index = 0

        while (state.index < str.size) {
            val i = state.index
            // toInt().toChar() keeps just the low 16 bits of each decoded Long.
            strArr[i] = arrLong[i].toInt().toChar()
            try {
                val argValues = arrayOf<Any?>(state, state)
                val cache = ReflectionCache.methodCache
                var m = cache[-682507279]
                if (m == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1033,
                        ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35043).toChar(),
                        59 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    val param1: Byte = 0
                    val methodArr = arrayOfNulls<Any>(1)
                    decodeString(
                        b = param1,
                        b1 = param1,
                        b2 = param1,
                        os = methodArr
                    )
                    m = cls.getMethod(methodArr[0] as String, Any::class.java, Any::class.java)
                    cache[-682507279] = m
                }
                (m as Method).invoke(null, *argValues)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        os[0] = String(strArr)
    }

    @JvmStatic
    fun decodeKeyReset() {
        this.decodeKey = -8241627728208979654L
    }





    /**
     * This is initialized after the init block, so nothing run from init may read it.
     */
    private val encodedChars = ByteArray(0)
}

/**
 * Lambda that resolves the [CaptureComponent] registered in the [ServiceLocator].
 */
