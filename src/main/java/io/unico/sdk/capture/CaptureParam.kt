/*
 * Pairs a size string with an arbitrary data value and gives it value equality, a hash, a map form
 * and a text form. Every member also moves the shared companion counters `counter` and
 * `startIndex` by a fixed step modulo 128 and branches on the parity of the result. Map keys and
 * the text pieces come from `decryptString`, which writes its result into `out[0]`.
 * `decryptString` transforms `cipherAlphabet` and `cipherKey` through reflected methods that are
 * cached by fixed ids, then builds characters by reading the input from its end. `decodeName`
 * builds those reflected method names from `dataBytes`, which `initKeys` sets while the companion
 * is initialised.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache

/**
 * Both constructor values are private, so callers reach them only through `toMap` and `toString`.
 */
data class CaptureParam(private val size: String, private val data: Any) {
    override fun equals(other: Any?): Boolean {
        // Worked example: with `counter` at 0, tick is 67 and `startIndex` becomes 67; 67 is odd,
        // so the comparison branch runs.
        val tick = counter + 67
        var next = tick % 128
        startIndex = next
        if (tick % 2 != 0) {
            // Tracing the same start, next becomes 67 + 115 = 182, `counter` becomes 54, and the
            // result is whether 182 is even.
            if (this === other) {
                next += 115
                counter = next % 128
                return next % 2 == 0
            }
            if (other !is CaptureParam) {
                return false
            }
            // Instances compare equal only when both `size` and `data` are equal, checked in that
            // order; a different `size` returns false without looking at `data`.
            if (this.size == other.size) {
                if (this.data != other.data) {
                    val start = startIndex
                    val mismatchTick = start + 71
                    counter = mismatchTick % 128
                    mismatchTick % 2
                    val trailingTick = start + 37
                    counter = trailingTick % 128
                    trailingTick % 2
                    return false
                }
                val matchTick = startIndex + 121
                counter = matchTick % 128
                if (matchTick % 2 != 0) {
                    79 / 0
                    return true
                }
                return true
            }
            return false
        } else {
            throw NullPointerException()
        }
    }

    override fun hashCode(): Int {
        val tick = startIndex + 23
        counter = tick % 128
        tick % 2
        // Uses the usual 31-multiplier combination, so objects that `equals` reports equal get the
        // same value from this line.
        val hash = this.size.hashCode() * 31 + data.hashCode()
        val endTick = startIndex + 45
        counter = endTick % 128
        if (endTick % 2 == 0) {
            return hash
        }
        throw NullPointerException()
    }

    fun toMap(): Map<String, Any> {
        val tick = startIndex + 51
        counter = tick % 128
        tick % 2
        // Capacity 2 matches the two entries added below.
        val pairs = ArrayList<Pair<String, Any>>(2)
        val elapsed = SystemClock.elapsedRealtime()
        val firstKey = arrayOfNulls<Any>(1)
        // The offset argument is computed at run time from a platform call, and the decoded key is
        // read back from the one-slot array.
        decryptString(null, null, elapsed.compareTo(0L) + 126, "", firstKey)
        // `intern()` returns the canonical instance of the decoded key, so equal keys share one
        // String object.
        pairs.add((firstKey[0] as String).intern() to this.size)
        val secondKey = arrayOfNulls<Any>(1)
        decryptString(null, null, (ViewConfiguration.getJumpTapTimeout() shr 16) + 127, "", secondKey)
        pairs.add((secondKey[0] as String).intern() to data)
        // `toMap` builds a new map from the pairs on each call, and `apply` steps the counters
        // after it is built.
        return pairs.toMap().apply {
            val endTick = startIndex + 47
            counter = endTick % 128
            endTick % 2
        }
    }

    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(null, null, 127 - View.resolveSize(0, 0), "", prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val size = this.size
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(null, null, TextUtils.getOffsetBefore("", 0) + 127, "", separatorOut)
        // The text is the decoded prefix, then `size`, then the decoded separator, then `data` in
        // its string form.
        val text = prefix + size + (separatorOut[0] as String).intern() + data + ""
        val tick = counter + 103
        startIndex = tick % 128
        if (tick % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Read only by `decodeName`; `initKeys` gives it a value when the companion is
         * initialised.
         */
        private var dataBytes: ByteArray? = null
        private var keySeed = 0

        /**
         * Companion properties and `init` blocks run in source order, so `initKeys` runs after the
         * two fields above are initialised and its values are kept. The fields declared below are
         * initialised after it.
         */
        init {
            initKeys()
        }

        // Parity counters selecting the branches of the string decoder and the members above.
        private var cipherCounter = 0
        private var cipherCounterNext = 1
        private var counter = 0
        private var startIndex = 1

        /**
         * Transformed character by character at the start of each `decryptString` call; the
         * transformed copy is what gets indexed during decoding.
         */
        private var cipherAlphabet: CharArray? = charArrayOf()
        private var cipherKey = -765444887
        /**
         * `decodeFromBytes` is checked first and returns, so the chars and codes paths run only
         * while it is false.
         */
        private var decodeFromChars = true
        private var decodeFromBytes = true

        // Rebuilds an encoded string from bytes, chars or codes and stores it in out[0].
        private fun decryptString(codes: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            // When `bytes` is non-null, it is turned into a byte array before decoding, and the
            // counter parity picks which branch does the conversion.
            var encoded: Any? = bytes
            if (bytes != null) {
                val tick = cipherCounterNext + 59
                cipherCounter = tick % 128
                if (tick % 2 == 0) {
                    encoded = (bytes as java.lang.String).getBytes("")
                } else {
                    encoded = (bytes as java.lang.String).getBytes("")
                    79 / 0
                }
            }
            val byteInput = encoded as ByteArray?
            val charInput = chars?.toCharArray()
            // The cursor keeps the current index and the total length, and it is passed to the
            // reflected per-character step.
            val cursor = DecodeCursor()
            var alphabet = cipherAlphabet
            if (alphabet != null) {
                val length = alphabet.size
                val transformed = CharArray(length)
                for (i in 0 until length) {
                    val c = alphabet[i]
                    val mapped = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = MethodCache.methods
                        // The reflected method is looked up once through `MethodCache.loadClass`
                        // and `getMethod`, then stored under this id, so later calls skip the
                        // lookup.
                        var method = cache[568246513]
                        if (method == null) {
                            val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 2318
                            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = MethodCache.loadClass(
                                classId,
                                (elapsedNanos.compareTo(0L) - 1).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 45
                            ) as Class<*>
                            val nameByte: Byte = 0
                            val stepByte: Byte = nameByte
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameByte.toShort(), stepByte, stepByte, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[568246513] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the invoked method; rethrowing the
                        // cause lets the callee's own exception reach the caller.
                        throw e.cause ?: e
                    }
                    transformed[i] = mapped
                }
                alphabet = transformed
            }
            // The per-call key is the result of a reflected call on `cipherKey`, and it is
            // subtracted from every decoded character.
            val key: Int = try {
                val args = arrayOf<Any?>(cipherKey)
                val cache = MethodCache.methods
                var method = cache[-851749484]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        1425 - (Process.myPid() shr 22),
                        (TextUtils.getOffsetAfter("", 0) + 41065).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 55
                    ) as Class<*>
                    val nameByte: Byte = 0
                    val stepByte: Byte = nameByte
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameByte.toShort(), stepByte, (stepByte + 1).toByte(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeFromBytes) {
                cursor.length = byteInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                // The loop body never changes `cursor.index` itself; the cursor is handed to the
                // reflected method on each pass, and the loop ends only when `index` reaches
                // `length`.
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // Characters are filled from the end of the input: for length 3, index 0 reads
                    // input position 2, and the value is shifted by adding `offset` before it
                    // indexes the alphabet.
                    length--
                    result[index] = (alphabet!![byteInput[length - index] + offset].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodCache.methods
                        var method = cache[1434593025]
                        if (method == null) {
                            val classId = ImageFormat.getBitsPerPixel(0) + 106
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (MethodCache.loadClass(
                                classId,
                                (35617 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 38
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same reverse walk as the byte path, but the input character code has `offset`
            // subtracted instead of added.
            if (decodeFromChars) {
                val tick = cipherCounterNext + 7
                cipherCounter = tick % 128
                val result: CharArray
                if (tick % 2 != 0) {
                    cursor.length = charInput!!.size
                    result = CharArray(cursor.length)
                } else {
                    cursor.length = charInput!!.size
                    result = CharArray(cursor.length)
                }
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    val loopTick = cipherCounter + 95
                    cipherCounterNext = loopTick % 128
                    loopTick % 2
                    // Together with the index in the next line, this maps output position i to
                    // input position length − 1 − i.
                    length--
                    result[index] = (alphabet!![charInput!![length - index].code - offset].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodCache.methods
                        var method = cache[1434593025]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cpuTime = Process.getElapsedCpuTime()
                            method = (MethodCache.loadClass(
                                104 - packedPosition.compareTo(0L),
                                (cpuTime.compareTo(0L) + 35616).toChar(),
                                37 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val endTick = cipherCounter + 89
                    cipherCounterNext = endTick % 128
                    endTick % 2
                }
                out[0] = String(result)
                return
            }
            // This path handles raw int codes and advances `position` locally instead of through a
            // reflected call.
            var position = 0
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = position
                position = cursor.index
                var length = cursor.length
                if (position >= length) {
                    break
                }
                val tick = cipherCounter + 39
                cipherCounterNext = tick % 128
                tick % 2
                length--
                result[position] = (alphabet!![codes[length - position] - offset].code - key).toChar()
                position++
            }
            out[0] = String(result)
        }

        // Builds a method name from dataBytes as a Latin-1 string in output[0].
        private fun decodeName(offset: Short, key: Byte, steps: Byte, output: Array<Any?>) {
            // Output length is `offset * 4 + 1`, so an offset of 0 yields a single byte that holds
            // only the starting `step` value.
            val config = offset * 4 + 1
            var step = 116 - (steps * 4)
            var input = 4 + (key * 3)
            val src = dataBytes
            val resultInput = ByteArray(config)
            val bound = config - 1
            var k: Int
            // With no source bytes, the start value is shifted by `input` and the read position
            // advances by one before the loop.
            if (src == null) {
                var next = input
                next++
                k = 0
                step = -input + step
                input = next
            } else {
                k = 0
            }

            // Each byte is written before the bound check, so the loop always writes at least one
            // byte and stops after writing index `config - 1`.
            while (true) {
                resultInput[k] = step.toByte()
                if (k == bound) {
                    output[0] = String(resultInput, 0, resultInput.size, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte equals the previous value minus the next byte from `src`, read
                // from position `input` onward.
                k++
                val byteVal = src!![input]
                input++
                step = -byteVal + step
            }
        }

        @JvmStatic
        fun initKeys() {
            dataBytes = byteArrayOf()
            keySeed = 85
        }
    }
}
