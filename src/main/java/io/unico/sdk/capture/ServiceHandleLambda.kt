/*
 * Supplies a zero-argument function object that looks up RequiredService in the service registry
 * and wraps it in a RequiredServiceHandle, failing with NotImplementedError when none is
 * registered. Static initialization fills the byte and char tables and seeds four counters that
 * the arithmetic checks in init, invoke and decodeString read and update. decodeString rebuilds
 * text from a char table through per-character transforms located by reflection and cached in
 * ReflectionCache, with decodeName supplying the reflected method names. Both helpers depend on
 * initBytes and initChars having set the tables first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import io.unico.sdk.capture.ServiceLocator as DependencyRegistry

/**
 * Extends Lambda with arity 0 and implements Function0, so it can stand wherever a () -> Any is
 * expected and hands out the service handle from invoke.
 */
internal object ServiceHandleLambda : Lambda<Any>(0), Function0<Any> {
    /**
     * Byte deltas that decodeName subtracts one after another while building a name; set by
     * initBytes.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0
    /**
     * Source characters for decodeString; when null, the per-character pass at its start is
     * skipped. Set by initChars.
     */
    private var decodedChars: CharArray? = null
    /**
     * counterA/counterB and nextIndexA/nextIndexB are mod-128 counters: each check adds a constant
     * to one and stores the remainder in the other.
     */
    private var counterA = 0
    private var counterB = 0
    private var nextIndexA = 0
    private var nextIndexB = 0

    init {
        // initBytes must run before any decodeName call, since the loop there reads decodeTable.
        initBytes()
        counterA = 0
        counterB = 1
        nextIndexA = 0
        nextIndexB = 1
        initChars()
        // With nextIndexA at 0 the step is 31, which is odd, so construction completes and
        // nextIndexB becomes 31.
        val step = nextIndexA + 31
        nextIndexB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any {
        // nextIndexA is never changed after init, so step is 109 (odd) and next below is 89 (odd);
        // the service is resolved and returned.
        val step = nextIndexA + 109
        nextIndexB = step % 128
        if (step % 2 != 0) {
            val service = resolveService()
            val next = nextIndexA + 89
            nextIndexB = next % 128
            if (next % 2 != 0) {
                return service
            }
            throw NullPointerException()
        }
        resolveService()
        throw NullPointerException()
    }

    fun resolveService(): ServiceHandle {
        // Registry lookup by class; a non-null result is cast and wrapped, so the handle holds
        // whatever instance the registry returns.
        val resultValue = DependencyRegistry.find(RequiredService::class)

        if (resultValue != null) {
            return RequiredServiceHandle(resultValue as RequiredService)
        }
        // Without a registration the error message starts with the service's simple name, which
        // concatenates as the text null if the class has none.
        val simpleName = RequiredService::class.simpleName
        throw NotImplementedError(simpleName + decodeString("", IntArray(0), true).intern())
    }

    @JvmStatic
    fun initChars() {
        decodedChars = charArrayOf()
    }

    @JvmStatic
    fun initBytes() {
        // An empty table is enough for decodeName calls with count 0, which never index it.
        decodeTable = byteArrayOf()
        decodeSeed = 17
    }

    // Decodes an obfuscated string: offset, length, shift and rotation come from charCodes,
    // the per-character transforms are resolved reflectively and cached.
    private fun decodeString(encryptedInput: String?, charCodes: IntArray, shouldReverse: Boolean): String {
        var source: Any? = encryptedInput
        // counterA is 0 before the first decode, so step is 29 and the odd branch converts the
        // input to ISO-8859-1 bytes, one byte per char with codes up to 255.
        val step = counterA + 29
        counterB = step % 128
        if (step % 2 == 0) {
            val trap = 61 / 0
            if (encryptedInput != null) {
                source = encryptedInput.toByteArray(Charsets.ISO_8859_1)
            }
        } else if (encryptedInput != null) {
            source = encryptedInput.toByteArray(Charsets.ISO_8859_1)
        }
        val encryptedString = source as ByteArray?
        val holder = Geolocation()
        // charCodes must hold at least four entries: the start offset and length in the char
        // table, a subtracted shift, and a left-rotation count.
        val offset: Int = charCodes[0]
        val length: Int = charCodes[1]
        val shiftValue: Int = charCodes[2]
        val isReverse: Int = charCodes[3]

        // Decode source array
        var table = decodedChars
        if (table != null) {
            val tableLength = table.size
            val decodedSource = CharArray(tableLength)
            for (i in 0 until tableLength) {
                val encodedChar = table[i]
                try {
                    // Each reflected transform is looked up once under a fixed int key and reused
                    // from ReflectionCache.methods on later calls.
                    var method = ReflectionCache.methods.get(-741071399)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1846 - TextUtils.indexOf("", '0'),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            45 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = decodeName(zero.toShort(), zero, (zero.toInt() or 0x38).toByte().toShort())
                        method = cls.getMethod(name, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-741071399, method)
                    }
                    // A static one-argument method is applied to each table char, and the result
                    // goes into a fresh array, so decodedChars itself is left unchanged.
                    decodedSource[i] = (method as Method).invoke(null, encodedChar.code) as Char
                } catch (e: Throwable) {
                    // Reflective failures arrive wrapped; rethrowing the cause surfaces the
                    // transform's own exception.
                    throw e.cause ?: e
                }
            }
            table = decodedSource
        }

        var copyOfRange = CharArray(length)
        // offset + length must lie within the table size, else arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(table, offset, copyOfRange, 0, length)

        if (encryptedString != null) {
            val copy = CharArray(length)
            holder.index = 0
            // keyCode starts at code 0 and then carries the previous decoded char, so each output
            // depends on the one before it.
            var keyCode = '\u0000'
            while (true) {
                val n = holder.index
                if (n >= length) {
                    copyOfRange = copy
                    break
                }
                // A byte of 1 at position n picks one two-argument transform, and any other byte
                // picks a different one. The input thus acts as a per-position selector and needs
                // at least length bytes.
                if (encryptedString[n] == 1.toByte()) {
                    val encodedChar = copyOfRange[n]
                    try {
                        var method = ReflectionCache.methods.get(-1630594109)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                653 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 58
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = decodeName(zero.toShort(), zero, (zero.toInt() or 0x36).toByte().toShort())
                            method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-1630594109, method)
                        }
                        copy[n] = (method as Method).invoke(null, encodedChar.code, keyCode.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val encodedChar = copyOfRange[n]
                    try {
                        var method = ReflectionCache.methods.get(637854715)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1929,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 53090).toChar(),
                                39 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = decodeName(zero.toShort(), zero, zero.toShort())
                            method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(637854715, method)
                        }
                        copy[n] = (method as Method).invoke(null, encodedChar.code, keyCode.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Reads copy at the current index before the advance call, so the next iteration
                // uses this char as its key.
                keyCode = copy[holder.index]
                // Advances the holder's index
                try {
                    // The loop has no increment of its own. It ends only when holder.index reaches
                    // length, and this reflected call, which receives the holder, is what is left
                    // to change that index.
                    var method = ReflectionCache.methods.get(-1724945334)
                    if (method == null) {
                        val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1969
                        val classKey = Color.argb(0, 0, 0, 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = decodeName(zero.toShort(), zero, (zero.toInt() or 0x35).toByte().toShort())
                        method = cls.getMethod(name, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1724945334, method)
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotates left by isReverse: for length 5 and isReverse 2, split is 3 and abcde becomes
        // cdeab. isReverse must not exceed length.
        if (isReverse > 0) {
            val rotatedChars = CharArray(length)
            System.arraycopy(copyOfRange, 0, rotatedChars, 0, length)
            val split = length - isReverse
            System.arraycopy(rotatedChars, 0, copyOfRange, split, isReverse)
            System.arraycopy(rotatedChars, isReverse, copyOfRange, 0, split)
        }

        if (shouldReverse) {
            val reverseStep = counterA + 33
            counterB = reverseStep % 128
            val resultChars = CharArray(length)
            holder.index = 0
            while (true) {
                var index = holder.index
                if (index >= length) {
                    break
                }
                var mirror = counterB
                val check = mirror + 65
                counterA = check % 128
                if (check % 2 != 0) {
                    resultChars[index] = copyOfRange[(length - index) * 0]
                    index += 0
                    holder.index = index
                } else {
                    // Mirror copy: for length 3, index 0 reads position 2 and index 2 reads
                    // position 0.
                    resultChars[index] = copyOfRange[length - index - 1]
                    index++
                    holder.index = index
                }
                mirror += 55
                counterA = mirror % 128
            }
            val after = counterB + 77
            counterA = after % 128
            copyOfRange = resultChars
        }

        if (shiftValue > 0) {
            var n = 0
            while (true) {
                holder.index = n
                n = holder.index
                if (n >= length) {
                    break
                }
                // Subtracts the shift from each code, e.g. code 100 with shift 3 gives 97. A code
                // below the shift goes negative and wraps into the high Char range when converted
                // back.
                copyOfRange[n] = (copyOfRange[n].code - charCodes[2]).toChar()
                n++
            }
        }

        return String(copyOfRange)
    }

    // Builds a reflective member name from the decode table.
    private fun decodeName(count: Short, start: Byte, seed: Short): String {
        // With count 0, as in every call here, length is 1, so the loop stores value = 122 - seed,
        // returns at once and never reads the table.
        val length = count * 3 + 1
        var value = 122 - seed
        val table = decodeTable
        // A start of 0 gives index 4, the first table position read when count is above 0.
        var index = 4 - start * 4
        val out = ByteArray(length)
        var pos: Int
        if (table == null) {
            pos = 0
            var next = index
            next++
            value = index + -value
            index = next
        } else {
            pos = 0
        }
        while (true) {
            out[pos] = value.toByte()
            if (++pos == length) {
                // Masks each byte with 0xFF, so bytes above 127 become codes 128 to 255 rather
                // than negative values.
                return String(CharArray(length) { (out[it].toInt() and 0xFF).toChar() })
            }
            val delta = table!![index]
            index++
            value += -delta
        }
    }
}
