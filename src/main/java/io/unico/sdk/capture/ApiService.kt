/*
 * Sends requests through an ApiClient and turns each outcome into a result. execute reads the
 * endpoint path from an ApiCall, sends it with the given HTTP method, parses the body with Gson
 * into the requested Type and wraps it in ApiResult.Success, and any exception becomes
 * ApiResult.Failure. fetch sends a GET with the token as the Authorization header and returns the
 * raw body or null. The companion object holds static state shared by all instances: key values
 * that its init block sets before it first calls decodeString, and counters that execute and
 * decodeString rewrite on every call.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import java.lang.reflect.Type
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * Holds only the client it is given; every other field lives in the companion object and is shared
 * across instances.
 */
class ApiService constructor(client: ApiClient) {
    private val apiClient: ApiClient = client

    /**
     * The caller must pass a Type that matches T, because Gson does not check the parsed value
     * against T. Request, network and parse failures all go to the same handler.
     */
    fun <T> execute(
        apiCall: ApiCall, type: Type, httpMethod: HttpMethod
    ): ApiResult<T> {
        var response: ApiResult<T>
        try {
            val access = apiClient
            val path: String = apiCall.endpoint().path()
            val body: String = access.request(ApiRequest(path, httpMethod = httpMethod))
            // An empty body makes Gson return null, and that null is still wrapped in Success.
            val json = Gson().fromJson<T>(body, type)
            response = ApiResult.Success(json)
        } catch (exception: Exception) {
            val out = arrayOfNulls<Any>(1)
            // The exception is never read, so its cause and message are dropped. The failure text
            // is built by decodeString into out[0] from fixed arguments.
            decodeString(
                "",
                TextUtils.indexOf("", "", 0),
                "",
                AndroidCharacter.getMirror('0') - 48,
                "",
                out
            )
            // intern returns the pooled instance, so equal messages share one String object.
            val message = (out[0] as String).intern()
            val error = ApiError(message)
            response = ApiResult.Failure(error)
        }

        // Advances the shared counter pair, keeping counterC in 0..127. For example, counterD 0
        // gives next 55 and counterC 55.
        val next = counterD + 55
        counterC = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return response
    }

    /** The body that [apiUrl] answers to a GET carrying [portalToken], or null when the request fails. */
    fun fetch(apiUrl: String, portalToken: String): String? = try {
        apiClient.request(ApiRequest(HttpMethod.GET, "", mapOf("Authorization" to portalToken), "", null, String::class.java, apiUrl))
    } catch (exception: Exception) {
        null
    }

    /**
     * The init block runs once, when the class is first used, so the keys and decodedValue are
     * ready before execute or any other caller can reach decodeString.
     */
    companion object {
        private var decodeKey: ByteArray? = null
        private var keyVersion: Int = 0
        private var xorKeyLong: Long = 0L
        private var xorKeyInt: Int = 0
        private var xorKeyChar: Char = '\u0000'
        /**
         * These counters are always reduced modulo 128 when written, so they stay in 0..127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var counterD: Int = 0
        private var counterC: Int = 1

        /**
         * Assigned exactly once, in the init block, so reading it never hits an uninitialized
         * lateinit.
         */
        @Deprecated("")
        lateinit var decodedValue: String

        /**
         * The order matters: decodeString reads decodeKey and the xor fields, so both init calls
         * must come first. Afterwards counterD is (1 + 35) % 128 = 36, because nothing before it
         * changes counterC from its starting value.
         */
        init {
            initDecodeKey()
            initXorKeys()
            val out = arrayOfNulls<Any>(1)
            decodeString(
                "",
                MotionEvent.axisFromString("") + 1,
                "",
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                "",
                out
            )
            decodedValue = (out[0] as String).intern()
            val next = counterC + 35
            counterD = next % 128
        }

        /**
         * Each of these values is used only in decodeString, where it is xored with the same
         * 64-bit constant before it is applied.
         */
        @JvmStatic
        fun initXorKeys() {
            xorKeyLong = 6069852736346576850L
            xorKeyInt = 299911272
            xorKeyChar = '\u4868'
        }

        @JvmStatic
        fun initDecodeKey() {
            decodeKey = ByteArray(0)
            keyVersion = 24
        }

        /**
         * Writes into os[0] a string whose length is 1 - 3 * s1. The first byte is 111 - s, and
         * each later byte is the previous one minus decodeKey at a running offset that starts at b
         * + 5. For example, s1 = -1 and s = 11 give four chars, the first with code 100.
         */
        private fun decodeBytesToString(s: Short, s1: Short, b: Byte, os: Array<Any?>) {
            val i: Int = 1 - s1 * 3
            val bs = decodeKey
            var j: Int = 111 - s
            var k: Int = b + 4
            val tempByteArray = ByteArray(i)
            val last = i - 1
            var index = 0
            // With no key, the starting value is mirrored to last - j.
            if (bs == null) {
                j = -j + last
            }
            while (true) {
                // toByte keeps only the low 8 bits of j, so the running value may wrap freely.
                tempByteArray[index] = j.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte 0..255 to the char of the same code, so no byte is
                    // lost or merged.
                    os[0] = String(tempByteArray, Charsets.ISO_8859_1)
                    return
                }
                index++
                k++
                j = -bs!![k] + j
            }
        }

        /**
         * Returns in out[0] a string as long as second. Each of its chars is second's char xored
         * with the running d.current and the key fields. third supplies a four-slot ring, and
         * first supplies a table indexed by the ids the helpers return. It reads third[0] and
         * first[2], so third needs at least one char and first at least three. It works on copies,
         * so callers' data is untouched.
         */
        private fun decodeString(first: String, offset: Int, second: String, key: Char, third: String, out: Array<Any?>) {
            counterA =
                (counterB.plus(13)) % 128
            val firstChars = third.toCharArray()
            val check = counterB.plus(39)
            counterA = check % 128
            if (check % 2 != 0) {
                second.toCharArray()
                throw NullPointerException()
            }
            val secondChars = second.toCharArray()
            val inputChars: CharArray =
                first.toCharArray()
            val d = DecodeState()
            val firstCharsLen: Int = firstChars.size
            val localFirstChars = CharArray(firstCharsLen)
            val charsLength: Int = inputChars.size
            val localInputChars = CharArray(charsLength)
            System.arraycopy(firstChars, 0, localFirstChars, 0, firstCharsLen)
            System.arraycopy(inputChars, 0, localInputChars, 0, charsLength)
            // Only the first ring slot is mixed with key. offset below shifts only the third table
            // entry.
            localFirstChars[0] = (localFirstChars[0].code xor key.code).toChar()
            localInputChars[2] = localInputChars[2].plus(offset)
            val localSecondChars = CharArray(secondChars.size)
            // DecodeState carries the loop position and running char between this loop and the
            // reflective helpers, which receive it as their first argument.
            d.index = 0
            while (d.index < secondChars.size) {
                counterA =
                    (counterB.plus(79)) % 128
                // Helper methods are resolved reflectively once and cached by id.
                val methods = ClassResolver.methodCache
                val id: Int
                val j: Int
                try {
                    val indexArgs = arrayOf<Any?>(d)
                    // On a cache miss, the class comes from ClassResolver.resolve and the method
                    // name from decodeBytesToString. The result is stored under the same id, so
                    // later iterations and calls skip the lookup.
                    var indexMethod = methods[1654971293]
                    if (indexMethod == null) {
                        val type: Class<*> =
                            ClassResolver.resolve(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1093,
                                ((Process.myTid() shr 22) + 13107).toChar(),
                                View.resolveSize(0, 0) + 101,
                            ) as Class<*>
                        val data: Byte = decodeKey!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(
                            (data + 1).toByte().toShort(),
                            data.toShort(),
                            (data - 1).toByte(),
                            name
                        )
                        indexMethod = type.getMethod(name[0] as String, Any::class.java)
                        methods[1654971293] = indexMethod
                    }
                    // id indexes localInputChars, so the helper must return a value below the
                    // length of first.
                    id = (indexMethod as Method).invoke(null, *indexArgs) as Int
                    val keyArgs = arrayOf<Any?>(d)
                    var keyMethod = methods[1611408395]
                    if (keyMethod == null) {
                        val classId = MotionEvent.axisFromString("") + 106
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        keyMethod = (ClassResolver.resolve(
                            classId,
                            (35618 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            Process.getGidForName("") + 38,
                        ) as Class<*>).getMethod("", Any::class.java)
                        methods[1611408395] = keyMethod
                    }
                    // j indexes both the ring and the table, so it must fit both arrays.
                    j = (keyMethod as Method).invoke(null, *keyArgs) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the original exception to callers.
                    throw e.cause ?: e
                }

                // The ring char is scaled before it goes to the helper. For example, char code 2
                // gives 65436.
                val n = localFirstChars[d.index % 4].code * 32718
                val charId: Char = localInputChars[id]
                try {
                    val updateArgs = arrayOfNulls<Any>(3)
                    // The slots are filled so that the call order is (d, n, charId), matching the
                    // (Any, Int, Int) signature looked up below.
                    updateArgs[2] = charId.code
                    updateArgs[1] = n
                    updateArgs[0] = d
                    var updateMethod = methods[-1984982868]
                    if (updateMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type: Class<*> =
                            ClassResolver.resolve(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1572,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 50,
                            ) as Class<*>
                        val data: Byte = decodeKey!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(
                            data.toShort(),
                            data.toShort(),
                            (data - 1).toByte(),
                            name
                        )
                        val str: String = name[0] as String
                        updateMethod = type.getMethod(str, Any::class.java, Int::class.java, Int::class.java)
                        methods[-1984982868] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // This second product uses the slot picked by j, not index % 4.
                val n2 = localFirstChars[j].code * 32718
                val charId2: Char = localInputChars[id]
                val b: Char
                try {
                    val mixArgs = arrayOfNulls<Any>(2)
                    mixArgs[1] = charId2.code
                    mixArgs[0] = n2
                    var mixMethod = methods[-926706974]
                    if (mixMethod == null) {
                        val classId = ExpandableListView.getPackedPositionType(0L) + 412
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type: Class<*> =
                            ClassResolver.resolve(
                                classId,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                TextUtils.indexOf("", '0', 0) + 45,
                            ) as Class<*>
                        val data: Byte = decodeKey!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(
                            2.toShort(),
                            data.toShort(),
                            (data - 1).toByte(),
                            name
                        )
                        val str: String = name[0] as String
                        mixMethod = type.getMethod(str, Int::class.java, Int::class.java)
                        methods[-926706974] = mixMethod
                    }
                    // The helper's Char result replaces the table entry at j, so later iterations
                    // see the changed table.
                    b = (mixMethod as Method).invoke(null, *mixArgs) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                localInputChars[j] = b
                // d.current, as left by the helpers, is written into the ring at j and also used
                // as the mask for this position.
                val current: Char = d.current
                localFirstChars[j] = current
                val position = d.index
                // The int and char key terms are narrowed before widening, so only their low 32 or
                // 16 bits reach the xor. The final toInt().toChar() keeps the low 16 bits.
                localSecondChars[position] =
                    ((current.code xor secondChars[position].code).toLong() xor
                            (xorKeyLong xor 0xaaee161311e04868uL.toLong()) xor
                            (xorKeyInt.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toLong() xor
                            (xorKeyChar.code.toLong() xor 0xaaee161311e04868uL.toLong()).toInt().toChar().code.toLong())
                        .toInt()
                        .toChar()
                d.index = position + 1
            }
            // An empty second skips the loop and yields an empty string without any reflective
            // call.
            out[0] = String(localSecondChars)
        }
    }
}
