package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Attribute values of a capture. The labels of [toString] and the keys of [toMap]
 * are decoded at runtime.
 */
class CaptureAttributes(
  val firstNumber: Double?,
  val secondNumber: Double?,
  val thirdNumber: Double?,
  val fourthNumber: Double?,
  val firstText: String?,
  val secondText: String?,
  val thirdText: String?,
  val fourthText: String?,
  val fifthText: String?,
  val sixthText: String?,
  val seventhText: String?,
) {

  fun toMap(): Map<String, Any?> {
    val secondNumberKey = decodeTable("", intArrayOf(), false).intern()
    val firstNumberKey = decodeTable("", intArrayOf(), true).intern()
    val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
    val firstTextKey = decodeString(
      "",
      1 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
    ).intern()
    val scrollFriction = ViewConfiguration.getScrollFriction()
    val secondTextKey = decodeString(
      "",
      if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1,
    ).intern()
    val thirdTextKey = decodeTable("", intArrayOf(), false).intern()
    val fourthTextKey = decodeTable("", intArrayOf(), false).intern()
    val fifthTextKey = decodeTable("", intArrayOf(), true).intern()
    val sixthTextKey = decodeTable(null, intArrayOf(), true).intern()
    val fourthNumberKey = decodeString("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1).intern()
    val seventhTextKey = decodeTable("", intArrayOf(), true).intern()
    return mapOf(
      secondNumberKey to secondNumber,
      firstNumberKey to firstNumber,
      firstTextKey to firstText,
      secondTextKey to secondText,
      thirdTextKey to thirdText,
      fourthTextKey to fourthText,
      fifthTextKey to fifthText,
      sixthTextKey to sixthText,
      fourthNumberKey to fourthNumber,
      seventhTextKey to seventhText,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other !is CaptureAttributes) return false
    // Numbers are compared boxed, as Double.equals does
    if (this.firstNumber as Any? != other.firstNumber) return false
    if (this.secondNumber as Any? != other.secondNumber) return false
    if (this.thirdNumber as Any? != other.thirdNumber) return false
    if (this.fourthNumber as Any? !=
      other.fourthNumber
    ) {
      return false
    }
    if (this.firstText !=
      other.firstText
    ) {
      return false
    }
    if (this.secondText != other.secondText) return false
    if (this.thirdText != other.thirdText) return false
    if (this.fourthText != other.fourthText) return false
    if (this.fifthText != other.fifthText) return false
    if (this.sixthText != other.sixthText) return false
    if (this.seventhText != other.seventhText) return false
    return true
  }

  override fun hashCode(): Int {
    var result = firstNumber?.hashCode() ?: 0
    result = 31 * result + (secondNumber?.hashCode() ?: 0)
    result = 31 * result + (thirdNumber?.hashCode() ?: 0)
    result = 31 * result + (fourthNumber?.hashCode() ?: 0)
    result = 31 * result + (firstText?.hashCode() ?: 0)
    result = 31 * result + (secondText?.hashCode() ?: 0)
    result = 31 * result + (thirdText?.hashCode() ?: 0)
    result = 31 * result + (fourthText?.hashCode() ?: 0)
    result = 31 * result + (fifthText?.hashCode() ?: 0)
    result = 31 * result + (sixthText?.hashCode() ?: 0)
    result = 31 * result + (seventhText?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    val firstLabel = decodeString("", 1 - (Process.myTid() shr 22)).intern()
    val secondLabel = decodeString("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern()
    val thirdLabel = decodeString("", 1 - View.resolveSizeAndState(0, 0, 0)).intern()
    val fourthLabel = decodeTable("", intArrayOf(), false).intern()
    val fifthLabel = decodeString("", TextUtils.getOffsetAfter("", 0) + 1).intern()
    val sixthLabel = decodeTable("", intArrayOf(), true).intern()
    val seventhLabel = decodeString("", 1 - Color.red(0)).intern()
    val eighthLabel = decodeString("", -16777215 - Color.rgb(0, 0, 0)).intern()
    val ninthLabel = decodeString("", 1 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
    val tenthLabel = decodeTable("", intArrayOf(), false).intern()
    val eleventhLabel = decodeString("", -ExpandableListView.getPackedPositionChild(0L)).intern()
    return firstLabel + firstNumber + secondLabel + secondNumber + thirdLabel + thirdNumber +
      fourthLabel + fourthNumber + fifthLabel + firstText + sixthLabel + secondText +
      seventhLabel + thirdText + eighthLabel + fourthText + ninthLabel + fifthText +
      tenthLabel + sixthText + eleventhLabel + seventhText + ""
  }

  private companion object {
    private val nameTable = byteArrayOf()
    private val charTable = charArrayOf()
    private const val CIPHER_SEED = -374804419823595596L

    /** Looks a static method up once, caches it under [key] and calls it with [args]. */
    private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
      try {
        val methods = ReflectionCache.methods
        var method = methods[key]
        if (method == null) {
          method = lookup()
          methods[key] = method
        }
        return (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }

    private fun decodeString(input: String?, seedOffset: Int): String {
      val chars = CipherCursor.decode(CIPHER_SEED xor 0x9e339bfded3e5b77uL.toLong(), input?.toCharArray(), seedOffset)
      val cursor = CipherCursor()
      cursor.position = 4
      while (true) {
        val index = cursor.position
        if (index >= chars.size) {
          return String(chars, 4, chars.size - 4)
        }
        cursor.offset = index - 4
        val mixed = (chars[index].code xor chars[index % 4].code).toLong()
        val step = (index - 4).toLong()
        chars[index] = invokeCached(1091062713, arrayOf(mixed, step, CIPHER_SEED)) {
          val type = ReflectionCache.loadClass(
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 3162,
            (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
            37 - (ViewConfiguration.getFadingEdgeLength() shr 16),
          ) as Class<*>
          type.getMethod(decodeMemberName(0, 0, 0x28), Long::class.java, Long::class.java, Long::class.java)
        } as Char
        invokeCached(27327316, arrayOf(cursor, cursor)) {
          val minVolume = AudioTrack.getMinVolume()
          val type = ReflectionCache.loadClass(
            3354 - Color.red(0),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
            (ViewConfiguration.getTouchSlop() shr 8) + 54,
          ) as Class<*>
          type.getMethod("", Any::class.java, Any::class.java)
        }
      }
    }

    private fun decodeTable(input: String?, table: IntArray, reverse: Boolean): String {
      val bytes = input?.toByteArray(charset(""))
      val cursor = Geolocation()
      val start = table[0]
      val length = table[1]
      val shift = table[2]
      val rotation = table[3]
      val source = CharArray(charTable.size)
      for (i in charTable.indices) {
        source[i] = invokeCached(-741071399, arrayOf(charTable[i].code)) {
          val type = ReflectionCache.loadClass(
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1846,
            (1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
            47 - SystemClock.elapsedRealtime().compareTo(0L),
          ) as Class<*>
          type.getMethod(decodeMemberName(0, 0, 0), Int::class.java)
        } as Char
      }
      var chars = CharArray(length)
      System.arraycopy(source, start, chars, 0, length)
      if (bytes != null) {
        val mixed = CharArray(length)
        cursor.index = 0
        var previous = '\u0000'
        while (cursor.index < length) {
          val index = cursor.index
          if (bytes[index].toInt() == 1) {
            mixed[index] = invokeCached(-1630594109, arrayOf(chars[index].code, previous.code)) {
              val type = ReflectionCache.loadClass(
                654 - TextUtils.indexOf("", "", 0, 0),
                (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                58 - TextUtils.getCapsMode("", 0, 0),
              ) as Class<*>
              type.getMethod(decodeMemberName(0, 0, 2), Int::class.java, Int::class.java)
            } as Char
          } else {
            mixed[index] = invokeCached(637854715, arrayOf(chars[index].code, previous.code)) {
              val type = ReflectionCache.loadClass(
                Process.getGidForName("") + 1930,
                (53091 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                TextUtils.indexOf("", '0', 0) + 41,
              ) as Class<*>
              type.getMethod(decodeMemberName(0, 0, 0x38), Int::class.java, Int::class.java)
            } as Char
          }
          previous = mixed[cursor.index]
          invokeCached(-1724945334, arrayOf(cursor, cursor)) {
            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val type = ReflectionCache.loadClass(
              1969 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
              ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
              ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 35,
            ) as Class<*>
            type.getMethod(decodeMemberName(0, 0, 3), Any::class.java, Any::class.java)
          }
        }
        chars = mixed
      }
      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
      }
      if (reverse) {
        val reversed = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
          reversed[cursor.index] = chars[length - cursor.index - 1]
          cursor.index++
        }
        chars = reversed
      }
      if (shift > 0) {
        cursor.index = 0
        while (cursor.index < length) {
          chars[cursor.index] = (chars[cursor.index].code - shift).toChar()
          cursor.index++
        }
      }
      return String(chars)
    }

    private fun decodeMemberName(first: Int, second: Int, third: Int): String {
      var value = third + 66
      val size = 1 - first * 4
      var position = 4 - second * 2
      val bytes = ByteArray(size)
      var index = 0
      while (true) {
        val next = index + 1
        bytes[index] = value.toByte()
        if (next == size) {
          break
        }
        value += nameTable[position]
        position++
        index = next
      }
      // Each byte becomes one char with a zero high byte
      return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
    }
  }
}
