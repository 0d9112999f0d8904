package io.unico.sdk.capture

import java.lang.reflect.Method

internal object CaptureComponentProvider : () -> Any? {

    private var encodedBytes: ByteArray? = null
    private var errorSeed: Int = 0

    init {
        initEncoded()
        initSeed()
    }

    override fun invoke(): Any? = resolveComponent()

    fun resolveComponent(): CaptureComponent {
        val component = ComponentRegistry.get(DefaultCaptureComponent::class)
        if (component == null) {
            val message = arrayOfNulls<Any>(1)
            decodeString(false, 16, "", 28, 233, message)
            throw NotImplementedError(DefaultCaptureComponent::class.simpleName + (message[0] as String).intern())
        }
        return component as DefaultCaptureComponent
    }

    /**
     * Builds the name of the character transform method from the encoded byte table.
     */
    private fun buildDecodedString(seed: Short, start: Int, size: Int, result: Array<Any?>) {
        var value = 121 - seed * 2
        var cursor = 3 - start * 4
        val len = size * 2 + 1
        val arr = encodedBytes
        val dest = ByteArray(len)
        var offset = 0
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
        val keyChars = keyString?.toCharArray()
        val state = CipherState()
        var arr = CharArray(delta)
        state.index = 0
        while (state.index < delta) {
            val position = state.index
            state.current = keyChars!![position].code
            val shifted = (charsOffset + state.current).toChar()
            arr[position] = shifted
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

}
