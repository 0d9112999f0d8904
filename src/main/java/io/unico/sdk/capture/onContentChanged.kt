/*
 * Maps liveness action names to OzAction values, and on first use decodes the string constants
 * that those lookups compare against. All work lives in the companion object. Its initializer sets
 * up the shared tables and flags, then runs two decoders, a table-based one and a keyed one, to
 * fill the public lateinit strings. Both decoders resolve their helper methods through
 * ReflectionCache and store each Method under a fixed integer key, so the class lookup and the
 * name rebuild happen only on the first miss. The public list mapper decodes each expected name
 * again on every call, and it returns null as soon as one element fails to match.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.sdk.capture.Error
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Has no instance state. Every member sits in the companion, so callers use it like a static
 * utility.
 */
class onContentChanged {
    /**
     * The companion's initializer runs once, when the companion is first touched. It must finish
     * before any lateinit string below can be read.
     */
    companion object onSystemChangedTypeCameraTimeoutFaceInference {
        // Byte table used to rebuild the names of reflectively looked-up methods
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Source characters for decodeKeyedString. They are indexed by offset plus or modulo the
         * current position, so this array must be set before any keyed decode.
         */
        private var SelfieXActivity: CharArray? = null
        /**
         * Seed passed unchanged as the third argument to the reflective mixer in
         * decodeKeyedString.
         */
        private var getHeightPixels = 0L
        /**
         * Fed through a reflective Int-to-Int helper at the start of every decodeTableString call.
         * The result is then subtracted from each looked-up table character.
         */
        private var onBackPressed = 0
        /**
         * Read only when setCameraBioManager is false. It then selects the char-array input over
         * the int-array input.
         */
        private var onStop = false
        /**
         * Character table for decodeTableString. When it is non-null, every entry is first
         * remapped through a reflective helper, so the table actually indexed is a fresh copy, not
         * this array.
         */
        private var setAnalizy: CharArray? = null
        /**
         * When true, decodeTableString skips both array inputs and decodes the byte form of its
         * encoded argument. The reset method sets it to true.
         */
        private var setCameraBioManager = false
        /**
         * Paired round counters, always stored modulo 128, that the decoders advance after their
         * steps. Their parity decides some branches, such as whether the byte decoder returns or
         * throws.
         */
        private var decodeRoundIn = 0
        private var decodeRoundOut = 0
        /**
         * Counter pair that the initializer and the list mapper update modulo 128, in the same way
         * as the decoder counters.
         */
        private var getWidthPixels = 0
        private var dpToPx = 0

        /**
         * Nine decoded constants, each assigned and interned exactly once in the initializer.
         * Because they are lateinit, reading one before initialization finishes throws
         * UninitializedPropertyAccessException. Interning makes equal contents share a single
         * instance.
         */
        lateinit var onRequestPermissionsResult: String
        lateinit var startdefault: String
        lateinit var start: String
        lateinit var AskPermissionActivity: String
        lateinit var onSystemChangedTypeCameraTimeoutFaceInference: String
        lateinit var onUserClosedCameraManually: String
        lateinit var AcessoBioListener: String
        lateinit var onSystemClosedCameraTimeoutSession: String
        lateinit var onErrorAcessoBio: String

        init {
            // Order matters here. The name table and the decoder state must exist before the first
            // decode below, since both decoders read them.
            initNameTable()
            // Seeds both counter pairs before any decoder advances them.
            decodeRoundIn = 0
            decodeRoundOut = 1
            getWidthPixels = 0
            dpToPx = 1
            // Resets the tables, seed and flags. Because setCameraBioManager is left true, every
            // decodeTableString call below takes the byte path.
            onSystemChangedTypeCameraTimeoutFaceInference()

            // The shift is the sign of the maximum volume (1, 0 or -1) plus 126, so it lies
            // between 125 and 127.
            val maxVolume = AudioTrack.getMaxVolume()
            val shift0 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
            val out0 = arrayOfNulls<Any>(1)
            decodeTableString(null, null, shift0, "", out0)
            // Each decoder reports through a one-element array. The cast assumes a String was
            // stored, so a decoder that returned without writing would fail at this cast.
            onRequestPermissionsResult = (out0[0] as String).intern()

            val offset1 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38
            // getOffsetBefore on an empty string at offset 0 returns 0, so length1 is 17.
            // MeasureSpec.getMode(0) is 0, so the key is the zero char.
            val length1 = TextUtils.getOffsetBefore("", 0) + 17
            val key1 = View.MeasureSpec.getMode(0).toChar()
            val out1 = arrayOfNulls<Any>(1)
            decodeKeyedString(offset1, length1, key1, out1)
            startdefault = (out1[0] as String).intern()

            val offset2 = 20 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val length2 = TextUtils.lastIndexOf("", '0', 0) + 19
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // This is 1 minus the sign of the elapsed nanoseconds, so the key is 0 when the time
            // is positive and 1 when it is zero.
            val key2 = (1 - elapsedRealtimeNanos.compareTo(0L)).toChar()
            val out2 = arrayOfNulls<Any>(1)
            decodeKeyedString(offset2, length2, key2, out2)
            start = (out2[0] as String).intern()

            val shift3 = View.getDefaultSize(0, 0) + 127
            val out3 = arrayOfNulls<Any>(1)
            decodeTableString(null, null, shift3, "", out3)
            AskPermissionActivity = (out3[0] as String).intern()

            val offset4 = ViewConfiguration.getJumpTapTimeout() shr 16
            val length4 = 20 - ExpandableListView.getPackedPositionGroup(0L)
            val key4 = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val out4 = arrayOfNulls<Any>(1)
            decodeKeyedString(offset4, length4, key4, out4)
            onSystemChangedTypeCameraTimeoutFaceInference = (out4[0] as String).intern()

            // Color.blue(0) is 0, so this offset is 72.
            val offset5 = Color.blue(0) + 72
            val length5 = 18 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val key5 = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            val out5 = arrayOfNulls<Any>(1)
            decodeKeyedString(offset5, length5, key5, out5)
            onUserClosedCameraManually = (out5[0] as String).intern()

            val offset6 = 55 - View.MeasureSpec.getSize(0)
            val length6 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 17
            // The index result is added to the base 46117, so the key is a char far above the
            // ASCII range.
            val key6 = (TextUtils.indexOf("", "", 0, 0) + 46117).toChar()
            val out6 = arrayOfNulls<Any>(1)
            decodeKeyedString(offset6, length6, key6, out6)
            AcessoBioListener = (out6[0] as String).intern()

            val shift7 = 126 - TextUtils.indexOf("", '0', 0, 0)
            val out7 = arrayOfNulls<Any>(1)
            decodeTableString(null, null, shift7, "", out7)
            onSystemClosedCameraTimeoutSession = (out7[0] as String).intern()

            val shift8 = 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val out8 = arrayOfNulls<Any>(1)
            decodeTableString(null, null, shift8, "", out8)
            onErrorAcessoBio = (out8[0] as String).intern()

            // Advances the second counter pair once and keeps it in 0..127. With dpToPx at 1,
            // round is 104 and getWidthPixels becomes 104.
            val round = dpToPx + 103
            getWidthPixels = round % 128
            val parity = round % 2
        }

        // Decodes a string through the character table, resolving helpers via reflection
        @JvmStatic
        private fun decodeTableString(codes: IntArray?, chars: String?, shift: Int, encoded: String?, out: Array<Any?>) {
            // Only the byte path reads this array. The int and char inputs are read only on
            // branches that are enabled when setCameraBioManager is false.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val charCodes = chars?.toCharArray()
            // An Error instance acts as mutable loop state: one field holds the count and the
            // other the index. In two of the loops, the reflective helper is what moves the index
            // forward.
            val state = Error()
            // Remapping works on a copy, so a decode never changes setAnalizy itself.
            var table = setAnalizy
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val original = table[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = ReflectionCache.valueOf
                        // Lookups go through the shared cache under a fixed key. Only a miss pays
                        // for the class lookup and the name rebuild, and the Method is then stored
                        // for every later call.
                        var method = cache.get(568246513)
                        if (method == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                2318 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                45 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            ) as Class<*>
                            // Reads nameTable, which initNameTable assigns before any decode runs.
                            val first = nameTable!![1]
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first, zero, (zero - 1).toByte().toInt(), name)
                            // The helper is static: invoke receives null as the receiver and the
                            // char code as its only argument.
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(568246513, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps a helper's own exception in an
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and any throwable without a cause is rethrown as is.
                        throw t.cause ?: t
                    }
                }
                // From here on, table refers to the remapped copy.
                table = mapped
            }

            // The offset is recomputed from onBackPressed on every call rather than being stored.
            val tableOffset = onBackPressed
            val offset: Int = try {
                val args = arrayOf<Any?>(tableOffset)
                val cache = ReflectionCache.valueOf
                var method = cache.get(-851749484)
                if (method == null) {
                    val classIndex = -16775791 - Color.rgb(0, 0, 0)
                    val classKey = (View.MeasureSpec.makeMeasureSpec(0, 0) + 41065).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.onUserClosedCameraManually(
                        classIndex,
                        classKey,
                        55 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(13.toByte(), zero, (zero - 1).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-851749484, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            // With the reset flags, this whole block is skipped and the byte path below runs.
            if (!setCameraBioManager) {
                if (onStop) {
                    val round = decodeRoundIn + 25
                    decodeRoundOut = round % 128
                    // Char-array input: its length fixes the size of the result.
                    state.onSystemClosedCameraTimeoutSession = charCodes!!.size
                    val result = CharArray(state.onSystemClosedCameraTimeoutSession)
                    // Counter parity picks the starting index, 0 or 1. Starting at 1 leaves
                    // result[0] as the zero char.
                    state.onSystemChangedTypeCameraTimeoutFaceInference = if (round % 2 != 0) 0 else 1
                    while (true) {
                        val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                        val count = state.onSystemClosedCameraTimeoutSession
                        if (index >= count) {
                            out[0] = String(result)
                            return
                        }
                        // Input is read back to front: for count 3, index 0 reads the last char.
                        // The char code minus shift selects the table entry, and offset is then
                        // subtracted from it.
                        result[index] = (table!![charCodes[count - 1 - index].code - shift].code - offset).toChar()
                        // The reflective helper advances the state
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = ReflectionCache.valueOf
                            var method = cache.get(1434593025)
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val classIndex = 106 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                val classKey = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 35617).toChar()
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectionCache.onUserClosedCameraManually(
                                    classIndex,
                                    classKey,
                                    38 - globalActionKeyTimeout.compareTo(0L)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1434593025, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // Int-array path. It uses the same reverse read and the same shift-then-offset
                // step, but advances the index inline instead of through the reflective helper.
                state.onSystemClosedCameraTimeoutSession = codes!!.size
                val result = CharArray(state.onSystemClosedCameraTimeoutSession)
                state.onSystemChangedTypeCameraTimeoutFaceInference = 0
                while (true) {
                    var index = state.onSystemChangedTypeCameraTimeoutFaceInference
                    val count = state.onSystemClosedCameraTimeoutSession
                    if (index >= count) {
                        val decoded = String(result)
                        // Counters advance once per finished decode.
                        val round = decodeRoundIn + 33
                        decodeRoundOut = round % 128
                        val parity = round % 2
                        out[0] = decoded
                        return
                    }
                    result[index] = (table!![codes[count - 1 - index] - shift].code - offset).toChar()
                    index++
                    state.onSystemChangedTypeCameraTimeoutFaceInference = index
                }
            }

            // Byte path, taken whenever setCameraBioManager is true. Unlike the other paths, it
            // adds the shift to each byte, so a negative byte can still land on a valid table
            // index.
            state.onSystemClosedCameraTimeoutSession = bytes!!.size
            val result = CharArray(state.onSystemClosedCameraTimeoutSession)
            state.onSystemChangedTypeCameraTimeoutFaceInference = 0
            while (true) {
                val index = state.onSystemChangedTypeCameraTimeoutFaceInference
                val count = state.onSystemClosedCameraTimeoutSession
                if (index < count) {
                    val round = decodeRoundIn + 103
                    decodeRoundOut = round % 128
                    val parity = round % 2
                    // Example: with count 4, index 1 reads bytes[2]. That value plus shift indexes
                    // the table, and offset is subtracted from the entry.
                    result[index] = (table!![bytes[count - 1 - index] + shift].code - offset).toChar()
                    // The reflective helper advances the state
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(1434593025)
                        if (method == null) {
                            method = (ReflectionCache.onUserClosedCameraManually(
                                TextUtils.indexOf("", "") + 105,
                                (35617 - Drawable.resolveOpacity(0, 0)).toChar(),
                                37 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Advances the counters after each character and keeps the result in 0..127.
                    val nextRound = decodeRoundOut + 75
                    decodeRoundIn = nextRound % 128
                    val nextParity = nextRound % 2
                    continue
                }
                val decoded = String(result)
                val round = decodeRoundOut + 25
                decodeRoundIn = round % 128
                // Parity of the final round decides the outcome. An even round stores the string.
                // An odd round throws NullPointerException and leaves out unset.
                if (round % 2 == 0) {
                    out[0] = decoded
                    return
                }
                throw NullPointerException()
            }
        }

        // Decodes a string from the keyed table, mixing each entry through reflective helpers
        @JvmStatic
        private fun decodeKeyedString(offset: Int, length: Int, key: Char, out: Array<Any?>) {
            // A field of the returned object serves as the shared position for both passes.
            // Reflective helpers, not this method, move it forward.
            val geolocation = getGeolocation()
            // The first pass fills one mixed Long per output character, and the second pass
            // narrows each one to a char.
            val values = LongArray(length)
            // Position is reset before each pass because the same field drives both passes.
            geolocation.onSystemClosedCameraTimeoutSession = 0
            while (true) {
                val position = geolocation.onSystemClosedCameraTimeoutSession
                if (position >= length) {
                    val chars = CharArray(length)
                    geolocation.onSystemClosedCameraTimeoutSession = 0
                    while (true) {
                        val index = geolocation.onSystemClosedCameraTimeoutSession
                        if (index < length) {
                            // toInt().toChar() keeps only the low 16 bits of each mixed value.
                            chars[index] = values[index].toInt().toChar()
                            // The reflective helper advances the position
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = geolocation
                                args[0] = geolocation
                                val cache = ReflectionCache.valueOf
                                var method = cache.get(-1691766329)
                                if (method == null) {
                                    val owner = ReflectionCache.onUserClosedCameraManually(
                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1425,
                                        (41065 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                        MotionEvent.axisFromString("") + 55
                                    ) as Class<*>
                                    // The name-rebuild arguments are 3, 0 and -1. A zero second
                                    // argument makes decodeMethodName produce a one-byte name.
                                    val three: Byte = 3
                                    val zero = (three - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(three, zero, (zero - 1).toByte().toInt(), name)
                                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache.put(-1691766329, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            val round = decodeRoundOut + 121
                            decodeRoundIn = round % 128
                            val parity = round % 2
                            continue
                        }
                        val decoded = String(chars)
                        val round = decodeRoundIn + 5
                        decodeRoundOut = round % 128
                        val parity = round % 2
                        out[0] = decoded
                        return
                    }
                }
                val round = decodeRoundIn + 61
                decodeRoundOut = round % 128
                // Counter parity chooses how the source index is formed. An even round uses offset
                // modulo position, and an odd round uses offset plus position.
                if (round % 2 == 0) {
                    val source = SelfieXActivity!![offset % position]
                    val cache = ReflectionCache.valueOf
                    val code: Long = try {
                        // The source char code first goes through a reflective Int-to-Long helper.
                        val args = arrayOf<Any?>(source.code)
                        var method = cache.get(-1954120275)
                        if (method == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 412,
                                View.MeasureSpec.getSize(0).toChar(),
                                44 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(zero, zero, (zero - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-1954120275, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // The mixer receives the converted code, the current position, the seed
                    // getHeightPixels and the key code, in that order. Its Long result becomes the
                    // value stored at this position.
                    val step = geolocation.onSystemClosedCameraTimeoutSession.toLong()
                    val seed = getHeightPixels
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seed
                        args[1] = step
                        args[0] = code
                        var method = cache.get(472202916)
                        if (method == null) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                185 - ExpandableListView.getPackedPositionChild(0L),
                                TextUtils.indexOf("", "").toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            cache.put(472202916, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    values[position] = mixed
                    // Advances the position after storing, so the next iteration fills the next
                    // slot.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = geolocation
                        args[0] = geolocation
                        var method = cache.get(-1691766329)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1424,
                                (41066 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                                55 - globalActionKeyTimeout.compareTo(0L)
                            ) as Class<*>
                            val three: Byte = 3
                            val zero = (three - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(three, zero, (zero - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1691766329, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    // Same steps as the even branch, but reads offset plus position. For example,
                    // offset 72 at position 2 reads SelfieXActivity[74].
                    val source = SelfieXActivity!![offset + position]
                    val cache = ReflectionCache.valueOf
                    val code: Long = try {
                        val args = arrayOf<Any?>(source.code)
                        var method = cache.get(-1954120275)
                        if (method == null) {
                            // Cache keys are shared with the even branch, so whichever branch
                            // misses first stores the Method that both branches use afterwards.
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                KeyEvent.getModifierMetaStateMask().toByte() + 413,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                44 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(zero, zero, (zero - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-1954120275, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val step = geolocation.onSystemClosedCameraTimeoutSession.toLong()
                    val seed = getHeightPixels
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seed
                        args[1] = step
                        args[0] = code
                        var method = cache.get(472202916)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val classIndex = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 186
                            val classKey = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                classIndex,
                                classKey,
                                38 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            cache.put(472202916, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    values[position] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = geolocation
                        args[0] = geolocation
                        var method = cache.get(-1691766329)
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                packedPositionForChild.compareTo(0L) + 1426,
                                (41065 - Color.green(0)).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 54
                            ) as Class<*>
                            val three: Byte = 3
                            val zero = (three - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(three, zero, (zero - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1691766329, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
        }

        /**
         * Resets the decoding state: empty character tables, a fixed offset input and seed, and
         * both flags set to true, so table decodes use the byte path. The initializer calls it
         * before decoding. Calling it later changes what the next decode reads.
         */
        @JvmStatic
        fun onSystemChangedTypeCameraTimeoutFaceInference() {
            setAnalizy = charArrayOf()
            onBackPressed = -765444626
            onStop = true
            setCameraBioManager = true
            SelfieXActivity = charArrayOf()
            getHeightPixels = 8065663033990773760L
        }

        /**
         * Converts action names to OzAction values in list order. Each name is dispatched on its
         * hashCode and then compared with a freshly decoded expected name, so a name that only
         * shares the hash is rejected. An unknown hash or a failed comparison returns null for the
         * whole call, not just that element, because a return inside the inline map exits the
         * function. An empty list yields an empty list.
         */
        @JvmStatic
        fun onUserClosedCameraManually(list: List<String>): List<OzAction>? {
            // Each case decodes its expected name on every call. Nothing is cached between calls.
            return list.map { value ->
                when (value.hashCode()) {
                    -946809003 -> {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val offset = 39 - elapsedRealtimeNanos.compareTo(0L)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val length = globalActionKeyTimeout.compareTo(0L) + 16
                        val key = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decodeKeyedString(offset, length, key, decoded)
                        // Kotlin's != compares contents, so interning does not change the result.
                        if (value != (decoded[0] as String).intern()) {
                            // On rejection, the counter pair still advances before null is
                            // returned.
                            val round = dpToPx + 21
                            getWidthPixels = round % 128
                            val parity = round % 2
                            return null
                        }
                        val round = dpToPx + 79
                        getWidthPixels = round % 128
                        val parity = round % 2
                        OzAction.HeadDown
                    }
                    -946770155 -> {
                        // This case, and the others that use decodeTableString, depend on the byte
                        // path that the reset method sets up.
                        val shift = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127
                        val decoded = arrayOfNulls<Any>(1)
                        decodeTableString(null, null, shift, "", decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.EyeBlink
                    }
                    -946696107 -> {
                        val shift = AndroidCharacter.getMirror('0').code + 79
                        val decoded = arrayOfNulls<Any>(1)
                        decodeTableString(null, null, shift, "", decoded)
                        if (value != (decoded[0] as String).intern()) {
                            val round = dpToPx + 35
                            getWidthPixels = round % 128
                            val parity = round % 2
                            return null
                        }
                        OzAction.HeadUp
                    }
                    -946580806 -> {
                        val shift = 127 - (android.os.Process.myTid() shr 22)
                        val decoded = arrayOfNulls<Any>(1)
                        decodeTableString(null, null, shift, "", decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.HeadLeft
                    }
                    -946374352 -> {
                        val offset = 54 - TextUtils.lastIndexOf("", '0', 0)
                        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 17
                        val key = (46117 - Color.blue(0)).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decodeKeyedString(offset, length, key, decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.Scan
                    }
                    -209169715 -> {
                        val offset = -1 - MotionEvent.axisFromString("")
                        val length = 20 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val key = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decodeKeyedString(offset, length, key, decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.OneShot
                    }
                    711734529 -> {
                        val offset = android.os.Process.getGidForName("") + 73
                        val length = Gravity.getAbsoluteGravity(0, 0) + 18
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val key = packedPositionForGroup.compareTo(0L).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decodeKeyedString(offset, length, key, decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.Blank
                    }
                    726427081 -> {
                        val offset = TextUtils.lastIndexOf("", '0') + 21
                        val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 18
                        val key = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        val decoded = arrayOfNulls<Any>(1)
                        decodeKeyedString(offset, length, key, decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.HeadRight
                    }
                    727471797 -> {
                        val shift = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127
                        val decoded = arrayOfNulls<Any>(1)
                        decodeTableString(null, null, shift, "", decoded)
                        if (value != (decoded[0] as String).intern()) {
                            return null
                        }
                        OzAction.Smile
                    }
                    else -> return null
                }
            }
        }

        // Rebuilds a method name from the byte table
        @JvmStatic
        private fun decodeMethodName(first: Byte, second: Byte, third: Int, out: Array<Any?>) {
            // Output length is four times the second argument plus one. Every call shown passes 0,
            // so size is 1.
            val size = second * 4 + 1
            val table = nameTable
            // A third argument of -1 makes the start position 3, so the first table read would be
            // at index 4.
            var position = third + 4
            // The first byte is the first argument plus 99. Each later byte subtracts the next
            // table entry from the running value.
            var value = first + 99
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // With no table, the first value becomes position minus last instead of depending on
            // the first argument.
            if (table == null) {
                index = 0
                value = -last + position
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                // This check comes before any table read, so a one-byte name returns without
                // touching the table.
                if (index == last) {
                    // The hibyte constructor with 0 maps each byte to a char with the same value
                    // read as unsigned, from 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                val next = table!![position]
                index++
                value = -next + value
            }
        }

        /**
         * Installs the byte table that decodeMethodName reads and sets nameSeed. The initializer
         * calls it first, so the table exists before any name is rebuilt.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 40
        }
    }
}
