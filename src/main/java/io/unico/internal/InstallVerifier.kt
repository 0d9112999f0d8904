/*
 * Checks the app's files directory and reports to IntegrityFailureHandler when a native check
 * flags it or its path fails two string tests; the strings used in those tests are produced at run
 * time by decryptString. decryptString mixes the input two chars at a time over 16 rounds, calling
 * a round function and an index-advance function that are found by reflection and cached in
 * ReflectionCache.methods, with method names built by decodeBytes from methodNameTable. The
 * companion's counters are shared by all instances, and each pass through these methods moves them
 * on modulo 128.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import io.unico.liveness.sdk.core.NativeLibWrapper

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

/**
 * Holds the native wrapper for the first check and the context whose files directory and package
 * name the path tests read.
 */
class InstallVerifier constructor(private val nativeLib: NativeLibWrapper, context: Context) {

    private val context: Context = context

    // Reports a failure when the native check flags the files directory, when its path
    // contains a marker, or when it has more segments than the package name
    fun verifyInstall() {
        val path = context.filesDir.path
        val filesDir = context.filesDir
        // A true result skips the path tests and reaches the failure report; the early return
        // below is the only way out of this method without reporting.
        if (!nativeLib.verifyJwt(filesDir)) {
            // Advances the shared counter, and its parity picks the formula for the marker length;
            // for example, a runCounter of 1 gives 68, which is even, so the first formula is
            // used.
            val counter = runCounter + 67
            folderId = counter % 128
            val markerLength = if (counter % 2 == 0) {
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3
            } else {
                (ViewConfiguration.getKeyRepeatTimeout() shr 23) * 5
            }
            // decryptString returns its text through a one-slot array, so each decrypted string is
            // read back from index 0.
            val marker = arrayOfNulls<Any>(1)
            decryptString("", markerLength, marker)
            // A path that contains the decrypted marker goes straight to the failure report.
            if (!path.contains((marker[0] as String).intern())) {
                val separator = arrayOfNulls<Any>(1)
                decryptString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, separator)
                // Counts the path's segments, which are compared below with the segments of the
                // package name.
                val pathParts = path.split((separator[0] as String).intern()).size
                val packageName = context.packageName
                val packageSeparator = arrayOfNulls<Any>(1)
                decryptString("", 1 - (ViewConfiguration.getTapTimeout() shr 16), packageSeparator)
                // Passes only when the path has no more segments than the package name; for
                // example, 5 path parts against 3 package parts falls through to the failure
                // report.
                if (pathParts <= packageName.split((packageSeparator[0] as String).intern()).size) {
                    return
                }
            }
        }
        // Reached when the native check flags the directory, when the marker is found, or when the
        // path has too many segments.
        IntegrityFailureHandler.instance.onFailure()
        // After a failure is reported, the other shared counter is moved on.
        val counter = folderId + 95
        runCounter = counter % 128
        counter % 2
    }

    companion object {

        /**
         * Read by decodeBytes when it builds method names, and set by initTable.
         */
        private var methodNameTable: ByteArray? = null

        private var tableSeed = 0

        /**
         * This runs after the two properties above have been initialised; moving it above their
         * declarations would let their initializers overwrite what initTable sets.
         */
        init {
            initTable()
        }

        /**
         * decryptString updates cursorA and cursorB, and verifyInstall updates folderId and
         * runCounter; the modulo by 128 keeps non-negative values in 0..127.
         */
        private var cursorA = 0

        private var cursorB = 1

        private var folderId = 0

        private var runCounter = 1

        /**
         * keyA and keyC are XORed with a constant inside each mix, while keyB and keyD are passed
         * as the fourth argument to the reflected round function.
         */
        private var keyA = '\ud247'

        private var keyB = '\u1179'

        private var keyC = '\ud357'

        private var keyD = '\u2a97'

        @JvmStatic
        fun initTable() {
            methodNameTable = byteArrayOf()
            tableSeed = 56
        }

        // Decrypts pairs of chars in 16 rounds, with the round function looked up by reflection
        private fun decryptString(
            encrypted: String,
            length: Int,
            out: Array<Any?>
        ) {
            val counter = cursorB + 97
            cursorA = counter % 128
            counter % 2
            val chars = encrypted.toCharArray()
            val indexHolder = IndexHolder()
            // The output has the same length as the input; because chars are read in pairs, the
            // odd-step branch needs an even input length to avoid reading past the end.
            val result = CharArray(chars.size)
            indexHolder.index = 0
            val pair = CharArray(2)
            // The index changes only through the reflected call at the end of each pass, so the
            // loop ends only if that call advances it.
            while (indexHolder.index < chars.size) {
                var index = indexHolder.index
                val step = cursorA + 15
                cursorB = step % 128
                var delta = 58224
                var round: Int
                if (step % 2 != 0) {
                    pair[0] = chars[index]
                    index++
                    pair[1] = chars[index]
                    round = 0
                } else {
                    pair[1] = chars[index]
                    pair[1] = chars[index / 0]
                    round = 1
                }
                // delta begins at 58224 and falls by 40503 each round, so rounds 0, 1 and 2 use
                // 58224, 17721 and -22782.
                while (round < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The toInt().toChar() step keeps only the low 16 bits of the key XOR, which
                    // are added to left shifted by 4 and XORed with left plus delta.
                    val firstMix = (left.code + delta) xor
                            ((left.code shl 4) + (keyC.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val firstShift = left.code ushr 5
                    val firstKey = keyD
                    // The reflected function receives the right half, the mix, the shift and keyD,
                    // and its result replaces pair[1].
                    val firstHalf: Char = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = firstKey.code
                        arguments[2] = firstShift
                        arguments[1] = firstMix
                        arguments[0] = right.code
                        val methods = ReflectionCache.methods
                        var method = methods[1242914598]
                        // The method is looked up once per cache key and stored in
                        // ReflectionCache.methods, and later rounds and calls reuse it.
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (37091 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                1717 - View.resolveSizeAndState(0, 0, 0),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 31
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), minusOne.toInt(), (minusOne + 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methods[1242914598] = method
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so an exception raised inside the reflected method
                        // surfaces itself and not its invocation wrapper.
                        throw e.cause ?: e
                    }
                    pair[1] = firstHalf
                    // The second half is mixed from the updated pair[1], which makes each round
                    // depend on the half just produced.
                    val currentLeft = pair[0]
                    val secondMix = (firstHalf.code + delta) xor
                            ((firstHalf.code shl 4) + (keyA.code.toLong() xor 0x2761be1f50e737cbL).toInt().toChar().code)
                    val secondShift = firstHalf.code ushr 5
                    val secondKey = keyB
                    val secondHalf: Char = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = secondKey.code
                        arguments[2] = secondShift
                        arguments[1] = secondMix
                        arguments[0] = currentLeft.code
                        val methods = ReflectionCache.methods
                        var method = methods[1242914598]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (Color.blue(0) + 37092).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 1718,
                                30 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), minusOne.toInt(), (minusOne + 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methods[1242914598] = method
                        }
                        (method as Method).invoke(null, *arguments) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = secondHalf
                    // The decrement is applied after both halves, so both halves in a round share
                    // one delta.
                    delta -= 40503
                    round++
                }
                val position = indexHolder.index
                // The pair is stored at the index where this pass began, before the reflected call
                // below moves that index.
                result[position] = pair[0]
                result[position + 1] = pair[1]
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = indexHolder
                    arguments[0] = indexHolder
                    val methods = ReflectionCache.methods
                    // This is a different cache key from the round function, and its method takes
                    // two Object parameters, both given the same holder.
                    var method = methods[-2036391530]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            (1 - if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1285,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 37
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), minusOne.toInt(), (-minusOne).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-2036391530] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Cuts the text to the requested length, while a length larger than the result keeps
            // it whole.
            out[0] = String(result, 0, minOf(length, result.size))
        }

        // Builds a method name from the byte table
        private fun decodeBytes(
            seed: Short,
            offset: Int,
            base: Int,
            out: Array<Any?>
        ) {
            // Both callers pass seed 0, so length is 1 and the loop writes one byte and returns
            // before reading the table.
            var position = offset + 4
            var value = 121 - base * 4
            val length = 1 - seed * 3
            val table = methodNameTable
            val bytes = ByteArray(length)
            val last = length - 1
            val index0 = 0
            var index = index0
            if (table == null) {
                value = position + value
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 turns each byte into exactly one char.
                    out[0] = String(bytes, 0, bytes.size, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += table!![position]
            }
        }
    }
}
