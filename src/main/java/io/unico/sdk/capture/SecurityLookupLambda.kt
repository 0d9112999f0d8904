/*
 * Resolves a RegisteredService by a name rebuilt at run time, returning it wrapped in a
 * ServiceHandle or throwing NotImplementedError when the registry has none. invoke calls
 * resolveService, which derives five parameters from platform calls, passes them to decodeToOutput
 * to build the name, and queries ServiceRegistry. decodeToOutput reads the tables and keys that
 * the init block sets through initTables and initKeys, and calls helper methods found by
 * reflection and cached in ReflectionCache.methods, whose names come from decodeString. The
 * stateIndex and stateSeed counters are shared fields updated on every call without
 * synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as ServiceRegistry

/**
 * Looks up the [RegisteredService] registered under an encoded name and wraps it in a [ServiceHandle].
 */
internal object SecurityLookupLambda : () -> ServiceHandle {
    /**
     * Masked key: it is passed as is to the reflected index helper, and elsewhere it is XORed with
     * a fixed 64-bit constant and truncated to Int before being added to an index.
     */
    private var offsetKey: Int = 0
    /**
     * Byte table read by decodeString; when null, decodeString takes its first byte from its start
     * argument instead of its base argument.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedOffset: Int = 0
    /**
     * Table of 16-bit entries used when encodedData is null or fromBytes is false; decodeToOutput
     * dereferences it with !!, so it must be non-null on those paths.
     */
    private var encodedShorts: ShortArray? = null
    private var stepKey: Int = 0
    /**
     * Table of 8-bit entries; a null check on it selects between the byte path and the
     * encodedShorts path.
     */
    private var encodedData: ByteArray? = null
    private var valueKey: Int = 0
    /**
     * Counters kept modulo 128; the parity of their sums chooses the branch in decodeToOutput, so
     * each call may take a different but equivalent path.
     */
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1
    /**
     * Read and written only in the init block and invoke.
     */
    private var stateSeedA: Int = 0
    private var stateSeedB: Int = 1

    /**
     * Tables and keys must be set before the first decode because decodeToOutput reads them.
     * Worked numbers: stateSeedB is 1, so seed is 28, stateSeedA becomes 28, and since 28 is even
     * no ArithmeticException is thrown.
     */
    init {
        initTables()
        stateIndexA = 0
        stateIndexB = 1
        stateSeedA = 0
        stateSeedB = 1
        initKeys()
        val seed = stateSeedB + 27
        stateSeedA = seed % 128
        if (seed % 2 != 0) throw ArithmeticException()
    }

    /**
     * Decodes a string from the encoded tables; the result is stored in [out] at index 0.
     * Helper methods are resolved reflectively and cached by id in [ReflectionCache.methods].
     */
    private fun decodeToOutput(seed: Int, mask: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
        // DecodeState carries index, count, current and previous, and is shared with the reflected
        // helper that produces the first character.
        val state = DecodeState()
        val builder = StringBuilder()
        val key = valueKey
        var count: Int
        // The first helper call turns lengthSeed and valueKey into count, the number of characters
        // to produce; a result of -1 switches to the table path below.
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = key
            args[0] = lengthSeed
            val cache = ReflectionCache.methods
            // Methods are cached by integer id so reflection runs only on the first miss; the same
            // id is used again in both branches below, so whichever lookup runs first fills the
            // cache for the others.
            var method = cache[-1125839853]
            if (method == null) {
                val classId = KeyEvent.keyCodeFromString("") + 778
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val type = ReflectionCache.loadClass(
                    classId,
                    (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 66
                ) as Class<*>
                val first: Byte = 0
                val second = (first - 1).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeString(first, second.toInt(), (second.toInt() and 0x37).toByte(), names)
                method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-1125839853] = method
            }
            count = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps the InvocationTargetException from Method.invoke, so
            // callers see the helper's own exception.
            throw e.cause ?: e
        }
        val useTable = count == -1
        if (useTable) {
            stateIndexA = (stateIndexB + 7) % 128
            var data = encodedData
            if (data != null) {
                val length = data.size
                val bytes = ByteArray(length)
                // Each byte goes through a one-argument reflected helper into a fresh array;
                // encodedData itself is not modified.
                for (index in 0 until length) {
                    val value = data[index]
                    val decoded: Byte
                    try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methods
                        var method = cache[1596591555]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                1929 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (53091 - Color.red(0)).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 40
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeString(first, second.toInt(), (second + 1).toByte(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[1596591555] = method
                        }
                        decoded = (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    bytes[index] = decoded
                }
                data = bytes
            }
            if (data != null) {
                // The parity of stateIndexB + 125 picks one of two formulas; both obtain
                // tableIndex from the same two-argument helper applied to offset and offsetKey.
                val step = stateIndexB + 125
                stateIndexA = step % 128
                val value: Int
                if (step % 2 != 0) {
                    val table = encodedData
                    val tableKey = offsetKey
                    val tableIndex: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = tableKey
                        args[0] = offset
                        val cache = ReflectionCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                777 - ExpandableListView.getPackedPositionChild(0L),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                65 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeString(first, second.toInt(), (second.toInt() and 0x37).toByte(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1125839853] = method
                        }
                        tableIndex = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Odd branch: the table byte is offset, truncated to a byte, and the unmasked
                    // valueKey is subtracted.
                    value = (table!![tableIndex] + 5587536298087514862L).toInt().toByte() -
                        (valueKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                } else {
                    val table = encodedData
                    val tableKey = offsetKey
                    val tableIndex: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = tableKey
                        args[0] = offset
                        val cache = ReflectionCache.methods
                        var method = cache[-1125839853]
                        if (method == null) {
                            val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 778
                            val classChar = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                classId,
                                classChar,
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 65
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeString(first, second.toInt(), (second.toInt() and 0x37).toByte(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1125839853] = method
                        }
                        tableIndex = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Even branch: the table byte is XORed with the constant, truncated, and the
                    // unmasked valueKey is added.
                    value = (table!![tableIndex].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                        (valueKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                }
                // Truncating to Byte limits the count on this path to -128..127.
                count = value.toByte().toInt()
            } else {
                // Shorts path: the count is read from encodedShorts at offset plus the unmasked
                // offsetKey, adjusted by the unmasked valueKey and truncated to the Short range.
                count = ((encodedShorts!![offset + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                    xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                    (valueKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
            }
        }
        // When count is zero or negative nothing is appended and out receives the builder's
        // contents unchanged.
        if (count > 0) {
            var counter = stateIndexB
            stateIndexA = (counter + 17) % 128
            // Reading starts at the end of the span and walks backwards; for example, with count 3
            // on the shorts path the index starts at offset + 1 + unmasked offsetKey.
            val start = offset + count - 2 + (offsetKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
            val extra: Int
            if (useTable) {
                counter += 13
                stateIndexA = counter % 128
                extra = 1
            } else {
                extra = 0
            }
            state.index = start + extra
            val step = stepKey
            val result: Any?
            try {
                // The four-argument helper receives state, seed, stepKey and builder; it must set
                // state.current to the first character and return a StringBuilder, because its
                // result is cast to one.
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = step
                args[1] = seed
                args[0] = state
                val cache = ReflectionCache.methods
                var method = cache[1493736226]
                if (method == null) {
                    val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1033
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        classId,
                        ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 35042).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 61
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeString(first, second.toInt(), (second + 3).toByte(), names)
                    method = type.getMethod(
                        names[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1493736226] = method
                }
                result = (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            // previous is the base that the next character's delta is added to.
            state.previous = state.current
            var data = encodedData
            if (data != null) {
                val length = data.size
                val bytes = ByteArray(length)
                for (index in 0 until length) {
                    bytes[index] = (data[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                }
                data = bytes
            }
            val fromBytes: Boolean
            if (data != null) {
                // fromBytes is true only when encodedData is non-null and stateIndexA + 105 is
                // odd; otherwise the loop reads encodedShorts.
                val next = stateIndexA + 105
                stateIndexB = next % 128
                fromBytes = next % 2 != 0
            } else {
                fromBytes = false
            }
            // count starts at 1 because the first character is already appended, so the loop adds
            // count − 1 more.
            state.count = 1
            while (state.count < count) {
                if (fromBytes) {
                    // The post-decrement walks the table backwards. Each character is previous
                    // plus ((entry + shift), truncated, XOR mask); for example, previous 'A' (65)
                    // with a term of 2 gives 'C' (67).
                    val encoded = (encodedData!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    state.current = (state.previous.code + ((encoded + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val encoded = (encodedShorts!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                    state.current = (state.previous.code + ((encoded + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // The result is returned through the one-element out array rather than a return value.
        out[0] = builder.toString()
    }

    /**
     * Sets the masked keys and an empty encodedData; the init block calls it after initTables.
     */
    fun initKeys() {
        offsetKey = -2068379274
        valueKey = -1189379357
        stepKey = -54017983
        encodedData = byteArrayOf()
    }

    /**
     * Updates the seed counters around the lookup; on the first call stateSeedB is 1, so
     * stateSeedA becomes 60 and stateSeedB becomes 85.
     */
    override fun invoke(): ServiceHandle {
        stateSeedA = (stateSeedB + 59) % 128
        val handle = resolveService()
        stateSeedB = (stateSeedA + 25) % 128
        return handle
    }

    fun resolveService(): ServiceHandle {
        // Each decode parameter is a fixed constant adjusted by the result of a platform call.
        val seed = -1172062796 - ExpandableListView.getPackedPositionChild(0L)
        val mask = (106 - View.resolveSize(0, 0)).toByte()
        val offset = -1034718104 + (ViewConfiguration.getWindowTouchSlop() shr 8)
        val shift = (-8 - (android.os.Process.myPid() shr 22)).toShort()
        val lengthSeed = -6 - TextUtils.getOffsetAfter("", 0)
        val out = arrayOfNulls<Any>(1)
        decodeToOutput(seed, mask, offset, shift, lengthSeed, out)
        // Interning makes the name the canonical String instance before the registry lookup.
        val name = (out[0] as String).intern()
        // A null result means nothing is registered under the name, and control falls through to
        // the error path.
        val found = ServiceRegistry.find(RegisteredService::class, name)
        if (found != null) {
            return ServiceHandle(found as RegisteredService)
        }
        // The error text is the class's simple name followed by a second string built by
        // decodeToOutput.
        val simpleName = RegisteredService::class.simpleName
        val messageSeed = -1172062863 - View.MeasureSpec.getSize(0)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val messageMask = (-(if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toByte()
        val messageOffset = TextUtils.getCapsMode("", 0, 0) - 1034718010
        val messageShift = (TextUtils.indexOf("", '0', 0, 0) + 77).toShort()
        val messageLength = 15 - (ViewConfiguration.getTouchSlop() shr 8)
        val message = arrayOfNulls<Any>(1)
        decodeToOutput(messageSeed, messageMask, messageOffset, messageShift, messageLength, message)
        // NotImplementedError is an Error, so catch blocks for Exception do not intercept it.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Builds a string of length 1 − 4·lengthSeed, so lengthSeed must be zero or negative; every
     * caller here passes 0, which gives a single byte.
     */
    private fun decodeString(lengthSeed: Byte, start: Int, base: Byte, out: Array<Any?>) {
        var index = start + 4
        var value = base + 65
        val length = 1 - lengthSeed * 4
        val table = encodedBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        // Without a table, the first byte is last + index instead of base + 65.
        if (table == null) {
            value = last + index
        }
        while (true) {
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            val step = table!![index]
            position = next
            value += step
        }
    }

    /**
     * Sets the byte table and encodedOffset; the init block calls it before initKeys.
     */
    fun initTables() {
        encodedBytes = byteArrayOf()
        encodedOffset = 209
    }
}
