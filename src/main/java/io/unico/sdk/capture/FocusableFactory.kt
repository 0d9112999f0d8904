/*
 * Builds capture objects on demand: FocusableFactory turns the Context it holds into a new
 * isFocusable on each invoke, and its companion object supplies a CaptureRepository. The companion
 * fetches a remote and a local data source from ServiceLocator and joins them in
 * CaptureRepositoryImpl. When either source is missing, it throws NotImplementedError, and decode
 * rebuilds the message text. decode and decodeName read companion state that initTable and
 * initKeys set in the static initializer, so those must run before any decode. The reflected
 * helpers that decode uses are loaded on first use and then reused from RuntimeLoader.methodCache
 * under fixed integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as RuntimeLoader

/**
 * Each invoke builds a new isFocusable from the same Context, so no two calls return the same
 * instance.
 */
internal class FocusableFactory(private val context: Context) : () -> isFocusable {
    override fun invoke(): isFocusable = isFocusable(context)

    companion object : () -> CaptureRepository {
        // Byte table read by decodeName, set to an empty array by initTable; when it is null,
        // decodeName starts from position plus last instead.
        private var decodeTable: ByteArray? = null
        private var decodeKey = 0
        // Passed as the second argument to the reflected per-char method in decode, and set only
        // by initKeys.
        private var rotationKey = 0
        // These counters and the two invoke counters below are always reassigned as a sum taken
        // mod 128, so each stays within 0..127.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var invokeCounter = 0
        private var invokeParity = 1

        // Runs when the companion is first touched, so the table and keys are set before invoke or
        // create can reach decode.
        init {
            initTable()
            initKeys()
            val i = invokeParity + 75
            invokeCounter = i % 128
        }

        @JvmStatic
        fun initKeys() {
            rotationKey = -1987507805
        }

        // Decodes an obfuscated message through reflectively loaded helpers, then rotates and reverses it.
        private fun decode(reverse: Boolean, rotation: Int, encoded: String?, length: Int, offset: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                val first = decodeCounter + 27
                decodeParity = first % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // DecodeState carries the loop index, the current source char and the rotation amount,
            // and the reflected helpers receive it as both of their arguments.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            val second = decodeCounter + 97
            decodeParity = second % 128
            // No statement in this loop assigns state.index itself, so the loop can only end
            // through the helper invoked with state at the bottom of each pass.
            while (true) {
                val index = state.index
                if (index >= length) {
                    // This rotates left by rotation: with length 5 and rotation 2, "abcde" becomes
                    // "cdeab", because copy[0..1] moves to the end and copy[2..4] moves to the
                    // front. A rotation larger than length makes arraycopy throw
                    // IndexOutOfBoundsException.
                    if (rotation > 0) {
                        state.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                        System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                    }
                    // This reverses the chars so that reversed[0] takes the last char; for
                    // example, "cdeab" becomes "baedc".
                    if (reverse) {
                        val i5 = decodeParity + 83
                        decodeCounter = i5 % 128
                        val reversed = CharArray(length)
                        state.index = 0
                        while (true) {
                            val i6 = state.index
                            if (i6 >= length) {
                                result = reversed
                                break
                            }
                            reversed[i6] = result[length - i6 - 1]
                            try {
                                val methodCache = RuntimeLoader.methodCache
                                // The same key is used when the main loop below loads this helper,
                                // so whichever path runs first stores it and the other reuses it.
                                var method = methodCache[413938983]
                                if (method == null) {
                                    method = (RuntimeLoader.loadClass(
                                        View.MeasureSpec.getMode(0) + 343,
                                        KeyEvent.keyCodeFromString("").toChar(),
                                        ExpandableListView.getPackedPositionGroup(0L) + 35
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    methodCache[413938983] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Rethrowing the cause unwraps the InvocationTargetException from
                                // Method.invoke, so callers see the helper's own exception; an
                                // exception that has no cause is rethrown unchanged.
                                throw e.cause ?: e
                            }
                        }
                    }
                    // The decoded text is handed back through out[0], not a return value.
                    out[0] = String(result)
                    return
                }
                val i5 = decodeParity + 49
                decodeCounter = i5 % 128
                state.current = chars!![index]
                // Each output char starts as the source char shifted up by offset, wrapping within
                // 16 bits through toChar. The reflected method's result for that value and
                // rotationKey then replaces it.
                val c = (offset + state.current.code).toChar()
                result[index] = c
                val charValue = try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[2143533142]
                    if (method == null) {
                        val i7 = 954 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val loaded = RuntimeLoader.loadClass(
                            i7,
                            (globalActionKeyTimeout.compareTo(0L) - 1).toChar(),
                            80 - currentThreadTimeMillis.compareTo(-1L)
                        ) as Class<*>
                        val seed: Byte = 0
                        val size = seed
                        val name = arrayOfNulls<Any>(1)
                        // Called with all zeros, decodeName builds a one-byte name and returns
                        // without reading decodeTable.
                        decodeName(seed, size.toInt(), size, name)
                        val intType = Int::class.javaPrimitiveType
                        method = loaded.getMethod(name[0] as String, intType, intType)
                        methodCache[2143533142] = method
                    }
                    (method as Method).invoke(null, c.code, rotationKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = charValue
                try {
                    val methodCache = RuntimeLoader.methodCache
                    var method = methodCache[413938983]
                    if (method == null) {
                        method = (RuntimeLoader.loadClass(
                            View.resolveSize(0, 0) + 343,
                            View.MeasureSpec.getMode(0).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[413938983] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Returns what create produces; the counter updates around it only change companion state.
        override fun invoke(): CaptureRepository {
            val i = invokeCounter + 73
            invokeParity = i % 128
            val repository: CaptureRepository
            if (i % 2 == 0) {
                repository = create()
                val unused = 41 / 0
            } else {
                repository = create()
            }
            val i1 = invokeCounter + 83
            invokeParity = i1 % 128
            return repository
        }

        // The remote source is checked first, so when both sources are absent the error names
        // CaptureRemoteDataSource. A repository is built only when both lookups return non-null.
        fun create(): CaptureRepository {
            val remote = ServiceLocator.get(CaptureRemoteDataSource::class) as CaptureRemoteDataSource?
            if (remote != null) {
                val local = ServiceLocator.get(CaptureLocalDataSource::class) as CaptureLocalDataSource?
                if (local != null) {
                    return CaptureRepositoryImpl(remote, local)
                }
                val simpleName = CaptureLocalDataSource::class.simpleName
                val rotation = 28 - (Process.myTid() shr 22)
                val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28
                val offset = 95 - TextUtils.getOffsetAfter("", 0)
                val out = arrayOfNulls<Any>(1)
                decode(true, rotation, "", length, offset, out)
                // The message is the missing type's simple name followed by the decoded text,
                // interned; a null simpleName is concatenated as the text "null".
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
            val simpleName = CaptureRemoteDataSource::class.simpleName
            val rotation = TextUtils.getTrimmedLength("") + 28
            val length = 76 - AndroidCharacter.getMirror('0').code
            val maxVolume = AudioTrack.getMaxVolume()
            val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 94
            val out = arrayOfNulls<Any>(1)
            decode(true, rotation, "", length, offset, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        // Builds a method name from the decode table.
        private fun decodeName(start: Byte, step: Int, size: Byte, out: Array<Any?>) {
            var value = start * 2 + 121
            val length = 1 - size * 3
            var position = 3 - step * 4
            val table = decodeTable
            val bytes = ByteArray(length)
            val last = length - 1
            if (table == null) {
                value = position + last
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                position++
                val following = index + 1
                // The last byte is written before the table is read, so the loop ends without an
                // extra read. Every earlier pass adds table[position] to value for the next byte,
                // after position has already moved on.
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![position]
                index = following
                value += next
            }
        }

        @JvmStatic
        fun initTable() {
            decodeTable = byteArrayOf()
            decodeKey = 195
        }
    }
}
