/*
 * ResultHolder pairs an arbitrary payload with a boolean flag and gives the pair value behaviour.
 * equals compares both fields, hashCode mixes the payload's own hash with the flag, and toString
 * wraps the payload and flag in text that is assembled at runtime by decodeString. The payload's
 * hashCode and several helper methods are found by reflection through ReflectionCache.resolveClass
 * and stored in ReflectionCache.cache under fixed integer keys, so each lookup runs only on first
 * use. Most methods also advance shared counters in the companion object modulo 128, and some of
 * them branch on the parity of those counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodCache
import io.unico.sdk.capture.ReflectionCache as ClassLookup

/**
 * Both fields are fixed at construction; payload is non-null Any, and equality and hashing depend
 * only on these two fields.
 */
class ResultHolder(private val payload: Any, private val flag: Boolean) {

    /**
     * Two holders are equal only when their payloads are equal by equals and their flags match;
     * every path also updates the shared accessStep/accessTurn counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = accessTurn + 55
            accessStep = step % 128
            if (step % 2 == 0) {
                return true
            }
            throw NullPointerException()
        }
        // Anything that is not a ResultHolder, null included, is unequal; ResultHolder is final,
        // so this check never admits a subtype.
        if (other !is ResultHolder) {
            return false
        }
        // Kotlin's != calls payload.equals, so two distinct String instances with the same text
        // still match here.
        if (payload != other.payload) {
            val step = accessStep + 47
            accessTurn = step % 128
            return false
        }
        if (flag != other.flag) {
            val step = accessStep + 43
            accessTurn = step % 128
            return false
        }
        return true
    }

    /**
     * Which formula runs depends on the parity of accessTurn + 19. With accessTurn 1 the step is
     * 20 (even), giving the multiply branch. With accessTurn 0 the step is 19 (odd), giving the
     * shift branch.
     */
    override fun hashCode(): Int {
        val step = accessTurn + 19
        accessStep = step % 128
        val base: Int
        if (step % 2 != 0) {
            val payloadHash = try {
                val cache = ClassLookup.cache
                // Both branches read and fill the same cache key, so whichever branch runs first
                // stores the Method that the other branch then reuses.
                var method = cache[1692370056]
                if (method == null) {
                    method = (ClassLookup.resolveClass(
                        438 - TextUtils.indexOf("", '0', 0, 0),
                        42 - TextUtils.getOffsetBefore("", 0),
                        ((ViewConfiguration.getTapTimeout() shr 16) + 18042).toChar()
                    ) as Class<*>).getMethod("hashCode")
                    cache[1692370056] = method
                }
                (method as Method).invoke(payload) as Int
            } catch (e: Throwable) {
                // Reflective invocation wraps failures in InvocationTargetException, so its cause
                // is rethrown to let the payload's own exception reach the caller.
                throw e.cause ?: e
            }
            // This is an arithmetic shift. A payload hash of 16384 gives 2, any hash from 0 to
            // 8191 gives 0, and a negative hash stays negative.
            base = payloadHash shr 13
            if (!flag) {
                return base
            }
        } else {
            val payloadHash = try {
                val cache = ClassLookup.cache
                var method = cache[1692370056]
                if (method == null) {
                    method = (ClassLookup.resolveClass(
                        439 - View.resolveSizeAndState(0, 0, 0),
                        42 - Color.alpha(0),
                        (18042 - View.resolveSize(0, 0)).toChar()
                    ) as Class<*>).getMethod("hashCode")
                    cache[1692370056] = method
                }
                (method as Method).invoke(payload) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // For example, a payload hash of 10 gives 310, or 311 once the flag adds 1 below.
            base = payloadHash * 31
            if (!flag) {
                return base
            }
        }
        // Reached only when flag is true. The counters advance once more and the flag contributes
        // exactly 1 to the hash, so a payload hash of 10 with flag true on the shift branch gives
        // 0 + 1 = 1.
        val tail = accessTurn + 99
        accessStep = tail % 128
        val next = accessStep + 21
        accessTurn = next % 128
        return base + 1
    }

    /**
     * Returns the stored flag on the odd-step path and advances accessTurn by 87 modulo 128.
     */
    fun isFlag(): Boolean {
        val step = accessStep + 87
        accessTurn = step % 128
        if (step % 2 != 0) {
            return flag
        }
        throw NullPointerException()
    }

    fun getPayload(): Any {
        // accessStep is read once into a local, so both writes to accessTurn derive from that
        // snapshot and the second write replaces the first. For example, with accessStep 0,
        // accessTurn becomes 113 and then 35.
        var step = accessStep
        val turn = step + 113
        accessTurn = turn % 128
        val result = payload
        if (turn % 2 == 0) {
            // Throws ArithmeticException on even steps.
            val failure = 69 / 0
        }
        step += 35
        accessTurn = step % 128
        return result
    }

    /**
     * The result is the first decoded text, then payload.toString(), then the second decoded text,
     * then the flag, then a closing parenthesis.
     */
    override fun toString(): String {
        // Each argument for decodeString adds a constant to the result of a platform call, and the
        // five values are passed in the same order that decodeString declares.
        val firstSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1644423931
        val firstMask = View.resolveSizeAndState(0, 0, 0).toByte()
        val firstOffset = TextUtils.indexOf("", '0', 0) + 194828708
        val firstShift = (15 - (android.os.Process.myPid() shr 22)).toShort()
        val firstProbe = -27 - Color.argb(0, 0, 0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(firstSeed, firstMask, firstOffset, firstShift, firstProbe, prefixOut)
        // Interning makes repeated toString calls share one String instance for each distinct
        // decoded text.
        val prefix = (prefixOut[0] as String).intern()
        val payloadText = payload.toString()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The nested if acts as a signum: it yields -1, 0 or 1 from the sign of the elapsed time,
        // and that value is subtracted from the constant.
        val secondSeed = 1644423908 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val secondMask = (TextUtils.indexOf("", '0', 0) + 1).toByte()
        val secondOffset = 194828734 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val secondShift = (-116 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toShort()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondProbe = -27 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val middleOut = arrayOfNulls<Any>(1)
        decodeString(secondSeed, secondMask, secondOffset, secondShift, secondProbe, middleOut)
        // String concatenation renders the flag as true or false.
        val result = prefix + payloadText + (middleOut[0] as String).intern() + flag + ")"
        val step = accessStep + 17
        accessTurn = step % 128
        return result
    }

    companion object {
        /**
         * buildName reads this array. It is null until the init block below runs initNameData,
         * which replaces it with an empty array.
         */
        private var nameData: ByteArray? = null
        private var nameDataValue = 0

        init {
            initNameData()
        }

        /**
         * Initializers run in textual order, so these counters and keys are assigned after
         * initNameData has already run.
         */
        private var decodeStep = 0
        private var decodeTurn = 1
        private var accessStep = 0
        private var accessTurn = 1
        /**
         * These three keys are never used raw; each use XORs them with the same 64-bit constant
         * and truncates the result to Int.
         */
        private var indexKey: Int = 1299752115
        private var valueKey: Int = -1189379340
        private var appendKey: Int = 619157415
        /**
         * The field starts as an empty, non-null array, while encodedShorts starts as null; which
         * of the two is non-null decides which table decodeString reads.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var encodedShorts: ShortArray? = null

        /** Decodes an obfuscated string into out[0]. */
        private fun decodeString(seed: Int, mask: Byte, offset: Int, shift: Short, probe: Int, out: Array<Any?>) {
            // state carries the read index, the current and previous values, and the loop count
            // between the reflective append call and the decoding loop below.
            val state = DecoderState()
            val builder = StringBuilder()
            val key = valueKey
            // The first reflective call, cached under -1125839853 and named by buildName(0, 0, 0),
            // maps (probe, valueKey) to a marker.
            val marker = try {
                val cache = MethodCache.cache
                var method = cache[-1125839853]
                if (method == null) {
                    val cls = MethodCache.resolveClass(
                        778 - ExpandableListView.getPackedPositionType(0L),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        66 - Color.argb(0, 0, 0, 0)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, probe, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var length = marker
            // A marker of -1 makes the length come from a table; any other marker is used directly
            // as the length.
            val fromTable = marker == -1
            if (fromTable) {
                val step = decodeStep + 41
                decodeTurn = step % 128
            }
            if (fromTable) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val step = decodeTurn + 59
                    decodeStep = step % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    // Each byte of the table copy passes through a single-int reflective method,
                    // cached under 1596591555 and named by buildName(55, 0, 0).
                    while (index < size) {
                        val turn = decodeTurn + 5
                        decodeStep = turn % 128
                        if (turn % 2 != 0) {
                            val raw = bytes[index]
                            val value = try {
                                val cache = MethodCache.cache
                                var method = cache[1596591555]
                                if (method == null) {
                                    val cls = MethodCache.resolveClass(
                                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1929,
                                        (53091 - View.MeasureSpec.getSize(0)).toChar(),
                                        39 - TextUtils.indexOf("", '0', 0)
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildName(55, 0, 0, nameOut)
                                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[1596591555] = method
                                }
                                (method as Method).invoke(null, raw.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index += 0
                        } else {
                            val raw = bytes[index]
                            val value = try {
                                val cache = MethodCache.cache
                                var method = cache[1596591555]
                                if (method == null) {
                                    val first = ExpandableListView.getPackedPositionType(0L) + 1929
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val cls = MethodCache.resolveClass(
                                        first,
                                        ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 53092).toChar(),
                                        40 - Color.alpha(0)
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildName(55, 0, 0, nameOut)
                                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[1596591555] = method
                                }
                                (method as Method).invoke(null, raw.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index++
                        }
                    }
                    // Only the local variable takes the decoded copy; the encodedBytes field keeps
                    // its original contents.
                    bytes = decoded
                }
                // bytes is null only when encodedBytes is null. In that case the length is read
                // from encodedShorts at offset shifted by the unmasked indexKey, adjusted by
                // valueKey, and narrowed to Short.
                if (bytes == null) {
                    length = ((encodedShorts!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                            xor 0x4d8aeaa8b91b82eeL).toInt().toShort() + (valueKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt())
                        .toShort().toInt()
                    val step = decodeTurn + 63
                    decodeStep = step % 128
                } else {
                    // Otherwise a reflective call maps (offset, indexKey) to a position in
                    // encodedBytes, and the byte there, adjusted by valueKey and narrowed to Byte,
                    // gives a length between -128 and 127.
                    val step = decodeStep + 1
                    decodeTurn = step % 128
                    val table = encodedBytes
                    val tableKey = indexKey
                    val position = try {
                        val cache = MethodCache.cache
                        var method = cache[-1125839853]
                        if (method == null) {
                            val cls = MethodCache.resolveClass(
                                778 - TextUtils.indexOf("", "", 0),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                Color.green(0) + 66
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1125839853] = method
                        }
                        (method as Method).invoke(null, offset, tableKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((table!![position].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            + (valueKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toByte().toInt()
                }
            }
            // A length of zero or less skips all decoding, leaving the builder empty.
            if (length > 0) {
                // The read index starts at the end of the segment because the loop below walks
                // backwards through state.index--. The start is one higher when the length came
                // from a table.
                state.index = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt() + (if (fromTable) 1 else 0)
                val appendValue = appendKey
                // The reflective call, cached under 1493736226 and named by buildName(53, 0, 0),
                // receives the state, seed, appendKey and builder. Its result is used as the
                // builder, and state.current is appended as the first value.
                val target = try {
                    val cache = MethodCache.cache
                    var method = cache[1493736226]
                    if (method == null) {
                        val first = TextUtils.indexOf("", "") + 1033
                        val second = (View.combineMeasuredStates(0, 0) + 35043).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val cls = MethodCache.resolveClass(
                            first,
                            second,
                            61 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(53, 0, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, state, seed, appendValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val turn = decodeTurn + 95
                        decodeStep = turn % 128
                        if (turn % 2 != 0) {
                            decoded[index] = (bytes[index].toLong() or 0x4d8aeaa8b91b82eeL).toInt().toByte()
                            index = index ushr 1
                            continue
                        }
                        decoded[index] = (bytes[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                // The choice of table is decided once here and holds for every remaining value.
                val useBytes = bytes != null
                state.count = 1
                // Each value is a delta from the previous one: add shift, narrow, XOR with mask,
                // then add previous. For example, previous 65, raw 3, shift -1 and mask 0 give 67;
                // with mask 1 the same inputs give 66.
                while (state.count < length) {
                    if (useBytes) {
                        val raw = (encodedBytes!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        state.current = state.previous + ((raw + shift).toByte().toInt() xor mask.toInt())
                    } else {
                        val raw = (encodedShorts!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        state.current = state.previous + ((raw + shift).toShort().toInt() xor mask.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out[0] is always written, so a non-positive length yields an empty string rather
            // than null.
            out[0] = builder.toString()
        }

        /** Builds a reflective member name from nameData into out[0]. */
        private fun buildName(seed: Byte, offset: Short, count: Int, out: Array<Any?>) {
            // Every caller passes count 0, so length is 1. The loop stores one byte derived from
            // seed and returns before it reads nameData.
            val length = count * 3 + 1
            val data = nameData
            var current = 120 - seed
            var position = 3 - offset * 2
            val bytes = ByteArray(length)
            var index = 0
            // This recomputation applies only before initNameData has run; afterwards nameData is
            // non-null and current stays at 120 - seed.
            if (data == null) {
                current = -current + position
            }
            while (true) {
                bytes[index] = current.toByte()
                if (++index == length) {
                    // This String constructor takes a high byte, so with 0 each byte becomes one
                    // character in the range 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                current = -data!![position] + current
            }
        }

        @JvmStatic
        fun initNameData() {
            nameData = byteArrayOf()
            nameDataValue = 168
        }
    }
}
