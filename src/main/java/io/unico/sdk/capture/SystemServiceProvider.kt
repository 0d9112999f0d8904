/*
 * Gets the connectivity and telephony system services from a Context when the object is built,
 * taking each service name from decryptString, which fills a one-slot output array. decryptString
 * builds a character table from keyChars, gets an integer key through reflectively resolved
 * methods, and then maps encoded bytes, chars or int codes through that table. Reflected Method
 * objects are cached under integer keys in ReflectionRegistry.methodCache, so only the first
 * lookup for each key resolves a class and method name. Every call also updates shared counters in
 * the companion (rotatorA, rotatorB, pendingIndex), so their values depend on how many calls came
 * before.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.os.Process
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.Error
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry

/**
 * Extends ConnectivityProvider by returning the ConnectivityManager resolved in init;
 * getSystemService needs the given Context to stay usable while the object is built.
 */
open class SystemServiceProvider(
    private val context: Context
) : ConnectivityProvider {

    /**
     * Set once in init from context.getSystemService, so it is never reassigned after
     * construction.
     */
    private val connectivityManager: ConnectivityManager

    private val telephonyManager: TelephonyManager

    final override fun getConnectivityManager(): ConnectivityManager {
        // pendingIndex is updated from widthPixels, which the shown code only reads, so with its
        // initial value 1 next is 28, which is even, and the manager is returned.
        val counter = widthPixels
        pendingIndex = (counter + 23) % 128
        val manager = connectivityManager
        val next = counter + 27
        pendingIndex = next % 128
        if (next % 2 == 0) {
            return manager
        }
        throw NullPointerException()
    }

    init {
        // The offset moves every index into the key table; the name comes back through
        // serviceName[0], which must hold a String or the cast fails.
        val serviceOffset = 175 - AndroidCharacter.getMirror('0').code
        val serviceName = arrayOfNulls<Any>(1)
        decryptString(null, null, serviceOffset, "", serviceName)
        // intern() turns the decoded name into the canonical JVM string, and the cast throws
        // ClassCastException if the service returned is not a ConnectivityManager.
        connectivityManager = context.getSystemService((serviceName[0] as String).intern()) as ConnectivityManager

        // The telephony lookup follows the same steps as the connectivity one, using its own
        // offset and output array.
        val telephonyOffset = 127 - ExpandableListView.getPackedPositionType(0L)
        val telephonyName = arrayOfNulls<Any>(1)
        decryptString(null, null, telephonyOffset, "", telephonyName)
        telephonyManager = context.getSystemService((telephonyName[0] as String).intern()) as TelephonyManager
    }

    companion object {

        /**
         * decodeConnectivityService reads these bytes, and only when it needs more than one output
         * byte.
         */
        private var keyBytes: ByteArray? = null

        @JvmStatic
        private var decodeSeed: Int = 0

        /**
         * Runs when the companion is first used, so keyBytes and decodeSeed are set before any
         * decode call reads them.
         */
        init {
            initKeyBytes()
        }

        /**
         * Resetting restores the empty key array and seed 187; later decodes use these values.
         */
        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            decodeSeed = 187
        }

        /**
         * rotatorA and rotatorB are updated in a circle modulo 128 on each decode, so each stays
         * in 0..127.
         */
        @JvmStatic
        private var rotatorA: Int = 0

        @JvmStatic
        private var rotatorB: Int = 1

        @JvmStatic
        private var pendingIndex: Int = 0

        @JvmStatic
        private var widthPixels: Int = 1

        @JvmStatic
        private var keyChars: CharArray? = CharArray(0)

        /**
         * Passed to the reflected method that yields the integer key subtracted from every decoded
         * char.
         */
        @JvmStatic
        private var cipherKey: Int = -765445044

        @JvmStatic
        private var useForward: Boolean = true

        /**
         * Picks the byte-array branch of decryptString, which wins over useForward and the
         * int-code branch.
         */
        @JvmStatic
        private var decodeFromBytes: Boolean = true

        // Builds a reflective method name from the key bytes.
        private fun decodeConnectivityService(seed: Byte, lengthSeed: Int, indexSeed: Int): String {
            // For seed 0 and lengthSeed 0, size is 1, index 3 and value 116, so one byte is
            // written and the loop returns before keyBytes is read.
            var index = 3 - indexSeed * 3
            val size = 1 - lengthSeed * 2
            val currentKeyBytes = keyBytes
            var value = 116 - seed * 4
            val decodedBytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // A null key array starts from last minus index, but the loop then dereferences
            // currentKeyBytes, so only size 1 avoids the read.
            if (currentKeyBytes == null) {
                value = last + -index
                position = -1
            }
            while (true) {
                position++
                decodedBytes[position] = value.toByte()
                if (position == last) {
                    return String(decodedBytes, 0, decodedBytes.size, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous one minus the next key byte, so output byte k
                // depends on all key bytes from index 4 up to index k+3.
                index++
                value += -currentKeyBytes!![index]
            }
        }

        // Decodes a string from bytes, chars or codes and stores it in out[0].
        private fun decryptString(codes: IntArray?, text: String?, offset: Int, encoded: String?, out: Array<Any?>) {
            var bytes: ByteArray? = null
            // With rotatorA at 0, counter is 13 and then 118 after adding 105, which is even, so
            // the bytes are kept.
            var counter = (rotatorA + 13) % 128
            rotatorB = counter
            if (encoded != null) {
                counter += 105
                rotatorA = counter % 128
                if (counter % 2 != 0) {
                    encoded.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = encoded.toByteArray(Charsets.ISO_8859_1)
            }
            var chars: CharArray? = null
            if (text != null) {
                rotatorB = (rotatorA + 67) % 128
                chars = text.toCharArray()
            }
            // errorObj carries the position and limit for the decode loops and is handed to the
            // reflected step method on every iteration.
            val errorObj = Error()

            var keys: CharArray? = keyChars
            // Each key char is mapped through a cached one-int reflected method, and the mapped
            // copy replaces keys; an empty keyChars skips reflection entirely.
            if (keys != null) {
                val mapped = CharArray(keys.size)
                for (i in keys.indices) {
                    val keyChar = keys[i]
                    val mappedChar: Char = try {
                        var method = ReflectionRegistry.methodCache.get(568246513)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionRegistry.resolveClass(
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2317,
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                45 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthSeed: Byte = seed
                            method = owner.getMethod(
                                decodeConnectivityService(seed, lengthSeed.toInt(), lengthSeed.toInt()),
                                Int::class.javaPrimitiveType
                            )
                            ReflectionRegistry.methodCache.put(568246513, method)
                        }
                        (method as Method).invoke(null, keyChar.code) as Char
                    } catch (t: Throwable) {
                        // Invocation failures are rethrown as their cause, so callers see the
                        // invoked method's own exception rather than a wrapper.
                        throw t.cause ?: t
                    }
                    mapped[i] = mappedChar
                }
                keys = mapped
            }

            val key: Int = try {
                var method = ReflectionRegistry.methodCache.get(-851749484)
                if (method == null) {
                    val classIndex = View.MeasureSpec.getMode(0) + 1425
                    val realtime = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionRegistry.resolveClass(
                        classIndex,
                        ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 41064).toChar(),
                        53 - TextUtils.indexOf("", '0', 0, 0)
                    ) as Class<*>
                    // decodeSeed 187 and 5 gives seed 1 and lengthSeed 0, so the name is one byte,
                    // 116 minus 4 equals 112.
                    val seed = (decodeSeed and 5).toByte()
                    val lengthSeed = (seed - 1).toByte()
                    method = owner.getMethod(
                        decodeConnectivityService(seed, lengthSeed.toInt(), lengthSeed.toInt()),
                        Int::class.javaPrimitiveType
                    )
                    ReflectionRegistry.methodCache.put(-851749484, method)
                }
                (method as Method).invoke(null, cipherKey) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            if (decodeFromBytes) {
                // Only this branch reads bytes, which is null when encoded was null, so the !!
                // throws in that case.
                val size = bytes!!.size
                errorObj.limit = size
                val cArr2 = CharArray(size)
                errorObj.position = 0
                rotatorB = (rotatorA + 77) % 128
                while (true) {
                    val position = errorObj.position
                    var limit = errorObj.limit
                    // The loop ends only when errorObj.position reaches limit, so progress depends
                    // on the reflected call changing errorObj.position.
                    if (position >= limit) {
                        out[0] = String(cArr2)
                        return
                    }
                    // Reducing the local limit reads the input backwards: with size 3, position 0
                    // reads element 2, the last one.
                    limit--
                    cArr2[position] = (keys!![bytes[limit - position] + offset].code - key).toChar()
                    try {
                        var method = ReflectionRegistry.methodCache.get(1434593025)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionRegistry.resolveClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 105,
                                (35617 - View.MeasureSpec.getMode(0)).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 37
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, errorObj, errorObj)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }

            // Used only when decodeFromBytes is false; chars subtract the offset where bytes add
            // it, and chars is null unless text was given.
            if (useForward) {
                rotatorA = (rotatorB + 57) % 128
                val size = chars!!.size
                errorObj.limit = size
                val cArr3 = CharArray(size)
                errorObj.position = 0
                while (true) {
                    val position = errorObj.position
                    var limit = errorObj.limit
                    if (position >= limit) {
                        val decoded = String(cArr3)
                        rotatorA = (rotatorB + 77) % 128
                        out[0] = decoded
                        return
                    }
                    rotatorB = (rotatorA + 23) % 128
                    limit--
                    cArr3[position] = (keys!![chars[limit - position].code - offset].code - key).toChar()
                    try {
                        var method = ReflectionRegistry.methodCache.get(1434593025)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            // A fraction of 0 gives class index 105, the same value that the byte
                            // branch gets from a zero minimum volume.
                            val classIndex = 105 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                            val classChar = ((Process.myPid() shr 22) + 35617).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            method = (ReflectionRegistry.resolveClass(
                                classIndex,
                                classChar,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(1434593025, method)
                        }
                        (method as Method).invoke(null, errorObj, errorObj)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }

            // The fallback branch moves its own index forward instead of calling the reflected
            // method, so codes must be non-null here.
            var index = 0
            val size = codes!!.size
            errorObj.limit = size
            val cArr4 = CharArray(size)
            while (true) {
                errorObj.position = index
                index = errorObj.position
                var limit = errorObj.limit
                if (index >= limit) {
                    break
                }
                // Each code minus offset must be a valid index into keys, or
                // ArrayIndexOutOfBoundsException is thrown.
                limit--
                cArr4[index] = (keys!![codes[limit - index] - offset].code - key).toChar()
                index++
            }
            // Unlike the other branches, this one stores its result after the loop has ended.
            out[0] = String(cArr4)
        }
    }
}
