/*
 * Supplies a ServiceHandle on demand: invoking the object looks up a RegisteredService through
 * ServiceLocator and wraps it, and when none is found it throws NotImplementedError with a message
 * built from the class's simple name and text from decodeString. decodeString turns a byte, int or
 * char sequence into text by indexing a character table and subtracting an offset. Both the table
 * entries and the offset pass through static methods that are found by reflection and cached in
 * ReflectionCache.methods. The names of those methods come from buildMethodName, which reads
 * encryptedBytes. All of this reads private fields of the object that init fills through initBytes
 * and resetState.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements () -> ServiceHandle, so callers can write AssetsLookup() as a function call, and each
 * such call runs invoke.
 */
internal object AssetsLookup : () -> ServiceHandle {

    /**
     * Key bytes added into method names by buildMethodName; a name of length one reads none of
     * them.
     */
    private var encryptedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Pick decodeString's path: hasPrefix true runs the byte path and returns; otherwise isPlain
     * false runs the IntArray path and isPlain true runs the char path.
     */
    private var isPlain: Boolean = false
    private var hasPrefix: Boolean = false
    /**
     * Passed to the reflective offset method, whose result is subtracted from decoded characters.
     */
    private var seed: Int = 0
    /**
     * Indexed by each source value shifted by seedOffset; decodeString maps a copy of it, so the
     * field itself is not changed by decoding.
     */
    private var charTable: CharArray? = null
    /**
     * These counters are stepped by small constants and reduced modulo 128 when assigned; their
     * parity chooses branches in init and decodeString.
     */
    private var recursionIndex: Int = 0
    private var nextIndex: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * initBytes and resetState must run before any decodeString, which reads the key, table, seed
     * and flags. With stateB at 1, i is 66, which is even, so the check yields 96 and no
     * ArithmeticException is thrown.
     */
    init {
        initBytes()
        recursionIndex = 0
        nextIndex = 1
        stateA = 0
        stateB = 1
        resetState()
        val i = stateB + 65
        stateA = i % 128
        if ((if (i % 2 != 0) 64 else 96) == 64) {
            throw ArithmeticException()
        }

    }

    fun resetState() {
        charTable = CharArray(0)
        seed = -765444885
        isPlain = true
        hasPrefix = true
    }

    fun initBytes() {
        encryptedBytes = ByteArray(0)
        keyOffset = 254
    }

    // Decodes an obfuscated string into out[0] using the character table and a reflectively resolved offset.
    private fun decodeString(
        asset: IntArray?,
        assetName: String?,
        seedOffset: Int,
        resources: String?,
        out: Array<Any?>
    ) {
        var encoded: Any? = resources
        var counter = nextIndex
        val start = counter + 69
        recursionIndex = start % 128
        val startParity = start % 2
        // With nextIndex still 1 from init, counter becomes 126, which is even, so the throwing
        // branch is skipped and the ISO-8859-1 bytes are kept.
        if (resources != null) {
            counter += 125
            recursionIndex = counter % 128
            if (counter % 2 != 0) {
                resources.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            encoded = resources.toByteArray(Charsets.ISO_8859_1)
        }
        val assetBytes = encoded as ByteArray?
        val assetChars: CharArray? = assetName?.toCharArray()
        val cursor = Cursor()
        // Each table entry goes through a cached Int-to-Char method, and the results fill a new
        // array that replaces table only locally.
        var table: CharArray? = charTable
        if (table != null) {
            val tableStep = recursionIndex + 37
            nextIndex = tableStep % 128
            val tableLength = table.size
            val decoded = CharArray(tableLength)
            var idx = if (tableStep % 2 == 0) 1 else 0
            while (idx < tableLength) {
                val loopStep = recursionIndex + 19
                nextIndex = loopStep % 128
                val loopParity = loopStep % 2
                val c = table[idx]
                val charValue = try {
                    val cache = ReflectionCache.methods
                    // Methods are cached under a fixed integer key, so the class load and
                    // getMethod run once per key and later calls reuse the Method.
                    var cached = cache[568246513]
                    if (cached == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 2318,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            45 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With bits 0 the name has one character, and offsetShift 1 gives it the
                        // code 112 + 4 = 116.
                        buildMethodName(0, 0, 1, name)
                        cached = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(568246513, cached)
                    }
                    (cached as Method).invoke(null, c.code) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps thrown errors in InvocationTargetException; rethrowing
                    // the cause gives callers the original exception.
                    throw t.cause ?: t
                }
                decoded[idx] = charValue
                idx++
            }
            table = decoded
        }
        val seedValue = seed
        val offset: Int = try {
            val cache = ReflectionCache.methods
            var cached = cache[-851749484]
            if (cached == null) {
                // The class id is 1426 minus the sign of the elapsed realtime, so it is 1425 when
                // that is positive; the other two arguments follow the same sign pattern.
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val minVolume = AudioTrack.getMinVolume()
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val cls = ReflectionCache.loadClass(
                    1426 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 41065).toChar(),
                    55 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                // offsetShift 0 gives a one-character name with code 112.
                buildMethodName(0, 0, 0, name)
                cached = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(-851749484, cached)
            }
            (cached as Method).invoke(null, seedValue) as Int
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        if (hasPrefix) {
            // One output char per byte; an empty byte array ends the loop at once with an empty
            // result.
            cursor.length = assetBytes!!.size
            val tempArray = CharArray(cursor.length)
            cursor.index = 0
            val prefixStep = nextIndex + 107
            recursionIndex = prefixStep % 128
            val prefixParity = prefixStep % 2
            while (true) {
                val current = cursor.index
                var length = cursor.length
                if (current >= length) {
                    val result = String(tempArray)
                    val endStep = recursionIndex + 75
                    nextIndex = endStep % 128
                    val endParity = endStep % 2
                    out[0] = result
                    return
                }
                // Bytes are read back to front, so for 3 bytes index 0 reads byte 2 and index 2
                // reads byte 0. Bytes are signed, so byte -3 with seedOffset 127 reads table entry
                // 124.
                length--
                tempArray[current] = (table!![assetBytes[length - current] + seedOffset].code - offset).toChar()
                // This loop body never advances cursor.index, so moving to the next character
                // rests on the reflective call that receives the cursor.
                try {
                    val cache = ReflectionCache.methods
                    var cached = cache[1434593025]
                    if (cached == null) {
                        cached = (ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 105,
                            (TextUtils.indexOf("", '0', 0, 0) + 35618).toChar(),
                            37 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, cached)
                    }
                    (cached as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // Runs only when hasPrefix and isPlain are both false; each int is reduced by seedOffset
        // before indexing the table.
        if ((if (isPlain) 0 else 1) == 1) {
            var current = 0
            cursor.length = asset!!.size
            val decodedAsset = CharArray(cursor.length)
            while (true) {
                // Writing current into cursor.index and reading it back keeps the two in step, and
                // current++ below advances them.
                cursor.index = current
                current = cursor.index
                var length = cursor.length
                if (current >= length) {
                    break
                }
                length--
                decodedAsset[current] = (table!![asset[length - current] - seedOffset].code - offset).toChar()
                current++
            }
            out[0] = String(decodedAsset)
            return
        }

        // Reached only when hasPrefix is false and isPlain is true.
        val charsStep = nextIndex + 83
        recursionIndex = charsStep % 128
        val charsParity = charsStep % 2
        cursor.length = assetChars!!.size
        val decodedAsset = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val current = cursor.index
            var length = cursor.length
            if (current >= length) {
                out[0] = String(decodedAsset)
                return
            }
            val loopStep = nextIndex + 33
            recursionIndex = loopStep % 128
            if (loopStep % 2 != 0) {
                length += 0
                decodedAsset[current] =
                    (table!![assetChars[length ushr current].code + seedOffset].code ushr offset).toChar()
                try {
                    val cache = ReflectionCache.methods
                    var cached = cache[1434593025]
                    if (cached == null) {
                        val classId = Color.rgb(0, 0, 0) + 16777321
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        cached = (ReflectionCache.loadClass(
                            classId,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 35617).toChar(),
                            36 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, cached)
                    }
                    (cached as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            } else {
                // Back-to-front like the other paths: for 4 chars, index 1 reads char 2, then
                // seedOffset and offset are subtracted.
                length--
                decodedAsset[current] =
                    (table!![assetChars[length - current].code - seedOffset].code - offset).toChar()
                try {
                    val cache = ReflectionCache.methods
                    var cached = cache[1434593025]
                    if (cached == null) {
                        cached = (ReflectionCache.loadClass(
                            105 - View.resolveSizeAndState(0, 0, 0),
                            (35617 - View.getDefaultSize(0, 0)).toChar(),
                            37 - View.getDefaultSize(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1434593025, cached)
                    }
                    (cached as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }
    }

    /**
     * Returns createHandle's result unchanged; while stateB is 1, the steps around it set stateA
     * to 48 and then 8.
     */
    override fun invoke(): ServiceHandle {
        val i = stateB + 47
        stateA = i % 128
        val i2 = i % 2
        val handle = createHandle()
        val i3 = stateB + 7
        stateA = i3 % 128
        val i4 = i3 % 2
        return handle
    }

    fun createHandle(): ServiceHandle {
        // A found service is cast and wrapped; otherwise an error is built and thrown, so the
        // method never returns without a handle.
        val service = ServiceLocator.find(RegisteredService::class)
        if (service != null) {
            return RegisteredServiceHandle(service as RegisteredService)
        }
        val simpleName = RegisteredService::class.simpleName
        val maxVolume = AudioTrack.getMaxVolume()
        // shift is 126 plus the sign of the maximum volume, so 127 when it is positive, and it
        // becomes decodeString's seedOffset.
        val shift = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
        val out = arrayOfNulls<Any>(1)
        // A non-null resources argument, with hasPrefix true as set by resetState, sends
        // decodeString down the byte path.
        decodeString(null, null, shift, "", out)
        // intern returns the pooled copy of the decoded text before it is joined to the class
        // name.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a reflective method name from the key bytes into out[0].
    private fun buildMethodName(
        bits: Byte,
        keyShift: Int,
        offsetShift: Int,
        out: Array<Any?>
    ) {
        val key = encryptedBytes
        // The name length is bits * 3 + 1, so bits 0 gives one char; value starts at offsetShift *
        // 4 + 112 and keyIndex starts at keyShift * 2 + 4.
        val keyStart = bits * 3 + 1
        var value = offsetShift * 4 + 112
        var keyIndex = keyShift * 2 + 4
        val buffer = ByteArray(keyStart)
        var bufferIndex = 0
        // With no key array, value restarts at the length plus keyIndex.
        if (key == null) {
            value = keyStart + keyIndex
            keyIndex++
        }
        // Each step stores value as a byte and then adds the next key byte, so each char is a
        // running sum; at length 1 the loop stops after the first store.
        while (true) {
            val i2 = bufferIndex + 1
            buffer[bufferIndex] = value.toByte()
            if (i2 == keyStart) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char in
                // 0..255 without any charset.
                out[0] = java.lang.String(buffer, 0).toString()
                return
            }
            value += key!![keyIndex]
            keyIndex++
            bufferIndex = i2
        }
    }
}
