package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * KeyBody wraps one string, serialized under the JSON name "keyBody", and builds its text form
 * from a prefix produced by a reflective block decoder. The companion holds state shared by all
 * instances: a byte table and seed set at class load, a nullable int key table, and four counters
 * that every method advances modulo 128 and branches on by parity. decodeString turns the byte
 * table into ISO-8859-1 names for reflective method lookups. decrypt derives a key schedule from
 * the key table, runs a 16-round swap-and-xor pass over pairs of ints, and hands back a String
 * through a one-slot out array. equals and hashCode look only at keyBody, and toString appends
 * keyBody and a closing parenthesis to the decoded prefix.
 */
class KeyBody(@field:SerializedName("keyBody") private val keyBody: String) {

    companion object {
        /**
         * Declared before the init block, so these two get their defaults first and initTables
         * then overwrites them during companion initialization.
         */
        private var byteTable: ByteArray? = null
        private var seed = 0

        init {
            initTables()
        }

        /**
         * These counters are initialized after the init block runs, have no synchronization, and
         * are shared by every KeyBody and every call to decrypt, equals, hashCode and toString.
         */
        private var cursor = 0
        private var x = 1
        private var objectCursor = 0
        private var objectStep = 1
        /**
         * Source of the key schedule; decrypt reads it twice and takes the schedule length from
         * it.
         */
        private var kCode: IntArray? = intArrayOf()

        @JvmStatic
        fun initTables() {
            byteTable = byteArrayOf()
            seed = 220
        }

        /**
         * Each output byte is the running sum of a start value and successive table entries. The
         * length is size * 4 + 1, so size 0 still gives one byte, the start value itself, and the
         * table is never read.
         */
        private fun decodeString(offset: Short, size: Short, start: Byte, out: Array<Any?>) {
            var rightOriginal = start.toInt() * 2 + 104
            var index = 4 - offset * 2
            val len = size * 4 + 1
            val table = byteTable

            val targetBuffer = ByteArray(len)
            var pos = 0
            // With no table, the current index is added to the start value once and the index
            // moves past it.
            if (table == null) {
                rightOriginal += index++
            }
            while (true) {
                targetBuffer[pos++] = rightOriginal.toByte()
                if (pos == len) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // len.
                    out[0] = String(targetBuffer, Charsets.ISO_8859_1)
                    return
                }
                rightOriginal += table!![index++].toInt()
            }
        }

        /**
         * array holds the encoded data as ints taken in pairs, each int carrying two 16-bit chars.
         * len is how many decoded chars to keep, and the String goes into out[0].
         */
        private fun decrypt(array: IntArray, len: Int, out: Array<Any?>) {
            val m = CipherState()
            val iparray = CharArray(4)
            // Each input int becomes two output chars, so the buffer is twice the input size.
            val key = CharArray(array.size * 2)

            // First pass: decode the key table (only its length is used below)
            val source = kCode
            var keyArray = source
            if (source != null) {
                val decoded = IntArray(source.size)
                var i = 0
                while (i < source.size) {
                    // The counter pair is advanced here, and its parity picks which branch
                    // resolves the reflected decoder.
                    val step = x + 5
                    cursor = step % 128
                    if (step % 2 != 0) {
                        val value = source[i]
                        decoded[i] = try {
                            // Every branch uses the same cache id, so the first branch to resolve
                            // the method fills the slot and later iterations skip the lookup and
                            // the name decoding.
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val friction = ViewConfiguration.getScrollFriction()
                                // The class id, char and count are computed from framework calls
                                // on fixed inputs.
                                val owner = ClassResolver.resolveClass(
                                    3000 - (if (friction > 0f) 1 else if (friction == 0f) 0 else -1),
                                    (View.MeasureSpec.getSize(0) + 59855).toChar(),
                                    45 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps failures in InvocationTargetException; rethrowing
                            // the cause surfaces the decoder's own exception.
                            throw e.cause ?: e
                        }
                        i = i ushr 1
                    } else {
                        val value = source[i]
                        decoded[i] = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val classId = 2999 - Color.alpha(0)
                                val friction = ViewConfiguration.getScrollFriction()
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ClassResolver.resolveClass(
                                    classId,
                                    ((if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 59854).toChar(),
                                    46 - java.lang.Long.signum(zoomTimeout)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i++
                    }
                }
                keyArray = decoded
            }

            // Second pass: decode the key table again into the working key schedule
            val length = keyArray!!.size
            val encodedKey = IntArray(length)
            val source2 = kCode
            var copySource = source2
            if (source2 != null) {
                val decoded = IntArray(source2.size)
                var i = 0
                while (i < source2.size) {
                    val step = cursor + 67
                    x = step % 128
                    if (step % 2 == 0) {
                        val value = source2[i]
                        decoded[i] = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val owner = ClassResolver.resolveClass(
                                    java.lang.Long.signum(uptime) + 2998,
                                    (59855 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                    Color.argb(0, 0, 0, 0) + 45
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i /= 0
                    } else {
                        val value = source2[i]
                        decoded[i] = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-420434226]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ClassResolver.resolveClass(
                                    (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 2999,
                                    (59856 - java.lang.Long.signum(keyTimeout)).toChar(),
                                    45 - View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i++
                    }
                }
                copySource = decoded
            }
            // Copies the decoded schedule, or the raw key table when that is null, into the
            // working array. length matches the key table size, so the whole array is copied.
            System.arraycopy(copySource, 0, encodedKey, 0, length)

            // m.index marks the first int of the current pair; the reflected call at the bottom of
            // the loop moves it on.
            m.index = 0
            while (true) {
                val index = m.index
                // Once the index passes the input, the first len chars of key become the result.
                // toString passes 28 because Color.argb(0, 0, 0, 0) packs to 0.
                if (index >= array.size) {
                    val result = String(key, 0, len)
                    val step = cursor + 69
                    x = step % 128
                    if (step % 2 != 0) {
                        out[0] = result
                        return
                    }
                    throw NullPointerException()
                }
                val step = cursor + 69
                x = step % 128
                // Splitting into high and low halves and rejoining them rebuilds the same 32-bit
                // values. For example, 0x00010002 gives chars 0x0001 and 0x0002, and left becomes
                // 0x10002 again.
                iparray[0] = (array[index] shr 16).toChar()
                iparray[1] = array[index].toChar()
                iparray[2] = (array[index + 1] shr 16).toChar()
                iparray[3] = array[index + 1].toChar()
                m.left = (iparray[0].code shl 16) + iparray[1].code
                m.right = (iparray[2].code shl 16) + iparray[3].code
                // The schedule is transformed before and after each block, so every pair sees a
                // different schedule state.
                CipherState.transformKey(encodedKey)
                // Each of the 16 rounds xors left with subkey i and passes the round-function
                // output to the reflected combiner. The combiner's result becomes the new right,
                // while the old right moves into left.
                for (i: Int in 0..15) {
                    m.left = m.left xor encodedKey[i]
                    val round = CipherState.roundFunction(m.left)
                    val tempKey = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[-1131739624]
                        if (method == null) {
                            method = (ClassResolver.resolveClass(
                                Color.blue(0) + 142,
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                43 - MotionEvent.axisFromString("")
                            ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, m, round, m, m) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    m.left = m.right
                    m.right = tempKey
                }
                val left = m.left
                val right = m.right
                // The final swap with xor against subkeys 16 and 17 means encodedKey needs at
                // least 18 entries.
                val newRight = left xor encodedKey[16]
                m.right = newRight
                val newLeft = right xor encodedKey[17]
                m.left = newLeft
                // ushr takes the high half without sign extension, so negative words still split
                // into two unsigned 16-bit chars.
                iparray[0] = (newLeft ushr 16).toChar()
                iparray[1] = newLeft.toChar()
                iparray[2] = (newRight ushr 16).toChar()
                iparray[3] = newRight.toChar()
                CipherState.transformKey(encodedKey)

                val pos = m.index
                // Four chars are written starting at twice the pair's first index, which matches
                // the two-chars-per-int sizing of key.
                key[pos * 2] = iparray[0]
                key[pos * 2 + 1] = iparray[1]
                key[pos * 2 + 2] = iparray[2]
                key[pos * 2 + 3] = iparray[3]
                // Advances the block index held in the state
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            TextUtils.getCapsMode("", 0, 0) + 72,
                            (Color.alpha(0) + 52498).toChar(),
                            Color.alpha(0) + 33
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, m, m)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // The shared counters are advanced before any comparison, so even the identity shortcut
        // changes them.
        var step = objectStep + 91
        step %= 128
        objectCursor = step
        if (this === other) {
            step += 7
            objectStep = step % 128
            return true
        }
        // Two KeyBody objects are equal exactly when their keyBody strings are equal.
        if (other is KeyBody) {
            return keyBody == other.keyBody
        }
        return false
    }

    override fun hashCode(): Int {
        // The counter is advanced first, and its parity picks the branch. The even branch returns
        // the hash of keyBody alone, which stays consistent with equals.
        val step = objectStep + 41
        objectCursor = step % 128
        if (step % 2 == 0) {
            val hash = keyBody.hashCode()
            objectCursor = (objectStep + 73) % 128
            return hash
        }
        keyBody.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        val iArray = intArrayOf()
        val utils = arrayOfNulls<Any>(1)
        // An empty int array is passed with len 28, and the decoded prefix comes back in utils[0].
        decrypt(iArray, 28 - Color.argb(0, 0, 0, 0), utils)
        // intern makes repeated calls share one prefix instance; keyBody and a closing parenthesis
        // follow it.
        val text = (utils[0] as String).intern() + keyBody + ")"
        objectStep = (objectCursor + 117) % 128
        return text
    }
}
