/*
 * Reports a failure to an optional status listener as an OzException, and runs as a suspending
 * function over a coroutine scope. invoke chooses the exception by the error's type. Existing
 * OzExceptions pass through unchanged, and anything without its own branch goes to the supplied
 * transform. SSL peer failures and HTTP errors get messages built from strings that decodeString
 * produces. decodeString works on the companion's char table, runs each char through methods found
 * by reflection and cached in ReflectionRegistry.methodCache, and gets those method names from
 * decodeTableString. The companion counters are plain static fields shared by every instance and
 * rewritten on each call.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

import java.lang.reflect.Method

import javax.net.ssl.SSLPeerUnverifiedException

import kotlinx.coroutines.CoroutineScope

import retrofit2.HttpException
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

/**
 * Instances have the function type suspend (CoroutineScope) -> Unit, so they can be handed
 * directly to anything that accepts such a block.
 */
internal class ErrorReportTask(
    private val listener: StatusListener<*>?,
    private val error: Throwable,
    private val transform: (Throwable) -> OzException,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is never read, and the only output is the onError call on the listener.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Each step adds a constant to recursionIndex and stores the result mod 128 in nextIndex,
        // so only the last write remains. With recursionIndex 0 the values are 89, 71 and 107, and
        // nextIndex ends at 107.
        val invokeCounter = recursionIndex + 89
        nextIndex = invokeCounter % 128
        val callCounter = recursionIndex + 71
        nextIndex = callCounter % 128
        val createCounter = recursionIndex + 107
        nextIndex = createCounter % 128
        // With recursionIndex 0, createCounter is 107, which is odd, so execution goes on.
        if (createCounter % 2 == 0) {
            throw NullPointerException()
        }
        // Because of the safe call, a null listener skips the whole when expression, so no
        // decoding or body parsing happens.
        listener?.onError(
            when (error) {
                is SSLPeerUnverifiedException -> {
                    val message = arrayOfNulls<Any>(1)
                    decodeString("", true, intArrayOf(), message)
                    OzException((message[0] as String).intern())
                }
                is OzException -> error
                is HttpException -> {
                    // Any failure in this block, whether reading the body, parsing it with Gson or
                    // decoding, falls back to OzException(error). getOrDefault builds that
                    // fallback eagerly, even when parsing succeeds.
                    val result = runCatching {
                        // errorBody is null when there is no response or no body. string() reads
                        // the whole body, so it can be read only once.
                        val errorBody: ErrorBody? = (error as HttpException).response()?.errorBody()?.string()?.let { str ->
                            GsonProvider.getGson().fromJson(
                                str,
                                ErrorBody::class.java
                            )
                        }

                        val code = (error as HttpException).code()
                        val separator = arrayOfNulls<Any>(1)
                        decodeString(null, true, intArrayOf(), separator)
                        val suffix = arrayOfNulls<Any>(1)
                        decodeString("", false, intArrayOf(), suffix)

                        // The message joins message, separator, message, suffix, code and a
                        // closing parenthesis. If errorBody is null, the string templates write
                        // the text "null" in place of each part.
                        OzException(
                            code,
                            "${errorBody?.message()}${(separator[0] as String).intern()}${errorBody?.message()}${(suffix[0] as String).intern()}${errorBody?.code()})"
                        )
                    }

                    result.getOrDefault(OzException(error))
                }
                else -> transform.invoke(error)
            }
        )
        // With recursionIndex 0, both 89 and 71 are odd, so execution goes on.
        if (callCounter % 2 == 0 || invokeCounter % 2 == 0) {
            throw NullPointerException()
        }
        // Continuing the example, (107 + 117) % 128 = 96 becomes the next recursionIndex.
        recursionIndex = (nextIndex + 117) % 128
    }

    companion object {
        /**
         * Byte table that decodeTableString reads from index i3 onward.
         */
        @JvmStatic
        private var decodeTable: ByteArray? = byteArrayOf()

        @JvmStatic
        private var decodeSeed: Int = 245

        /**
         * opCounterA and opCounterB are rewritten during decoding. opCounterA's parity decides
         * which branch the final shift loop takes.
         */
        @JvmStatic
        private var opCounterA: Int = 0

        @JvmStatic
        private var opCounterB: Int = 1

        @JvmStatic
        private var recursionIndex: Int = 0

        @JvmStatic
        private var nextIndex: Int = 1

        /**
         * Source characters for decodeString. They are mapped into a new array, so this table is
         * never modified.
         */
        @JvmStatic
        private var charTable: CharArray? = charArrayOf()

        // Rebuilds a string from the char table: reflective char mixing, then rotation, reversal and shift.
        @JvmStatic
        private fun decodeString(str: String?, z: Boolean, iArr: IntArray, strArr: Array<Any?>) {
            val bytes: ByteArray? = str?.toByteArray(charset(""))
            val ca = DecodeCursor()
            // iArr must hold at least four values: start offset, length, shift amount and rotation
            // amount, read in that order.
            val c10 = iArr[0]
            val c12 = iArr[1]
            val c11 = iArr[2]
            val c13 = iArr[3]
            var cArr = charTable
            if (cArr != null) {
                val c9 = cArr.size
                val cArr2 = CharArray(c9)
                // Each table char goes through a one-argument reflective method. The method is
                // looked up once and then reused from the cache under its fixed key.
                for (c14 in 0 until c9) {
                    val c = cArr[c14]
                    val charValue = try {
                        var method = ReflectionRegistry.methodCache[-487325740]
                        if (method == null) {
                            val owner = ReflectionRegistry.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                TextUtils.indexOf("", '0') + 2248,
                                49 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeTableString(0, 0, 0, methodName)
                            method = owner.getMethod(methodName[0] as String, Int::class.java)
                            ReflectionRegistry.methodCache[-487325740] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps errors in InvocationTargetException. Rethrowing the
                        // cause lets callers see the target's own exception.
                        throw e.cause ?: e
                    }
                    cArr2[c14] = charValue
                }
                cArr = cArr2
            }
            var cArr5 = CharArray(c12)
            // Copies the window [c10, c10 + c12). For example, c10 = 3 and c12 = 4 copy indices 3
            // to 6.
            System.arraycopy(cArr, c10, cArr5, 0, c12)
            // This pass runs only when str is non-null, and bytes must be at least c12 long. A
            // byte of 1 picks the first two-argument method and any other byte picks the second.
            // Both combine the current char with qf, which starts at zero for position 0.
            if (bytes != null) {
                val cArr4 = CharArray(c12)
                ca.position = 0
                var qf = '\u0000'
                while (true) {
                    val c152 = ca.position
                    if (c152 >= c12) {
                        break
                    }
                    if (bytes[c152] == 1.toByte()) {
                        val current = cArr5[c152]
                        val charValue = try {
                            var method = ReflectionRegistry.methodCache[-2011211297]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    1152 - Color.argb(0, 0, 0, 0),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeTableString(0, 1, 0, methodName)
                                method = owner.getMethod(methodName[0] as String, Int::class.java, Int::class.java)
                                ReflectionRegistry.methodCache[-2011211297] = method
                            }
                            (method as Method).invoke(null, current.code, qf.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cArr4[c152] = charValue
                    } else {
                        val current = cArr5[c152]
                        val charValue = try {
                            var method = ReflectionRegistry.methodCache[-1935613149]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(
                                    (37441 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    Color.rgb(0, 0, 0) + 16778754,
                                    65 - TextUtils.getOffsetBefore("", 0)
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeTableString(0, 3, 0, methodName)
                                method = owner.getMethod(methodName[0] as String, Int::class.java, Int::class.java)
                                ReflectionRegistry.methodCache[-1935613149] = method
                            }
                            (method as Method).invoke(null, current.code, qf.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cArr4[c152] = charValue
                    }
                    // qf carries each output char forward, so every position depends on the one
                    // before it.
                    qf = cArr4[ca.position]
                    try {
                        var method = ReflectionRegistry.methodCache[901100856]
                        if (method == null) {
                            method = (ReflectionRegistry.loadClass(
                                (59736 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                TextUtils.indexOf("", '0') + 195,
                                ImageFormat.getBitsPerPixel(0) + 36
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache[901100856] = method
                        }
                        (method as Method).invoke(null, ca, ca)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val counter = opCounterA + 65
                    opCounterB = counter % 128
                }
                cArr5 = cArr4
            }
            // Rotates left by c13. For example, with c12 = 5 and c13 = 2, "abcde" becomes "cdeab":
            // the first two chars move to positions 3 and 4, and the rest move to the front.
            if (c13 > 0) {
                val counter = opCounterB + 9
                opCounterA = counter % 128
                val cArr6 = CharArray(c12)
                System.arraycopy(cArr5, 0, cArr6, 0, c12)
                val c162 = c12 - c13
                System.arraycopy(cArr6, 0, cArr5, c162, c13)
                System.arraycopy(cArr6, c13, cArr5, 0, c162)
            }
            // When z is set, the array is reversed, so "abc" becomes "cba".
            if (z) {
                var counter = opCounterA + 33
                opCounterB = counter % 128
                val cArr7 = CharArray(c12)
                var index = 0
                while (true) {
                    ca.position = index
                    index = ca.position
                    if (index >= c12) {
                        break
                    }
                    cArr7[index] = cArr5[c12 - index - 1]
                    index++
                }
                counter = opCounterA + 81
                opCounterB = counter % 128
                cArr5 = cArr7
            }
            // opCounterA does not change inside this loop, so every index takes the same branch.
            // When counter is odd, each char code drops by iArr[2], so 'd' (100) shifted by 3
            // becomes 'a'.
            if (c11 > 0) {
                var index = 0
                while (true) {
                    ca.position = index
                    index = ca.position
                    if (index >= c12) {
                        break
                    }
                    val counter = opCounterA + 105
                    opCounterB = counter % 128
                    if (counter % 2 == 0) {
                        cArr5[index] = (cArr5[index].code * iArr[4]).toChar()
                        index /= 0
                        continue
                    }
                    cArr5[index] = (cArr5[index].code - iArr[2]).toChar()
                    index++
                }
            }
            // The result goes back through the first slot of the caller's array.
            strArr[0] = String(cArr5)
        }

        // Builds a short method name from the byte table.
        @JvmStatic
        private fun decodeTableString(b: Byte, b10: Short, b11: Byte, strArr: Array<Any?>) {
            // The output length is 1 - 4b, so b = 0 gives a one-byte name. In that case the loop
            // returns on its first pass and never indexes the table.
            val i: Int = 1 - b * 4
            var b12: Int = b10 * 2 + 98
            val bArr: ByteArray? = decodeTable
            var i3 = b11 * 3 + 4
            val bArr2 = ByteArray(i)
            val i5: Int = i - 1
            var i2 = 0
            // A null table lowers the starting value by i3 and moves the read index forward by
            // one.
            if (bArr == null) {
                b12 += -i3
                i3++
            }
            while (true) {
                bArr2[i2] = b12.toByte()
                if (i2 == i5) {
                    // Masking with 0xff turns each signed byte into a char from 0 to 255.
                    strArr[0] = String(CharArray(bArr2.size) { (bArr2[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next table entry, read from
                // index b11 * 3 + 4 upward.
                val next = bArr!![i3]
                i2++
                b12 += -next
                i3++
            }
        }
    }
}
