/*
 * Builds a PersonInfo from the Person that a PersonSource currently supplies, and fills some
 * fields from decoded strings. decrypt produces those strings: it copies a slice of encodedChars
 * and maps each char through a static method looked up by reflection. It can then chain each char
 * with the previous output char, rotate, reverse and shift the slice. Reflected methods are looked
 * up once and kept in ReflectionCache.methodCache under integer keys, and decodeName builds their
 * names from nameBytes. Two static counter pairs, callCounter/callSeed and mixCounter/mixSeed, are
 * stepped on each call and choose branches, so branch choice depends on earlier calls.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class DefaultPersonInfoProvider(
  private val personSource: PersonSource
) : PersonInfoProvider {
  /**
   * Only the even-step branch returns a value; the other branch always ends in a throw.
   */
  override fun providePersonInfo(): PersonInfo {
    // With callSeed left at 1 by init, step is 42, which is even, so the first call takes the
    // branch that returns.
    val step = callSeed + 41
    callCounter = step % 128
    if (step % 2 == 0) {
      val person = personSource.currentPerson()
      val birthCity = person.birthCity()
      val birthCountry = person.birthCountry()
      val birthDate = person.birthDate()
      // Indirect getter call
      val birthState = Person.dispatch(
        arrayOf<Any?>(person), -1480631272, 1480631272,
        System.identityHashCode(person)
      ) as String?
      val taxId = person.taxId()
      // A null last name is replaced by a decoded constant, so the returned PersonInfo never
      // carries a null last name.
      var lastName = person.lastName()
      if (lastName == null) {
        val decoded = arrayOfNulls<Any>(1)
        decrypt("", intArrayOf(), true, decoded)
        lastName = (decoded[0] as String).intern()
        // Only this fallback path writes callSeed, so it changes the step the next call computes.
        val next = callCounter + 55
        callSeed = next % 128
      }
      // The leading value is decoded again on every call; intern makes equal results share one
      // String instance.
      val decoded = arrayOfNulls<Any>(1)
      decrypt("", intArrayOf(), true, decoded)
      val leadingValue = (decoded[0] as String).intern()
      // Argument order is leading value, last name, tax id, birth date, birth city, null, birth
      // state, birth country, null, null, so three slots are always null.
      return PersonInfo(
        leadingValue,
        lastName,
        taxId,
        birthDate,
        birthCity,
        null,
        birthState,
        birthCountry,
        null,
        null
      )
    }
    // Tamper trap; the counters keep this branch unreachable
    val person = personSource.currentPerson()
    // This branch repeats the same reads, discards them, and then throws NullPointerException, so
    // it never yields a PersonInfo.
    person.birthCity()
    person.birthCountry()
    person.birthDate()
    Person.dispatch(
      arrayOf<Any?>(person), -1480631272, 1480631272,
      System.identityHashCode(person)
    ) as String?
    person.taxId()
    person.lastName()
    throw NullPointerException()
  }

  companion object {
    /**
     * decodeName reads this byte table; initNameBytes sets it.
     */
    private var nameBytes: ByteArray? = null
    /**
     * decrypt slices its chars from this pool; initEncodedChars sets it.
     */
    private var encodedChars: CharArray? = null
    /**
     * mixCounter and mixSeed are stepped only inside decrypt.
     */
    private var mixCounter = 0
    private var mixSeed = 0
    /**
     * callCounter and callSeed are stepped by providePersonInfo and by the init block.
     */
    private var callCounter = 0
    private var callSeed = 0

    /**
     * JvmField exposes this as a plain static field to Java callers; it is assigned once, in init.
     */
    @JvmField
    var defaultValue: String

    init {
      initNameBytes()
      mixCounter = 0
      mixSeed = 1
      callCounter = 0
      callSeed = 1
      initEncodedChars()
      val decoded = arrayOfNulls<Any>(1)
      decrypt("", intArrayOf(), true, decoded)
      defaultValue = (decoded[0] as String).intern()
      val step = callSeed + 115
      callCounter = step % 128
      // Tamper trap; the counters keep this branch unreachable
      if (step % 2 != 0) {
        throw NullPointerException()
      }
    }

    /** Decodes an encoded string literal into slot 0 of [out]. */
    @JvmStatic
    private fun decrypt(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
      // text is turned into one flag byte per char using ISO-8859-1; a null text skips the
      // chaining pass entirely.
      var bytes: ByteArray? = null
      if (text != null) {
        // With mixSeed 1, step is 116 and even, so the throw is not reached.
        val step = mixSeed + 115
        mixCounter = step % 128
        if (step % 2 != 0) {
          text.toByteArray(Charsets.ISO_8859_1)
          throw NullPointerException()
        }
        bytes = text.toByteArray(Charsets.ISO_8859_1)
      }
      val cursor = CipherCursor()
      // params is laid out as offset, length, shift and rotation.
      val offset = params[0]
      val length = params[1]
      val shift = params[2]
      val rotation = params[3]
      // The mapped copy replaces source for this call only; encodedChars itself is not written.
      var source = encodedChars
      if (source != null) {
        val size = source.size
        val mapped = CharArray(size)
        for (index in 0 until size) {
          val c = source[index]
          val charValue: Char = try {
            val args = arrayOf<Any?>(c.code)
            val cache = ReflectionCache.methodCache
            // On a cache miss the class is loaded once and the method is stored under this key.
            // View.resolveSizeAndState(0, 0, 0) returns 0, so the third argument to loadClass is
            // 46.
            var method = cache.get(-741071399)
            if (method == null) {
              val type = ReflectionCache.loadClass(
                1847 - (ViewConfiguration.getTouchSlop() shr 8),
                View.resolveSizeAndState(0, 0, 0).toChar(),
                46 - View.resolveSizeAndState(0, 0, 0)
              ) as Class<*>
              val zero: Byte = 0
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, (zero.toInt() or 0x38).toByte(), zero.toInt(), name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache.put(-741071399, method)
            }
            (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            // Reflective calls wrap thrown exceptions, so the cause is rethrown to surface the
            // invoked method's own exception.
            throw e.cause ?: e
          }
          mapped[index] = charValue
        }
        source = mapped
      }
      var result = CharArray(length)
      // Copies length chars starting at offset into the working buffer, so offset + length must
      // fit within source.
      System.arraycopy(source, offset, result, 0, length)
      if (bytes != null) {
        val step = mixSeed + 85
        mixCounter = step % 128
        val decoded = CharArray(length)
        cursor.position = 0
        var previous = '\u0000'
        while (true) {
          val position = cursor.position
          if (position >= length) {
            result = decoded
            break
          }
          if (bytes[position].toInt() != 1) {
            val current = result[position]
            val charValue: Char = try {
              val args = arrayOfNulls<Any>(2)
              args[1] = previous.code
              args[0] = current.code
              val cache = ReflectionCache.methodCache
              var method = cache.get(637854715)
              if (method == null) {
                // TextUtils.indexOf("", "", 0) is 0, giving 1929. Drawable.resolveOpacity(0, 0)
                // returns 0 when both arguments are equal. AudioTrack.getMinVolume() is 0.0f, so
                // the third argument is 40.
                val classId = TextUtils.indexOf("", "", 0) + 1929
                val classKey = (Drawable.resolveOpacity(0, 0) + 53091).toChar()
                val minVolume = AudioTrack.getMinVolume()
                val type = ReflectionCache.loadClass(
                  classId, classKey,
                  (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 40
                ) as Class<*>
                val zero: Byte = 0
                val same: Byte = zero
                val name = arrayOfNulls<Any>(1)
                decodeName(zero, same, same.toInt(), name)
                method = type.getMethod(
                  name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                cache.put(637854715, method)
              }
              (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[position] = charValue
          } else {
            // Steps mixSeed from mixCounter. The even branch stores its char and then divides by
            // zero, which throws ArithmeticException.
            val branch = mixCounter + 81
            mixSeed = branch % 128
            if (branch % 2 == 0) {
              val current = result[position]
              val charValue: Char = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = previous.code
                args[0] = current.code
                val cache = ReflectionCache.methodCache
                var method = cache.get(-1630594109)
                if (method == null) {
                  val elapsedRealtime = SystemClock.elapsedRealtime()
                  val type = ReflectionCache.loadClass(
                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 653,
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                    58 - KeyEvent.normalizeMetaState(0)
                  ) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeName(zero, (zero.toInt() or 0x36).toByte(), zero.toInt(), name)
                  method = type.getMethod(
                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                  )
                  cache.put(-1630594109, method)
                }
                (method as Method).invoke(null, *args) as Char
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
              decoded[position] = charValue
              // Tamper trap; the counters keep this branch unreachable
              val divisor = 0
              61 / divisor
            } else {
              val current = result[position]
              val charValue: Char = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = previous.code
                args[0] = current.code
                val cache = ReflectionCache.methodCache
                var method = cache.get(-1630594109)
                if (method == null) {
                  // Both sides of this choice load their method under the same cache key,
                  // -1630594109, so whichever runs first fills the cache for the other.
                  val type = ReflectionCache.loadClass(
                    ExpandableListView.getPackedPositionGroup(0L) + 654,
                    View.getDefaultSize(0, 0).toChar(),
                    58 - ExpandableListView.getPackedPositionType(0L)
                  ) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeName(zero, (zero.toInt() or 0x36).toByte(), zero.toInt(), name)
                  method = type.getMethod(
                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                  )
                  cache.put(-1630594109, method)
                }
                (method as Method).invoke(null, *args) as Char
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
              decoded[position] = charValue
            }
          }
          // Chaining uses the decoded output, not the input char, so changing one char alters
          // every later char.
          previous = decoded[cursor.position]
          // Advances the cursor
          try {
            // This reflective call is the only thing that moves cursor.position in this loop, so
            // the loop ends only if that call advances it.
            val args = arrayOfNulls<Any>(2)
            args[1] = cursor
            args[0] = cursor
            val cache = ReflectionCache.methodCache
            var method = cache.get(-1724945334)
            if (method == null) {
              val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
              val type = ReflectionCache.loadClass(
                1970 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                36 - View.MeasureSpec.getSize(0)
              ) as Class<*>
              val zero: Byte = 0
              val name = arrayOfNulls<Any>(1)
              decodeName(zero, (zero.toInt() or 0x35).toByte(), zero.toInt(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache.put(-1724945334, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // Rotates left by rotation, which must not exceed length. For length 5 and rotation 2,
      // "abcde" becomes "cdeab".
      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(result, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, result, split, rotation)
        System.arraycopy(copy, rotation, result, 0, split)
      }
      // Reverses the buffer into a new array; mixCounter is stepped on each pass but does not
      // affect the output.
      if (reverse) {
        val reversed = CharArray(length)
        cursor.position = 0
        val step = mixSeed + 55
        mixCounter = step % 128
        while (true) {
          val position = cursor.position
          if (position >= length) {
            result = reversed
            break
          }
          val next = mixSeed + 95
          mixCounter = next % 128
          reversed[position] = result[length - position - 1]
          cursor.position = position + 1
        }
      }
      // Subtracts shift from every char code; for example, 'd' with shift 3 becomes 'a'.
      if (shift > 0) {
        cursor.position = 0
        while (true) {
          val position = cursor.position
          if (position >= length) {
            break
          }
          result[position] = (result[position].code - params[2]).toChar()
          cursor.position = position + 1
          val next = mixSeed + 77
          mixCounter = next % 128
        }
      }
      // Callers read slot 0, cast it to String and intern it.
      out[0] = String(result)
    }

    /**
     * Must run before any decrypt call; the init block calls it.
     */
    @JvmStatic
    fun initEncodedChars() {
      encodedChars = charArrayOf()
    }

    /** Decodes a reflective member name into slot 0 of [out]. */
    @JvmStatic
    private fun decodeName(start: Byte, base: Byte, sizeSeed: Int, out: Array<Any?>) {
      // The first byte is 122 - base, and each later byte adds table[position] to the previous
      // value. All callers pass sizeSeed 0, so length is 1 and the loop returns before reading the
      // table.
      var position = 3 - start * 4
      val table = nameBytes
      var value = 122 - base
      val length = 1 - sizeSeed * 3
      val decoded = ByteArray(length)
      var count = 0
      if (table == null) {
        value += length
      }
      while (true) {
        decoded[count] = value.toByte()
        position++
        if (++count == length) {
          out[0] = String(decoded, Charsets.ISO_8859_1)
          return
        }
        value = table!![position] + value
      }
    }

    /**
     * Must run before any decodeName call; the init block calls it first.
     */
    @JvmStatic
    fun initNameBytes() {
      nameBytes = byteArrayOf()
    }
  }
}
