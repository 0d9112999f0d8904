/*
 * Supplies the ServiceProvider for the capture package. Calling the object asks ServiceLocator for
 * a CaptureDependency and wraps it in a DependencyServiceProvider; if none is found, it throws
 * NotImplementedError whose message is the dependency's simple name plus text built by
 * decryptString. decryptString turns a byte, index or char sequence into a string by mapping each
 * element through the lookupChars table and subtracting a seed. It fetches its helper methods by
 * reflection, caches them in ReflectionRegistry.methodCache, and gets their names from decodeName.
 * All state lives in private fields that init fills before any call, and the counter fields are
 * kept modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ReflectionRegistry
import io.unico.sdk.capture.DecodeRange as ErrorHolder
import io.unico.sdk.capture.CaptureDependency as ServiceDependency

internal object ServiceProviderFactory : () -> ServiceProvider {
    /**
     * sequenceIndex is read but never assigned here, so it stays 0. Each step of decryptString
     * stores (sequenceIndex + k) % 128 in sequenceNext.
     */
    private var sequenceIndex: Int = 0
    private var sequenceNext: Int = 1
    /**
     * init and invoke update stateA and stateB in turn, and each stays in 0..127 because of the %
     * 128.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    /**
     * decryptString indexes this table. initLookup sets it, and each char is mapped through a
     * reflected helper before every decode.
     */
    private var lookupChars: CharArray? = null
    private var lookupSalt: Int = 0
    /**
     * useLookup and flagEnabled choose decryptString's branch. initLookup sets both to true, so
     * the byte-source branch runs after init.
     */
    private var useLookup: Boolean = false
    private var flagEnabled: Boolean = false
    /**
     * decodeName adds these byte deltas to its running value. initBytes sets them.
     */
    private var lookupBytes: ByteArray? = null
    private var lookupSeed: Int = 0

    /**
     * initBytes runs before initLookup, so both tables exist before any decode. With stateA at 0,
     * check is 15, which is odd, so stateB becomes 15 and the block is skipped.
     */
    init {
        initBytes()
        initLookup()
        val check = stateA + 15
        stateB = check % 128
        if ((if (check % 2 == 0) 0 else 1) == 0) {
            val unreachable = 43 / 0
        }
    }

    @JvmStatic
    fun initLookup() {
        lookupChars = charArrayOf()
        lookupSalt = -765445025
        flagEnabled = true
        useLookup = true
    }

    @JvmStatic
    fun initBytes() {
        lookupBytes = byteArrayOf()
        lookupSeed = 98
    }

    /**
     * Builds count*4+1 bytes. The first is 116 - shift*4, and each later byte adds
     * lookupBytes[idx]; idx starts at start+4 but is bumped before it is read. With count 0 the
     * length is 1, so one byte is stored and the method returns before it reads lookupBytes, which
     * means an empty table is never indexed.
     */
    private fun decodeName(start: Byte, count: Short, shift: Byte, out: Array<Any?>) {
        val length = count * 4 + 1
        val base = lookupBytes
        var value = 116 - shift * 4
        var idx = start + 4
        val bytes = ByteArray(length)
        val last = length - 1
        var pos = 0
        // When no byte table is set, the start value becomes last + idx instead of the shift-based
        // value.
        if (base == null) {
            value = last + idx
        }
        while (true) {
            bytes[pos] = value.toByte()
            idx++
            if (pos == last) {
                // Each byte becomes one char (high byte 0)
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            pos++
            value += base!![idx]
        }
    }

    /**
     * Steps the counters around the resolve. With stateA at 0, stateB becomes 103 and stateA
     * becomes (103 + 69) % 128 = 44. If resolveUser throws, stateA keeps its old value.
     */
    override fun invoke(): ServiceProvider {
        val before = stateA + 103
        stateB = before % 128
        val user = resolveUser()
        val after = stateB + 69
        stateA = after % 128
        return user
    }

    fun resolveUser(): ServiceProvider
    {
        // Try resolver first
        val safe = ServiceLocator.resolve(ServiceDependency::class)
        // A non-null result must be a CaptureDependency; otherwise the cast throws
        // ClassCastException.
        if (safe != null) {
            return DependencyServiceProvider(safe as ServiceDependency)
        }
        val simpleName = ServiceDependency::class.simpleName
        // Color.blue(0) is 0, so the key is 127.
        val nameKey = Color.blue(0) + 127
        val out = arrayOfNulls<Any?>(1)
        decryptString(null, null, nameKey, "", out)
        val name = simpleName + (out[0] as String).intern()
        // Failure is reported only by throwing; no fallback provider is built.
        throw NotImplementedError(name)
    }

    /**
     * Writes one string to out[0]. The flags pick the input: byteSource bytes when useLookup is
     * set, indices when flagEnabled is false, and the chars of encOriginal otherwise. Each output
     * char is the table char at (input plus or minus key), minus seed. The input is read back to
     * front.
     */
    private fun decryptString(indices: IntArray?, encOriginal: String?, key: Int, byteSource: String?, out: Array<Any?>) {
        val cipher = byteSource?.toByteArray(Charsets.ISO_8859_1)
        val enc = if (encOriginal != null) {
            val step = sequenceIndex + 11
            sequenceNext = step % 128
            encOriginal.toCharArray()
        } else {
            null
        }
        val h = ErrorHolder()
        var arr: CharArray? = lookupChars

        // Map every lookup char through a reflectively loaded helper; helpers are cached by id
        if (arr != null) {
            val step = sequenceIndex + 53
            sequenceNext = step % 128
            val length = arr.size
            val mapped = CharArray(length)
            // The start index depends on parity. With sequenceIndex at 0, step is 53, which is
            // odd, so i starts at 0 and every char is mapped.
            var i = if (step % 2 == 0) 1 else 0
            while (i < length) {
                val inner = sequenceIndex + 89
                sequenceNext = inner % 128
                val c = arr[i]
                val mappedChar: Char = try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[568246513]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            2318 - View.resolveSize(0, 0),
                            Color.alpha(0).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 45
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any?>(1)
                        decodeName(-1, 0, 0, methodName)
                        method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (t: Throwable) {
                    // Rethrowing the cause lets an exception from the invoked helper surface as
                    // itself, not wrapped by reflection.
                    throw t.cause ?: t
                }
                mapped[i] = mappedChar
                i++
            }
            arr = mapped
        }

        // seed comes from passing lookupSalt to a reflected static method, cached by id like the
        // others. It is subtracted from every output char.
        val seed: Int = try {
            val cache = ReflectionRegistry.methodCache
            var method = cache[-851749484]
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val type = ReflectionRegistry.loadClass(
                    1426 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                    (41064 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                    102 - AndroidCharacter.getMirror('0').code
                ) as Class<*>
                val methodName = arrayOfNulls<Any?>(1)
                decodeName(-1, 0, 1, methodName)
                method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                cache[-851749484] = method
            }
            (method as Method).invoke(null, lookupSalt) as Int
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        if (useLookup) {
            val step = sequenceIndex + 93
            sequenceNext = step % 128
            val outArr = CharArray(cipher!!.size)
            // h holds the loop's index and length, and the helper invoked below receives it. The
            // loop ends only when h.index reaches h.length, and nothing else in this loop changes
            // h.index.
            h.length = cipher.size
            h.index = 0
            while (true) {
                val i = h.index
                var length = h.length
                if (i >= length) {
                    out[0] = String(outArr)
                    return
                }
                // length - 1 - i walks the cipher from its end. For 3 bytes, i = 0 reads
                // cipher[2], so the output is the input reversed.
                length--
                outArr[i] = (arr!![cipher[length - i] + key].code - seed).toChar()
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionRegistry.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 105,
                            (android.os.Process.getGidForName("") + 35618).toChar(),
                            37 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, h, h)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // In the index branch, position is advanced locally. Step parity picks the form: while
        // sequenceIndex is 0, 0 + 25 is odd, so the reversed-read form runs.
        if (!flagEnabled) {
            val outArr = CharArray(indices!!.size)
            h.length = indices.size
            var position = 0
            while (true) {
                h.index = position
                position = h.index
                var length = h.length
                if (position >= length) {
                    out[0] = String(outArr)
                    return
                }
                val step = sequenceIndex + 25
                sequenceNext = step % 128
                if (step % 2 != 0) {
                    length--
                    outArr[position] = (arr!![indices[length - position] - key].code - seed).toChar()
                } else {
                    length++
                    outArr[position] = (arr!![indices[length shr position] - key].code ushr seed).toChar()
                }
                position++
            }
        }

        // The last branch works on the chars of encOriginal. It uses the same reversed read and
        // seed subtraction as the byte branch, but subtracts key instead of adding it.
        val outArr = CharArray(enc!!.size)
        h.length = enc.size
        h.index = 0
        while (true) {
            val i = h.index
            var length = h.length
            if (i >= length) {
                out[0] = String(outArr)
                return
            }
            length--
            outArr[i] = (arr!![enc[length - i].code - key].code - seed).toChar()
            try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[1434593025]
                if (method == null) {
                    // This uses the same cache id as the byte branch, so whichever branch runs
                    // first loads the helper and the other reuses it.
                    method = (ReflectionRegistry.loadClass(
                        105 - View.resolveSizeAndState(0, 0, 0),
                        (View.resolveSize(0, 0) + 35617).toChar(),
                        View.resolveSize(0, 0) + 37
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1434593025] = method
                }
                (method as Method).invoke(null, h, h)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }

}
