/*
 * Supplies an ObscuredFilterHandler around the CaptureService that ServiceLocator resolves, or
 * throws NotImplementedError whose message appends text from decode to the service's simple name.
 * decode works as a stream transform. Copies of a key array and a seed array are updated once per
 * char by four static helpers, which are found by reflection and cached in ReflectionCache. Each
 * output char is the input char xor the updated seed char xor a fixed 16-bit value. The ErrorBio
 * state object carries the index and the value that the helpers read and write between steps.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal class ObscuredFilterProvider : () -> ObscuredFilterHandler {

    override fun invoke(): ObscuredFilterHandler {
        // Delegates so the provider can be registered as a () -> ObscuredFilterHandler factory.
        return createObscuredFilter()
    }

    fun createObscuredFilter(): ObscuredFilterHandler {
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            // The cast is unchecked, so a registration of another type throws ClassCastException
            // here.
            return ObscuredFilterHandler(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        val threadTime = SystemClock.currentThreadTimeMillis()
        // shift and mask are derived at run time from platform calls and passed into decode, where
        // they perturb one key char and one seed char.
        val shift = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
        val mask = (53989 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
        val message = simpleName + decode("\u0000\u0000\u0000\u0000", shift, "", mask, "").intern()
        throw NotImplementedError(message)
    }

    companion object {
        private const val STREAM_KEY = -6129937771644565400L
        private const val XOR_KEY = 707189163
        private const val CHAR_KEY = '\u4868'
        private val KEY_MASK = 0xaaee161311e04868uL.toLong()
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // Decodes an obfuscated message; the helper methods are resolved reflectively and cached.
        private fun decode(keyText: String, shift: Int, cipherText: String, mask: Char, seedText: String): String {
            val seed = seedText.toCharArray()
            val cipher = cipherText.toCharArray()
            val key = keyText.toCharArray()
            val state = ErrorBio()
            val seedCopy = CharArray(seed.size)
            val keyCopy = CharArray(key.size)
            // Working copies are made so the per-char updates below leave the input arrays
            // unchanged.
            System.arraycopy(seed, 0, seedCopy, 0, seed.size)
            System.arraycopy(key, 0, keyCopy, 0, key.size)
            // Touching seedCopy[0] and keyCopy[2] requires a seed of at least 1 char and a key of
            // at least 3 chars.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            // shift.toChar() keeps the low 16 bits, so a shift of -1 becomes 0xFFFF. Adding it
            // subtracts 1 from the key char modulo 65536.
            keyCopy[2] = (keyCopy[2].code + shift.toChar().code).toChar()
            val result = CharArray(cipher.size)
            state.index = 0
            while (state.index < cipher.size) {
                // The two indices come from helpers reading the state. They index keyCopy and
                // seedCopy, so they must fall inside those arrays.
                val firstIndex = try {
                    var method = ReflectionCache.methods[1654971293]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1093,
                            (ExpandableListView.getPackedPositionChild(0L) + 13108).toChar(),
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 101
                        ) as Class<*>
                        method = type.getMethod(methodName(1, 0, 0), Any::class.java)
                        ReflectionCache.methods[1654971293] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondIndex = try {
                    var method = ReflectionCache.methods[1611408395]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 106,
                            (35617 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 37
                        ) as Class<*>).getMethod("", Any::class.java)
                        ReflectionCache.methods[1611408395] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Cycling index % 4 reaches seedCopy[3] by the fourth char, so the seed needs at
                // least 4 chars. The product is plain Int arithmetic and wraps on overflow.
                val scrambled = seedCopy[state.index % 4].code * 32718
                val keyChar = keyCopy[firstIndex]
                try {
                    var method = ReflectionCache.methods[-1984982868]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            1572 - TextUtils.getCapsMode("", 0, 0),
                            ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) - 1).toChar(),
                            50 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(2, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-1984982868] = method
                    }
                    (method as Method).invoke(null, state, scrambled, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = seedCopy[secondIndex].code * 32718
                val mixedKeyChar = keyCopy[firstIndex]
                val nextChar = try {
                    var method = ReflectionCache.methods[-926706974]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cpuTime = Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            Color.green(0) + 412,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                            45 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-926706974] = method
                    }
                    (method as Method).invoke(null, mixed, mixedKeyChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                keyCopy[secondIndex] = nextChar
                // Storing state.value feeds back into the seed, so each output char depends on
                // every earlier step of the loop.
                seedCopy[secondIndex] = state.value
                val seedChar = seedCopy[secondIndex]
                val position = state.index
                // STREAM_KEY xor KEY_MASK is a fixed Long. Only its low 16 bits survive the final
                // toInt().toChar().
                val stream = seedChar.code.toLong() xor cipher[position].code.toLong() xor (STREAM_KEY xor KEY_MASK)
                // Both constants are also fixed, so the output char is cipher char xor seed char
                // xor one constant 16-bit value.
                result[position] = ((XOR_KEY.toLong() xor KEY_MASK).toInt().toLong() xor stream
                        xor (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Unlike the other decoders in this package, this loop advances the index itself.
                state.index = position + 1
            }
            return String(result)
        }

        // Builds the name of a reflectively invoked helper method.
        private fun methodName(base: Int, lengthFactor: Int, offsetFactor: Int): String {
            // With lengthFactor 0 the name is a single byte, base + 109, and methodNameBytes is
            // not read. Bases 0, 1 and 2 give three consecutive codes.
            var current = base + 109
            var offset = 4 - offsetFactor * 4
            val length = 1 - lengthFactor * 4
            val bytes = methodNameBytes
            val name = ByteArray(length)
            var position = 0
            if (bytes == null) {
                val start = offset
                offset++
                current = length + start
            }
            while (true) {
                name[position] = current.toByte()
                // Pre-increment means the first byte is always written before the length check. A
                // length below 1 would already have failed at the ByteArray allocation.
                if (++position == length) {
                    return String(name, Charsets.ISO_8859_1)
                }
                val delta = bytes!![offset]
                offset++
                current += delta
            }
        }
    }

}
