/*
 * Supplies a DispatchPressedHandler wrapped around the CaptureService that ServiceLocator
 * resolves. When nothing is resolved, it throws NotImplementedError, whose message is the
 * service's simple name followed by text built by decode. decode shifts each char by an offset and
 * passes it through a static helper. That helper is found by reflection through ReflectionCache
 * and ReflectionCache.loadClass, and its name comes from methodName. decode can then rotate and
 * reverse the chars. A second reflective helper receives the shared ShiftCipherState, and the
 * character loops depend on it to move state.index forward.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal class DispatchPressedProvider : () -> DispatchPressedHandler {

    /**
     * Lets the provider act as a () -> DispatchPressedHandler factory in ServiceLocator by
     * delegating to create.
     */
    override fun invoke(): DispatchPressedHandler {
        return create()
    }

    fun create(): DispatchPressedHandler {
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            // The resolved value is cast directly, so a registration of some other type fails here
            // with ClassCastException instead of reaching the error path.
            return DispatchPressedHandler(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        // These three values come from platform calls at run time and are passed to decode as the
        // rotation amount, the output length and the per-char offset.
        val rotation = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1
        val length = Gravity.getAbsoluteGravity(0, 0) + 28
        val offset = ExpandableListView.getPackedPositionChild(0L) + 148
        // intern returns the pooled instance of the built string before it is appended to the
        // class name.
        val message = simpleName + decode(false, rotation, "", length, offset).intern()
        throw NotImplementedError(message)
    }

    companion object {
        private const val CIPHER_KEY = -1987507809
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated message by shifting each char, then optionally rotating and reversing it.
        private fun decode(reverse: Boolean, rotation: Int, cipherText: String, length: Int, offset: Int): String {
            val cipher = cipherText.toCharArray()
            val state = ShiftCipherState()
            // result has length slots and the loop reads cipher[position] for each slot, so
            // cipherText must have at least length chars or the read throws
            // ArrayIndexOutOfBoundsException.
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = cipher[position]
                // Char arithmetic keeps only the low 16 bits, so an offset that pushes a code past
                // 0xFFFF wraps around.
                result[position] = (offset + state.current.code).toChar()
                val shifted = result[position]
                val decoded = try {
                    // The Method is cached under a fixed integer key, so loadClass and getMethod
                    // run only on the first call and later calls reuse the stored Method.
                    var method = ReflectionCache.methods[2143533142]
                    if (method == null) {
                        val complexFloat = TypedValue.complexToFloat(0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 954,
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            80 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(-1, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[2143533142] = method
                    }
                    (method as Method).invoke(null, shifted.code, CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so the cause is rethrown to surface the helper's own exception.
                    throw e.cause ?: e
                }
                result[position] = decoded
                try {
                    var method = ReflectionCache.methods[413938983]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            343 - View.combineMeasuredStates(0, 0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            TextUtils.getTrimmedLength("") + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[413938983] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation. With length 5 and "abcde", a rotation of 2 copies
            // "ab" to the end and "cde" to the front, giving "cdeab". A rotation larger than
            // length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    // Reads from the mirrored index. As in the first loop, progress relies on the
                    // helper advancing state.index.
                    reversed[position] = result[length - position - 1]
                    try {
                        var method = ReflectionCache.methods[413938983]
                        if (method == null) {
                            val uptime = SystemClock.elapsedRealtime()
                            method = (ReflectionCache.loadClass(
                                344 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                -16777181 - Color.rgb(0, 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[413938983] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Builds the name of a reflectively invoked helper method.
        private fun methodName(base: Int, lengthFactor: Int, startFactor: Int): String {
            // The first byte of the name is current. Each later byte adds the methodNameBytes
            // entry after offset. With lengthFactor 0 the name is a single byte, so
            // methodNameBytes is never indexed.
            var current = 121 - startFactor * 3
            var offset = base + 4
            val length = 1 - lengthFactor * 2
            val bytes = methodNameBytes
            val name = ByteArray(length)
            var position = -1
            val last = length - 1
            if (bytes == null) {
                current = last + current
            }
            while (true) {
                position++
                name[position] = current.toByte()
                offset++
                if (position == last) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value, so the
                    // name chars equal the computed codes modulo 256.
                    return String(name, Charsets.ISO_8859_1)
                }
                current += bytes!![offset]
            }
        }
    }

}
