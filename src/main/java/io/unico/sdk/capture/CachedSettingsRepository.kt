/*
 * Serves SDK settings from a local copy while the cache policy still accepts it, and otherwise
 * fetches them from the remote source. A successful fetch updates the cache policy, saves the
 * configuration and stores the settings locally. It then reports three feature flags as attributes
 * through a reporter obtained lazily from AttributeReporterProvider. The attribute names come from
 * the companion's decodeText. That routine derives round keys from keyTable, runs each two-int
 * block through sixteen swap rounds and writes four chars per block. Reflectively found methods
 * are kept in ReflectionCache.methodCache.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as HiddenClassLoader
import io.unico.sdk.capture.CipherBlockState as PairCipher
import io.unico.sdk.capture.CachedSdkSettings as SdkSettings
import io.unico.sdk.capture.SdkSettingsRepository as SettingsRepository

class CachedSettingsRepository(
    private val remoteSource: RemoteSettingsSource,
    private val localSource: LocalSettingsSource,
    private val cachePolicy: CachePolicy,
    private val configurationStore: ConfigurationStore
) : SettingsRepository {

    /**
     * Resolved on the first setAttribute call, which only happens after a successful fetch, so a
     * missing registration throws NotImplementedError after the settings have already been saved.
     */
    private val reporter: AttributeReporter by lazy(AttributeReporterProvider)

    override suspend fun getSettings(key: String): Outcome<SdkSettings> {
        // An empty key skips the cache completely: the result is fetched but never stored, and no
        // attributes are reported.
        if (key.length == 0) {
            return remoteSource.fetchSettings(key)
        }
        // When nothing is stored locally, result becomes null and the final elvis falls through to
        // a fetch.
        val cached = localSource.getSettings()
        val result = if (cached != null) {
            // Cached settings are served as long as the cache policy still accepts them
            if (cachePolicy.isValid()) {
                return Outcome.Success(cached)
            }
            // A stale cache leads to exactly one fetch, because the non-null result stops the
            // elvis on the return line from fetching again.
            fetchAndStoreSettings(key)
        } else {
            null
        }
        return result ?: fetchAndStoreSettings(key)
    }

    private suspend fun fetchAndStoreSettings(key: String): Outcome<SdkSettings> {

        // A failed outcome is returned unchanged, so the policy, configuration, local copy and
        // attributes all keep their previous values.
        val result = remoteSource.fetchSettings(key)

        if (result is Outcome.Success) {
            // Each later step works on the same fetched value, and the local copy is saved before
            // any attribute is reported, so a reporter failure does not lose the stored settings.
            cachePolicy.update(
                result.value.cacheSettings()
            )

            configurationStore.save(
                result.value.configuration()
            )

            localSource.saveSettings(result.value)

            val getLocalBrokenCaptchaForEventCapture = result.value.features()

            // Each attribute name is decoded to the given length and interned before being paired
            // with one of the three flags.
            reporter.setAttribute(
                decodeText(intArrayOf(), 17 - ExpandableListView.getPackedPositionType(0L)).intern(),
                getLocalBrokenCaptchaForEventCapture.primaryFlag()
            )

            val scrollFriction = ViewConfiguration.getScrollFriction()
            reporter.setAttribute(
                decodeText(intArrayOf(), 27 - scrollFriction.compareTo(0.0f)).intern(),
                getLocalBrokenCaptchaForEventCapture.secondaryFlag()
            )

            reporter.setAttribute(
                decodeText(intArrayOf(), 25 - TextUtils.indexOf("", "")).intern(),
                getLocalBrokenCaptchaForEventCapture.tertiaryFlag()
            )
        }

        return result
    }

    companion object {
        /**
         * Feeds the reflective transform that derives the round keys; the rounds read indices 0 to
         * 17, so at least 18 entries are needed.
         */
        private val keyTable = intArrayOf()
        private val nameTable = byteArrayOf()

        // Decodes an encrypted text block by block with the round keys derived from keyTable
        private fun decodeText(data: IntArray, length: Int): String {
            // Holds the left and right halves of the current block and the block position, and is
            // passed to the reflective round and step methods.
            val state = PairCipher()
            val block = CharArray(4)
            // Two output chars per input int, so each block of two ints fills four chars.
            val output = CharArray(data.size * 2)

            val firstPass = IntArray(keyTable.size)
            for (index in keyTable.indices) {
                val value = keyTable[index]
                firstPass[index] = try {
                    val cache = HiddenClassLoader.methodCache
                    var method = cache[-420434226]
                    if (method == null) {
                        val classOffset = 2999 - View.resolveSizeAndState(0, 0, 0)
                        val classKey = (KeyEvent.keyCodeFromString("") + 59855).toChar()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val loaded = HiddenClassLoader.loadClass(
                            classOffset, classKey,
                            elapsedCpuTime.compareTo(0L) + 44
                        ) as Class<*>
                        method = loaded.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Sized after firstPass, but filled from secondPass by the copy below.
            val roundKeys = IntArray(firstPass.size)
            val secondPass = IntArray(keyTable.size)
            for (index in keyTable.indices) {
                val value = keyTable[index]
                secondPass[index] = try {
                    val cache = HiddenClassLoader.methodCache
                    // Same key as the first pass, so this lookup normally finds the Method cached
                    // there.
                    var method = cache[-420434226]
                    if (method == null) {
                        val classOffset = 2999 - View.combineMeasuredStates(0, 0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loaded = HiddenClassLoader.loadClass(
                            classOffset,
                            (59856 - zoomControlsTimeout.compareTo(0L)).toChar(),
                            46 - maxVolume.compareTo(0.0f)
                        ) as Class<*>
                        method = loaded.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[-420434226] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            System.arraycopy(secondPass, 0, roundKeys, 0, firstPass.size)

            state.index = 0
            // Nothing else in this loop changes state.index, so the reflective step at the end of
            // each block must move it; reading data[position + 1] needs that index to stay within
            // data.
            while (state.index < data.size) {
                val position = state.index
                val high = data[position]
                // Splits each int into its high and low 16 bits: for example, 0x00410042 gives the
                // chars 0x0041 and 0x0042.
                block[0] = (high shr 16).toChar()
                block[1] = high.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                // Reassembling the two unsigned chars restores the original bit pattern, so left
                // equals data[position] and right equals data[position + 1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Called here before the rounds and again after the final swap, so the two calls
                // come in pairs for every block.
                PairCipher.reverseKeys(roundKeys)
                // Each round XORs the left half with its round key, mixes it and computes the new
                // right half reflectively from the state and mixed value, while the old right half
                // becomes the new left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = PairCipher.mix(state.left)
                    val next = try {
                        val cache = HiddenClassLoader.methodCache
                        var method = cache[-1131739624]
                        if (method == null) {
                            method = (HiddenClassLoader.loadClass(
                                142 - TextUtils.getOffsetBefore("", 0),
                                View.combineMeasuredStates(0, 0).toChar(),
                                44 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>).getMethod(
                                "", Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            cache[-1131739624] = method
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
                // Undoes the swap of the last round while XORing in the two remaining keys, 16 and
                // 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                PairCipher.reverseKeys(roundKeys)
                val offset = state.index
                // Output is indexed by twice the block position: at position 2, for example, the
                // four chars go to output[4] through output[7].
                output[offset * 2] = block[0]
                output[offset * 2 + 1] = block[1]
                output[offset * 2 + 2] = block[2]
                output[offset * 2 + 3] = block[3]
                try {
                    val cache = HiddenClassLoader.methodCache
                    var method = cache[257699308]
                    if (method == null) {
                        val classOffset = 71 - MotionEvent.axisFromString("")
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (HiddenClassLoader.loadClass(
                            classOffset,
                            (elapsedRealtimeNanos.compareTo(0L) + 52497).toChar(),
                            TextUtils.getTrimmedLength("") + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Cuts the buffer to the requested length, dropping the trailing chars of the last
            // block.
            return String(output, 0, length)
        }

        // Decodes the name of a reflectively loaded method
        private fun decodeName(first: Int, second: Int, third: Int): String {
            var value = 104 - first * 2
            var position = 3 - second * 3
            val table = nameTable
            // Called with third = 0, size is 1, so the method returns after writing its first byte
            // without reading nameTable.
            val size = 1 - third * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char of the same unsigned value
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += table[position]
                index++
            }
        }
    }
}
