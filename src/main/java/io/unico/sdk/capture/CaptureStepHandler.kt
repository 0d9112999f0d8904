/*
 * Builds three strings once, when the companion object first loads, and otherwise only stores its
 * constructor arguments. Each string comes from character data shifted by platform-derived numbers
 * and passed through reflectively loaded routines. The init block prepares the name table and
 * decode key first, because buildDecodedString passes decodeKey to a reflective call and
 * decodeMethodName reads nameTable. Found Method objects are cached in ReflectionCache.methods, so
 * each lookup runs once. The branch counters are shared mutable state that every call reads and
 * rewrites.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureStepHandler(
    requestFocus: CaptureRecorder,
    permissionText: String,
    layoutChangeListener: CaptureConfig,
    scrollChangeListener: CaptureErrorHandler,
    contextClickable: CaptureTarget
) :
    CaptureStep {
    /**
     * All state here is static and shared by every instance, and the init block assigns all three
     * lateinit strings before the class can be used.
     */
    companion object {
        // Byte table used to rebuild reflective method names
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0

        // Key passed to the reflective character decoder
        private var decodeKey: Int = 0

        /**
         * Every write to these counters goes through modulo 128, which keeps them in 0..127 for
         * non-negative inputs.
         */
        private var branchCounter: Int = 0
        private var branchSeed: Int = 0
        private var initCounter: Int = 0
        private var initSeed: Int = 0

        lateinit var decoded: String

        lateinit var decoded2: String

        lateinit var decoded3: String

        init {
            initNameTable()
            branchCounter = 0
            branchSeed = 1
            initCounter = 0
            initSeed = 1
            initDecodeKey()
            // Each argument mixes a literal with a platform call on zero or empty input. For
            // example, Color.red(0) is 0, so the rotation here is 5. intern() returns the pooled
            // instance of the built string.
            decoded = buildDecodedString(
                false,
                5 - Color.red(0),
                "",
                7 - TextUtils.getTrimmedLength(""),
                201 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            ).intern()

            decoded2 = buildDecodedString(
                true,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4,
                "",
                5 - View.combineMeasuredStates(0, 0),
                (ViewConfiguration.getEdgeSlop() shr 16) + 213
            ).intern()

            decoded3 = buildDecodedString(
                false,
                15 - View.MeasureSpec.makeMeasureSpec(0, 0),
                "",
                KeyEvent.keyCodeFromString("") + 19,
                Drawable.resolveOpacity(0, 0) + 204
            ).intern()

            initCounter = (initSeed + 109) % 128
        }

        // Decodes each character through a reflectively loaded routine, then rotates and optionally reverses the result
        private fun buildDecodedString(
            reverse: Boolean,
            rotation: Int,
            str: String?,
            length: Int,
            offset: Int
        ): String {
            // A null str leaves chars null, and the loop dereferences it with !!, so a null input
            // with a positive length throws NullPointerException.
            val chars: CharArray?
            if (str == null) {
                chars = null
            } else {
                branchCounter = (branchSeed + 109) % 128
                chars = str.toCharArray()
            }
            // DecodeState carries index, current and shift between this method and the reflective
            // routines, which receive the same instance as both arguments.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            // The loop body never increments state.index itself, so progress depends on the
            // routine invoked with state at the end of each pass.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // For example, offset 201 and a char with code 10 give char code 211, which the
                // reflective step then replaces.
                val mixed = (offset + state.current.code).toChar()
                result[index] = mixed
                val methods = ReflectionCache.methods
                val decodedChar: Char
                try {
                    // The Method is resolved on first use only and stored under this key, so later
                    // characters and later strings reuse it.
                    var method = methods[2143533142]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 954,
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            AndroidCharacter.getMirror('0').code + 31
                        ) as Class<*>
                        val zero = 0.toByte()
                        val name = decodeMethodName(zero, zero, zero)
                        method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[2143533142] = method
                    }
                    // This is a static invoke (null receiver) with the shifted char code and
                    // decodeKey, and the Char it returns overwrites the value stored just above.
                    decodedChar = (method as Method).invoke(null, mixed.code, decodeKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target in InvocationTargetException, so
                    // rethrowing the cause surfaces the original exception, falling back to e when
                    // there is no cause.
                    throw e.cause ?: e
                }
                result[index] = decodedChar
                try {
                    var method = methods[413938983]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            343 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            KeyEvent.keyCodeFromString("").toChar(),
                            (android.os.Process.myTid() shr 22) + 35
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[413938983] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // This rotates left by rotation: with length 5 and shift 2, [a,b,c,d,e] becomes
            // [c,d,e,a,b]. A shift larger than length makes arraycopy throw
            // IndexOutOfBoundsException.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }

            // Reversal fills a new array, and each pass picks its source index from the parity of
            // branchCounter + 43, where branchCounter was just set to (branchSeed + 121) % 128.
            if (reverse) {
                branchCounter = (branchSeed + 121) % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val step = branchCounter + 43
                    branchSeed = step % 128
                    if (step % 2 == 0) {
                        // On an even step the source index is (length + index) / 2, so with length
                        // 4 and index 1 it reads result[2].
                        reversed[index] = result[(length + index) ushr 1]
                        try {
                            val methods = ReflectionCache.methods
                            var method = methods[413938983]
                            if (method == null) {
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ReflectionCache.loadClass(
                                    342 - MotionEvent.axisFromString(""),
                                    (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 34
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methods[413938983] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // On an odd step this is a plain reversal: with length 4, index 0 reads
                        // result[3] and index 3 reads result[0].
                        reversed[index] = result[length - index - 1]
                        try {
                            val methods = ReflectionCache.methods
                            var method = methods[413938983]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                method = (ReflectionCache.loadClass(
                                    343 - View.getDefaultSize(0, 0),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    36 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methods[413938983] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                result = reversed
            }

            val text = String(result)
            // The text is returned only when branchSeed + 121 is even, and an odd sum throws
            // NullPointerException instead.
            val check = branchSeed + 121
            branchCounter = check % 128
            if (check % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }

        /**
         * This sets the fixed key handed to the reflective character routine, and init calls it
         * before building any string.
         */
        fun initDecodeKey() {
            decodeKey = -1987507768
        }

        // Rebuilds a method name from the byte table
        private fun decodeMethodName(first: Byte, second: Byte, third: Byte): String {
            // The name length is 1 - first * 3. Each byte after the first is the previous value
            // minus the next table byte, read from the start position + 1 onward. The bytes are
            // decoded as ISO-8859-1, one char per byte.
            var position = 3 - third * 3
            var value = second * 3 + 121
            val table = nameTable
            val size = 1 - first * 3
            val bytes = ByteArray(size)
            val last = size - 1
            // With no table, the starting value becomes the start position minus the initial
            // value.
            if (table == null) {
                value = -value + position
            }
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                // Because the method returns as soon as index reaches last, a one-byte name never
                // reads the table.
                if (index == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val next = table!![position]
                index++
                value = -next + value
            }
        }

        fun initNameTable() {
            // This replaces nameTable with a fresh empty array and sets nameTableSeed.
            nameTable = byteArrayOf()
            nameTableSeed = 51
        }
    }

    /**
     * Each constructor argument is kept in its own private field on the instance, apart from the
     * companion's shared state.
     */
    private val recFaceInference =
        requestFocus
    private val nextBioState = permissionText
    private val setConfigBio = layoutChangeListener
    private val faceInferenceException = scrollChangeListener
    private val faceInference = contextClickable
}
