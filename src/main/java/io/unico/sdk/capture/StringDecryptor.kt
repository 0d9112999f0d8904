/*
 * Supplies an onFocusChanged by finding a callOnClick through ServiceLocator and wrapping it in
 * setOnClickListener, and throws NotImplementedError when the lookup returns null. The error
 * message joins the missing type's simple name with text built by decode. decode shifts each
 * source char, passes it through a reflectively loaded method cached in ReflectionCache.valueOf,
 * then may rotate and reverse the chars. decode gets that method's name from decodeName, which
 * reads keyBytes, and passes charKey to it; the object's initializer sets both before invoke can
 * run. The counters held in the object are reassigned mod 128 on each call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

internal object StringDecryptor : () -> onFocusChanged {

    /**
     * Byte table read by decodeName from keyIndex onward; initKeys sets it to an empty array.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Second argument to the reflected per-char transform in decode, and set only by resetCharKey.
     */
    private var charKey = 0
    /**
     * These counters and the two invoke counters are always reassigned as a sum taken mod 128,
     * which keeps each within 0..127.
     */
    private var decodeStep = 0
    private var decodeSeed = 1
    private var invokeSeed = 0
    private var invokeStep = 1

    /**
     * Runs on first access to the object, so keyBytes and charKey hold their values before invoke
     * or create runs.
     */
    init {
        initKeys()
        resetCharKey()
        invokeStep = (invokeSeed + 13) % 128
    }

    fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 53
    }

    fun resetCharKey() {
        charKey = -1987507814
    }

    /**
     * Returns create's result unchanged; the counter updates only change state held in this
     * object.
     */
    override fun invoke(): onFocusChanged {
        invokeStep = (invokeSeed + 51) % 128
        val changed = create()
        invokeSeed = (invokeStep + 89) % 128
        return changed
    }

    fun create(): onFocusChanged {
        // A non-null lookup result is cast to callOnClick, and a value of another type fails here
        // with ClassCastException.
        val retrieved = ServiceLocator.AcessoBioListener(callOnClick::class)
        if (retrieved != null) {
            val click = retrieved as callOnClick
            return setOnClickListener(click)
        }
        // The simple name leads the error message, and a null name is concatenated as the text
        // "null".
        val simpleName = callOnClick::class.simpleName
        val rotation = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3
        val length = 28 - ExpandableListView.getPackedPositionType(0L)
        val offset = (ViewConfiguration.getJumpTapTimeout() shr 16) + 152
        val out = arrayOfNulls<Any>(1)
        // reverse is false here, so after the per-char loop only the rotation step changes the
        // order.
        decode(false, rotation, "", length, offset, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Shifts each char by the offset and passes it through a reflected transform,
    // then optionally rotates and reverses the decoded chars.
    private fun decode(
        reverse: Boolean,
        rotation: Int,
        encoded: String?,
        length: Int,
        offset: Int,
        out: Array<Any?>
    ) {
        var seed = decodeSeed
        decodeStep = (seed + 39) % 128
        val chars: CharArray?
        if (encoded != null) {
            seed += 49
            decodeStep = seed % 128
            if (seed % 2 == 0) {
                chars = encoded.toCharArray()
            } else {
                chars = encoded.toCharArray()
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 58 / 0
            }
        } else {
            chars = null
        }
        // state holds the loop index in AcessoBioListener, the current source char in
        // onErrorAcessoBio and the rotation in onUserClosedCameraManually; the reflected helpers
        // receive it as both arguments.
        val state = getLatitude()
        var result = CharArray(length)
        state.AcessoBioListener = 0
        // No statement in the body assigns state.AcessoBioListener, so ending this loop relies on
        // the advance helper invoked with state at the bottom of each pass.
        while (state.AcessoBioListener < length) {
            val index = state.AcessoBioListener
            state.onErrorAcessoBio = chars!![index]
            // The source char is shifted by offset: with offset 3, 'a' becomes 'd'. The
            // transform's result for that code and charKey then overwrites it.
            val shifted = (offset + state.onErrorAcessoBio.code).toChar()
            result[index] = shifted
            val cache = ReflectionCache.valueOf
            val transformed: Char
            try {
                var transform = cache[2143533142]
                if (transform == null) {
                    val holder = ReflectionCache.onUserClosedCameraManually(
                        953 - Process.getGidForName(""),
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 79
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With all-zero arguments, decodeName yields a one-byte name and reads no key
                    // bytes.
                    decodeName(0, 0, 0, nameOut)
                    val methodName = nameOut[0] as String
                    transform = holder.getMethod(
                        methodName,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[2143533142] = transform
                }
                transformed = (transform as Method).invoke(null, shifted.code, charKey) as Char
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException from Method.invoke,
                // so the caller sees the transform's own exception.
                throw e.cause ?: e
            }
            result[index] = transformed
            try {
                // All three places that load the advance helper use key 413938983, so the first
                // path to run stores it and the others reuse it.
                var advance = cache[413938983]
                if (advance == null) {
                    advance = (ReflectionCache.onUserClosedCameraManually(
                        343 - TextUtils.indexOf("", "", 0),
                        (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                        83 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[413938983] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decodeStep = (decodeSeed + 61) % 128
        }
        // This rotates left by the stored rotation: with length 4 and rotation 1, "wxyz" becomes
        // "xyzw". The rotation must not exceed length, or arraycopy throws
        // IndexOutOfBoundsException.
        if (rotation > 0) {
            state.onUserClosedCameraManually = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            val tail = state.onUserClosedCameraManually
            System.arraycopy(copy, 0, result, length - tail, tail)
            val head = state.onUserClosedCameraManually
            System.arraycopy(copy, head, result, 0, length - head)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.AcessoBioListener = 0
            while (true) {
                val index = state.AcessoBioListener
                if (index >= length) {
                    result = reversed
                    break
                }
                val step = decodeStep + 95
                decodeSeed = step % 128
                if (step % 2 == 0) {
                    @Suppress("DIVISION_BY_ZERO")
                    reversed[index] = result[length / index % 0]
                    try {
                        val cache = ReflectionCache.valueOf
                        var advance = cache[413938983]
                        if (advance == null) {
                            advance = (ReflectionCache.onUserClosedCameraManually(
                                View.resolveSizeAndState(0, 0, 0) + 343,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                35 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[413938983] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Mirrors the index so that reversed[0] takes the last char; for example,
                    // "xyzw" becomes "wzyx".
                    reversed[index] = result[length - index - 1]
                    try {
                        val cache = ReflectionCache.valueOf
                        var advance = cache[413938983]
                        if (advance == null) {
                            advance = (ReflectionCache.onUserClosedCameraManually(
                                TextUtils.getOffsetBefore("", 0) + 343,
                                Color.green(0).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[413938983] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
        // The decoded text is returned to create through out[0].
        out[0] = String(result)
    }

    // Builds a name from the key bytes; each byte becomes one char with a zero high byte.
    private fun decodeName(base: Byte, start: Int, size: Short, out: Array<Any?>) {
        val length = size * 2 + 1
        var value = 121 - base * 4
        val keys = keyBytes
        var keyIndex = 4 - start * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        if (keys == null) {
            keyIndex++
            value += last
            position = 0
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // Masking with 0xff maps each byte to a char in 0..255 rather than a sign-extended
                // negative value.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            position++
            val key = keys!![keyIndex]
            keyIndex++
            value += key
        }
    }
}
