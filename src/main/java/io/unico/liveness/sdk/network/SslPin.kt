/*
 * Holds one certificate pin, a hash with the date it expires, read from JSON by Gson using the
 * field names "hash" and "expired_at". toString builds its text by decoding two literal pieces
 * with decryptText and placing the hash and expiry date between and after them. decryptText shifts
 * each character, maps it through a method found by reflection and cached in ReflectionCache, then
 * may rotate and reverse the result. The companion's counters and key are shared by every call.
 */
package io.unico.liveness.sdk.network

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.CipherState
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import java.util.Date
import io.unico.sdk.capture.ReflectionCache

data class SslPin(
    @SerializedName("hash")
    val hash: String,
    @SerializedName("expired_at")
    val expiredAt: Date
) {
    // The surrounding text is built from encoded literals instead of plain strings
    override fun toString(): String {
        // complexToFraction of data 0 is 0, so the sign test gives 0 and headShift is 5; the same
        // reasoning makes headOffset 175.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val headShift = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 5
        val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val headOffset = (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1) + 175
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // A positive timeout gives a length of 12, zero gives 13 and a negative one gives 14.
        val headLength = 13 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
        val head = arrayOfNulls<Any>(1)
        decryptText(headShift, headOffset, "", true, headLength, head)
        val prefix = (head[0] as String).intern()
        // Measure spec 0 is UNSPECIFIED with size 0, so this yields 0 and the shift is 11;
        // lastIndexOf on an empty string returns -1, giving an offset of 171.
        val middleShift = View.resolveSizeAndState(0, 0, 0) + 11
        val middleOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 172
        // Any thread id below 4194304 shifts to 0, making the length 12.
        val middleLength = (android.os.Process.myTid() shr 22) + 12
        val middle = arrayOfNulls<Any>(1)
        decryptText(middleShift, middleOffset, "", false, middleLength, middle)
        // The order is prefix, hash, middle piece, then the Date's own toString.
        return prefix + hash + (middle[0] as String).intern() + expiredAt + ""
    }

    companion object {
        private var opIndex: Int = 0
        private var opCounter: Int = 1
        private var cipherKey: Int = 951821324
        private var decodeKey: ByteArray? = null
        private var decodeSeed: Int = 243
        /**
         * Re-sets the same starting values as the declarations, with decodeKey as an empty array.
         */
        init {
            decodeKey = byteArrayOf()
            decodeSeed = 243
            opIndex = 0
            opCounter = 1
            cipherKey = 951821324
        }

        // Rebuilds a short literal from the running sum of the key bytes
        private fun decodeLiteral(b: Byte, i: Int, i1: Int, out: Array<Any?>) {
            var idx: Int
            var acc: Int
            var leaf: Int
            val k = decodeKey
            // leaf is the first key index read and acc the first output byte; the output holds
            // b*3+1 bytes. With the arguments used below (0, 0, 0) the array has one byte, acc is
            // 106, and the loop stops before reading the key.
            leaf = i1 * 2 + 4
            acc = 106 - i * 2
            val arr = ByteArray(b * 3 + 1)
            idx = -1
            val last = arr.size - 1
            if (k == null) {
                leaf++
                acc = -acc + last
            }
            while (true) {
                idx++
                arr[idx] = acc.toByte()
                if (idx == last) break
                // Each later byte is the previous value minus the next key byte, kept to its low 8
                // bits by toByte.
                acc += -k!![leaf].toInt()
                leaf++
            }
            // ISO-8859-1 maps each byte to exactly one char from 0 to 255.
            out[0] = String(arr, Charsets.ISO_8859_1)
        }

        // Offsets each char, maps it through a reflectively loaded method,
        // then optionally rotates and reverses the result
        private fun decryptText(shift: Int, offset: Int, text: String?, reverse: Boolean, length: Int, out: Array<Any?>) {
            try {
                // Both counters stay in the range 0 to 127.
                opIndex = (opCounter + 73) % 128
                if (text != null) {
                    opCounter = (opIndex + 1) % 128
                }
                val enc = text?.toCharArray()
                // The result length comes from length, not from the text's size.
                val res = CharArray(length)
                var st: CipherState
                st = CipherState()
                st.index = 0
                var err: Throwable? = null
                while (st.index < length) {
                    st.current = enc!![st.index]
                    // For example, offset 175 and a char with code 65 give code 240 before
                    // mapping.
                    val lookedUp = (offset + st.current.code).toChar()
                    res[st.index] = lookedUp
                    val t = cipherKey
                    try {
                        // The method is looked up by a fixed integer key, so the class load and
                        // getMethod happen only on the first call; later calls reuse the cached
                        // Method.
                        var method = ReflectionCache.methodCache[-1298020747]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                (10599 - TextUtils.lastIndexOf("", '0')).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20 shr 6) + 1322),
                                ((((ExpandableListView.getPackedPositionChild(0L)) + 39)))
                            ) as Class<*>
                            val decoded = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 0, decoded)
                            val str = decoded[0] as String
                            val pt = arrayOf(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            // getMethod only finds a public method taking two ints; it is invoked
                            // with a null receiver, so it must be static.
                            method = clazz.getMethod(str, *pt)
                            ReflectionCache.methodCache[-1298020747] = method
                        }
                        val mapped = (method as Method).invoke(null, lookedUp.code, t) as Char
                        res[st.index] = mapped
                    } catch (e: Throwable) {
                        // The first failure ends the loop; it is rethrown after the loop,
                        // unwrapping the cause, which for an InvocationTargetException is the
                        // invoked method's own exception.
                        err = e
                        break

                    }
                    // The state is passed as both arguments and the result is discarded; the loop
                    // has no increment of st.index of its own.
                    try {
                        var method = ReflectionCache.methodCache[-964895320]
                        if (method == null) {
                            val floatValue = TypedValue.complexToFloat(0)
                            val clazz = ReflectionCache.loadClass(
                                (36526 - (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1)).toChar(),
                                (99 - MotionEvent.axisFromString("")),
                                ((TextUtils.indexOf("", "") + 34))
                            ) as Class<*>
                            val pt = arrayOf(Any::class.java, Any::class.java)
                            method = clazz.getMethod("", *pt)
                            ReflectionCache.methodCache[-964895320] = method
                        }
                        (method as Method).invoke(null, st, st)
                    } catch (e: Throwable) {
                        err = e
                        break

                    }
                    opCounter = (opIndex + 99) % 128
                }
                if (err != null) {
                    throw err.cause ?: err
                }
                // A left rotation by shift: for length 5, "abcde" with shift 2 becomes "cdeab".
                // shift must not exceed length.
                if (shift > 0) {
                    st.rotation = shift
                    var snapshot: CharArray
                    snapshot = CharArray(length)
                    System.arraycopy(res, 0, snapshot, 0, length)
                    System.arraycopy(snapshot, st.rotation, res, 0, length - st.rotation)
                    System.arraycopy(snapshot, 0, res, length - st.rotation, st.rotation)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    st.index = 0
                    while (st.index < length) {
                        // Position i takes the character at length-1-i.
                        reversed[st.index] = res[length - st.index - 1]
                        try {
                            var method = ReflectionCache.methodCache[-964895320]
                            if (method == null) {
                                val clazz = ReflectionCache.loadClass(
                                    (36526 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                    (100 - TextUtils.getOffsetBefore("", 0)),
                                    (34 - KeyEvent.getDeadChar(0, 0))
                                ) as Class<*>
                                val pt = arrayOf(Any::class.java, Any::class.java)
                                method = clazz.getMethod("", *pt)
                                ReflectionCache.methodCache[-964895320] = method
                            }
                            (method as Method).invoke(null, st, st)
                        } catch (e: Throwable) {
                            err = e
                            break

                        }
                    }
                    if (err != null) {
                        throw err.cause ?: err
                    }
                    // Returns early so out is written once, with the reversed text.
                    out[0] = String(reversed)
                    return
                }
                out[0] = String(res)
            } catch (throwable: Throwable) {
                // Rethrows any failure unchanged.
                throw throwable
            }
        }
    }
}
