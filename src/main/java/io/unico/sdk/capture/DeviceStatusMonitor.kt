/*
 * Collects six integer readings, each from a static method looked up by reflection and called with
 * the context (one takes no arguments), and folds them into one DeviceStatus, where any non-zero
 * reading becomes true. Every looked-up Method is stored in ReflectionCache.methods under its own
 * integer key, so each lookup runs only while that key is empty. The method names come from
 * decodeString, which reads the companion's encodedStrings; the companion initializer sets that
 * array before any instance exists. Once the status is stored, a listener is registered through
 * one more looked-up method, and each callback updates the same status object.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class DeviceStatusMonitor(context: Context) {

    /**
     * Holds the DeviceStatus built in init; listener callbacks change it in place through update,
     * and status() hands out this same object.
     */
    private var faceDetectAnalyzer: DeviceStatus? = null

    init {
        // Each value comes from a static method resolved by reflection and cached under its key.
        val methods = ReflectionCache.methods
        // The result is read only after the cache check, so the reflective lookup and name
        // decoding happen just once for key -108937034.
        val darkModeValue = try {
            var method: Any? = methods[-108937034]
            if (method == null) {
                // Whatever loadClass returns is cast to Class<*>, so any other result fails here
                // and is rethrown by the catch below.
                val type = ReflectionCache.loadClass(456 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 45) as Class<*>
                // The non-null assertion throws if the companion array was never set.
                val data = encodedStrings!!
                val first = data[74]
                val second = data[47]
                val name = arrayOfNulls<Any>(1)
                // The decoded name lands in name[0] and is then looked up as a public static
                // method taking a single Context parameter.
                decodeString(first.toInt(), second, (second - 4).toByte(), name)
                method = type.getMethod(name[0] as String, Context::class.java)
                methods[-108937034] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            // Reflective calls wrap the called method's own exception, and throwing the cause
            // passes that exception straight to the caller; a throwable with no cause, such as a
            // failed cast to Int, is rethrown unchanged.
            throw e.cause ?: e
        }
        // Any non-zero result, negative ones included, counts as true; for example, 0 gives false
        // and -1 gives true.
        val isDarkModeEnabled = isNonZero(darkModeValue)
        val freeSpaceValue = try {
            var method: Any? = methods[-988730577]
            if (method == null) {
                val classId = 1287 - Color.red(0)
                val classKey = ((ViewConfiguration.getTapTimeout() shr 16) + 49875).toChar()
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ReflectionCache.loadClass(classId, classKey,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 60) as Class<*>
                val data = encodedStrings!!
                // Negating a byte gives an Int, and toByte wraps it, so -(-128) becomes 128, which
                // is stored back as -128.
                val first = (-data[48]).toByte()
                val second = (-data[24]).toByte()
                val third = (data[33] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), second, third, name)
                method = type.getMethod(name[0] as String, Context::class.java)
                methods[-988730577] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val dependOnOldEstimatedFreeSpaceFlag = isNonZero(freeSpaceValue)
        val powerSaverValue = try {
            var method: Any? = methods[751987285]
            if (method == null) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ReflectionCache.loadClass((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 412,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        43 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                // One derived byte is used for all three decodeString arguments, so index, length
                // and start share a value here.
                val value = (encodedStrings!![33] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(value.toInt(), value, value, name)
                method = type.getMethod(name[0] as String, Context::class.java)
                methods[751987285] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val powerSaverEnabled = isNonZero(powerSaverValue)
        val deviceIdleValue = try {
            var method: Any? = methods[844182614]
            if (method == null) {
                val classId = Color.blue(0) + 412
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val type = ReflectionCache.loadClass(classId,
                        (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                        KeyEvent.keyCodeFromString("") + 44) as Class<*>
                val data = encodedStrings!!
                val first = (-data[48]).toByte()
                val second = (-data[24]).toByte()
                val third = (data[33] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), second, third, name)
                // Unlike the other lookups, this method is resolved with no parameter types and is
                // invoked with a null receiver and no arguments.
                method = type.getMethod(name[0] as String)
                methods[844182614] = method
            }
            (method as Method).invoke(null) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val deviceIdleModeEnabled = isNonZero(deviceIdleValue)
        val batteryOptimizationValue = try {
            var method: Any? = methods[1995680905]
            if (method == null) {
                val classId = 378 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val classKey = (24033 - View.MeasureSpec.getSize(0)).toChar()
                val minVolume = AudioTrack.getMinVolume()
                val type = ReflectionCache.loadClass(classId, classKey,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 34) as Class<*>
                val data = encodedStrings!!
                val first = (-data[48]).toByte()
                val second = (-data[24]).toByte()
                val third = (data[33] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), second, third, name)
                method = type.getMethod(name[0] as String, Context::class.java)
                methods[1995680905] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val ignoringBatteryOptimizations = isNonZero(batteryOptimizationValue)
        val backgroundDataValue = try {
            var method: Any? = methods[-1671763441]
            if (method == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val type = ReflectionCache.loadClass((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 545,
                        View.MeasureSpec.getSize(0).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 53) as Class<*>
                val data = encodedStrings!!
                val first = data[74]
                val second = data[47]
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), second, (second - 4).toByte(), name)
                method = type.getMethod(name[0] as String, Context::class.java)
                methods[-1671763441] = method
            }
            (method as Method).invoke(null, context) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val rejectBackgroundData = isNonZero(backgroundDataValue)
        // The stored status must exist before the listener is registered below, so any callback
        // has a status object to update; the seventh argument always starts as false.
        this.faceDetectAnalyzer = DeviceStatus(isDarkModeEnabled, dependOnOldEstimatedFreeSpaceFlag, powerSaverEnabled, deviceIdleModeEnabled, ignoringBatteryOptimizations, rejectBackgroundData, false)

        // The lambda holds this instance and passes it to onValuesReported together with the two
        // reported ints.
        val listener = ValueWatcher.Listener { nscw: Int, nsch: Int -> onValuesReported(this, nscw, nsch) }
        try {
            var method: Any? = methods[1520248822]
            if (method == null) {
                val type = ReflectionCache.loadClass(654 - KeyEvent.normalizeMetaState(0),
                        (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                        57 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                val data = encodedStrings!!
                val first = data[74]
                val second = data[47]
                val name = arrayOfNulls<Any>(1)
                decodeString(first.toInt(), second, (second - 4).toByte(), name)
                // The registration method takes the context and the listener, and its return value
                // is ignored.
                method = type.getMethod(name[0] as String, Context::class.java, ValueWatcher.Listener::class.java)
                methods[1520248822] = method
            }
            (method as Method).invoke(null, context, listener)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Returns the object stored during construction, which is non-null because init either assigns
     * it or throws.
     */
    fun status(): DeviceStatus? {
        return this.faceDetectAnalyzer
    }

    /**
     * The update flag is true only when the two values differ: (3, 3) gives false and (3, 4) gives
     * true; the safe call skips the update while no status is stored.
     */
    private fun onValuesReported(id: DeviceStatusMonitor, nscw: Int, nsch: Int) {
        id.faceDetectAnalyzer?.update(nscw != nsch)
    }

    companion object {
        /**
         * Every decodeString call reads from this array, and the init blocks assert that it is
         * non-null before using it.
         */
        private var encodedStrings: ByteArray? = null
        private var seed = 0

        /**
         * Runs when the class loads, so the array is set before any constructor reads it.
         */
        init {
            initEncodedStrings()
        }

        @JvmStatic
        fun initEncodedStrings() {
            encodedStrings = byteArrayOf()
            seed = 0xca
        }

        /**
         * Decodes a method name from [encodedStrings] into the first slot of [out].
         */
        private fun decodeString(index: Int, length: Byte, start: Byte, out: Array<Any?>) {
            val data = encodedStrings
            // The start values come from the arguments: index 8, length 16 and start 50 give
            // position 3, size 2 and a first byte of 11.
            var position = 43 - index * 5
            val size = 34 - length * 2
            var current = 111 - start * 2
            val bytes = ByteArray(size)
            var count = 0
            // When the array is missing, the first byte is recomputed from the size instead of the
            // start argument.
            if (data == null) {
                current = size + -current - 2
            }
            // Each pass stores the current value truncated to a byte. The next value is the
            // previous one minus the following array byte minus 2, so in the example above the
            // second byte is 11 − data[4] − 2.
            while (true) {
                val next = count + 1
                bytes[count] = current.toByte()
                // The loop stops once size bytes are written; length must be below 17 so that size
                // is at least 1.
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                current = current + -data!![position] - 2
                count = next
            }
        }

        /**
         * Treats every value other than zero as true.
         */
        private fun isNonZero(value: Int): Boolean {
            return value != 0
        }
    }
}
