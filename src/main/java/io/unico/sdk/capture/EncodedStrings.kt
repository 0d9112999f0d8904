/*
 * Decodes a fixed set of strings at class load, and more on demand, from a char table, an integer
 * key and per-call inputs. The helper methods it needs are found by reflection and cached by
 * integer key in ReflectionCache. The companion initializer runs initEncodedBytes and initKeys
 * before any decode, because decode and decodeChunk read the fields they set. decode picks one of
 * three input paths from the isFirstPath and useDefaultPath flags. cursorA and cursorB change on
 * every step and their parity picks branches, so call order affects the outcome; compose joins
 * three decoded fragments with caller text.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

class EncodedStrings {

    companion object {

        /**
         * Source bytes for decodeChunk, set by initEncodedBytes; decodeChunk only indexes this
         * array when a chunk is longer than one byte.
         */
        private var encodedBytes: ByteArray? = null

        private var keyOffset: Int = 0

        /**
         * When true, decode reads the byte input; initKeys sets it to true.
         */
        private var isFirstPath: Boolean = false

        /**
         * Lookup table for decode, which first maps each entry through a cached reflective call
         * into a local copy, so this array itself is never modified there.
         */
        private var keyChars: CharArray? = null

        /**
         * Passed to a cached reflective int method at the start of each decode; the result is
         * applied to every output char.
         */
        private var keyInt: Int = 0

        /**
         * Only consulted when isFirstPath is false: true selects the charArray input, false the
         * intArray input.
         */
        private var useDefaultPath: Boolean = false

        /**
         * cursorA and cursorB are kept in 0..127 by the % 128 after each step; decode tests their
         * parity to choose branches, so each decode call leaves state that affects the next one.
         */
        private var cursorA: Int = 0

        private var cursorB: Int = 0

        /**
         * counterA is read by the init check and by compose, and counterB receives the stepped
         * value modulo 128.
         */
        private var counterA: Int = 0

        private var counterB: Int = 0

        /**
         * strA, strB and listener are each decoded once in init from a seed derived from a
         * platform call, then interned.
         */
        @Deprecated("")
        lateinit var strA: String

        @Deprecated("")
        lateinit var strB: String

        @Deprecated("")
        lateinit var listener: String

        /**
         * The order matters: bytes, cursors and key fields must all be set before the first
         * decode, because decode reads every one of them.
         */
        init {
            initEncodedBytes()
            cursorA = 0
            cursorB = 1
            counterA = 0
            counterB = 1
            initKeys()
            // The seed becomes decode's chunkIndex, the amount that shifts each input value before
            // the table lookup.
            val firstSeed = TextUtils.getCapsMode("", 0, 0) + 127
            val output = arrayOfNulls<Any>(1)
            decode(null, null, firstSeed, "", output)
            strA = (output[0] as String).intern()
            // The right shift zeroes any platform value below 256 (below 65536 for the third
            // seed), so for example 20 shr 8 is 0 and the seed stays 127.
            val secondSeed = (ViewConfiguration.getScrollBarSize() shr 8) + 127
            val output1 = arrayOfNulls<Any>(1)
            decode(null, null, secondSeed, "", output1)
            strB = (output1[0] as String).intern()
            val thirdSeed = 127 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val output2 = arrayOfNulls<Any>(1)
            decode(null, null, thirdSeed, "", output2)
            listener = (output2[0] as String).intern()
            // With counterA at 0, check is 1, so counterB becomes 1 and the odd check lets the
            // initializer finish; an even check would throw NullPointerException during class
            // initialization.
            val check = counterA + 1
            counterB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Resets the key table, integer key and both path flags, but not the cursors or counters,
         * so later decode calls still depend on the current cursor state.
         */
        @JvmStatic
        fun initKeys() {
            keyChars = charArrayOf()
            keyInt = -765445047
            useDefaultPath = true
            isFirstPath = true
        }

        // Decodes one string into out[0]; which input is read depends on the path flags.
        private fun decode(intArray: IntArray?, charArray: String?, chunkIndex: Int, key: String?, out: Array<Any?>) {
            // Entry gate: with cursorA at 0, entry is 93, which is odd, so the body runs and
            // cursorB becomes 93; an even entry skips the whole body and the call ends at the
            // NullPointerException below.
            val entry = cursorA + 93
            cursorB = entry % 128
            if (entry % 2 != 0) {
                // binaryData, cValue and intArray are the three alternative inputs; only the one
                // selected by the path flags is read, and it must be non-null there or the !!
                // throws.
                val binaryData: ByteArray? = if (key != null) (key as java.lang.String).getBytes("") else null
                val cValue: CharArray? = charArray?.toCharArray()
                val obj = DecodeState()
                var table = keyChars
                if (table != null) {
                    val length = table.size
                    val tempOut = CharArray(length)
                    val tableStep = cursorB + 45
                    cursorA = tableStep % 128
                    val tableParity = tableStep % 2
                    var position = 0
                    // Each table char is passed through the static method cached under 568246513,
                    // and the results fill tempOut in the same order.
                    while (position < length) {
                        val c = table[position]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionRegistry.methodCache
                            // On a cache miss, the class comes from ReflectionCache.resolveClass
                            // and the method name from decodeChunk; the method is then stored, so
                            // later calls skip the lookup.
                            var method = cache[568246513]
                            if (method == null) {
                                val type = ReflectionRegistry.resolveClass(
                                    KeyEvent.normalizeMetaState(0) + 2318,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                    45 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                // With chunkIndex 0, decodeChunk builds a single byte from its
                                // starting key, so encodedBytes is not read for this name.
                                decodeChunk(first.toShort(), second.toInt(), (second - 1).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[568246513] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            // Reflection wraps exceptions from the invoked method; rethrowing the
                            // cause passes the method's own exception to callers.
                            throw t.cause ?: t
                        }
                        tempOut[position] = charValue
                        position++
                        val loopStep = cursorB + 39
                        cursorA = loopStep % 128
                        val loopParity = loopStep % 2
                    }
                    val doneStep = cursorA + 33
                    cursorB = doneStep % 128
                    val doneParity = doneStep % 2
                    table = tempOut
                }

                val intVal: Int
                try {
                    // intVal comes from the static method cached under -851749484 applied to
                    // keyInt; it is computed once per decode and used for every output char.
                    val args = arrayOf<Any?>(keyInt)
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[-851749484]
                    if (method == null) {
                        val type = ReflectionRegistry.resolveClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1425,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 41065).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54
                        ) as Class<*>
                        val first: Byte = 0
                        val same = first
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toShort(), same.toInt(), same.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-851749484] = method
                    }
                    intVal = (method as Method).invoke(null, *args) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }

                if (isFirstPath) {
                    // The byte input is walked from its last byte back: after length is
                    // decremented, index 0 reads byte length-1, index 1 reads length-2, and so on;
                    // chunkIndex shifts each byte into the table and intVal is then subtracted.
                    obj.length = binaryData!!.size
                    val output = CharArray(obj.length)
                    obj.index = 0
                    // The loop never advances obj.index itself; it rereads obj.index each pass and
                    // stops only once it reaches obj.length, so progress depends on the method
                    // cached under 1434593025, which receives obj as both arguments.
                    while (true) {
                        val index = obj.index
                        var length = obj.length
                        if (index >= length) {
                            out[0] = String(output)
                            return
                        }
                        // For example, with cursorA at 10, as after the first decode in init, step
                        // is 95, which is odd, so the subtracting branch runs; an even step uses
                        // the shifting branch.
                        val step = cursorA + 85
                        cursorB = step % 128
                        if (step % 2 != 0) {
                            length--
                            output[index] = (table!![binaryData[length - index] + chunkIndex].code - intVal).toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = obj
                                args[0] = obj
                                val cache = ReflectionRegistry.methodCache
                                var method = cache[1434593025]
                                if (method == null) {
                                    // The same cache key 1434593025 is filled by three different
                                    // resolveClass argument sets in this method; whichever branch
                                    // misses first stores the method that every branch then
                                    // reuses.
                                    method = (ReflectionRegistry.resolveClass(
                                        ExpandableListView.getPackedPositionGroup(0L) + 105,
                                        (35617 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                        TextUtils.lastIndexOf("", '0', 0, 0) + 38
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[1434593025] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        } else {
                            length += 0
                            output[index] = (table!![binaryData[length - index].toInt() shl chunkIndex].code ushr intVal).toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = obj
                                args[0] = obj
                                val cache = ReflectionRegistry.methodCache
                                var method = cache[1434593025]
                                if (method == null) {
                                    // The sign of the elapsed CPU time maps to -1, 0 or 1 and is
                                    // added to 36, so the third argument is 35, 36 or 37.
                                    val seed = (ViewConfiguration.getTapTimeout() shr 16) + 105
                                    val marker = (35617 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    method = (ReflectionRegistry.resolveClass(
                                        seed,
                                        marker,
                                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 36
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[1434593025] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                        }
                    }
                } else {
                    if (!useDefaultPath) {
                        // intArray input: values are read last to first, chunkIndex is subtracted
                        // before the table lookup, and the built chars are returned through
                        // out[0].
                        obj.length = intArray!!.size
                        val output = CharArray(obj.length)
                        var position = 0
                        while (true) {
                            obj.index = position
                            position = obj.index
                            var length = obj.length
                            if (position >= length) {
                                break
                            }
                            // The parity of cursorB + 93 decides which formula is used for the
                            // current position.
                            val step = cursorB + 93
                            cursorA = step % 128
                            if (step % 2 == 0) {
                                length--
                                output[position] = (table!![intArray[length - position] - chunkIndex].code - intVal).toChar()
                                position++
                                continue
                            }
                            output[position] = (table!![intArray[length ushr 1 ushr position] - chunkIndex].code * intVal).toChar()
                            position %= 1
                        }
                        out[0] = String(output)
                        return
                    }
                    // charArray input: each char of cValue, taken from the end, has chunkIndex
                    // subtracted from its code to index the table, and intVal is then subtracted
                    // from the looked-up char.
                    val step = cursorA + 45
                    cursorB = step % 128
                    val parity = step % 2
                    obj.length = cValue!!.size
                    val output = CharArray(obj.length)
                    obj.index = 0
                    while (true) {
                        val index = obj.index
                        var length = obj.length
                        if (index >= length) {
                            val result = String(output)
                            // The built string is only returned when cursorB + 11 is even; an odd
                            // value throws NullPointerException after the whole string has been
                            // built.
                            val endStep = cursorB + 11
                            cursorA = endStep % 128
                            if (endStep % 2 == 0) {
                                out[0] = result
                                return
                            }
                            throw NullPointerException()
                        }
                        length--
                        output[index] = (table!![cValue[length - index].code - chunkIndex].code - intVal).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = obj
                            args[0] = obj
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1434593025]
                            if (method == null) {
                                // The second argument is 35616 shifted by the sign of the realtime
                                // clock, and the third is 37 minus the sign of the minimum volume,
                                // giving a value from 36 to 38.
                                val seed = 105 - View.combineMeasuredStates(0, 0)
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val minVolume = AudioTrack.getMinVolume()
                                method = (ReflectionRegistry.resolveClass(
                                    seed,
                                    ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 35616).toChar(),
                                    37 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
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
            // Reached only when the entry step was even, so the parity of cursorA at call time
            // decides whether decode succeeds at all.
            throw NullPointerException()
        }

        @JvmStatic
        fun compose(first: String?, second: String?, third: String?): String {
            // Three fragments are decoded from seeds of 127 minus a platform value and interned,
            // then interleaved as prefix, first, middle, second, suffix, third; Kotlin string
            // concatenation writes a null argument as the text "null".
            val prefixSeed = 127 - TextUtils.getOffsetAfter("", 0)
            val output = arrayOfNulls<Any>(1)
            decode(null, null, prefixSeed, "", output)
            val prefix = (output[0] as String).intern()
            val middleSeed = 127 - (android.os.Process.myPid() shr 22)
            val output1 = arrayOfNulls<Any>(1)
            decode(null, null, middleSeed, "", output1)
            val middle = (output1[0] as String).intern()
            val suffixSeed = 127 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val output2 = arrayOfNulls<Any>(1)
            decode(null, null, suffixSeed, "", output2)
            val result = prefix + first + middle + second + (output2[0] as String).intern() + third
            // Steps counterB from counterA with the same modulo-128 rule as init; the returned
            // string does not depend on it.
            val step = counterA + 35
            counterB = step % 128
            val parity = step % 2
            return result
        }

        /**
         * Builds size = 1 - 3 * chunkIndex bytes. The first byte is the starting key, valueSeed *
         * 4 + 112, and each later byte adds the next encodedBytes value, read from offsetSeed * 4
         * + 4 onward, to the running key. chunkIndex 0 gives one byte and reads no source, while
         * -1 gives four bytes from three source values.
         */
        private fun decodeChunk(chunkIndex: Short, valueSeed: Int, offsetSeed: Int, out: Array<Any?>) {
            val bytes = encodedBytes
            var off = offsetSeed * 4 + 4
            val size = 1 - chunkIndex * 3
            var key = valueSeed * 4 + 112
            val result = ByteArray(size)
            val last = size - 1
            var i: Int
            // When encodedBytes is null, the offset moves one ahead and the key is raised by last
            // before the loop starts.
            if (bytes == null) {
                off++
                i = 0
                key = last + key
            } else {
                i = 0
            }
            while (true) {
                // key is an Int and toByte keeps only its low 8 bits, so a running sum of 300 is
                // stored as 44.
                result[i] = key.toByte()
                val next = i + 1
                if (i == last) {
                    // Each byte becomes the char with the same unsigned value
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![off]
                off++
                i = next
                key = b + key
            }
        }

        @JvmStatic
        fun initEncodedBytes() {
            // Sets the byte source and keyOffset; init calls this first so that decodeChunk has
            // its source array.
            encodedBytes = byteArrayOf()
            keyOffset = 218
        }
    }
}
