/*
 * Supplies a Haven device profiling session id and HSE. The session id is requested only when a
 * boolean setting read from SettingsStore is true. The configured SdkEnvironment is mapped to an
 * EnvTypes value, and the HavenSDK instance is rebuilt when that environment differs from the one
 * last used. The companion object decodes the setting key and an error message at runtime. It does
 * this through helper methods resolved by reflection and cached in ReflectionCache.methods under
 * fixed integer keys.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import br.com.makrosystems.haven.HavenHSE
import br.com.makrosystems.haven.HavenSDK
import br.com.makrosystems.haven.deviceprofiling.enums.EnvTypes
import java.lang.reflect.Method
import io.unico.sdk.capture.BlockCipherState as BlockCursor
import io.unico.sdk.capture.ProfilingConfiguration as SdkConfiguration
import io.unico.sdk.capture.KeyStream as KeystreamCursor

/**
 * Supplies the Haven device profiling session id and HSE for the environment of the current configuration.
 */
internal class HavenDeviceProfiler(
    private val configuration: SdkConfiguration,
    private var havenSdk: HavenSDK,
) : DeviceProfilingProvider {

    /**
     * Resolved from ServiceLocator on first access, not at construction. If no store is
     * registered, the first getSessionId call throws NotImplementedError, whose text is the class
     * simple name plus a decoded message.
     */
    private val settingsStore: SettingsStore by lazy {
        (
            ServiceLocator.get(SettingsStore::class)
                ?: throw NotImplementedError(
                    SettingsStore::class.simpleName + decryptMessage("", ViewConfiguration.getTapTimeout() shr 16).intern(),
                )
            ) as SettingsStore
    }
    /**
     * Starts at PRODUCTION. A first call under UAT or STAGING therefore replaces the constructor's
     * HavenSDK before use, while under PRODUCTION the given instance is used as is.
     */
    private var currentEnvironment: SdkEnvironment = SdkEnvironment.PRODUCTION

    /**
     * STAGING and UAT both request with EnvTypes.UAT. Only PRODUCTION uses EnvTypes.PROD.
     */
    override fun getSessionId(): String? = when (configuration.getEnvironment()) {
        SdkEnvironment.PRODUCTION -> requestSessionId(EnvTypes.PROD)
        SdkEnvironment.UAT -> requestSessionId(EnvTypes.UAT)
        SdkEnvironment.STAGING -> requestSessionId(EnvTypes.UAT)
    }

    /**
     * Reads the current havenSdk field. After requestSessionId rebuilds the SDK for a new
     * environment, this returns the new instance's HSE.
     */
    override fun getHse(): HavenHSE = havenSdk.HSE

    /**
     * Returns null without touching Haven unless the decoded boolean setting (default false) is
     * true. Otherwise it returns initSDK(true)'s sessionID, which may itself be null.
     */
    @SuppressLint("MissingPermission")
    private fun requestSessionId(types: EnvTypes): String? {
        if (!settingsStore.getBoolean(decryptString("", 26 - (KeyEvent.getMaxKeyCode() shr 16)).intern(), false)) {
            return null
        }
        // The SDK is recreated whenever the configured environment changed since the last call.
        if (currentEnvironment != configuration.getEnvironment()) {
            havenSdk = HavenSDK(types)
            // Recording the environment lets later calls under the same environment keep this
            // instance instead of building another.
            currentEnvironment = configuration.getEnvironment()
        }
        // initSDK runs on every call that passes the setting check, not only after the SDK is
        // rebuilt.
        val resultSuccess = havenSdk.DeviceProfiling.initSDK(true)
        return resultSuccess.sessionID
    }

    /**
     * The keys and byte tables here are shared by all instances, and the decode helpers read
     * keyOffset and the tables without synchronization.
     */
    companion object {
        private const val FIRST_MIX_KEY = '\ua935'
        private const val FIRST_ROUND_KEY = '\uf154'
        private const val SECOND_MIX_KEY = '\u9f8c'
        private const val SECOND_ROUND_KEY = '\ucc17'
        private const val MESSAGE_KEY = 9120237333931492877L

        /**
         * As initialized, keyOffset 151 is odd, so nameSeed is 1 and nameStep 0. A length of 0
         * then yields a one-byte name computed from the seed alone, so this empty table is never
         * indexed.
         */
        private var keyBytes: ByteArray? = ByteArray(0)
        private var keyOffset: Int = 151
        private var messageNameBytes: ByteArray? = ByteArray(0)

        /**
         * Decrypts [encrypted] two chars at a time in 16 rounds, each half-round computed by a
         * reflectively resolved cipher method, and keeps the first [length] chars.
         */
        private fun decryptString(encrypted: String, length: Int): String {
            // The input must have even length, because each block reads source[index] and
            // source[index + 1].
            val source = encrypted.toCharArray()
            val cursor = BlockCursor()
            val out = CharArray(source.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < source.size) {
                var index = cursor.index
                block[0] = source[index]
                index++
                block[1] = source[index]
                // The running sum starts at 58224 and drops by 40503 after each of the 16 rounds.
                // After the first round it is 17721, and Int arithmetic lets it wrap.
                var sum = 58224
                repeat(16) {
                    val left = block[0]
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_MIX_KEY.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    block[1] = try {
                        // Both half-rounds share cache slot 168141071. After the first resolution,
                        // neither loading branch runs again and the same Method is reused.
                        var method: Any? = ReflectionCache.methods[168141071]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cipherClass = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2625,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                AndroidCharacter.getMirror('0').code - 4,
                            ) as Class<*>
                            val nameSeed = (keyOffset and 1).toByte()
                            val nameStep = (nameSeed - 1).toByte()
                            val intType = Int::class.javaPrimitiveType
                            method = cipherClass.getMethod(
                                decryptBytes(nameSeed.toShort(), nameStep.toShort(), nameStep.toInt()),
                                intType,
                                intType,
                                intType,
                                intType,
                            )
                            ReflectionCache.methods[168141071] = method
                        }
                        (method as Method).invoke(null, block[1].code, leftMix, leftShift, FIRST_ROUND_KEY.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps thrown exceptions in InvocationTargetException, so
                        // rethrowing the cause surfaces the original exception. Throwables without
                        // a cause are rethrown as they are.
                        throw e.cause ?: e
                    }
                    // The right half read here is the value just updated, so each round feeds the
                    // new right half into the left update.
                    val right = block[1]
                    val rightMix = (right.code + sum) xor
                        ((right.code shl 4) + (SECOND_MIX_KEY.code.toLong() xor 0xe78a2d4df26233dcuL.toLong()).toInt().toChar().code)
                    val rightShift = right.code ushr 5
                    block[0] = try {
                        // This slot is usually already filled by the first half-round of the same
                        // round, so this branch runs only if that lookup left it empty.
                        var method: Any? = ReflectionCache.methods[168141071]
                        if (method == null) {
                            val classIndex = 2626 - View.MeasureSpec.getMode(0)
                            val classTag = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cipherClass = ReflectionCache.loadClass(
                                classIndex,
                                classTag,
                                45 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            ) as Class<*>
                            val nameSeed = (keyOffset and 1).toByte()
                            val nameStep = (nameSeed - 1).toByte()
                            val intType = Int::class.javaPrimitiveType
                            method = cipherClass.getMethod(
                                decryptBytes(nameSeed.toShort(), nameStep.toShort(), nameStep.toInt()),
                                intType,
                                intType,
                                intType,
                                intType,
                            )
                            ReflectionCache.methods[168141071] = method
                        }
                        (method as Method).invoke(null, block[0].code, rightMix, rightShift, SECOND_ROUND_KEY.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // Both halves are written at the block's start before the cursor moves. The shown
                // loop never changes cursor.index itself, so termination depends on the reflective
                // advance.
                val position = cursor.index
                out[position] = block[0]
                out[position + 1] = block[1]
                // Advances the cursor to the next block.
                try {
                    var method: Any? = ReflectionCache.methods[556649694]
                    if (method == null) {
                        val cursorClass = ReflectionCache.loadClass(
                            545 - (Process.myPid() shr 22),
                            Color.red(0).toChar(),
                            View.combineMeasuredStates(0, 0) + 53,
                        ) as Class<*>
                        // With all-zero arguments, decryptBytes returns a one-byte name built from
                        // the seed alone.
                        method = cursorClass.getMethod(decryptBytes(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.methods[556649694] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the input size.
            return String(out, 0, length)
        }

        /** Builds the name of a reflectively resolved cipher method from [keyBytes]. */
        private fun decryptBytes(seed: Short, step: Short, length: Int): String {
            // Each output byte after the first is the previous value minus the next table byte.
            // Only the low 8 bits are stored, and ISO-8859-1 maps each byte to exactly one char.
            var value = seed * 2 + 117
            val size = length * 2 + 1
            var position = 4 - step * 2
            val table = keyBytes
            val out = ByteArray(size)
            val last = size - 1
            var i = 0
            // With a null table, the first byte becomes the start position minus last, and
            // position skips one entry. Every later byte still indexes the table.
            if (table == null) {
                val start = position
                position++
                value = start + -last
            }
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val next = table!![position]
                i++
                position++
                value += -next
            }
        }

        /**
         * Decrypts [encrypted] with a keystream derived from [MESSAGE_KEY]; the first four chars
         * of the prepared buffer are the key block and are dropped from the result.
         */
        private fun decryptMessage(encrypted: String, length: Int): String {
            val source = encrypted.toCharArray()
            val cursor = KeystreamCursor()
            // The prepared buffer holds a four-char key block followed by the encrypted chars.
            val chars = KeystreamCursor.prepare(MESSAGE_KEY xor 0x9e339bfded3e5b77uL.toLong(), source, length)
            cursor.position = 4
            // Positions 0 to 3 are never overwritten because the loop starts at 4. Every char is
            // therefore mixed with an unchanged key-block char.
            while (cursor.position < chars.size) {
                val position = cursor.position
                val offset = position - 4
                cursor.offset = offset
                // For example, position 9 gives offset 5 and is XORed with chars[1] before being
                // passed to the reflective method along with MESSAGE_KEY.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val charOffset = offset.toLong()
                val key = MESSAGE_KEY
                val decoded = try {
                    var method: Any? = ReflectionCache.methods[1091062713]
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            3162 - Color.green(0),
                            KeyEvent.keyCodeFromString("").toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 37,
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = cipherClass.getMethod(decodeMessageName(0, 0, 0), longType, longType, longType)
                        ReflectionCache.methods[1091062713] = method
                    }
                    (method as Method).invoke(null, mixed, charOffset, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Decoded chars are written back in place, so the final string is a view of this
                // same buffer past the key block.
                chars[position] = decoded
                // Advances the cursor to the next char.
                try {
                    var method: Any? = ReflectionCache.methods[27327316]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0') + 3355
                        val minVolume = AudioTrack.getMinVolume()
                        method = (
                            ReflectionCache.loadClass(
                                classIndex,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                54 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[27327316] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result drops the four key-block chars and keeps chars.size minus 4 decoded
            // chars.
            return String(chars, 4, chars.size - 4)
        }

        /** Builds the name of the reflectively resolved message cipher method from [messageNameBytes]. */
        private fun decodeMessageName(length: Short, seed: Int, step: Byte): String {
            // Unlike decryptBytes, this adds table bytes, and it advances position before each
            // read, so the first read is at start plus one.
            var position = 3 - step * 2
            val size = length * 3 + 1
            var value = seed * 3 + 106
            val table = messageNameBytes
            val out = ByteArray(size)
            val last = size - 1
            var i = 0
            // A null table only shifts the first byte by last. With length 0, last is 0, and the
            // name is the single byte seed * 3 + 106 truncated to 8 bits.
            if (table == null) {
                value = last + value
            }
            while (true) {
                out[i] = value.toByte()
                position++
                val current = i
                i++
                if (current == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![position]
            }
        }
    }
}
