/*
 * An unchecked exception whose message is the text passed to its constructor, plus companion
 * helpers that build strings at runtime. decryptString reads a range of mediaChars and passes each
 * char through two methods that are looked up by reflection and cached in
 * ClassResolver.methodCache. It joins the results into a String. The names of those methods come
 * from decodeBytesB over bytesTableD, so bytesTableD must be filled before any lookup that is not
 * yet cached. The mod-128 counters change on each call but never feed a returned value.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.internal.IndexHolder
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

class LicenseException(
    private val analysisRequest: String
): RuntimeException() {

    /**
     * Returns analysisRequest unchanged. The counter updates stay in 0..127: if analysesWrite is
     * 50, analysesRead becomes (50+85)%128 = 7 and analysesWrite becomes (7+39)%128 = 46.
     */
    override val message: String
        get() {
            analysesRead = (analysesWrite + 85) % 128
            val result = analysisRequest
            analysesWrite = (analysesRead + 39) % 128
            return result
        }

    companion object {
        private var cursorA:Int = 0
        private var cursorB:Int = 0

        /**
         * Stays null until initBytesTableA runs; decodeBytesA reads from it.
         */
        @JvmStatic
        private var bytesTableA: ByteArray? = null
        
        @JvmStatic
        private var encodedLength : Int = 0
        
        /**
         * Filled by initBytesTableD. Its third byte seeds the method-name lookups in
         * decryptString, so it needs at least three entries.
         */
        @JvmStatic
        private var bytesTableD: ByteArray? = null
        
        @JvmStatic
        private var keyOffset : Int = 0
        @JvmStatic
        private var analysesRead : Int = 0
        @JvmStatic
        private var analysesWrite : Int = 0
        /**
         * decryptString reads mediaChars with !!, so a null value throws NullPointerException
         * there.
         */
        @JvmStatic
        private var mediaChars: CharArray? = null
        @JvmStatic
        private var mediaKey: Long = 0

        @JvmStatic
        private fun decryptString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // The holder's index is the loop counter. Neither loop increments it directly; only
            // the reflective call on the holder moves it forward.
            val change = IndexHolder()
            val values = LongArray(length)
            change.index = 0
            cursorB = (cursorA + 115) % 128
            while (change.index < length) {
                val current = mediaChars!![offset + change.index]
                val mapped: Long = try {
                    // Each lookup is cached under a fixed int key: the first call resolves and
                    // stores the Method, and later calls reuse it.
                    var method = ClassResolver.methodCache[886793594]
                    if (method == null) {
                        // Shifting a platform value right by 16 gives 0 for any value below 65536,
                        // so each such argument reduces to its constant part.
                        method = (ClassResolver.resolveClass((ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                33 - Color.red(0), 34 - TextUtils.getOffsetBefore("", 0)) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        ClassResolver.methodCache[886793594] = method
                    }
                    (method as Method).invoke(null, current.code) as Long
                } catch (e: Throwable) {
                    // Rethrows the cause of the reflective failure, so callers see the invoked
                    // method's own exception rather than the wrapper.
                    throw e.cause ?: e
                }
                // The index is widened to Long so it can match the long parameters of the
                // combining method.
                val position = change.index.toLong()
                val currentKey = mediaKey
                val combined: Long = try {
                    var method = ClassResolver.methodCache[-83422514]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass((49408 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                1500 - KeyEvent.getDeadChar(0, 0),
                                38 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>
                        // The method name is decoded from bytesTableD using the negated third byte
                        // as the seed, and that seed minus one as both offset and length.
                        val seed = (-bytesTableD!![2]).toByte()
                        val nameLength = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesB(seed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        ClassResolver.methodCache[-83422514] = method
                    }
                    (method as Method).invoke(null, mapped, position, currentKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Holds each character's full Long result until the second pass narrows it.
                values[change.index] = combined
                // Reflective step on the holder; the loop relies on it to advance the index
                try {
                    var method = ClassResolver.methodCache[890162517]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass((22860 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                1682 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 35) as Class<*>
                        val seed = (bytesTableD!![2] + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesB(seed.toInt(), seed.toInt(), seed.toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache[890162517] = method
                    }
                    (method as Method).invoke(null, change, change)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass resets the shared index and converts each Long to a Char, keeping
            // only its low 16 bits.
            val chars = CharArray(length)
            change.index = 0
            while (change.index < length) {
                cursorA = (cursorB + 87) % 128
                chars[change.index] = values[change.index].toInt().toChar()
                try {
                    var method = ClassResolver.methodCache[890162517]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        // After boot uptimeMillis is positive, so 1683 minus 1 gives 1682, the
                        // same argument the first loop's lookup uses when its shifted value is 0.
                        val cls = ClassResolver.resolveClass((Color.argb(0, 0, 0, 0) + 22860).toChar(),
                                1683 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                TextUtils.getCapsMode("", 0, 0) + 35) as Class<*>
                        val seed = (bytesTableD!![2] + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesB(seed.toInt(), seed.toInt(), seed.toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache[890162517] = method
                    }
                    (method as Method).invoke(null, change, change)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller receives the string through out[0], not through a return value.
            out[0] = String(chars)
        }
        
        @JvmStatic
        private fun decodeBytesA(offset: Int, lengthDelta: Short, seed: Int, out: Array<Any?>) {
            // Produces 11 - lengthDelta bytes; for lengthDelta 3 that is 8. The first byte is
            // seed+97, and each later byte subtracts the next table byte and then 7, starting at
            // offset+5.
            val bArr = bytesTableA
            var position = offset + 4
            var value = seed + 97
            val size = 11 - lengthDelta
            val result = ByteArray(size)
            var written = -1
            val last = size - 1
            // With no table, the first byte is computed from the position instead of the seed
            // alone.
            if (bArr == null) {
                value = position - value - 7
                written = -1
            }
            while (true) {
                written++
                result[written] = value.toByte()
                position++
                if (written == last) {
                    // ISO-8859-1 maps each byte to one char, so the string has exactly size
                    // characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = value - bArr!![position] - 7
            }
        }
        
        @JvmStatic
        private fun decodeBytesB(seed: Int, offset: Int, length: Short, out: Array<Any?>) {
            // Produces length*4+1 bytes; for length 2 that is 9. The running value starts at
            // seed*4+97 and adds one table byte per step, reading from 4 - offset*4.
            val bArr = bytesTableD
            var position = 4 - offset * 4
            val size = length * 4 + 1
            var value = seed * 4 + 97
            val result = ByteArray(size)
            val last = size - 1
            var written = 0
            // With no table, the start position is folded into the first value and the read
            // position moves forward by one.
            if (bArr == null) {
                value += position
                position++
            }
            while (true) {
                result[written] = value.toByte()
                if (written == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                written++
                value += bArr!![position]
                position++
            }
        }

        /**
         * Unboxes each entry of the boxed array into a primitive ByteArray. encodedLength is set
         * to 11, the same constant decodeBytesA uses for its size.
         */
        @JvmStatic
        fun initBytesTableA(){
            var array= arrayOfNulls<Byte>(0)
            var tmp= ByteArray(array.size)
            for (i in tmp.indices){
                tmp[i]=array[i]!!.toByte()
            }
            bytesTableA=tmp
            encodedLength=11
        }

        @JvmStatic
        fun initBytesTableD(){
            var array= arrayOfNulls<Byte>(0)
            var tmp= ByteArray(array.size)
            for (i in tmp.indices){
                tmp[i]=array[i]!!.toByte()
            }
            bytesTableD=tmp
            keyOffset=79
        }
    }
}
