package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureRecord {
  private lateinit var firstText: String
  private lateinit var secondText: String
  private lateinit var thirdText: String
  private lateinit var option: CaptureOption
  private lateinit var fifthText: String

  fun secondText(): String {
    val step = flowCounter + 61
    flowState = step % 128
    if (step % 2 != 0) {
      return secondText
    }
    throw NullPointerException()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is CaptureRecord) {
      return false
    }
    if (firstText != other.firstText) {
      return false
    }
    if (secondText != other.secondText) {
      val step = flowState + 41
      flowCounter = step % 128
      val counter = flowCounter
      val parity = step % 2
      val next = counter + 73
      flowState = next % 128
      val nextParity = next % 2
      return false
    }
    if (thirdText != other.thirdText) {
      val step = flowState + 53
      flowCounter = step % 128
      val parity = step % 2
      return false
    }
    if (option != other.option) {
      return false
    }
    if (fifthText != other.fifthText) {
      return false
    }
    val step = flowCounter + 81
    flowState = step % 128
    val parity = step % 2
    return true
  }

  override fun hashCode(): Int {
    val step = flowCounter + 19
    flowState = step % 128
    val parity = step % 2
    val hash = (((firstText.hashCode() * 31 + secondText.hashCode()) * 31 +
      thirdText.hashCode()) * 31 + option.hashCode()) * 31 +
      fifthText.hashCode()
    val next = flowCounter + 51
    flowState = next % 128
    val nextParity = next % 2
    return hash
  }

  fun fifthText(): String {
    val step = flowState + 7
    flowCounter = step % 128
    if (step % 2 == 0) {
      return fifthText
    }
    throw NullPointerException()
  }

  fun thirdText(): String {
    val counter = flowCounter
    val step = counter + 63
    flowState = step % 128
    val parity = step % 2
    val text = this.thirdText
    val next = counter + 75
    flowState = next % 128
    if (next % 2 == 0) {
      val failure = 13 / 0
      return text
    }
    return text
  }

  fun option(): CaptureOption {
    val counter = flowState
    val step = counter + 121
    flowCounter = step % 128
    val parity = step % 2
    val value = this.option
    val next = counter + 123
    flowCounter = next % 128
    val nextParity = next % 2
    return value
  }

  override fun toString(): String {
    val firstKey = KeyEvent.getModifierMetaStateMask().toByte() + 53898
    val firstOut = arrayOfNulls<Any>(1)
    decodeString("", firstKey, firstOut)
    val firstLabel = (firstOut[0] as String).intern()
    val first = this.firstText
    val secondKey = 22051 - View.MeasureSpec.getMode(0)
    val secondOut = arrayOfNulls<Any>(1)
    decodeString("", secondKey, secondOut)
    val secondLabel = (secondOut[0] as String).intern()
    val second = secondText
    val thirdKey = TextUtils.getOffsetBefore("", 0) + 32561
    val thirdOut = arrayOfNulls<Any>(1)
    decodeString("", thirdKey, thirdOut)
    val thirdLabel = (thirdOut[0] as String).intern()
    val third = this.thirdText
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    val fourthKey = 33563 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
    val fourthOut = arrayOfNulls<Any>(1)
    decodeString("", fourthKey, fourthOut)
    val fourthLabel = (fourthOut[0] as String).intern()
    val optionText = option.toString()
    val fifthKey = 29789 - Color.green(0)
    val fifthOut = arrayOfNulls<Any>(1)
    decodeString("", fifthKey, fifthOut)
    val result = firstLabel + first + secondLabel + second + thirdLabel + third + fourthLabel + optionText +
      (fifthOut[0] as String).intern() + fifthText + ""
    val step = flowCounter + 15
    flowState = step % 128
    val parity = step % 2
    return result
  }

  fun firstText(): String {
    return readFirstText(arrayOf<Any?>(this), 1209217591, -1209217591, System.identityHashCode(this)) as String
  }

  companion object {
    private var decodeTable: ByteArray? = null
    private var decodeSeed: Int = 0
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    private var flowCounter: Int = 0
    private var flowState: Int = 0
    private var cipherKey: Long = 0L

    init {
      decodeSeed = 0
      initialize()
      decodeCounter = 0
      decodeState = 1
      flowCounter = 0
      flowState = 1
      cipherKey = 3037551524790589539L
    }

    // Decodes an obfuscated string through cipher steps loaded by reflection.
    private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
      val source: Any?
      if (encoded != null) {
        val step = decodeCounter + 103
        decodeState = step % 128
        val parity = step % 2
        source = encoded.toCharArray()
      } else {
        source = encoded
      }
      val chars = source as CharArray
      val state = CipherState()
      state.seed = seed
      val length = chars.size
      val decoded = LongArray(length)
      state.position = 0
      while (true) {
        val position = state.position
        if (position >= chars.size) {
          val result = CharArray(length)
          state.position = 0
          while (true) {
            val resultPosition = state.position
            if (resultPosition >= chars.size) {
              out[0] = String(result)
              return
            }
            result[resultPosition] = decoded[resultPosition].toInt().toChar()
            try {
              val cache = ReflectionCache.methods
              var advance = cache[-682507279]
              if (advance == null) {
                val owner = ReflectionCache.loadClass(
                  Color.rgb(0, 0, 0) + 16778249,
                  (35043 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                  60 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                ) as Class<*>
                val high = (decodeSeed and 5).toByte()
                val low = (high - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(high.toInt(), low.toInt(), low.toInt(), name)
                advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[-682507279] = advance
              }
              (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
        }
        val step = decodeState + 55
        decodeCounter = step % 128
        if (step % 2 != 0) {
          try {
            val cache = ReflectionCache.methods
            var transform = cache[-36932451]
            if (transform == null) {
              val elapsedRealtime = SystemClock.elapsedRealtime()
              val owner = ReflectionCache.loadClass(
                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2063,
                ((ViewConfiguration.getScrollBarSize() shr 8) + 12642).toChar(),
                Color.rgb(0, 0, 0) + 16777308
              ) as Class<*>
              val high = 0.toByte()
              val low = high
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              transform = owner.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              cache[-36932451] = transform
            }
            val value = (transform as Method).invoke(null, chars[position].code, state, state) as Long
            decoded[position] = value - cipherKey * -9052642393220693108L
            var advance = cache[-682507279]
            if (advance == null) {
              val first = KeyEvent.getDeadChar(0, 0) + 1033
              val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
              val owner = ReflectionCache.loadClass(
                first,
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 35042).toChar(),
                TextUtils.indexOf("", '0') + 61
              ) as Class<*>
              val high = (decodeSeed and 5).toByte()
              val low = (high - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-682507279] = advance
            }
            (advance as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        } else {
          try {
            val cache = ReflectionCache.methods
            var transform = cache[-36932451]
            if (transform == null) {
              val owner = ReflectionCache.loadClass(
                2063 - TextUtils.lastIndexOf("", '0', 0, 0),
                (12642 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                Color.blue(0) + 92
              ) as Class<*>
              val high = 0.toByte()
              val low = high
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              transform = owner.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              cache[-36932451] = transform
            }
            val value = (transform as Method).invoke(null, chars[position].code, state, state) as Long
            decoded[position] = value xor (cipherKey xor -0x7da1724b2e8fbc74L)
            var advance = cache[-682507279]
            if (advance == null) {
              val owner = ReflectionCache.loadClass(
                1033 - View.resolveSizeAndState(0, 0, 0),
                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 35043).toChar(),
                60 - (ViewConfiguration.getTouchSlop() shr 8)
              ) as Class<*>
              val high = (decodeSeed and 5).toByte()
              val low = (high - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(high.toInt(), low.toInt(), low.toInt(), name)
              advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-682507279] = advance
            }
            (advance as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
    }

    @JvmStatic
    fun readFirstText(args: Array<Any?>, token: Int, negatedToken: Int, identity: Int): Any {
      val record = args[0] as CaptureRecord
      val step = flowState + 55
      flowCounter = step % 128
      val counter = flowCounter
      val parity = step % 2
      val text = record.firstText
      val next = counter + 9
      flowState = next % 128
      val nextParity = next % 2
      return text
    }

    // Builds a reflective method name from the decode table.
    private fun decodeName(base: Int, indexSeed: Int, lengthSeed: Int, out: Array<Any?>) {
      var index = 3 - indexSeed * 3
      var current = 115 - base
      val size = lengthSeed * 3 + 1
      val table = decodeTable
      val bytes = ByteArray(size)
      var written: Int
      if (table == null) {
        current = -current + index
        written = 0
      } else {
        written = 0
      }
      while (true) {
        val next = written + 1
        bytes[written] = current.toByte()
        index++
        if (next == size) {
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        current = -table!![index] + current
        written = next
      }
    }

    @JvmStatic
    fun initialize() {
      decodeTable = byteArrayOf()
      decodeSeed = 91
    }
  }
}
