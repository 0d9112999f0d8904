/*
 * Supplies a UserBroadcastService on each invoke() through createService, which wraps the
 * CaptureDependency it finds in ServiceLocator. When that dependency is missing, it builds the
 * error text with decryptBytes and throws NotImplementedError. decryptBytes first remaps every
 * char of keyChars with a reflectively loaded function and derives a shift from keyValue in the
 * same way. It then decodes from one input chosen by keyFlagB (raw bytes), keyFlagA (text chars)
 * or the int codes, reading that input from its end backwards. Each input value, adjusted by
 * offset, indexes the remapped table, and the shift is subtracted from the entry it finds. The
 * loaded methods are cached by id in ReflectionRegistry.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.DecodeRange as ByteCursor

internal object UserBroadcastSupplier : () -> UserBroadcastService {
  private var keyBytes: ByteArray? = null
  private var nameSeed: Int = 0
  private var keyChars: CharArray? = null
  private var keyFlagA: Boolean = false
  private var keyFlagB: Boolean = false
  private var keyValue: Int = 0
  private var decodeCounterA: Int = 0
  private var decodeCounterB: Int = 1
  private var invokeCounterA: Int = 0
  private var invokeCounterB: Int = 1

  init {
    initKeyBytes()
    initKeyChars()
    invokeCounterB = (invokeCounterA + 41) % 128
  }

  public override fun invoke(): UserBroadcastService {
    invokeCounterA = (invokeCounterB + 89) % 128
    val service = createService()
    invokeCounterB = (invokeCounterA + 19) % 128
    return service
  }

  fun initKeyBytes() {
    keyBytes = ByteArray(0)
    nameSeed = 204
  }

  /**
   * With both flags set true here, decryptBytes decodes the raw bytes and returns before it
   * reaches the text and code branches.
   */
  fun initKeyChars() {
    keyChars = CharArray(0)
    keyValue = -765445100
    keyFlagA = true
    keyFlagB = true
  }

  // Builds the service from the registered dependency; fails when the dependency isn't registered.
  fun createService(): UserBroadcastService {
    val dependency = ServiceLocator.lookup(CaptureDependency::class)
    if (dependency != null) {
      return UserBroadcastServiceImpl(dependency as CaptureDependency)
    }
    val simpleName = CaptureDependency::class.simpleName
    val message = arrayOfNulls<Any>(1)
    // Thread ids below 2^22 shift to 0, so the offset is 127.
    decryptBytes(null, null, 127 - (Process.myTid() shr 22), "", message)
    throw NotImplementedError(simpleName + (message[0] as String).intern())
  }

  // Builds a method name from the key bytes.
  private fun decodeBlock(start: Int, base: Byte, count: Int, result: Array<Any?>) {
    // The output length is 1 - 4 * count. Each step writes the running value, which starts at base
    // * 4 + 112, and then subtracts the next key byte from it.
    val size: Int = 1 - count * 4
    var value: Int = base * 4 + 112
    val bs: ByteArray? = keyBytes
    var source: Int = 3 - start * 3
    val bytes = ByteArray(size)
    val last: Int = size - 1
    var index = 0
    if (bs == null) {
      value = source - last
    }
    while (true) {
      source++
      bytes[index] = value.toByte()
      if (index == last) {
        result[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      index++
      value -= bs!![source]
    }
  }

  // Maps the input through the key table; the table and shift are transformed reflectively.
  private fun decryptBytes(
    codes: IntArray?,
    text: String?,
    offset: Int,
    raw: String?,
    result: Array<Any?>
  ) {
    val entry = decodeCounterB + 73
    decodeCounterA = entry % 128
    val bytes: ByteArray?
    if (entry % 2 != 0) {
      throw ArithmeticException("/ by zero")
    } else if (raw != null) {
      // ISO_8859_1 encodes each char as one byte. The bytes are signed, so any char above 0x7F
      // later indexes the table at its value minus 256.
      bytes = raw.toByteArray(Charsets.ISO_8859_1)
    } else {
      bytes = null
    }
    val chars: CharArray? = text?.toCharArray()
    val cursor = ByteCursor()
    var table: CharArray? = keyChars
    if (table != null) {
      val length = table.size
      val mapped = CharArray(length)
      // Every table entry is replaced by the reflected one-int function's result, and the remapped
      // copy is used in place of keyChars for all later lookups.
      for (index in 0 until length) {
        decodeCounterB = (decodeCounterA + 33) % 128
        val original = table[index]
        mapped[index] = try {
          val args = arrayOf<Any?>(original.code)
          val cache = ReflectionRegistry.methodCache
          var method = cache.get(568246513)
          if (method == null) {
            val classId = 2318 - Color.blue(0)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val type = ReflectionRegistry.loadClass(
              classId,
              (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
              (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 45
            ) as Class<*>
            // The method name for this lookup is derived from the second key byte, which serves as
            // the seed, the base and, once decremented, the count.
            val seed = keyBytes!![1]
            val name = arrayOfNulls<Any>(1)
            decodeBlock((seed - 1).toByte().toInt(), seed, (seed - 1).toByte().toInt(), name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache.put(568246513, method)
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      table = mapped
    }
    val value = keyValue
    // The same integer shift is subtracted from every decoded char, whichever of the three
    // branches produces the output.
    val shift = try {
      val args = arrayOf<Any?>(value)
      val cache = ReflectionRegistry.methodCache
      var method = cache.get(-851749484)
      if (method == null) {
        val type = ReflectionRegistry.loadClass(
          (Process.myTid() shr 22) + 1425,
          ((ViewConfiguration.getScrollBarSize() shr 8) + 41065).toChar(),
          (ViewConfiguration.getFadingEdgeLength() shr 16) + 54
        ) as Class<*>
        val seed = (keyBytes!![1] - 1).toByte()
        val name = arrayOfNulls<Any>(1)
        decodeBlock(seed.toInt(), seed, seed.toInt(), name)
        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        cache.put(-851749484, method)
      }
      (method as Method).invoke(null, *args) as Int
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    // The raw branch adds offset to each byte. For a size of 3, index 0 reads bytes[2] and index 2
    // reads bytes[0], so the output comes out reversed.
    if (keyFlagB) {
      val size = bytes!!.size
      cursor.length = size
      val decoded = CharArray(size)
      cursor.index = 0
      while (true) {
        val index = cursor.index
        var last = cursor.length
        if (index >= last) {
          result[0] = String(decoded)
          return
        }
        last--
        decoded[index] = (table!![bytes[last - index] + offset].code - shift).toChar()
        // Advances the cursor.
        try {
          val args = arrayOf<Any?>(cursor, cursor)
          val cache = ReflectionRegistry.methodCache
          var method = cache.get(1434593025)
          if (method == null) {
            method = (ReflectionRegistry.loadClass(
              Color.blue(0) + 105,
              ((ViewConfiguration.getTouchSlop() shr 8) + 35617).toChar(),
              (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 37
            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            cache.put(1434593025, method)
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          // Rethrowing the cause surfaces the reflected method's own exception instead of the
          // reflection wrapper.
          throw e.cause ?: e
        }
      }
    }
    // The text branch subtracts offset from each char code, where the raw branch adds it.
    if (keyFlagA) {
      val size = chars!!.size
      cursor.length = size
      val decoded = CharArray(size)
      cursor.index = 0
      decodeCounterB = (decodeCounterA + 63) % 128
      while (true) {
        val index = cursor.index
        var last = cursor.length
        if (index >= last) {
          result[0] = String(decoded)
          return
        }
        last--
        decoded[index] = (table!![chars[last - index].code - offset].code - shift).toChar()
        // Advances the cursor.
        try {
          val args = arrayOf<Any?>(cursor, cursor)
          val cache = ReflectionRegistry.methodCache
          var method = cache.get(1434593025)
          if (method == null) {
            method = (ReflectionRegistry.loadClass(
              (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 105,
              (35616 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
              Color.blue(0) + 37
            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            cache.put(1434593025, method)
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }
    // In the code branch the index is advanced locally, so no reflected advance is loaded here.
    var index = 0
    val size = codes!!.size
    cursor.length = size
    val decoded = CharArray(size)
    while (true) {
      cursor.index = index
      index = cursor.index
      var last = cursor.length
      if (index >= last) {
        break
      }
      decodeCounterB = (decodeCounterA + 11) % 128
      last--
      decoded[index] = (table!![codes[last - index] - offset].code - shift).toChar()
      index++
    }
    result[0] = String(decoded)
  }
}
