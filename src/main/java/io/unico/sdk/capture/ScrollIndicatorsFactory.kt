/*
 * Builds CaptureComponents from seven collaborators resolved through ServiceLocator, stopping at
 * the first missing one with a NotImplementedError. The message suffix comes from decode, which
 * runs paired 32-bit words through sixteen rounds of key mixing, with each key value and round
 * output passing through a reflectively loaded helper cached in ReflectionCache. The companion
 * loads the key and name bytes, then builds the single instance that CaptureModule registers for
 * CaptureComponents.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Acts as the locator's factory function for CaptureComponents through invoke.
 */
internal class ScrollIndicatorsFactory : () -> CaptureComponents {

    /**
     * The suffix is decoded before any lookup, so a decoding failure surfaces even when every
     * collaborator is registered.
     */
    fun create(): CaptureComponents {
        val encoded = intArrayOf()
        val minVolume = AudioTrack.getMinVolume()
        // AudioTrack.getMinVolume() returns 0.0, so the sign term is 0 and length is 28.
        val length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 28
        val out = arrayOfNulls<Any>(1)
        decode(encoded, length, out)
        val suffix = (out[0] as String).intern()
        // Collaborators are resolved in this order, and the first null one throws with its type's
        // simple name.
        val repository = (ServiceLocator.resolve(CaptureRepository::class)
            ?: throw NotImplementedError(CaptureRepository::class.simpleName + suffix)) as CaptureRepository
        val validator = (ServiceLocator.resolve(CaptureValidator::class)
            ?: throw NotImplementedError(CaptureValidator::class.simpleName + suffix)) as CaptureValidator
        val storage = (ServiceLocator.resolve(CaptureStorage::class)
            ?: throw NotImplementedError(CaptureStorage::class.simpleName + suffix)) as CaptureStorage
        val uploader = (ServiceLocator.resolve(CaptureUploader::class)
            ?: throw NotImplementedError(CaptureUploader::class.simpleName + suffix)) as CaptureUploader
        val api = (ServiceLocator.resolve(CaptureApi::class)
            ?: throw NotImplementedError(CaptureApi::class.simpleName + suffix)) as CaptureApi
        val context = (ServiceLocator.resolve(CaptureContext::class)
            ?: throw NotImplementedError(CaptureContext::class.simpleName + suffix)) as CaptureContext
        val session = (ServiceLocator.resolve(CaptureSession::class)
            ?: throw NotImplementedError(CaptureSession::class.simpleName + suffix)) as CaptureSession
        return CaptureComponents(repository, validator, storage, uploader, api, context, session)
    }

    /**
     * invokeCounter stays 0 after the companion's init block, so counter is 21, which is odd, and
     * invoke returns create().
     */
    override operator fun invoke(): CaptureComponents {
        val counter = invokeCounter + 21
        invokeParity = counter % 128
        if (counter % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var byteSeed = 0
        private var key: IntArray? = null
        private var decodeCounter = 0
        private var decodeParity = 0
        private var invokeCounter = 0
        private var invokeParity = 0

        /**
         * Created at the end of companion initialization, after the key and name bytes have been
         * loaded.
         */
        @JvmField
        val instance: ScrollIndicatorsFactory

        init {
            initNameBytes()
            decodeCounter = 0
            decodeParity = 1
            invokeCounter = 0
            invokeParity = 1
            loadKey()
            instance = ScrollIndicatorsFactory()
            val counter = invokeCounter + 3
            invokeParity = counter % 128
        }

        @JvmStatic
        fun loadKey() {
            // decode reads this array with !!, so it must be set before decode runs.
            key = intArrayOf()
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            byteSeed = 125
        }

        // Decrypts a string stored as 16-round Feistel blocks; key mapping and round mixing
        // go through reflectively loaded methods.
        private fun decode(encoded: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockCipherState()
            val block = CharArray(4)
            val decoded = CharArray(encoded.size * 2)
            // When present, each key value is mapped through a cached helper; the field itself is
            // left unchanged.
            var keys = key
            if (keys != null) {
                val mapped = IntArray(keys.size)
                for (index in keys.indices) {
                    val value = keys[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(value)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(
                                elapsedRealtime.compareTo(0L) + 2998,
                                (packedPosition.compareTo(0L) + 59855).toChar(),
                                (Process.myPid() shr 22) + 45
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val offsetSeed = (lengthSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(lengthSeed, offsetSeed, (offsetSeed + 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Integer.TYPE)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = mapped
            }
            val keyLength = keys!!.size
            val subkeys = IntArray(keyLength)
            // The key field is mapped a second time, and the first keyLength results become the
            // working subkeys.
            var roundKeys = key
            if (roundKeys != null) {
                val counter = decodeCounter + 117
                decodeParity = counter % 128
                val mapped = IntArray(roundKeys.size)
                var index = 0
                while (index < roundKeys.size) {
                    val value = roundKeys[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(value)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-420434226]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 3000,
                                (KeyEvent.normalizeMetaState(0) + 59855).toChar(),
                                45 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val offsetSeed = (lengthSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(lengthSeed, offsetSeed, (offsetSeed + 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Integer.TYPE)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                    val next = decodeParity + 89
                    decodeCounter = next % 128
                }
                roundKeys = mapped
            }
            System.arraycopy(roundKeys, 0, subkeys, 0, keyLength)
            state.index = 0
            // Each pass consumes two ints, so encoded should hold an even count or
            // encoded[position + 1] goes past the end.
            while (state.index < encoded.size) {
                val position = state.index
                val word = encoded[position]
                // Each 32-bit word splits into two 16-bit chars: 0x00410042 gives 0x0041 and
                // 0x0042.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                block[3] = encoded[position + 1].toChar()
                // The four chars are rejoined into left and right 32-bit halves for the rounds.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockCipherState.reverseKeys(subkeys)
                var round = 0
                // Each round XORs left with a subkey, mixes it through roundFunction and the
                // cached helper, then makes the old right half the new left.
                while (round < 16) {
                    val counter = decodeCounter + 35
                    decodeParity = counter % 128
                    if (counter % 2 == 0) {
                        state.left = state.left xor subkeys[round]
                        val mixed = BlockCipherState.roundFunction(state.left)
                        val output = try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1131739624]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    142 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    View.MeasureSpec.getMode(0).toChar(),
                                    Color.blue(0) + 44
                                ) as Class<*>).getMethod("", Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = output
                        round += 6
                        continue
                    }
                    state.left = state.left xor subkeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val output = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1131739624]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            method = (ReflectionCache.loadClass(
                                (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 142,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                Process.getGidForName("") + 45
                            ) as Class<*>).getMethod("", Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = output
                    round++
                }
                // After the rounds the halves are swapped and XORed with subkeys[16] and
                // subkeys[17], so the key array needs at least 18 entries.
                val left = state.left
                val right = state.right
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                // ushr splits without sign extension, so a negative half still yields its true
                // high 16 bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.reverseKeys(subkeys)
                val offset = state.index
                // decoded holds two chars per input int, so the pair read at state.index lands at
                // 2*state.index onward.
                decoded[offset * 2] = block[0]
                decoded[offset * 2 + 1] = block[1]
                decoded[offset * 2 + 2] = block[2]
                decoded[offset * 2 + 3] = block[3]
                // moves the state on to the next block
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            72 - View.MeasureSpec.getMode(0),
                            (View.resolveSize(0, 0) + 52498).toChar(),
                            33 - (Process.myTid() shr 22)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed encoded.size * 2.
            out[0] = String(decoded, 0, length)
        }

        private fun decodeName(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Int, out: Array<Any?>) {
            // Every call in this file passes lengthSeed 0, so size is 1 and the loop returns after
            // one byte without reading nameBytes.
            val size = lengthSeed * 4 + 1
            var offset = offsetSeed + 4
            val source = nameBytes
            var value = 104 - valueSeed * 3
            val bytes = ByteArray(size)
            var index: Int
            if (source == null) {
                index = 0
                value = -size + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == size) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                offset++
                value = -source!![offset] + value
            }
        }
    }
}
