/*
 * LogoCustomization is a data class holding an image and a size, and it builds its string form
 * from two decoded text fragments placed around those two values. toString asks processChars for a
 * prefix and a separator. processChars takes a slice of charTable and passes its chars through
 * methods looked up by reflection and cached in ReflectionCache.methods, then may rotate, reverse
 * and shift the slice. The names of those reflective methods come from buildText, which reads
 * keyBytes. The companion's fields are shared by every call.
 */
package io.unico.liveness.sdk.customization

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.IndexHolder
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

public data class LogoCustomization(
  var image: Image,
  var size: Size,
) {
  /**
   * Joins the prefix, the image text, the separator, the size text and a trailing empty string
   * with no delimiter, so all spacing and punctuation come from the two decoded fragments.
   */
  override fun toString(): String {
    val verbose: String
    val working = mutableListOf<String>()
    val prefix = arrayOfNulls<Any>(1)
    processChars("", false, intArrayOf(), prefix)
    working.add((prefix[0] as String).intern())
    working.add(this.image.toString())
    val separator = arrayOfNulls<Any>(1)
    processChars("", true, intArrayOf(), separator)
    working.add((separator[0] as String).intern())
    working.add(this.size.toString())
    working.add("")
    verbose = working.joinToString(prefix = "", postfix = "", separator = "")
    return verbose
  }

  private companion object {
    @JvmStatic
    private var charTable: CharArray? = charArrayOf()

    @JvmStatic
    private var keyBytes: ByteArray? = byteArrayOf()

    @JvmStatic
    private var keySeed: Int = 130

    // Builds a short name from keyBytes; each step subtracts the next key byte.
    @JvmStatic
    private fun buildText(
      seedA: Byte,
      seedB: Byte,
      seedC: Byte,
      os: Array<Any?>,
    ) {
      // Output length is 1 - 4 * seedB, so every seedB of 0 used here yields one char, and the
      // loop exits before it reads keyBytes. The start char comes from 98 + 2 * seedC, so each
      // call site picks its name through seedC alone.
      val size = 1 - seedB * 4
      var base = 98 + seedC * 2
      var idx = 4 - seedA * 2
      val seq = keyBytes
      val out = CharArray(size)
      // A null keyBytes shifts idx by one and lowers base by size. seq is dereferenced only when
      // size is more than 1.
      if (seq == null) {
        idx++
        base = base - size
      }

      var i = 0
      do {
        // Only the low 8 bits of base are kept, so each char code falls in 0..255.
        out[i] = (base.toByte().toInt() and 0xff).toChar()
        i++
        if (i == size) {
          break
        }

        // Each later char is the previous base minus the next signed key byte, read in order from
        // idx.
        base = base - seq!![idx].toInt()
        idx++
      } while (true)

      os[0] = String(out)
    }

    // Decodes a slice of charTable; key bytes pick the per-char transform.
    @JvmStatic
    private fun processChars(
      key: String?,
      mode: Boolean,
      ints: IntArray,
      os: Array<Any?>,
    ) {
      var keyStream: ByteArray?
      keyStream = null
      if (key != null) {
        keyStream = key.toByteArray(charset(""))
      }

      // buf.index is the shared cursor for the mapping, reversal and shift loops below.
      val buf = IndexHolder()
      // ints must hold at least four values: the start offset into the table, the slice length,
      // the amount subtracted from each code, and the rotation count.
      val stop = ints[0]
      val span = ints[1]
      val phase = ints[2]
      val twist = ints[3]
      var copy: CharArray? = charTable
      var plain: CharArray
      // When charTable is non-null, every char of the whole table goes through a one-int
      // reflective method before slicing. A null table leaves copy null.
      if (copy != null) {
        val source: CharArray = copy
        val decoded = CharArray(source.size)
        for (idx in source.indices) {
          val c = source[idx]
          decoded[idx] = try {
            val cache = ReflectionCache.methods
            // The Method is cached under a fixed int key, so the class load and getMethod run only
            // on the first use.
            var method = cache[-487325740]
            if (method == null) {
              val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
              val owner = ReflectionCache.loadClass(
                  (if (packedPositionForGroup < 0L) -1
                  else if (packedPositionForGroup == 0L) 0 else 1).toChar(),
                  TextUtils.indexOf("", "", 0, 0) + 2247,
                  View.combineMeasuredStates(0, 0) + 50) as Class<*>
              val name = arrayOfNulls<Any>(1)
              buildText(0, 0, 0, name)
              method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-487325740] = method
            }
            (method as Method).invoke(null, c.code) as Char
          } catch (e: Throwable) {
            // Reflection wraps the target's exception, so the cause is rethrown to surface the
            // original error.
            throw e.cause ?: e
          }
        }
        copy = decoded
      }

      plain = CharArray(span)
      // Copies span chars starting at stop, so stop + span must not exceed the table length.
      System.arraycopy(copy, stop, plain, 0, span)
      if (keyStream != null) {
        val mapped = CharArray(span)
        buf.index = 0
        // flag carries the previous output char into the next transform, which chains each
        // position to the one before it. It starts at code 0.
        var flag = '\u0000'
        do {
          val pos = buf.index
          if (pos >= span) {
            break
          }
          val current = plain[pos]
          // A key byte of 1 selects one two-int method, and any other byte value selects the
          // other.
          if (keyStream[pos].toInt() == 1) {
            mapped[pos] = try {
              val cache = ReflectionCache.methods
              var method = cache[-2011211297]
              if (method == null) {
                val length = PointF.length(0.0f, 0.0f)
                val owner = ReflectionCache.loadClass(
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 1152,
                    KeyEvent.getDeadChar(0, 0) + 37) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildText(0, 0, 1, name)
                method = owner.getMethod(name[0] as String,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-2011211297] = method
              }
              (method as Method).invoke(null, current.code, flag.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          } else {
            mapped[pos] = try {
              val cache = ReflectionCache.methods
              var method = cache[-1935613149]
              if (method == null) {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val length = PointF.length(0.0f, 0.0f)
                val owner = ReflectionCache.loadClass(
                    ((if (elapsedRealtimeNanos < 0L) -1
                    else if (elapsedRealtimeNanos == 0L) 0 else 1) + 37441).toChar(),
                    1538 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                    64 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildText(0, 0, 3, name)
                method = owner.getMethod(name[0] as String,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-1935613149] = method
              }
              (method as Method).invoke(null, current.code, flag.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }

          flag = mapped[buf.index]
          // Advances buf.index
          try {
            val cache = ReflectionCache.methods
            // The loop ends only when buf.index reaches span, so it depends on this call moving
            // the cursor forward.
            var method = cache[901100856]
            if (method == null) {
              method = (ReflectionCache.loadClass(
                  (59737 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                  (ViewConfiguration.getPressedStateDuration() shr 16) + 194,
                  34 - TextUtils.indexOf("", '0')) as Class<*>)
                  .getMethod("", Any::class.java, Any::class.java)
              cache[901100856] = method
            }
            (method as Method).invoke(null, buf, buf)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        } while (true)

        plain = mapped
      }

      var dup: CharArray? = plain
      // Rotates left by twist in place. For example, with span 5 and twist 2, "abcde" gives pos 3
      // and becomes "cdeab".
      if (twist > 0) {
        val swap = CharArray(span)
        System.arraycopy(dup, 0, swap, 0, span)
        val pos = span - twist
        System.arraycopy(swap, 0, dup, pos, twist)
        System.arraycopy(swap, twist, dup, 0, pos)
      }

      // Reverses the slice, so "abc" becomes "cba". This runs after the rotation, so the two steps
      // do not commute.
      dup = if (mode) {
        val rev = CharArray(span)
        run {
          var pos = 0
          do {
            buf.index = pos
            if (buf.index >= span) {
              break
            }
            rev[pos] = dup!![span - pos - 1]

            pos++
          } while (true)
        }
        rev
      } else {
        dup
      }

      // Subtracts ints[2] from every char code after the rotation and reversal. For example, with
      // phase 3, code 100 becomes 97.
      dup = if (phase > 0) {
        buf.apply {
          index = 0

          do {
            if (index >= span) {
              break
            } else {
              dup!![index] = (dup!![index].code - ints[2]).toChar()
            }
            index++
          } while (true)
        }
        dup
      } else {
        dup
      }

      os[0] = String(dup!!)
    }
  }
}
