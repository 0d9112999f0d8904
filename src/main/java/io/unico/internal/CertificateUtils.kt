/*
 * Pulls one capture group out of a certificate principal's name with a regular expression rebuilt
 * at run time, and hashes a certificate's public key with SHA-256. extractGroup asks decodeString
 * for the pattern. decodeString reads lengths and character deltas from encodedShorts or
 * analysesBytes, mixes them with the top-level key ints, and calls helper methods found by
 * reflection and kept in ReflectionCache.methodCache. decodeConstant builds those helper names
 * from keyBytes, and initKeyBytes resets that table. The decode state and counters are top-level
 * vars that every call shares.
 */
@file:JvmName("CertificateUtils")

package io.unico.internal

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import okio.ByteString
import java.lang.reflect.Method
import java.security.Principal
import java.security.cert.Certificate
import io.unico.sdk.capture.ReflectionCache

/**
 * Byte table for decodeConstant. When b is 0 it is read forward from index 4, and each byte is
 * subtracted from the running value. It is only read for names longer than one character.
 */
private var keyBytes: ByteArray? = byteArrayOf()
private var keyBase: Int = 148
/**
 * Short table that decodeString reads when analysesBytes is null. Each entry is XORed with xorMask
 * before use.
 */
private var encodedShorts: ShortArray? = null
/**
 * decodeStep/decodeMix and callStep/callMix are each kept in 0..127 by % 128, and every update
 * derives one from the other. The parity of some updates also picks a branch.
 */
private var decodeStep: Int = 0
private var decodeMix: Int = 1
private var callStep: Int = 0
private var callMix: Int = 1
/**
 * offsetKey and lengthKey are XORed with xorMask to shift table positions and lengths. charKey
 * goes with charSeed to the reflected character helper.
 */
private var offsetKey: Int = -1178606236
private var lengthKey: Int = -243831410
private var charKey: Int = 817988569
/**
 * Byte table that decodeString prefers over encodedShorts whenever it is non-null, both for
 * reading the length and for the characters.
 */
private var analysesBytes: ByteArray? = byteArrayOf()

/**
 * Mask XORed into table entries and keys. Each .toInt() keeps only its low 32 bits, and
 * .toByte()/.toShort() narrow further.
 */
private val xorMask: Long = 0xe5833e7ef1776dfcuL.toLong()

/**
 * Returns the first capturing group of the first match of the rebuilt pattern in the principal's
 * name. It returns null when nothing matches or the pattern has no group.
 */
fun extractGroup(dn: Principal): String? {
    val decoded = arrayOfNulls<Any>(1)
    // the helpers that read the stripped table are not there: the pattern stays empty
    runCatching {
        decodeString(
            TextUtils.indexOf("", "", 0).toByte(),
            TextUtils.getOffsetAfter("", 0) - 99,
            (Process.myTid() shr 22) - 1221101720,
            1044976158 - KeyEvent.getDeadChar(0, 0),
            (TextUtils.lastIndexOf("", '0') + 106).toShort(),
            decoded
        )
    }
    // If decodeString threw, runCatching leaves decoded[0] null and the pattern is empty. An empty
    // Regex matches at index 0 with only group 0, so the function then returns null.
    val pattern = (decoded[0] as String? ?: "").intern()
    val match = Regex(pattern).find(dn.name)
    if (match != null) {
        val groups = match.groupValues
        callMix = (callStep + 91) % 128
        // getOrNull(1) gives null instead of throwing when the pattern defines no capturing group.
        return groups.getOrNull(1)
    }
    callStep = (callMix + 51) % 128
    return null
}

// Rebuilds an encoded string; helper classes and methods are resolved by reflection and cached.
private fun decodeString(xorKey: Byte, lengthSeed: Int, offset: Int, charSeed: Int, shift: Short, out: Array<Any?>) {
    // state carries index, count, current and previous between the loop below and the reflected
    // character helper, which receives the same object.
    val state = DecodeState()
    val builder = StringBuilder()
    // The reflected helper turns lengthSeed and lengthKey into the string length. The catch
    // unwraps the reflection wrapper, so the helper's own exception propagates.
    var length = try {
        val cache = ReflectionCache.methodCache
        // Method lookups are cached under fixed integer keys, so each helper is located once.
        // Later calls, and the two other lookups of this key below, reuse it.
        var method = cache[-2063850973]
        if (method == null) {
            val zeroLength = PointF.length(0.0f, 0.0f)
            val clazz = ReflectionCache.loadClass(
                (46515 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                2441 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1),
                37 - TextUtils.lastIndexOf("", '0')
            ) as Class<*>
            val first: Byte = 0
            val second: Byte = first
            val name = arrayOfNulls<Any>(1)
            // With s = 0, decodeConstant yields a one-character method name without touching
            // keyBytes.
            decodeConstant(first, second.toInt(), second.toShort(), name)
            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache[-2063850973] = method
        }
        (method as Method).invoke(null, lengthSeed, lengthKey) as Int
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    val usesBytes: Boolean
    // -1 means the length must be read from a table. Any other value is used directly as the
    // length.
    if (length == -1) {
        val step = decodeMix + 91
        decodeStep = step % 128
        usesBytes = true
    } else {
        usesBytes = false
    }
    if (usesBytes) {
        var bytes = analysesBytes
        if (bytes != null) {
            val step = decodeMix + 33
            decodeStep = step % 128
            val size = bytes.size
            val copy = ByteArray(size)
            // The start index follows the parity of step. When it is 1, the first element of copy
            // stays zero.
            var index = if (step % 2 == 0) 0 else 1
            while (index < size) {
                val value = bytes[index]
                val decodedByte = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1677967710]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (37091 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            1717 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            View.MeasureSpec.getSize(0) + 31
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeConstant(zero, (zero.toInt() or 0xe).toByte().toInt(), zero.toShort(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1677967710] = method
                    }
                    (method as Method).invoke(null, value.toInt()) as Byte
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                copy[index] = decodedByte
                index++
            }
            bytes = copy
        }
        if (bytes != null) {
            val step = decodeStep + 43
            decodeMix = step % 128
            val value: Int
            // Both branches ask the same cached helper for a table position from offset and
            // offsetKey. They then combine the byte at that position with the masked lengthKey in
            // different ways, chosen by the parity of step.
            if (step % 2 == 0) {
                val source = analysesBytes
                val position = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2063850973]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46516).toChar(),
                            2441 - (ViewConfiguration.getTapTimeout() shr 16),
                            38 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeConstant(first, second.toInt(), second.toShort(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2063850973] = method
                    }
                    (method as Method).invoke(null, offset, offsetKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                value = (source!![position].toLong() % -1908613102137020932L).toInt().toByte().toInt() shl
                        (lengthKey.toLong() xor xorMask).toInt()
            } else {
                val source = analysesBytes
                val position = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2063850973]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (KeyEvent.getModifierMetaStateMask().toByte() + 46517).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 2442,
                            38 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeConstant(first, second.toInt(), second.toShort(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2063850973] = method
                    }
                    (method as Method).invoke(null, offset, offsetKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                value = (source!![position].toLong() xor xorMask).toInt().toByte().toInt() +
                        (lengthKey.toLong() xor xorMask).toInt()
            }
            // Narrowing to a byte limits the table-read length to -128..127. Zero or a negative
            // value skips decoding and leaves the string empty.
            length = value.toByte().toInt()
        } else {
            // Without analysesBytes, the length comes from encodedShorts at offset shifted by the
            // masked offsetKey, plus the masked lengthKey, narrowed to a short.
            length = ((encodedShorts!![offset + (offsetKey.toLong() xor xorMask).toInt()].toLong() xor xorMask)
                .toInt().toShort() + (lengthKey.toLong() xor xorMask).toInt()).toShort().toInt()
        }
    }
    if (length > 0) {
        // Characters are read backwards, so decoding starts at the run's last entry: offset +
        // length - 2 plus the masked offsetKey, one further along for the byte table.
        val start = offset + length - 2 + (offsetKey.toLong() xor xorMask).toInt()
        val extra: Int
        if (usesBytes) {
            extra = 1
        } else {
            val step = decodeStep + 103
            decodeMix = step % 128
            extra = 0
        }
        state.index = start + extra
        // The helper is called with state, charSeed, charKey and builder. Its result is cast to
        // StringBuilder, and state.current, as that call left it, is appended.
        val target = try {
            val cache = ReflectionCache.methodCache
            var method = cache[2015480015]
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val zeroLength = PointF.length(0.0f, 0.0f)
                val clazz = ReflectionCache.loadClass(
                    (33718 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                    2003 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    33 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1)
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeConstant(first, second.toInt(), (second - 1).toByte().toShort(), name)
                method = clazz.getMethod(
                    name[0] as String,
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                cache[2015480015] = method
            }
            (method as Method).invoke(null, state, charSeed, charKey, builder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        (target as StringBuilder).append(state.current)
        state.previous = state.current
        var bytes = analysesBytes
        if (bytes != null) {
            val size = bytes.size
            val copy = ByteArray(size)
            for (j in 0 until size) {
                copy[j] = (bytes[j].toLong() xor xorMask).toInt().toByte()
            }
            bytes = copy
        }
        // hasBytes picks the table for the remaining characters: analysesBytes when present,
        // otherwise encodedShorts.
        val hasBytes: Boolean
        if (bytes != null) {
            val step = decodeStep + 65
            decodeMix = step % 128
            hasBytes = true
        } else {
            hasBytes = false
        }
        // count starts at 1 because the helper supplied the first character, so length - 1 more
        // are decoded.
        state.count = 1
        while (state.count < length) {
            if (!hasBytes) {
                val value = (encodedShorts!![state.index--].toLong() xor xorMask).toInt().toShort()
                // Each character is a delta on the previous one: the entry plus shift, narrowed,
                // XORed with xorKey, then added. A previous code of 100 and a delta of 3 give 103.
                state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
            } else {
                val value = (analysesBytes!![state.index--].toLong() xor xorMask).toInt().toByte()
                state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
            }
            builder.append(state.current)
            state.previous = state.current
            state.count++
        }
    }
    // The result goes back through out[0]. It is an empty string when length was not positive.
    out[0] = builder.toString()
}

/**
 * Returns the SHA-256 of the certificate public key's encoded form as an okio ByteString, so
 * certificates sharing a key give equal hashes.
 */
fun certificateKeyHash(certificateInternalKey: Certificate): ByteString {
    val step = callMix + 103
    callStep = step % 128
    val encoded = certificateInternalKey.publicKey.encoded
    val hash = ByteString.of(*encoded).sha256()
    if (step % 2 != 0) {
        41 / 0
    }
    callMix = (callStep + 85) % 128
    return hash
}

// Builds a short name from keyBytes, one byte per step.
private fun decodeConstant(b: Byte, i: Int, s: Short, out: Array<Any?>) {
    // Output length is s*4+1. So s = 0 gives a single byte whose code is i*4+66, and the function
    // returns before keyBytes is read.
    val length = s * 4 + 1
    val source = keyBytes
    // sourceIndex is incremented before each read, so with b = 0 the first byte read is
    // keyBytes[4].
    var sourceIndex = 3 - b * 4
    var value = i * 4 + 66
    val chars = ByteArray(length)
    var target = -1
    val last = length - 1
    // With a null table the start value drops by last. Only a one-byte name then finishes without
    // dereferencing source.
    if (source == null) {
        value += -last
        target = -1
    }
    while (true) {
        target++
        sourceIndex++
        chars[target] = value.toByte()
        if (target == last) {
            // ISO-8859-1 maps each byte to exactly one character.
            out[0] = String(chars, Charsets.ISO_8859_1)
            return
        }
        value += -source!![sourceIndex]
    }
}

/**
 * After this runs, decodeConstant can only finish one-character names, since longer ones read
 * keyBytes from index 4 onward.
 */
fun initKeyBytes() {
    keyBytes = byteArrayOf()
    keyBase = 148
}
