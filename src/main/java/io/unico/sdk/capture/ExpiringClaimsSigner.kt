/*
 * Signs a claims map through the TokenBuilder base. signWithExpiry reads a secret from
 * SecureStorage in the SECRET scope, adds an expiry claim ten minutes ahead in epoch seconds, and
 * passes the secret and the map to build. The claim's key and some method names are built at run
 * time by decode and methodName. Those look up helper methods by reflection and keep them in
 * ReflectionCache under an integer id, so each lookup runs once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Calendar
import io.unico.sdk.capture.TokenBuilder as ClaimsSigner

internal object ExpiringClaimsSigner : ClaimsSigner() {
    private val methodNameData = byteArrayOf()
    private val alphabet = charArrayOf()
    private val decodeShift = -765445092
    private val decodeFromBytes = true
    private val decodeFromChars = true

    /**
     * This is computed once, on first use of the object, so a failure inside decode shows up
     * during initialisation.
     */
    private val constantName = decode(null, null, 127 - Drawable.resolveOpacity(0, 0), "").intern()

    @JvmStatic
    fun signWithExpiry(map: MutableMap<String, Any>, result: String, faceInference: SecureStorage): String? {
        return ClaimsSigner.build(
            readSecret(faceInference, result).also {
                val threadTime = SystemClock.currentThreadTimeMillis()
                // The offset is 128 minus the sign of the thread CPU time: 127 when the time is
                // positive and 128 when it is zero.
                val offset = 128 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                // This writes into the caller's map, so the caller sees the added claim after the
                // call returns.
                map[decode(null, null, offset, "").intern()] = expiryTime()
            },
            map
        )
    }

    private fun readSecret(faceInference: SecureStorage, result: String): String {
        // A missing entry becomes an empty string, so build always receives a non-null secret.
        return faceInference.read(StorageQuery(result, StorageScope.SECRET)) ?: ""
    }

    /**
     * For example, at 12:00:00.750 the default duration gives 12:10:00.750, and dividing by 1000
     * drops the 750 ms to give whole epoch seconds.
     */
    private fun expiryTime(duration: Int = 10): Long {
        return Calendar.getInstance().run {
            add(Calendar.MINUTE, duration)
            timeInMillis / 1000
        }
    }

    /**
     * NaN fails both tests and yields -1.
     */
    private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    // Looks up a method through the shared cache, loading it on first use; failures surface their cause.
    private fun invokeCached(id: Int, findMethod: () -> Method, vararg args: Any?): Any? {
        try {
            val cache = ReflectionCache.methodCache
            // findMethod runs only when the id has no stored Method, and later calls with that id
            // reuse the stored one.
            var method = cache[id]
            if (method == null) {
                method = findMethod()
                cache[id] = method
            }
            // A null receiver means the target must be a static method.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps the target's exception, and rethrowing the cause hands callers the
            // original exception.
            throw e.cause ?: e
        }
    }

    // Decodes an obfuscated string constant with the help of reflectively loaded routines.
    private fun decode(codes: IntArray?, text: String?, offset: Int, data: String?): String {
        val bytes = data?.toByteArray(Charsets.ISO_8859_1)
        val chars = text?.toCharArray()
        val state = DecodeState()

        // Each alphabet char goes through the reflected method to fill the lookup table at the
        // same index.
        val table = CharArray(alphabet.size)
        for (index in alphabet.indices) {
            val converted = invokeCached(568246513, {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                (ReflectionCache.loadClass(
                    signOf(degrees) + 2318,
                    (Process.myTid() shr 22).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 45
                ) as Class<*>).getMethod(methodName(0, 0, 1), Integer.TYPE)
            }, alphabet[index].code)
            table[index] = converted as Char
        }

        val mask = invokeCached(-851749484, {
            (ReflectionCache.loadClass(
                (Process.myTid() shr 22) + 1425,
                (41065 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                54 - Color.green(0)
            ) as Class<*>).getMethod(methodName(0, 0, 0), Integer.TYPE)
        }, decodeShift) as Int

        // The input is read back to front: with three bytes, out[0] comes from source[2] and
        // out[2] from source[0].
        if (decodeFromBytes) {
            val source = bytes!!
            state.end = source.size
            val out = CharArray(state.end)
            state.pos = 0
            // This loop never changes state.pos itself; each pass reads pos back from state after
            // the reflected call that receives state.
            while (true) {
                val pos = state.pos
                val end = state.end
                if (pos >= end) {
                    return String(out)
                }
                // The signed byte plus offset gives the table index, and the mask is subtracted
                // from the table entry.
                out[pos] = (table[source[end - 1 - pos] + offset].code - mask).toChar()
                invokeCached(1434593025, {
                    (ReflectionCache.loadClass(
                        105 - Gravity.getAbsoluteGravity(0, 0),
                        (KeyEvent.keyCodeFromString("") + 35617).toChar(),
                        TextUtils.indexOf("", '0', 0) + 38
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }, state, state)
            }
        }

        if (decodeFromChars) {
            val source = chars!!
            state.end = source.size
            val out = CharArray(state.end)
            state.pos = 0
            while (true) {
                val pos = state.pos
                val end = state.end
                if (pos >= end) {
                    return String(out)
                }
                // Unlike the byte path, this path subtracts offset from the char code.
                out[pos] = (table[source[end - 1 - pos].code - offset].code - mask).toChar()
                invokeCached(1434593025, {
                    val scale = TypedValue.complexToFloat(0)
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    (ReflectionCache.loadClass(
                        signOf(scale.toDouble()) + 105,
                        (35618 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 37
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }, state, state)
            }
        }

        // Here the loop sets state.pos directly instead of relying on a reflected call.
        val source = codes!!
        state.end = source.size
        val out = CharArray(state.end)
        for (pos in out.indices) {
            state.pos = pos
            out[pos] = (table[source[state.end - 1 - pos] - offset].code - mask).toChar()
        }
        return String(out)
    }

    // Builds a method name from the embedded byte data; each byte becomes one char.
    private fun methodName(first: Int, second: Int, third: Int): String {
        // For methodName(0, 0, 1), index is 4, length is 1 and value is 116, so the loop writes
        // one byte and returns before it reads methodNameData.
        var index = first * 2 + 4
        val length = second * 3 + 1
        var value = third * 4 + 112
        val out = ByteArray(length)
        val last = length - 1
        var pos = 0
        while (true) {
            out[pos] = value.toByte()
            if (pos == last) {
                // Masking with 0xFF maps bytes 128 to 255 to chars instead of negative values.
                return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
            }
            val step = methodNameData[index]
            pos++
            value -= step
            index++
        }
    }
}
