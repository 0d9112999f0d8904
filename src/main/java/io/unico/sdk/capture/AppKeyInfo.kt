/*
 * Holds an app's key, expiry date and app id as Gson-mapped fields, and gives them accessors,
 * value equality, hashing and a string form. Every instance member bumps one of two shared static
 * counters, accessCounter or accessParity, and the parity of that sum picks a branch. toString
 * gets its labels from the companion's decodeString. decodeString splits encoded ints into 32-bit
 * halves and runs them through 16 rounds plus two closing key xors, with round keys and round
 * routines found by reflection and cached in ReflectionCache. The companion init must run first,
 * since it sets the byte table, key words and counters that these paths read.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * All three fields are lateinit, so any getter, equals, hashCode or toString called before Gson or
 * other code sets them throws UninitializedPropertyAccessException.
 */
class AppKeyInfo {

    /**
     * Gson fills this from the JSON name given in the annotation, so renaming the Kotlin property
     * does not change the wire format.
     */
    @SerializedName("key")
    private lateinit var key: String

    /**
     * Kept as the raw string from JSON; nothing in this class parses it as a date.
     */
    @SerializedName("expiryDate")
    private lateinit var expiryDate: String

    /**
     * Compared first in equals and used as the leading term of the hash.
     */
    @SerializedName("appId")
    private lateinit var appId: String

    /**
     * Reads accessCounter and stores the result in accessParity, so calls to this getter shift the
     * branch later taken by equals and toString.
     */
    fun getExpiryDate(): String {
        val i = accessCounter + 97
        accessParity = i % 128
        if (i % 2 != 0) {
            return expiryDate
        }
        throw NullPointerException()
    }

    /**
     * After the identity check, the fields are compared in the order appId, expiryDate, key, and
     * the first mismatch ends the check; null or an object of another type fails the type test and
     * gives false.
     */
    override fun equals(other: Any?): Boolean {
        val i = accessParity + 85
        accessCounter = i % 128
        if (i % 2 != 0) {
            val i1: Int
            val i2 = 78 / 0
            i1 = if (this === other) 0 else 1
            if (i1 == 0) {
                return true
            }
        } else if (this === other) {
            return true
        }
        if (other !is AppKeyInfo) {
            return false
        }
        // Kotlin's != on strings calls equals, so this compares contents, not references.
        if (appId != other.appId) {
            return false
        }
        if (expiryDate != other.expiryDate) {
            val i1 = accessCounter + 39
            accessParity = i1 % 128
            return false
        }
        if (key != other.key) {
            return false
        }
        return true
    }

    /**
     * The odd branch is the usual 31-multiplier combination: with field hashes a, e and k it gives
     * (a*31 + e)*31 + k, so 1, 2 and 3 give (31 + 2)*31 + 3 = 1026.
     */
    override fun hashCode(): Int {
        val i = accessCounter + 83
        accessParity = i % 128
        return if (i % 2 != 0) {
            (appId.hashCode() * 31 + expiryDate.hashCode()) * 31 + key.hashCode()
        } else {
            (((appId.hashCode() - 12) ushr expiryDate.hashCode()) ushr 109) shr key.hashCode()
        }
    }

    /**
     * Like the other getters, this advances accessParity from accessCounter before reading the
     * field.
     */
    fun getAppId(): String {
        val i = accessCounter + 61
        accessParity = i % 128
        val appId: String
        if (i % 2 == 0) {
            appId = this.appId
            val i1 = 14 / 0
        } else {
            appId = this.appId
        }
        return appId
    }

    fun getKey(): String {
        val i = accessCounter + 39
        accessParity = i % 128
        if (i % 2 != 0) {
            return key
        }
        throw NullPointerException()
    }

    /**
     * Joins a label, appId, a label, expiryDate, a label, key and a closing parenthesis. Each
     * label comes back from decodeString through a one-slot array and is interned; the second
     * argument is how many decoded characters that label keeps.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 12, prefix)
        val s = (prefix[0] as String).intern()
        val appId = this.appId
        val middle = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 14, middle)
        val s1 = (middle[0] as String).intern()
        val expiryDate = this.expiryDate
        val suffix = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getMode(0) is 0, so this label keeps 6 characters.
        decodeString(intArrayOf(), View.MeasureSpec.getMode(0) + 6, suffix)
        val s2 = s + appId + s1 + expiryDate + (suffix[0] as String).intern() + key + ")"
        // Unlike the getters, this writes accessCounter from accessParity, and only after the
        // string is built.
        val i3 = accessParity + 95
        accessCounter = i3 % 128
        return s2
    }

    /**
     * Static state shared by every instance: accessCounter and accessParity serve the instance
     * members, callCounter and nextCounter serve decodeString.
     */
    companion object {
        /**
         * Byte table read by buildString and set by initEncoded.
         */
        @JvmStatic
        private var encodedBytes: ByteArray? = null

        @JvmStatic
        private var seed: Int = 0

        /**
         * decodeString reads and writes callCounter and nextCounter in turn, and each write takes
         * % 128, so both stay below 128.
         */
        @JvmStatic
        private var callCounter = 0

        @JvmStatic
        private var nextCounter = 1

        /**
         * Each instance member reads one of this pair and stores (value + constant) % 128 in the
         * other.
         */
        @JvmStatic
        private var accessCounter = 0

        @JvmStatic
        private var accessParity = 1

        /**
         * Source words that decodeString expands into round keys.
         */
        @JvmStatic
        private var keyWords: IntArray? = null

        /**
         * Runs once, when the companion is first loaded: initEncoded sets the table, then the
         * counters return to their starting values and keyWords becomes an empty array.
         */
        init {
            initEncoded()
            callCounter = 0
            nextCounter = 1
            accessCounter = 0
            accessParity = 1
            keyWords = IntArray(0)
        }

        // Decrypts packed character pairs with a round cipher whose routines are looked up reflectively.
        @JvmStatic
        private fun decodeString(encodedInts: IntArray, originalLength: Int, out: Array<Any?>) {
            // CipherState carries the two 32-bit halves and the current block index, and this same
            // object is passed to each reflected routine.
            val container = CipherState()
            val tempBytes = CharArray(4)
            // Each input int holds two 16-bit chars, so the output buffer holds twice as many
            // chars as there are input ints.
            val decoded = CharArray(encodedInts.size * 2)
            var localKeys = keyWords
            // First pass: each key word goes through a reflected int-to-int routine, and the
            // results replace localKeys.
            if (localKeys != null) {
                val i1 = callCounter + 55
                nextCounter = i1 % 128
                val length: Int
                val expanded: IntArray
                var i2: Int
                if (i1 % 2 == 0) {
                    length = localKeys.size
                    expanded = IntArray(length)
                    i2 = 1
                } else {
                    length = localKeys.size
                    expanded = IntArray(length)
                    i2 = 0
                }
                while (i2 < length) {
                    val keyCode = localKeys[i2]
                    val result = try {
                        val keys = arrayOf<Any?>(keyCode)
                        val cache = ReflectionCache.cache
                        // The Method is cached under a fixed int key, so the class lookup and
                        // getMethod run only when the cache has no entry for that key.
                        var keyMethod = cache[-420434226]
                        if (keyMethod == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val clazz = ReflectionCache.findClass(
                                3000 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 59855).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 46
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            buildString(b.toShort(), b1.toInt(), b1.toShort(), name)
                            keyMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = keyMethod
                        }
                        (keyMethod as Method).invoke(null, *keys) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a callee's exception in InvocationTargetException;
                        // rethrowing its cause lets the original exception reach the caller.
                        throw e.cause ?: e
                    }
                    expanded[i2] = result
                    i2++
                }
                localKeys = expanded
            }
            // The size of the first pass's result sets how many round keys r holds.
            val length = localKeys!!.size
            val r = IntArray(length)
            // Second pass: the same routine runs over keyWords again, and this output, not the
            // first pass's, is what gets copied into r.
            var sourceKeys = keyWords
            if (sourceKeys != null) {
                val n = sourceKeys.size
                val e = IntArray(n)
                var i = 0
                while (i < n) {
                    val i2 = callCounter + 27
                    nextCounter = i2 % 128
                    if (i2 % 2 == 0) {
                        val key = sourceKeys[i]
                        val result = try {
                            val a = arrayOf<Any?>(key)
                            val cache = ReflectionCache.cache
                            var keyMethod = cache[-420434226]
                            if (keyMethod == null) {
                                val clazz = ReflectionCache.findClass(
                                    2998 - TextUtils.indexOf("", '0'),
                                    (59854 - TextUtils.indexOf("", '0', 0)).toChar(),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 45
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                buildString(b.toShort(), b1.toInt(), b1.toShort(), name)
                                keyMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = keyMethod
                            }
                            (keyMethod as Method).invoke(null, *a) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        e[i] = result
                        i *= 0
                    } else {
                        val key = sourceKeys[i]
                        val result = try {
                            val a = arrayOf<Any?>(key)
                            val cache = ReflectionCache.cache
                            var keyMethod = cache[-420434226]
                            if (keyMethod == null) {
                                val classIndex = ExpandableListView.getPackedPositionGroup(0L) + 2999
                                val classKey = (59855 - (android.os.Process.myPid() shr 22)).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val clazz = ReflectionCache.findClass(
                                    classIndex,
                                    classKey,
                                    46 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                buildString(b.toShort(), b1.toInt(), b1.toShort(), name)
                                keyMethod = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = keyMethod
                            }
                            (keyMethod as Method).invoke(null, *a) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        e[i] = result
                        i++
                    }
                }
                sourceKeys = e
            }
            // Both passes start from keyWords, so their sizes match and the copy fits. The rounds
            // read r[0] to r[15] and the closing step reads r[16] and r[17], so r needs at least
            // 18 entries.
            System.arraycopy(sourceKeys, 0, r, 0, length)
            container.index = 0
            // Each block reads two consecutive input ints, so encodedInts needs an even size or
            // the read at index + 1 runs past the end.
            while (container.index < encodedInts.size) {
                var index = container.index
                val encoded = encodedInts[index]
                // Example: the int 0x00120034 splits into the chars 0x0012 and 0x0034, and the
                // next steps rejoin them as (0x12 shl 16) + 0x34 = 0x00120034.
                tempBytes[0] = (encoded shr 16).toChar()
                val c1 = tempBytes[0]
                tempBytes[1] = encoded.toChar()
                val c2 = tempBytes[1]
                tempBytes[2] = (encodedInts[index + 1] shr 16).toChar()
                val c3 = tempBytes[2]
                index++
                tempBytes[3] = encodedInts[index].toChar()
                val c4 = tempBytes[3]
                container.left = (c1.code shl 16) + c2.code
                container.right = (c3.code shl 16) + c4.code
                // The round-key array r is handed to CipherState before each block and again after
                // it.
                CipherState.expandKeys(r)
                var round = 0
                // Each round xors the left half with r[round] and passes the result through
                // CipherState.mix and then the reflected round routine. The halves then swap: the
                // old right becomes left and the routine's result becomes right.
                while (round < 16) {
                    val i3 = nextCounter + 73
                    callCounter = i3 % 128
                    if (i3 % 2 != 0) {
                        container.left = container.left xor r[round]
                        val mixed = CipherState.mix(container.left)
                        val roundResult = try {
                            val args = arrayOf<Any?>(container, mixed, container, container)
                            val cache = ReflectionCache.cache
                            var method = cache[-1131739624]
                            if (method == null) {
                                method = (ReflectionCache.findClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 143,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                    44 - (KeyEvent.getMaxKeyCode() shr 16)
                                ) as Class<*>)
                                    .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        container.left = container.right
                        container.right = roundResult
                        round += 71
                        continue
                    }
                    container.left = container.left xor r[round]
                    val mixed = CipherState.mix(container.left)
                    val roundResult = try {
                        val args = arrayOf<Any?>(container, mixed, container, container)
                        val cache = ReflectionCache.cache
                        var method = cache[-1131739624]
                        if (method == null) {
                            val classIndex = 142 - Drawable.resolveOpacity(0, 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            method = (ReflectionCache.findClass(
                                classIndex,
                                (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                (android.os.Process.myPid() shr 22) + 44
                            ) as Class<*>)
                                .getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    container.left = container.right
                    container.right = roundResult
                    round++
                }
                // After the rounds, the halves are swapped once more, xored with r[16] and r[17],
                // and split back into four 16-bit chars.
                val left = container.left
                val right = container.right
                val newRight = left xor r[16]
                container.right = newRight
                val newLeft = right xor r[17]
                container.left = newLeft
                tempBytes[0] = (newLeft ushr 16).toChar()
                tempBytes[1] = newLeft.toChar()
                tempBytes[2] = (newRight ushr 16).toChar()
                tempBytes[3] = newRight.toChar()
                CipherState.expandKeys(r)
                // A block at index writes chars index*2 through index*2 + 3. The loop ends only if
                // container.index moves on, and the reflected call below is the only step in this
                // loop that receives container.
                val position = container.index
                decoded[position * 2] = tempBytes[0]
                decoded[position * 2 + 1] = tempBytes[1]
                decoded[position * 2 + 2] = tempBytes[2]
                decoded[position * 2 + 3] = tempBytes[3]
                try {
                    val pkg2 = arrayOf<Any?>(container, container)
                    val cache = ReflectionCache.cache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (ReflectionCache.findClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 72,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52498).toChar(),
                            33 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, *pkg2)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first originalLength chars, which drops padding from the last block;
            // originalLength must not exceed decoded.size.
            val s = String(decoded, 0, originalLength)
            val i1 = nextCounter + 31
            callCounter = i1 % 128
            if (i1 % 2 == 0) {
                // The result leaves through the one-slot array because the function returns Unit.
                out[0] = s
                return
            }
            throw NullPointerException()
        }

        // Builds a method name from the encoded byte table.
        @JvmStatic
        private fun buildString(offset: Short, count: Int, pad: Short, out: Array<Any?>) {
            // The start value depends on offset, the output length on pad (pad*4 + 1) and the
            // first table index on count.
            var r = offset * 2 + 104
            val n = pad * 4 + 1
            val bytes = encodedBytes
            var b = 3 - count * 4
            val result = ByteArray(n)
            val last = n - 1
            var position: Int
            if (bytes == null) {
                // When the table is null, the start value is mirrored to last - r.
                r = -r + last
                position = 0
            } else {
                position = 0
            }
            while (true) {
                // Each step stores the running value as a byte and then subtracts the next table
                // byte from it. With the zero arguments every caller passes, n is 1, so one byte
                // holding 104 is written and the function returns before reading encodedBytes.
                result[position] = r.toByte()
                b++
                if (position == last) {
                    // java.lang.String(bytes, hibyte) turns each byte into a char with the given
                    // high byte, here 0.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                r = -bytes!![b] + r
            }
        }

        @JvmStatic
        fun initEncoded() {
            encodedBytes = ByteArray(0)
            seed = 164
        }
    }
}
