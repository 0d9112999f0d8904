/*
 * Builds the feature repository: invoke calls createRepository, which wraps the registered
 * BaseDependency in a FeatureRepositoryImpl or throws NotImplementedError with text from decode.
 * decode turns each character into a long through one reflected static method and masks it with
 * streamKey. It moves a shared KeyStreamState forward through a second reflected method, then
 * keeps the low 16 bits of each long as output. decodeName names those methods, so initNameTable
 * and initStreamKey must run in init before decode is used.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

internal class FeatureRepositoryFactory : () -> Any? {

    override fun invoke(): Any? {
        // flowCounter is written only in init, where it is set to 0, so entry is always 59, which
        // is odd, and the branch returning the repository is taken; exit is 33 and only updates
        // flowState.
        val entry = flowCounter + 59
        flowState = entry % 128
        if (entry % 2 != 0) {
            val repository = createRepository()
            val exit = flowCounter + 33
            flowState = exit % 128
            val exitParity = exit % 2
            return repository
        }
        // On the even branch a repository is built and dropped before the exception is thrown.
        createRepository()
        throw NullPointerException()
    }

    fun createRepository(): FeatureRepository {
        val dependency = DependencyRegistry.lookup(BaseDependency::class)
        // Each call wraps the registry's current BaseDependency in a new FeatureRepositoryImpl.
        if (dependency != null) {
            return FeatureRepositoryImpl(dependency as BaseDependency)
        }
        val simpleName = BaseDependency::class.simpleName
        val key = AndroidCharacter.getMirror('0').code + 28399
        val message = arrayOfNulls<Any>(1)
        decode("", key, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var streamKey = 0L
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0

        @JvmField
        val INSTANCE: FeatureRepositoryFactory

        init {
            initNameTable()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            initStreamKey()
            INSTANCE = FeatureRepositoryFactory()
            // probe is 0 + 71 = 71, which is odd, so init finishes without throwing.
            val probe = flowCounter + 71
            flowState = probe % 128
            if (probe % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes a string by running each character through the reflective key stream.
        private fun decode(encoded: String?, key: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded == null) {
                chars = null
            } else {
                val entry = decodeCounter + 75
                decodeState = entry % 128
                val entryParity = entry % 2
                chars = encoded.toCharArray()
            }
            val state = KeyStreamState()
            // The key is placed in the state object that both reflected methods receive.
            state.key = key
            val length = chars!!.size
            val stream = LongArray(length)
            state.position = 0
            // Nothing in this method moves state.position inside the loop, so the loop ends only
            // because the reflected advance call moves it forward.
            while (true) {
                val current = state.position
                if (current >= chars.size) {
                    break
                }
                val step = decodeState + 9
                decodeCounter = step % 128
                val stepParity = step % 2
                val symbol = chars[current]
                val cache = ReflectionCache.methods
                // The three-argument method receives the character code and the state twice and
                // returns a long; it is looked up once under key -36932451.
                val value = try {
                    val arguments = arrayOfNulls<Any>(3)
                    arguments[2] = state
                    arguments[1] = state
                    arguments[0] = symbol.code
                    var method = cache[-36932451]
                    if (method == null) {
                        val loadedClass = ReflectionCache.loadClass(2064 - View.getDefaultSize(0, 0),
                                (android.os.Process.getGidForName("") + 12643).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 92) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                        method = loadedClass.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-36932451] = method
                    }
                    (method as Method).invoke(null, *arguments) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is the same for every character, so each stream entry is the reflected
                // value XORed with one fixed 64-bit constant.
                stream[current] = value xor (streamKey xor 0x825E8DB4D170438CuL.toLong())
                // The advance method is cached under -682507279, and the second pass uses the same
                // key, so whichever loop loads it first serves both.
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = state
                    arguments[0] = state
                    var method = cache[-682507279]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loadedClass = ReflectionCache.loadClass((if (maxVolume > 0.0f) 1
                                else if (maxVolume == 0.0f) 0 else -1) + 1032,
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 35043).toChar(),
                                60 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), second.toInt(), name)
                        method = loadedClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val advance = decodeCounter + 57
                decodeState = advance % 128
                val advanceParity = advance % 2
            }
            val result = CharArray(length)
            // Resetting position to 0 makes the second pass walk the same indices; it calls only
            // the advance method, not the per-character one.
            state.position = 0
            while (true) {
                val current = state.position
                if (current >= chars.size) {
                    out[0] = String(result)
                    return
                }
                val step = decodeCounter + 71
                decodeState = step % 128
                val stepParity = step % 2
                // toInt keeps the low 32 bits and toChar the low 16, so a stream value of
                // 0x100000041 yields the char with code 0x41.
                result[current] = stream[current].toInt().toChar()
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = state
                    arguments[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[-682507279]
                    if (method == null) {
                        val loadedClass = ReflectionCache.loadClass(1081 - AndroidCharacter.getMirror('0').code,
                                (35043 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                60 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), second.toInt(), name)
                        method = loadedClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-682507279] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun initStreamKey() {
            // A fixed 64-bit key, read once per character by decode.
            streamKey = -5706297346672795245L
        }

        // Builds a method name from the byte table by running sums.
        private fun decodeName(seed: Byte, base: Int, offset: Int, out: Array<Any?>) {
            // The name has seed * 2 + 1 bytes; for example, seed 2 gives 5. Position starts at 4 -
            // offset * 3, and the first byte is base + 114.
            val length = seed * 2 + 1
            var position = 4 - offset * 3
            val table = nameTable
            var value = base + 114
            val bytes = ByteArray(length)
            var written = 0
            // With no table, the first byte also adds length, and any name longer than one byte
            // would fail at table!!.
            if (table == null) {
                position++
                value = length + value
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Here the delta is read before position moves, so the first delta comes from the
                // starting position itself.
                val delta = table!![position]
                position++
                written = next
                value = delta + value
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 216
        }
    }
}
