/*
 * Reads the last known location for a provider name built by decode, stores its coordinates, and
 * returns a LocationInfo whose address fields come from reverse geocoding those stored
 * coordinates. getLocation must write lastLatitude and lastLongitude before the address getters
 * run, because each getter queries the Geocoder with them. decode and buildName in the companion
 * rebuild strings from tables and from static methods found by reflection. Each Method is cached
 * in MethodCache under a fixed integer key, so its class is loaded once.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

class GeocoderLocationProvider(
  private val locationManager: LocationManager,
  private val geocoder: Geocoder,
) : LocationProvider() {
  /**
   * Written by getLocation and read by getFirstAddress; when no last known location exists these
   * become 0.0, so geocoding then runs at 0.0, 0.0.
   */
  private var lastLatitude: Double = 0.0
  private var lastLongitude: Double = 0.0

  @SuppressLint("MissingPermission", "Deprecated")
  override suspend fun getLocation(): LocationInfo? {
    return try {
      // A failure in decode or in any reflective lookup it makes is caught below and turns the
      // whole result into null.
      val provider = decode(null, null, View.resolveSizeAndState(0, 0, 0) + 127, "").intern()
      val lastKnownLocation = locationManager.getLastKnownLocation(provider)
      lastLatitude = lastKnownLocation?.latitude ?: 0.0
      lastLongitude = lastKnownLocation?.longitude ?: 0.0

      // The address arguments are evaluated after the coordinates are stored above, and each of
      // them performs its own geocoder lookup.
      LocationInfo(
        lastKnownLocation?.latitude,
        lastKnownLocation?.longitude,
        lastKnownLocation?.altitude,
        lastKnownLocation?.accuracy,
        subAdminArea,
        adminArea,
        countryName,
        postalCode,
        addressLine,
        "",
        "",
      )
    } catch (e: Exception) {
      // Any Exception, such as a SecurityException from getLastKnownLocation or an IOException
      // from the Geocoder, yields null rather than partial info.
      null
    }
  }

  /**
   * Asks for at most one result and gives null when the list is null or empty; nothing is cached,
   * so every read repeats the lookup.
   */
  private val getFirstAddress: Address?
    get() {
      return geocoder.getFromLocation(lastLatitude, lastLongitude, 1)?.firstOrNull()
    }

  private val addressLine: String?
    get() {
      return getFirstAddress?.getAddressLine(0)
    }

  private val subAdminArea: String?
    get() {
      return getFirstAddress?.subAdminArea
    }

  private val adminArea: String?
    get() {
      return getFirstAddress?.adminArea
    }

  private val countryName: String?
    get() {
      return getFirstAddress?.countryName
    }

  private val postalCode: String?
    get() {
      return getFirstAddress?.postalCode
    }

  private companion object {
    /**
     * Read by decode and buildName; decode tests decodeBytes first and returns from that path, so
     * with both flags true the char path is not reached.
     */
    private var nameTable: ByteArray? = byteArrayOf()
    private var charTable: CharArray? = charArrayOf()
    private var keySeed: Int = -765444957
    private var decodeChars: Boolean = true
    private var decodeBytes: Boolean = true

    // Decodes an obfuscated string; the character table and the key offset are resolved reflectively.
    private fun decode(ints: IntArray?, chars: String?, key: Int, byteSource: String?): String {
      val bytes = byteSource?.toByteArray(Charsets.ISO_8859_1)
      val charInput = chars?.toCharArray()
      val cursor = DecodeCursor()
      // When charTable is non-null, each entry is replaced by the value a reflected static method
      // returns for its char code, producing a new mapped array.
      var table = charTable
      if (table != null) {
        val length = table.size
        val mapped = CharArray(length)
        for (index in 0 until length) {
          val value: Char
          try {
            val cache = MethodCache.methods
            var method = cache[568246513]
            if (method == null) {
              val classId = 2318 - View.MeasureSpec.makeMeasureSpec(0, 0)
              val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
              val owner = MethodCache.loadClass(
                classId,
                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                KeyEvent.keyCodeFromString("") + 45,
              ) as Class<*>
              method = owner.getMethod(buildName(0, 0, 0), Int::class.javaPrimitiveType)
              cache[568246513] = method
            }
            value = (method as Method).invoke(null, table[index].code) as Char
          } catch (e: Throwable) {
            // Reflection wraps the callee's exception, so rethrowing its cause passes the original
            // error to the caller.
            throw e.cause ?: e
          }
          mapped[index] = value
        }
        table = mapped
      }

      val seed = keySeed
      val offset: Int
      try {
        val cache = MethodCache.methods
        var method = cache[-851749484]
        if (method == null) {
          val classId = -16775791 - Color.rgb(0, 0, 0)
          val classKey = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41065).toChar()
          val packed = ExpandableListView.getPackedPositionForChild(0, 0)
          val owner = MethodCache.loadClass(
            classId,
            classKey,
            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 55,
          ) as Class<*>
          method = owner.getMethod(buildName(0, 0, 1), Int::class.javaPrimitiveType)
          cache[-851749484] = method
        }
        // The offset comes from keySeed through a second reflected method and is subtracted from
        // every table char chosen below.
        offset = (method as Method).invoke(null, seed) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }

      // Output is filled in reverse: end is decremented, so position p reads input index size-1-p;
      // for size 3, position 0 reads index 2. The table index is the input byte plus key, and only
      // the reflected call, given the cursor twice, advances the position.
      if (decodeBytes) {
        cursor.end = bytes!!.size
        val output = CharArray(cursor.end)
        cursor.position = 0
        while (true) {
          val position = cursor.position
          var end = cursor.end
          if (position >= end) {
            return String(output)
          }
          end--
          output[position] = (table!![bytes[end - position] + key].code - offset).toChar()
          try {
            val cache = MethodCache.methods
            var method = cache[1434593025]
            if (method == null) {
              val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
              method = (MethodCache.loadClass(
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 105,
                (KeyEvent.getModifierMetaStateMask().toByte() + 35618).toChar(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 37,
              ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
              cache[1434593025] = method
            }
            (method as Method).invoke(null, cursor, cursor)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }

      // Same reversed walk over the char input, except the table index is the char code minus key.
      if (decodeChars) {
        cursor.end = charInput!!.size
        val output = CharArray(cursor.end)
        cursor.position = 0
        while (true) {
          val position = cursor.position
          var end = cursor.end
          if (position >= end) {
            return String(output)
          }
          end--
          output[position] = (table!![charInput[end - position].code - key].code - offset).toChar()
          try {
            val cache = MethodCache.methods
            var method = cache[1434593025]
            if (method == null) {
              val classId = (ViewConfiguration.getTouchSlop() shr 8) + 105
              val classKey = (35617 - Color.green(0)).toChar()
              val packed = ExpandableListView.getPackedPositionForGroup(0)
              method = (MethodCache.loadClass(
                classId,
                classKey,
                37 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
              ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
              cache[1434593025] = method
            }
            (method as Method).invoke(null, cursor, cursor)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }

      // Used when neither flag is set: reads the int array with index value minus key, and
      // advances the cursor directly instead of through reflection.
      cursor.end = ints!!.size
      val output = CharArray(cursor.end)
      cursor.position = 0
      while (true) {
        var position = cursor.position
        var end = cursor.end
        if (position >= end) {
          break
        }
        end--
        output[position] = (table!![ints[end - position] - key].code - offset).toChar()
        position++
        cursor.position = position
      }
      return String(output)
    }

    // Builds a method name used for the reflective lookups from the name table.
    private fun buildName(offset: Int, count: Int, base: Int): String {
      // The name is count*2+1 bytes long; the first byte is 116 - base*4 and each later byte adds
      // the next nameTable entry, starting at index 4 - offset*4. With count 0, as in both calls
      // here, the length is 1, so the loop returns after one byte without reading the table.
      var source = 4 - offset * 4
      val length = count * 2 + 1
      val table = nameTable
      var value = 116 - base * 4
      val output = ByteArray(length)
      val last = length - 1
      var index = 0
      // With a null table the start value is recomputed from source. With count above zero, the
      // later table!! read then throws.
      if (table == null) {
        value = source + last
        source++
      }
      while (true) {
        output[index] = value.toByte()
        if (index == last) {
          // ISO-8859-1 turns each byte into exactly one char.
          return String(output, Charsets.ISO_8859_1)
        }
        index++
        value += table!![source]
        source++
      }
    }
  }
}
