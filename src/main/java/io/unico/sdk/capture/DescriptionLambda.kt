/*
 * Supplies a Description wrapped around whatever DescriptionSource the ServiceLocator resolves,
 * and throws NotImplementedError with a decoded message when none is registered. The init block
 * fills the byte table and sets the key before anything can decode. decodeString produces that
 * message: it prepares the characters with CipherState, then rewrites each one through two helper
 * methods that are looked up reflectively and kept in ClassRegistry.methodCache under fixed
 * integer keys. decodeBytes supplies one of those method names from the byte table.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

internal object DescriptionLambda : () -> Description {
  // Same bit pattern as 0x9e339bfded3e5b77.
  private const val KEY_MASK = -0x61cc640212c1a489L

  private var code: ByteArray? = null
  private var registeredServices: Int = 0
  private var cipherKey = 0L
  private var decodeScratch = 0
  private var decodeState = 0
  private var invokeState = 0
  private var initState = 0

  init {
    initEncodedData()
    decodeScratch = 0
    decodeState = 1
    invokeState = 0
    initState = 1
    resetKey()
    // With initState set to 1 just above, invokeState becomes (1 + 125) % 128 = 126.
    invokeState = (initState + 125) % 128
  }

  override fun invoke(): Description {
    // invokeState is only written in init, so counter is 126 + 55 = 181. That value is odd, so the
    // description is returned, and initState becomes 53.
    val counter = invokeState + 55
    initState = counter % 128
    if (counter % 2 != 0) {
      return createDescription()
    }
    createDescription()
    throw NullPointerException()
  }

  fun createDescription(): Description {
    val description = ServiceLocator.resolve(DescriptionSource::class)
    if (description != null) {
      return Description(description as DescriptionSource)
    }
    val simpleName = DescriptionSource::class.simpleName
    // compareTo gives 1 for a positive elapsed time, which makes offset 0.
    val offset = SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1
    throw NotImplementedError(simpleName + decodeString("", offset).intern())
  }

  fun resetKey() {
    cipherKey = 405947378151557423L
  }

  fun initEncodedData() {
    code = byteArrayOf()
    registeredServices = 159
  }

  // Rebuilds a short string from the encoded byte table; the result goes to out[0].
  private fun decodeBytes(seed: Int, length: Short, start: Int, out: Array<Any?>) {
    val source = code
    // The only call passes length 0, so size is 1. The loop writes a single byte and returns
    // before reading the table.
    val size = 1 - length * 3
    var position = start * 4 + 4
    var value = seed * 2 + 106
    val result = ByteArray(size)
    var index = -1
    val last = size - 1
    if (source == null) {
      value = position + -value
      position++
      index = -1
    }
    while (true) {
      index++
      result[index] = value.toByte()
      if (index == last) {
        out[0] = String(result, Charsets.ISO_8859_1)
        return
      }
      // Each later byte is the previous value minus the next table entry, read from start * 4 + 4
      // onward.
      value += -source!![position]
      position++
    }
  }

  // Decodes an obfuscated string through helper methods that are resolved reflectively and cached.
  private fun decodeString(encoded: String?, offset: Int): String {
    decodeScratch = (decodeState + 53) % 128
    val chars: CharArray? = encoded?.toCharArray()
    val state = CipherState()
    // The first four prepared characters act only as XOR partners. For example, index 5 is mixed
    // with index 1.
    val decoded: CharArray = CipherState.prepare(cipherKey xor KEY_MASK, chars, offset)
    state.index = 4
    decodeScratch = (decodeState + 95) % 128
    try {
      while (state.index < decoded.size) {
        val index = state.index
        state.offset = index - 4
        val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
        val position = state.offset.toLong()
        val key = cipherKey
        val cache = ClassRegistry.methodCache
        // The reflective lookup runs only when the cache has no entry under this key.
        var charMethod = cache[1091062713]
        if (charMethod == null) {
          val axis = MotionEvent.axisFromString("") + 3163
          val maxVolume = AudioTrack.getMaxVolume()
          val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
          val owner = ClassRegistry.loadClass(
            axis,
            (1 - volumeSign).toChar(),
            37 - (KeyEvent.getMaxKeyCode() shr 16)
          ) as Class<*>
          val nameHolder = arrayOfNulls<Any?>(1)
          decodeBytes(0, 0, 0, nameHolder)
          val methodName = nameHolder[0] as String
          val longType = Long::class.javaPrimitiveType
          charMethod = owner.getMethod(methodName, longType, longType, longType)
          cache[1091062713] = charMethod
        }
        // The helper's result overwrites the character in place.
        decoded[index] = (charMethod as Method).invoke(null, mixed, position, key) as Char

        var advanceMethod = cache[27327316]
        if (advanceMethod == null) {
          val scrollFriction = ViewConfiguration.getScrollFriction()
          val threadTime = SystemClock.currentThreadTimeMillis()
          val cpuTime = android.os.Process.getElapsedCpuTime()
          val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
          advanceMethod = (ClassRegistry.loadClass(
            frictionSign + 3353,
            (threadTime.compareTo(-1L) - 1).toChar(),
            cpuTime.compareTo(0L) + 53
          ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
          cache[27327316] = advanceMethod
        }
        (advanceMethod as Method).invoke(null, state, state)
      }
    } catch (t: Throwable) {
      // Method.invoke wraps a thrown exception in InvocationTargetException, so the underlying
      // cause is rethrown when one exists.
      throw t.cause ?: t
    }
    // Skips the four leading partner characters and keeps only the decoded payload.
    val result = String(decoded, 4, decoded.size - 4)
    decodeScratch = (decodeState + 125) % 128
    return result
  }
}
