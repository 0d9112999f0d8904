/*
 * Holds the six collaborators of a capture session and returns each through an accessor, along
 * with value equality, a hash code and a labelled text form. Every accessor and most other members
 * advance two counters, stateA and stateB, which live in the companion and so are shared by all
 * instances. Modulo 128 keeps both counters in 0..127, and the parity of a step picks a branch in
 * several places. toString builds its field labels at run time through decodeString and
 * decodeBytes. Those two call helper methods that they look up by reflection and cache in
 * ReflectionCache.methods under fixed integer keys, and decodeText rebuilds the names used in
 * those lookups.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.StringCursor as TextDecodeState

/**
 * Every constructor parameter is a private val, so the six references never change after
 * construction; equals, hashCode and toString all read these same six fields in the same order.
 */
class CaptureSessionComponents(private val context: Context, private val options: CaptureOptions, private val environment: CaptureEnvironment, private val layout: CaptureLayout, private val camera: CaptureCamera, private val settings: CaptureSettings) {
    fun options(): CaptureOptions {
        // Accessors advance the shared counters by fixed amounts. For example, with stateB at 1
        // this sets stateA to 96 and then stateB to (96 + 23) % 128 = 119 before returning the
        // field.
        val step = stateB + 95
        val counter = step % 128
        stateA = counter
        val value = options
        val next = counter + 23
        stateB = next % 128
        return value
    }

    fun settings(): CaptureSettings {
        // Works like options(): with stateB at 119, step is 142, so stateA becomes 14 and stateB
        // becomes 41.
        val step = stateB + 23
        val counter = step % 128
        stateA = counter
        val value = settings
        val next = counter + 27
        stateB = next % 128
        return value
    }

    /**
     * Compares the six fields in the same order as the constructor and returns at the first field
     * that differs; the counters change only on the branches that touch them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = stateB + 61
            stateA = step % 128
            if (step % 2 != 0) {
                return false
            }
            return true
        }
        // Any object that is not a CaptureSessionComponents, null included, is unequal from here
        // on.
        if (other !is CaptureSessionComponents) {
            return false
        }
        // Fields are compared with != and therefore with each type's own equals, not by reference.
        if (this.context != other.context) {
            val step = stateA + 93
            stateB = step % 128
            if (step % 2 != 0) {
                return false
            }
            return false
        }
        if (this.options != other.options) {
            return false
        }
        if (this.environment != other.environment) {
            val step = stateA + 81
            stateB = step % 128
            if (step % 2 == 0) {
                return true
            }
            return false
        }
        if (this.layout != other.layout) {
            val step = stateA + 11
            stateB = step % 128
            if (step % 2 != 0) {
                return false
            }
            return false
        }
        if (this.camera != other.camera) {
            return false
        }
        if (this.settings != other.settings) {
            val step = stateB + 47
            stateA = step % 128
            if (step % 2 != 0) {
                return false
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val step = stateB + 103
        stateA = step % 128

        // Folds the six field hashes with the usual multiplier 31 in constructor order, so equal
        // objects under equals give equal results. For example, if every field hashed to 1, the
        // result would be 29583456; larger hashes wrap around on Int overflow.
        val result = ((((context.hashCode() * 31 + options.hashCode()) * 31 + environment.hashCode()) * 31 + layout.hashCode()) * 31 + camera.hashCode()) * 31 + settings.hashCode()
        // The parity of next decides between returning the result and the branch below.
        val next = stateA + 47
        stateB = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    fun environment(): CaptureEnvironment {
        // Reads stateA once and computes the same step from it twice, so stateB ends at (counter +
        // 17) % 128 either way.
        val counter = stateA
        var step = counter + 17
        stateB = step % 128
        val value = environment
        step = counter + 17
        stateB = step % 128
        if (step % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    fun context(): Context {
        // The parity of step picks the branch. On either path, stateA ends as (step % 128 + 45) %
        // 128, provided control reaches the end.
        val step = stateA + 39
        var counter = step % 128
        stateB = counter
        val value: Context
        if (step % 2 == 0) {
            value = context
            // Deliberately fails with an ArithmeticException on this branch
            val quotient = 90 / 0
        } else {
            value = context
        }
        counter += 45
        stateA = counter % 128
        return value
    }

    fun layout(): CaptureLayout {
        // Writes only stateB, unlike the other accessors, which write both counters.
        val step = stateA + 49
        stateB = step % 128
        val value: CaptureLayout
        if (step % 2 == 0) {
            value = layout
            // Deliberately fails with an ArithmeticException on this branch
            val quotient = 97 / 0
        } else {
            value = layout
        }
        return value
    }

    fun camera(): CaptureCamera {
        // Goes through the static cameraOf. cameraOf reads only args[0], so the other three
        // arguments do not affect the returned value.
        return cameraOf(arrayOf<Any?>(this), 1543422509, -1543422509, System.identityHashCode(this)) as CaptureCamera
    }

    /**
     * Builds a single line that alternates a run-time label with each field's own toString, in
     * constructor order.
     */
    override fun toString(): String {
        // The key passed to decodeString is a constant adjusted by a shifted platform value, so
        // the label comes from runtime inputs rather than a literal.
        val contextKey = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 35969
        val contextOut = arrayOfNulls<Any>(1)
        decodeString("", contextKey, contextOut)
        // The decoder writes its result into slot 0 of the out array, and the caller casts it and
        // interns it.
        val contextLabel = (contextOut[0] as String).intern()
        val contextText = context.toString()

        val uptime = SystemClock.uptimeMillis()
        // The sign of the uptime is reduced to -1, 0 or 1 and subtracted from the constant.
        val optionsKey = 33522 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
        val optionsOut = arrayOfNulls<Any>(1)
        decodeString("", optionsKey, optionsOut)
        val optionsLabel = (optionsOut[0] as String).intern()
        val optionsText = options.toString()

        val minVolume = AudioTrack.getMinVolume()
        // Each of the five decodeBytes arguments is a constant adjusted by the sign or a shifted
        // part of a platform call. The same pattern repeats for the layout, camera and settings
        // labels, with different constants.
        val environmentMask = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 17).toByte()
        val environmentOffset = (Process.myPid() shr 22) + 1955894635
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val environmentLength = -32 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val environmentDelta = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
        val environmentSeed = TextUtils.indexOf("", '0', 0, 0) + 259884959
        val environmentOut = arrayOfNulls<Any>(1)
        // Writes its label into environmentOut[0] in the same way decodeString does.
        decodeBytes(environmentMask, environmentOffset, environmentLength, environmentDelta, environmentSeed, environmentOut)
        val environmentLabel = (environmentOut[0] as String).intern()
        val environmentText = environment.toString()

        // The mask must fit in a Byte, so the sum is narrowed with toByte and its value wraps.
        val layoutMask = (-72 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        val layoutOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1955894643
        val layoutLength = -27 - Color.green(0)
        val layoutDelta = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toShort()
        val layoutGroup = ExpandableListView.getPackedPositionForGroup(0)
        val layoutSeed = (if (layoutGroup < 0L) -1 else if (layoutGroup == 0L) 0 else 1) + 259884958
        val layoutOut = arrayOfNulls<Any>(1)
        decodeBytes(layoutMask, layoutOffset, layoutLength, layoutDelta, layoutSeed, layoutOut)
        val layoutLabel = (layoutOut[0] as String).intern()
        val layoutText = layout.toString()

        // The sign of getPackedPositionForGroup(0) adjusts the offset, in the same way it adjusts
        // the seed of the layout label.
        val cameraMask = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 112).toByte()
        val cameraGroup = ExpandableListView.getPackedPositionForGroup(0)
        val cameraOffset = 1955894656 - (if (cameraGroup < 0L) -1 else if (cameraGroup == 0L) 0 else 1)
        val cameraLength = TextUtils.getOffsetBefore("", 0) - 32
        val cameraDelta = View.resolveSizeAndState(0, 0, 0).toShort()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val cameraSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 259884958
        val cameraOut = arrayOfNulls<Any>(1)
        decodeBytes(cameraMask, cameraOffset, cameraLength, cameraDelta, cameraSeed, cameraOut)
        val cameraLabel = (cameraOut[0] as String).intern()
        val cameraText = camera.toString()

        // This is the last label. Its decoded text is read and interned inline in the
        // concatenation below rather than kept in its own variable.
        val settingsMask = (TextUtils.indexOf("", '0', 0, 0) + 14).toByte()
        val settingsOffset = 1955894664 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val settingsLength = -18 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val settingsDelta = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
        val settingsSeed = 259884958 - KeyEvent.getDeadChar(0, 0)
        val settingsOut = arrayOfNulls<Any>(1)
        decodeBytes(settingsMask, settingsOffset, settingsLength, settingsDelta, settingsSeed, settingsOut)

        // The settings field is concatenated directly, which calls its toString; the trailing
        // empty literal does not change the result.
        val result = contextLabel + contextText + optionsLabel + optionsText + environmentLabel + environmentText + layoutLabel + layoutText + cameraLabel + cameraText + (settingsOut[0] as String).intern() + settings + ""
        // The counters move only after the string is fully built, so a decoding exception leaves
        // them as they were.
        val step = stateB + 93
        stateA = step % 128
        return result
    }

    companion object {
        /**
         * Supplies the bytes that decodeText reads for method names longer than one character;
         * initTables sets it.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameOffset = 0
        /**
         * Entry table that decodeBytes reads when encodedBytes is null.
         */
        private var encodedShorts: ShortArray? = null

        /**
         * This init block runs after the three fields above are initialised and before the ones
         * below. If it were moved above them, their initialisers would overwrite the values that
         * initTables sets.
         */
        init {
            initTables()
        }

        /**
         * decodeStep and decodeStepNext are counters that the decode methods advance, each kept in
         * 0..127 by modulo 128.
         */
        private var decodeStep = 0
        private var decodeStepNext = 1
        /**
         * These companion counters are shared by every instance, so calls on one object change
         * what the parity checks see on another.
         */
        private var stateA = 0
        private var stateB = 1
        /**
         * decodeString XORs this value with a fixed mask before applying it to each reflective
         * result.
         */
        private var charKey = -6104062836368127348L
        /**
         * Both decodeBytes table paths XOR this value with the same 64-bit mask to get the base
         * index into the tables.
         */
        private var tableOffset = 846260347
        /**
         * decodeBytes passes this as the second argument to the reflective length call and also
         * XORs it into the length read from a table.
         */
        private var lengthSeed = -1189379385
        /**
         * decodeBytes passes this through unchanged as the third argument of the reflective call
         * that produces the first character.
         */
        private var builderSeed = 1234827872
        /**
         * When this is non-null, decodeBytes reads its entries from this byte table; when it is
         * null, it uses encodedShorts.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        @JvmStatic
        fun cameraOf(args: Array<Any?>, token: Int, tokenComplement: Int, identityHash: Int): Any {
            // The session comes from the first element of the array; a different type there makes
            // the cast throw ClassCastException.
            val session = args[0] as CaptureSessionComponents
            val counter = stateA
            var step = counter + 81
            stateB = step % 128
            val value = session.camera
            step = counter + 45
            stateB = step % 128
            return value
        }

        // Decodes a label char by char through transforms looked up reflectively and cached
        private fun decodeString(s: String, key: Int, out: Array<Any?>) {
            val chars = s.toCharArray()
            val state = CharDecodeState()
            state.key = key
            val length = chars.size
            // Keeps one Long per input character; the second loop turns these values into chars,
            // so the output has exactly as many chars as the input.
            val values = LongArray(length)
            state.index = 0
            val step = decodeStep + 51
            decodeStepNext = step % 128
            while (state.index < chars.size) {
                val index = state.index
                val next = decodeStepNext + 67
                decodeStep = next % 128
                val current = chars[index]
                // Passes the character code and the shared state object to the cached helper,
                // which returns a Long.
                val mixed = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = current.code
                    val methods = ReflectionCache.methods
                    // The method is resolved once per process and cached; afterwards the cached
                    // Method is invoked directly.
                    var method = methods.get(-36932451)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(2064 - Color.argb(0, 0, 0, 0), (TextUtils.indexOf("", "", 0, 0) + 12642).toChar(), 92 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                        val nameSeed: Byte = -1
                        val zero = (nameSeed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With a length key of 0, decodeText produces a one-character name, so it
                        // never reads methodNameData.
                        decodeText(nameSeed, zero, (zero + 5).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods.put(-36932451, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so callers see the
                    // exception thrown by the helper itself.
                    throw e.cause ?: e
                }
                // The helper's result is masked with charKey XOR a constant before it is stored.
                values[index] = mixed xor (charKey xor -0x7da1724b2e8fbc74L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    // Shares cache key -682507279 with the second loop below, so whichever loop
                    // resolves the method first serves both.
                    var method = methods.get(-682507279)
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        // The helper that advances state is expected to move state.index forward;
                        // otherwise this while loop never ends.
                        val owner = ReflectionCache.loadClass((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1032, ((ViewConfiguration.getEdgeSlop() shr 16) + 35043).toChar(), MotionEvent.axisFromString("") + 61) as Class<*>
                        val nameSeed: Byte = -1
                        val zero = (nameSeed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeText(nameSeed, zero, (zero.toInt() or 6).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(-682507279, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A second pass narrows each stored Long to its low 16 bits as a Char, using the same
            // state and step method to advance the index.
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val next = decodeStepNext + 69
                decodeStep = next % 128
                // Calling toInt().toChar() keeps only the low 16 bits of the stored value.
                result[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods.get(-682507279)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize() shr 8) + 1033, (35043 - KeyEvent.keyCodeFromString("")).toChar(), 59 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                        val nameSeed: Byte = -1
                        val zero = (nameSeed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeText(nameSeed, zero, (zero.toInt() or 6).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(-682507279, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text goes into out[0], matching the slot the callers read.
            out[0] = String(result)
        }

        // Decodes a label from the encoded short or byte tables
        private fun decodeBytes(mask: Byte, offset: Int, encodedLength: Int, delta: Short, seed: Int, out: Array<Any?>) {
            // The cursor carries position, count and the previous and current characters between
            // the reflective call and the loop below.
            val state = TextDecodeState()
            val builder = StringBuilder()
            val start = lengthSeed
            // The label length comes from a reflective helper applied to encodedLength and
            // lengthSeed.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = start
                args[0] = encodedLength
                val methods = ReflectionCache.methods
                // The same cache key is used for the index lookup further down, so both calls
                // share one resolved method.
                var method = methods.get(-1125839853)
                if (method == null) {
                    val classIndex = 778 - View.resolveSize(0, 0)
                    val classKey = (-1 - MotionEvent.axisFromString("")).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(classIndex, classKey, (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 65) as Class<*>
                    val nameSeed: Byte = -1
                    val zero = (nameSeed + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeText(nameSeed, zero, zero.toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods.put(-1125839853, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val useTable: Int
            // A length of -1 means the length has to be read from a table, but only when the step
            // is even; otherwise useTable stays 0 and the -1 length later skips decoding.
            if (length == -1) {
                val step = decodeStepNext + 1
                decodeStep = step % 128
                useTable = if (step % 2 == 0) 1 else 0
            } else {
                useTable = 0
            }
            if (useTable != 0) {
                var table = encodedBytes
                if (table != null) {
                    // Each byte of encodedBytes goes through a cached single-argument helper into
                    // a new array, so the shared table is not changed.
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val raw = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods.get(1596591555)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(1929 - (ViewConfiguration.getKeyRepeatDelay() shr 16), (MotionEvent.axisFromString("") + 53092).toChar(), 40 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                                val nameSeed: Byte = -1
                                val zero = (nameSeed + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeText(nameSeed, zero, (zero.toInt() or 0x37).toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods.put(1596591555, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                if (table == null) {
                    // When there is no byte table, the length is read as a short from
                    // encodedShorts at offset plus the masked tableOffset, then adjusted by the
                    // masked lengthSeed.
                    length = ((encodedShorts!![offset + (tableOffset.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort() + (lengthSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                } else {
                    val source = encodedBytes
                    val position = tableOffset
                    // Computes the byte index with the same reflective helper as the length call,
                    // this time from offset and tableOffset.
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = offset
                        val methods = ReflectionCache.methods
                        var method = methods.get(-1125839853)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(-16776438 - Color.rgb(0, 0, 0), TextUtils.indexOf("", "", 0).toChar(), 66 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                            val nameSeed: Byte = -1
                            val zero = (nameSeed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeText(nameSeed, zero, zero.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods.put(-1125839853, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The byte read is XOR-masked, narrowed, added to the masked lengthSeed and
                    // narrowed again, so the resulting length falls in -128..127.
                    length = ((source!![index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() + (lengthSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                }
            }
            // A zero or negative length skips decoding, and the empty builder is returned.
            if (length > 0) {
                // Decoding starts at the last entry of this label and walks backward; the table
                // path starts one entry further on.
                val base = offset + length - 2 + (tableOffset.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                val extra: Int
                if (useTable != 0) {
                    val step = decodeStepNext + 97
                    decodeStep = step % 128
                    extra = 1
                } else {
                    val step = decodeStep + 25
                    decodeStepNext = step % 128
                    extra = 0
                }
                state.position = base + extra
                val seedValue = builderSeed
                // A helper called with the cursor, seed, builderSeed and builder produces the
                // first character in state.current and returns the builder.
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = seedValue
                    args[1] = seed
                    args[0] = state
                    val methods = ReflectionCache.methods
                    var method = methods.get(1493736226)
                    if (method == null) {
                        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val classIndex = (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 1034
                        val classKey = (35043 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(classIndex, classKey, 60 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1)) as Class<*>
                        val nameSeed: Byte = -1
                        val zero = (nameSeed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeText(nameSeed, zero, (zero.toInt() or 0x35).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                        methods.put(1493736226, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                // Each new character is derived from the one before it, so previous must be set
                // before the loop starts.
                state.previous = state.current
                var table = encodedBytes
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    // This masked copy only decides hasTable; the loop below reads encodedBytes
                    // again and applies its own mask.
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = if (table != null) 1 else 0
                // Count starts at 1 because the first character was already appended.
                state.count = 1
                while (state.count < length) {
                    if (hasTable != 0) {
                        val step = decodeStep + 113
                        decodeStepNext = step % 128
                        val next: Char
                        // The parity of the step picks between the two ways of deriving the next
                        // character from the previous one.
                        if (step % 2 == 0) {
                            val source = encodedBytes
                            val position = state.position
                            state.position = position ushr 1
                            val value = (source!![position].toLong() and 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            next = (state.previous.code shl ((value % delta).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // Reads the current entry, moves the position back by one, and adds
                            // (entry + delta) XOR mask to the previous character.
                            val value = (encodedBytes!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            next = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        state.current = next
                    } else {
                        // The short-table path applies the same previous-plus-(entry + delta) XOR
                        // mask rule, using 16-bit entries.
                        val value = (encodedShorts!![state.position--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                        val step = decodeStepNext + 33
                        decodeStep = step % 128
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The builder's contents go into out[0]; when decoding was skipped, this is an empty
            // string.
            out[0] = builder.toString()
        }

        // Builds the name of a reflectively called method from the name table
        private fun decodeText(offset: Byte, lengthKey: Byte, valueKey: Short, out: Array<Any?>) {
            val data = methodNameData
            // Each unit of lengthKey changes the length by 4; for example, a key of 0 gives a
            // length of 1 and a key of -1 gives 5.
            val length = 1 - lengthKey * 4
            // Starts the position 4 past the offset, and the first read increments it before
            // indexing.
            var position = offset + 4
            var value = 120 - valueKey
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            // A null table changes only the starting value; index starts at 0 on both paths.
            if (data == null) {
                value = position + -last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                // The loop returns as soon as the byte at last is written, so a one-byte name
                // never touches data.
                if (index == last) {
                    // Uses String(byte[], int hibyte), which sets each char's high byte to 0, so
                    // every byte maps to one char in 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // After the first byte, each later byte is the previous value minus the next table
                // entry.
                position++
                val next = data!![position]
                index++
                value += -next
            }
        }

        @JvmStatic
        fun initTables() {
            // Runs from the companion init block, before any decode method can execute.
            methodNameData = byteArrayOf()
            methodNameOffset = 90
        }
    }
}
