/*
 * Builds strings at runtime from fixed integer arguments and uses two of them, with a default
 * config, to seal a caller's payload. The init block fills the source arrays and keys through
 * initEncryptedBytes and initTables, then decodes analysesName through decodeInto. decodeInto
 * reads byteTable or shortTable and the keys, and calls helper methods that it looks up by
 * reflection and caches in ClassResolver.methodCache. Their names come from decodeString. encrypt
 * packs a long into the caller's array, decodes two names, and hands everything to
 * OzUploadResult.encrypt, then prefixes random bytes to the result. The counter fields are updated
 * modulo 128 on each pass.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.random.Random
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * All state is held in this single object, so every call shares the same keys, tables and
 * counters.
 */
object PayloadCipher {
    /**
     * Source bytes that decodeString adds one at a time to its running value. When this is null,
     * decodeString shifts its starting value by offset + 4.
     */
    private var encryptedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * When this is non-null, decodeInto reads characters from it. Otherwise it reads from
     * shortTable.
     */
    private var byteTable: ByteArray? = null
    /**
     * Passed as the second argument of the two-Int reflective call, and XORed with a constant to
     * shift indices.
     */
    private var tableSeed: Int = 0
    private var shortTable: ShortArray? = null
    /**
     * Used as the seed argument of the first reflective call and added, after XOR, to the
     * recomputed count.
     */
    private var keyA: Int = 0
    /**
     * Passed as the third argument of the reflective append call in decodeInto.
     */
    private var keyB: Int = 0
    /**
     * recursionIndex and nextIndex feed each other modulo 128, and their parity picks branches
     * inside decodeInto.
     */
    private var recursionIndex: Int = 0
    private var nextIndex: Int = 1
    /**
     * counterA and counterB are updated the same way by init and encrypt. For example, counterA =
     * 0 gives counterB = (0 + 43) % 128 = 43.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * Decoded once during object initialisation and interned, so equal strings share one instance.
     */
    private val analysesName: String

    /**
     * The order matters: decodeString needs encryptedBytes and decodeInto needs the keys, so both
     * init calls must run before decodeInto.
     */
    init {
        initEncryptedBytes()
        recursionIndex = 0
        nextIndex = 1
        counterA = 0
        counterB = 1
        initTables()
        val xorKey = ((ViewConfiguration.getScrollBarSize() shr 8) - 35).toByte()
        val seedArg = ImageFormat.getBitsPerPixel(0) - 68
        val startIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 355309517
        val lengthArg = TextUtils.indexOf("", '0', 0) - 147593469
        val elapsed = SystemClock.elapsedRealtime()
        // Adds the sign of elapsedRealtime to 123. Time since boot is positive on a running
        // device, so addKey is normally 124.
        val addKey = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 123).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeInto(xorKey, seedArg, startIndex, lengthArg, addKey, out)
        // The cast relies on decodeInto always writing a String into out[0] when it returns
        // normally.
        analysesName = (out[0] as String).intern()
        // counterB becomes (counterA + 43) % 128.
        val step = counterA + 43
        counterB = step % 128
        val parity = step % 2
    }

    /**
     * Decodes an obfuscated string into [out]; the helper methods it needs are
     * resolved reflectively and cached.
     */
    private fun decodeInto(xorKey: Byte, seedArg: Int, startIndex: Int, lengthArg: Int, addKey: Short, out: Array<Any?>) {
        // state carries index, count, current and previous between the reflective append call and
        // the character loop.
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = keyA
        // The first count comes from a static method that takes two Ints, with seedArg and keyA as
        // arguments.
        var count: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = seed
            args[0] = seedArg
            val cache = ClassResolver.methodCache
            // The method is cached under a fixed key, so the class lookup and name decoding run
            // only on the first miss.
            var method: Any? = cache[-2063850973]
            if (method == null) {
                // On a miss, the owner class is resolved from three computed arguments and the
                // method name is decoded with decodeString before getMethod.
                val owner = ClassResolver.resolve((46516 - KeyEvent.getDeadChar(0, 0)).toChar(),
                        2441 - TextUtils.getOffsetBefore("", 0), 38 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
                val zero: Byte = 0
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(zero, (zero.toInt() or 0xe).toByte().toShort(), -1, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-2063850973] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // reflective failures surface with their original cause
            throw e.cause ?: e
        }
        // marker is 1 only when the first count is -1. In that case the count is recomputed from
        // the tables.
        val marker = if (count == -1) 1 else 0
        if (marker != 0) {
            // Each byte is passed through a one-Int static method. The results go into a local
            // copy, so the byteTable field itself is left unchanged. An empty table gives an empty
            // copy that is still non-null.
            var table = byteTable
            if (table != null) {
                val length = table.size
                val decoded = ByteArray(length)
                for (i in 0 until length) {
                    val value = table[i]
                    val decodedByte: Byte = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[1677967710]
                        if (method == null) {
                            val first = (37092 - ExpandableListView.getPackedPositionType(0L)).toChar()
                            val second = Color.blue(0) + 1717
                            val elapsed = SystemClock.elapsedRealtime()
                            val owner = ClassResolver.resolve(first, second,
                                    32 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(zero, zero.toShort(), -1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1677967710] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = decodedByte
                }
                table = decoded
            }
            if (table != null) {
                // The new count is read from the field byteTable, not from the copy just built.
                // The index comes from the same two-Int method, called with startIndex and
                // tableSeed.
                val original = byteTable
                val seedValue = tableSeed
                val tableIndex: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seedValue
                    args[0] = startIndex
                    val cache = ClassResolver.methodCache
                    var method: Any? = cache[-2063850973]
                    if (method == null) {
                        val owner = ClassResolver.resolve((Color.alpha(0) + 46516).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 2441,
                                TextUtils.getOffsetBefore("", 0) + 38) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(zero, (zero.toInt() or 0xe).toByte().toShort(), -1, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2063850973] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // XORing with the long constant and truncating keeps only the low bits. The sum is
                // then truncated to a byte, so the count ranges from -128 to 127.
                count = ((original!![tableIndex].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                        + (keyA.toLong() xor -0x1a7cc1810e889204L).toInt()).toByte().toInt()
            } else {
                // This path is used when byteTable is null. It indexes shortTable at startIndex
                // plus the XORed tableSeed and truncates the count to a short.
                count = ((shortTable!![startIndex + (tableSeed.toLong() xor -0x1a7cc1810e889204L).toInt()].toLong()
                        xor -0x1a7cc1810e889204L).toInt().toShort()
                        + (keyA.toLong() xor -0x1a7cc1810e889204L).toInt()).toShort().toInt()
                val step = nextIndex + 101
                recursionIndex = step % 128
                val parity = step % 2
            }
        }
        // A count of zero or less skips all decoding, and out[0] receives an empty string.
        if (count > 0) {
            val step = recursionIndex + 45
            nextIndex = step % 128
            val base: Int
            val extra: Int
            // The parity of recursionIndex + 45 selects how the starting index is derived. Both
            // branches add marker as an extra step.
            if (step % 2 == 0) {
                base = ((startIndex ushr count) * 5) shl (tableSeed - -1908613102137020932L).toInt()
                extra = if (marker != 0) 1 else 0
            } else {
                base = startIndex + count - 2 + (tableSeed.toLong() xor -0x1a7cc1810e889204L).toInt()
                extra = if (marker != 0) 1 else 0
            }
            state.index = base + extra
            val keyValue = keyB
            // The four-argument method receives state, lengthArg, keyB and builder. Its return
            // value is cast to StringBuilder, and state.current is appended to it.
            val appended: Any? = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = keyValue
                args[1] = lengthArg
                args[0] = state
                val cache = ClassResolver.methodCache
                var method: Any? = cache[2015480015]
                if (method == null) {
                    val owner = ClassResolver.resolve((KeyEvent.getModifierMetaStateMask().toByte() + 33719).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 2003,
                            32 - TextUtils.indexOf("", '0')) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeString(zero, (zero.toInt() or 0xd).toByte().toShort(), -1, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                    cache[2015480015] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            // Each later character is computed as an offset from previous, so previous must track
            // the last character appended.
            state.previous = state.current
            var table = byteTable
            // This builds a second XORed copy of the table, but the loop below reads the byteTable
            // field directly.
            if (table != null) {
                val tableStep = nextIndex + 79
                recursionIndex = tableStep % 128
                val decoded: ByteArray
                val length: Int
                if (tableStep % 2 != 0) {
                    length = table.size
                    decoded = ByteArray(length)
                } else {
                    length = table.size
                    decoded = ByteArray(length)
                }
                var i = 0
                while (i < length) {
                    val loopStep = recursionIndex + 113
                    nextIndex = loopStep % 128
                    if (loopStep % 2 == 0) {
                        decoded[i] = (table[i] / -1908613102137020932L).toInt().toByte()
                        i--
                        continue
                    }
                    // Each byte is XORed with the long constant, and the result is truncated back
                    // to a byte.
                    decoded[i] = (table[i].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                    i++
                }
                table = decoded
            }
            // useTable decides between the byte source and the short source for every remaining
            // character.
            val useTable = table != null
            // count starts at 1 because one character was already appended before the loop.
            state.count = 1
            val countStep = nextIndex + 101
            recursionIndex = countStep % 128
            val countParity = countStep % 2
            // Each pass reads at state.index and then decrements it, so the source is walked
            // backwards.
            while (state.count < count) {
                val loopStep = nextIndex + 85
                recursionIndex = loopStep % 128
                if (loopStep % 2 == 0) {
                    if (useTable) {
                        val value = (byteTable!![state.index--].toLong() xor -0x1a7cc1810e889204L).toInt().toByte()
                        // The new character is previous plus ((value + addKey) truncated, XOR
                        // xorKey). For example, previous 'a' (97), a truncated sum of 5 and xorKey
                        // 1 give 97 + 4 = 101, which is 'e'.
                        state.current = (state.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor -0x1a7cc1810e889204L).toInt().toShort()
                        state.current = (state.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                    continue
                }
                throw NullPointerException()
            }
        }
        // out[0] is written on every path that returns normally, which the callers' casts depend
        // on.
        out[0] = builder.toString()
    }

    /**
     * Writes the four low bytes of [mediaSet] into [storeName] at offsets 0, 4, 8 and 12,
     * then encrypts the Base64 form of [fileType] and returns the result Base64-encoded.
     */
    @JvmStatic
    fun encrypt(fileType: String, mediaSet: Long, storeName: ByteArray): String {
        // Advances counterB from counterA on entry. counterA is updated again on exit.
        val entry = counterA + 113
        counterB = entry % 128
        val entryParity = entry % 2
        // storeName must have at least 13 elements, or set throws. The bytes come from the low 32
        // bits, most significant first. For example, 0x01020304 puts 1, 2, 3 and 4 at offsets 0,
        // 4, 8 and 12.
        storeName.set(0, ((mediaSet shr 24) and 0xFFL).toByte())
        storeName.set(4, ((mediaSet shr 16) and 0xFFL).toByte())
        storeName.set(8, ((mediaSet shr 8) and 0xFFL).toByte())
        storeName.set(12, (mediaSet and 0xFFL).toByte())
        val config = EncryptionConfig.DEFAULT
        val firstKey = (KeyEvent.keyCodeFromString("") - 35).toByte()
        val firstSeed = TextUtils.indexOf("", '0', 0) - 68
        val firstStart = TextUtils.getOffsetBefore("", 0) + 355309517
        val friction = ViewConfiguration.getScrollFriction()
        val firstLength = (if (friction > 0f) 1 else if (friction == 0f) 0 else -1) - 147593471
        val firstAdd = (Gravity.getAbsoluteGravity(0, 0) + 124).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        // The two decoded names are passed to OzUploadResult.encrypt together with the config.
        decodeInto(firstKey, firstSeed, firstStart, firstLength, firstAdd, firstOut)
        val firstName = (firstOut[0] as String).intern()
        val secondKey = (TextUtils.getCapsMode("", 0, 0) + 102).toByte()
        val secondSeed = TextUtils.getOffsetAfter("", 0) - 110
        val secondStart = TextUtils.getOffsetAfter("", 0) + 355309560
        val secondLength = -147593473 - android.os.Process.getGidForName("")
        val secondAdd = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 104).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeInto(secondKey, secondSeed, secondStart, secondLength, secondAdd, secondOut)
        val secondName = (secondOut[0] as String).intern()
        val plain = fileType.toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the Base64 payload free of line breaks before it is sealed.
        val encoded = Base64.encode(plain, Base64.NO_WRAP)

        // storeName is passed after it has been filled, so any reader of it sees the packed bytes
        // of mediaSet.
        val sealed = OzUploadResult.encrypt(config, firstName, secondName, storeName, encoded)

        // The flag 2 is Base64.NO_WRAP. The first four decoded bytes are random and precede the
        // sealed bytes, so equal inputs give differing outputs.
        val result = Base64.encodeToString(Random.nextBytes(4) + sealed, 2)
        val exit = counterB + 61
        counterA = exit % 128
        val exitParity = exit % 2

        return result
    }

    @JvmStatic
    fun initTables() {
        // Sets the seed and keys that decodeInto reads. The empty but non-null byteTable sends
        // decodeInto down the byte-table path.
        tableSeed = 463799759
        keyA = -243831411
        keyB = -105155395
        byteTable = byteArrayOf()
    }

    /**
     * Produces a string of u * 3 + 1 characters. The first character comes from byteTableKey, and
     * each later one adds the next source byte to a running value. Reading starts at offset + 5.
     * When u is 0, the size is 1, so the source is never read.
     */
    private fun decodeString(u: Byte, byteTableKey: Short, offset: Int, seg: Array<Any?>) {
        var index = offset + 4
        val source = encryptedBytes
        val size = u * 3 + 1
        var value = 122 - byteTableKey * 4
        val bytes = ByteArray(size)
        var position = 0
        // A null source only shifts the starting value. Any read after the first character still
        // needs a non-null source.
        if (source == null) {
            value += index
        }
        while (true) {
            val next = position + 1
            // toByte keeps the low eight bits of the running value, so the sum wraps instead of
            // growing past a byte.
            bytes[position] = value.toByte()
            if (next == size) {
                // each byte becomes the char with the same low eight bits
                seg[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = source!![index] + value
            position = next
        }
    }

    @JvmStatic
    fun initEncryptedBytes() {
        // Must run before any decodeString call that reads past the first character. The init
        // block calls it first.
        encryptedBytes = byteArrayOf()
        keyOffset = 168
    }
}
