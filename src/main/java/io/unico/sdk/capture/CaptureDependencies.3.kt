package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object CaptureDependencies {
   private var nameBytes: ByteArray? = null
   private var nameSeed: Int = 0
   private var cipherKey: IntArray? = null
   private var cipherCounterA = 0
   private var cipherCounterB = 1
   private var lookupCounter = 0
   private var resultCounter = 1

   init {
      initNameBytes()
      resetCipherKey()
      val step = lookupCounter + 25
      resultCounter = step % 128
      if (step % 2 == 0) {
         throw ArithmeticException("/ by zero")
      }
   }

   @JvmStatic
   fun getStore(): CaptureStore? {
      val start = resultCounter + 77
      lookupCounter = start % 128
      val branch = if (start % 2 != 0) 96 else 95
      var store: CaptureStore? = null
      val resolved: CaptureStore = try {
         if (branch == 96) {
            ServiceRegistry.resolve(CaptureStore::class)
            throw NullPointerException()
         }
         val instance = ServiceRegistry.resolve(CaptureStore::class)
         if (instance == null) {
            val simpleName = CaptureStore::class.simpleName
            val encrypted = intArrayOf()
            val length = 28 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val decrypted = arrayOfNulls<Any>(1)
            decryptString(encrypted, length, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
         }
         instance as CaptureStore
      } catch (e: Throwable) {
         return store
      }
      val next = resultCounter + 41
      val mixed = next % 128
      lookupCounter = mixed
      val step = mixed + 23
      resultCounter = step % 128
      try {
         if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
         }
         store = resolved
      } catch (e: Throwable) {
      }
      return store
   }

   /**
    * Decrypts a Feistel-encoded string of [length] characters into out[0].
    */
   private fun decryptString(encrypted: IntArray, length: Int, out: Array<Any?>) {
      val state = FeistelState()
      val block = CharArray(4)
      val decrypted = CharArray(encrypted.size * 2)
      var key = cipherKey
      if (key != null) {
         val transformed = IntArray(key.size)
         for (i in key.indices) {
            val value = key[i]
            transformed[i] = try {
               var method: Any? = ReflectionCache.methodCache[-420434226]
               if (method == null) {
                  val owner = ReflectionCache.loadClass(
                     2999 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                     (59854 - TextUtils.indexOf("", '0', 0)).toChar(),
                     Color.green(0) + 45
                  ) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeMethodName(zero.toShort(), zero, zero.toInt(), name)
                  method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                  ReflectionCache.methodCache[-420434226] = method
               }
               (method as Method).invoke(null, value) as Int
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         }
         key = transformed
      }
      val keyLength = key!!.size
      val roundKey = IntArray(keyLength)
      var sourceKey = cipherKey
      if (sourceKey != null) {
         val step = cipherCounterB + 31
         cipherCounterA = step % 128
         val sourceLength = sourceKey.size
         val transformed = IntArray(sourceLength)
         for (i in 0 until sourceLength) {
            val next = cipherCounterA + 43
            cipherCounterB = next % 128
            val value = sourceKey[i]
            transformed[i] = try {
               var method: Any? = ReflectionCache.methodCache[-420434226]
               if (method == null) {
                  val owner = ReflectionCache.loadClass(
                     (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2999,
                     (59855 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                     45 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                  ) as Class<*>
                  val zero: Byte = 0
                  val name = arrayOfNulls<Any>(1)
                  decodeMethodName(zero.toShort(), zero, zero.toInt(), name)
                  method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                  ReflectionCache.methodCache[-420434226] = method
               }
               (method as Method).invoke(null, value) as Int
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         }
         sourceKey = transformed
      }
      System.arraycopy(sourceKey, 0, roundKey, 0, keyLength)
      state.index = 0
      while (state.index < encrypted.size) {
         val index = state.index
         val word = encrypted[index]
         val c0 = (word shr 16).toChar()
         block[0] = c0
         val c1 = word.toChar()
         block[1] = c1
         val c2 = (encrypted[index + 1] shr 16).toChar()
         block[2] = c2
         val c3 = encrypted[index + 1].toChar()
         block[3] = c3
         state.left = (c0.code shl 16) + c1.code
         state.right = (c2.code shl 16) + c3.code
         FeistelState.reverseKey(roundKey)
         val roundStep = cipherCounterA + 91
         cipherCounterB = roundStep % 128
         for (round in 0 until 16) {
            val tick = cipherCounterB + 15
            cipherCounterA = tick % 128
            state.left = state.left xor roundKey[round]
            val mixed = FeistelState.roundFunction(state.left)
            val result = try {
               var method: Any? = ReflectionCache.methodCache[-1131739624]
               if (method == null) {
                  method = (ReflectionCache.loadClass(
                     ExpandableListView.getPackedPositionChild(0L) + 143,
                     (Process.getGidForName("") + 1).toChar(),
                     43 - TextUtils.indexOf("", '0', 0, 0)
                  ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                  ReflectionCache.methodCache[-1131739624] = method
               }
               (method as Method).invoke(null, state, mixed, state, state) as Int
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
            state.left = state.right
            state.right = result
         }
         val left = state.left
         val right = state.right
         val newRight = left xor roundKey[16]
         state.right = newRight
         val newLeft = right xor roundKey[17]
         state.left = newLeft
         block[0] = (newLeft ushr 16).toChar()
         block[1] = newLeft.toChar()
         block[2] = (newRight ushr 16).toChar()
         block[3] = newRight.toChar()
         FeistelState.reverseKey(roundKey)
         val offset = state.index
         decrypted[offset * 2] = block[0]
         decrypted[offset * 2 + 1] = block[1]
         decrypted[offset * 2 + 2] = block[2]
         decrypted[offset * 2 + 3] = block[3]
         try {
            var method: Any? = ReflectionCache.methodCache[257699308]
            if (method == null) {
               method = (ReflectionCache.loadClass(
                  TextUtils.getOffsetBefore("", 0) + 72,
                  (52498 - KeyEvent.normalizeMetaState(0)).toChar(),
                  33 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
               ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
               ReflectionCache.methodCache[257699308] = method
            }
            (method as Method).invoke(null, state, state)
         } catch (e: Throwable) {
            throw e.cause ?: e
         }
      }
      out[0] = String(decrypted, 0, length)
   }

   @JvmStatic
   fun resetCipherKey() {
      this.cipherKey = IntArray(0)
   }

   @JvmStatic
   fun getOptions(): CaptureOptions? {
      var options: CaptureOptions? = null
      run lookup@{
         val instance = try {
            val resolved = ServiceRegistry.resolve(CaptureOptions::class)
            if (resolved == null) {
               val simpleName = CaptureOptions::class.simpleName
               val encrypted = intArrayOf()
               val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
               val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28
               val decrypted = arrayOfNulls<Any>(1)
               decryptString(encrypted, length, decrypted)
               throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
            }
            resolved
         } catch (e: Throwable) {
            return@lookup
         }
         val step = resultCounter + 109
         var mixed = step % 128
         lookupCounter = mixed
         val parity = step % 2
         try {
            if (parity != 0) {
               throw NullPointerException()
            }
            options = instance as CaptureOptions
         } catch (e: Throwable) {
            return@lookup
         }
         mixed += 33
         resultCounter = mixed % 128
      }
      val next = lookupCounter + 123
      resultCounter = next % 128
      if (next % 2 != 0) {
         return options
      }
      throw ArithmeticException("/ by zero")
   }

   @JvmStatic
   fun getController(): CaptureController? {
      var controller: CaptureController? = null
      try {
         val instance = ServiceRegistry.resolve(CaptureController::class)
         if (instance == null) {
            val simpleName = CaptureController::class.simpleName
            val encrypted = intArrayOf()
            val length = 27 - TextUtils.lastIndexOf("", '0', 0, 0)
            val decrypted = arrayOfNulls<Any>(1)
            decryptString(encrypted, length, decrypted)
            throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
         }
         controller = instance as CaptureController
      } catch (e: Throwable) {
         val next = resultCounter + 81
         lookupCounter = next % 128
         return controller
      }
      val step = lookupCounter + 63
      resultCounter = step % 128
      val next = resultCounter + 81
      lookupCounter = next % 128
      return controller
   }

   private fun decodeMethodName(seed: Short, offset: Byte, count: Int, out: Array<Any?>) {
      var value = 104 - offset * 2
      val size = count * 2 + 1
      var position = 3 - seed * 3
      val source = nameBytes
      val decoded = ByteArray(size)
      val last = size - 1
      if (source == null) {
         value = -position + last
      }
      var written = 0
      while (true) {
         position++
         decoded[written] = value.toByte()
         if (written == last) {
            out[0] = String(decoded, Charsets.ISO_8859_1)
            return
         }
         written++
         value = -source!![position] + value
      }
   }

   @JvmStatic
   fun initNameBytes() {
      this.nameBytes = byteArrayOf()
      this.nameSeed = 237
   }
}
