/*
 * Decides which zip entries unpackArchive keeps: an entry passes when its name starts,
 * case-sensitively, with a prefix that decodeText builds from the keys and tables set in init.
 * decodeText obtains its character count and its first character from reflected methods cached in
 * ReflectionCache.methodCache, then builds the rest by walking a byte or short table downward. The
 * init block must install the name table and keys before the first entry is tested, because every
 * decode reads them. Counters stepped on each call steer some branches by their parity.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.zip.ZipEntry
import io.unico.sdk.capture.ReflectionCache

internal object ZipEntryFilter : (ZipEntry) -> Boolean {
    /**
     * Table entries and the offsetKey and lengthKey values are XORed with this mask as a Long and
     * then cut to Int, Short or Byte wherever they enter arithmetic here, so only its low 32, 16
     * or 8 bits take effect.
     */
    private const val XOR_MASK = -0x1a7cc1810e889204L
    /**
     * Table walked by decodeName, read only when the requested name is longer than one byte.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * When set, decodeText takes its count and characters from this table; when it is null,
     * shortTable is read instead.
     */
    private var byteTable: ByteArray? = null
    /**
     * Passed raw, together with start, to the reflected method that gives the first count; XORed
     * with the mask when it is added to a count read from a table.
     */
    private var lengthKey = 0
    /**
     * Read instead of byteTable when byteTable is null, with the same mask but cut to Short
     * instead of Byte.
     */
    private var shortTable: ShortArray? = null
    /**
     * Added after masking to tableOffset when indexing shortTable for the count and when fixing
     * the first offset of the character walk; the byte table count lookup passes it raw to a
     * reflected method instead.
     */
    private var offsetKey = 0
    /**
     * Passed raw to the reflected method that produces the first character.
     */
    private var charKey = 0
    /**
     * cipherStateA and cipherStateB are stepped inside decodeText's loops, flowStateA and
     * flowStateB around accepts and invoke; each is kept in 0..127 by % 128.
     */
    private var cipherStateA = 0
    private var cipherStateB = 0
    private var flowStateA = 0
    private var flowStateB = 0

    /**
     * initNameTable and initKeys run before any entry is tested, since decodeName and decodeText
     * read what they set; after the final step flowStateA is (1 + 31) % 128 = 32.
     */
    init {
        initNameTable()
        cipherStateA = 0
        cipherStateB = 1
        flowStateA = 0
        flowStateB = 1
        initKeys()
        val step = flowStateB + 31
        flowStateA = step % 128
    }

    /**
     * Sets the three integer keys and byteTable; shortTable is left untouched, so after this runs
     * decodeText reads byteTable.
     */
    @JvmStatic
    fun initKeys() {
        offsetKey = 1603497810
        lengthKey = -243831412
        charKey = -214079366
        byteTable = byteArrayOf()
    }

    // Decodes a string from the byte or short table and stores it in out[0].
    private fun decodeText(mask: Byte, start: Int, tableOffset: Int, seedKey: Int, shift: Short, out: Array<Any?>) {
        // Builds the prefix in stages: a reflected method turns start and lengthKey into a
        // character count, where -1 means the count must be read from a table, and a positive
        // count then yields a string of exactly that many characters. A count of zero or below
        // leaves the builder empty.
        val state = DecodeState()
        val builder = StringBuilder()
        val key = lengthKey
        var count: Int = try {
            val args = arrayOf<Any?>(start, key)
            val cache = ReflectionCache.methodCache
            var method = cache[-2063850973]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (46516 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                    2441 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    TextUtils.indexOf("", "", 0) + 38
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(14, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-2063850973] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // fromTable is kept because it also adds 1 to the first offset of the character walk
        // below.
        val fromTable = count == -1
        if (fromTable) {
            // Before the count is read, byteTable is passed through a reflected one-argument
            // method into a local copy; the field itself is not changed.
            var bytes = byteTable
            if (bytes != null) {
                val length = bytes.size
                val decoded = ByteArray(length)
                var i = 0
                while (i < length) {
                    val step = cipherStateA + 117
                    cipherStateB = step % 128
                    if (step % 2 == 0) {
                        val value = bytes[i]
                        val result: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[1677967710]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    (37092 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 1718,
                                    31 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[1677967710] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = result
                        i *= 1
                    } else {
                        val value = bytes[i]
                        val result: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[1677967710]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(
                                    ((android.os.Process.myTid() shr 22) + 37092).toChar(),
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1716,
                                    TextUtils.getOffsetAfter("", 0) + 31
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[1677967710] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = result
                        i++
                    }
                    val nextStep = cipherStateA + 81
                    cipherStateB = nextStep % 128
                }
                bytes = decoded
            }
            if (bytes == null) {
                // With no byte table, the count is the shortTable entry at tableOffset plus the
                // masked offsetKey, XORed with the mask and cut to Short, plus the masked
                // lengthKey, cut to Short again.
                count = ((shortTable!![tableOffset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
            } else {
                val table = byteTable
                val offsetSeed = offsetKey
                val index: Int = try {
                    val args = arrayOf<Any?>(tableOffset, offsetSeed)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2063850973]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 46516).toChar(),
                            2440 - KeyEvent.getModifierMetaStateMask().toByte(),
                            View.MeasureSpec.getMode(0) + 38
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(14, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2063850973] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // With a byte table, the index comes from a reflected method given tableOffset and
                // the raw offsetKey, and the count is that entry masked and cut to Byte plus the
                // masked lengthKey, cut to Byte again; a sum above 127 wraps negative, so the
                // prefix stays empty.
                count = ((table!![index].toLong() xor XOR_MASK).toInt().toByte() +
                        (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            }
        }
        if (count > 0) {
            // The walk starts at tableOffset + count - 2 plus the masked offsetKey, plus 1 when
            // the count came from a table; for example a table count of 3 puts the start at
            // tableOffset + 2 plus the masked offsetKey.
            val base = tableOffset + count - 2 + (offsetKey.toLong() xor XOR_MASK).toInt()
            val extra: Int
            if (fromTable) {
                extra = 1
            } else {
                val step = cipherStateA + 91
                cipherStateB = step % 128
                extra = 0
            }
            state.offset = base + extra
            val charSeed = charKey
            val target: Any? = try {
                // The reflected method receives the state, seedKey, charKey and builder; whatever
                // it leaves in state.current is appended, as the first character, to the
                // StringBuilder it returns.
                val args = arrayOf<Any?>(state, seedKey, charSeed, builder)
                val cache = ReflectionCache.methodCache
                var method = cache[2015480015]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (33717 - MotionEvent.axisFromString("")).toChar(),
                        2002 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (ViewConfiguration.getTouchSlop() shr 8) + 33
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(13, 0, 0, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[2015480015] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = byteTable
            if (bytes != null) {
                val step = cipherStateA + 73
                cipherStateB = step % 128
                val length = bytes.size
                val decoded = ByteArray(length)
                var i = if (step % 2 == 0) 1 else 0
                while (i < length) {
                    val nextStep = cipherStateA + 55
                    cipherStateB = nextStep % 128
                    decoded[i] = (bytes[i].toLong() xor XOR_MASK).toInt().toByte()
                    i++
                }
                bytes = decoded
            }
            // useBytes is true whenever byteTable is set; the loop then reads the field itself and
            // applies the mask to each entry.
            val useBytes = bytes != null
            // state.count starts at 1 because the reflected method already supplied the first
            // character, so count characters are produced in total.
            state.count = 1
            while (state.count < count) {
                if (useBytes) {
                    // Each further character is the previous one plus ((masked entry + shift) cut
                    // to Byte or Short, XOR mask), reading state.offset and then decrementing it;
                    // example: previous 'a' (97), masked entry 2, shift 0 and mask 0 give 99,
                    // which is 'c'.
                    val b = (byteTable!![state.offset--].toLong() xor XOR_MASK).toInt().toByte()
                    state.current = (state.previous.code + ((b + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val s = (shortTable!![state.offset--].toLong() xor XOR_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((s + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Builds the prefix again on every call and checks the entry name against it case-sensitively;
     * an empty prefix accepts every name.
     */
    private fun accepts(entry: ZipEntry): Boolean {
        val step = flowStateA + 65
        flowStateB = step % 128
        val name = entry.name
        val mask = (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216 as an Int, so start is -113.
        val start = -16777329 - Color.rgb(0, 0, 0)
        // A scroll default delay below 65536 shifts to 0, which leaves tableOffset at 1360788818.
        val tableOffset = 1360788818 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        // AndroidCharacter.getMirror returns '0' itself (code 48) because a digit has no mirror
        // form, so seedKey is 48 - 38405452 = -38405404.
        val seedKey = AndroidCharacter.getMirror('0').code - 38405452
        val shift = (TextUtils.indexOf("", '0', 0, 0) + 1).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeText(mask, start, tableOffset, seedKey, shift, out)
        val accepted = name.startsWith((out[0] as String).intern(), false)
        val endStep = flowStateA + 73
        flowStateB = endStep % 128
        if (endStep % 2 == 0) {
            val quotient = 49 / 0
            return accepted
        }
        return accepted
    }

    /**
     * Lets the object serve directly as a Sequence.filter predicate, as unpackArchive uses it; it
     * delegates to accepts and steps the counters around the call.
     */
    override fun invoke(entry: ZipEntry): Boolean {
        val step = flowStateB + 95
        flowStateA = step % 128
        val accepted = accepts(entry)
        val endStep = flowStateA + 115
        flowStateB = endStep % 128
        if (endStep % 2 == 0) {
            val quotient = 76 / 0
            return accepted
        }
        return accepted
    }

    // Builds a reflected method name from the name table and stores it in out[0].
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // Same scheme as decodeName in RulesStorage with other constants: length 3 * third + 1,
        // first byte 122 - 4 * first, and each later byte the previous minus nameTable[index],
        // reading upward from 4 - 3 * second. Every call here passes third 0, so each name is the
        // single byte 122 - 4 * first, such as 66 for first 14.
        var index = 4 - second * 3
        val table = nameTable
        val length = third * 3 + 1
        var value = 122 - first * 4
        val bytes = ByteArray(length)
        var position = 0
        if (table == null) {
            value = index + -value
            index++
        }
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == length) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -table!![index]
            index++
            position = next
        }
    }

    /**
     * Installs nameTable and nameSeed; decodeName reads the table only for names longer than one
     * byte.
     */
    @JvmStatic
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 248
    }
}
