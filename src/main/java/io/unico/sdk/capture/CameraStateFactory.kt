/*
 * Builds a LocatedServiceHolder on each invoke by decoding a service name, looking it up in
 * ServiceLocator as a LocatedService and wrapping the result, or throwing NotImplementedError with
 * a decoded message when the lookup returns null. Decoding goes character by character through two
 * methods found by reflection, cached in ReflectionCache.methodCache and named by decodeName from
 * lookupBytes and lookupSeed. The init block must set lookupBytes, lookupSeed and cipherKey before
 * any decoding runs. The counters are shared mutable state: each update is taken mod 128, and its
 * parity picks a branch.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object CameraStateFactory : () -> LocatedServiceHolder {
   /**
    * decodeName walks this table, and initLookup must assign it before a decode reads past the
    * first character.
    */
   private var lookupBytes: ByteArray? = null
   private var lookupSeed: Int = 0
   /**
    * decrypt mixes this key into every decoded value, so resetCipherKey has to run before decrypt.
    */
   private var cipherKey: Long = 0L

   // Branch counters; the parity of each update selects the path that is taken.
   private var cipherCounter: Int = 0
   private var cipherCounterMod: Int = 1
   private var invokeCounter: Int = 0
   private var invokeCounterMod: Int = 1

   init {
      // Runs before resetCipherKey and the counter update, so the lookup fields are ready for the
      // first decode; invokeCounter ends up as (1 + 35) % 128 = 36.
      initLookup()
      resetCipherKey()
      val next = invokeCounterMod + 35
      invokeCounter = next % 128
   }

   override fun invoke(): LocatedServiceHolder {
      val first = invokeCounter + 93
      invokeCounterMod = first % 128
      val holder = create()
      val second = invokeCounter + 15
      invokeCounterMod = second % 128
      // invokeCounter stays 36 in this code, so second is 51, which is odd, and the holder is
      // returned.
      if (second % 2 != 0) {
         return holder
      }
      throw NullPointerException()
   }

   // Resolves the registered service by its decoded name, failing when nothing is registered.
   fun create(): LocatedServiceHolder {
      val lookupName = arrayOfNulls<Any>(1)
      decrypt("", 5471 - (ViewConfiguration.getScrollBarSize() shr 8), lookupName)
      val name = (lookupName[0] as String).intern()
      // A null result goes to the error below, whose message is the simple class name followed by
      // a second decoded string.
      val service = ServiceLocator.lookup(LocatedService::class, name)
      if (service != null) {
         return LocatedServiceHolder(service as LocatedService)
      }
      val simpleName = LocatedService::class.simpleName
      val message = arrayOfNulls<Any>(1)
      decrypt("", Color.red(0) + 39313, message)
      throw NotImplementedError(simpleName + (message[0] as String).intern())
   }

   @JvmStatic
   fun resetCipherKey() {
      cipherKey = 2971487087932843484L
   }

   @JvmStatic
   fun initLookup() {
      lookupBytes = byteArrayOf()
      lookupSeed = 43
   }

   // Decodes an obfuscated string through reflectively resolved cipher steps.
   private fun decrypt(encoded: String, key: Int, out: Array<Any?>) {
      // Two passes are made: the first turns each char into a Long through transformChar and a
      // cipherKey mix, and the second narrows each Long back to a Char.
      val chars = encoded.toCharArray()
      val state = CipherState()
      state.key = key
      val length = chars.size
      val values = LongArray(length)
      state.index = 0
      while (state.index < chars.size) {
         val position = state.index
         val counter = cipherCounter + 25
         cipherCounterMod = counter % 128
         // cipherCounter stays 0, so counter is always 25, which is odd, and the else branch runs
         // for every character.
         if (counter % 2 == 0) {
            val transformed = transformChar(chars[position], state) {
               ReflectionCache.loadClass(2064 - Color.alpha(0),
                     (TextUtils.lastIndexOf("", '0', 0, 0) + 12643).toChar(),
                     compareToZero(AudioTrack.getMinVolume()) + 92)
            }
            values[position] = transformed + cipherKey / -9052642393220693108L
            advanceIndex(state) {
               ReflectionCache.loadClass(SystemClock.uptimeMillis().sign + 1032,
                     (35043 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                     60 - (ViewConfiguration.getEdgeSlop() shr 16))
            }
         } else {
            val transformed = transformChar(chars[position], state) {
               ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16779280,
                     (ExpandableListView.getPackedPositionForGroup(0).sign + 12642).toChar(),
                     92 - (Process.myTid() shr 22))
            }
            values[position] = transformed xor (cipherKey xor 0x825e8db4d170438cUL.toLong())
            advanceIndex(state) {
               ReflectionCache.loadClass(1032 - TextUtils.lastIndexOf("", '0'),
                     (35043 - Color.alpha(0)).toChar(),
                     60 - (ViewConfiguration.getFadingEdgeLength() shr 16))
            }
         }
      }

      val result = CharArray(length)
      state.index = 0
      while (state.index < chars.size) {
         val position = state.index
         val counter = cipherCounter + 33
         cipherCounterMod = counter % 128
         // Going through toInt and then toChar keeps only the low 16 bits of each value.
         result[position] = values[position].toInt().toChar()
         // counter is 33 here, which is odd, so the throw is skipped.
         if (counter % 2 == 0) {
            advanceIndex(state) {
               ReflectionCache.loadClass((Process.myTid() shr 22) + 1033,
                     (35043 - compareToZero(TypedValue.complexToFraction(0, 0.0f, 0.0f))).toChar(),
                     (ViewConfiguration.getTapTimeout() shr 16) + 60)
            }
            throw NullPointerException()
         }
         advanceIndex(state) {
            ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 1033,
                  (35043 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                  ViewConfiguration.getZoomControlsTimeout().sign + 59)
         }
      }
      out[0] = String(result)
   }

   /**
    * The method is resolved once and cached under a fixed key, and classLoader is called only on a
    * cache miss.
    */
   private fun transformChar(symbol: Char, state: CipherState, classLoader: () -> Any): Long {
      try {
         val args = arrayOf<Any?>(symbol.code, state, state)
         val cache = ReflectionCache.methodCache
         var method = cache[-36932451]
         if (method == null) {
            val type = classLoader() as Class<*>
            // With lookupSeed at 43, seed is 43 and 5 = 1, negated is -1 and count is 0, so
            // decodeName returns a one-character name without indexing lookupBytes.
            val seed = (lookupSeed and 5).toByte()
            val negated = (-seed).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(seed, negated.toShort(), (negated + 1).toByte().toInt(), name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
            cache[-36932451] = method
         }
         return (method as Method).invoke(null, *args) as Long
      } catch (e: Throwable) {
         // Reflection wraps a thrown exception in InvocationTargetException, and rethrowing its
         // cause surfaces the original exception.
         throw e.cause ?: e
      }
   }

   /**
    * Neither loop in decrypt changes state.index itself, so those loops end only if the invoked
    * method moves it forward.
    */
   private fun advanceIndex(state: CipherState, classLoader: () -> Any) {
      try {
         val args = arrayOf<Any?>(state, state)
         val cache = ReflectionCache.methodCache
         var method = cache[-682507279]
         if (method == null) {
            val type = classLoader() as Class<*>
            // seed 0 gives negated -1 and count 0, which again yields a one-character name.
            val seed: Byte = 0
            val negated = (seed - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(seed, negated.toShort(), (negated + 1).toByte().toInt(), name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[-682507279] = method
         }
         (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
         throw e.cause ?: e
      }
   }

   private fun compareToZero(value: Float): Int {
      // NaN fails both comparisons and returns -1.
      return if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
   }

   private fun decodeSlice(seed: Byte, offset: Short, count: Int, out: Array<Any?>) {
      // Forwards all arguments to decodeName unchanged.
      decodeName(seed, offset, count, out)
   }

   private fun decodeName(seed: Byte, offset: Short, count: Int, out: Array<Any?>) {
      // Output length is count * 2 + 1. The first byte is seed + 114, or last minus that when
      // lookupBytes is null. Each later byte subtracts lookupBytes[offset + 5], then [offset + 6],
      // and so on.
      var index = offset + 4
      var value = seed + 114
      val length = count * 2 + 1
      val bytes = lookupBytes
      val decoded = ByteArray(length)
      var position = -1
      val last = length - 1
      if (bytes == null) {
         value = -value + last
      }

      while (true) {
         position++
         index++
         decoded[position] = value.toByte()
         // With count 0, last is 0, so the method returns on the first pass before bytes is
         // dereferenced.
         if (position == last) {
            out[0] = String(decoded, Charsets.ISO_8859_1)
            return
         }
         value = -bytes!![index] + value
      }
   }
}
