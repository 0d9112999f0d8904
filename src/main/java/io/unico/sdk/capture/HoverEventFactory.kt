/*
 * Supplies a CaptureContext on demand by resolving a Context and a CaptureComponent from
 * ServiceLocator and pairing them with two strings that decodeString builds at call time. If
 * either dependency is missing, it throws NotImplementedError whose message joins that type's
 * simple name with another built string. decodeString reads charTable and keyLong, and decodeName
 * reads encodedData; init fills all three, so it must finish before either runs, which holding the
 * work in a Kotlin object guarantees. The reflective helpers are resolved once and shared through
 * ReflectionCache.methodCache, and the counters are shared mutable fields with no synchronisation.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError

internal object HoverEventFactory : () -> CaptureContext {
    /**
     * Byte source for decodeName, read only when a name is longer than one byte; decodeKey is set
     * beside it in initByteTable.
     */
    private var encodedData: ByteArray? = null
    private var decodeKey = 0

    /**
     * Character source for decodeString; keyLong is passed to every per-character helper call as
     * the shared key.
     */
    private var charTable = CharArray(0)
    private var keyLong = 0L

    /**
     * Counters stepped modulo 128; sequenceStep selects which branch decodeString takes for each
     * character.
     */
    private var sequenceIndex = 0
    private var sequenceStep = 0
    private var flagA = 0
    private var flagB = 0

    /**
     * The table setup runs before the counters are used, so every later call sees filled tables.
     */
    init {
        initByteTable()
        sequenceIndex = 0
        sequenceStep = 1
        flagA = 0
        flagB = 1
        initTables()
        // With flagB at 1, step is 74 and flagA becomes 74.
        val step = flagB + 73
        flagA = step % 128
    }

    fun initTables() {
        charTable = charArrayOf()
        keyLong = -5041229954305685672L
    }

    fun initByteTable() {
        encodedData = byteArrayOf()
        decodeKey = 66
    }

    /**
     * Steps flagB before and after building; with flagA at 74 the values are 191 % 128 = 63 and
     * then 129 % 128 = 1.
     */
    override fun invoke(): CaptureContext {
        val before = flagA + 117
        flagB = before % 128
        val event = createEvent()
        val after = flagA + 55
        flagB = after % 128
        return event
    }

    fun createEvent(): CaptureContext {
        val orMake = CaptureContext.startdefault
        // A null from the locator is handled by the throw at the end of this method, not by a cast
        // failure.
        val cast = ServiceLocator.resolve(Context::class)
        if (cast != null) {
            val context = cast as Context
            val cast2 = ServiceLocator.resolve(CaptureComponent::class)
            if (cast2 != null) {
                val component = cast2 as CaptureComponent
                // Each decodeString call takes a key character, a start offset into charTable and
                // a character count, and returns its string through a one-element array.
                val firstKey = (TextUtils.lastIndexOf("", '0') + 25870).toChar()
                val firstOffset = 182 - TextUtils.indexOf("", "")
                // Shifting right by 16 keeps only the high bits of the platform value before it is
                // subtracted.
                val firstLength = 16 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val firstOut = arrayOfNulls<Any>(1)
                decodeString(firstKey, firstOffset, firstLength, firstOut)
                val first = (firstOut[0] as String).intern()
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                // The comparison chain turns the Long into its sign, -1, 0 or 1, before adding it.
                val secondKey = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 58598).toChar()
                val secondOffset = 198 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val secondLength = 6 - TextUtils.getCapsMode("", 0, 0)
                val secondOut = arrayOfNulls<Any>(1)
                decodeString(secondKey, secondOffset, secondLength, secondOut)
                val second = (secondOut[0] as String).intern()
                // Returned only when both dependencies resolved.
                return CaptureContext(context, component, first, second)
            }
            // Reached when the Context exists but no CaptureComponent is registered.
            val simpleName = CaptureComponent::class.simpleName
            val key = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val offset = 60 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val length = 28 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // Reached when no Context is registered; the CaptureComponent is not looked up.
        val simpleName = Context::class.simpleName
        val key = TextUtils.indexOf("", "", 0, 0).toChar()
        val offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 60
        val length = 28 - ExpandableListView.getPackedPositionType(0L)
        val out = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a string into out[0] from charTable, mixing each character with key and keyLong
    // through reflectively resolved helpers.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // The loop counter lives in CipherState rather than a local because the third reflective
        // helper receives the state and is what advances it.
        val state = CipherState()
        // Holds one Long per output character until the second pass narrows them to chars.
        val values = LongArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            // With sequenceStep at 1 from init, step is 48, which is even, so the first branch is
            // chosen.
            val step = sequenceStep + 47
            sequenceIndex = step % 128
            val methodCache = ReflectionCache.methodCache
            if (step % 2 == 0) {
                val source = charTable[offset + index]
                val mixed = try {
                    // The first use resolves the class and method and stores them under this key;
                    // later characters and later calls reuse the cached Method.
                    var method = methodCache[-1954120275]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val minVolume = AudioTrack.getMinVolume()
                        val clazz = ReflectionCache.loadClass(
                            413 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            43 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-1954120275] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's own failure in another exception, so
                    // rethrowing the cause surfaces the original error; a failure with no cause is
                    // rethrown as is.
                    throw e.cause ?: e
                }
                // Each character's helper call mixes its position, the shared keyLong and the
                // caller's key, so equal source characters can give different results.
                val position = index.toLong()
                val cipherKey = keyLong
                val result = try {
                    var method = methodCache[472202916]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 186,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            View.resolveSize(0, 0) + 38
                        ) as Class<*>
                        method = clazz.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[472202916] = method
                    }
                    (method as Method).invoke(null, mixed, position, cipherKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = result
                try {
                    // Nothing else in the loop changes state.index, so the loop ends only because
                    // this helper advances it.
                    var method = methodCache[-1691766329]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            1424 - TextUtils.indexOf("", '0', 0),
                            (Color.red(0) + 41065).toChar(),
                            54 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1691766329] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // This branch indexes charTable with offset shifted right by the position instead
                // of offset plus position.
                val source = charTable[offset shr index]
                val mixed = try {
                    var method = methodCache[-1954120275]
                    if (method == null) {
                        val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 412
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val clazz = ReflectionCache.loadClass(
                            classId,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 43
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-1954120275] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = index.toLong()
                val cipherKey = keyLong
                val result = try {
                    var method = methodCache[472202916]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 186,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            TextUtils.indexOf("", "") + 38
                        ) as Class<*>
                        method = clazz.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[472202916] = method
                    }
                    (method as Method).invoke(null, mixed, position, cipherKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = result
                try {
                    var method = methodCache[-1691766329]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            1425 - KeyEvent.getDeadChar(0, 0),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 41066).toChar(),
                            54 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1691766329] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The second pass narrows each Long to an Int and then a Char, so only its low 16 bits
        // reach the string.
        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            val step = sequenceStep + 97
            sequenceIndex = step % 128
            chars[index] = values[index].toInt().toChar()
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-1691766329]
                if (method == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val clazz = ReflectionCache.loadClass(
                        1426 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                        (41066 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        View.MeasureSpec.getMode(0) + 54
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1691766329] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The finished string is handed back through out[0] rather than as a return value.
        out[0] = String(chars)
    }

    // Builds a method name into out[0] from encodedData.
    private fun decodeName(count: Byte, start: Byte, offset: Short, out: Array<Any?>) {
        // The first read uses tableIndex + 1 because the index is incremented before each lookup.
        var tableIndex = 3 - offset * 4
        var value = 102 - start * 3
        val table = encodedData
        // Every call here passes count 0, so length is 1 and the loop writes one byte and returns
        // before encodedData is read.
        val length = count * 2 + 1
        val bytes = ByteArray(length)
        var position = 0
        // When encodedData is null, the starting value is replaced by length plus tableIndex.
        if (table == null) {
            value = length + tableIndex
        }
        while (true) {
            val next = position + 1
            // Each byte keeps only the low 8 bits of the running value.
            bytes[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 turns each byte into exactly one character.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            tableIndex++
            val delta = table!![tableIndex]
            position = next
            // Each next byte is the previous value plus the next table delta.
            value = delta + value
        }
    }
}
