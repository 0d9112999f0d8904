/*
 * Looks up a getWindowInsetsController instance through ServiceLocator and, when none is
 * registered, throws a NotImplementedError whose message is built by decodeString. decodeString
 * copies a slice of the shared character table and maps each character through static methods. It
 * finds those methods by reflection, names them with decodeBytes and caches them in
 * ReflectionCache under fixed integer keys. It can then rotate, reverse and shift the slice. The
 * four counters are cycled modulo 128 as calls run, and the parity of countCameraClosed decides a
 * branch inside decodeString. init fills keyBytes and encodedChars before any lookup can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import java.lang.reflect.Method
import java.nio.charset.Charset
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

object UnicoCheckCameraOpenerDocument {
    /**
     * Byte table read by decodeBytes; initKeys sets it to a non-null empty array.
     */
    private var keyBytes: ByteArray? = null

    /**
     * Character table that decodeString slices by offset and length;
     * onSystemChangedTypeCameraTimeoutFaceInference replaces it.
     */
    private var encodedChars: CharArray? = null

    private var countCameraOpened: Int = 0
    private var countCameraClosed: Int = 0
    private var timeoutSession: Int = 0
    private var initTime: Int = 0
    private var keySeed: Int = 0

    /**
     * initKeys runs first so keyBytes is set before anything can call decodeBytes; the counters
     * and the character table are set after it.
     */
    init {
        initKeys()
        countCameraOpened = 0
        countCameraClosed = 1
        timeoutSession = 0
        initTime = 1
        onSystemChangedTypeCameraTimeoutFaceInference()
        // Stores (0 + 73) % 128 = 73 into initTime; the branch itself does nothing whichever
        // parity results.
        if (((timeoutSession + 73) % 128).also { initTime = it } % 2 == 0) Unit
    }

    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference() {
        encodedChars = charArrayOf()
    }

    @JvmStatic
    fun onSystemClosedCameraTimeoutSession(): getWindowInsetsController {
        // On a first call after init, initTime is 73, so timeoutSession becomes 144 % 128 = 16.
        timeoutSession = (initTime + 71) % 128
        if ((initTime + 71) % 2 == 0) Unit
        val found = ServiceLocator.AcessoBioListener(getWindowInsetsController::class)
        if (found != null) {
            val controller = found as getWindowInsetsController
            // Continuing that example, initTime becomes (16 + 59) % 128 = 75.
            initTime = (timeoutSession + 59) % 128
            if ((timeoutSession + 59) % 2 == 0) Unit
            return controller
        }
        val simpleName = getWindowInsetsController::class.simpleName
        val result = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, result)
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    // Builds a single-character name from the key bytes into result[0].
    private fun decodeBytes(count: Int, start: Int, offset: Int, result: Array<Any?>) {
        // count 0 gives size 1, and count -1 gives size 5; a positive count would make the size
        // negative.
        val size = 1 - count * 4
        val bArr = keyBytes
        var index = offset * 2 + 4
        // The first emitted byte is 122 - start, so decodeBytes(0, 0x38, 0, …) starts from 66.
        var value = 122 - start
        val decoded = ByteArray(size)
        var position = -1
        val last = size - 1
        // Only a null table takes this path. The empty array set by initKeys does not, and with
        // count 0 the loop returns after one byte without indexing keyBytes.
        if (bArr == null) {
            value = index + -last
            position = -1
            index++
        }
        // Each pass writes the running value, then subtracts the next key byte, so every output
        // byte depends on all earlier key bytes read; it stops once position reaches last.
        while (true) {
            position++
            decoded[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size characters.
                result[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            value += -bArr!![index]
            index++
        }
    }

    // Decodes an obfuscated string from the shared character table into result[0].
    private fun decodeString(str: String?, params: IntArray, reverse: Boolean, result: Array<Any?>) {
        var bytes: ByteArray? = null
        // The bytes of str act as a per-position switch later on; a null str skips that whole
        // stage.
        if ((str != null)) {
            countCameraOpened = (countCameraClosed + 103) % 128
            if ((countCameraClosed + 103) % 2 != 0) Unit
            bytes = str.toByteArray(Charset.forName(""))
        }
        val geolocation = Geolocation()
        // params must hold at least four entries: offset and length select the slice, shift is
        // subtracted from each char, and rotation turns the slice left.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var chars = encodedChars
        // Maps every table char through a single-int static method. The Method is looked up once
        // and cached under -741071399, so later calls skip reflection.
        if ((chars != null)) {
            countCameraClosed = (countCameraOpened + 119) % 128
            if ((countCameraOpened + 119) % 2 == 0) Unit
            val size = chars.size
            val converted = CharArray(size)
            for (index in 0 until size) {
                val ch = chars[index]
                converted[index] = try {
                    val cache = ReflectionCache.valueOf
                    var method = cache.get(-741071399)
                    if (method == null) {
                        val type = ReflectionCache.onUserClosedCameraManually(
                            1847 - View.MeasureSpec.getMode(0),
                            (-1 - android.os.Process.getGidForName("")).toChar(),
                            46 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0x38, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-741071399, method)
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown exceptions, so the cause is rethrown to give callers
                    // the original failure; the throwable itself is used when it has no cause.
                    throw e.cause ?: e
                }
            }
            chars = converted
        }
        var copied = CharArray(length)
        // offset + length must stay within the table, or arraycopy throws.
        System.arraycopy(chars, offset, copied, 0, length)
        if ((bytes != null)) {
            val decoded = CharArray(length)
            geolocation.onSystemClosedCameraTimeoutSession = 0
            countCameraOpened = (countCameraClosed + 113) % 128
            if ((countCameraClosed + 113) % 2 != 0) Unit
            // c holds the previous output char, starting at zero. It is passed as the second
            // argument, so each decoded char depends on the one before it.
            var c = '\u0000'
            while (true) {
                val index = geolocation.onSystemClosedCameraTimeoutSession
                if (index >= length) {
                    copied = decoded
                    break
                }
                val counter = countCameraClosed
                val next = counter + 95
                countCameraOpened = next % 128
                // The parity of countCameraClosed + 95 picks the test. With countCameraClosed at
                // 1, next is 96 (even), so a byte other than 1 selects the first method.
                val useFirst = if (next % 2 != 0) {
                    bytes[index] != 0.toByte()
                } else {
                    bytes[index] != 1.toByte()
                }
                if (useFirst) {
                    val source = copied[index]
                    decoded[index] = try {
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(637854715)
                        if (method == null) {
                            val first = View.resolveSizeAndState(0, 0, 0) + 1929
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            // The class is resolved from three values computed from platform calls
                            // and then cached under 637854715 along with the found method.
                            val type = ReflectionCache.onUserClosedCameraManually(
                                first,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53091).toChar(),
                                Drawable.resolveOpacity(0, 0) + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(637854715, method)
                        }
                        (method as Method).invoke(null, source.code, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    countCameraOpened = (counter + 93) % 128
                    if ((counter + 93) % 2 != 0) Unit
                    val source = copied[index]
                    decoded[index] = try {
                        val cache = ReflectionCache.valueOf
                        var method = cache.get(-1630594109)
                        if (method == null) {
                            val first = (android.os.Process.myTid() shr 22) + 654
                            val uptime = SystemClock.uptimeMillis()
                            // This branch uses a separate two-int method cached under -1630594109;
                            // it is only looked up the first time this branch runs.
                            val type = ReflectionCache.onUserClosedCameraManually(
                                first,
                                (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                58 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0x36, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-1630594109, method)
                        }
                        (method as Method).invoke(null, source.code, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Reads the char just written at the current index before the index advances, so
                // the next position gets it as c.
                c = decoded[geolocation.onSystemClosedCameraTimeoutSession]
                // Advances the position held by the Geolocation holder.
                try {
                    val cache = ReflectionCache.valueOf
                    var method = cache.get(-1724945334)
                    if (method == null) {
                        val first = 1969 - TextUtils.getOffsetAfter("", 0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.onUserClosedCameraManually(
                            first,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 35
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0x35, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1724945334, method)
                    }
                    (method as Method).invoke(null, geolocation, geolocation)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotates left by rotation; rotation must not exceed length. For example, with length 5
        // and rotation 2, "abcde" becomes "cdeab": the first two chars move to the end and the
        // rest shift down.
        if (rotation > 0) {
            val rotated = CharArray(length)
            copied.copyInto(rotated, 0, 0, length)
            rotated.copyInto(copied, length - rotation, 0, rotation)
            rotated.copyInto(copied, 0, rotation, (length - rotation) + rotation)
        }
        // Writes copied[length - 1 - i] into position i, so "abc" becomes "cba"; this runs after
        // rotation, so the order of these steps changes the result.
        if (reverse) {
            val reversed = CharArray(length)
            geolocation.onSystemClosedCameraTimeoutSession = 0
            countCameraClosed = (countCameraOpened + 43) % 128
            if ((countCameraOpened + 43) % 2 == 0) Unit
            while (geolocation.onSystemClosedCameraTimeoutSession < length) {
                countCameraOpened =
                    (countCameraClosed + 53) % 128
                if ((countCameraClosed + 53) % 2 != 0) Unit
                reversed[geolocation.onSystemClosedCameraTimeoutSession] = copied[(length - geolocation.onSystemClosedCameraTimeoutSession) - 1]
                geolocation.onSystemClosedCameraTimeoutSession++
            }
            copied = reversed
        }
        // Subtracts params[2] from every char code. For example, code 100 with shift 3 becomes 97.
        if (shift > 0) {
            geolocation.onSystemClosedCameraTimeoutSession = 0
            while (geolocation.onSystemClosedCameraTimeoutSession < length) {
                copied[geolocation.onSystemClosedCameraTimeoutSession] = (copied[geolocation.onSystemClosedCameraTimeoutSession].code - params[2]).toChar()
                geolocation.onSystemClosedCameraTimeoutSession++
            }
        }
        // Joins the final chars into a new String in result[0], the single out-slot that callers
        // read after the call.
        result[0] = String(copied)
    }

    @JvmStatic
    fun initKeys() {
        // Sets keyBytes to a non-null empty array and keySeed to 196. This must run before
        // decodeBytes, which init ensures by calling it first.
        keyBytes = byteArrayOf()
        keySeed = 196
    }
}
