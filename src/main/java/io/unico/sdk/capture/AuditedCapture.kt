/*
 * Models a capture payload that Gson serializes: a capture string plus an optional AuditedInfo
 * that holds a transaction id, a key body and a list of image strings. Both classes have
 * value-style equals, hashCode and toString. Each toString builds its text from fixed fragments
 * that its companion's decode rebuilds from a char table: every table char goes through a
 * reflectively resolved method, a slice is taken, optionally chained through two-argument methods
 * chosen by per-position flag bytes, then rotated, reversed and shifted as the key says. Resolved
 * methods are stored in ReflectionCache.methods under fixed integer keys, and decodeName builds
 * their names from the nameBytes and nameSeed that initNameData sets when the companion
 * initializes. Each companion also keeps tick and tock counters, advanced modulo 128 on many
 * paths, whose parity picks between branches; AuditedInfo's methods resolve these names to their
 * own companion, so the two classes never share counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class AuditedCapture(
    @field:SerializedName("capture")
    private val capture: String,
    @field:SerializedName("auditedInfo")
    private val auditedInfo: AuditedInfo?
) : CapturePayload {

    /**
     * Checks identity, then type, then capture, then auditedInfo, and returns at the first
     * mismatch. It updates tick or tock on every path except a type mismatch.
     */
    override fun equals(other: Any?): Boolean {
        // The expression yields 98 only when other is this same instance; the whole field
        // comparison is then skipped and control falls to the counter update at the end.
        if ((if (this === other) 98 else 25) != 98) {
            // 90 marks an other that is null or not an AuditedCapture, which makes the test true
            // and returns false. Because `is` fails on null, the cast below never meets null.
            if ((if (other !is AuditedCapture) 90 else 66) != 66) {
                return false
            }
            val that = other as AuditedCapture
            // Kotlin != on Strings calls equals, so captures are compared by content; unequal
            // captures give 0, and 0 != 1 returns false.
            if ((if (capture != that.capture) 0 else 1) != 1) {
                // tock becomes (tick + 69) mod 128, so tick 0 gives 69. The value does not affect
                // this result; it only steers later parity branches.
                val i = tick + 69
                tock = i % 128
                return false
            }
            // Kotlin != calls AuditedInfo.equals null-safely: two nulls count as equal, and null
            // against a non-null value counts as unequal without calling equals.
            if (auditedInfo != that.auditedInfo) {
                val i = tick + 75
                tock = i % 128
                return false
            }
            val i = tick + 65
            tock = i % 128
            if (i % 2 != 0) {
                return true
            }
            throw NullPointerException()
        }
        val i = tock + 101
        tick = i % 128
        return i % 2 == 0
    }

    /**
     * Combines capture's hash with auditedInfo's hash. How capture's hash is folded in depends on
     * the parity of tick + 55, and the method writes tock and tick as it goes, so counter state
     * left by earlier calls decides the branch.
     */
    override fun hashCode(): Int {
        val i = tick + 55
        tock = i % 128
        val parity = i % 2
        val base: Int
        val infoHash: Int
        // An odd i gives parity 1 and makes the test true. With tick 0, i is 55 and base is
        // capture.hashCode() * 31; an even i takes the subtract-89 branch instead.
        if ((if (parity == 0) 0 else 1) != 0) {
            base = capture.hashCode() * 31
        } else {
            base = capture.hashCode() - 89
        }
        // A null auditedInfo contributes 0 to the sum and advances tick from tock instead.
        if (auditedInfo != null) {
            infoHash = auditedInfo.hashCode()
        } else {
            val step = tock + 103
            tick = step % 128
            infoHash = 0
        }
        // Int addition, like the multiplication above, wraps on overflow instead of throwing.
        val result = base + infoHash
        val step = tick + 7
        tock = step % 128
        if ((if (step % 2 == 0) 0 else 1) != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Produces the decoded prefix, then capture, then a second decoded fragment, then auditedInfo.
     * Both fragments come from decode with reverse false.
     */
    override fun toString(): String {
        val key = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decode("", key, false, out)
        // intern returns the JVM's pooled String for this content, so repeated calls reuse one
        // fragment object.
        val prefix = (out[0] as String).intern()
        val capture = this.capture
        val key1 = intArrayOf()
        val out1 = arrayOfNulls<Any>(1)
        decode("", key1, false, out1)
        // String + on a nullable auditedInfo appends its toString, or the text null when it is
        // absent.
        val text = prefix + capture + (out1[0] as String).intern() + auditedInfo + ""
        val i = tock + 75
        tick = i % 128
        return text
    }

    companion object {
        /**
         * The byte table that decodeName walks when it builds reflective method names; it stays
         * null only until the init block below calls initNameData.
         */
        private var nameBytes: ByteArray? = null
        /**
         * Feeds the first argument of the name lookup for the holder-advancing step in decode,
         * through nameSeed or 0x20.
         */
        private var nameSeed = 0

        /**
         * Companion initializers and init blocks run in textual order. initNameData therefore
         * assigns nameBytes and nameSeed after their declarations and before the counters and
         * encodedChars below are initialized.
         */
        init {
            initNameData()
        }

        /**
         * decodeTick and decodeTock are touched only by decode, while tick and tock serve equals,
         * hashCode and toString.
         */
        private var decodeTick = 0
        private var decodeTock = 1
        private var tick = 0
        private var tock = 1
        /**
         * The source table for decode. Every entry is first mapped through the cached one-argument
         * method, then key[0] and key[1] pick the slice to keep.
         */
        private var encodedChars: CharArray? = charArrayOf()

        // Decodes a string from the char table; the key holds offset, length, shift and rotation.
        private fun decode(s: String?, key: IntArray, reverse: Boolean, out: Array<Any?>) {
            // When s is given, its bytes become one flag per output position, and each flag
            // selects the combining method in the chaining step; with s null that step is skipped
            // entirely.
            val bytes = if (s != null) {
                val step = decodeTock + 23
                decodeTick = step % 128
                (s as java.lang.String).getBytes("")
            } else null
            // The holder carries the loop index so that the reflective advance call, which ends
            // each chaining pass and receives the holder as both arguments, can move it; inside
            // the loop holder.index changes only through that call.
            val holder = IndexHolder()
            val start = key[0]
            val length = key[1]
            val shift = key[2]
            val rotate = key[3]
            var table = encodedChars
            // The whole table is mapped, not just the slice that is kept, so the work done grows
            // with the table size on every decode.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        // The method is resolved on the first miss and stored under this key.
                        // AuditedInfo's decode uses the same key, so whichever class resolves it
                        // first fills the entry for both.
                        var method = cache[-741071399]
                        if (method == null) {
                            // resolveSizeAndState(0, 0, 0) returns 0 for an unspecified measure
                            // spec, so the class id is 1847. The positive scroll friction constant
                            // makes the char argument 1 - 1, which is char 0, and Color.rgb(0, 0,
                            // 0) is -16777216, so the third argument is 46.
                            val classId = View.resolveSizeAndState(0, 0, 0) + 1847
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionCache.loadClass(classId,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                -16777170 - Color.rgb(0, 0, 0)) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            // decodeName produces the method name, and its count argument fixes
                            // the length at count * 3 + 1 bytes, so count 0 gives a one-character
                            // name.
                            decodeName(56, b.toInt(), (b + 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException,
                        // so the cause is rethrown to surface the original error. A lookup failure
                        // with no cause, such as NoSuchMethodException, is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                table = mapped
            }
            // key[0] and key[1] must describe a range inside the mapped table; otherwise arraycopy
            // throws an index exception, and a negative length already fails when the array is
            // created.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                var step = decodeTock
                val branch = step + 47
                decodeTick = branch % 128
                val result: CharArray
                var previous: Char
                if (branch % 2 != 0) {
                    result = CharArray(length)
                    holder.index = 1
                    previous = '\u0001'
                } else {
                    result = CharArray(length)
                    holder.index = 0
                    previous = '\u0000'
                }
                step += 75
                decodeTick = step % 128
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        val done = decodeTick + 65
                        decodeTock = done % 128
                        chars = result
                        break
                    }
                    // The flag byte for this position picks one of two cached two-argument
                    // methods, each given the sliced char and the previous output char. The parity
                    // of the counter decides whether the flag is tested against 0 or against 1.
                    val pick = decodeTick + 125
                    decodeTock = pick % 128
                    if (if (pick % 2 == 0) (if (bytes[index].toInt() == 0) 64 else 84) == 84
                        else (if (bytes[index].toInt() == 1) 0 else 1) != 0) {
                        val current = chars[index]
                        result[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[637854715]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(1929 - (ViewConfiguration.getTapTimeout() shr 16),
                                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 53091).toChar(),
                                    40 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                                val b: Byte = 0
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toInt(), (b1 + 1).toByte().toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[index]
                        result[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[-1630594109]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16777870,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 58) as Class<*>
                                val b: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeName(54, b.toInt(), (b + 1).toByte().toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Each output char feeds the next combination, so a change at one position
                    // alters every later one; the first position uses the seed char set before the
                    // loop.
                    previous = result[holder.index]
                    try {
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = ReflectionCache.methods
                        var method = cache[-1724945334]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(1968 - TextUtils.indexOf("", '0', 0, 0),
                                Color.argb(0, 0, 0, 0).toChar(),
                                36 - Drawable.resolveOpacity(0, 0)) as Class<*>
                            // With nameSeed 21 from initNameData, 21 or 0x20 is 53. Count 0 again
                            // gives a one-character name, so this lookup depends on initNameData
                            // having run.
                            val b = (nameSeed or 0x20).toByte()
                            val b1: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toInt(), (b1 + 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var pos = 0
            // Left-rotates by rotate, moving the first rotate chars to the end: with length 5 and
            // rotate 2, abcde becomes cdeab. A rotate larger than length makes split negative and
            // arraycopy throws.
            if (rotate > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotate
                System.arraycopy(copy, 0, chars, split, rotate)
                System.arraycopy(copy, rotate, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    holder.index = pos
                    pos = holder.index
                    if (pos >= length) {
                        break
                    }
                    val step = decodeTock + 71
                    decodeTick = step % 128
                    if (step % 2 != 0) {
                        reversed[pos] = chars[(length ushr pos) % 1]
                        pos /= 1
                        continue
                    }
                    // Mirrors the array: with length 3, position 0 takes chars[2] and position 2
                    // takes chars[0].
                    reversed[pos] = chars[length - pos - 1]
                    pos++
                }
                chars = reversed
            }
            // 17 marks a positive shift; a zero or negative shift leaves the chars unchanged.
            if ((if (shift > 0) 17 else 19) != 19) {
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    // Char minus Int subtracts from the UTF-16 code and wraps within 16 bits, so
                    // 'd' - 3 is 'a'.
                    chars[index] = chars[index] - key[2]
                    index++
                }
            }
            // The result goes back through the one-slot out array, and callers read it and intern
            // it.
            out[0] = String(chars)
        }

        /**
         * Builds an ISO-8859-1 string of count * 3 + 1 bytes. It first writes 122 - first, then,
         * before each further byte, subtracts the next nameBytes entry, starting at offset + 5.
         * With count 1 the size is 4 and it reads nameBytes[offset + 5] through nameBytes[offset +
         * 7]. Each running value is truncated to its low 8 bits when stored, and the offsets read
         * must stay inside nameBytes for the length asked for.
         */
        private fun decodeName(first: Int, offset: Int, count: Short, out: Array<Any?>) {
            val bs = nameBytes
            val size = count * 3 + 1
            var pos = offset + 4
            var value = 122 - first
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            if (bs == null) {
                value = pos + -last
                index = -1
            }
            while (true) {
                index++
                pos++
                bytes[index] = value.toByte()
                if (index == last) {
                    // each byte becomes a char with a zero high byte
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -bs!![pos]
            }
        }

        @JvmStatic
        fun initNameData() {
            nameBytes = byteArrayOf()
            nameSeed = 21
        }
    }

    /**
     * Holds the audit details attached to a capture. The Kotlin types make all three fields
     * non-null, and equals and hashCode use the images list's order through List equality.
     */
    class AuditedInfo(
        @field:SerializedName("transactionId")
        private val transactionId: String,
        @field:SerializedName("keyBody")
        private val keyBody: String,
        @field:SerializedName("images")
        private val images: List<String>
    ) {

        /**
         * Compares transactionId, keyBody and images by content. Unlike the outer class, it reads
         * and writes its own companion's tick and tock.
         */
        override fun equals(other: Any?): Boolean {
            var tockValue = tock
            val i = tockValue + 59
            var i1 = i % 128
            tick = i1
            val z = true
            if (this === other) {
                tockValue += 21
                tick = tockValue % 128
                return true
            }
            if (other !is AuditedInfo) {
                i1 += 85
                tock = i1 % 128
                return if (i1 % 2 != 0) false else z
            }
            val info = other
            // The first test is true when the transactionIds match (1), and the second when the
            // keyBodies match (42 is not 90), so either mismatch falls through to return false.
            if ((if (transactionId != info.transactionId) 0 else 1) != 0
                && (if (keyBody != info.keyBody) 90 else 42) != 90) {
                // List != compares element by element in order, so the same images in a different
                // order count as different.
                if ((if (images != info.images) 1 else 0) != 0) {
                    val i3 = tick + 23
                    tock = i3 % 128
                    return false
                }
                return true
            }
            return false
        }

        /**
         * Uses the usual 31-multiplier combination: with field hashes 1, 2 and 3 the result is (1
         * * 31 + 2) * 31 + 3 = 1026. Overflow wraps.
         */
        override fun hashCode(): Int {
            val i = tick + 113
            tock = i % 128
            val result = (transactionId.hashCode() * 31 + keyBody.hashCode()) * 31 + images.hashCode()
            val i3 = tick + 51
            tock = i3 % 128
            if ((if (i3 % 2 == 0) 0 else 1) != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Joins three decoded fragments with transactionId, keyBody and the images list's own
         * toString. The first fragment passes s as null, so for it decode skips the chaining step
         * and only maps, slices, rotates, reverses and shifts.
         */
        override fun toString(): String {
            val key = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decode(null, key, true, out)
            val prefix = (out[0] as String).intern()
            val transactionId = this.transactionId
            val key1 = intArrayOf()
            val out1 = arrayOfNulls<Any>(1)
            decode("", key1, false, out1)
            val separator = (out1[0] as String).intern()
            val keyBody = this.keyBody
            val key2 = intArrayOf()
            val out2 = arrayOfNulls<Any>(1)
            decode("", key2, true, out2)
            val text = prefix + transactionId + separator + keyBody + (out2[0] as String).intern() + images + ""
            val i1 = tock + 9
            tick = i1 % 128
            if ((if (i1 % 2 == 0) 0 else 1) == 0) {
                return text
            }
            throw NullPointerException()
        }

        companion object {
            /**
             * These are separate from the outer companion's fields of the same name. Here nameSeed
             * is 1 after initNameData, so each name lookup passes a count of 0.
             */
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0

            init {
                initNameData()
            }

            private var decodeTick = 0
            private var decodeTock = 1
            private var tick = 0
            private var tock = 1
            /**
             * AuditedInfo's own table, independent of the outer class's; key slices index into it
             * after mapping.
             */
            private var encodedChars: CharArray? = charArrayOf()

            // Decodes a string from the char table; the key holds offset, length, shift and rotation.
            private fun decode(s: String?, key: IntArray, reverse: Boolean, out: Array<Any?>) {
                // Follows the same stages as AuditedCapture.decode and shares its ReflectionCache
                // keys, but it resolves classes through different platform expressions and calls
                // this companion's decodeName.
                val step = decodeTick + 51
                decodeTock = step % 128
                val bytes = if (s != null) (s as java.lang.String).getBytes("") else null
                val holder = IndexHolder()
                val start = key[0]
                val length = key[1]
                val shift = key[2]
                val rotate = key[3]
                var table = encodedChars
                if (table != null) {
                    val size = table.size
                    val mapped = CharArray(size)
                    var i6 = 0
                    while (i6 < size) {
                        val i7 = decodeTock + 47
                        decodeTick = i7 % 128
                        if (i7 % 2 != 0) {
                            val c = table[i6]
                            val mappedChar = try {
                                val args = arrayOf<Any?>(c.code)
                                val cache = ReflectionCache.methods
                                var method = cache[-741071399]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 1848,
                                        Drawable.resolveOpacity(0, 0).toChar(),
                                        46 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                                    val seed = nameSeed
                                    val b = (-seed).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName((seed - 1).toByte().toShort(), b.toInt(), (b + 1).toByte(), name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[-741071399] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[i6] = mappedChar
                            i6 %= 0
                        } else {
                            val c = table[i6]
                            val mappedChar = try {
                                val args = arrayOf<Any?>(c.code)
                                val cache = ReflectionCache.methods
                                var method = cache[-741071399]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(TextUtils.indexOf("", "") + 1847,
                                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 46) as Class<*>
                                    val seed = nameSeed
                                    val b = (-seed).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName((seed - 1).toByte().toShort(), b.toInt(), (b + 1).toByte(), name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[-741071399] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[i6] = mappedChar
                            i6++
                        }
                    }
                    val i7 = decodeTock + 89
                    decodeTick = i7 % 128
                    table = mapped
                }
                var chars = CharArray(length)
                System.arraycopy(table, start, chars, 0, length)
                if (bytes != null) {
                    val result = CharArray(length)
                    // Chaining here starts at position 0 with a zero seed char, with no parity
                    // branch.
                    holder.index = 0
                    var previous = '\u0000'
                    while (true) {
                        val index = holder.index
                        if (index >= length) {
                            chars = result
                            break
                        }
                        // 69 marks a flag byte of 1, which picks the method cached under
                        // -1630594109; any other flag value picks the one under 637854715.
                        if ((if (bytes[index].toInt() == 1) 69 else 57) != 57) {
                            val current = chars[index]
                            result[index] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionCache.methods
                                var method = cache[-1630594109]
                                if (method == null) {
                                    val classId = Color.alpha(0) + 654
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val cls = ReflectionCache.loadClass(classId,
                                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                        58 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                                    val seed = nameSeed
                                    val b = (-seed).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName((seed - 1).toByte().toShort(), b.toInt(), (b + 3).toByte(), name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                    cache[-1630594109] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            val current = chars[index]
                            result[index] = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionCache.methods
                                var method = cache[637854715]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 1929,
                                        (((Process.getThreadPriority(0) + 20) shr 6) + 53091).toChar(),
                                        TextUtils.getTrimmedLength("") + 40) as Class<*>
                                    val seed = nameSeed
                                    val b = (-seed).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName((seed - 1).toByte().toShort(), b.toInt(), (b.toInt() and 0x38).toByte(), name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                    cache[637854715] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // As in the outer decode, the char just produced becomes the second
                        // argument for the next position, and only the reflective advance call
                        // below moves holder.index.
                        previous = result[holder.index]
                        try {
                            val args = arrayOf<Any?>(holder, holder)
                            val cache = ReflectionCache.methods
                            var method = cache[-1724945334]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(1969 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    (-1 - TextUtils.indexOf("", '0')).toChar(),
                                    36 - (Process.myPid() shr 22)) as Class<*>
                                val seed = nameSeed
                                val b = (-seed).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName((seed - 1).toByte().toShort(), b.toInt(), (b + 4).toByte(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-1724945334] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                if (rotate > 0) {
                    val i6 = decodeTock + 27
                    decodeTick = i6 % 128
                    if (i6 % 2 != 0) {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 1, copy, 0, length)
                        System.arraycopy(copy, 1, chars, length - rotate, rotate)
                        System.arraycopy(copy, rotate, chars, 0, length % rotate)
                    } else {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        // Same left rotation as the outer decode: with length 4 and rotate 1, abcd
                        // becomes bcda.
                        val split = length - rotate
                        System.arraycopy(copy, 0, chars, split, rotate)
                        System.arraycopy(copy, rotate, chars, 0, split)
                    }
                }
                if (reverse) {
                    val i6 = decodeTick + 5
                    decodeTock = i6 % 128
                    val reversed: CharArray
                    if (i6 % 2 == 0) {
                        reversed = CharArray(length)
                        holder.index = 1
                    } else {
                        reversed = CharArray(length)
                        holder.index = 0
                    }
                    while (true) {
                        var index = holder.index
                        if (index >= length) {
                            break
                        }
                        // Fills each position from its mirror, length - index - 1. The index is
                        // written back to the holder so that the next pass reads the updated
                        // value.
                        reversed[index] = chars[length - index - 1]
                        index++
                        holder.index = index
                    }
                    chars = reversed
                }
                // 48 marks a positive shift, and each char is then lowered by key[2].
                if ((if (shift > 0) 48 else 83) == 48) {
                    holder.index = 0
                    while (true) {
                        var index = holder.index
                        if (index >= length) {
                            break
                        }
                        val i6 = decodeTick
                        val i7 = i6 + 89
                        decodeTock = i7 % 128
                        chars[index] = chars[index] - key[2]
                        index++
                        holder.index = index
                        val i9 = i6 + 11
                        decodeTock = i9 % 128
                    }
                }
                out[0] = String(chars)
            }

            /**
             * Like the outer decodeName, but with parameters in the order count, offset, base. It
             * starts from base + 66 and adds, instead of subtracting, each nameBytes entry from
             * offset + 5 onward. Every lookup here passes count as nameSeed - 1, so with nameSeed
             * 1 the name is a single byte and the loop returns before reading nameBytes.
             */
            private fun decodeName(count: Short, offset: Int, base: Byte, out: Array<Any?>) {
                var pos = offset + 4
                var value = base + 66
                val size = count * 3 + 1
                val bs = nameBytes
                val bytes = ByteArray(size)
                var index: Int
                if (bs == null) {
                    value = pos + size
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    pos++
                    val next = index + 1
                    bytes[index] = value.toByte()
                    if (next == size) {
                        // each byte becomes a char with a zero high byte
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    value += bs!![pos]
                    index = next
                }
            }

            /**
             * Sets this companion's seed to 1 and its own name table; the init block above runs it
             * before the counters are initialized.
             */
            @JvmStatic
            fun initNameData() {
                nameBytes = byteArrayOf()
                nameSeed = 1
            }
        }
    }
}
