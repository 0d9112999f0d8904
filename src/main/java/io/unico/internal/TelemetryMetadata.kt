/*
 * Carries optional text fields about an operating system, device, account and release, which Gson
 * maps to and from JSON under the names in their @SerializedName annotations, and compares, hashes
 * and prints them by value. toString gets each label from decodeString or decodeBlocks, which
 * return their result through a one-slot out array, and joins the labels with the field values.
 * Both decoders, and decodeName, which builds member names from nameTable, look up helper methods
 * through ReflectionCache once and keep them there under fixed int keys. The companion's counters
 * and tables are shared by every instance and every call.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

class TelemetryMetadata(
    @field:SerializedName("os")
    private val os: String? = null,
    @field:SerializedName("osVersion")
    private val osVersion: String? = null,
    @field:SerializedName("fingerprint")
    private val fingerprint: String? = null,
    @field:SerializedName("hostname")
    private val hostname: String? = null,
    @field:SerializedName("userHash")
    private val userHash: String? = null,
    @field:SerializedName("productId")
    private val productId: String? = null,
    @field:SerializedName("key")
    private val key: String? = null,
    @field:SerializedName("accountId")
    private val accountId: String? = null,
    @field:SerializedName("releaseVersion")
    private val releaseVersion: String? = null,
    @field:SerializedName("releaseChannel")
    private val releaseChannel: String? = null,
    @field:SerializedName("releasePlatform")
    private val releasePlatform: String? = null
) {
    /**
     * Two instances are equal when each of the eleven fields matches, compared in declaration
     * order, and the first mismatch ends the comparison. Before comparing, the method rewrites
     * objectState from objectSeed, a counter that the companion shares across all instances.
     */
    override fun equals(other: Any?): Boolean {
        val check = objectSeed + 115
        objectState = check % 128
        if (check % 2 == 0) throw NullPointerException()
        // The same reference short-circuits before any field is read.
        if (this === other) return true
        // The is check also rejects null, because null is not an instance of any class. It
        // smart-casts other so that its private fields can be read below.
        if (other !is TelemetryMetadata) return false

        // != on String? is null-safe: two nulls count as equal, and a null against a value counts
        // as different.
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (fingerprint != other.fingerprint) {
            val step = objectSeed + 101
            objectState = step % 128
            return step % 2 == 0
        }
        if (hostname != other.hostname) {
            objectState = (objectSeed + 91) % 128
            return false
        }
        if (userHash != other.userHash) return false
        if (productId != other.productId) return false
        if (key != other.key) return false
        if (accountId != other.accountId) return false
        if (releaseVersion != other.releaseVersion) {
            objectState = (objectSeed + 85) % 128
            return false
        }
        if (releaseChannel != other.releaseChannel) {
            val step = objectSeed + 29
            objectState = step % 128
            return step % 2 == 0
        }
        if (releasePlatform != other.releasePlatform) {
            objectSeed = (objectState + 93) % 128
            return false
        }

        return true
    }

    /**
     * Folds the field hashes in declaration order as result = 31 * result + h, with Int arithmetic
     * wrapping on overflow. For example, if os and osVersion have hashes a and b, the first two
     * steps give 31 * a + b, and each later step multiplies the running value by 31 again before
     * adding the next field's contribution.
     */
    override fun hashCode(): Int {
        // os seeds the fold directly, so a null os starts it at 0.
        var result = os?.hashCode() ?: 0
        // A null field contributes 0 here. The branch also moves objectState, a shared counter,
        // and that update has no effect on the hash.
        result = 31 * result + (if (osVersion == null) {
            objectState = (objectSeed + 37) % 128
            0
        } else {
            osVersion.hashCode()
        })
        result = 31 * result + (if (fingerprint != null) {
            fingerprint.hashCode()
        } else {
            objectSeed = (objectState + 41) % 128
            0
        })
        result = 31 * result + (hostname?.hashCode() ?: 0)
        result = 31 * result + (userHash?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (if (key == null) {
            objectSeed = (objectState + 27) % 128
            0
        } else {
            key.hashCode()
        })
        result = 31 * result + (if (accountId == null) {
            objectSeed = (objectState + 5) % 128
            0
        } else {
            accountId.hashCode()
        })
        result = 31 * result + (releaseVersion?.hashCode() ?: 0)
        result = 31 * result + (if (releaseChannel == null) {
            objectState = (objectSeed + 25) % 128
            0
        } else {
            releaseChannel.hashCode()
        })
        // last holds releasePlatform's contribution; when the field is set, it is that string's
        // hash.
        var last = 0
        if (releasePlatform == null) {
            val step = objectSeed + 3
            objectState = step % 128
            if (step % 2 == 0) {
                last = 1
            }
        } else {
            last = releasePlatform.hashCode()
        }
        result = 31 * result + last
        return result
    }

    /**
     * Builds text that alternates a label and a value for all eleven fields in declaration order.
     * Each label comes from a decoder call that leaves its String in out[0]; the label is read at
     * once, because the next call overwrites the same slot. intern() returns the pooled copy of
     * each label. A null field prints as the text null, because Kotlin's String plus a null Any?
     * appends "null".
     */
    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        // The offset argument is computed from a platform call at run time. shr 16 keeps only the
        // bits above the low 16, so any result below 65536 adds 0 to 127.
        decodeString(null, (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127, null, "", out)
        val s = (out[0] as String).intern()
        // Field values are copied into locals of the same name, and these shadow the properties
        // for the rest of the method.
        val os = os
        decodeString(null, ((Process.getThreadPriority(0) + 20) shr 6) + 127, null, "", out)
        val s1 = (out[0] as String).intern()
        val osVersion = osVersion
        // decodeBlocks takes its input as int words, and its second argument is the number of
        // decoded chars to keep.
        decodeBlocks(intArrayOf(), 13 - TextUtils.indexOf("", '0', 0), out)
        val s2 = (out[0] as String).intern()
        val fingerprint = fingerprint
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // compareTo returns -1, 0 or 1, so this offset lies between 127 and 129, and it is 127
        // whenever elapsedRealtime is above 0.
        decodeString(null, 128 - elapsedRealtime.compareTo(0L), null, "", out)
        val s3 = (out[0] as String).intern()
        val hostname = hostname
        decodeString(null, KeyEvent.getDeadChar(0, 0) + 127, null, "", out)
        val s4 = (out[0] as String).intern()
        val userHash = userHash
        decodeBlocks(intArrayOf(), 12 - (KeyEvent.getMaxKeyCode() shr 16), out)
        val s5 = (out[0] as String).intern()
        val productId = productId
        decodeString(null, ExpandableListView.getPackedPositionGroup(0L) + 127, null, "", out)
        val s6 = (out[0] as String).intern()
        val key = key
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // Comparing currentThreadTimeMillis with -1 gives 1 for any non-negative time, so the
        // offset is then 127.
        decodeString(null, 128 - currentThreadTimeMillis.compareTo(-1L), null, "", out)
        val s7 = (out[0] as String).intern()
        val accountId = accountId
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        decodeString(null, 128 - zoomControlsTimeout.compareTo(0L), null, "", out)
        val s8 = (out[0] as String).intern()
        val releaseVersion = releaseVersion
        decodeString(null, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127, null, "", out)
        val s9 = (out[0] as String).intern()
        val releaseChannel = releaseChannel
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The float comparison is written out as a sign of -1, 0 or 1, so the offset is 127 for
        // positive friction and 128 for zero.
        decodeString(
            null,
            128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            null,
            "",
            out
        )
        val s10 = (out[0] as String).intern()
        val releasePlatform = releasePlatform
        // Each label sits directly before the value it heads, from s before os through s10 before
        // releasePlatform.
        val result = s + os + s1 + osVersion + s2 + fingerprint + s3 + hostname + s4 + userHash + s5 +
            productId + s6 + key + s7 + accountId + s8 + releaseVersion + s9 + releaseChannel + s10 +
            releasePlatform + ""
        val step = objectState + 19
        objectSeed = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Holds state shared by every instance: tables that drive the decoders, and counters that most
     * methods rewrite. Kotlin runs the property initializers and the init block in source order
     * when the companion is first initialized.
     */
    companion object {
        /**
         * Read only by decodeName, which walks it from index 4 - 3 * offset onward; it is null
         * until initNameTable runs.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0

        /**
         * Placed after the nameTable and nameTableSeed declarations, so their own initializers
         * have already run and the values set by initNameTable are the ones kept. If the block
         * came first, the later initializers would overwrite them.
         */
        init {
            initNameTable()
        }

        /**
         * flowSeed and flowState are rewritten throughout decodeString and decodeBlocks, and
         * objectSeed and objectState by equals, hashCode and toString. Each update takes a
         * non-negative sum % 128, so all four stay within 0..127.
         */
        private var flowSeed = 0
        private var flowState = 1
        private var objectSeed = 0
        private var objectState = 1
        /**
         * When non-null, decodeString passes each char through a looked-up method into a fresh
         * array before use; this array itself stays unchanged.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed to a looked-up method on each decodeString call; the Int it returns is the shift
         * applied to every char taken from the table.
         */
        private var shiftSeed = -448221288
        /**
         * These pick decodeString's input: useBytes true reads the bytes argument; otherwise
         * useChars true reads chars, and false reads codes.
         */
        private var useChars = true
        private var useBytes = true
        /**
         * decodeBlocks maps each entry through a looked-up method twice per call, once to get the
         * key count and once to fill the round keys.
         */
        private var blockKeys: IntArray? = intArrayOf()

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 200
        }

        // Decodes a string through the char table from either encoded chars, int codes or bytes.
        private fun decodeString(chars: String?, offset: Int, codes: IntArray?, bytes: String?, out: Array<Any?>) {
            // Uses exactly one input, chosen by useBytes and useChars, and stores the result in
            // out[0]. In the chars and codes paths, each output char is table[code - offset] minus
            // shift, where table is charTable passed through a looked-up method and shift is
            // derived from shiftSeed. Input is read from the last element to the first, so the
            // output comes out in reverse input order.
            flowState = (flowSeed + 37) % 128
            val raw: ByteArray? = if (bytes != null) bytes.toByteArray(charset("")) else null
            val input: CharArray?
            if (chars != null) {
                flowState = (flowSeed + 47) % 128
                input = chars.toCharArray()
            } else {
                input = null
            }
            // cursor carries index and length. The chars and bytes loops pass it to a looked-up
            // method instead of advancing index themselves.
            val cursor = CharCursor()
            var table = charTable
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val current = table[index]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectionCache.methods
                        // The method is looked up on first use and stored under this key, so later
                        // calls skip loadClass and getMethod.
                        var method = cache[-1903672821]
                        if (method == null) {
                            val classKey = (View.resolveSize(0, 0) + 5104).toChar()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                classKey,
                                zoomControlsTimeout.compareTo(0L) + 910,
                                -16777180 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), (zero.toInt() or 0x16).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1903672821] = method
                        }
                        // invoke is called with a null receiver, so the method must be static. Its
                        // Object result is cast to Char, so a method returning anything else makes
                        // the cast throw.
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown inside the invoked method in
                        // InvocationTargetException, and rethrowing its cause surfaces the
                        // original exception; an exception with no cause is rethrown as it is.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                // Only the local table is replaced; charTable keeps its contents, so this mapping
                // is repeated on every call.
                table = decoded
            }
            // shift is computed once per call and applied to every char, so all chars of one
            // result share it.
            val seed = shiftSeed
            val shift: Int
            try {
                val args = arrayOf<Any?>(seed)
                val cache = ReflectionCache.methods
                var method = cache[821754110]
                if (method == null) {
                    val classKey = Color.argb(0, 0, 0, 0).toChar()
                    val classIndex = 229 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val minVolume = AudioTrack.getMinVolume()
                    method = (ReflectionCache.loadClass(
                        classKey,
                        classIndex,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 34
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[821754110] = method
                }
                shift = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The order matters: useBytes is tested first, so useChars only matters when useBytes
            // is false.
            if (!useBytes) {
                if (useChars) {
                    flowSeed = (flowState + 105) % 128
                    // input!! requires chars to be non-null whenever this path is taken.
                    cursor.length = input!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    // The loop exits only when cursor.index reaches cursor.length. index is never
                    // incremented here, so progress depends on the looked-up method moving
                    // cursor.index.
                    while (true) {
                        val index = cursor.index
                        var length = cursor.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        // length is one past the last index, so after length-- the element read is
                        // input[length - 1 - index]. For three chars, index 0 reads input[2] and
                        // index 2 reads input[0].
                        length--
                        result[index] = (table!![input[length - index].code - offset].code - shift).toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methods
                            var method = cache[-1784288645]
                            if (method == null) {
                                val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val type = ReflectionCache.loadClass(
                                    classKey,
                                    2479 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 35
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero.toInt() or 0x15).toByte(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-1784288645] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // This path runs when useBytes and useChars are both false, and codes!! requires a
                // non-null array. For codes [x, y, z], the output is table[z - offset] - shift,
                // then the same for y, then for x.
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val seedNow = flowSeed
                    flowState = (seedNow + 21) % 128
                    // Unlike the other two paths, this loop advances cursor.index itself, one char
                    // per pass.
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - shift).toChar()
                    index++
                    cursor.index = index
                    flowState = (seedNow + 89) % 128
                }
            }
            // This is the path taken while useBytes is true; raw comes from the bytes argument, so
            // bytes must be non-null.
            cursor.length = raw!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            flowSeed = (flowState + 23) % 128
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                // The parity of flowState + 21, a shared counter, decides which of the two
                // formulas produces each char.
                val step = flowState + 21
                flowSeed = step % 128
                if (step % 2 != 0) {
                    result[index] = (table!![raw[(length shr 0) * index] % offset].code ushr shift).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methods
                        var method = cache[-1784288645]
                        if (method == null) {
                            val classKey = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                classKey,
                                2479 - packedPositionForGroup.compareTo(0L),
                                35 - elapsedRealtime.compareTo(0L)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), (zero.toInt() or 0x15).toByte(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1784288645] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // This branch reads raw from back to front like the other paths, but adds
                    // offset to the byte instead of subtracting it; bytes are signed, from -128 to
                    // 127.
                    length--
                    result[index] = (table!![raw[length - index] + offset].code - shift).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methods
                        var method = cache[-1784288645]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("").toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 2479,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), (zero.toInt() or 0x15).toByte(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1784288645] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Decodes int pairs as 64-bit blocks through 16 Feistel rounds keyed by the block keys.
        private fun decodeBlocks(codes: IntArray, count: Int, out: Array<Any?>) {
            // Each pair of ints becomes four chars. The high and low 16 bits of both words are
            // rejoined into left and right halves, run through 16 rounds, combined by XOR with
            // expanded[16] and expanded[17], and split back into chars. result holds two chars per
            // input int, and out[0] receives its first count chars.
            val state = FeistelState()
            val block = CharArray(4)
            val result = CharArray(codes.size * 2)
            // keys is blockKeys mapped through a looked-up method, and only its size is used
            // later.
            var keys = blockKeys
            if (keys != null) {
                val length = keys.size
                val decoded = IntArray(length)
                flowSeed = (flowState + 103) % 128
                for (index in 0 until length) {
                    val key = keys[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache[1923097960]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val minVolume = AudioTrack.getMinVolume()
                            val elapsedCpuTime1 = Process.getElapsedCpuTime()
                            method = (ReflectionCache.loadClass(
                                (36527 - elapsedCpuTime.compareTo(0L)).toChar(),
                                100 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                35 - elapsedCpuTime1.compareTo(0L)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                keys = decoded
            }
            val length = keys!!.size
            val expanded = IntArray(length)
            // source repeats the same mapping, and its first keys.size entries are copied into
            // expanded. The rounds index expanded from 0 to 17, so at least 18 keys are needed.
            var source = blockKeys
            if (source != null) {
                flowState = (flowSeed + 63) % 128
                val sourceLength = source.size
                val decoded = IntArray(sourceLength)
                for (index in 0 until sourceLength) {
                    val key = source[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache[1923097960]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (36526 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                100 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                33 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[1923097960] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                source = decoded
            }
            System.arraycopy(source, 0, expanded, 0, length)
            state.position = 0
            // The loop ends only when state.position reaches codes.size. position below is a local
            // copy, so advancing state.position is left to the looked-up method called after each
            // block.
            while (true) {
                var position = state.position
                if (position >= codes.size) {
                    break
                }
                // Example: the words 0x12345678 and 0x9ABCDEF0 give block chars 0x1234, 0x5678,
                // 0x9ABC and 0xDEF0. left becomes 0x12345678 and right becomes 0x9ABCDEF0 again,
                // because toChar drops the sign bits that shr copies in.
                val word = codes[position]
                val c1 = (word shr 16).toChar()
                block[0] = c1
                val c2 = word.toChar()
                block[1] = c2
                // This reads the second word of the pair, so codes.size must be even, or the last
                // block reads past the end.
                val c3 = (codes[position + 1] shr 16).toChar()
                block[2] = c3
                position++
                val c4 = codes[position].toChar()
                block[3] = c4
                state.left = (c1.code shl 16) + c2.code
                state.right = (c3.code shl 16) + c4.code
                // swapKeys runs on expanded once before the rounds and once after the block is
                // written, so each block applies it twice.
                FeistelState.swapKeys(expanded)
                var round = 0
                // In each round, left is combined by XOR with that round's key and mixed. A
                // looked-up method, given the state and the mixed value, yields the new right
                // half, and the old right moves into left.
                while (round < 16) {
                    val step = flowSeed + 101
                    flowState = step % 128
                    if (step % 2 == 0) {
                        state.left = state.left xor expanded[round]
                        val mixed = FeistelState.mix(state.left)
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = ReflectionCache.methods
                            var method = cache[1053420058]
                            if (method == null) {
                                val classKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                val classIndex = TextUtils.lastIndexOf("", '0', 0) + 772
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val type = ReflectionCache.loadClass(
                                    classKey,
                                    classIndex,
                                    52 - packedPositionForGroup.compareTo(0L)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), zero, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[1053420058] = method
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                        round += 57
                        continue
                    }
                    state.left = state.left xor expanded[round]
                    val mixed = FeistelState.mix(state.left)
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[1053420058]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                771 - Color.green(0),
                                52 - (Process.myTid() shr 22)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), zero, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[1053420058] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                    round++
                }
                // The final step swaps the halves while applying XOR: the new right is left xor
                // expanded[16], and the new left is right xor expanded[17]. ushr 16 then splits
                // each half into its high and low chars without sign extension.
                val left = state.left
                val right = state.right
                val newRight = left xor expanded[16]
                state.right = newRight
                val newLeft = right xor expanded[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                FeistelState.swapKeys(expanded)
                // Output is written at 2 * state.position. The pair starting at int 0 fills chars
                // 0..3, and the pair starting at int 2 fills chars 4..7, matching result's size of
                // two chars per int.
                val current = state.position
                result[current * 2] = block[0]
                result[current * 2 + 1] = block[1]
                result[current * 2 + 2] = block[2]
                result[current * 2 + 3] = block[3]
                // The looked-up method receives state twice after each block, and nothing else in
                // the loop changes state.position.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methods
                    var method = cache[963877930]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.myPid() shr 22).toChar(),
                            Color.rgb(0, 0, 0) + 16777216,
                            33 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[963877930] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(result, 0, count) keeps the first count chars and throws if count exceeds
            // result.size. count can therefore trim the end of the last block but cannot extend
            // the text.
            out[0] = String(result, 0, count)
        }

        // Builds a reflection member name from the name table.
        private fun decodeName(count: Byte, offset: Int, base: Byte, out: Array<Any?>) {
            // Builds a name of count * 3 + 1 bytes. The first byte is base * 2 + 65, lowered by
            // the starting index 3 - 3 * offset when nameTable is null. Each later byte is the
            // previous one minus the next nameTable entry, starting at nameTable[4 - 3 * offset].
            // Every call in this file passes count 0, so the length is 1 and the loop returns
            // after storing the first byte, before nameTable is read.
            var index = 3 - offset * 3
            val length = count * 3 + 1
            var value = base * 2 + 65
            val table = nameTable
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                position = 0
                value = -index + value
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                // toByte() keeps the low 8 bits, so a running value outside the byte range wraps.
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars
                    // as bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                position = next
                value = -delta + value
            }
        }
    }
}
