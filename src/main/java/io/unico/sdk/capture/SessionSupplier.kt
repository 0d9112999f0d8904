/*
 * Supplies CaptureSession to a lazy delegate. invoke returns a session already registered in
 * ServiceLocator; otherwise it throws NotImplementedError, whose message is the class's simple
 * name plus a string rebuilt at runtime. decode rebuilds that string one char at a time through a
 * method fetched by reflection and cached in ReflectionCache.cache under fixed keys, then rotates
 * and can reverse the buffer. methodName builds the name of that method from methodNameBytes.
 * Every transform call passes decodeKey, so the key has to be set before decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Because it implements a function type, the object can be passed straight to lazy as its
 * initializer.
 */
internal object SessionSupplier : () -> CaptureSession {
    // Source bytes for the name of the reflected character transform.
    private val methodNameBytes: ByteArray? = byteArrayOf()

    // Key handed to the reflected character transform.
    private var decodeKey = 0

    /**
     * Runs when the object is first accessed, so decodeKey is set before any invoke can reach
     * decode.
     */
    init {
        initDecodeKey()
    }

    fun initDecodeKey() {
        decodeKey = -1987507960
    }

    override fun invoke(): CaptureSession {
        val key = CaptureSession::class
        // A session already registered in the locator takes priority over the error path below.
        val existing = ServiceLocator.getOrNull(key)
        if (existing != null) {
            return existing as CaptureSession
        }

        val simpleName = key.simpleName
        val shift = Color.blue(0) + 28
        val length = 28 - ((Process.getThreadPriority(0) + 20) shr 6)
        val offset = 266 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        // This line is reached only when no session was registered; intern returns the pooled copy
        // of the combined message.
        throw NotImplementedError(simpleName + decode(true, shift, "", length, offset).intern())
    }

    // Decodes an obfuscated string: each char is offset, transformed through a reflected
    // helper, then optionally rotated and reversed.
    private fun decode(reverse: Boolean, shift: Int, encoded: String?, length: Int, offset: Int): String {
        val source = encoded?.toCharArray()
        // The loop never increments state.index itself; the index advances only through the
        // reflected step method that receives state.
        val state = DecoderState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            state.current = source!![position]
            val shifted = (offset + state.current.code).toChar()
            result[position] = shifted
            val cache = ReflectionCache.cache
            val decoded: Char
            try {
                // Once the method is stored under this key, later iterations skip the class load
                // and getMethod.
                var transform: Any? = cache[2143533142]
                if (transform == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 954,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        View.MeasureSpec.getSize(0) + 79,
                    ) as Class<*>
                    transform = owner.getMethod(
                        methodName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[2143533142] = transform
                }
                // The method is invoked statically with a null receiver, and the Char it returns
                // overwrites the shifted value at this position.
                decoded = (transform as Method).invoke(null, shifted.code, decodeKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, so the underlying cause
                // is rethrown when there is one.
                throw e.cause ?: e
            }
            result[position] = decoded
            try {
                var step: Any? = cache[413938983]
                if (step == null) {
                    step = (
                        ReflectionCache.loadClass(
                            343 - View.getDefaultSize(0, 0),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 35,
                        ) as Class<*>
                        ).getMethod("", Any::class.java, Any::class.java)
                    cache[413938983] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The buffer is rotated left by shift. For example, with length 5 and shift 2, "abcde"
        // becomes "cdeab". This needs shift to be no larger than length.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }

        // The reversed copy is filled from the end of result, and the index again advances only
        // through the step method.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    val cache = ReflectionCache.cache
                    var step: Any? = cache[413938983]
                    if (step == null) {
                        step = (
                            ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 343,
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 35,
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        cache[413938983] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }

        return String(result)
    }

    // Builds the name of the reflected character transform from methodNameBytes.
    private fun methodName(seed: Int, offsetSeed: Short, lengthSeed: Short): String {
        // Each output byte equals the previous one plus the next entry of methodNameBytes. With
        // all seeds 0 the size is 1, so only the start value is written.
        var index = 4 - offsetSeed * 3
        val size = lengthSeed * 4 + 1
        val bytes = methodNameBytes
        var value = 121 - seed * 3
        val out = ByteArray(size)
        val last = size - 1
        var position: Int
        if (bytes == null) {
            value = index + last
            index++
            position = 0
        } else {
            position = 0
        }
        while (true) {
            out[position] = value.toByte()
            if (position == last) {
                // Each byte is masked to 0..255 and mapped directly to a char, with no charset
                // decoding.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            position++
            value += bytes!![index]
            index++
        }
    }
}
