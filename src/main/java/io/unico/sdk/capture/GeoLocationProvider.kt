/*
 * Reads the device's last known location and reverse-geocodes it into a GeoLocationData, returning
 * null if any step throws. The location provider name is not a literal: getCurrentLocation gets it
 * from decodeString, which transforms a character buffer one character at a time. The methods that
 * do this transform are looked up by reflection and cached in MethodCache.methods under fixed
 * integer keys. buildString supplies one of the reflected method names. The companion's init sets
 * keySeed before any decoding, so decodeString relies on class initialization having run.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * GeoLocationProvider class with methods which fetches current geolocation values from user's device
 *
 * @property locationManager system service that provides access to the system location services.
 * @property geocoder class for handling geocoding and reverse geocoding of geographic coordinates.
 */
class GeoLocationProvider(
    private val locationManager: LocationManager,
    private val geocoder: Geocoder
) : GeoLocationSource {

    /**
     *  Retrieves geo-coordinatal data from the device.
     *
     *  @return [GeoLocationData] class with the values retrieved
     *  or Null if the lookup fails.
     *
     */
    @SuppressLint("MissingPermission", "Deprecated")
    override suspend fun getCurrentLocation(): GeoLocationData? {
        // Any exception becomes a null result, such as a SecurityException when location
        // permission is missing, an IOException from the geocoder or a failed cast.
        return try {
            // One-slot out-parameter; decodeString writes the provider name into index 0.
            val provider = arrayOfNulls<Any>(1)
            decodeString("", View.resolveSizeAndState(0, 0, 0), provider)
            // getLastKnownLocation can return null when the provider has no cached fix.
            val location: Location? = locationManager.getLastKnownLocation((provider[0] as String).intern())

            // Without a fix the geocoder is queried at 0.0, 0.0, while the fields taken from
            // location below still stay null.
            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0

            // Only the first result of a one-result lookup is used; a null or empty list leaves
            // every address field null.
            val address: Address? =
                geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()

            GeoLocationData(
                address?.getAddressLine(0),
                location?.altitude,
                address?.subAdminArea,
                address?.countryName,
                null,
                location?.latitude,
                location?.longitude,
                null,
                address?.postalCode,
                location?.accuracy,
                address?.adminArea,
            )
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private var lookupTable: ByteArray? = byteArrayOf()
        private var keySeed = 0L

        init {
            // Runs when the companion is initialized, so keySeed is set before decodeString can
            // read it.
            initKeySeed()
        }

        @JvmStatic
        fun initKeySeed() {
            keySeed = 31523233945958545L
        }

        /**
         * Decodes an encoded string; the first four characters of the decoded buffer
         * act as the key block and are dropped from the result.
         */
        private fun decodeString(str: String?, padInt: Int, result: Array<Any?>) {
            val chars = str?.toCharArray()
            val state = CipherState()
            // The seed is XORed with a fixed mask before prepare builds the working buffer from
            // chars and padInt.
            val decoded: CharArray = CipherState.prepare(keySeed xor 0x9E339BFDED3E5B77UL.toLong(), chars, padInt)
            // Indices 0 to 3 hold the key block, so decoding starts at 4; offset is the position
            // in the output, e.g. position 6 gives offset 2.
            state.index = 4
            while (state.index < decoded.size) {
                val position = state.index
                state.offset = position - 4
                // Each character is first XORed with the key character at position % 4, so
                // positions 4, 8 and 12 all reuse key slot 0.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val methods = MethodCache.methods

                val decodedChar = try {
                    // The method is resolved once and cached under this key; later iterations and
                    // later calls reuse the same Method.
                    var mixMethod = methods[1091062713]
                    if (mixMethod == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass(
                            Color.blue(0) + 3162,
                            (android.os.Process.getGidForName("") + 1).toChar(),
                            38 - uptime.sign
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(0, 0.toShort(), 0, nameHolder)
                        mixMethod = owner.getMethod(
                            nameHolder[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        methods[1091062713] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, mixed, offset, keySeed) as Char
                } catch (throwable: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException; rethrowing the
                    // cause passes the underlying error on to getCurrentLocation's catch.
                    throw throwable.cause ?: throwable
                }
                decoded[position] = decodedChar

                try {
                    // The step method is cached the same way and receives the state object as both
                    // arguments.
                    var stepMethod = methods[27327316]
                    if (stepMethod == null) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        stepMethod = (MethodCache.loadClass(
                            3354 - TextUtils.getCapsMode("", 0, 0),
                            (1 - actionKeyTimeout.sign).toChar(),
                            54 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[27327316] = stepMethod
                    }
                    // advances the cipher state to the next character
                    (stepMethod as Method).invoke(null, state, state)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }
            // Drops the four key characters; a buffer of exactly four characters yields an empty
            // string.
            result[0] = String(decoded, 4, decoded.size - 4)
        }

        private fun buildString(uniList: Int, x: Short, uniDegree: Int, result: Array<Any?>) {
            val table = lookupTable
            // The output is 2x+1 bytes long; with x = 0, as decodeString passes it, the loop
            // stores only the starting sum and returns before reading the table.
            val length = x * 2 + 1
            val result1 = ByteArray(length)
            var sum = uniDegree * 3 + 106
            var index = 0
            var cursor = uniList * 4 + 4

            // A null table changes the starting value and advances the cursor; with a non-null
            // table the first byte is uniDegree*3+106 unchanged.
            if (table == null) {
                sum = cursor - sum
                cursor++
            }

            while (true) {
                result1[index] = sum.toByte()
                index++
                if (index == length) {
                    // ISO-8859-1 maps each byte to exactly one char.
                    result[0] = String(result1, charset = Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the running sum minus the next table entry.
                sum = -table!![cursor] + sum
                cursor++
            }
        }
    }
}
