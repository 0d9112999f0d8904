/*
 * Supplies a factory, exposed as the singleton AcessoBioListener, that resolves a
 * NodeInfoRepository and a setOnReceiveContentListener from ServiceLocator and passes both to
 * dispatchProvideStructure. If either dependency is missing, it throws NotImplementedError with a
 * message built by decryptString. decryptString turns the shared char table onErrorAcessoBio into
 * text through reflective per-character calls, then an optional rotation, reversal and key
 * subtraction. Those reflective methods are named by deriveKeyName and memoized in ReflectionCache
 * by invokeCached. The companion's counters are shared mutable state, rewritten mod 128 as calls
 * proceed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.NodeInfoRepository
import io.unico.sdk.capture.ServiceLocator

internal class ArgSlot7 : () -> Any {

    companion object {
        /**
         * Byte source read by deriveKeyName; initKeyState sets it to an empty, non-null array,
         * which selects the seed = valueSeed + 66 branch there.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * Char table that decryptString copies from, starting at ints[0];
         * onSystemClosedCameraTimeoutSession resets it to an empty array.
         */
        private var onErrorAcessoBio: CharArray? = null
        /**
         * slotA, slotB, sessionIndex and faceIndex are counters updated as (other + constant) %
         * 128, so they always stay in 0..127.
         */
        private var slotA = 0
        private var slotB = 1
        private var sessionIndex = 0
        private var faceIndex = 1

        /**
         * Singleton assigned in the init block only after the key state and char table are reset,
         * so the instance never sees them uninitialized.
         */
        @JvmField
        val AcessoBioListener: ArgSlot7

        init {
            initKeyState()
            slotA = 0
            slotB = 1
            sessionIndex = 0
            faceIndex = 1
            onSystemClosedCameraTimeoutSession()
            AcessoBioListener = ArgSlot7()
            sessionIndex = (faceIndex + 31) % 128
        }

        // Looks up a reflective method once per cache key and invokes it statically,
        // rethrowing the underlying cause of any failure.
        private fun invokeCached(cacheKey: Int, args: Array<Any?>, loadMethod: () -> Method): Any? {
            try {
                val cache = ReflectionCache.valueOf
                var method = cache[cacheKey]
                if (method == null) {
                    method = loadMethod()
                    cache[cacheKey] = method
                }
                // The null receiver means the cached method is invoked statically; a cache miss
                // loads and stores the method once, and later calls with the same key reuse it.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps failures of the target, so the cause is rethrown to surface the
                // real exception; a Throwable without a cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string and stores it in out[0].
        private fun decryptString(s: String?, ints: IntArray, flag: Boolean, out: Array<Any?>) {
            // Each call advances slotB from slotA; when the sum is even the call ends with a
            // NullPointerException before anything is decoded.
            val entry = slotA + 59
            slotB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bytes = if (s != null) (s as java.lang.String).getBytes("") else null
            val geolocation = Geolocation()
            // ints holds start offset, length, subtraction key and rotation count, in that order.
            val position = ints[0]
            val length = ints[1]
            val key = ints[2]
            val rotation = ints[3]

            var buffer = onErrorAcessoBio
            if (buffer != null) {
                val size = buffer.size
                val transformed = CharArray(size)
                var idx = 0
                while (idx < size) {
                    val step = slotA + 89
                    slotB = step % 128
                    if (step % 2 == 0) {
                        // Both branches share cache key -741071399, so whichever branch runs first
                        // decides the one-argument method used for every character afterwards.
                        transformed[idx] = invokeCached(-741071399, arrayOf<Any?>(buffer[idx].code)) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1847,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                46 - View.combineMeasuredStates(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deriveKeyName(0, 0, 0, name)
                            owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        } as Char
                        idx *= 1
                    } else {
                        transformed[idx] = invokeCached(-741071399, arrayOf<Any?>(buffer[idx].code)) {
                            val start = TextUtils.getOffsetBefore("", 0) + 1847
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                start,
                                (1 - elapsedRealtime.compareTo(0L)).toChar(),
                                Color.argb(0, 0, 0, 0) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deriveKeyName(0, 0, 0, name)
                            owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        } as Char
                        idx++
                    }
                }
                buffer = transformed
            }

            var working = CharArray(length)
            // Takes length chars from the start offset of the transformed table; the range must
            // lie inside the table.
            System.arraycopy(buffer, position, working, 0, length)
            if (bytes != null) {
                val result = CharArray(length)
                geolocation.onSystemClosedCameraTimeoutSession = 0
                val step = slotA + 117
                slotB = step % 128
                var previous = '\u0000'
                while (true) {
                    val index = geolocation.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        working = result
                        break
                    }
                    // A byte equal to 1 selects one two-argument method, any other value a
                    // different one; each takes the current char and the previously produced char,
                    // so every output depends on the one before it.
                    if (bytes[index].toInt() == 1) {
                        val inner = slotB + 31
                        slotA = inner % 128
                        result[index] = invokeCached(-1630594109, arrayOf<Any?>(working[index].code, previous.code)) {
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                -16776562 - Color.rgb(0, 0, 0),
                                Color.blue(0).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 58
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deriveKeyName(0, 0, 2, name)
                            owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        result[index] = invokeCached(637854715, arrayOf<Any?>(working[index].code, previous.code)) {
                            val start = 1929 - ExpandableListView.getPackedPositionGroup(0L)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val degrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.onUserClosedCameraManually(
                                start,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53091).toChar(),
                                (if (degrees1 > 0.0) 1 else if (degrees1 == 0.0) 0 else -1) + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deriveKeyName(0, 0, 0x38, name)
                            owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                    // Remembering the output char chains it into the next character's call.
                    previous = result[geolocation.onSystemClosedCameraTimeoutSession]
                    // The loop never increments its index itself; it advances only if this
                    // reflective call changes geolocation.onSystemClosedCameraTimeoutSession,
                    // which is both arguments.
                    invokeCached(-1724945334, arrayOf<Any?>(geolocation, geolocation)) {
                        val owner = ReflectionCache.onUserClosedCameraManually(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1970,
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            TextUtils.indexOf("", '0') + 37
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deriveKeyName(0, 0, 3, name)
                        owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    }
                }
            }

            if (rotation > 0) {
                val step = slotA + 63
                slotB = step % 128
                if (step % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(working, 0, copy, 1, length)
                    System.arraycopy(copy, 1, working, length / rotation, rotation)
                    System.arraycopy(copy, rotation, working, 1, length ushr rotation)
                } else {
                    // Left rotation by rotation places: for abcde with rotation 2, rest is 3,
                    // copy[0..2) lands at working[3..5) and copy[2..5) at working[0..3), giving
                    // cdeab.
                    val copy = CharArray(length)
                    System.arraycopy(working, 0, copy, 0, length)
                    val rest = length - rotation
                    System.arraycopy(copy, 0, working, rest, rotation)
                    System.arraycopy(copy, rotation, working, 0, rest)
                }
            }

            if (flag) {
                // Reverses the chars, so cba comes from abc; the index is routed through
                // geolocation's field each step.
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    geolocation.onSystemClosedCameraTimeoutSession = index
                    index = geolocation.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        break
                    }
                    val step = slotB + 1
                    slotA = step % 128
                    reversed[index] = working[length - index - 1]
                    index++
                }
                working = reversed
            }

            if (key > 0) {
                var index = 0
                while (true) {
                    geolocation.onSystemClosedCameraTimeoutSession = index
                    index = geolocation.onSystemClosedCameraTimeoutSession
                    if (index >= length) {
                        break
                    }
                    // Subtracts the key from every char, so with key 3 the char d becomes a.
                    working[index] = working[index] - ints[2]
                    index++
                }
            }
            out[0] = String(working)
        }

        /**
         * Resets the char table to empty, so the remapping loop in decryptString then has nothing
         * to transform.
         */
        @JvmStatic
        fun onSystemClosedCameraTimeoutSession() {
            onErrorAcessoBio = CharArray(0)
        }

        // Builds a reflective method name from keyBytes and stores it in out[0].
        private fun deriveKeyName(lengthSeed: Int, offsetSeed: Int, valueSeed: Int, out: Array<Any?>) {
            // With lengthSeed 0, as in every call here, length is 1 and limit is 0, so the loop
            // writes one byte and returns without reading base.
            val base = keyBytes
            var ptr = offsetSeed * 3 + 4
            // For example valueSeed 2 gives a first byte of 68, and valueSeed 0x38 gives 122.
            val start = valueSeed + 66
            val length = 1 - lengthSeed * 3
            val chars = ByteArray(length)
            val limit = length - 1
            var idx: Int
            var seed: Int
            if (base == null) {
                idx = 0
                seed = -limit + ptr++
            } else {
                idx = 0
                seed = start
            }
            while (true) {
                chars[idx] = seed.toByte()
                if (idx == limit) {
                    // each byte becomes the char with the same low 8 bits
                    out[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                // For longer names each next byte is the previous byte minus the next entry of
                // base, walking forward from ptr.
                val next = base!![ptr]
                idx++
                ptr++
                seed = -next + seed
            }
        }

        /**
         * Resets the byte source used by deriveKeyName to an empty array and sets keyOffset to 22.
         */
        @JvmStatic
        fun initKeyState() {
            keyBytes = ByteArray(0)
            keyOffset = 22
        }
    }

    fun AcessoBioListener(): autofill {
        // Both dependencies must be registered; the first missing one decides which type's simple
        // name starts the error message.
        val found = ServiceLocator.AcessoBioListener(NodeInfoRepository::class)
        if (found != null) {
            val acesso = found as NodeInfoRepository
            val result = ServiceLocator.AcessoBioListener(setOnReceiveContentListener::class)
            if (result != null) {
                val acessoBioListener = result as setOnReceiveContentListener
                // Only path that returns; both resolved dependencies are passed to
                // dispatchProvideStructure.
                return dispatchProvideStructure(acesso, acessoBioListener)
            }
            val simpleName = setOnReceiveContentListener::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptString("", intArrayOf(), false, out)
            // The message is the missing type's simple name followed by the interned text
            // decryptString places in out[0].
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val simpleName = NodeInfoRepository::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), false, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Implements the () -> Any contract so the singleton can serve as a factory; sessionIndex is
     * rewritten before and after each build, and each call resolves its dependencies afresh.
     */
    override fun invoke(): Any {
        sessionIndex = (faceIndex + 123) % 128
        val onErrorAcessoBio = AcessoBioListener()
        sessionIndex = (faceIndex + 121) % 128
        return onErrorAcessoBio
    }
}
