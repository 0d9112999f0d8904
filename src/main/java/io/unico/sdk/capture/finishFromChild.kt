/*
 * Holds a pair of strings with value equality and builds display text from two decoded literals:
 * one before the first value and one between the first and second values. toString derives the
 * arguments for decodeString from platform calls. decodeString builds each char by shifting a
 * source char and passing it through a method resolved by reflection and cached in
 * ReflectionCache. Every member also updates the shared companion counters. The companion init
 * runs initKeys before the counters are set, so keyBytes is assigned before any decoding.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

class finishFromChild(
    @JvmField var first: String = "",
    @JvmField var second: String = ""
) {
  /**
   * The identity check runs first, so an object equals itself without comparing fields; otherwise
   * both strings must match by String equality.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      // Each exit path reduces a counter modulo 128 into listenerCounter, keeping it within
      // 0..127.
      var counter = sessionCounter + 117
      listenerCounter = counter % 128
      counter = counter % 2
      return true
    }
    if (other !is finishFromChild) {
      return false
    }
    if (first != other.first) {
      var counter = sessionCounter + 83
      listenerCounter = counter % 128
      counter = counter % 2
      return false
    }
    if (second != other.second) {
      var counter = sessionCounter + 109
      listenerCounter = counter % 128
      counter = counter % 2
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    var counter = listenerCounter + 67
    sessionCounter = counter % 128
    // The parity of listenerCounter + 67 picks the formula; the even case is the usual
    // 31-multiplier mix, e.g. first "a" (97) and second "b" (98) give 97*31+98 = 3105.
    var branch: Int = if (counter % 2 != 0) 1 else 0
    val result = when (branch) {
      1 -> (first.hashCode() shr 109) - second.hashCode()
      else -> first.hashCode() * 31 + second.hashCode()
    }
    counter = listenerCounter + 115
    sessionCounter = counter % 128
    // A second parity check, on listenerCounter + 115, decides between returning result and the
    // throw below.
    branch = if (counter % 2 != 0) 54 else 56
    if (branch != 54) return result
    throw NullPointerException()
  }

  override fun toString(): String {
    // Rotation, size and shift for the prefix come from platform calls; the prefix is decoded
    // without reversal, the separator with it.
    val prefixRotation = 26 - ExpandableListView.getPackedPositionGroup(0L)
    val prefixSize = TextUtils.indexOf("", '0', 0, 0) + 28
    val prefixShift = KeyEvent.getDeadChar(0, 0) + 280
    val prefixOut = arrayOfNulls<Any>(1)
    decodeString(
        false, prefixRotation, "",
        prefixSize, prefixShift, prefixOut
    )
    val prefix = (prefixOut[0] as String).intern()
    val firstValue = first
    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
    val separatorRotation = 2 - packedPositionForChild.compareTo(0L)
    val separatorSize = Gravity.getAbsoluteGravity(0, 0) + 10
    val separatorShift = TextUtils.indexOf("", "") + 267
    val separatorOut = arrayOfNulls<Any>(1)
    decodeString(
        true, separatorRotation, "",
        separatorSize, separatorShift, separatorOut
    )
    // Concatenates prefix, first, separator and second, in that order.
    val text = prefix + firstValue + (separatorOut[0] as String).intern() + second + ""
    var counter = listenerCounter + 19
    sessionCounter = counter % 128
    counter = counter % 2
    return text
  }

  companion object {
    /**
     * Byte table read by decodeBytes; initKeys replaces it with an empty array.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    private var counterA: Int
    private var counterB: Int
    private var sessionCounter: Int
    private var listenerCounter: Int
    /**
     * Passed as the second int argument to the reflectively resolved char-mapping method in
     * decodeString.
     */
    private var mapKeySeed: Int

    init {
      initKeys()
      counterA = 0
      counterB = 1
      sessionCounter = 0
      listenerCounter = 1
      mapKeySeed = -1987507949
    }

    /**
     * Decodes an obfuscated string: each char is shifted and mapped through a
     * reflectively resolved method, then the result is optionally rotated and reversed.
     */
    private fun decodeString(
        reverse: Boolean,
        rotation: Int,
        flag: String?,
        keyOffset: Int,
        length: Int,
        dst: Array<Any?>
    ) {
      // A null flag with keyOffset above zero makes source!! throw on the first iteration.
      val source = flag?.toCharArray()
      // state is scratch shared with the reflective calls: AcessoBioListener is the loop position,
      // onErrorAcessoBio the current source char and onUserClosedCameraManually the rotation.
      val state = getLatitude()
      // The parameter keyOffset is the output length and shadows the companion field of the same
      // name.
      var result = CharArray(keyOffset)
      state.AcessoBioListener = 0
      var counter = counterA + 57
      counterB = counter % 128
      counter = counter % 2
      while (true) {
        // Nothing in this method advances state.AcessoBioListener; between iterations, only the
        // reflective call that receives state as both arguments can change it.
        val index = state.AcessoBioListener
        if (index >= keyOffset) {
          // Left rotation by rotation places, e.g. keyOffset 5 and rotation 2 turn "abcde" into
          // "cdeab"; a rotation above keyOffset makes arraycopy throw.
          if (rotation > 0) {
            counter = counterA + 47
            counterB = counter % 128
            counter = counter % 2
            state.onUserClosedCameraManually = rotation
            val copy = CharArray(keyOffset)
            System.arraycopy(result, 0, copy, 0, keyOffset)
            var shift = state.onUserClosedCameraManually
            System.arraycopy(copy, 0, result, keyOffset - shift, shift)
            shift = state.onUserClosedCameraManually
            System.arraycopy(copy, shift, result, 0, keyOffset - shift)
          }
          // Mirrors the buffer, e.g. "cdeab" becomes "baedc".
          if (reverse) {
            val reversed = CharArray(keyOffset)
            state.AcessoBioListener = 0
            while (true) {
              val position = state.AcessoBioListener
              if (position >= keyOffset) {
                counter = counterB + 21
                counterA = counter % 128
                counter = counter % 2
                result = reversed
                break
              }
              counter = counterA + 17
              counterB = counter % 128
              counter = counter % 2
              reversed[position] = result[keyOffset - position - 1]
              try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectionCache.valueOf
                // The resolved Method is cached under an integer key, so lookup runs once; the
                // forward loop shares this key.
                var method = cache.get(413938983)
                if (method == null) {
                  val classId = 342 - TextUtils.indexOf("", '0', 0)
                  val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                  method = (ReflectionCache.onUserClosedCameraManually(classId,
                      (packedPositionForChild.compareTo(0L) + 1).toChar(), Color.green(0) + 35) as Class<*>)
                      .getMethod("", Any::class.java, Any::class.java)
                  cache.put(413938983, method)
                }
                (method as Method).invoke(null, *args)
              } catch (e: Throwable) {
                // Unwraps InvocationTargetException so the callee's own exception propagates; with
                // no cause, the throwable itself is rethrown.
                throw e.cause ?: e
              }
            }
          }
          dst[0] = String(result)
          return
        }
        counter = counterB + 55
        counterA = counter % 128
        counter = counter % 2
        state.onErrorAcessoBio = source!![index]
        // Each output char starts as the source char plus length, e.g. 'A' (65) with length 3
        // gives 'D' (68), and is then replaced by the mapped char the reflective call returns for
        // that code and mapKeySeed.
        val shifted = (length + state.onErrorAcessoBio.code).toChar()
        result[index] = shifted
        val seed = mapKeySeed
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = seed
          args[0] = shifted.code
          val cache = ReflectionCache.valueOf
          var method = cache.get(2143533142)
          if (method == null) {
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val owner = ReflectionCache.onUserClosedCameraManually(elapsedCpuTime.compareTo(0L) + 953,
                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                (Process.myTid() shr 22) + 79) as Class<*>
            val zero: Byte = 0
            val nameOut = arrayOfNulls<Any>(1)
            // The method name is built by decodeBytes rather than written as a literal.
            decodeBytes(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
            val name = nameOut[0] as String
            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache.put(2143533142, method)
          }
          result[index] = (method as Method).invoke(null, *args) as Char

          val stateArgs = arrayOfNulls<Any>(2)
          stateArgs[1] = state
          stateArgs[0] = state
          var stateMethod = cache.get(413938983)
          if (stateMethod == null) {
            stateMethod = (ReflectionCache.onUserClosedCameraManually(343
                - View.MeasureSpec.makeMeasureSpec(0, 0), (Process.myTid() shr 22).toChar(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 35) as Class<*>)
                .getMethod("", Any::class.java, Any::class.java)
            cache.put(413938983, stateMethod)
          }
          (stateMethod as Method).invoke(null, *stateArgs)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }

    /**
     * Decodes a byte string from [keyBytes].
     */
    private fun decodeBytes(
        dst: Int,
        offset: Short,
        len: Int,
        out: Array<Any?>
    ) {
      // Size, starting index and first byte are linear in the three arguments; each later byte is
      // the previous one minus the next key byte, and the loop stops once size bytes are written.
      val size = 1 - dst * 2
      var index = 3 - len * 3
      var value = 121 - offset * 4
      val key = keyBytes
      val bytes = ByteArray(size)
      var position: Int
      if (key == null) {
        value = size + -value
        position = 0
      } else {
        position = 0
      }
      while (true) {
        index++
        val next = position + 1
        bytes[position] = value.toByte()
        if (next == size) {
          // The high-byte String constructor with 0 turns each byte into a char in 0..255.
          out[0] = java.lang.String(bytes, 0).toString()
          return
        }
        value += -key!![index]
        position = next
      }
    }

    @JvmStatic
    fun initKeys() {
      keyBytes = ByteArray(0)
      keyOffset = 125
    }
  }
}
