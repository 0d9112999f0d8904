/*
 * Supplies a callable factory that resolves an onPictureInPictureModeChanged through
 * ServiceLocator and wraps it in onPictureInPictureUiStateChanged, or throws NotImplementedError
 * when nothing is resolved. The error message is the class's simple name followed by text from
 * decodeString, which builds chars through reflectively loaded methods kept in ReflectionCache.
 * The companion init block sets the decode table, counters and sessionMarker before it creates the
 * shared instance in onErrorAcessoBio. The counters are updated modulo 128 as calls run, and the
 * parity of one of them picks a branch.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

/**
 * Implementing a no-argument function type lets callers invoke an instance directly to get the
 * wrapped state.
 */
internal class onProvideKeyboardShortcuts10 : () -> onPictureInPictureUiStateChanged {

    fun AcessoBioListener(): onPictureInPictureUiStateChanged {
        val resolved = ServiceLocator.AcessoBioListener(onPictureInPictureModeChanged::class)
        if (resolved != null) {
            // The cast throws ClassCastException if the locator returns an object of another type.
            val changed = resolved as onPictureInPictureModeChanged
            return onPictureInPictureUiStateChanged(changed)
        }
        val simpleName = onPictureInPictureModeChanged::class.simpleName
        // Drawable.resolveOpacity returns op1 when both arguments are equal, so rotation is 26,
        // and Color.alpha(0) is 0, so length is 28.
        val rotation = 26 - Drawable.resolveOpacity(0, 0)
        val length = Color.alpha(0) + 28
        val offset = 194 - ImageFormat.getBitsPerPixel(0)
        val suffix = decodeString(true, rotation, "", length, offset)
        throw NotImplementedError(simpleName + suffix.intern())
    }

    override fun invoke(): onPictureInPictureUiStateChanged {
        // flowCounter is 0 after init and no code here changes it, so flowState becomes 103.
        flowState = (flowCounter + 103) % 128
        val state = AcessoBioListener()
        val step = flowCounter + 93
        flowState = step % 128
        // With flowCounter at 0, step is 93 and odd, so the resolved state is returned.
        if (step % 2 != 0) {
            return state
        }
        // Only reached when the flow counter makes the step even
        throw NullPointerException()
    }

    companion object {
        /**
         * Only decodeMethodName reads this table, and it is null only until initDecodeTable runs.
         */
        private var decodeTable: ByteArray? = null
        private var decodeTableBase = 0
        /**
         * The reflective char transform receives this value as its second argument.
         */
        private var sessionMarker = 0
        private var decodeStep = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0

        @JvmField
        val onErrorAcessoBio: onProvideKeyboardShortcuts10

        /**
         * The decode table and counters are set before the instance is built, so the shared
         * instance never sees uninitialized companion state.
         */
        init {
            initDecodeTable()
            decodeStep = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            initSessionMarker()
            onErrorAcessoBio = onProvideKeyboardShortcuts10()
            flowState = (flowCounter + 5) % 128
        }

        @JvmStatic
        fun initSessionMarker() {
            sessionMarker = -1987507761
        }

        @JvmStatic
        fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeTableBase = 119
        }

        /**
         * Decodes [source] by shifting each char by [offset], passing it through a reflectively
         * resolved transform, then rotating by [rotation] and optionally reversing the result.
         */
        private fun decodeString(reverse: Boolean, rotation: Int, source: String?, length: Int, offset: Int): String {
            decodeState = (decodeStep + 31) % 128
            val input = source?.toCharArray()
            // The cursor carries the loop index in AcessoBioListener, the current source char in
            // onErrorAcessoBio and the rotation amount in onUserClosedCameraManually.
            val cursor = getLatitude()
            var output = CharArray(length)
            cursor.AcessoBioListener = 0
            // The loop body never changes the index itself; it moves only through the reflective
            // call that receives the cursor.
            while (cursor.AcessoBioListener < length) {
                val index = cursor.AcessoBioListener
                decodeStep = (decodeState + 9) % 128
                cursor.onErrorAcessoBio = input!![index]
                val shifted = (offset + cursor.onErrorAcessoBio.code).toChar()
                output[index] = shifted
                val cache = ReflectionCache.valueOf
                val transformed: Char
                try {
                    // The Method is looked up once and stored under a fixed key, and later chars
                    // reuse the cached entry.
                    var transform = cache[2143533142]
                    if (transform == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            java.lang.Long.signum(zoomControlsTimeout) + 953,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 79
                        ) as Class<*>
                        val name = decodeMethodName(0, 0, 0)
                        transform = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(2143533142, transform)
                    }
                    // The Method is called statically with the shifted char code and
                    // sessionMarker, and its result replaces the shifted char in output.
                    transformed = (transform as Method).invoke(null, shifted.code, sessionMarker) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // exception raised inside the invoked method.
                    throw e.cause ?: e
                }
                output[index] = transformed
                try {
                    var advance = cache[413938983]
                    if (advance == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        advance = (ReflectionCache.onUserClosedCameraManually(
                            -16776873 - Color.rgb(0, 0, 0),
                            (1 - java.lang.Long.signum(uptimeMillis)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 36
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(413938983, advance)
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This moves the first rotation chars to the end, and rotation must not exceed length.
            // For example, with length 28 and rotation 26, copy[0..26) lands at output[2..28) and
            // copy[26..28) moves to the front.
            if (rotation > 0) {
                cursor.onUserClosedCameraManually = rotation
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - cursor.onUserClosedCameraManually, cursor.onUserClosedCameraManually)
                System.arraycopy(copy, cursor.onUserClosedCameraManually, output, 0, length - cursor.onUserClosedCameraManually)
            }
            if (reverse) {
                val step = decodeStep + 33
                decodeState = step % 128
                val reversed = CharArray(length)
                // The parity of step decides whether the reversed walk starts at index 0 or 1.
                cursor.AcessoBioListener = if (step % 2 == 0) 1 else 0
                while (cursor.AcessoBioListener < length) {
                    val index = cursor.AcessoBioListener
                    // Each position takes its mirror char, so index 0 gets output[length - 1].
                    reversed[index] = output[length - index - 1]
                    try {
                        val cache = ReflectionCache.valueOf
                        var advance = cache[413938983]
                        if (advance == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            advance = (ReflectionCache.onUserClosedCameraManually(
                                342 - TextUtils.indexOf("", '0'),
                                (java.lang.Long.signum(globalActionKeyTimeout) - 1).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(413938983, advance)
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                output = reversed
            }
            return String(output)
        }

        // Builds a name from the decode table; each byte becomes one char with a zero high byte
        private fun decodeMethodName(seed: Byte, offset: Short, count: Int): String {
            // With count 0, as decodeString passes, size is 1 and last is 0, so the loop returns
            // after one byte without reading the table.
            val size = count * 3 + 1
            // position is incremented before each read, so with offset 0 the first byte read is
            // table[4].
            var position = 3 - offset * 3
            val table = decodeTable
            var value = 121 - seed * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // If the table is null, the starting value is lowered by last before the first byte is
            // stored.
            if (table == null) {
                value += -last
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each signed byte to a char code from 0 to 255.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                val delta = table!![position]
                index++
                value += -delta
            }
        }
    }
}
