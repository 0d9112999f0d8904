/*
 * Holds a name with a map of properties and gives them value equality, hashing and a text form.
 * The text form joins two strings rebuilt at run time by decode. decode reads the companion's
 * encoded tables and resolves helper methods by reflection through MethodCache, storing each
 * Method under an int key so later calls skip the lookup. decodeName supplies those method names
 * from encodedKey, which initKeyTable must fill before any decode, and the companion init runs it
 * first. The accessors and equality methods also step the shared counters accessParity and
 * accessStep, which every assignment keeps within 0 to 127 by taking the sum modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Both fields are set once in the constructor, and the map reference is stored as passed.
 */
class NamedProperties(
    private val name: String,
    private val properties: Map<String, Any>
) {
    companion object {
        /**
         * Key table that decodeName reads method-name steps from; initKeyTable assigns it.
         */
        private var encodedKey: ByteArray? = null
        private var keySize = 0
        /**
         * Table of 16-bit entries that decode reads lengths and characters from when encodedBytes
         * is null.
         */
        private var encodedShorts: ShortArray? = null
        private var decodeParity = 0
        /**
         * decodeStep matters to results: the parity of decodeStep + 43 picks which of two formulas
         * decode uses for the byte-table length.
         */
        private var decodeStep = 0
        /**
         * These counters live in the companion, so calls on any instance shift the values every
         * other instance sees.
         */
        private var accessParity = 0
        private var accessStep = 0
        /**
         * Seeds passed to the reflective index and append helpers and mixed into table offsets and
         * lengths.
         */
        private var indexSeed = 0
        private var lengthSeed = 0
        private var appendSeed = 0
        /**
         * Byte table; while it is non-null, decode reads its characters from it instead of
         * encodedShorts.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * Runs once when the class is first used and fills the key table before the seeds are set,
         * so any decode call sees both.
         */
        init {
            initKeyTable()
            decodeParity = 0
            decodeStep = 1
            accessParity = 0
            accessStep = 1
            indexSeed = -59747434
            lengthSeed = -1189379398
            appendSeed = 994044654
            encodedBytes = byteArrayOf()
        }

        // Reflective failures surface as their cause when there is one.
        private inline fun <T> invokeUnwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Reflection wraps a target's exception, for example in InvocationTargetException;
                // rethrowing the cause lets callers see the original type, and a throwable with no
                // cause is rethrown as is.
                throw e.cause ?: e
            }

        // Rebuilds an encoded string with the help of reflectively loaded methods.
        @JvmStatic
        private fun decode(
            appendKey: Int, xorKey: Byte, offset: Int,
            addend: Short, lengthKey: Int, out: Array<Any?>
        ) {
            // The cursor carries position, index and the current and previous characters between
            // the reflective append call and the loop below.
            val cursor = DecodeCursor()
            val builder = StringBuilder()
            val lengthSeedValue = lengthSeed
            // The first length comes from a reflective two-int method called with lengthKey and
            // the lengthSeed snapshot; a result of -1 means the real length must be read from the
            // tables.
            var length: Int = invokeUnwrapped {
                val cache = MethodCache.methods
                // Three sites share cache key -1125839853 with the same name call and signature,
                // so whichever runs first stores the Method and the others reuse it.
                var method = cache[-1125839853]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    // loadClass receives three arguments built from fixed numbers and platform
                    // calls; the cast requires it to return a Class.
                    val owner = MethodCache.loadClass(
                        779 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        66 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0x37, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache.put(-1125839853, method)
                }
                (method as Method).invoke(null, lengthKey, lengthSeedValue) as Int
            }

            // lengthMarker is 1 only for the -1 result, and it also adds one to the start position
            // computed below.
            val lengthMarker: Int
            if (length == -1) {
                decodeParity = (decodeStep + 43) % 128
                lengthMarker = 1
            } else {
                lengthMarker = 0
            }

            if (lengthMarker != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    // Each byte goes through a one-int reflective method into a new array, leaving
                    // encodedBytes itself unchanged.
                    val decoded = ByteArray(bytes.size)
                    for (i in bytes.indices) {
                        val value = bytes[i]
                        decoded[i] = invokeUnwrapped {
                            val cache = MethodCache.methods
                            var method = cache[1596591555]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    1977 - AndroidCharacter.getMirror('0').code,
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 53091).toChar(),
                                    40 - TextUtils.indexOf("", "")
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache.put(1596591555, method)
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        }
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val step = decodeStep + 43
                    decodeParity = step % 128
                    val value: Int
                    // Both branches read encodedBytes at an index returned by the reflective
                    // two-int method called with offset and indexSeed; they differ only in how
                    // that entry becomes a length.
                    if (step % 2 != 0) {
                        val source = encodedBytes
                        val seed = indexSeed
                        val index: Int = invokeUnwrapped {
                            val cache = MethodCache.methods
                            var method = cache[-1125839853]
                            if (method == null) {
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val classId = 779 - (if (currentThreadTimeMillis < -1L) -1
                                else if (currentThreadTimeMillis == -1L) 0 else 1)
                                val classKey = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val owner = MethodCache.loadClass(
                                    classId, classKey,
                                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 65
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x37, nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache.put(-1125839853, method)
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        }
                        value = (source!![index].toLong() or 0x4d8aeaa8b91b82eeL).toInt().toByte().toInt() ushr
                                (lengthSeed / 5587536298087514862L).toInt()
                    } else {
                        val source = encodedBytes
                        val seed = indexSeed
                        val index: Int = invokeUnwrapped {
                            val cache = MethodCache.methods
                            var method = cache[-1125839853]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    778 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    ExpandableListView.getPackedPositionGroup(0L) + 66
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x37, nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache.put(-1125839853, method)
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        }
                        value = (source!![index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                                (lengthSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    }
                    // Truncating to a byte and widening again sign-extends, so the length lies in
                    // -128..127, and a negative value skips all decoding below.
                    length = value.toByte().toInt()
                } else {
                    // Without a byte table the length comes from encodedShorts at a position
                    // derived from offset, truncated to a signed 16-bit value.
                    length = ((encodedShorts!![offset + (indexSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()]
                        .toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                            (lengthSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less leaves the builder empty, and out[0] then receives an empty
            // string.
            if (length > 0) {
                // Reading runs backward from this start, one entry per character, because the loop
                // post-decrements position.
                cursor.position = offset + length - 2 +
                        (indexSeed.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() +
                        (if (lengthMarker != 0) 1 else 0)
                val seed = appendSeed
                // The append helper gets the cursor, appendKey, appendSeed and the builder, and
                // its result is cast back to StringBuilder before the first character is appended
                // from cursor.current.
                val appended = invokeUnwrapped {
                    val cache = MethodCache.methods
                    var method = cache[1493736226]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classId = 1033 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val classKey = (View.MeasureSpec.getMode(0) + 35043).toChar()
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = MethodCache.loadClass(
                            classId, classKey,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 60
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, encodedKey!![3].toInt(), nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache.put(1493736226, method)
                    }
                    (method as Method).invoke(null, cursor, appendKey, seed, builder)
                }
                (appended as StringBuilder).append(cursor.current)
                // previous feeds the running sum in the loop, so each character equals the one
                // before plus a decoded step.
                cursor.previous = cursor.current

                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (i in bytes.indices) {
                        decodeStep = (decodeParity + 79) % 128
                        decoded[i] = (bytes[i].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    bytes = decoded
                }
                // Only whether a byte table exists matters here: with one, characters come from
                // encodedBytes, otherwise from encodedShorts.
                val useBytes = bytes != null
                cursor.index = 1
                decodeParity = (decodeStep + 63) % 128
                // The loop starts at index 1 because one character is already appended, so length
                // characters result in total; for a length of 3 it runs for indexes 1 and 2.
                while (cursor.index < length) {
                    if (!useBytes) {
                        val value = (encodedShorts!![cursor.position--].toLong() xor 0x4d8aeaa8b91b82eeL)
                            .toInt().toShort()
                        // Each step adds addend, truncates to the table's width, then xors with
                        // xorKey; for example previous 100 with a truncated sum of 5 and xorKey 1
                        // gives 5 xor 1 = 4 and a current of 104.
                        cursor.current = cursor.previous +
                                ((value + addend).toShort().toInt() xor xorKey.toInt())
                    } else {
                        val value = (encodedBytes!![cursor.position--].toLong() xor 0x4d8aeaa8b91b82eeL)
                            .toInt().toByte()
                        cursor.current = cursor.previous +
                                ((value + addend).toByte().toInt() xor xorKey.toInt())
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.index++
                }
            }
            // Callers pass a one-slot array and read the decoded string from out[0].
            out[0] = builder.toString()
        }

        // Builds a method name from running differences in the key table.
        @JvmStatic
        private fun decodeName(keyIndex: Int, sizeKey: Int, startValue: Int, out: Array<Any?>) {
            val key = encodedKey
            // size is 1 - 3 * sizeKey, so a sizeKey of 0 gives a one-byte name and -1 gives four
            // bytes, while a positive sizeKey makes the array size negative and the allocation
            // throws.
            val size = 1 - sizeKey * 3
            val value = startValue + 65
            // Reading of the key table starts at index keyIndex * 4 + 4.
            var current = keyIndex * 4 + 4
            val byteBuffer = ByteArray(size)
            val last = size - 1
            run fill@{
                var delta: Int
                var written: Int
                var readIndex: Int
                if (key == null) {
                    delta = last
                    written = 0
                    readIndex = current
                } else {
                    // The first byte is startValue + 65; with a size of 1 that byte is the whole
                    // name and the loop is never entered.
                    byteBuffer[0] = value.toByte()
                    written = 1
                    if (0 == last) {
                        return@fill
                    }
                    // Each later byte is the previous one minus the next key entry: a first byte
                    // of 70 with entries 3, 2 and 1 yields bytes 70, 67, 65 and 64.
                    delta = key[current].toInt()
                    readIndex = current
                    current = value
                }
                while (true) {
                    readIndex++
                    val at = written
                    current += -delta
                    byteBuffer[at] = current.toByte()
                    written = at + 1
                    if (at == last) {
                        break
                    }
                    delta = key!![readIndex].toInt()
                }
            }
            // Each byte is taken as unsigned 0..255 and mapped to the char with that code, so the
            // name is Latin-1 text.
            out[0] = String(CharArray(byteBuffer.size) { (byteBuffer[it].toInt() and 0xFF).toChar() })
        }

        @JvmStatic
        fun initKeyTable() {
            // decodeName reads encodedKey directly, so this assignment must happen before any name
            // is built.
            encodedKey = byteArrayOf()
            keySize = 19
        }
    }

    /**
     * Identity is checked first, then type, name and properties; map equality compares entries and
     * ignores iteration order.
     */
    override fun equals(other: Any?): Boolean {
        val step = accessParity + 53
        accessStep = step % 128
        if (step % 2 == 0) {
            58 / 0
            if (this === other) return true
        } else if (this === other) return true
        // null and instances of any other type are never equal to this one.
        if (other !is NamedProperties) return false

        if (name != other.name) {
            accessStep = (accessParity + 95) % 128
            return false
        }
        if (properties != other.properties) {
            accessStep = (accessParity + 37) % 128
            return false
        }

        return true
    }

    /**
     * Combines the hashes as 31 * name hash + properties hash in wrapping Int arithmetic, so
     * hashes 2 and 5 give 67; it uses the same fields as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        accessStep = (accessParity + 11) % 128
        var result = name.hashCode()
        result = 31 * result + properties.hashCode()
        accessStep = (accessParity + 1) % 128
        return result
    }

    fun properties(): Map<String, Any> {
        // Starting from the init value 0 for accessParity, step is 105 and accessStep becomes 105;
        // parity then becomes 228, and accessParity becomes 100.
        val step = accessParity + 105
        var parity = step % 128
        accessStep = parity
        val result = properties
        if (step % 2 == 0) {
            91 / 0
        }
        parity += 123
        accessParity = parity % 128
        if (parity % 2 != 0) {
            63 / 0
        }
        return result
    }

    fun name(): String {
        // Starting from the init value 1 for accessStep, step is 26 and accessParity becomes 26;
        // next is 89, which is odd, so accessStep becomes 89 and the name is returned.
        val step = accessStep + 25
        val parity = step % 128
        accessParity = parity
        val result = name
        val next = parity + 63
        accessStep = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Builds the text from two decode calls whose arguments combine fixed numbers with the sign or
     * shifted bits of platform values.
     */
    override fun toString(): String {
        val firstKey = 2111543365 - (KeyEvent.getMaxKeyCode() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        val firstXor = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toByte()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstOffset = -1164693879 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val firstAddend = (ViewConfiguration.getLongPressTimeout() shr 16).toShort()
        val firstLength = TextUtils.getOffsetBefore("", 0) - 73
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstKey, firstXor, firstOffset, firstAddend, firstLength, firstOut)
        // intern returns the canonical pooled instance of the decoded string.
        val prefix = (firstOut[0] as String).intern()

        val secondKey = 2111543340 - TextUtils.indexOf("", "", 0, 0)
        val secondXor = View.getDefaultSize(0, 0).toByte()
        val secondOffset = Color.red(0) - 1164693870
        val secondAddend = (Process.myPid() shr 22).toShort()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val secondLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 77
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondKey, secondXor, secondOffset, secondAddend, secondLength, secondOut)

        // The map is rendered by its own toString, between the second decoded string and the
        // closing parenthesis.
        val result = prefix + name + (secondOut[0] as String).intern() + properties + ")"
        // The counter update follows the string build, so accessParity changes only after the
        // result exists.
        val step = accessStep + 63
        accessParity = step % 128
        if (step % 2 == 0) {
            return result
        }
        90 / 0
        return result
    }
}
