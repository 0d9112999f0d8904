/*
 * Serves as a no-argument factory for CaptureProvider. invoke looks up a CaptureBackend through
 * ServiceRegistry and wraps it in BackendCaptureProvider; if there is none, it throws
 * NotImplementedError whose message is the backend's simple name followed by a string built at run
 * time. decrypt builds that string by turning key bytes, an int array or text into chars through a
 * lookup table, a shift and an offset. decodeMethodName builds the names of static methods that
 * decrypt finds by reflection and caches in ReflectionCache.methodCache. Decoder state is set once
 * in init, while two pairs of counters are rewritten modulo 128 on each call and pick branches by
 * their parity.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as ServiceRegistry

/**
 * All state lives in object fields, so init runs once on first access and every call shares and
 * rewrites the same counters; nothing here is synchronized.
 */
internal object CaptureProviderLambda : () -> CaptureProvider {

    /**
     * Bytes added one by one to the running value in decodeMethodName; initNameTable sets it to an
     * empty array.
     */
    private var nameTable: ByteArray? = null
    private var nameTableSeed: Int = 0
    /**
     * Only consulted when decodeFromBytes is false: false selects the int array, true selects the
     * text.
     */
    private var useCharInput: Boolean = false
    /**
     * Lookup table that decrypt remaps char by char through a reflective call before indexing it
     * with each input value.
     */
    private var decodedChars: CharArray? = null
    /**
     * Checked first in decrypt: when true, the key bytes are decoded and the int array and text
     * are ignored.
     */
    private var decodeFromBytes: Boolean = false
    /**
     * Seed that decrypt passes to a reflective call to get the offset applied to every output
     * char.
     */
    private var rawOffset: Int = 0
    /**
     * decodeTick and decodeTock are rewritten modulo 128 inside decrypt, and the parity of their
     * sums picks which branch each step takes.
     */
    private var decodeTick: Int = 0
    private var decodeTock: Int = 0
    /**
     * callTick and callTock are rewritten modulo 128, only in init and invoke.
     */
    private var callTick: Int = 0
    private var callTock: Int = 0

    /**
     * The name table and counters are set before initDecoderState. With callTock at 1 the sum is
     * 30, so callTick becomes 30, and the even sum lets init finish without throwing.
     */
    init {
        initNameTable()
        decodeTick = 0
        decodeTock = 1
        callTick = 0
        callTock = 1
        initDecoderState()
        val flow = callTock + 29
        callTick = flow % 128
        if (flow % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Sets decodeFromBytes to true, and decrypt checks that flag before useCharInput, so after
     * this every call takes the key-byte path.
     */
    @JvmStatic
    fun initDecoderState() {
        decodedChars = charArrayOf()
        rawOffset = -765444988
        useCharInput = true
        decodeFromBytes = true
    }

    @JvmStatic
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableSeed = 59
    }

    /**
     * Updates the call counters around the work: starting from callTick 30 after init, callTock
     * becomes 51 and callTick becomes 122.
     */
    override fun invoke(): CaptureProvider {
        val entry = callTick + 21
        callTock = entry % 128
        val accessibility = createAccessibility()
        val exit = callTock + 71
        callTick = exit % 128
        return accessibility
    }

    fun createAccessibility(): CaptureProvider {
        // A non-null result is wrapped and returned; null falls through to the error below.
        val instance = ServiceRegistry.resolve(CaptureBackend::class)
        if (instance != null) {
            val listener = instance as CaptureBackend
            return BackendCaptureProvider(listener)
        }
        val simpleName = CaptureBackend::class.simpleName
        // decrypt writes its result into out[0] rather than returning it, so the array is read
        // after the call.
        val shift = 126 - TextUtils.lastIndexOf("", '0', 0)
        val out = arrayOfNulls<Any>(1)
        decrypt(null, null, shift, "", out)
        // intern makes equal message suffixes share one String instance.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Decodes an obfuscated string into out[0], reading from the key bytes,
     * the int array or the text depending on the decoder flags.
     */
    private fun decrypt(ints: IntArray?, text: String?, shift: Int, key: String?, out: Array<Any?>) {
        // keyBytes stays null when key is null, so the byte path then fails at keyBytes!! with a
        // NullPointerException.
        var keyBytes: ByteArray? = null
        val entry = decodeTick + 21
        decodeTock = entry % 128
        if (entry % 2 == 0) {
            // always throws ArithmeticException
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 61 / 0
            if (key != null) {
                keyBytes = key.toByteArray(Charsets.ISO_8859_1)
            }
        } else if (key != null) {
            // ISO-8859-1 maps each char below 256 to exactly one byte, so the byte count equals
            // the key's length.
            keyBytes = key.toByteArray(Charsets.ISO_8859_1)
        }
        val chars = text?.toCharArray()
        val cursor = DecodeCursor()
        // When decodedChars is set, each of its chars is passed through a cached static method,
        // and the mapped copy replaces table for this call only; the field itself is left
        // unchanged.
        var table = decodedChars
        if (table != null) {
            var flow = decodeTock
            val next = flow + 91
            decodeTick = next % 128
            val length = table.size
            val mapped = CharArray(length)
            flow += 107
            decodeTick = flow % 128
            for (position in 0 until length) {
                val source = table[position]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(source.code)
                    val cache = ReflectionCache.methodCache
                    // The method is looked up once and stored in the shared cache under a fixed
                    // int key, so later calls skip class loading and getMethod.
                    var method = cache[568246513]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2318
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            KeyEvent.keyCodeFromString("") + 45
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // The method name comes from decodeMethodName with seeds 0, 0, 0.
                        decodeMethodName(0, 0, 0.toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps the callee's exception, so rethrowing the cause surfaces
                    // the original error; a throwable without a cause is rethrown as is.
                    throw t.cause ?: t
                }
                mapped[position] = charValue
            }
            table = mapped
        }

        // The offset applied to each output char comes from passing rawOffset through a second
        // reflective method, cached under its own key.
        val offsetSeed = rawOffset
        val offset: Int
        try {
            val args = arrayOf<Any?>(offsetSeed)
            val cache = ReflectionCache.methodCache
            var method = cache[-851749484]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    1424 - TextUtils.lastIndexOf("", '0', 0, 0),
                    (41065 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                    53 - TextUtils.lastIndexOf("", '0', 0, 0)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(0, 1, 0.toByte(), nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[-851749484] = method
            }
            offset = (method as Method).invoke(null, *args) as Int
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        // Paths are tried in order: key bytes, then the int array when useCharInput is false, then
        // the text. Each path needs its input to be non-null, or its !! throws.
        if (decodeFromBytes) {
            cursor.length = keyBytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                // This loop body never advances cursor.index, so the loop ends only because the
                // reflective call below, given the cursor twice, moves it forward.
                val position = cursor.index
                var length = cursor.length
                if (position >= length) {
                    break
                }
                val flow = decodeTick + 9
                decodeTock = flow % 128
                if (flow % 2 == 0) {
                    result[position] =
                        (table!![keyBytes[(length ushr 1) / position] / shift].code shr offset).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methodCache
                        var method = cache[1434593025]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                105 - KeyEvent.normalizeMetaState(0),
                                (35617 - KeyEvent.keyCodeFromString("")).toChar(),
                                37 - (Process.myTid() shr 22)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    // This branch reads the input back to front: with length 5, position 0 reads
                    // keyBytes[4] and position 1 reads keyBytes[3].
                    length--
                    result[position] = (table!![keyBytes[length - position] + shift].code - offset).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methodCache
                        var method = cache[1434593025]
                        if (method == null) {
                            val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 105
                            val classKey = (TextUtils.indexOf("", "", 0) + 35617).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                classId,
                                classKey,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                val tail = decodeTock + 113
                decodeTick = tail % 128
            }
            // Each path stores a String built from the result chars into out[0] and returns.
            out[0] = String(result)
            return
        }

        if (!useCharInput) {
            // Unlike the other paths, this loop keeps its own position and writes it back into
            // cursor.index on each pass.
            cursor.length = ints!!.size
            val result = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.index = position
                position = cursor.index
                var length = cursor.length
                if (position >= length) {
                    break
                }
                val flow = decodeTick + 89
                decodeTock = flow % 128
                if (flow % 2 == 0) {
                    length++
                    result[position] = (table!![ints[length ushr position] + shift].code shr offset).toChar()
                    position = position ushr 0
                    continue
                }
                // Odd sums read ints from the end; shift is subtracted from the value before it
                // indexes the table, and offset from the looked-up char.
                length--
                result[position] = (table!![ints[length - position] - shift].code - offset).toChar()
                position++
            }
            out[0] = String(result)
            return
        }

        // The text path tests decodeTock rather than decodeTick for parity, and each step again
        // relies on the reflective call to advance cursor.index.
        cursor.length = chars!!.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val position = cursor.index
            var length = cursor.length
            if (position >= length) {
                val decoded = String(result)
                val exit = decodeTock + 119
                decodeTick = exit % 128
                out[0] = decoded
                return
            }
            val flow = decodeTock + 11
            decodeTick = flow % 128
            if (flow % 2 != 0) {
                length += 0
                result[position] = (table!![chars[length ushr position].code % shift].code * offset).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        val classId = (KeyEvent.getMaxKeyCode() shr 16) + 105
                        val classKey = (35617 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            } else {
                // Same back-to-front order as the byte path, with shift subtracted from the input
                // char's code.
                length--
                result[position] = (table!![chars[length - position].code - shift].code - offset).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            105 - ExpandableListView.getPackedPositionType(0L),
                            (35617 - TextUtils.indexOf("", "", 0)).toChar(),
                            Color.argb(0, 0, 0, 0) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
    }

    /** Builds a reflective method name from the name table into out[0]. */
    private fun decodeMethodName(lengthSeed: Int, valueSeed: Int, positionSeed: Byte, out: Array<Any?>) {
        // The seeds set the length, start value and table position. With lengthSeed 0 the length
        // is 1, so the loop writes one byte and returns before reading nameTable.
        val length = 1 - lengthSeed * 2
        var value = 116 - valueSeed * 4
        var position = 3 - positionSeed * 2
        val table = nameTable
        val bytes = ByteArray(length)
        var index: Int
        // A null table adds length to the start value; otherwise the value starts as computed
        // above.
        if (table == null) {
            value = length + value
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                // one char per byte with a zero high byte
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // For longer names, each later byte is the previous value plus the next table entry,
            // with the running sum truncated to a byte.
            position++
            value += table!![position]
            index = next
        }
    }
}
