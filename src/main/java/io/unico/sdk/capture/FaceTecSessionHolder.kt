/*
 * Holds a FaceTec session result and produces decoded label strings for the capture flow. The
 * companion's init fills the tables, decodes errorLabel, listenerLabel and closedLabel through
 * decodeString, then runs a parity check. createReleaseInstance decodes three more strings the
 * same way and wraps them in CaptureLabels. decodeString takes characters from charTable and
 * transforms them with methods that are looked up by reflection and cached in
 * ReflectionCache.methods; decodeBytes supplies those methods' names from decodeTable. The
 * counters startDefault and startIndex are companion state shared by every instance and by the
 * accessors of faceTecSessionResult.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.facetec.sdk.FaceTecSessionResult
import java.lang.reflect.Method

abstract class FaceTecSessionHolder {
    /**
     * The accessors return and store the field unchanged, but each call also steps the shared
     * counters mod 128. For example, with startIndex 1 the getter sets startDefault to 120 and
     * startIndex to (120 + 27) % 128 = 19.
     */
    var faceTecSessionResult: FaceTecSessionResult? = null
        get() {
            val step = startIndex + 119
            startDefault = step % 128
            val result = field
            startIndex = (startDefault + 27) % 128
            return result
        }
        set(value) {
            // Same stepping as the getter but with 67 and 45: from startIndex 1, startDefault
            // becomes 68 and startIndex becomes 113.
            val step = startIndex + 67
            startDefault = step % 128
            field = value
            startIndex = (startDefault + 45) % 128
        }

    companion object {
        /**
         * Byte table read by decodeBytes; it is assigned once, by initDecodeTable.
         */
        private var decodeTable: ByteArray? = null
        private var decodeKey = 0
        /**
         * Passed as the seed argument to the per-character mixing method in decodeString; it is
         * set by initCharTable.
         */
        private var seedValue: Long = 0
        /**
         * lateinit, so initCharTable must run before any call to decodeString; the init block does
         * this before its first decode.
         */
        private lateinit var charTable: CharArray
        /**
         * decodeString writes stateCursorA from stateCursorB, and the parity of stateCursorB + 89
         * chooses its branch.
         */
        private var stateCursorA = 0
        private var stateCursorB = 0
        /**
         * Stepped mod 128 by the accessors, by the init check and by createReleaseInstance;
         * decodeString never reads them.
         */
        private var startDefault = 0
        private var startIndex = 0

        /**
         * Assigned in the companion's init block, which runs when the class is first initialized
         * and so before these can be read.
         */
        lateinit var errorLabel: String
        lateinit var listenerLabel: String
        lateinit var closedLabel: String

        /**
         * The order matters: tables and cursors are set before the first decodeString call,
         * because decodeString reads charTable, seedValue and stateCursorB.
         */
        init {
            initDecodeTable()
            stateCursorA = 0
            stateCursorB = 1
            startDefault = 0
            startIndex = 1
            initCharTable()

            val errorOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode("", 0, 0).toChar(),
                15 - TextUtils.getCapsMode("", 0, 0),
                6 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                errorOut
            )
            // intern() returns the pooled instance, so equal strings share one String object.
            errorLabel = (errorOut[0] as String).intern()

            val listenerOut = arrayOfNulls<Any>(1)
            decodeString(
                (33600 - TextUtils.indexOf("", "", 0)).toChar(),
                55 - AndroidCharacter.getMirror('0').code,
                View.resolveSizeAndState(0, 0, 0) + 8,
                listenerOut
            )
            listenerLabel = (listenerOut[0] as String).intern()

            val closedChar = TextUtils.getOffsetBefore("", 0).toChar()
            val closedOffset = -1 - android.os.Process.getGidForName("")
            val length = PointF.length(0.0f, 0.0f)
            val closedOut = arrayOfNulls<Any>(1)
            decodeString(closedChar, closedOffset, 7 - length.compareTo(0.0f), closedOut)
            closedLabel = (closedOut[0] as String).intern()

            // startDefault is still 0 here, since decodeString never writes it, so step is 17 and
            // odd and no exception is thrown. An even step would throw and abort class
            // initialization as ExceptionInInitializerError.
            val step = startDefault + 17
            startIndex = step % 128
            if ((if (step % 2 != 0) 1 else 0) != 1) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun createReleaseInstance(): CaptureLabels {
            val firstOut = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.normalizeMetaState(0).toChar(),
                ViewConfiguration.getTapTimeout() shr 16,
                7 - TextUtils.indexOf("", "", 0, 0),
                firstOut
            )
            val first = (firstOut[0] as String).intern()

            val threadTime = SystemClock.currentThreadTimeMillis()
            val secondOut = arrayOfNulls<Any>(1)
            decodeString(
                (threadTime.compareTo(-1L) + 33599).toChar(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 7,
                TextUtils.getTrimmedLength("") + 8,
                secondOut
            )
            val second = (secondOut[0] as String).intern()

            val thirdChar = (android.os.Process.myPid() shr 22).toChar()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val thirdOffset = zoomControlsTimeout.compareTo(0L) + 14
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val thirdLength = 6 - packedPosition.compareTo(0L)
            val thirdOut = arrayOfNulls<Any>(1)
            decodeString(thirdChar, thirdOffset, thirdLength, thirdOut)
            val third = (thirdOut[0] as String).intern()

            val labels = CaptureLabels(first, second, third)
            // Only startIndex is stepped; the returned labels do not depend on it.
            startIndex = (startDefault + 53) % 128
            return labels
        }

        // Rebuilds a string from charTable; the per-character work runs in methods loaded at run time.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // There are two passes over cursor.index: the outer loop fills decoded with one Long
            // per position, then the inner loop narrows those values to chars. Neither pass
            // increments cursor.index itself, so progress depends on the reflective call that
            // receives (cursor, cursor).
            val cursor = DecodeCursor()
            val decoded = LongArray(length)
            cursor.index = 0
            // Every catch sets this before leaving the loop, and the code after the loop rethrows
            // it.
            lateinit var error: Throwable
            outer@ while (true) {
                val index = cursor.index
                // Once the first pass has covered all length positions, the second pass restarts
                // from index 0.
                if (index >= length) {
                    val chars = CharArray(length)
                    cursor.index = 0
                    while (true) {
                        val charIndex = cursor.index
                        // Writes the result and returns once every position is converted. With
                        // length 0 this happens at once, giving an empty string without any
                        // reflective call.
                        if ((if (charIndex < length) 0 else 1) == 1) {
                            out[0] = String(chars)
                            return
                        }
                        // toInt().toChar() keeps only the low 16 bits of each Long.
                        chars[charIndex] = decoded[charIndex].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methods
                            // Methods are cached in ReflectionCache.methods under fixed int keys.
                            // The class load, name decoding and getMethod run only when the key is
                            // missing, and later lookups reuse the stored Method.
                            var method = cache[-1691766329]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionCache.loadClass(
                                    1425 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41065).toChar(),
                                    55 - maxVolume.compareTo(0.0f)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, second, name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-1691766329] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            break@outer
                        }
                        val step = stateCursorB + 115
                        stateCursorA = step % 128
                    }
                }
                // An odd stateCursorB + 89 reads charTable[offset shr index], and an even one
                // reads charTable[offset + index]. The steps after the read are the same in both
                // branches.
                val step = stateCursorB + 89
                stateCursorA = step % 128
                if ((if (step % 2 != 0) 39 else 23) != 23) {
                    val source = charTable[offset shr index]
                    val cache = ReflectionCache.methods
                    // First transform: the source char's code goes to a method taking one Int, and
                    // its Long result feeds the mixing call below.
                    val value: Long = try {
                        val args = arrayOf<Any?>(source.code)
                        var method = cache[-1954120275]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                412 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                View.MeasureSpec.getMode(0) + 44
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, (second - 1).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1954120275] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                    val position = cursor.index.toLong()
                    val seed = seedValue
                    val mixed: Long = try {
                        // The mixing call receives the transformed value, the current cursor
                        // position, seedValue and the key char's code.
                        val args = arrayOf<Any?>(value, position, seed, key.code)
                        var method = cache[472202916]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                187 - uptimeMillis.compareTo(0L),
                                (1 - maxVolume.compareTo(0.0f)).toChar(),
                                38 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            cache[472202916] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                    // Stored before the cursor call, so the slot written is the index read at the
                    // top of this iteration.
                    decoded[index] = mixed
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = cache[-1691766329]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.loadClass(
                                scrollFriction.compareTo(0.0f) + 1424,
                                (KeyEvent.getDeadChar(0, 0) + 41065).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 54
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, second, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1691766329] = method
                        }
                        (method as Method).invoke(null, *args)
                        // continue@outer sits inside the try, so it runs only when the cursor call
                        // succeeds. A throw goes to the catch and then to the break after the
                        // branches.
                        continue@outer
                    } catch (e: Throwable) {
                        error = e
                    }
                } else {
                    val source = charTable[offset + index]
                    val cache = ReflectionCache.methods
                    val value: Long = try {
                        val args = arrayOf<Any?>(source.code)
                        var method = cache[-1954120275]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                AndroidCharacter.getMirror('0').code + 364,
                                (-1 - MotionEvent.axisFromString("")).toChar(),
                                44 - Color.blue(0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, (second - 1).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1954120275] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                    val position = cursor.index.toLong()
                    val seed = seedValue
                    val mixed: Long = try {
                        val args = arrayOf<Any?>(value, position, seed, key.code)
                        var method = cache[472202916]
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val maxVolume1 = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                186 - length.compareTo(0.0f),
                                (1 - maxVolume.compareTo(0.0f)).toChar(),
                                39 - maxVolume1.compareTo(0.0f)
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            cache[472202916] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        error = e
                        break@outer
                    }
                    decoded[index] = mixed
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = cache[-1691766329]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1425,
                                (41113 - AndroidCharacter.getMirror('0').code).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 54
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, second, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1691766329] = method
                        }
                        (method as Method).invoke(null, *args)
                        continue@outer
                    } catch (e: Throwable) {
                        error = e
                    }
                }
                break
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is rethrown to surface the original error. An error without a cause is
            // thrown unchanged.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        /**
         * Sets the character source and seed that decodeString reads; init calls it after
         * resetting the cursors.
         */
        private fun initCharTable() {
            charTable = charArrayOf()
            seedValue = -2069845846948754543L
        }

        // Builds a method name from decodeTable.
        private fun decodeBytes(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            // size is 1 - 3*first, and every caller passes first 0, so the name is one byte long
            // and the loop returns after one store without indexing the table.
            var index = 3 - third * 2
            val size = 1 - first * 3
            val table = decodeTable
            var value = 102 - second * 3
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                value = -value + index
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // Masking with 0xff maps each signed byte to a char in 0..255, so negative
                    // bytes do not sign-extend.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value = -table!![index] + value
            }
        }

        /**
         * Runs first in the companion's init, before any name is built by decodeBytes.
         */
        private fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeKey = 120
        }
    }
}
