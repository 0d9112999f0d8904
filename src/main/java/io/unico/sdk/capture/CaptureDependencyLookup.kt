/*
 * Builds the error thrown when a dependency lookup fails, and decodes the text of that error at
 * run time. lookUpDependency asks ServiceLocator for an instance and, on null, throws with a
 * suffix produced by decodeString. decodeString shifts each character, passes it through a method
 * found by reflection and cached in ReflectionCache.methods, and then rotates and optionally
 * reverses the buffer. decodeMethodName builds the name of that reflected method from a running
 * sum over methodNameBytes.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Passed as the second argument on each call to the cached per-character transform.
 */
private const val DECODE_KEY = -1987507947

/**
 * Running-sum table read by decodeMethodName, one step past the first byte.
 */
private val methodNameBytes: ByteArray? = byteArrayOf()

/**
 * Resolves a registered dependency from the [ServiceLocator], failing when none was registered.
 */
internal inline fun <reified T : Any> lookUpDependency(): T {
    val instance = ServiceLocator.get(T::class)
    // A null from ServiceLocator.get counts as "not registered", so it falls through to the throw.
    if (instance != null) {
        return instance as T
    }
    val simpleName = T::class.simpleName
    // The message suffix is stored encoded and decoded at run time
    throw NotImplementedError(
        simpleName + decodeString(
            true,
            signOf(ViewConfiguration.getScrollFriction()) + 16,
            "",
            28 - View.MeasureSpec.getMode(0),
            269 - ((Process.getThreadPriority(0) + 20) shr 6)
        ).intern()
    )
}

/**
 * Maps the sign to -1, 0 or 1, so a zero friction adds nothing to the rotation of 16.
 */
internal fun signOf(value: Float): Int {
    return if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
}

/**
 * Decodes an encoded string: each character is shifted by [offset] and mapped through a
 * reflectively loaded transform, then the result is rotated and optionally reversed.
 */
internal fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, length: Int, offset: Int): String {
    val source = encoded?.toCharArray()
    val state = DecoderState()
    var result = CharArray(length)
    state.index = 0
    while (state.index < length) {
        val position = state.index
        // With a null encoded and a positive length, the !! throws before anything is decoded.
        state.current = source!![position]
        // The sum is cut to 16 bits, so an offset of 3 turns 'a' (97) into 100.
        val shifted = (offset + state.current.code).toChar()
        result[position] = shifted
        val mapped = try {
            val methods = ReflectionCache.methods
            // Looked up once under a fixed key and then reused by later characters and later
            // calls.
            var transform = methods[2143533142]
            if (transform == null) {
                val owner = ReflectionCache.loadClass(
                    ((Process.getThreadPriority(0) + 20) shr 6) + 954,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                    TextUtils.lastIndexOf("", '0', 0) + 80
                ) as Class<*>
                val name = decodeMethodName(0, 0, 0)
                transform = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[2143533142] = transform
            }
            (transform as Method).invoke(null, shifted.code, DECODE_KEY) as Char
        } catch (e: Throwable) {
            // Rethrows the cause, so an InvocationTargetException is unwrapped to the exception
            // actually thrown.
            throw e.cause ?: e
        }
        // Replaces the shifted value stored above with the transformed one.
        result[position] = mapped
        try {
            val methods = ReflectionCache.methods
            var advance = methods[413938983]
            if (advance == null) {
                val elapsedCpuTime = Process.getElapsedCpuTime()
                advance = (ReflectionCache.loadClass(
                    344 - elapsedCpuTime.compareTo(0L),
                    KeyEvent.normalizeMetaState(0).toChar(),
                    35 - (ViewConfiguration.getScrollBarSize() shr 8)
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                methods[413938983] = advance
            }
            (advance as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    if (rotation > 0) {
        state.rotation = rotation
        val copy = CharArray(length)
        System.arraycopy(result, 0, copy, 0, length)
        // Rotates left by rotation; for length 5 and rotation 2, "abcde" becomes "cdeab".
        System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
        System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
    }
    if (reverse) {
        val reversed = CharArray(length)
        state.index = 0
        while (state.index < length) {
            // Reads from the end, so index 0 takes result[length-1].
            reversed[state.index] = result[length - state.index - 1]
            try {
                val methods = ReflectionCache.methods
                var advance = methods[413938983]
                if (advance == null) {
                    advance = (ReflectionCache.loadClass(
                        343 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        signOf(PointF.length(0.0f, 0.0f)) + 35
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[413938983] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        result = reversed
    }
    return String(result)
}

/**
 * With the arguments (0, 0, 0) the length is 1 and last is 0, so one byte is written and the
 * method returns before the table is read.
 */
private fun decodeMethodName(seed: Byte, offset: Int, start: Short): String {
    val table = methodNameBytes
    var value = start * 2 + 121
    val length = seed * 2 + 1
    var position = 3 - offset * 2
    val result = ByteArray(length)
    val last = length - 1
    var index = 0
    if (table == null) {
        value = position + last
    }
    while (true) {
        result[index] = value.toByte()
        position++
        if (index == last) {
            // Uses each byte as an unsigned low byte of a char, with a high byte of 0.
            return java.lang.String(result, 0).toString()
        }
        index++
        value += table!![position]
    }
}
