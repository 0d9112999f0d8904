/*
 * Hands out the isKeyboardNavigationCluster implementation registered in ServiceLocator, and
 * throws NotImplementedError when none is registered. The error message's suffix comes from
 * decryptString. decryptString fetches static helper methods by reflection, names them through
 * decodeKey, and caches each Method in ReflectionCache.valueOf under a fixed int key, so each
 * lookup runs only on its first miss. The init block must run initKeys and resetChars before any
 * decoding, because decodeKey reads keyBytes and decryptString starts from cachedChars. The int
 * counters are all kept in 0..127 by taking them modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator

/**
 * Used as a zero-argument function, so callers can write ClusterLoader() or pass it wherever a
 * factory is expected.
 */
internal object ClusterLoader : () -> isKeyboardNavigationCluster {

    // Builds a member name from the key bytes; each byte becomes one char with a zero high byte.
    private fun decodeKey(i: Int, b: Byte, i1: Int, os: Array<Any?>) {
        // Output length is 1 - 2*b, so with b = 0, as at every call site here, exactly one byte is
        // produced and the loop returns after its first write.
        var i2 = 1 - (b * 2)
        // Starting value of the first byte, truncated by toByte(); for one-byte output the result
        // depends only on i1.
        var i3 = 122 - i1
        var i4 = i * 2 + 4

        val bs = keyBytes
        val bs1 = ByteArray(i2)
        var i5 = 0
        // keyBytes is non-null once initKeys has run, so this start-index adjustment applies only
        // before initialisation.
        if (bs == null) {
            val i6 = i2
            i2 = i6
            i5 = 0
            i3 = i4 + i6
            i4 += 1
        }
        while (true) {
            bs1[i5] = i3.toByte()
            if (++i5 == i2) {
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            } else {
                // Each further byte adds the next keyBytes entry to the running value, giving a
                // cumulative sum rather than independent bytes.
                i3 += bs!!.get(i4)
                i4++
            }
        }
    }

    /**
     * Gives keyBytes a non-null empty array, so decodeKey skips its null branch.
     */
    fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 95
    }

    /**
     * The four int counters below are only ever reassigned as (x + k) % 128; counterB's parity
     * picks the branch in the final stage of decryptString.
     */
    private var flagIndex = 0
    private var flagSeed = 1
    /**
     * Source table that decryptString copies its slice from; resetChars sets it to an empty array.
     */
    private var cachedChars: CharArray? = null
    private var counterA = 0
    private var counterB = 1
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0

    init {
        initKeys()
        counterA = 0
        counterB = 1
        flagIndex = 0
        flagSeed = 1
        resetChars()
        flagIndex = (flagSeed + 107) % 128
    }

    fun resetChars() {
        cachedChars = charArrayOf()
    }

    // Decodes a string through helper methods that are looked up by reflection and cached.
    private fun decryptString(s: String?, ints: IntArray, z: Boolean, os: Array<Any?>) {
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        val bs = s?.let { (it as java.lang.String).getBytes("") }
        val geolocation = Geolocation()
        val i = ints[0]
        val i1 = ints[1]
        val i2 = ints[2]
        val i3 = ints[3]
        // Any Throwable from a reflective step ends the block early and is returned here, so it
        // can be rethrown once after the block.
        val failure = run<Throwable?> throwableTag@{
            var chars = cachedChars
            if (chars != null) {
                val length = chars.size
                val filled = CharArray(length)
                var i4 = 0

                // First stage: each cached char is mapped through a one-argument static helper
                // into a fresh array, so cachedChars itself is never modified.
                while (i4 < length) {
                    val c = chars[i4]
                    val charValue: Char = try {
                        val valueOf = ReflectionCache.valueOf
                        var o = valueOf.get(-741071399)
                        if (o == null) {
                            val c1 = ReflectionCache.onUserClosedCameraManually(
                                1846 - Process.getGidForName(""),
                                (MotionEvent.axisFromString("") + 1).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 46
                            ) as Class<*>
                            val b: Byte = 0
                            val os2 = arrayOfNulls<Any>(1)
                            decodeKey(b.toInt(), b, b.toInt() or 0x38, os2)
                            o = c1.getMethod(os2[0] as String, Int::class.java)
                            valueOf.put(-741071399, o)
                        }
                        (o as Method).invoke(null, c.code) as Char
                    } catch (th: Throwable) {
                        return@throwableTag th
                    }
                    filled[i4] = charValue
                    i4 += 1
                    counterB = (counterA + 29) % 128
                }
                chars = filled
            }
            var cs = CharArray(i1)
            // Takes the slice chars[start, start + length); with no byte pattern this slice passes
            // straight to the later stages.
            System.arraycopy(chars, i, cs, 0, i1)
            if (bs != null) {
                val cs1 = CharArray(i1)
                geolocation.onSystemClosedCameraTimeoutSession = 0
                var c = '\u0000'
                while (true) {
                    // The position lives in geolocation.onSystemClosedCameraTimeoutSession, not a
                    // local; this loop never increments it, so ending the loop relies on the
                    // reflective call given geolocation twice.
                    val index = geolocation.onSystemClosedCameraTimeoutSession
                    if (index >= i1) {
                        cs = cs1
                        break
                    }
                    counterB = (counterA + 35) % 128

                    val c1 = cs[index]
                    if (bs[index].toInt() == 1) {
                        cs1[index] = try {
                            val valueOf = ReflectionCache.valueOf
                            var o = valueOf.get(-1630594109)
                            if (o == null) {
                                val c2 = ReflectionCache.onUserClosedCameraManually(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 654,
                                    (Process.myTid() shr 22).toChar(),
                                    View.resolveSize(0, 0) + 58
                                ) as Class<*>
                                val b: Byte = 0
                                val os2 = arrayOfNulls<Any>(1)
                                decodeKey(b.toInt(), b, b.toInt() or 0x36, os2)
                                o = c2.getMethod(os2[0] as String, Int::class.java, Int::class.java)
                                valueOf.put(-1630594109, o)
                            }
                            (o as Method).invoke(null, c1.code, c.code) as Char
                        } catch (th: Throwable) {
                            return@throwableTag th
                        }
                    } else {
                        cs1[index] = try {
                            val valueOf = ReflectionCache.valueOf
                            var o = valueOf.get(637854715)
                            if (o == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val c2 = ReflectionCache.onUserClosedCameraManually(
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1928,
                                    (53091 - Color.red(0)).toChar(),
                                    TextUtils.indexOf("", "") + 40
                                ) as Class<*>
                                val b: Byte = 0
                                val os2 = arrayOfNulls<Any>(1)
                                decodeKey(b.toInt(), b, b.toInt(), os2)
                                o = c2.getMethod(os2[0] as String, Int::class.java, Int::class.java)
                                valueOf.put(637854715, o)
                            }
                            (o as Method).invoke(null, c1.code, c.code) as Char
                        } catch (th: Throwable) {
                            return@throwableTag th
                        }
                    }
                    c = cs1[geolocation.onSystemClosedCameraTimeoutSession]

                    try {
                        val valueOf = ReflectionCache.valueOf
                        var o = valueOf.get(-1724945334)
                        if (o == null) {
                            val c2 = ReflectionCache.onUserClosedCameraManually(
                                Color.rgb(0, 0, 0) + 16779185,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                36 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val b: Byte = 0
                            val os2 = arrayOfNulls<Any>(1)
                            decodeKey(b.toInt(), b, b.toInt() or 0x35, os2)
                            o = c2.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                            valueOf.put(-1724945334, o)
                        }
                        (o as Method).invoke(null, geolocation, geolocation)
                    } catch (th: Throwable) {
                        return@throwableTag th
                    }
                }
            }
            // Rotates left by ints[3]: for "abcde" and 2, cs[3..5) gets "ab" and cs[0..3) gets
            // "cde", giving "cdeab".
            if (i3 > 0) {
                counterA = (counterB + 23) % 128

                val cs1 = CharArray(i1)
                System.arraycopy(cs, 0, cs1, 0, i1)
                System.arraycopy(cs1, 0, cs, i1 - i3, i3)
                System.arraycopy(cs1, i3, cs, 0, i1 - i3)
            }
            // Reverses the array into a new buffer, so "abc" becomes "cba".
            if (z) {
                val cs1 = CharArray(i1)
                var c = 0
                while (true) {
                    geolocation.onSystemClosedCameraTimeoutSession = c
                    c = geolocation.onSystemClosedCameraTimeoutSession
                    if (c >= i1) {
                        break
                    }
                    cs1[c] = cs[(i1 - c) - 1]
                    c += 1
                }
                cs = cs1
            }
            if (i2 > 0) {
                var c = 0
                while (true) {
                    geolocation.onSystemClosedCameraTimeoutSession = c
                    c = geolocation.onSystemClosedCameraTimeoutSession
                    if (c >= i1) {
                        break
                    }
                    counterB = (counterA + 15) % 128
                    val l11 = counterB % 2

                    // counterB is odd: subtract ints[2] from the char code and move on; counterB
                    // is even: shift the code right by ints[4].
                    if (l11 != 0) {
                        cs[c] = (cs[c] - ints[2])
                        c += 1
                    } else {
                        cs[c] = (cs[c].code ushr ints[4]).toChar()
                    }
                }
            }
            os[0] = String(cs)
            null
        }
        if (failure != null) {
            // Reflective Method.invoke wraps a helper's exception in InvocationTargetException, so
            // the cause is unwrapped and rethrown when present.
            throw failure.cause ?: failure
        }
    }

    /**
     * The parity of flagSeed + 81 picks the branch; both branches fetch the instance through
     * onSystemClosedCameraTimeoutSession.
     */
    override fun invoke(): isKeyboardNavigationCluster {
        val i = flagSeed + 81
        flagIndex = i % 128

        return if (i % 2 == 0) {
            onSystemClosedCameraTimeoutSession()
        } else {
            (onSystemClosedCameraTimeoutSession())
                .apply { 17 / 0 }
        }
    }

    fun onSystemClosedCameraTimeoutSession(): isKeyboardNavigationCluster {
        flagIndex = (flagSeed + 29) % 128

        // Looks up by KClass; the cast to isKeyboardNavigationCluster is unchecked against the
        // lookup result.
        val AcessoBioListener = ServiceLocator.AcessoBioListener(isKeyboardNavigationCluster::class)

        if (AcessoBioListener != null) {
            val cluster = AcessoBioListener as isKeyboardNavigationCluster
            flagIndex = (flagSeed + 9) % 128

            return cluster
        }
        // Builds the message from the simple type name plus the decoded suffix, and interns the
        // suffix before joining.
        val simpleName = isKeyboardNavigationCluster::class.simpleName
        val os = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), false, os)
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }
}
