/*
 * Wraps three strings as an immutable value with getters, equality, hashing, a text form and a map
 * form. The labels in toString and the keys in toMap are rebuilt on every call by decodeString
 * from encoded companion data, using helper methods that are found by reflection and kept in
 * MethodRegistry.methodCache. Each instance method also updates the shared companion counters
 * evenCounter and oddCounter, and the parity of those counters picks the branch taken. Starting
 * from 0 and 1, every write keeps evenCounter even and oddCounter odd, so each method takes its
 * returning branch. decodeName supplies the names of the reflective helpers from nameBytes and
 * nameKey, which initNameData sets when the companion loads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as MethodRegistry

/**
 * Holds three string values and exposes them as a map with encoded keys.
 */
internal class StringParameters(
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String
) {
    /**
     * Reads evenCounter and writes both counters before returning. Because evenCounter is even,
     * step is odd: starting from 0, step is 59, oddCounter becomes 59, evenCounter becomes (59 +
     * 3) % 128 = 62, and firstValue is returned.
     */
    fun getFirst(): String {
        val step = evenCounter + 59
        var next = step % 128
        oddCounter = next
        if (step % 2 != 0) {
            val value = firstValue
            next += 3
            evenCounter = next % 128
            return value
        }
        throw NullPointerException()
    }

    /**
     * Follows the same pattern with offset 39 but leaves evenCounter unchanged. With evenCounter
     * at 62, step is 101, oddCounter becomes 101 and secondValue is returned.
     */
    fun getSecond(): String {
        val step = evenCounter + 39
        oddCounter = step % 128
        if (step % 2 != 0) {
            return secondValue
        }
        throw NullPointerException()
    }

    /**
     * Here oddCounter drives the branch, and an odd oddCounter makes step even. From oddCounter 1,
     * step is 106, so evenCounter becomes 106 and oddCounter becomes (106 + 55) % 128 = 33 before
     * thirdValue is returned.
     */
    fun getThird(): String {
        val step = oddCounter + 105
        var next = step % 128
        evenCounter = next
        val value = thirdValue
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 55
        oddCounter = next % 128
        return value
    }

    /**
     * Each decodeString call writes its string into slot 0 of a one-element array, so each label
     * is read back from that slot. The three labels are decoded again on every call.
     */
    override fun toString(): String {
        val firstPart = arrayOfNulls<Any>(1)
        // Each argument joins a literal with a platform call on fixed inputs. Together the five
        // values pick and rebuild one string, so changing any of them changes the label.
        decodeString(
            229620772 - View.getDefaultSize(0, 0),
            (-20 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
            -865115252 - Color.green(0),
            (TextUtils.indexOf("", "", 0, 0) + 13).toShort(),
            -65 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            firstPart
        )
        // intern returns the pooled canonical instance, so equal labels from repeated calls share
        // one String object.
        val firstLabel = (firstPart[0] as String).intern()
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val secondPart = arrayOfNulls<Any>(1)
        decodeString(
            Drawable.resolveOpacity(0, 0) + 229620736,
            (-29 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
            -865115240 - TextUtils.lastIndexOf("", '0'),
            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 82).toShort(),
            (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) - 69,
            secondPart
        )
        val secondLabel = (secondPart[0] as String).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val minVolume = AudioTrack.getMinVolume()
        val thirdPart = arrayOfNulls<Any>(1)
        decodeString(
            229620735 - KeyEvent.getModifierMetaStateMask().toByte(),
            (90 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte(),
            -865115230 - KeyEvent.normalizeMetaState(0),
            (AndroidCharacter.getMirror('0').code + 72).toShort(),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 72,
            thirdPart
        )
        // Alternates decoded labels and stored values in constructor order and ends with a closing
        // parenthesis.
        val text = firstLabel + firstValue + secondLabel + secondValue +
            (thirdPart[0] as String).intern() + thirdValue + ")"
        // This runs only after the text is built. Because oddCounter is odd, step is even, so the
        // text is returned and evenCounter stays even.
        val step = oddCounter + 89
        evenCounter = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    /**
     * Decodes three keys with the same array-slot protocol as toString and pairs them with
     * firstValue, secondValue and thirdValue in that order.
     */
    fun toMap(): Map<String, Any> {
        // Only evenCounter is updated here, and no branch depends on this step.
        val step = oddCounter + 89
        evenCounter = step % 128

        val maxVolume = AudioTrack.getMaxVolume()
        val uptime = SystemClock.uptimeMillis()
        val firstKey = arrayOfNulls<Any>(1)
        decodeString(
            MotionEvent.axisFromString("") + 229620803,
            (88 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte(),
            View.MeasureSpec.getSize(0) - 865115264,
            (-21 - View.MeasureSpec.getSize(0)).toShort(),
            -74 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
            firstKey
        )

        val complexValue = TypedValue.complexToFloat(0)
        val secondKey = arrayOfNulls<Any>(1)
        decodeString(
            229620810 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
            (36 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(),
            -865115261 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            ((ViewConfiguration.getTouchSlop() shr 8) + 124).toShort(),
            TextUtils.lastIndexOf("", '0', 0, 0) - 71,
            secondKey
        )

        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val thirdKey = arrayOfNulls<Any>(1)
        decodeString(
            229620808 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 43).toByte(),
            View.combineMeasuredStates(0, 0) - 865115255,
            (91 - TextUtils.indexOf("", '0', 0, 0)).toShort(),
            -74 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
            thirdKey
        )

        // mapOf keeps insertion order. If two decoded keys were equal, the later pair would
        // replace the earlier one and the map would hold fewer than three entries.
        val map = mapOf(
            (firstKey[0] as String).intern() to firstValue,
            (secondKey[0] as String).intern() to secondValue,
            (thirdKey[0] as String).intern() to thirdValue
        )
        // Adding 95 to the odd oddCounter keeps evenCounter even.
        val endStep = oddCounter + 95
        evenCounter = endStep % 128
        return map
    }

    /**
     * Identity returns true at once. Otherwise the type is checked, then firstValue, secondValue
     * and thirdValue are compared in that order, and the first mismatch returns false. With
     * evenCounter even, every step tested for step % 2 == 0 here is odd, so the method returns
     * normally.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is StringParameters) {
                val step = evenCounter + 55
                oddCounter = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return false
            }
            // For String, != uses content equality, not identity.
            if (firstValue != other.firstValue) {
                val step = evenCounter + 41
                oddCounter = step % 128
                return false
            }
            if (secondValue != other.secondValue) {
                val step = oddCounter + 9
                evenCounter = step % 128
                return false
            }
            if (thirdValue != other.thirdValue) {
                return false
            }
            val step = evenCounter + 119
            oddCounter = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        return true
    }

    /**
     * With evenCounter even, step is odd, so the first branch runs. It combines the three value
     * hashes with the usual multiplier 31, so objects that equals accepts get the same hash.
     */
    override fun hashCode(): Int {
        val step = evenCounter + 29
        oddCounter = step % 128
        return if (step % 2 != 0) {
            (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()
        } else {
            (firstValue.hashCode() % 43 / secondValue.hashCode() shl 87) - thirdValue.hashCode()
        }
    }

    companion object {

        /**
         * Keys and encoded elements are XORed with this 64-bit mask and then cut to Int, Byte or
         * Short, so only the low bits of the mask affect each result.
         */
        private const val XOR_MASK = 0x4d8aeaa8b91b82eeL

        /**
         * nameBytes feeds decodeName, and nameKey sets the seeds passed to it (nameKey - 4 and
         * nameKey - 5).
         */
        private var nameBytes: ByteArray? = null
        private var nameKey = 0

        /**
         * Companion properties and init blocks run in text order. Because nameBytes and nameKey
         * are declared above this block, their initial values are set first and initNameData's
         * values are not overwritten. Moving this block above them would let those initializers
         * reset the values.
         */
        init {
            initNameData()
        }

        /**
         * decodeString reads from this array instead of encodedBytes when encodedBytes is null.
         */
        private var encodedShorts: ShortArray? = null

        // Counters that drive the branch predicates of the string decoder
        private var decodeCounter = 0
        private var decodeToggle = 1

        // Counters that drive the branch predicates of the instance methods
        private var evenCounter = 0
        private var oddCounter = 1

        /**
         * Each key is XORed with XOR_MASK and cut to Int before use: offsetKey shifts read
         * indices, lengthKey adjusts lengths, and seedKey goes to the first-character helper.
         */
        private var offsetKey = -1970594194
        private var lengthKey = -1189379423
        private var seedKey = 1263257282
        private var encodedBytes: ByteArray? = byteArrayOf()

        /**
         * Decodes an encoded string into [result]; the helper methods it needs are
         * resolved reflectively and cached in [MethodRegistry.methodCache].
         */
        private fun decodeString(
            seed: Int,
            mask: Byte,
            offset: Int,
            delta: Short,
            lengthSeed: Int,
            result: Array<Any?>
        ) {
            // state carries position, count, current and previous between this method and the
            // reflective first-character helper.
            val state = DecoderState()
            val builder = StringBuilder()
            val currentLengthKey = lengthKey
            // The length comes from the helper stored under -1125839853, called statically with
            // lengthSeed and the lengthKey snapshot. On a cache miss, the class is loaded, its
            // method name is decoded by decodeName, and the Method is cached so later calls skip
            // the lookup.
            var length = try {
                val args = arrayOf<Any?>(lengthSeed, currentLengthKey)
                val cache = MethodRegistry.methodCache
                var method = cache.get(-1125839853)
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = MethodRegistry.loadClass(
                        (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 777,
                        (-1 - TextUtils.indexOf("", '0')).toChar(),
                        66 - View.combineMeasuredStates(0, 0)
                    ) as Class<*>
                    val nameSeed = (nameKey - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed - 1).toByte().toShort(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(-1125839853, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException.
                // Rethrowing the cause lets callers see the helper's own exception, and a
                // throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }

            // A length of -1 means the real length is stored in the encoded data
            val lengthIsDynamic = length == -1
            if (lengthIsDynamic) {
                var bytes = encodedBytes
                if (bytes != null) {
                    // decodeCounter is even, so step is odd and the copy starts at index 0,
                    // covering every element. An even step would leave element 0 of plain as zero.
                    val step = decodeCounter + 77
                    decodeToggle = step % 128
                    val size = bytes.size
                    val plain = ByteArray(size)
                    var index = if (step % 2 == 0) 1 else 0
                    // Each element goes through the single-Int helper stored under 1596591555,
                    // which returns a Byte. That Method is resolved once and reused for the rest
                    // of the loop.
                    while (index < size) {
                        val value = try {
                            val args = arrayOf<Any?>(bytes[index].toInt())
                            val cache = MethodRegistry.methodCache
                            var method = cache.get(1596591555)
                            if (method == null) {
                                val owner = MethodRegistry.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0) + 1929,
                                    (53091 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    39 - android.os.Process.getGidForName("")
                                ) as Class<*>
                                val currentNameKey = nameKey
                                val nameSeed = (currentNameKey - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(
                                    nameSeed.toShort(),
                                    (nameSeed.toInt() or 0x37).toByte().toShort(),
                                    (currentNameKey - 5).toByte().toShort(),
                                    name
                                )
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(1596591555, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        plain[index] = value
                        index++
                        val next = decodeToggle + 11
                        // decodeToggle is odd here, so adding 11 keeps decodeCounter even for the
                        // later parity checks.
                        decodeCounter = next % 128
                    }
                    bytes = plain
                }
                if (bytes != null) {
                    val step = decodeCounter + 7
                    decodeToggle = step % 128
                    val table = encodedBytes
                    val currentOffsetKey = offsetKey
                    // With decodeCounter even, step is odd, so the second branch is the one used.
                    // Both branches get their index from the same helper as the length lookup, fed
                    // with offset and offsetKey.
                    val decodedLength = if (step % 2 == 0) {
                        val index = try {
                            val args = arrayOf<Any?>(offset, currentOffsetKey)
                            val cache = MethodRegistry.methodCache
                            var method = cache.get(-1125839853)
                            if (method == null) {
                                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val complexValue = TypedValue.complexToFloat(0)
                                val owner = MethodRegistry.loadClass(
                                    777 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1),
                                    (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar(),
                                    66 - Color.red(0)
                                ) as Class<*>
                                val nameSeed = (nameKey - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed - 1).toByte().toShort(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1125839853, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (table!![index] + 5587536298087514862L).toInt().toByte().toInt() ushr
                            (lengthKey.toLong() xor XOR_MASK).toInt()
                    } else {
                        val index = try {
                            val args = arrayOf<Any?>(offset, currentOffsetKey)
                            val cache = MethodRegistry.methodCache
                            var method = cache.get(-1125839853)
                            if (method == null) {
                                val owner = MethodRegistry.loadClass(
                                    778 - TextUtils.indexOf("", "", 0, 0),
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                    66 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                ) as Class<*>
                                val nameSeed = (nameKey - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameSeed.toShort(), (nameSeed - 1).toByte().toShort(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1125839853, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (table!![index].toLong() xor XOR_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_MASK).toInt()
                    }
                    // The result is cut to a Byte, so a length read from the data lies between
                    // -128 and 127.
                    length = decodedLength.toByte().toInt()
                } else {
                    // Without byte data, the length is read from encodedShorts at offset plus the
                    // unmasked offsetKey. That element is unmasked, cut to Short, increased by the
                    // unmasked lengthKey and cut to Short again.
                    length = ((encodedShorts!![offset + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips decoding, so result gets an empty string.
            if (length > 0) {
                // Reading starts here and moves down one index per character. For example, offset
                // 10 and length 5 with unmasked offsetKey k give 13 + k, or 14 + k when the length
                // was read from the data.
                state.position = offset + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() +
                    (if (lengthIsDynamic) 1 else 0)
                val currentSeedKey = seedKey
                // The helper stored under 1493736226 receives state, seed, seedKey and builder. It
                // sets state.current before the character is appended to the object it returns.
                val firstChar = try {
                    val args = arrayOf<Any?>(state, seed, currentSeedKey, builder)
                    val cache = MethodRegistry.methodCache
                    var method = cache.get(1493736226)
                    if (method == null) {
                        val owner = MethodRegistry.loadClass(
                            1033 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (35043 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 60
                        ) as Class<*>
                        val currentNameKey = nameKey
                        val nameSeed = (currentNameKey - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(
                            nameSeed.toShort(),
                            (nameSeed.toInt() or 0x35).toByte().toShort(),
                            (currentNameKey - 5).toByte().toShort(),
                            name
                        )
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(1493736226, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (firstChar as StringBuilder).append(state.current)
                // previous must hold the character just emitted, because the loop builds each new
                // character from it.
                state.previous = state.current

                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val plain = ByteArray(size)
                    val step = decodeCounter + 3
                    decodeToggle = step % 128
                    for (index in 0 until size) {
                        plain[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = plain
                }
                val useBytes: Boolean
                // The loop below uses this only to choose its source: useBytes is true whenever
                // encodedBytes is not null.
                if (bytes != null) {
                    val step = decodeCounter + 15
                    decodeToggle = step % 128
                    useBytes = true
                } else {
                    useBytes = false
                }

                // Each following character is derived from the previous one
                state.count = 1
                // Runs length - 1 times and lowers position by one each time. Example: with
                // previous 'A' (65), element plus delta equal to 3 and mask 1, 3 xor 1 gives 2, so
                // the next character is 'C' (67). The byte source cuts the sum to Byte, the short
                // source to Short.
                while (state.count < length) {
                    if (!useBytes) {
                        val value = (encodedShorts!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (encodedBytes!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Only builder's content reaches result; the object returned by the first-character
            // helper is not read again.
            result[0] = builder.toString()
        }

        /**
         * Decodes the name of a reflectively resolved helper method into [result].
         */
        private fun decodeName(sizeSeed: Short, valueSeed: Short, positionSeed: Short, result: Array<Any?>) {
            // Fills a byte array of 1 - 3 * sizeSeed bytes; for example, sizeSeed -2 gives 7. The
            // first byte is 120 - valueSeed, or last + position when nameBytes is null. Each later
            // byte adds the nameBytes element at the next position to the running value.
            val bytes = nameBytes
            var value = 120 - valueSeed
            val size = 1 - sizeSeed * 3
            var position = positionSeed + 4
            val chars = ByteArray(size)
            var index = -1
            val last = size - 1
            if (bytes == null) {
                value = last + position
            }
            while (true) {
                index++
                chars[index] = value.toByte()
                if (index == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 turns each byte into
                    // the char with the same low 8 bits, from 0 to 255.
                    result[0] = java.lang.String(chars, 0).toString()
                    return
                }
                position++
                value += bytes!![position]
            }
        }

        /**
         * JvmStatic exposes this as a static method for Java callers. The companion init block
         * calls it so that decodeName has nameBytes and nameKey set before any decoding runs.
         */
        @JvmStatic
        fun initNameData() {
            nameBytes = byteArrayOf()
            nameKey = 4
        }
    }
}
