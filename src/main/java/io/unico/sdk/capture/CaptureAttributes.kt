/*
 * Holds one capture's attribute values and turns them into a keyed map, a labelled string, an
 * equality test and a hash. The map keys and string labels are not stored as literals. Each is
 * rebuilt on demand by decodeChars or decodeString from the companion's char tables and keys,
 * passing through static methods that are looked up by reflection once and then kept in a method
 * cache under fixed integer keys. toMap, equals, hashCode and toString step the companion counters
 * stateCounter and stateMirror modulo 128, and the decoders step decodeCounter and decodeMirror,
 * so the outcome of some branches depends on which of these methods ran before. The
 * number-and-text constructor fills a separate group of fields that are only exposed through
 * read-only properties.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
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
import io.unico.sdk.capture.ReflectionCache as ReflectiveLoader
import android.media.AudioTrack

/**
 * The no-argument constructor is private, so instances come only from the two secondary
 * constructors; each fills one field group and leaves the other null.
 */
class CaptureAttributes private constructor() {
    /**
     * The ten private values are the ones read by toMap, equals, hashCode and toString; only the
     * first secondary constructor assigns them.
     */
    private var firstValue: String? = null
    private var secondValue: String? = null
    private var thirdValue: String? = null
    /**
     * fourthValue is the only value that is not a String. toMap turns it into text through
     * stringValue(), toString uses toString(), and equals compares it by reference rather than
     * with equals().
     */
    private var fourthValue: ValueKind? = null
    private var fifthValue: String? = null
    private var sixthValue: String? = null
    private var seventhValue: String? = null
    private var eighthValue: String? = null
    private var ninthValue: String? = null
    private var tenthValue: String? = null
    /**
     * The numbers and texts below have public getters and private setters; only the second
     * constructor sets them, and none of the methods in this class read them.
     */
    var firstNumber: Double? = null
        private set
    var secondNumber: Double? = null
        private set
    var thirdNumber: Double? = null
        private set
    var fourthNumber: Double? = null
        private set
    var firstText: String? = null
        private set
    var secondText: String? = null
        private set
    var thirdText: String? = null
        private set
    var fourthText: String? = null
        private set
    var fifthText: String? = null
        private set
    var sixthText: String? = null
        private set
    var seventhText: String? = null
        private set

    /**
     * Fills the ten values used by the map, string, equality and hash methods, and leaves the
     * number and text properties null; every argument may be null.
     */
    constructor(firstValue: String?, secondValue: String?, thirdValue: String?, fourthValue: ValueKind?, fifthValue: String?, sixthValue: String?, seventhValue: String?, eighthValue: String?, ninthValue: String?, tenthValue: String?) : this() {
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
        this.fourthValue = fourthValue
        this.fifthValue = fifthValue
        this.sixthValue = sixthValue
        this.seventhValue = seventhValue
        this.eighthValue = eighthValue
        this.ninthValue = ninthValue
        this.tenthValue = tenthValue
    }

    /**
     * Fills the four numbers and seven texts and leaves the ten private values null. toMap on such
     * an instance therefore maps each key to null, and two such instances compare equal under
     * equals whatever these arguments are.
     */
    constructor(firstNumber: Double?, secondNumber: Double?, thirdNumber: Double?, fourthNumber: Double?, firstText: String?, secondText: String?, thirdText: String?, fourthText: String?, fifthText: String?, sixthText: String?, seventhText: String?) : this() {
        this.firstNumber = firstNumber
        this.secondNumber = secondNumber
        this.thirdNumber = thirdNumber
        this.fourthNumber = fourthNumber
        this.firstText = firstText
        this.secondText = secondText
        this.thirdText = thirdText
        this.fourthText = fourthText
        this.fifthText = fifthText
        this.sixthText = sixthText
        this.seventhText = seventhText
    }

    /**
     * Returns one entry per private value, in field order. Each key is produced by a decoder into
     * a one-slot out array and then interned. The numeric arguments are built from platform calls
     * whose results the code folds into small ranges, for example a sign test that yields -1, 0 or
     * 1.
     */
    fun toMap(): Map<String, Any?> {
        // Steps the shared counter pair; taking the result mod 128 keeps stateMirror in 0..127 for
        // the next method that reads it.
        val step = stateCounter + 55
        stateMirror = step % 128
        // Sized for exactly ten pairs. requireNoNulls at the end throws IllegalArgumentException
        // if any slot is left unset, so a new value needs both a larger array and its own slot.
        val pairs = arrayOfNulls<Pair<String, Any?>>(10)

        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // Reduces the timeout to its sign, so the length passed below is 3 - sign: 2 for a
        // positive timeout, 3 for zero and 4 for a negative one.
        val zoomSign = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
        val key0 = arrayOfNulls<Any>(1)
        decodeChars(KeyEvent.normalizeMetaState(0).toChar(), KeyEvent.keyCodeFromString(""), 3 - zoomSign, key0)
        pairs[0] = (key0[0] as String).intern() to firstValue

        val key1 = arrayOfNulls<Any>(1)
        decodeChars((MotionEvent.axisFromString("") + 33467).toChar(), Color.green(0) + 2, 5 - TextUtils.indexOf("", "", 0), key1)
        pairs[1] = (key1[0] as String).intern() to secondValue

        val key2 = arrayOfNulls<Any>(1)
        decodeChars(KeyEvent.keyCodeFromString("").toChar(), TextUtils.getOffsetAfter("", 0) + 7, (ViewConfiguration.getFadingEdgeLength() shr 16) + 6, key2)
        pairs[2] = (key2[0] as String).intern() to thirdValue

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key3 = arrayOfNulls<Any>(1)
        // The length passed is 1 minus the sign of the fraction, so it is 0, 1 or 2 for a
        // positive, zero or negative fraction.
        decodeString("", 1 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), key3)
        val kindKey = (key3[0] as String).intern()
        // A null kind is kept as a null value rather than dropped. If two decoded keys are equal,
        // mapOf keeps the later pair.
        val kind = fourthValue
        val kindValue: String?
        if (kind == null) {
            kindValue = null
        } else {
            // This counter step happens only on the non-null path, so the counter values that
            // later methods see depend on whether fourthValue was set.
            val next = stateMirror + 117
            stateCounter = next % 128
            kindValue = kind.stringValue()
        }
        pairs[3] = kindKey to kindValue

        val key4 = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1, key4)
        pairs[4] = (key4[0] as String).intern() to fifthValue

        val key5 = arrayOfNulls<Any>(1)
        decodeString("", ((Process.getThreadPriority(0) + 20) shr 6) + 1, key5)
        pairs[5] = (key5[0] as String).intern() to sixthValue

        val key6 = arrayOfNulls<Any>(1)
        decodeString("", -ExpandableListView.getPackedPositionChild(0L), key6)
        pairs[6] = (key6[0] as String).intern() to seventhValue

        val key7 = arrayOfNulls<Any>(1)
        decodeString("", Gravity.getAbsoluteGravity(0, 0) + 1, key7)
        pairs[7] = (key7[0] as String).intern() to eighthValue

        val key8 = arrayOfNulls<Any>(1)
        decodeString("", 1 - TextUtils.getTrimmedLength(""), key8)
        pairs[8] = (key8[0] as String).intern() to ninthValue

        val lastFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key9 = arrayOfNulls<Any>(1)
        decodeChars(((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 65133).toChar(), 13 - (if (lastFraction > 0.0f) 1 else if (lastFraction == 0.0f) 0 else -1), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 13, key9)
        pairs[9] = (key9[0] as String).intern() to tenthValue

        // requireNoNulls checks all ten slots before mapOf builds the map. The map iterates in
        // insertion order, which is field order here.
        return mapOf(*pairs.requireNoNulls())
    }

    /**
     * Compares the ten private values in declaration order and stops at the first difference; the
     * number and text properties take no part. Some mismatch paths also step the shared counters
     * before returning.
     */
    override fun equals(other: Any?): Boolean {
        var result = true
        if (this === other) {
            return true
        }
        if (other !is CaptureAttributes) {
            return false
        }
        if (firstValue != other.firstValue) {
            return false
        }
        // When secondValue differs, this whole block is skipped and the method returns false at
        // its end.
        if (secondValue == other.secondValue) {
            if (thirdValue != other.thirdValue) {
                return false
            }
            // Uses identity (!==), so two distinct ValueKind instances make the objects unequal
            // even when those instances are equal.
            if (fourthValue !== other.fourthValue) {
                val next = stateCounter + 25
                stateMirror = next % 128
                return false
            }
            if (fifthValue != other.fifthValue) {
                return false
            }
            if (sixthValue == other.sixthValue) {
                if (seventhValue != other.seventhValue) {
                    val next = stateMirror + 119
                    stateCounter = next % 128
                    return next % 2 == 0
                }
                if (eighthValue != other.eighthValue) {
                    return false
                }
                if (ninthValue == other.ninthValue) {
                    if (tenthValue != other.tenthValue) {
                        val next = stateMirror + 81
                        stateCounter = next % 128
                        if (next % 2 != 0) {
                            result = false
                        }
                    }
                    return result
                }
                return false
            }
            // Reached when sixthValue differs; the counter is stepped and control falls through to
            // the final false.
            val next = stateCounter + 81
            stateMirror = next % 128
        }
        return false
    }

    /**
     * Folds the ten values in the usual multiply-by-31 scheme: each stage computes (result +
     * fieldHash) * 31, and the last hash is added without a multiply. Non-null values use their
     * own hashCode. For null values, several stages add 0 or 1 depending on the parity of a
     * stepped counter, and each stage may write stateCounter or stateMirror.
     */
    override fun hashCode(): Int {
        val step = stateCounter + 73
        // mirror is local and is reused on the null branch of firstValue, so that branch depends
        // on stateCounter + 73 + 123.
        var mirror = step % 128
        stateMirror = mirror
        // Starts at 1, so a null tenthValue contributes 1 unless the counter step at the end is
        // odd.
        var lastHash = 1
        if (step % 2 != 0) {
            // Throws ArithmeticException on this branch
            @Suppress("UNUSED_VARIABLE")
            val trap = 77 / 0
        }
        val firstHash: Int
        if (firstValue == null) {
            mirror += 123
            stateCounter = mirror % 128
            firstHash = if (mirror % 2 == 0) 1 else 0
        } else {
            firstHash = firstValue.hashCode()
            val next = stateMirror + 31
            stateCounter = next % 128
        }
        // Starts the chain. For example, firstHash 2 with a null secondValue gives 62 here and (62
        // + 0) * 31 = 1922 after the next line.
        var result = firstHash * 31
        result = (result + (secondValue?.hashCode() ?: 0)) * 31
        val thirdHash: Int
        if (thirdValue == null) {
            val next = stateMirror + 53
            stateCounter = next % 128
            thirdHash = 0
        } else {
            thirdHash = thirdValue.hashCode()
            val next = stateCounter + 99
            stateMirror = next % 128
        }
        result = (result + thirdHash) * 31
        val fourthHash: Int
        if (fourthValue == null) {
            val next = stateMirror + 123
            stateCounter = next % 128
            fourthHash = if (next % 2 == 0) 1 else 0
        } else {
            fourthHash = fourthValue.hashCode()
        }
        result = (result + fourthHash) * 31
        val fifthHash: Int
        if (fifthValue == null) {
            val next = stateMirror + 15
            stateCounter = next % 128
            fifthHash = 0
        } else {
            fifthHash = fifthValue.hashCode()
        }
        result = (result + fifthHash) * 31
        result = (result + (sixthValue?.hashCode() ?: 0)) * 31
        val seventhHash: Int
        if (seventhValue == null) {
            val next = stateMirror + 115
            stateCounter = next % 128
            seventhHash = if (next % 2 == 0) 1 else 0
        } else {
            seventhHash = seventhValue.hashCode()
        }
        result = (result + seventhHash) * 31
        val eighthHash: Int
        if (eighthValue == null) {
            val next = stateCounter + 113
            stateMirror = next % 128
            eighthHash = 0
        } else {
            eighthHash = eighthValue.hashCode()
        }
        result = (result + eighthHash) * 31
        result = (result + (ninthValue?.hashCode() ?: 0)) * 31
        if (tenthValue == null) {
            val next = stateMirror + 55
            stateCounter = next % 128
            if (next % 2 != 0) {
                lastHash = 0
            }
        } else {
            lastHash = tenthValue.hashCode()
        }
        // The final hash is added without a multiply. Int arithmetic wraps silently on overflow,
        // which the hash accepts.
        return result + lastHash
    }

    /**
     * Interleaves ten decoded labels with the ten private values; string concatenation writes
     * "null" for each null value. Label lengths come from sign tests on platform readings passed
     * to decodeString.
     */
    override fun toString(): String {
        val label0 = arrayOfNulls<Any>(1)
        decodeString("", 1 - (ViewConfiguration.getPressedStateDuration() shr 16), label0)
        val firstLabel = (label0[0] as String).intern()

        val label1 = arrayOfNulls<Any>(1)
        decodeString("", Drawable.resolveOpacity(0, 0) + 1, label1)
        val secondLabel = (label1[0] as String).intern()

        val quarterDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val label2 = arrayOfNulls<Any>(1)
        decodeString("", 1 - (if (quarterDegrees > 0.0) 1 else if (quarterDegrees == 0.0) 0 else -1), label2)
        val thirdLabel = (label2[0] as String).intern()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val label3 = arrayOfNulls<Any>(1)
        decodeString("", if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1, label3)
        val fourthLabel = (label3[0] as String).intern()
        // Calling toString() on a null fourthValue yields "null" rather than throwing, because
        // Kotlin resolves it to the extension on Any?.
        val kindText = fourthValue.toString()

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val label4 = arrayOfNulls<Any>(1)
        decodeString("", if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1, label4)
        val fifthLabel = (label4[0] as String).intern()

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val label5 = arrayOfNulls<Any>(1)
        decodeString("", 1 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), label5)
        val sixthLabel = (label5[0] as String).intern()

        val label6 = arrayOfNulls<Any>(1)
        decodeChars(((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 19372).toChar(), 26 - (ViewConfiguration.getTouchSlop() shr 8), 14 - Color.argb(0, 0, 0, 0), label6)
        val seventhLabel = (label6[0] as String).intern()

        val label7 = arrayOfNulls<Any>(1)
        decodeChars(TextUtils.getOffsetBefore("", 0).toChar(), View.combineMeasuredStates(0, 0) + 40, TextUtils.lastIndexOf("", '0', 0, 0) + 17, label7)
        val eighthLabel = (label7[0] as String).intern()

        val label8 = arrayOfNulls<Any>(1)
        decodeString("", 1 - TextUtils.indexOf("", ""), label8)
        val ninthLabel = (label8[0] as String).intern()

        val label9 = arrayOfNulls<Any>(1)
        decodeString("", 1 - Color.alpha(0), label9)

        // The trailing "" adds nothing to the text.
        val text = firstLabel + firstValue + secondLabel + secondValue + thirdLabel + thirdValue + fourthLabel +
                kindText + fifthLabel + fifthValue + sixthLabel + sixthValue + seventhLabel + seventhValue + eighthLabel +
                eighthValue + ninthLabel + ninthValue + (label9[0] as String).intern() + tenthValue + ""
        // The parity of the stepped counter decides whether the text is returned; stateMirror
        // keeps the stepped value mod 128.
        val next = stateCounter + 17
        stateMirror = next % 128
        if (next % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * nameBytes is the table that decodeName reads. It is nullable, and decodeName handles
         * null by adjusting its start value instead of reading the table.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        /**
         * Companion initializers run in declaration order, so this block runs before the counters
         * and keys below are set. initTables must therefore touch only the two properties declared
         * above it.
         */
        init {
            initTables()
        }

        // Counters driving the opaque branch predicates
        private var decodeMirror: Int = 0
        /**
         * Every write to these counters is some sum taken mod 128, so once written they stay in
         * 0..127.
         */
        private var decodeCounter: Int = 1
        /**
         * stateCounter and stateMirror are shared by every instance, so calls on one object change
         * branch outcomes for later calls on another. Nothing synchronizes them across threads.
         */
        private var stateMirror: Int = 0
        private var stateCounter: Int = 1
        /**
         * decodeChars reads this array at offset + index, so offset + length must not exceed its
         * size, or the read throws ArrayIndexOutOfBoundsException.
         */
        private val encodedChars: CharArray = charArrayOf()
        /**
         * charKey is passed unchanged into the second reflective step of decodeChars. stringKey
         * goes into decodeString both directly and, xored with a fixed mask, as the seed for
         * initialChars.
         */
        private val charKey: Long = 6128814586013595458L
        private val stringKey: Long = 2649801079015241388L

        @JvmStatic
        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 222
        }

        // Decodes a run of encodedChars through reflectively resolved helpers
        private fun decodeChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Works in two passes over a fresh CharDecodeState. The first pass turns each encoded
            // char into a long through two cached reflective calls; the second narrows each long
            // to a char. Neither loop increments position itself; each moves on only if the cached
            // call at key -1691766329, which receives the state object twice, changes
            // state.position.
            val state = CharDecodeState()
            // Holds one long per output char; a length of 0 gives an empty array and an empty
            // result string.
            val values = LongArray(length)
            state.position = 0
            while (true) {
                val index = state.position
                if (index >= length) {
                    break
                }
                val next = decodeCounter + 49
                decodeMirror = next % 128
                val encoded = encodedChars[offset + index]
                val mixed = try {
                    // The method is looked up only on a cache miss and the cached Method is reused
                    // afterwards, so the class index, marker and name arguments matter only on the
                    // first call for each key.
                    var method = ReflectiveLoader.methodCache.get(-1954120275)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(412 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), Color.blue(0) + 44) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectiveLoader.methodCache.put(-1954120275, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Unwraps the invocation wrapper so callers see the exception thrown inside
                    // the invoked method; a failure with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                val position = state.position.toLong()
                val currentKey = charKey
                val decoded = try {
                    var method = ReflectiveLoader.methodCache.get(472202916)
                    if (method == null) {
                        val classIndex = 186 - TextUtils.indexOf("", "")
                        val quarterDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectiveLoader.loadClass(classIndex, (if (quarterDegrees > 0.0) 1 else if (quarterDegrees == 0.0) 0 else -1).toChar(), View.resolveSize(0, 0) + 38) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        ReflectiveLoader.methodCache.put(472202916, method)
                    }
                    (method as Method).invoke(null, mixed, position, currentKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    var method = ReflectiveLoader.methodCache.get(-1691766329)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass((ViewConfiguration.getScrollBarSize() shr 8) + 1425, (AndroidCharacter.getMirror('0').code + 41017).toChar(), 53 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(3, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            state.position = 0
            while (true) {
                val index = state.position
                if (index >= length) {
                    break
                }
                val next = decodeCounter + 85
                decodeMirror = next % 128
                // toInt().toChar() keeps only the low 16 bits of each decoded long and drops any
                // higher bits.
                chars[index] = values[index].toInt().toChar()
                try {
                    var method = ReflectiveLoader.methodCache.get(-1691766329)
                    if (method == null) {
                        val classIndex = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1425
                        val marker = (TextUtils.getOffsetAfter("", 0) + 41065).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectiveLoader.loadClass(classIndex, marker, (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 53) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(3, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1691766329, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        // Decodes a keyed string through reflectively resolved helpers
        private fun decodeString(text: String?, count: Int, out: Array<Any?>) {
            // Follows the same cycle as decodeChars, but over a char array from
            // StringDecodeState.initialChars. The first four chars of that array act as a
            // repeating mask and are cut off from the result.
            val step = decodeCounter + 85
            var mirror = step % 128
            decodeMirror = mirror
            val source: CharArray?
            if (text != null) {
                mirror += 111
                decodeCounter = mirror % 128
                source = text.toCharArray()
            } else {
                source = null
            }
            val state = StringDecodeState()
            // The seed is stringKey xored with a fixed 64-bit mask. text and count are passed
            // through, and a null text passes a null source.
            val chars = StringDecodeState.initialChars(stringKey xor 0x9e339bfded3e5b77UL.toLong(), source, count)
            // Decoding starts at index 4 because indices 0..3 hold the mask chars read through
            // index % 4.
            state.position = 4
            while (true) {
                val index = state.position
                if (index >= chars.size) {
                    // Skips the four mask chars, so a four-char array yields an empty string.
                    val result = String(chars, 4, chars.size - 4)
                    val next = decodeCounter + 27
                    decodeMirror = next % 128
                    if (next % 2 != 0) {
                        // Throws ArithmeticException on this branch
                        @Suppress("UNUSED_VARIABLE")
                        val trap = 92 / 0
                    }
                    out[0] = result
                    return
                }
                val relative = index - 4
                state.offset = relative
                // Each char is first xored with mask char index % 4; for example, index 6 uses
                // chars[2] and relative position 2.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val relativeLong = relative.toLong()
                val currentKey = stringKey
                val decoded = try {
                    var method = ReflectiveLoader.methodCache.get(1091062713)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass((Process.myTid() shr 22) + 3162, View.getDefaultSize(0, 0).toChar(), KeyEvent.getDeadChar(0, 0) + 37) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(7, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, longType, longType, longType)
                        ReflectiveLoader.methodCache.put(1091062713, method)
                    }
                    (method as Method).invoke(null, mixed, relativeLong, currentKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                chars[index] = decoded
                try {
                    var method = ReflectiveLoader.methodCache.get(27327316)
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3354, (48 - AndroidCharacter.getMirror('0').code).toChar(), (ViewConfiguration.getTapTimeout() shr 16) + 54) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(27327316, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeMirror + 117
                decodeCounter = next % 128
            }
        }

        // Builds a method name from nameBytes
        private fun decodeName(seed: Int, step: Byte, lengthFactor: Byte, out: Array<Any?>) {
            // Builds a byte string of lengthFactor * 3 + 1 bytes starting at seed + 99, each
            // further byte being the previous one plus a table entry. Every call here passes
            // lengthFactor 0, so the length is 1: only seed + 99 is written, and the loop returns
            // before the table is read.
            var current = seed + 99
            // index starts at 3 - step * 4 and is incremented before each read, so with step 0 the
            // first table entry read is nameBytes[4].
            var index = 3 - step * 4
            val length = lengthFactor * 3 + 1
            val table = nameBytes
            val bytes = ByteArray(length)
            val lastIndex = length - 1
            if (table == null) {
                // With a null table, the start value is shifted by index instead. Any table read
                // would then throw from the !! below, so only a length of 1 works without a table.
                current += index
            }
            var position = 0
            while (true) {
                index++
                bytes[position] = current.toByte()
                if (position == lastIndex) {
                    // Masking each byte with 0xff turns byte values above 127 into chars 128..255
                    // rather than negative codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                current += table!![index]
            }
        }

    /**
     * decodeMemberName reads nameTable by index and decodeTable reads charTable by index, so
     * offsets passed in must stay within their sizes.
     */
    private val nameTable = byteArrayOf()
    private val charTable = charArrayOf()
    /**
     * The two-argument decodeString passes CIPHER_SEED to each per-char step. Xored with the same
     * fixed mask as stringKey, it also seeds CipherCursor.decode.
     */
    private const val CIPHER_SEED = -374804419823595596L

    /** Looks a static method up once, caches it under [key] and calls it with [args]. */
    private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
      // Checks the cache first and runs lookup only on a miss. A failed lookup stores nothing, so
      // the next call retries it.
      try {
        val methods = ReflectionCache.methods
        var method = methods[key]
        if (method == null) {
          method = lookup()
          methods[key] = method
        }
        return (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        // Unwraps the invocation wrapper so the caller sees the invoked method's own exception.
        throw e.cause ?: e
      }
    }

    /**
     * Returns the decoded text directly instead of through an out array. It follows the same steps
     * as the three-argument decodeString, with CipherCursor as the cursor and CIPHER_SEED as the
     * key. The loop has no increment, so it moves on only if the call at key 27327316 changes
     * cursor.position.
     */
    private fun decodeString(input: String?, seedOffset: Int): String {
      val chars = CipherCursor.decode(CIPHER_SEED xor 0x9e339bfded3e5b77uL.toLong(), input?.toCharArray(), seedOffset)
      val cursor = CipherCursor()
      cursor.position = 4
      while (true) {
        val index = cursor.position
        if (index >= chars.size) {
          return String(chars, 4, chars.size - 4)
        }
        cursor.offset = index - 4
        val mixed = (chars[index].code xor chars[index % 4].code).toLong()
        val step = (index - 4).toLong()
        chars[index] = invokeCached(1091062713, arrayOf(mixed, step, CIPHER_SEED)) {
          val type = ReflectionCache.loadClass(
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 3162,
            (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
            37 - (ViewConfiguration.getFadingEdgeLength() shr 16),
          ) as Class<*>
          // decodeMemberName(0, 0, 0x28) yields a one-char name, because a first argument of 0
          // gives size 1.
          type.getMethod(decodeMemberName(0, 0, 0x28), Long::class.java, Long::class.java, Long::class.java)
        } as Char
        invokeCached(27327316, arrayOf(cursor, cursor)) {
          val minVolume = AudioTrack.getMinVolume()
          val type = ReflectionCache.loadClass(
            3354 - Color.red(0),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
            (ViewConfiguration.getTouchSlop() shr 8) + 54,
          ) as Class<*>
          type.getMethod("", Any::class.java, Any::class.java)
        }
      }
    }

    /**
     * Rebuilds a string from charTable using the four ints in table: start, length, shift and
     * rotation. It maps every charTable entry through a cached call and copies length chars from
     * start. When input is given, it chains each char with the previous output through one of two
     * calls, chosen by the matching input byte. It then rotates, optionally reverses, and finally
     * subtracts shift from every char.
     */
    private fun decodeTable(input: String?, table: IntArray, reverse: Boolean): String {
      val bytes = input?.toByteArray(charset(""))
      val cursor = Geolocation()
      val start = table[0]
      val length = table[1]
      val shift = table[2]
      val rotation = table[3]
      val source = CharArray(charTable.size)
      for (i in charTable.indices) {
        source[i] = invokeCached(-741071399, arrayOf(charTable[i].code)) {
          val type = ReflectionCache.loadClass(
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1846,
            (1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
            47 - SystemClock.elapsedRealtime().compareTo(0L),
          ) as Class<*>
          type.getMethod(decodeMemberName(0, 0, 0), Int::class.java)
        } as Char
      }
      var chars = CharArray(length)
      // start + length must lie within charTable's size, or arraycopy throws
      // IndexOutOfBoundsException.
      System.arraycopy(source, start, chars, 0, length)
      // A null input skips this chaining stage. Otherwise the input must have at least length
      // bytes, since bytes[index] is read for every index.
      if (bytes != null) {
        val mixed = CharArray(length)
        cursor.index = 0
        // previous starts at code 0 and then carries each newly produced char, so every output
        // depends on the one before it.
        var previous = '\u0000'
        while (cursor.index < length) {
          val index = cursor.index
          if (bytes[index].toInt() == 1) {
            // A byte value of 1 chooses the call at key -1630594109; any other value chooses the
            // one at 637854715.
            mixed[index] = invokeCached(-1630594109, arrayOf(chars[index].code, previous.code)) {
              val type = ReflectionCache.loadClass(
                654 - TextUtils.indexOf("", "", 0, 0),
                (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                58 - TextUtils.getCapsMode("", 0, 0),
              ) as Class<*>
              type.getMethod(decodeMemberName(0, 0, 2), Int::class.java, Int::class.java)
            } as Char
          } else {
            mixed[index] = invokeCached(637854715, arrayOf(chars[index].code, previous.code)) {
              val type = ReflectionCache.loadClass(
                Process.getGidForName("") + 1930,
                (53091 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                TextUtils.indexOf("", '0', 0) + 41,
              ) as Class<*>
              type.getMethod(decodeMemberName(0, 0, 0x38), Int::class.java, Int::class.java)
            } as Char
          }
          previous = mixed[cursor.index]
          // The loop has no increment, so it moves on only if this call changes cursor.index.
          invokeCached(-1724945334, arrayOf(cursor, cursor)) {
            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val type = ReflectionCache.loadClass(
              1969 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
              ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
              ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 35,
            ) as Class<*>
            type.getMethod(decodeMemberName(0, 0, 3), Any::class.java, Any::class.java)
          }
        }
        chars = mixed
      }
      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        // Moves the first rotation chars to the end; for example, length 5 with rotation 2 turns
        // abcde into cdeab. rotation must not exceed length, or split goes negative and arraycopy
        // throws.
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
      }
      if (reverse) {
        val reversed = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
          // Reads from the end, so index 0 receives the last char.
          reversed[cursor.index] = chars[length - cursor.index - 1]
          cursor.index++
        }
        chars = reversed
      }
      // A zero or negative shift leaves the chars unchanged. Otherwise each code drops by shift,
      // and codes that fall below zero wrap through toChar into the high char range.
      if (shift > 0) {
        cursor.index = 0
        while (cursor.index < length) {
          chars[cursor.index] = (chars[cursor.index].code - shift).toChar()
          cursor.index++
        }
      }
      return String(chars)
    }

    /**
     * Builds a byte string whose first byte is third + 66; each further byte adds a nameTable
     * entry, starting at index 4 - second * 2. size is 1 - first * 4, so a first of 0, as in every
     * call here, gives one byte and no table read, while a positive first makes size negative and
     * ByteArray throws.
     */
    private fun decodeMemberName(first: Int, second: Int, third: Int): String {
      var value = third + 66
      val size = 1 - first * 4
      var position = 4 - second * 2
      val bytes = ByteArray(size)
      var index = 0
      while (true) {
        val next = index + 1
        bytes[index] = value.toByte()
        if (next == size) {
          break
        }
        value += nameTable[position]
        position++
        index = next
      }
      // Each byte becomes one char with a zero high byte
      return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
    }
    }
}

/**
 * Attribute values of a capture. The labels of [toString] and the keys of [toMap]
 * are decoded at runtime.
 */
