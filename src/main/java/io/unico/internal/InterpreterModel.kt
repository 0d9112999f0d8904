/*
 * Starts loading a TensorFlow Lite Interpreter on a background single-thread executor as soon as a
 * model is constructed, and hands callers the pending Future. Loading passes the model name plus a
 * run-time decoded suffix to NativeLibWrapper.decryptAsset. On failure it logs the message and
 * stack trace through SdkLogger and yields null; on success it calls onInterpreterLoaded first.
 * Strings are produced by decryptString, a 16-round Feistel routine over pairs of 32-bit halves,
 * whose helper methods are looked up by reflection and cached under integer ids. Shared counters
 * in the companion are updated along the way and pick between branches.
 */
package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as ClassLoaderCache
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.NativeLibWrapper
import org.tensorflow.lite.Interpreter
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

abstract class InterpreterModel<I, O> {
  // The interpreter is loaded in the background as soon as the model is created
  private var interpreterFuture: Future<Interpreter?> =
    Executors.newSingleThreadExecutor().submit(Callable { loadInterpreter(this) })

  abstract fun getModelName(): String

  abstract fun process(input: Any?): Any?

  fun getInterpreter(): Future<Interpreter?> {
    // The Future handed out is the one created at construction; whether this call returns it
    // depends on the parity of the counter sum computed here.
    val first = analysesIndex + 81
    mediaIndex = first % 128
    val future = interpreterFuture
    val second = mediaIndex + 73
    analysesIndex = second % 128
    if (second % 2 == 0) {
      return future
    }
    throw NullPointerException()
  }

  // Called after the interpreter has been loaded; subclasses may override it
  open fun onInterpreterLoaded(interpreter: Interpreter) {
    // The default only advances the shared counters. Overrides are called on the loader thread,
    // before the Future completes.
    val first = mediaIndex + 19
    analysesIndex = first % 128
    val second = mediaIndex + 125
    analysesIndex = second % 128
  }

  companion object {
    /**
     * keyBytes feeds decodeString and keyWords supplies decryptString's round keys; the init block
     * sets both to empty arrays.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    // Counters driving the branch checks throughout this class
    private var slotB: Int = 0
    private var slotA: Int = 1
    private var analysesIndex: Int = 0
    private var mediaIndex: Int = 1
    private var keyWords: IntArray? = null

    /**
     * initKeys runs before the counters are reset, so the counters always start at 0 and 1 here.
     */
    init {
      initKeys()
      slotB = 0
      slotA = 1
      analysesIndex = 0
      mediaIndex = 1
      keyWords = intArrayOf()
    }

    @JvmStatic
    fun initKeys() {
      keyBytes = byteArrayOf()
      keySeed = 244
    }

    private fun loadInterpreter(model: InterpreterModel<*, *>): Interpreter? {
      // runCatching collects any Throwable from the name lookup, the string decoding or
      // decryptAsset, so these failures become a logged error and a null result.
      val result = runCatching {
        val modelName = model.getModelName()
        val keys = intArrayOf(1787168097, -1961315914)
        // Color.blue(0) is 0, so count is 4 and the decoded string is cut to its first four chars.
        val count = 4 - Color.blue(0)
        val out = arrayOfNulls<Any>(1)
        decryptString(keys, count, out)
        NativeLibWrapper.decryptAsset(modelName + (out[0] as String).intern())
      }
      val error = result.exceptionOrNull()
      if (error != null) {
        val keys = intArrayOf()
        // The shift leaves 0 for any timeout under 65536, giving a length of 13.
        val count = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 13
        val out = arrayOfNulls<Any>(1)
        decryptString(keys, count, out)
        val tag = (out[0] as String).intern()
        var msg = error.message
        // A null message is logged as an empty string, so the log text still starts with the
        // newline before the stack trace.
        if (msg == null) {
          val step = analysesIndex + 25
          mediaIndex = step % 128
          msg = ""
        }
        val builder = StringBuilder().append(msg).append('\n')
        val stacktrace = error.stackTrace
        val keys1 = intArrayOf(601784614, 1053885821)
        // normalizeMetaState(0) yields 0, so the frame separator is a single decoded char.
        val count1 = 1 - KeyEvent.normalizeMetaState(0)
        val out1 = arrayOfNulls<Any>(1)
        decryptString(keys1, count1, out1)
        SdkLogger.logError(tag, builder.append(stacktrace.joinToString((out1[0] as String).intern())).toString())
      }
      // The hook runs before this method returns, so anyone waiting on the Future sees the
      // interpreter only after onInterpreterLoaded has finished.
      if (result.isSuccess) {
        val step = mediaIndex + 15
        analysesIndex = step % 128
        if (step % 2 == 0) {
          model.onInterpreterLoaded(result.getOrThrow())
        } else {
          model.onInterpreterLoaded(result.getOrThrow())
          throw ArithmeticException("/ by zero")
        }
      }
      return if (result.isFailure) {
        val step = analysesIndex + 7
        mediaIndex = step % 128
        null
      } else {
        val step = analysesIndex + 83
        mediaIndex = step % 128
        result.getOrNull()
      }
    }

    // Decodes an encoded string block by block with the key words
    @JvmStatic
    private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
      val state = CipherState()
      val block = CharArray(4)
      val chars = CharArray(data.size * 2)
      // When present, each key word passes through a reflected int-to-int method. Indices up to 17
      // are read per block: 16 rounds plus two final whitening words.
      var keys = keyWords
      if (keys != null) {
        val step = slotB + 5
        slotA = step % 128
        val size = keys.size
        val decoded = IntArray(size)
        for (i in 0 until size) {
          val value = keys[i]
          decoded[i] = try {
            val cache = ClassLoaderCache.cache
            var method = cache[1923097960]
            if (method == null) {
              method = (ClassLoaderCache.loadClass(
                ((ViewConfiguration.getTapTimeout() shr 16) + 36526).toChar(),
                (ViewConfiguration.getLongPressTimeout() shr 16) + 100,
                AndroidCharacter.getMirror('0').code - 14
              ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
              cache[1923097960] = method
            }
            (method as Method).invoke(null, value) as Int
          } catch (e: Throwable) {
            // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing its
            // cause surfaces the original error.
            throw e.cause ?: e
          }
        }
        keys = decoded
      }
      val size = keys!!.size
      val roundKeys = IntArray(size)
      var source = keyWords
      if (source != null) {
        val sourceSize = source.size
        val decoded = IntArray(sourceSize)
        for (i in 0 until sourceSize) {
          val value = source[i]
          decoded[i] = try {
            val cache = ClassLoaderCache.cache
            var method = cache[1923097960]
            if (method == null) {
              method = (ClassLoaderCache.loadClass(
                (36526 - KeyEvent.keyCodeFromString("")).toChar(),
                100 - Color.blue(0),
                View.resolveSizeAndState(0, 0, 0) + 34
              ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
              cache[1923097960] = method
            }
            (method as Method).invoke(null, value) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        source = decoded
      }
      // Copying into roundKeys keeps keyWords out of the per-block toggleKeyOrder calls.
      System.arraycopy(source!!, 0, roundKeys, 0, size)
      state.index = 0
      while (state.index < data.size) {
        val step = slotB + 117
        slotA = step % 128
        val position = state.index
        val word = data[position]
        // Each int splits into its high and low 16 bits as chars, which are rejoined into left and
        // right; an int 0x00010002 gives chars with codes 1 and 2 and reassembles to 0x00010002.
        block[0] = (word shr 16).toChar()
        block[1] = word.toChar()
        block[2] = (data[position + 1] shr 16).toChar()
        block[3] = data[position + 1].toChar()
        state.left = (block[0].code shl 16) + block[1].code
        state.right = (block[2].code shl 16) + block[3].code
        CipherState.toggleKeyOrder(roundKeys)
        // Each round XORs left with a round key, passes it through CipherState.mix and then a
        // reflected function of the state and the mixed value, and swaps halves: left takes the
        // old right and right takes the result.
        for (round in 0 until 16) {
          val roundStep = slotA + 85
          slotB = roundStep % 128
          state.left = state.left xor roundKeys[round]
          val mixed = CipherState.mix(state.left)
          val next = try {
            val cache = ClassLoaderCache.cache
            var method = cache[1053420058]
            if (method == null) {
              // The class coordinates come from platform calls. The Method is stored in the cache
              // under a fixed id, so later rounds skip the lookup.
              val first = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
              val minVolume = AudioTrack.getMinVolume()
              val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
              val owner = ClassLoaderCache.loadClass(first, 771 - volumeSign, TextUtils.indexOf("", '0') + 53) as Class<*>
              val zero: Byte = 0
              val minusOne = (zero - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeString(zero.toInt(), minusOne, (minusOne + 1).toByte().toInt(), name)
              method = owner.getMethod(
                name[0] as String,
                Any::class.java,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              cache[1053420058] = method
            }
            (method as Method).invoke(null, state, mixed, state, state) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          state.left = state.right
          state.right = next
        }
        val left = state.left
        val right = state.right
        // After the last round the halves are swapped back and XORed with keys 16 and 17, and
        // toggleKeyOrder is applied again before the next block.
        val newRight = left xor roundKeys[16]
        state.right = newRight
        val newLeft = right xor roundKeys[17]
        state.left = newLeft
        block[0] = (newLeft ushr 16).toChar()
        block[1] = newLeft.toChar()
        block[2] = (newRight ushr 16).toChar()
        block[3] = newRight.toChar()
        CipherState.toggleKeyOrder(roundKeys)
        val index = state.index
        // The chars land at twice the block's int index, so the block starting at data[2] fills
        // chars 4 to 7.
        chars[index * 2] = block[0]
        chars[index * 2 + 1] = block[1]
        chars[index * 2 + 2] = block[2]
        chars[index * 2 + 3] = block[3]
        try {
          val cache = ClassLoaderCache.cache
          var method = cache[963877930]
          if (method == null) {
            val first = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
            val keyCode = KeyEvent.keyCodeFromString("")
            val threadTime = SystemClock.currentThreadTimeMillis()
            val timeSign = if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1
            method = (ClassLoaderCache.loadClass(first, keyCode, 34 - timeSign) as Class<*>)
              .getMethod("", Any::class.java, Any::class.java)
            cache[963877930] = method
          }
          (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // A length below data.size * 2 drops trailing chars, while a larger one throws
      // StringIndexOutOfBoundsException.
      out[0] = String(chars, 0, length)
    }

    /**
     * Builds 1 - 3 * third bytes. It starts from 65 - 2 * first and subtracts successive keyBytes
     * entries read from index second + 5 onward, and ISO-8859-1 maps each byte to one char.
     */
    @JvmStatic
    private fun decodeString(first: Int, second: Byte, third: Int, out: Array<Any?>) {
      val bytes = keyBytes
      var value = 65 - first * 2
      val size = 1 - third * 3
      var position = second + 4
      val result = ByteArray(size)
      var index: Int
      if (bytes == null) {
        value += -size
        index = 0
      } else {
        index = 0
      }
      while (true) {
        val next = index + 1
        position++
        result[index] = value.toByte()
        if (next == size) {
          // Every byte becomes one char with a zero high byte
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        value += -bytes!![position]
        index = next
      }
    }
  }
}
