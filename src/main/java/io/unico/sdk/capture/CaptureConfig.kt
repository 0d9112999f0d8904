/*
 * Holds a capture configuration in one of two forms: a group of texts, three options, a list of
 * TextPair values, an amount and a Flags value, or an environment with a session object. It also
 * carries three nullable fields that Gson maps by key. Accessors, equals, hashCode and toString
 * move static counters kept in the companion objects, and the parity of those counters chooses
 * between branches. toString builds labelled text from labels made by decryptBlocks, decodeChars
 * and, in Flags, decodePairs. Those decoders look up static helper methods by reflection, keep
 * each Method in MethodRegistry.cache under an int key, and write their result into a one-slot
 * array that the caller must read before the next decode overwrites it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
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
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as MethodRegistry
import com.google.gson.annotations.SerializedName

/**
 * The no-argument primary constructor assigns none of the lateinit fields. Each secondary
 * constructor fills only one group, so reading a field from the other group throws
 * UninitializedPropertyAccessException. equals and hashCode check whether environment is set
 * before choosing which group to read. toString reads only the value group.
 */
class CaptureConfig() {
    /**
     * primaryText through flags are assigned together by the eight-argument constructor and never
     * change afterwards, because nothing else in this class writes them.
     */
    private lateinit var primaryText: String
    private lateinit var secondaryText: String
    private var firstOption: Boolean = false
    private var secondOption: Boolean = false
    private var thirdOption: Boolean = false
    private lateinit var pairs: List<TextPair>
    private var amount: Long = 0L
    private lateinit var flags: Flags
    /**
     * Public to read but assigned only by the two-argument constructor. When environment is set,
     * environment and session are the only fields that equals and hashCode look at.
     */
    lateinit var environment: CaptureEnvironment
        private set
    lateinit var session: Any
        private set

    /**
     * Copies every argument into its field. environment and session stay unset, so equals and
     * hashCode compare field by field for instances built here.
     */
    constructor(primaryText: String, secondaryText: String, firstOption: Boolean, secondOption: Boolean, thirdOption: Boolean, pairs: List<TextPair>, amount: Long, flags: Flags) : this() {
        this.primaryText = primaryText
        this.secondaryText = secondaryText
        this.firstOption = firstOption
        this.secondOption = secondOption
        this.thirdOption = thirdOption
        this.pairs = pairs
        this.amount = amount
        this.flags = flags
    }

    /**
     * Sets only environment and session. On such an instance, primaryText(), flags() and toString
     * read unset lateinit fields and throw UninitializedPropertyAccessException.
     */
    constructor(environment: CaptureEnvironment, session: Any) : this() {
        this.environment = environment
        this.session = session
    }

    /**
     * Returns flags and moves the counters, which never affect the value returned. With callCountA
     * at 0, callCountB becomes 75, and callCountA then becomes (75 + 23) % 128 = 98.
     */
    fun flags(): Flags {
        val step = callCountA + 75
        callCountB = step % 128
        val value = flags
        val next = callCountB + 23
        callCountA = next % 128
        return value
    }

    /**
     * Returns amount when callCountB + 53 is even. It then sets callCountA to (callCountB + 9) %
     * 128, using the callCountB read on entry. Example: callCountB 1 gives step 54, which is even,
     * so amount is returned and callCountA ends at 10.
     */
    fun amount(): Long {
        var countB = callCountB
        val step = countB + 53
        callCountA = step % 128
        if (step % 2 == 0) {
            val value = amount
            countB += 9
            callCountA = countB % 128
            return value
        }
        throw NullPointerException()
    }

    /**
     * Goes through dispatch, which ignores its three int arguments and passes the one-element
     * array to readSecondOption. That method reads the private field from args[0]. The Boolean
     * cast here depends on readSecondOption returning the field value on this path.
     */
    fun secondOption(): Boolean {
        return dispatch(arrayOf<Any?>(this), -123527206, 123527206, System.identityHashCode(this)) as Boolean
    }

    /**
     * Both writes to callCountB come from the callCountA read on entry, so the second write
     * replaces the first. For example, callCountA 0 leaves callCountB at 67, not 113.
     */
    fun primaryText(): String {
        val countA = callCountA
        callCountB = (countA + 113) % 128
        val value = primaryText
        callCountB = (countA + 67) % 128
        return value
    }

    /**
     * Returns the stored list reference itself when callCountA + 83 is odd. Starting from
     * callCountA 0, step is 83, which is odd, so the list is returned.
     */
    fun pairs(): List<TextPair> {
        val step = callCountA + 83
        callCountB = step % 128
        if (step % 2 != 0) {
            return pairs
        }
        throw NullPointerException()
    }

    /**
     * Sets callCountA to (callCountB + 91) % 128 twice with the same value. From callCountB 1 this
     * is 92, and the option itself is returned unchanged.
     */
    fun thirdOption(): Boolean {
        val countB = callCountB
        callCountA = (countB + 91) % 128
        val value = thirdOption
        callCountA = (countB + 91) % 128
        return value
    }



    /**
     * Holds two strings. Its counter updates use callCountA and callCountB from TextPair's own
     * companion, because Kotlin resolves those names to the nearest enclosing companion, not to
     * CaptureConfig's.
     */
    class TextPair(private val first: String, private val second: String) {

        /**
         * Checks run in a fixed order: same instance, then type, then first, then second. A value
         * that is not a TextPair, or a pair whose first string differs, returns false before any
         * counter is touched.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val step = callCountB + 79
                callCountA = step % 128
                if (step % 2 == 0) {
                    return true
                }
                throw NullPointerException()
            }
            if (other !is TextPair) return false
            // When both first and second match, callCountB is set from callCountA + 69 and true is
            // returned. The counter update has no effect on the answer.
            if (first == other.first) {
                if (second != other.second) {
                    val step = callCountA + 71
                    callCountB = step % 128
                    if (step % 2 != 0) {
                        return false
                    }
                    throw NullPointerException()
                }
                val step = callCountA + 69
                callCountB = step % 128
                return true
            }
            return false
        }

        /**
         * When callCountA + 25 is odd, the result is 31 * first.hashCode() + second.hashCode().
         * With callCountA at its starting value of 0, step is 25, which is odd, so this formula is
         * used. callCountB is then set from callCountA + 27.
         */
        override fun hashCode(): Int {
            val step = callCountA + 25
            callCountB = step % 128
            val result = if (step % 2 != 0) {
                first.hashCode() * 31 + second.hashCode()
            } else {
                (first.hashCode() - 98) / second.hashCode()
            }
            val next = callCountA + 27
            callCountB = next % 128
            return result
        }

        /**
         * Returns the stored first string after setting callCountB to (callCountA + 109) % 128.
         */
        fun first(): String {
            val step = callCountA + 109
            callCountB = step % 128
            val value = first
            if (step % 2 == 0) {
                val quotient = 67 / 0
            }
            return value
        }

        /**
         * Returns the stored second string after setting callCountB to (callCountA + 39) % 128.
         */
        fun second(): String {
            val step = callCountA + 39
            callCountB = step % 128
            val value = second
            if (step % 2 == 0) {
                val quotient = 14 / 0
            }
            return value
        }

        /**
         * Decodes two labels through decryptBlocks into the same out slot. The first label is read
         * and interned before the second call overwrites out[0]. The result reads label, first,
         * label, second.
         */
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            decryptBlocks(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 20, out)
            val firstLabel = (out[0] as String).intern()
            decryptBlocks(intArrayOf(), 9 - View.MeasureSpec.makeMeasureSpec(0, 0), out)
            val result = firstLabel + first + (out[0] as String).intern() + second
            val step = callCountA + 61
            callCountB = step % 128
            return result
        }

        /**
         * State used only by TextPair's members, its decryptBlocks and its decodeName. Kotlin runs
         * these property initializers and the init block in textual order on the first use of the
         * companion.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0

            // Counters advanced by most members; their parity picks the branch taken.
            private var decodeCountA = 0
            private var decodeCountB = 0
            private var callCountA = 0
            private var callCountB = 0
            /**
             * Source of the Feistel subkeys. decryptBlocks reads keys[0] through keys[17], so
             * after conversion the array needs at least 18 entries.
             */
            private var keyData: IntArray? = null

            /**
             * Runs after the property initializers above, so its assignments replace their
             * defaults. initData is called first and sets nameBytes and nameSeed. The counters
             * start at 0 and 1.
             */
            init {
                initData()
                decodeCountA = 0
                decodeCountB = 1
                callCountA = 0
                callCountB = 1
                keyData = intArrayOf()
            }

            // Decrypts [data] in 32-bit block pairs with a 16-round Feistel network keyed by [keyData]
            // and keeps the first [length] chars.
            private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
                // state carries the two block halves and the read position, which the reflected
                // helpers also receive. result holds two chars for each input int, which is four
                // chars for each pair of ints.
                val state = BlockState()
                val block = CharArray(4)
                val result = CharArray(data.size * 2)
                // First pass: when keyData is set, each element goes through a reflected
                // int-to-int method. The array built here only sets the length of keys, because
                // keys is filled from the second pass.
                var source = keyData
                if (source != null) {
                    val step = decodeCountB + 41
                    decodeCountA = step % 128
                    val size = source.size
                    val converted = IntArray(size)
                    for (index in 0 until size) {
                        val value = source[index]
                        converted[index] = try {
                            // Lookup pattern used throughout this file. The Method is read from
                            // the shared cache by an int key. On a miss, loadClass receives three
                            // computed arguments, decodeName builds the method name, and the
                            // Method is stored back under the same key so later calls can skip the
                            // lookup.
                            val cache = MethodRegistry.cache
                            var method = cache[-420434226]
                            if (method == null) {
                                // These platform calls feed only the loadClass arguments. Each
                                // float result is reduced to -1, 0 or 1 by comparing it with zero
                                // and is then added to a base constant.
                                val maxVolume = AudioTrack.getMaxVolume()
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val type = MethodRegistry.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2998,
                                    ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                                            + 59855).toChar(),
                                    SystemClock.uptimeMillis().compareTo(0L) + 44
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero, zero.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            // invoke with a null receiver calls a static method. Method.invoke
                            // wraps anything the target throws in InvocationTargetException, and
                            // this line rethrows the cause so callers see the original exception.
                            // When there is no cause, as with a NoSuchMethodException from
                            // getMethod, e itself is rethrown.
                            throw e.cause ?: e
                        }
                    }
                    source = converted
                }
                // keys takes its length from the first pass, and arraycopy later fills it from the
                // second pass. Both passes convert the same keyData, so the lengths match. If
                // keyData is null, source stays null and source!! throws NullPointerException
                // here.
                val size = source!!.size
                val keys = IntArray(size)
                // Second pass over the raw keyData, using the method cached under the same key as
                // the first pass. Its output becomes the subkeys copied into keys.
                var table = keyData
                if (table != null) {
                    val tableSize = table.size
                    val converted = IntArray(tableSize)
                    var index = 0
                    while (index < tableSize) {
                        val step = decodeCountA + 73
                        decodeCountB = step % 128
                        if (step % 2 == 0) {
                            val value = table[index]
                            converted[index] = try {
                                val cache = MethodRegistry.cache
                                var method = cache[-420434226]
                                if (method == null) {
                                    val type = MethodRegistry.loadClass(
                                        ExpandableListView.getPackedPositionChild(0L) + 3000,
                                        (TextUtils.getTrimmedLength("") + 59855).toChar(),
                                        TextUtils.lastIndexOf("", '0') + 46
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), zero, zero.toInt(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420434226] = method
                                }
                                (method as Method).invoke(null, value) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            index = index shr 0
                        } else {
                            val value = table[index]
                            converted[index] = try {
                                val cache = MethodRegistry.cache
                                var method = cache[-420434226]
                                if (method == null) {
                                    val type = MethodRegistry.loadClass(
                                        2999 - (ViewConfiguration.getTouchSlop() shr 8),
                                        (59855 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                        45 - KeyEvent.normalizeMetaState(0)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), zero, zero.toInt(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420434226] = method
                                }
                                (method as Method).invoke(null, value) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            index++
                        }
                    }
                    table = converted
                }
                // Copies the converted table into keys. Both arrays have the same length here, so
                // the whole table is used.
                System.arraycopy(table, 0, keys, 0, size)
                // state.index is the read position in data. Each pass of the loop reads
                // data[index] and data[index + 1], so data needs an even length, or the last pass
                // reads past its end.
                state.index = 0
                val step = decodeCountA + 81
                decodeCountB = step % 128
                while (true) {
                    var position = state.index
                    if (position >= data.size) {
                        break
                    }
                    val inner = decodeCountB + 25
                    decodeCountA = inner % 128
                    val word = data[position]
                    // Splitting a word into its high and low 16 bits and joining them again gives
                    // back the same word. For 0x00010002, block[0] is 1, block[1] is 2, and left
                    // is (1 shl 16) + 2. So left equals data[index] and right equals data[index +
                    // 1].
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (data[position + 1] shr 16).toChar()
                    position++
                    block[3] = data[position].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // transformKeys changes keys in place before the rounds and again after each
                    // block. Each block therefore sees the key state left by the block before it,
                    // so blocks must be processed in order.
                    BlockState.transformKeys(keys)
                    // Each round xors left with keys[round] and runs it through roundFunction. The
                    // mixed value then goes to the reflected method together with state three
                    // times. The old right becomes left, and the returned Int becomes right.
                    for (round in 0 until 16) {
                        state.left = state.left xor keys[round]
                        val mixed = BlockState.roundFunction(state.left)
                        val value = try {
                            val cache = MethodRegistry.cache
                            var method = cache[-1131739624]
                            if (method == null) {
                                method = (MethodRegistry.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 143,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                    View.combineMeasuredStates(0, 0) + 44
                                ) as Class<*>).getMethod(
                                    "", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                                )
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                    }
                    // After the rounds, the halves cross over and take the last two subkeys. The
                    // new right is the last left xor keys[16], and the new left is the last right
                    // xor keys[17].
                    val left = state.left
                    val right = state.right
                    val newRight = left xor keys[16]
                    state.right = newRight
                    val newLeft = right xor keys[17]
                    state.left = newLeft
                    // The new halves are split back into four chars. toChar keeps only the low 16
                    // bits, so block[1] and block[3] hold the low halves and the ushr results hold
                    // the high halves.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.transformKeys(keys)
                    // Output goes into result at twice the read position, so position i fills
                    // result[2i] through result[2i + 3]. If the position rises by two per block,
                    // the outputs of consecutive blocks sit side by side, for example position 2
                    // fills result[4..7].
                    val offset = state.index
                    result[offset * 2] = block[0]
                    result[offset * 2 + 1] = block[1]
                    result[offset * 2 + 2] = block[2]
                    result[offset * 2 + 3] = block[3]
                    // Nothing else in this loop writes state.index. The loop ends only if this
                    // reflected call, which receives state twice, moves the index to data.size or
                    // beyond.
                    try {
                        val cache = MethodRegistry.cache
                        var method = cache[257699308]
                        if (method == null) {
                            method = (MethodRegistry.loadClass(
                                72 - ExpandableListView.getPackedPositionGroup(0L),
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 52498).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 33
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[257699308] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Keeps only the first length chars. length must not exceed data.size * 2, the
                // size of result, or the String constructor throws.
                out[0] = String(result, 0, length)
            }

            // Builds a reflected method name from [nameBytes].
            private fun decodeName(s: Short, b: Byte, i: Int, out: Array<Any?>) {
                val table = nameBytes
                val start = i * 3 + 104
                val size = 1 - b * 4
                var current = 4 - s * 3
                val result = ByteArray(size)
                val last = size - 1
                var index: Int
                var position: Int
                var delta: Int
                // With nameBytes null, no byte is read, and the single value is the offset minus
                // start. With nameBytes set, the first byte is start, and a one-byte name returns
                // at once.
                if (table == null) {
                    delta = start
                    index = 0
                    position = current
                } else {
                    result[0] = start.toByte()
                    index = 1
                    if (last == 0) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    delta = table[current].toInt()
                    position = current
                    current = start
                }
                // Each further byte is the previous value minus the next nameBytes entry. Writing
                // stops after index size - 1, so the array is never overrun.
                while (true) {
                    position++
                    val at = index
                    current += -delta
                    result[at] = current.toByte()
                    index = at + 1
                    if (at == last) {
                        break
                    }
                    delta = table!![position].toInt()
                }
                // ISO-8859-1 maps each byte to exactly one char, giving getMethod a String name of
                // the same length.
                out[0] = String(result, Charsets.ISO_8859_1)
            }

            /**
             * Resets nameBytes and nameSeed. The init block calls it before the first decode reads
             * either field.
             */
            @JvmStatic
            fun initData() {
                nameBytes = byteArrayOf()
                nameSeed = 95
            }
        }
    }

    /**
     * Holds three booleans. Its members move the counters in Flags' own companion, and toString
     * labels each value with text from decodePairs.
     */
    class Flags(
        private val first: Boolean,
        private val second: Boolean,
        private val third: Boolean
    ) {

        /**
         * Returns first. From callCountB 1, callCountA becomes 124, and callCountB becomes (124 +
         * 73) % 128 = 69.
         */
        fun first(): Boolean {
            val step = callCountB + 123
            callCountA = step % 128
            val value = first
            val next = callCountA + 73
            callCountB = next % 128
            return value
        }

        /**
         * Compares first, then second, then third. A non-Flags value, or a mismatch in first,
         * returns before any other field is read.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Flags) {
                val step = callCountA + 99
                callCountB = step % 128
                if (step % 2 != 0) {
                    return false
                }
                throw NullPointerException()
            }
            if (first != other.first) return false
            if (second != other.second) {
                val step = callCountA + 83
                callCountB = step % 128
                return step % 2 == 0
            }
            if (third != other.third) {
                val step = callCountA + 37
                callCountB = step % 128
                return false
            }
            return true
        }

        /**
         * Combines the three flags with the usual factor of 31, counting true as 1 and false as 0.
         * The counter writes between the steps never change result. Example: true, false, true
         * gives ((1 * 31) + 0) * 31 + 1 = 962.
         */
        override fun hashCode(): Int {
            var countA = callCountA
            val step = countA + 29
            callCountB = step % 128
            if (first) {
                val next = countA + 69
                callCountB = next % 128
            }
            var result = if (first) 1 else 0
            if (second) {
                countA += 103
                callCountB = countA % 128
            }
            result = 31 * result + if (second) 1 else 0
            if (third) {
                val countB = callCountB
                callCountA = (countB + 85) % 128
                callCountA = (countB + 87) % 128
            }
            result = 31 * result + if (third) 1 else 0
            return result
        }

        /**
         * Returns third when callCountB + 75 is even. From callCountB 1, step is 76, so third is
         * returned and callCountA becomes 76.
         */
        fun third(): Boolean {
            val step = callCountB + 75
            callCountA = step % 128
            if (step % 2 == 0) {
                return third
            }
            throw NullPointerException()
        }

        /**
         * Returns second after two counter updates. From callCountA 0, callCountB becomes 25, and
         * callCountA becomes (25 + 95) % 128 = 120.
         */
        fun second(): Boolean {
            val step = callCountA + 25
            var countB = step % 128
            callCountB = countB
            val value = second
            if (step % 2 == 0) {
                val quotient = 0 / 0
            }
            countB += 95
            callCountA = countB % 128
            return value
        }

        /**
         * Builds three labels with decodePairs. Each label is read from the shared out slot before
         * the next call overwrites it, and the last label is read directly inside the
         * concatenation. The text reads label, first, label, second, label, third.
         */
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            decodePairs(
                27 - KeyEvent.getModifierMetaStateMask().toByte(), "",
                (MotionEvent.axisFromString("") + 117).toByte(), out
            )
            val firstLabel = (out[0] as String).intern()
            decodePairs(
                TextUtils.indexOf("", "", 0, 0) + 9, "",
                (((Process.getThreadPriority(0) + 20) shr 6) + 121).toByte(), out
            )
            val secondLabel = (out[0] as String).intern()
            decodePairs(
                TextUtils.indexOf("", "", 0, 0) + 17, "",
                (83 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(), out
            )
            val result = firstLabel + first + secondLabel + second + (out[0] as String).intern() + third
            val step = callCountA + 93
            callCountB = step % 128
            if (step % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * State used only by Flags' members, decodePairs and decodeName. It is initialised in
         * textual order when the companion is first touched.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0

            // Counters advanced by most members; their parity picks the branch taken.
            private var decodeCountA = 0
            private var decodeCountB = 0
            private var callCountA = 0
            private var callCountB = 0
            /**
             * charTable provides the square table that decodePairs reads from. keyChar, mapped
             * through the same reflected char method, gives the table's width.
             */
            private var charTable: CharArray? = null
            private var keyChar = '\u0000'

            /**
             * Runs after the property initializers above, so initData and the assignments here
             * replace their null and zero defaults.
             */
            init {
                initData()
                decodeCountA = 0
                decodeCountB = 1
                callCountA = 0
                callCountB = 1
                charTable = charArrayOf()
                keyChar = '\u68ce'
            }

            // Decodes [text] two chars at a time through a square table built from [charTable],
            // then xors every char with a fixed mask.
            private fun decodePairs(length: Int, text: String?, shift: Byte, out: Array<Any?>) {
                // A null text leaves source null. Any later read of source, for the odd last char
                // or for a pair, then fails at source!!.
                val source: CharArray?
                if (text != null) {
                    val step = decodeCountA + 73
                    decodeCountB = step % 128
                    if (step % 2 != 0) {
                        source = text.toCharArray()
                    } else {
                        source = text.toCharArray()
                        val quotient = 15 / 0
                    }
                } else {
                    source = null
                }
                // camera carries the pair position and the row and column fields. Both the
                // reflected helpers and the branches below read and write them.
                val camera = ResultCamera()
                // When charTable is set, each entry is mapped through a reflected one-argument
                // char method. The mapped copy is the table that every cell index below reads.
                var table = charTable
                if (table != null) {
                    val size = table.size
                    val converted = CharArray(size)
                    var index = 0
                    while (index < size) {
                        val value = table[index]
                        converted[index] = try {
                            val cache = MethodRegistry.cache
                            var method = cache[-852166558]
                            if (method == null) {
                                val type = MethodRegistry.loadClass(
                                    1426 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                    (41066 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar(),
                                    54 - View.resolveSize(0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero.toInt(), zero.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-852166558] = method
                            }
                            (method as Method).invoke(null, value.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                        val step = decodeCountA + 67
                        decodeCountB = step % 128
                    }
                    table = converted
                }
                // width is keyChar mapped through the same cached method as the table entries.
                // Cells are addressed as row * width + column, so with width 5, row 2 and column 3
                // is entry 13.
                val key = keyChar
                val width = try {
                    val cache = MethodRegistry.cache
                    var method = cache[-852166558]
                    if (method == null) {
                        val type = MethodRegistry.loadClass(
                            1425 - TextUtils.getOffsetBefore("", 0),
                            (Color.blue(0) + 41065).toChar(),
                            Color.blue(0) + 54
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), zero.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-852166558] = method
                    }
                    ((method as Method).invoke(null, key.code) as Char).code
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // An odd length leaves the last char unpaired, so it is only shifted down by shift
                // and pairing stops one short. Example: length 7 handles pairs 0-1, 2-3 and 4-5,
                // and shifts char 6 on its own.
                val result = CharArray(length)
                val pairEnd: Int
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    result[pairEnd] = (source!![pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                // Pairs are processed only when at least two chars fall before pairEnd, so a
                // length of 0 or 1 skips straight to the mask.
                if (pairEnd > 1) {
                    camera.index = 0
                    while (true) {
                        var index = camera.index
                        if (index >= pairEnd) {
                            break
                        }
                        val firstChar = source!![index]
                        camera.first = firstChar
                        val secondChar = source[index + 1]
                        camera.second = secondChar
                        // Equal chars are not looked up in the table. Each one is shifted down by
                        // shift, like an unpaired last char.
                        if (firstChar == secondChar) {
                            result[index] = (firstChar.code - shift).toChar()
                            index++
                            result[index] = (secondChar.code - shift).toChar()
                        } else {
                            // For unequal chars, the reflected helper receives camera and width in
                            // a fixed pattern and returns a column. The branches below compare
                            // that column with camera.secondColumn and read camera's row fields.
                            val column = try {
                                val cache = MethodRegistry.cache
                                var method = cache[-1316062875]
                                if (method == null) {
                                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val type = MethodRegistry.loadClass(
                                        343 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                        packedPositionForGroup.compareTo(0L).toChar(),
                                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 35
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        "", Any::class.java, Any::class.java, intType, Any::class.java,
                                        Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType, Any::class.java
                                    )
                                    cache[-1316062875] = method
                                }
                                (method as Method).invoke(
                                    null, camera, camera, width, camera, camera, width, camera, camera, width,
                                    camera, camera, width, camera
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondColumn = camera.secondColumn
                            // Same column: a second reflected helper gives the cell for the first
                            // char. The second char is read from (secondRow, secondColumn).
                            if (column == secondColumn) {
                                val step = decodeCountB + 19
                                decodeCountA = step % 128
                                val target = try {
                                    val cache = MethodRegistry.cache
                                    var method = cache[-1139171801]
                                    if (method == null) {
                                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val type = MethodRegistry.loadClass(
                                            713 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                                            (64744 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                                            (if (complexToFraction > 0.0f) 1
                                            else if (complexToFraction == 0.0f) 0 else -1) + 66
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(zero.toShort(), zero.toInt(), zero + 1, name)
                                        val intType = Int::class.javaPrimitiveType
                                        method = type.getMethod(
                                            name[0] as String, Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                            intType, Any::class.java
                                        )
                                        cache[-1139171801] = method
                                    }
                                    (method as Method).invoke(
                                        null, camera, camera, width, width, camera, camera, width, width, camera,
                                        width, camera
                                    ) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val otherIndex = camera.secondRow * width + camera.secondColumn
                                val at = camera.index
                                result[at] = table!![target]
                                result[at + 1] = table[otherIndex]
                            } else {
                                val firstRow = camera.firstRow
                                val secondRow = camera.secondRow
                                // Same row: both columns move one step left with wraparound, using
                                // (c + width - 1) % width. With width 5, column 0 becomes 4 and
                                // column 3 becomes 2.
                                if (firstRow == secondRow) {
                                    val step = decodeCountA + 71
                                    decodeCountB = step % 128
                                    camera.firstColumn = (camera.firstColumn + width - 1) % width
                                    val firstColumn = camera.firstColumn
                                    camera.secondColumn = (secondColumn + width - 1) % width
                                    val shiftedColumn = camera.secondColumn
                                    val at = camera.index
                                    result[at] = table!![firstRow * width + firstColumn]
                                    result[at + 1] = table[secondRow * width + shiftedColumn]
                                } else {
                                    // Different row and column: each char takes the other char's
                                    // column within its own row. So (1, 4) and (3, 0) become (1,
                                    // 0) and (3, 4).
                                    val otherIndex = secondRow * width + camera.firstColumn
                                    val at = camera.index
                                    result[at] = table!![firstRow * width + secondColumn]
                                    result[at + 1] = table[otherIndex]
                                }
                            }
                        }
                        // Moves camera.index to the next pair. The branches above use the same
                        // index as the write position in result.
                        camera.index += 2
                        val step = decodeCountB + 65
                        decodeCountA = step % 128
                    }
                }
                // The mask is applied after pairing, to every char, including an unpaired last
                // char and the equal pairs.
                for (index in 0 until length) {
                    result[index] = (result[index].code xor 0x359a).toChar()
                }
                out[0] = String(result)
            }

            // Builds a reflected method name from [nameBytes].
            private fun decodeName(s: Short, i: Int, i1: Int, out: Array<Any?>) {
                val size = s * 4 + 1
                var current = i1 * 3 + 98
                var position = 3 - i * 4
                val table = nameBytes
                val result = ByteArray(size)
                val last = size - 1
                var index = 0
                // With nameBytes null, the start value is replaced by last minus the offset. The
                // one-byte loop then returns before it would dereference the table.
                if (table == null) {
                    current = last + -position
                }
                while (true) {
                    position++
                    result[index] = current.toByte()
                    val next = index + 1
                    if (index == last) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    val delta = table!![position]
                    index = next
                    current += -delta
                }
            }

            /**
             * Resets nameBytes and nameSeed for Flags. The init block calls it before decodePairs
             * can run.
             */
            @JvmStatic
            fun initData() {
                nameBytes = byteArrayOf()
                nameSeed = 144
            }
        }
    }

    @SerializedName("dorothyData")
    private var dorothyData: DorothyData? = null

    @SerializedName("uiText")
    private var uiText: UiText? = null

    @SerializedName("facetecData")
    private var facetecData: FacetecData? = null







    /**
     * Returns facetecData. While oddCounter is odd, both oddCounter + 27 and oddCounter + 49 are
     * even. From oddCounter 1, evenCounter becomes 28 and then 50.
     */
    fun getFacetecData(): FacetecData? {
        var counter = oddCounter
        val i = counter + 27
        evenCounter = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val value = this.facetecData
        counter += 49
        evenCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * From oddCounter 1, i is 114, so evenCounter becomes 114. Then 114 + 39 = 153, so oddCounter
     * becomes 25, which is still odd.
     */
    fun getUiText(): UiText? {
        val i = oddCounter + 113
        var counter = i % 128
        evenCounter = counter
        val value = this.uiText
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        counter += 39
        oddCounter = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * From evenCounter 0, i is 101, so oddCounter becomes 101 and dorothyData is returned.
     */
    fun getDorothyData(): DorothyData? {
        val i = evenCounter + 101
        oddCounter = i % 128
        val value = this.dorothyData
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * If environment is set on only one side, the result is false. If both sides have it, only
     * environment and session are compared. Otherwise the value fields are compared one by one,
     * pairs through List.equals, which uses TextPair.equals, and flags through Flags.equals.
     */
    override fun equals(other: Any?): Boolean {
        val step = callCountB + 115
        callCountA = step % 128
        if (this === other) return true
        if (other !is CaptureConfig) return false
        if (this::environment.isInitialized != other::environment.isInitialized) return false
        if (this::environment.isInitialized) return environment == other.environment && session == other.session
        if (primaryText != other.primaryText) return false
        if (secondaryText != other.secondaryText) {
            val next = callCountB + 55
            callCountA = next % 128
            return next % 2 != 0
        }
        if (firstOption != other.firstOption) {
            val next = callCountB + 1
            callCountA = next % 128
            if (next % 2 == 0) return false
            throw NullPointerException()
        }
        if (secondOption != other.secondOption) {
            val next = callCountA + 93
            callCountB = next % 128
            return next % 2 == 0
        }
        if (thirdOption != other.thirdOption) {
            val next = callCountA + 53
            callCountB = next % 128
            return false
        }
        if (pairs != other.pairs) {
            val next = callCountA + 93
            callCountB = next % 128
            return false
        }
        if (amount != other.amount) {
            val countB = callCountB
            callCountA = (countB + 51) % 128
            val next = countB + 77
            callCountA = next % 128
            if (next % 2 == 0) return false
            throw NullPointerException()
        }
        if (flags != other.flags) return false

        return true
    }

    override fun hashCode(): Int {
        // Instances built with an environment hash only environment and session, which matches
        // equals. Value-built instances chain every field with a factor of 31, counting each
        // option as 1 for true and 0 for false.
        if (this::environment.isInitialized) return 31 * environment.hashCode() + session.hashCode()
        var result = primaryText.hashCode()
        result = 31 * result + secondaryText.hashCode()
        result = 31 * result + if (firstOption) 1 else 0
        if (secondOption) {
            val step = callCountA + 117
            callCountB = step % 128
        }
        result = 31 * result + if (secondOption) 1 else 0
        if (thirdOption) {
            val step = callCountA + 79
            callCountB = step % 128
        }
        result = 31 * result + if (thirdOption) 1 else 0
        result = 31 * result + pairs.hashCode()
        // Long.hashCode folds the high and low 32 bits of amount together, so two amounts that
        // differ only in their high bits can still hash differently.
        result = 31 * result + amount.hashCode()
        result = 31 * result + flags.hashCode()
        return result
    }

    /**
     * Labels come from six decryptBlocks calls and two decodeChars calls. Each lands in out[0] and
     * is interned before the next call overwrites it. pairs is turned into text between the
     * thirdOption label and the amount label.
     */
    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decryptBlocks(intArrayOf(), 20 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), out)
        val primaryLabel = (out[0] as String).intern()
        decryptBlocks(intArrayOf(), Color.argb(0, 0, 0, 0) + 13, out)
        val secondaryLabel = (out[0] as String).intern()
        decryptBlocks(intArrayOf(), 21 - TextUtils.getOffsetBefore("", 0), out)
        val firstOptionLabel = (out[0] as String).intern()
        decryptBlocks(intArrayOf(), 20 - SystemClock.uptimeMillis().compareTo(0L), out)
        val secondOptionLabel = (out[0] as String).intern()
        decodeChars(intArrayOf(), false, "", out)
        val thirdOptionLabel = (out[0] as String).intern()
        decryptBlocks(intArrayOf(), 14 - View.combineMeasuredStates(0, 0), out)
        val pairsLabel = (out[0] as String).intern()
        // List.toString calls toString on each element, so printing the list also runs TextPair's
        // label decoding once for each pair.
        val pairsText = pairs.toString()
        decodeChars(intArrayOf(), true, "", out)
        val amountLabel = (out[0] as String).intern()
        decryptBlocks(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 15, out)
        val result = primaryLabel + primaryText + secondaryLabel + secondaryText + firstOptionLabel + firstOption +
                secondOptionLabel + secondOption + thirdOptionLabel + thirdOption + pairsLabel + pairsText +
                amountLabel + amount + (out[0] as String).intern() + flags
        val step = callCountB + 93
        callCountA = step % 128
        return result
    }

    /**
     * Companion state is set up in textual order: nameBytes through charTable with the first init
     * block, then decodeKey with its init, then the xor keys, then keyBytes with its init and the
     * remaining counters. Each init block sits below the fields its setter writes. If one were
     * moved above them, the later property initializer would overwrite the value it set.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Counters advanced by most members; their parity picks the branch taken.
        private var decodeCountA = 0
        private var decodeCountB = 0
        private var callCountA = 0
        private var callCountB = 0
        private var keyData: IntArray? = null
        private var charTable: CharArray? = null

        init {
            initData()
            decodeCountA = 0
            decodeCountB = 1
            callCountA = 0
            callCountB = 1
            keyData = intArrayOf()
            charTable = charArrayOf()
        }

        /**
         * Reads the private secondOption of the CaptureConfig in args[0]. From callCountB 1,
         * callCountA becomes 102 and callCountB becomes 121, which is odd, so the value is
         * returned.
         */
        private fun readSecondOption(args: Array<Any?>): Any? {
            val config = args[0] as CaptureConfig
            val step = callCountB + 101
            callCountA = step % 128
            val value = config.secondOption
            val next = callCountA + 19
            callCountB = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        // Decrypts [data] in 32-bit block pairs with a 16-round Feistel network keyed by [keyData]
        // and keeps the first [length] chars.
        private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // Same block scheme as TextPair's decryptBlocks, keyed by this companion's keyData and
            // moving this companion's counters. It reads MethodRegistry.cache with the same keys
            // as the TextPair version.
            val state = BlockState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            var source = keyData
            if (source != null) {
                val step = decodeCountB + 71
                decodeCountA = step % 128
                val size: Int
                val converted: IntArray
                var index: Int
                // The first pass starts at index 0 or 1, depending on the parity of decodeCountB +
                // 71. From the starting decodeCountB of 1, step is 72, which is even, so the pass
                // starts at 0.
                if (step % 2 == 0) {
                    size = source.size
                    converted = IntArray(size)
                    index = 0
                } else {
                    size = source.size
                    converted = IntArray(size)
                    index = 1
                }
                while (index < size) {
                    val inner = decodeCountA + 3
                    decodeCountB = inner % 128
                    val value = source[index]
                    converted[index] = try {
                        val cache = MethodRegistry.cache
                        var method = cache[-420434226]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = MethodRegistry.loadClass(
                                2999 - (ViewConfiguration.getTapTimeout() shr 16),
                                (59855 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                45 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // The third decodeName argument is zero or 0x26, which is 38. Only the
                            // start value depends on it, and with b zero the name stays one byte
                            // long.
                            decodeName(zero.toShort(), zero, (zero.toInt() or 0x26).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-420434226] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                source = converted
            }
            // If keyData is null, source stays null and source!! throws NullPointerException.
            // Otherwise keys takes the converted length.
            val size = source!!.size
            val keys = IntArray(size)
            var table = keyData
            if (table != null) {
                val tableSize = table.size
                val converted = IntArray(tableSize)
                var index = 0
                while (index < tableSize) {
                    val step = decodeCountB + 99
                    decodeCountA = step % 128
                    if (step % 2 != 0) {
                        val value = table[index]
                        converted[index] = try {
                            val cache = MethodRegistry.cache
                            var method = cache[-420434226]
                            if (method == null) {
                                val type = MethodRegistry.loadClass(
                                    2999 - KeyEvent.normalizeMetaState(0),
                                    (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 59854).toChar(),
                                    Color.argb(0, 0, 0, 0) + 45
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero, (zero.toInt() or 0x26).toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index += 0
                    } else {
                        val value = table[index]
                        converted[index] = try {
                            val cache = MethodRegistry.cache
                            var method = cache[-420434226]
                            if (method == null) {
                                val type = MethodRegistry.loadClass(
                                    2999 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 59855).toChar(),
                                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 44
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero, (zero.toInt() or 0x26).toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420434226] = method
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                table = converted
            }
            System.arraycopy(table, 0, keys, 0, size)
            state.index = 0
            // Each pass treats data[index] and data[index + 1] as one 64-bit block, rebuilding the
            // halves exactly as TextPair's version does.
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    break
                }
                val word = data[position]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockState.transformKeys(keys)
                var round = 0
                // Rounds read keys[0] to keys[15], and the step after the loop reads keys[16] and
                // keys[17], so keys needs at least 18 entries.
                while (round < 16) {
                    val step = decodeCountA + 85
                    decodeCountB = step % 128
                    if (step % 2 == 0) {
                        state.left = state.left xor keys[round]
                        val mixed = BlockState.roundFunction(state.left)
                        val value = try {
                            val cache = MethodRegistry.cache
                            var method = cache[-1131739624]
                            if (method == null) {
                                val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                method = (MethodRegistry.loadClass(
                                    142 - KeyEvent.keyCodeFromString(""),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                    44 - (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1)
                                ) as Class<*>).getMethod(
                                    "", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                                )
                                cache[-1131739624] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                        round += 10
                        continue
                    }
                    state.left = state.left xor keys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    val value = try {
                        val cache = MethodRegistry.cache
                        var method = cache[-1131739624]
                        if (method == null) {
                            method = (MethodRegistry.loadClass(
                                142 - View.MeasureSpec.getSize(0),
                                Drawable.resolveOpacity(0, 0).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 44
                            ) as Class<*>).getMethod(
                                "", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache[-1131739624] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                    round++
                }
                val left = state.left
                val right = state.right
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.transformKeys(keys)
                val offset = state.index
                result[offset * 2] = block[0]
                result[offset * 2 + 1] = block[1]
                result[offset * 2 + 2] = block[2]
                result[offset * 2 + 3] = block[3]
                // Only this reflected call can move state.index forward, so the loop's end depends
                // on it.
                try {
                    val cache = MethodRegistry.cache
                    var method = cache[257699308]
                    if (method == null) {
                        method = (MethodRegistry.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 72,
                            (52497 - MotionEvent.axisFromString("")).toChar(),
                            33 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[257699308] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result, 0, length)
        }

        // Takes the slice of [charTable] given by params[0] (offset) and params[1] (count), then applies
        // the optional mask, a rotation by params[3], reversal and a shift by params[2].
        private fun decodeChars(params: IntArray, reverse: Boolean, mask: String?, out: Array<Any?>) {
            // The steps always run in the same order: mask transform, rotation, reversal,
            // subtraction. Each step works on the output of the one before, so swapping any two
            // changes the result.
            val maskBytes: ByteArray?
            if (mask != null) {
                val step = decodeCountA + 71
                decodeCountB = step % 128
                if (step % 2 == 0) {
                    mask.toByteArray(charset(""))
                    throw NullPointerException()
                }
                maskBytes = mask.toByteArray(charset(""))
            } else {
                maskBytes = null
            }
            val geolocation = Geolocation()
            // params must hold at least four ints, or reading params[3] throws. offset + count
            // must fit inside the mapped table for the arraycopy below.
            val offset = params[0]
            val count = params[1]
            val delta = params[2]
            val rotation = params[3]
            // Each charTable entry goes through a reflected one-argument char method before the
            // slice is taken, so offset and count index the mapped table, not the raw one.
            var table = charTable
            if (table != null) {
                val size = table.size
                val converted = CharArray(size)
                for (index in 0 until size) {
                    val value = table[index]
                    converted[index] = try {
                        val cache = MethodRegistry.cache
                        var method = cache[-741071399]
                        if (method == null) {
                            val type = MethodRegistry.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 1847,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        (method as Method).invoke(null, value.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = converted
            }
            var chars = CharArray(count)
            System.arraycopy(table, offset, chars, 0, count)
            // With a mask, each char is transformed together with the char decoded just before it,
            // so every output depends on all earlier ones. A mask byte of 1 selects one cached
            // helper, and any other byte selects another.
            if (maskBytes != null) {
                val step = decodeCountA + 61
                decodeCountB = step % 128
                val decoded = CharArray(count)
                geolocation.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = geolocation.index
                    if (index >= count) {
                        chars = decoded
                        break
                    }
                    if (maskBytes[index].toInt() == 1) {
                        val inner = decodeCountB + 105
                        decodeCountA = inner % 128
                        if (inner % 2 != 0) {
                            decoded[index] = try {
                                val cache = MethodRegistry.cache
                                var method = cache[-1630594109]
                                if (method == null) {
                                    val type = MethodRegistry.loadClass(
                                        654 - Gravity.getAbsoluteGravity(0, 0),
                                        Drawable.resolveOpacity(0, 0).toChar(),
                                        58 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), zero, (zero + 2).toShort(), name)
                                    method = type.getMethod(
                                        name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                    )
                                    cache[-1630594109] = method
                                }
                                (method as Method).invoke(null, chars[index].code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val quotient = 75 / 0
                        } else {
                            decoded[index] = try {
                                val cache = MethodRegistry.cache
                                var method = cache[-1630594109]
                                if (method == null) {
                                    val type = MethodRegistry.loadClass(
                                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 654,
                                        (TextUtils.indexOf("", '0') + 1).toChar(),
                                        58 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), zero, (zero + 2).toShort(), name)
                                    method = type.getMethod(
                                        name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                    )
                                    cache[-1630594109] = method
                                }
                                (method as Method).invoke(null, chars[index].code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    } else {
                        decoded[index] = try {
                            val cache = MethodRegistry.cache
                            var method = cache[637854715]
                            if (method == null) {
                                val type = MethodRegistry.loadClass(
                                    1929 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    ((ViewConfiguration.getTouchSlop() shr 8) + 53091).toChar(),
                                    88 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero, (zero.toInt() or 0x38).toShort(), name)
                                method = type.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is read at geolocation.index before the reflected call below moves
                    // that index. It therefore holds the char just written.
                    previous = decoded[geolocation.index]
                    try {
                        val cache = MethodRegistry.cache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = MethodRegistry.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1969,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                36 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero, (zero + 3).toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, geolocation, geolocation)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var index = 0
            // Rotates left by rotation places. With count 5 and rotation 2, split is 3, and chars
            // become copy[2], copy[3], copy[4], copy[0], copy[1]. rotation must not exceed count,
            // or split goes negative.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // On the odd-step path, reversed[i] = chars[count - i - 1], so index 0 takes the last
            // char and the order is fully reversed.
            if (reverse) {
                val reversed = CharArray(count)
                while (true) {
                    geolocation.index = index
                    index = geolocation.index
                    if (index >= count) {
                        break
                    }
                    val step = decodeCountA + 43
                    decodeCountB = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = chars[count shl index shr 0]
                        index = index shr 1
                        continue
                    }
                    reversed[index] = chars[count - index - 1]
                    index++
                }
                chars = reversed
            }
            // Runs only for a positive params[2]. On the odd-step path, each char drops by
            // params[2], so 'd' with 3 becomes 'a'.
            if (delta > 0) {
                var position = 0
                while (true) {
                    geolocation.index = position
                    position = geolocation.index
                    if (position >= count) {
                        break
                    }
                    val step = decodeCountA + 85
                    decodeCountB = step % 128
                    if (step % 2 == 0) {
                        chars[position] = (chars[position].code shr params[3]).toChar()
                        position = position shr 0
                        continue
                    }
                    chars[position] = (chars[position].code - params[2]).toChar()
                    position++
                }
            }
            out[0] = String(chars)
        }

        /**
         * Ignores key, inverseKey and identity. Every call returns readSecondOption(args), so
         * args[0] must be a CaptureConfig, or the cast there throws ClassCastException.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, inverseKey: Int, identity: Int): Any? {
            return readSecondOption(args)
        }

        /**
         * Resolves a static method that takes three longs, once per cache key, and returns its
         * result cast to Char. Exceptions thrown inside that method reach the caller unwrapped.
         */
        @JvmStatic
        fun resolveChar(first: Long, second: Long, third: Long): Char {
            try {
                val cache = MethodRegistry.cache
                var method = cache[1091062713]
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val type = MethodRegistry.loadClass(
                        3161 - TextUtils.indexOf("", '0', 0, 0),
                        (1 - elapsedCpuTime.compareTo(0L)).toChar(),
                        37 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), zero, (zero.toInt() or 0x28).toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = type.getMethod(name[0] as String, longType, longType, longType)
                    cache[1091062713] = method
                }
                return (method as Method).invoke(null, first, second, third) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflected method name from [nameBytes].
        private fun decodeName(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
            // position = 3 - s * 4, start = s1 + 66, size = 1 - b * 3. Every caller in this
            // companion passes b as zero, so each name is one byte, and the loop never indexes
            // nameBytes.
            var position = 3 - s * 4
            var current = s1 + 66
            val size = 1 - b * 3
            val table = nameBytes
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With nameBytes null, the start value becomes last minus itself. For a one-byte name,
            // last is 0.
            if (table == null) {
                current = last + -current
            }
            while (true) {
                result[index] = current.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                current += -table!![position]
            }
        }

        /**
         * Sets nameBytes and nameSeed for the outer companion. The first init block calls it
         * before any decode runs.
         */
        @JvmStatic
        fun initData() {
            nameBytes = byteArrayOf()
            nameSeed = 86
        }

        /** Mask applied to the stored XOR keys before use. */
        private const val XOR_MASK = -0x5511e9ecee1fb798L

        /**
         * decodeKey and decodeSalt feed the byte-by-byte name builder used by decryptString.
         * decodeSalt masked with 5 or 6 gives that builder's first argument.
         */
        private var decodeKey: ByteArray? = null
        private var decodeSalt: Int = 0

        /**
         * Placed after decodeKey and decodeSalt are declared, so the values from initDecodeTables
         * are not overwritten by their initializers.
         */
        init {
            initDecodeTables()
        }

        /**
         * sequenceA and sequenceB are advanced at the start of decryptString. The three xor keys
         * below enter each output char only through their low 16 bits.
         */
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        private var xorKeyLong: Long = -6129937771644565400L
        private var xorKeyInt: Int = 299911272
        private var xorKeyChar: Char = '\uafa9'

        /** Decodes [data] with the given seed, shift and key and stores the result in os[0]. */
        private fun decryptString(
            seed: String,
            shift: Int,
            data: String,
            xorChar: Char,
            key: String,
            os: Array<Any?>,
        ) {
            // From sequenceA 0, sequenceB becomes 85, and sequenceA becomes (85 + 9) % 128 = 94.
            sequenceB = (sequenceA + 85) % 128
            sequenceA = (sequenceB + 9) % 128
            // key needs at least four chars, because c is indexed with index % 4. seed needs at
            // least three, because t[2] is shifted. An empty data gives an empty string without
            // entering the loop.
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val tmp = DecodeState()
            // c and t are working copies that the loop rewrites. Each call therefore starts again
            // from the key and seed passed in, and earlier calls leave no trace.
            val c = CharArray(keyChars.size)
            val t = CharArray(seedChars.size)
            System.arraycopy(keyChars, 0, c, 0, keyChars.size)
            System.arraycopy(seedChars, 0, t, 0, seedChars.size)
            c[0] = (c[0].code xor xorChar.code).toChar()
            t[2] = (t[2].code + shift).toChar()
            val l: Int = dataChars.size
            val s2 = CharArray(l)
            tmp.index = 0
            while (tmp.index < l) {
                try {
                    val cache = ReflectionCache.cache
                    var indexMethod = cache[1654971293]
                    if (indexMethod == null) {
                        // decodeSalt 91 masked with 5 is 1, and b1 is 0. decodeChars therefore
                        // builds a name of length 1 - 0 * 2 = 1.
                        val resolved = ReflectionCache.resolveClass(
                            View.resolveSize(0, 0) + 1093,
                            (Color.argb(0, 0, 0, 0) + 13107).toChar(),
                            101 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val b = (decodeSalt and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        indexMethod = resolved.getMethod(name[0] as String, Any::class.java)
                        cache[1654971293] = indexMethod
                    }
                    // keyIndex and nextIndex come from two reflected calls on tmp and select cells
                    // of t and c. Both must be valid indices into those arrays.
                    val keyIndex = (indexMethod as Method).invoke(null, tmp) as Int

                    var nextMethod = cache[1611408395]
                    if (nextMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        nextMethod = (ReflectionCache.resolveClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 104,
                            (35617 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            37 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[1611408395] = nextMethod
                    }
                    val nextIndex = (nextMethod as Method).invoke(null, tmp) as Int

                    // The mix call is made for its effect on tmp, and its return value is dropped.
                    // tmp.currentChar is read after the next call and stored into c.
                    val product = c[tmp.index % 4].code * 32718
                    val seedChar = t[keyIndex]
                    var mixMethod = cache[-1984982868]
                    if (mixMethod == null) {
                        val resolved = ReflectionCache.resolveClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1572,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val b = (decodeSalt and 6).toByte()
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        mixMethod = resolved.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1984982868] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, tmp, product, seedChar.code)

                    val product2 = c[nextIndex].code * 32718
                    val seedChar2 = t[keyIndex]
                    var charMethod = cache[-926706974]
                    if (charMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val resolved = ReflectionCache.resolveClass(
                            412 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            TextUtils.indexOf("", "", 0).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 44
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt(), name)
                        charMethod = resolved.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-926706974] = charMethod
                    }
                    val decoded = (charMethod as Method).invoke(null, product2, seedChar2.code) as Char

                    // State carries forward to later positions. t[nextIndex] takes the decoded
                    // char and c[nextIndex] takes tmp.currentChar, so later chars see the updated
                    // cells.
                    t[nextIndex] = decoded
                    c[nextIndex] = tmp.currentChar
                    val keyChar = c[nextIndex]
                    val i = tmp.index
                    // The result is cut to a char at the end, so only the low 16 bits of each xor
                    // operand matter. xorKeyLong, xorKeyInt and xorKeyChar each enter after being
                    // xored with XOR_MASK.
                    val mixed = (keyChar.code xor dataChars[i].code).toLong() xor (xorKeyLong xor XOR_MASK)
                    val intPart = (xorKeyInt.toLong() xor XOR_MASK).toInt().toLong()
                    val charPart = (xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                    s2[i] = (intPart xor mixed xor charPart).toInt().toChar()
                    tmp.index = i + 1
                } catch (e: Throwable) {
                    // Any exception in a pass ends the whole decode. A reflective failure surfaces
                    // as its cause, and other exceptions, which have no cause, are rethrown as
                    // they are.
                    throw e.cause ?: e
                }
            }
            os[0] = String(s2)
        }

        /** Builds a string from [decodeKey] starting at the given offsets and stores it in os[0]. */
        private fun decodeChars(b: Byte, s: Short, i: Int, os: Array<Any?>) {
            // length = 1 - s * 2, start = b + 109, read offset = i + 4. Every caller passes s as
            // zero, so each name is a single byte and decodeKey is never indexed.
            val length = 1 - s * 2
            val key = decodeKey
            var keyIndex = i + 4
            var value = b + 109
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            // With decodeKey null, the start value becomes keyIndex minus last. For a one-byte
            // name, that is just keyIndex.
            if (key == null) {
                value = -last + keyIndex
            }
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // Each byte maps to one char in the range 0..255
                    os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                    return
                }
                keyIndex++
                val keyByte = key!![keyIndex]
                pos = next
                value = -keyByte + value
            }
        }

        /**
         * Called from the init block that follows decodeKey and decodeSalt. It sets decodeSalt to
         * the value that decryptString masks.
         */
        fun initDecodeTables() {
            decodeKey = byteArrayOf()
            decodeSalt = 91
        }

        /**
         * keyBytes supplies the deltas for unpackString. decodeText also reads its first entry as
         * a seed.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0

        /**
         * Placed after keyBytes and keySeed are declared, so the assignments in initKeys are the
         * ones that remain.
         */
        init {
            initKeys()
        }

        private var counterA: Int = 0
        private var counterB: Int = 1

        // evenCounter stays even and oddCounter stays odd, so the branches that throw are never taken.
        private var evenCounter: Int = 0
        private var oddCounter: Int = 1
        /**
         * Table that decodeText maps and then slices. It starts as an empty array, not null, so
         * the mapping branch runs with nothing to map.
         */
        private var charTableThird: CharArray? = CharArray(0)

        @JvmStatic
        fun initKeys() {
            keyBytes = ByteArray(0)
            keySeed = 82
        }

        // Decodes an obfuscated string into result[0]; the character transforms are looked up reflectively.
        private fun decodeText(str: String?, param: IntArray, reverse: Boolean, result: Array<Any?>) {
            // Same pipeline as decodeChars, run over charTableThird with names from unpackString.
            // It maps the table, slices y chars from offset x, chains the mask transform, rotates
            // left by w, optionally reverses, and subtracts z.
            val bytes = str?.toByteArray(charset(""))
            val position = Geolocation()
            val x: Int = param[0]
            val y: Int = param[1]
            val z: Int = param[2]
            val w: Int = param[3]
            var arr: CharArray? = charTableThird
            if (arr != null) {
                val counterD: Int = arr.size
                val buf = CharArray(counterD)
                var g = 0
                while (g < counterD) {
                    // counterA and counterB move for every table entry but play no part in the
                    // mapped value.
                    counterA = (counterB + 101) % 128
                    val encoded = arr[g]
                    buf[g] = try {
                        var method: Any? = ReflectionCache.methodCache[-741071399]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (android.os.Process.myTid() shr 22) + 1847,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-741071399] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    g++
                    counterB = (counterA + 121) % 128
                }
                arr = buf
            }
            // x + y must not exceed the mapped table's size, or arraycopy throws
            // ArrayIndexOutOfBoundsException.
            var result_buf = CharArray(y)
            System.arraycopy(arr, x, result_buf, 0, y)

            if (bytes != null) {
                counterB = (counterA + 21) % 128
                val decoded = CharArray(y)
                var previous = '\u0000'
                position.index = 0
                while (true) {
                    val index = position.index
                    if (index >= y) {
                        result_buf = decoded
                        break
                    }
                    val current = result_buf[index]
                    // A mask byte of 1 selects one cached helper, and any other byte selects a
                    // second. Both receive the current char and the previously decoded char, so
                    // each output depends on the one before it.
                    if (bytes[index] == 1.toByte()) {
                        decoded[index] = try {
                            var method: Any? = ReflectionCache.methodCache[-1630594109]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 654,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                    58 - View.getDefaultSize(0, 0)
                                ) as Class<*>
                                val seed = keyBytes!![0]
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, seed.toInt(), (seed - 2).toByte().toShort(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[-1630594109] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method: Any? = ReflectionCache.methodCache[637854715]
                            if (method == null) {
                                val length = PointF.length(0.0f, 0.0f)
                                val type = ReflectionCache.loadClass(
                                    (android.os.Process.myPid() shr 22) + 1929,
                                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 53091).toChar(),
                                    40 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, 0x38, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[637854715] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is read at position.index before the reflected call below moves
                    // that index.
                    previous = decoded[position.index]
                    // Moves the position on through a reflectively loaded method.
                    try {
                        var method: Any? = ReflectionCache.methodCache[-1724945334]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1969,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                Color.rgb(0, 0, 0) + 16777252
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString(0, 3, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1724945334] = method
                        }
                        (method as Method).invoke(null, position, position)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Rotates left by w places, so with y 4 and w 1, abcd becomes bcda. w must not exceed
            // y.
            if (w > 0) {
                arr = CharArray(y)
                System.arraycopy(result_buf, 0, arr, 0, y)
                System.arraycopy(arr, 0, result_buf, y - w, w)
                System.arraycopy(arr, w, result_buf, 0, y - w)
            }

            // Plain reversal: buf[i] = result_buf[y - i - 1], so with y 3, abc becomes cba.
            if (reverse) {
                counterB = (counterA + 77) % 128
                val buf = CharArray(y)
                var counterD = 0
                while (true) {
                    position.index = counterD
                    counterD = position.index
                    if (counterD >= y) {
                        break
                    }
                    buf[counterD] = result_buf[y - counterD - 1]
                    counterD++
                }
                result_buf = buf
            }

            // Each char drops by param[2], which is the z read above. So 'd' with z 3 becomes 'a'.
            if (z > 0) {
                counterB = (counterA + 33) % 128
                position.index = 0
                while (position.index < y) {
                    var index = position.index
                    result_buf[index] = (result_buf[index].code - param[2]).toChar()
                    index++
                    position.index = index
                    counterA = (counterB + 41) % 128
                }
            }

            result[0] = String(result_buf)
        }

        /**
         * n = 1 - lengthSeed * 4, start = valueSeed + 66, read offset = 4 - indexSeed * 2. Every
         * caller passes lengthSeed 0, so each name is one byte, and keyBytes is not read inside
         * the loop.
         */
        private fun unpackString(lengthSeed: Short, valueSeed: Int, indexSeed: Short, result: Array<Any?>) {
            var index: Int = 4 - indexSeed * 2
            var value: Int = valueSeed + 66
            val buff: ByteArray? = keyBytes
            val n: Int = 1 - lengthSeed * 4
            val buf = ByteArray(n)
            val last = n - 1
            var g = 0
            // With keyBytes null, the start value drops by the offset and the offset moves on by
            // one. Unlike the other name builders, this loop reads keyBytes at the current offset
            // before advancing it.
            if (buff == null) {
                value += -index
                index++
            }
            while (true) {
                buf[g] = value.toByte()
                if (g == last) {
                    result[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                val b = buff!![index]
                g++
                value += -b
                index++
            }
        }
    }
}

/** Holds a capture environment together with its session object. */
