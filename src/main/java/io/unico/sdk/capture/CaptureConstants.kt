/*
 * Decodes three strings once when the companion is first loaded, and three more on each
 * createDefault call, by reading characters from cipherTable with a key, offset and length
 * computed at run time. decodeString turns each table character into a long through one
 * reflectively loaded helper and mixes it with its index, cipherKey and the key through a second
 * helper. A third helper advances a shared CipherState. Each helper is looked up once and kept in
 * ReflectionCache.methodCache under a fixed id, with its name built by decodeName from nameBytes.
 * initNameBytes and initCipherTable must run before any decode, so the init block calls them
 * first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The class holds no instance members, so every field and method here is shared through the
 * companion.
 */
abstract class CaptureConstants {
    companion object {
        /**
         * Written only by initNameBytes and read by decodeName.
         */
        private var nameBytes: ByteArray? = null
        private var nameBase = 0
        /**
         * Filled by initCipherTable; decodeString reads it at offset plus position, so offset +
         * length must not exceed its size or the read throws ArrayIndexOutOfBoundsException.
         */
        private lateinit var cipherTable: CharArray
        private var cipherKey = 0L
        /**
         * The counters are reduced modulo 128, so they stay in 0..127; decodeSeed and initSeed are
         * only set in init, so each update yields the same value.
         */
        private var decodeCounter = 0
        private var decodeSeed = 0
        private var initSeed = 0
        private var initCounter = 0

        @java.lang.Deprecated
        lateinit var thirdSegment: String

        @java.lang.Deprecated
        lateinit var secondSegment: String

        @java.lang.Deprecated
        lateinit var firstSegment: String

        /**
         * nameBytes and the cipher table are set first because the three decodeString calls below
         * depend on both.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeSeed = 1
            initSeed = 0
            initCounter = 1
            initCipherTable()
            // Key, offset and length come from platform calls evaluated at run time rather than
            // from literals, and are passed straight to decodeString.
            val key = TextUtils.indexOf("", "", 0, 0).toChar()
            val offset = (Process.myPid() shr 22) + 15
            val length = Color.alpha(0) + 6
            val result = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, result)
            // Interning makes the stored field share the pooled instance of an equal string.
            thirdSegment = (result[0] as String).intern()
            val key1 = View.MeasureSpec.getMode(0).toChar()
            val uptimeMillis = SystemClock.uptimeMillis()
            val offset1 = 8 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val length1 = 8 - View.getDefaultSize(0, 0)
            val result1 = arrayOfNulls<Any>(1)
            decodeString(key1, offset1, length1, result1)
            secondSegment = (result1[0] as String).intern()
            val key2 = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
            val offset2 = ViewConfiguration.getTouchSlop() shr 8
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val length2 = 8 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val result2 = arrayOfNulls<Any>(1)
            decodeString(key2, offset2, length2, result2)
            firstSegment = (result2[0] as String).intern()
            // initSeed is 0 here, so step is 103 and initCounter becomes 103.
            val step = initSeed + 103
            initCounter = step % 128
            val parity = step % 2
        }

        /**
         * Sets both values decodeString depends on; calling it again resets the table and key.
         */
        internal fun initCipherTable() {
            cipherTable = charArrayOf()
            cipherKey = -4532529251989138892L
        }

        /**
         * Decodes [length] characters of the cipher table starting at [offset] and stores the result in [out].
         * The helper methods are resolved reflectively and cached by id.
         */
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The loop body never increments state.index itself, so the third helper, called with
            // state for both arguments, must advance it or the loop would not end.
            val state = CipherState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                val tableChar = cipherTable[offset + position]
                val cache = ReflectionCache.methodCache
                val charValue: Long
                try {
                    val arguments = arrayOf<Any?>(tableChar.code)
                    // On a cache miss the helper's class comes from ReflectionCache.loadClass, its
                    // name from decodeName, and the Method is stored under the same id, so later
                    // characters skip the lookup.
                    var method = cache[-1954120275]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            412 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val first = 1.toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toInt(), second, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1954120275] = method
                    }
                    // A null receiver means the helper is invoked as a static method.
                    charValue = (method as Method).invoke(null, *arguments) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // helper's own exception.
                    throw e.cause ?: e
                }
                val indexValue = state.index.toLong()
                val keyValue = cipherKey
                val mixed: Long
                try {
                    // The mix depends on the character value, its index, cipherKey and the
                    // caller's key, so the same table character decodes differently at another
                    // position or under another key.
                    val arguments = arrayOf<Any?>(charValue, indexValue, keyValue, key.code)
                    var method = cache[472202916]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            186 - ExpandableListView.getPackedPositionType(0L),
                            Drawable.resolveOpacity(0, 0).toChar(),
                            38 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[472202916] = method
                    }
                    mixed = (method as Method).invoke(null, *arguments) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position was read before the helper call, so the value lands at the slot for
                // this character even though the helper moves state.index.
                values[position] = mixed
                try {
                    val arguments = arrayOf<Any?>(state, state)
                    var method = cache[-1691766329]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1425,
                            (41065 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            54 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toInt(), second, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeSeed + 43
                decodeCounter = step % 128
                val parity = step % 2
            }
            // The second pass narrows each long to a char, keeping only its low 16 bits; for
            // example 0x10041 becomes the Int 65601 and then the char 0x0041.
            val chars = CharArray(length)
            // The first pass left index at length, so it is reset before the second pass relies on
            // the same helper to advance it.
            state.index = 0
            while (state.index < length) {
                val position = state.index
                val step = decodeSeed + 47
                decodeCounter = step % 128
                val parity = step % 2
                chars[position] = values[position].toInt().toChar()
                try {
                    val arguments = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1691766329]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1425 - TextUtils.getTrimmedLength(""),
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41065).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toInt(), second, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1691766329] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is passed back through out so the caller's cast to String is where a
            // wrong type would fail.
            out[0] = String(chars)
        }

        @JvmStatic
        fun createDefault(): StringTriple {
            val key = Color.alpha(0).toChar()
            val offset = ViewConfiguration.getDoubleTapTimeout() shr 16
            val length = 7 - (ViewConfiguration.getEdgeSlop() shr 16)
            val result = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, result)
            val first = (result[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            // The key is 1, 0 or -1 by the sign of the platform's minimum volume, converted to a
            // char.
            val key1 = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
            val offset1 = 7 - TextUtils.indexOf("", "")
            val length1 = 8 - KeyEvent.keyCodeFromString("")
            val result1 = arrayOfNulls<Any>(1)
            decodeString(key1, offset1, length1, result1)
            val second = (result1[0] as String).intern()
            val key2 = View.resolveSizeAndState(0, 0, 0).toChar()
            val offset2 = 15 - View.MeasureSpec.getMode(0)
            val length2 = (Process.myPid() shr 22) + 6
            val result2 = arrayOfNulls<Any>(1)
            decodeString(key2, offset2, length2, result2)
            val third = (result2[0] as String).intern()
            val triple = StringTriple(first, second, third)
            // initSeed is 0, so step is 19, its parity is odd, the branch test is false and the
            // triple is returned below.
            val step = initSeed + 19
            initCounter = step % 128
            if ((if (step % 2 == 0) 0 else 1) != 1) {
                // Deliberately throws ArithmeticException on this branch.
                val trap = 64 / 0
                return triple
            }
            return triple
        }

        /** Builds a method name from [nameBytes]; the result is stored in [out]. */
        private fun decodeName(s: Short, i: Int, b: Byte, out: Array<Any?>) {
            val source = nameBytes
            var value = 102 - s * 3
            var position = 4 - i * 2
            val size = 1 - b * 3
            val result = ByteArray(size)
            var count: Int
            // With no source bytes the first value and position are adjusted, but count still
            // starts at 0 in both branches.
            if (source == null) {
                value += -position
                position++
                count = 0
            } else {
                count = 0
            }
            while (true) {
                result[count] = value.toByte()
                // With a size of 1 the method returns after writing the first byte, before any
                // byte of source is read.
                if (++count == size) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name's length equals
                    // size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the source byte at position, which
                // then moves forward one.
                value += -source!![position]
                position++
            }
        }

        /**
         * Sets the source bytes and nameBase before decodeName is first used.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameBase = 148
        }
    }
}
