/*
 * Builds a CaptureManager for the service locator. INSTANCE is a no-argument function whose invoke
 * calls create, which resolves ApiClient, LocalStorage, DeviceInfoProvider, SdkConfiguration and
 * CaptureSettings and wires them through CaptureDataSource, CaptureRepository and CaptureUseCase.
 * A missing dependency raises NotImplementedError with the class's simple name plus a suffix that
 * decrypt produces. decrypt and decodeName share the companion's key chars and byte table, which
 * the companion initializer sets before INSTANCE exists. decrypt also stores the methods it finds
 * reflectively in ReflectionCache.methodCache, so later rounds and calls reuse them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Arity 0 in the Lambda base matches Function0, so INSTANCE can be called as a () ->
 * CaptureManager.
 */
internal class ErrorListenerAction : Lambda<CaptureManager>(0), Function0<CaptureManager> {

    // Builds a CaptureManager from the dependencies registered in ServiceLocator.
    fun create(): CaptureManager {
        // getPackedPositionType returns 0 for a packed position whose top bit is clear, so length
        // is 28, the number of result chars decrypt turns into the suffix string.
        val length = ExpandableListView.getPackedPositionType(0L) + 28
        val out = arrayOfNulls<Any>(1)
        decrypt("", length, out)
        // intern returns the pooled copy, so the suffix used in every NotImplementedError message
        // is one shared String instance across create calls.
        val messageSuffix = (out[0] as String).intern()
        val dataSourceCompanion = CaptureDataSource.Companion

        // The resolve result is cast to a nullable type. An absent registration therefore becomes
        // null and is reported as NotImplementedError naming the class, while an object of another
        // type fails the cast with ClassCastException.
        val apiClient = ServiceLocator.resolve(ApiClient::class) as ApiClient?
            ?: throw NotImplementedError(ApiClient::class.simpleName + messageSuffix)

        val localStorage = ServiceLocator.resolve(LocalStorage::class) as LocalStorage?
            ?: throw NotImplementedError(LocalStorage::class.simpleName + messageSuffix)

        val deviceInfoProvider = ServiceLocator.resolve(DeviceInfoProvider::class) as DeviceInfoProvider?
            ?: throw NotImplementedError(DeviceInfoProvider::class.simpleName + messageSuffix)

        val sdkConfiguration = ServiceLocator.resolve(SdkConfiguration::class) as SdkConfiguration?
            ?: throw NotImplementedError(SdkConfiguration::class.simpleName + messageSuffix)

        // All four services must resolve before the data source is built. CaptureSettings is
        // resolved only afterwards, so a missing setting is reported after the data-side objects
        // already exist.
        val dataSource = CaptureDataSource(apiClient, localStorage, deviceInfoProvider, sdkConfiguration )

        val mapper = CaptureMapper()
        // Each object built here receives the one built before it: data source and mapper go into
        // the repository, the repository into the use case, and the use case plus settings into
        // CaptureManager.
        val repository = CaptureRepository(dataSource,mapper)
        val useCase = CaptureUseCase(repository)

        val settings = ServiceLocator.resolve(CaptureSettings::class) as CaptureSettings?
            ?: throw NotImplementedError(CaptureSettings::class.simpleName + messageSuffix)

        return CaptureManager(useCase,settings)
    }

    override fun invoke(): CaptureManager {
        // Only the initializer writes callStep, setting it to 1, so next is 122. That stores 122
        // in callState and is even, which selects 85, so the create result is returned.
        val next = callStep + 121
        callState = next % 128
        if ((if (next % 2 != 0) 62 else 85) != 62) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    companion object {
        /**
         * decodeName reads this table starting at index 4. initTable sets it to an empty array, so
         * only names of length 1, which return before any read, can be decoded from it.
         */
        private var encodedBytes: ByteArray? = null
        private var tableMarker = 0
        /**
         * The four key chars come from initKeys. In each cipher round, key2 and key0 are mixed
         * into the shifted terms and key3 and key1 are passed directly to the reflective routine.
         */
        private var key3 = '\u0000'
        private var key1 = '\u0000'
        private var key2 = '\u0000'
        private var key0 = '\u0000'
        /**
         * decrypt steps these counters and reduces them modulo 128. They feed only the parity
         * tests in decrypt.
         */
        private var cipherState = 0
        private var cipherStep = 0
        /**
         * invoke updates callState from callStep and uses only the parity of the sum.
         */
        private var callState = 0
        private var callStep = 0

        @JvmField
        val INSTANCE: ErrorListenerAction

        /**
         * The order matters: the byte table and keys are set before INSTANCE is created, so any
         * create call through INSTANCE finds them ready.
         */
        init {
            initTable()
            cipherState = 0
            cipherStep = 1
            callState = 0
            callStep = 1
            initKeys()
            INSTANCE = ErrorListenerAction()
            val next = callStep + 91
            callState = next % 128
            val parity = next % 2
        }

        // Decodes an obfuscated string two chars at a time; each block runs 16 rounds
        // through a reflectively loaded routine, then the cursor is advanced reflectively.
        @JvmStatic
        private fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
            // With cipherStep at its initial 1, step is 36, which is even, so the decoding branch
            // runs. The rounds rewrite cipherStep, so later calls start from a different value.
            val step = cipherStep + 35
            cipherState = step % 128
            if (step % 2 == 0) {
                val source = encoded.toCharArray()
                val cursor = AutoFitTextureView()
                val result = CharArray(source.size)
                cursor.index = 0
                val block = CharArray(2)
                while (true) {
                    var position = cursor.index
                    // The outer loop stops once the cursor reaches the end of source. The result
                    // string then takes the first length chars of result.
                    if ((if (position < source.size) 0 else 1) != 0) {
                        out[0] = String(result, 0, length)
                        return
                    }
                    val next = cipherStep + 115
                    cipherState = next % 128
                    val parity = next % 2
                    // Each pass reads a pair at position and position + 1, so the source length
                    // must be even for the second read to stay in bounds.
                    block[0] = source[position]
                    position++
                    block[1] = source[position]
                    // sum starts at 58224 and drops by 40503 each round. After the 16 rounds it is
                    // 58224 − 648048 = −589824, and it is reset for each pair.
                    var sum = 58224
                    var round = 0
                    while (true) {
                        // The inner loop runs exactly 16 rounds per pair. Each round rewrites the
                        // right char first, then the left char using the new right.
                        if ((if (round < 16) 99 else 16) != 16) {
                            val roundStep = cipherState + 9
                            cipherStep = roundStep % 128
                            val roundParity = roundStep % 2
                            val right = block[1]
                            val left = block[0]
                            // The key term is key2 XORed with a fixed 64-bit constant. toInt keeps
                            // the low 32 bits and toChar the low 16, so the added value lies in
                            // 0..65535 before it is combined with left shifted by 4.
                            val mixed = (left.code + sum) xor
                                    ((left.code shl 4) + (key2.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                            val shifted = left.code ushr 5
                            val keyPart = key3
                            val cache = ReflectionCache.methodCache
                            // The reflective routine takes four Ints (the old right, the mixed
                            // term, the shifted left and key3) and returns the new right char.
                            val newRight = try {
                                val args = arrayOfNulls<Any>(4)
                                args[3] = keyPart.code
                                args[2] = shifted
                                args[1] = mixed
                                args[0] = right.code
                                // Both halves of a round use the same cache key, so after the
                                // first successful lookup every later round and call reuses the
                                // stored Method instead of loading the class again.
                                var method = cache[168141071]
                                if (method == null) {
                                    val classOffset = 2626 - (ViewConfiguration.getTouchSlop() shr 8)
                                    val classKey = Color.red(0).toChar()
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val owner = ReflectionCache.loadClass(classOffset, classKey,
                                        45 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)) as Class<*>
                                    val valueSeed: Byte = 1
                                    val indexSeed = (valueSeed - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(valueSeed, indexSeed, indexSeed.toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf(intType, intType, intType, intType)
                                    method = owner.getMethod(name, *parameterTypes)
                                    cache[168141071] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                // Reflection wraps the routine's own exceptions in an
                                // InvocationTargetException. Rethrowing the cause lets the
                                // original exception reach the caller.
                                throw e.cause ?: e
                            }
                            block[1] = newRight
                            val leftChar = block[0]
                            // This mirrors the right-side step but works from the freshly computed
                            // right char and uses key0 and key1, so the two halves depend on each
                            // other within a round.
                            val mixedRight = (newRight.code + sum) xor
                                    ((newRight.code shl 4) + (key0.code.toLong() xor -0x1875d2b20d9dcc24L).toInt().toChar().code)
                            val shiftedRight = newRight.code ushr 5
                            val keyPartRight = key1
                            val newLeft = try {
                                val args = arrayOfNulls<Any>(4)
                                args[3] = keyPartRight.code
                                args[2] = shiftedRight
                                args[1] = mixedRight
                                args[0] = leftChar.code
                                var method = cache[168141071]
                                if (method == null) {
                                    val classOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 2626
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val minVolume = AudioTrack.getMinVolume()
                                    val owner = ReflectionCache.loadClass(classOffset,
                                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                        44 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)) as Class<*>
                                    val valueSeed: Byte = 1
                                    val indexSeed = (valueSeed - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(valueSeed, indexSeed, indexSeed.toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf(intType, intType, intType, intType)
                                    method = owner.getMethod(name, *parameterTypes)
                                    cache[168141071] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            block[0] = newLeft
                            sum -= 40503
                            round++
                            continue
                        }
                        // After 16 rounds the pair is stored at the cursor's current index,
                        // matching the positions it was read from.
                        val index = cursor.index
                        result[index] = block[0]
                        result[index + 1] = block[1]
                        // The cursor is passed as both arguments to a second cached routine,
                        // loaded once under its own cache key.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionCache.methodCache
                            var method = cache[556649694]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(544
                                        - TextUtils.indexOf("", '0'), Color.alpha(0).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 53) as Class<*>
                                val valueSeed: Byte = 0
                                val indexSeed = valueSeed
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(valueSeed, indexSeed, indexSeed.toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[556649694] = method
                            }
                            (method as Method).invoke(null, *args)
                            // break leaves only the round loop. The outer loop then re-reads
                            // cursor.index, so this call must advance the index, or the same pair
                            // would be processed again without end.
                            break
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun initKeys() {
            // These assignments run from the companion initializer, after initTable and before
            // INSTANCE is created.
            key0 = '\u9761'
            key1 = '\uf306'
            key2 = '\u2164'
            key3 = '\u92d1'
        }

        // Builds a short name from the encoded byte table (one byte per char).
        @JvmStatic
        private fun decodeName(valueSeed: Byte, indexSeed: Byte, lengthSeed: Short, out: Array<Any?>) {
            // Both callers pass lengthSeed 0, which gives a length of 1. The first byte comes from
            // valueSeed * 2 + 117.
            val length = 1 - lengthSeed * 4
            var value = valueSeed * 2 + 117
            var index = 3 - indexSeed * 2
            val bytes = encodedBytes
            val result = ByteArray(length)
            var pos: Int
            // If the table has not been initialized, value is recomputed from index and length.
            // For a length of 1 the table is never read, so no null dereference occurs.
            if (bytes == null) {
                pos = 0
                value = -index + length
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                // next is compared with length before the table is read. A length of 1 therefore
                // writes one byte and returns without touching encodedBytes.
                if (next == length) {
                    // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to a
                    // char in 0..255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                val delta = bytes!![index]
                pos = next
                // Each following byte is the previous value minus the table byte, and toByte keeps
                // only the low 8 bits when it is stored.
                value = -delta + value
            }
        }

        @JvmStatic
        fun initTable() {
            // tableMarker is written here but not read by any code in this class.
            encodedBytes = byteArrayOf()
            tableMarker = 50
        }
    }
}
