/*
 * Holds capture data in one of two forms, either an attribution tag with a theme or ten nullable
 * strings, and exposes it through a two-entry map, getters, field-wise equality and hashing, and a
 * text form. Map keys and text segments are rebuilt at each call by the companion's decode,
 * decodeScrambled and decodePairs routines. Those routines resolve helper methods by reflection
 * and keep them in ReflectionCache.methodCache under fixed Int keys, so only the first call pays
 * for the lookup. Two getters route through dispatch, which chooses a field from the sum of two
 * numbers. Most methods also step companion counters modulo 128, and this state is shared by every
 * instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import android.graphics.drawable.Drawable
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ClassResolver

/**
 * The private no-argument constructor leaves every field null; each public constructor delegates
 * to it and then fills one of two disjoint groups, so an instance never has both the tag/theme
 * pair and the ten strings set.
 */
class CaptureInfo private constructor() {
    private var attributionTag: AttributionTagInfo? = null
    private var theme: ThemeInfo? = null
    private var sessionId: String? = null
    private var userClosed: String? = null
    private var faceInference: String? = null
    private var listener: String? = null
    private var errorCode: String? = null
    private var start: String? = null
    private var startDefault: String? = null
    private var permissionsResult: String? = null
    private var askPermission: String? = null
    private var cameraBase: String? = null

    /**
     * Only attributionTag and theme are set here, so every string getter returns null, and
     * toString prints null for each field, while toMap is the only method that reads these two
     * values.
     */
    constructor(attributionTag: AttributionTagInfo?, theme: ThemeInfo?) : this() {
        this.attributionTag = attributionTag
        this.theme = theme
    }

    /**
     * Sets the ten strings in parameter order; attributionTag and theme stay null, so toMap on
     * such an instance pairs both decoded keys with null values.
     */
    constructor(sessionId: String?, userClosed: String?, faceInference: String?, listener: String?, errorCode: String?, start: String?, startDefault: String?, permissionsResult: String?, askPermission: String?, cameraBase: String?) : this() {
        this.sessionId = sessionId
        this.userClosed = userClosed
        this.faceInference = faceInference
        this.listener = listener
        this.errorCode = errorCode
        this.start = start
        this.startDefault = startDefault
        this.permissionsResult = permissionsResult
        this.askPermission = askPermission
        this.cameraBase = cameraBase
    }

    /**
     * Builds a map of two pairs: a decoded key with attributionTag's own map, then a second
     * decoded key with theme's map, using null for whichever source is absent. The keys are
     * decoded afresh on every call, and nothing here caches them.
     */
    fun toMap(): Map<String, Any?> {
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // The five decode arguments are derived from a constant plus the sign (-1, 0 or 1) of a
        // library result, so each argument is computed at run time from a fixed base.
        val firstSeed = -1820166698 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val firstXorKey = (TextUtils.indexOf("", "", 0, 0) - 78).toByte()
        val firstOffset = TextUtils.indexOf("", "", 0) + 1252861258
        // PointF.length(0, 0) is the length of a zero vector, 0.0, so the sign expression is 0 and
        // firstShift is 0.
        val pointLength = PointF.length(0.0f, 0.0f)
        val firstShift = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toShort()
        val firstLengthSeed = KeyEvent.normalizeMetaState(0) - 72
        // decode reports through this one-slot array; the cast on the next line relies on decode
        // always storing a String in slot 0, which it does as its final step. intern() returns the
        // pooled instance for equal text.
        val firstKeyHolder = arrayOfNulls<Any>(1)
        decode(firstSeed, firstXorKey, firstOffset, firstShift, firstLengthSeed, firstKeyHolder)
        val firstKey = (firstKeyHolder[0] as String).intern()
        var themeMap: Map<String, Any?>? = null
        val tagMap: Map<String, Any?>?
        if (attributionTag == null) {
            tagMap = null
        } else {
            // guardState and guardCounter live in the companion, so this arithmetic depends on
            // every earlier toMap call in the process, not just on this instance.
            val counter = guardState + 5
            guardCounter = counter % 128
            if (counter % 2 != 0) {
                attributionTag!!.toMap()
                throw NullPointerException()
            }
            tagMap = attributionTag!!.toMap()
        }
        val first = firstKey to tagMap

        val uptimeMillis = SystemClock.uptimeMillis()
        // The second key is decoded the same way as the first, with a different set of
        // run-time-derived arguments; uptime, thread id and AudioTrack's maximum volume feed the
        // seed, xor key and offset.
        val secondSeed = -1820166699 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val secondXorKey = (-93 - (android.os.Process.myTid() shr 22)).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        val secondOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1252861260
        val secondShift = View.resolveSize(0, 0).toShort()
        val secondPointLength = PointF.length(0.0f, 0.0f)
        val secondLengthSeed = (if (secondPointLength > 0.0f) 1 else if (secondPointLength == 0.0f) 0 else -1) - 70
        val secondKeyHolder = arrayOfNulls<Any>(1)
        decode(secondSeed, secondXorKey, secondOffset, secondShift, secondLengthSeed, secondKeyHolder)
        val secondKey = (secondKeyHolder[0] as String).intern()
        // Mirrors the attributionTag branch for theme; themeMap was declared with a null default,
        // so the else branch only steps the counters and leaves it null.
        if (theme != null) {
            val counter = guardCounter + 5
            guardState = counter % 128
            if (counter % 2 == 0) {
                theme!!.toMap()
                throw NullPointerException()
            }
            themeMap = theme!!.toMap()
        } else {
            val counter = guardCounter + 107
            guardState = counter % 128
        }
        // mapOf keeps insertion order; if both decoded keys were equal, the second pair would
        // replace the first and the map would hold one entry.
        val second = secondKey to themeMap
        return mapOf(first, second)
    }

    /**
     * dispatch selects on first + second; here 2017374021 + (-2017374020) = 1, so it takes the
     * readFaceInference branch. The identity hash has no effect on that choice.
     */
    fun getFaceInference(): String? {
        return dispatch(arrayOf<Any?>(this), 2017374021, -2017374020, System.identityHashCode(this)) as String?
    }

    /**
     * Both writes to flowCounterA derive from the same snapshot of flowCounterB, so only the
     * second survives; for example, with flowCounterB at 1 the method leaves flowCounterA at (1 +
     * 101) % 128 = 102.
     */
    fun getStartDefault(): String? {
        val counter = flowCounterB
        flowCounterA = (counter + 55) % 128
        val value = startDefault
        flowCounterA = (counter + 101) % 128
        return value
    }

    /**
     * The field is read before flowCounterB is updated, and the parity of flowCounterA + 17
     * decides the exit path.
     */
    fun getAskPermission(): String? {
        val counter = flowCounterA
        flowCounterB = (counter + 37) % 128
        val value = askPermission
        val check = counter + 17
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }


    /**
     * flowCounterB receives (flowCounterA + 27) % 128 and flowCounterA then receives that value
     * plus 35, modulo 128, so one call moves both shared counters.
     */
    fun getStart(): String? {
        val step = flowCounterA + 27
        val next = step % 128
        flowCounterB = next
        val value = start
        val check = next + 35
        flowCounterA = check % 128
        if (check % 2 == 0) {
            return value
        }
        val quotient = 50 / 0
        return value
    }

    /**
     * Only flowCounterB is written, from flowCounterA + 113, and the parity of that same sum
     * decides the exit path.
     */
    fun getListener(): String? {
        val check = flowCounterA + 113
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return listener
        }
        throw NullPointerException()
    }

    /**
     * Steps flowCounterA from flowCounterB, reads userClosed, then steps flowCounterB from the new
     * flowCounterA, so the two counters advance in a fixed order.
     */
    fun getUserClosed(): String? {
        val step = flowCounterB + 11
        val next = step % 128
        flowCounterA = next
        val value = userClosed
        val check = next + 93
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Same pattern as getListener with an increment of 29: flowCounterB takes the new value and
     * its parity decides the exit path.
     */
    fun getCameraBase(): String? {
        val check = flowCounterA + 29
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return cameraBase
        }
        throw NullPointerException()
    }

    /**
     * flowCounterB is written twice from one snapshot of flowCounterA, so only (flowCounterA +
     * 117) % 128 remains; with flowCounterA at 0 it ends at 117.
     */
    fun getPermissionsResult(): String? {
        val counter = flowCounterA
        flowCounterB = (counter + 87) % 128
        val value = permissionsResult
        flowCounterB = (counter + 117) % 128
        return value
    }


    /**
     * Here first + second = 2037390071 + (-2037390071) = 0, which is not 1, so dispatch returns
     * sessionId directly instead of calling readFaceInference.
     */
    fun getSessionId(): String? {
        return dispatch(arrayOf<Any?>(this), 2037390071, -2037390071, System.identityHashCode(this)) as String?
    }

    /**
     * The parity of flowCounterA + 55 decides the exit path, and flowCounterB keeps that sum
     * modulo 128.
     */
    fun getErrorCode(): String? {
        val check = flowCounterA + 55
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return errorCode
        }
        throw NullPointerException()
    }

    /**
     * Compares only the ten string fields; attributionTag and theme are never read, so two
     * instances built from different tags and themes compare by their strings alone, which are all
     * null. The counter updates along the way do not change which fields are compared.
     */
    override fun equals(other: Any?): Boolean {
        var step = flowCounterB
        var next = (step + 1) % 128
        flowCounterA = next
        // The identity check returns before the type test, so comparing an instance with itself
        // never reads a field.
        if (this === other) {
            step += 51
            flowCounterA = step % 128
            return true
        }
        // The `is` test also rejects null; because CaptureInfo is final, other can only be this
        // exact class past this point, and Kotlin smart-casts it for the field reads below.
        if (other !is CaptureInfo) {
            next += 97
            flowCounterB = next % 128
            return false
        }
        // The comparisons run in declaration order, starting with sessionId, and the first
        // mismatch ends the method; == on String? is null-aware, so two nulls count as equal.
        if (sessionId == other.sessionId) {
            if (userClosed != other.userClosed) {
                return false
            }
            if (faceInference != other.faceInference) {
                return false
            }
            if (listener != other.listener) {
                val check = flowCounterB + 101
                flowCounterA = check % 128
                return check % 2 != 0
            }
            if (errorCode != other.errorCode) {
                val check = flowCounterB + 77
                flowCounterA = check % 128
                return false
            }
            if (start != other.start) {
                return false
            }
            if (startDefault != other.startDefault) {
                return false
            }
            if (permissionsResult != other.permissionsResult) {
                return false
            }
            if (askPermission != other.askPermission) {
                val check = flowCounterB + 113
                flowCounterA = check % 128
                return check % 2 != 0
            }
            if (cameraBase != other.cameraBase) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Folds the ten string hashes into one Int by the multiply-by-31 scheme, using 0 for a null
     * field. As in equals, attributionTag and theme are left out, which keeps the hash consistent
     * with equals for those two fields.
     */
    override fun hashCode(): Int {
        var cameraBaseHash = 0
        val sessionHash: Int
        if (sessionId == null) {
            val step = flowCounterA + 59
            flowCounterB = step % 128
            sessionHash = 0
        } else {
            sessionHash = sessionId.hashCode()
        }
        val userClosedHash: Int
        if (userClosed == null) {
            val step = flowCounterA + 83
            flowCounterB = step % 128
            userClosedHash = 0
        } else {
            userClosedHash = userClosed.hashCode()
        }
        // Worked example: a sessionId hash of 2 and a null userClosed give (2 * 31 + 0) * 31 =
        // 1922 at this point. Int arithmetic wraps on overflow, which is expected for a hash.
        var result = (sessionHash * 31 + userClosedHash) * 31
        result = (result + (faceInference?.hashCode() ?: 0)) * 31
        result = (result + (listener?.hashCode() ?: 0)) * 31
        val errorHash: Int
        if (errorCode == null) {
            val step = flowCounterB + 91
            flowCounterA = step % 128
            errorHash = 0
        } else {
            errorHash = errorCode.hashCode()
        }
        result = (result + errorHash) * 31
        result = (result + (start?.hashCode() ?: 0)) * 31
        result = (result + (startDefault?.hashCode() ?: 0)) * 31
        result = (result + (permissionsResult?.hashCode() ?: 0)) * 31
        val askHash: Int
        if (askPermission != null) {
            askHash = askPermission.hashCode()
        } else {
            val step = flowCounterB + 19
            flowCounterA = step % 128
            askHash = 0
        }
        // After this step every field except cameraBase has been multiplied by 31 at least once;
        // sessionId ends up scaled by 31 to the ninth power.
        result = (result + askHash) * 31
        // cameraBase is added last without another multiplication, so when all other fields are
        // null and cameraBase is set, the result equals cameraBase.hashCode().
        if (cameraBase == null) {
            val step = flowCounterA + 111
            flowCounterB = step % 128
            if (step % 2 == 0) {
                cameraBaseHash = 1
            }
        } else {
            cameraBaseHash = cameraBase.hashCode()
        }
        return result + cameraBaseHash
    }

    /**
     * Interleaves ten decoded text segments with the ten string fields in declaration order;
     * Kotlin's String plus renders a null field as "null". All segments are decoded again on every
     * call.
     */
    override fun toString(): String {
        val out1 = arrayOfNulls<Any>(1)
        decodeScrambled("", intArrayOf(), false, out1)
        val segment1 = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decodeScrambled("", intArrayOf(), false, out2)
        val segment2 = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        // Color.red(0) extracts the red channel of 0, which is 0, so this segment's decoded length
        // is 9; the byte argument becomes the offset that decodePairs subtracts from unpaired
        // characters.
        decodePairs("", (92 - TextUtils.lastIndexOf("", '0', 0)).toByte(), Color.red(0) + 9, out3)
        val segment3 = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        // Color.green(0) and View.combineMeasuredStates(0, 0) both give 0, so this call uses an
        // offset byte of 98 and a length of 5.
        decodePairs("", (Color.green(0) + 98).toByte(), View.combineMeasuredStates(0, 0) + 5, out4)
        val segment4 = (out4[0] as String).intern()
        val out5 = arrayOfNulls<Any>(1)
        decodePairs(
            "",
            (92 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 6,
            out5
        )
        val segment5 = (out5[0] as String).intern()
        val out6 = arrayOfNulls<Any>(1)
        decodePairs(
            "",
            (14 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
            5 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            out6
        )
        val segment6 = (out6[0] as String).intern()
        val out7 = arrayOfNulls<Any>(1)
        decodePairs(
            "",
            (7 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(),
            TextUtils.indexOf("", "", 0) + 14,
            out7
        )
        val segment7 = (out7[0] as String).intern()
        val out8 = arrayOfNulls<Any>(1)
        decodeScrambled("", intArrayOf(), false, out8)
        val segment8 = (out8[0] as String).intern()
        val out9 = arrayOfNulls<Any>(1)
        decodeScrambled("", intArrayOf(), false, out9)
        val segment9 = (out9[0] as String).intern()
        val out10 = arrayOfNulls<Any>(1)
        decodeScrambled("", intArrayOf(), false, out10)
        // The order here fixes the text layout: segment N always precedes field N, and a final
        // empty string closes the chain after cameraBase.
        val result = segment1 + sessionId + segment2 + userClosed + segment3 + faceInference + segment4 +
            listener + segment5 + errorCode + segment6 + start + segment7 + startDefault + segment8 +
            permissionsResult + segment9 + askPermission + (out10[0] as String).intern() + cameraBase + ""
        val check = flowCounterA + 115
        flowCounterB = check % 128
        if (check % 2 != 0) {
            return result
        }
        val quotient = 51 / 0
        return result
    }

    /**
     * Everything below is shared by all instances: the decoding tables and keys, the reflective
     * helpers, and the counters that the accessors and decoders step.
     */
    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        /**
         * decode falls back to this short array when encodedBytes is null, using the same xor
         * constant for each element.
         */
        private var encodedShorts: ShortArray? = null

        // Counters stepped by the opaque branches below
        private var decodeCounter = 0
        private var decodeState = 1
        /**
         * Used only by toMap, which alternates writes between these two fields.
         */
        private var guardCounter = 0
        private var guardState = 1

        /**
         * indexKey, charKey and methodKey are passed to the reflective helpers or mixed into table
         * indexes. Wherever a key is widened to Long, xored with the 64-bit constant and narrowed
         * with toInt, only the constant's low 32 bits affect the result.
         */
        private var indexKey = 206133336
        private var charKey = -1189379422
        private var methodKey = -714733442
        private var encodedBytes: ByteArray? = byteArrayOf()

        /**
         * Companion initializers and init blocks run in textual order, so this block must stay
         * below the fields it sets; a later initializer such as `= null` would overwrite what
         * initTables stored.
         */
        init {
            initTables()
        }

        // Rebuilds an encoded string and stores it in out[0]
        private fun decode(seed: Int, xorKey: Byte, offset: Int, shift: Short, lengthSeed: Int, out: Array<Any?>) {
            val state = DecoderState()
            val builder = StringBuilder()
            val currentCharKey = charKey
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = currentCharKey
                args[0] = lengthSeed
                // Reflective lookup pattern used throughout: try the cached Method under a fixed
                // Int key, and on a miss resolve the owner class through
                // ReflectionCache.resolveClass, build the method name with decodeName, look it up
                // by parameter types and cache it. invoke with a null receiver requires the
                // resolved method to be static.
                val cache = ReflectionCache.methodCache
                var method = cache[-1125839853]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        ExpandableListView.getPackedPositionType(0L) + 778,
                        View.MeasureSpec.getSize(0).toChar(),
                        66 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val nameByte: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                    cache[-1125839853] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in an
                // InvocationTargetException, so the cause is rethrown to surface the original
                // error. Lookup failures such as a missing method have no cause and are rethrown
                // as they are.
                throw e.cause ?: e
            }
            val tableFlag: Int
            // A length of -1 from the helper selects the alternate path that derives the length
            // from encodedBytes or encodedShorts; any other value is used directly.
            if (length == -1) {
                val counter = decodeCounter + 13
                decodeState = counter % 128
                tableFlag = if (counter % 2 != 0) 1 else 0
            } else {
                tableFlag = 0
            }
            if (tableFlag != 0) {
                // Each element of encodedBytes is mapped through a one-argument reflective helper
                // into a new array; only the local bytes is replaced, and the field keeps its
                // contents.
                var bytes = encodedBytes
                if (bytes != null) {
                    val counter = decodeCounter + 27
                    decodeState = counter % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        val decodedByte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[1596591555]
                            if (method == null) {
                                val classId = TextUtils.lastIndexOf("", '0') + 1930
                                val maxVolume = AudioTrack.getMaxVolume()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val owner = ReflectionCache.resolveClass(
                                    classId,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 53090).toChar(),
                                    41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(55, zero, (zero - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java)
                                cache[1596591555] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                    }
                    bytes = decoded
                }
                // The counter parity picks one of two formulas for the length, and both index
                // encodedBytes at the position returned by the same reflective index helper that
                // computed the length earlier.
                if (bytes != null) {
                    val counter = decodeState + 3
                    decodeCounter = counter % 128
                    val result: Int
                    if (counter % 2 != 0) {
                        val table = encodedBytes
                        val currentIndexKey = indexKey
                        val tableIndex = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = currentIndexKey
                            args[0] = offset
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val classId = 778 - Color.red(0)
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = ReflectionCache.resolveClass(
                                    classId,
                                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                                    66 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                ) as Class<*>
                                val nameByte: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                                cache[-1125839853] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result = (table!![tableIndex] / 5587536298087514862L).toInt().toByte() -
                            (charKey + 5587536298087514862L).toInt()
                    } else {
                        val table = encodedBytes
                        val currentIndexKey = indexKey
                        val tableIndex = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = currentIndexKey
                            args[0] = offset
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1125839853]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    778 - (android.os.Process.myPid() shr 22),
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 66
                                ) as Class<*>
                                val nameByte: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeName(nameByte.toInt(), nameByte, (nameByte - 1).toByte().toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java, Int::class.java)
                                cache[-1125839853] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result = (table!![tableIndex].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte() +
                            (charKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                    }
                    length = result.toByte().toInt()
                } else {
                    // Short-table variant: the index is offset plus indexKey xored with the
                    // constant's low bits, and the stored short is xored, truncated, shifted by
                    // the xored charKey and truncated again to a signed short.
                    length = ((encodedShorts!![offset + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()].toLong()
                        xor 0x4d8aeaa8b91b82eeL).toInt().toShort() +
                        (charKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all character generation, so out[0] receives an empty
            // string.
            if (length > 0) {
                // The read position starts at the far end of the slice, offset + length - 2 plus
                // the xored indexKey, moved one further on the table path, because the loop below
                // walks the source backwards.
                val startIndex = offset + length - 2 + (indexKey.toLong() xor 0x4d8aeaa8b91b82eeL).toInt()
                val extra: Int
                if (tableFlag != 0) {
                    extra = 1
                } else {
                    val counter = decodeCounter + 3
                    decodeState = counter % 128
                    extra = 0
                }
                state.index = startIndex + extra
                val currentMethodKey = methodKey
                // The first character comes from a four-argument helper that receives the shared
                // state, the seed, methodKey and the builder; the code then reads state.current,
                // so the helper must set it and return the builder.
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = currentMethodKey
                    args[1] = seed
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[1493736226]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            AndroidCharacter.getMirror('0').code + 985,
                            (ImageFormat.getBitsPerPixel(0) + 35044).toChar(),
                            59 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val nameByte = (decodeTable!![1] + 1).toByte()
                        val zero: Byte = 0
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(nameByte.toInt(), zero, (zero - 1).toByte().toInt(), nameHolder)
                        method = owner.getMethod(
                            nameHolder[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        cache[1493736226] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                // state.previous carries the last output character forward; every later character
                // is computed relative to it.
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                    }
                    val counter = decodeState + 11
                    decodeCounter = counter % 128
                    bytes = decoded
                }
                var position: Int
                val useBytes: Int
                // useBytes records which source the loop reads: encodedBytes when present,
                // otherwise encodedShorts; both start at position 1 because the first character
                // already came from the helper.
                if (bytes != null) {
                    position = 1
                    useBytes = 1
                } else {
                    position = 1
                    useBytes = 0
                }
                // Produces characters 1 through length - 1, reading the source at a falling index.
                // Example with made-up values: previous 65, element 3, shift 0 and xorKey 0 give
                // 65 + (3 xor 0) = 68. The value plus shift is truncated to the element width
                // before the xor.
                while (true) {
                    state.position = position
                    if (state.position >= length) {
                        break
                    }
                    val counter = decodeState + 33
                    decodeCounter = counter % 128
                    if (useBytes != 0) {
                        val value = (encodedBytes!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toByte()
                        state.current = state.previous + ((value + shift).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor 0x4d8aeaa8b91b82eeL).toInt().toShort()
                        state.current = state.previous + ((value + shift).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.position + 1
                }
            }
            // The builder holds length characters when length was positive and is empty otherwise.
            out[0] = builder.toString()
        }

        // Builds a reflective method name from decodeTable and stores it in out[0]
        private fun decodeName(base: Int, count: Byte, offset: Int, out: Array<Any?>) {
            var tableIndex = offset + 4
            val table = decodeTable
            val size = count * 3 + 1
            var value = 120 - base
            val result = ByteArray(size)
            var position: Int
            // A null table adds size to the starting value; when size is above 1 the later table
            // read would then fail with a NullPointerException from the `!!`.
            if (table == null) {
                value += size
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                tableIndex++
                if (next == size) {
                    // ISO-8859-1 maps each byte to the character with the same code, which is why
                    // this charset is used for the name bytes.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![tableIndex]
                position = next
            }
        }

        @JvmStatic
        fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 228
        }

        private var keyBytes: ByteArray? = null
        private var keyBase = 0

        /**
         * This block follows the keyBytes and keyBase declarations, so their null and 0
         * initializers have already run when initKeys replaces them.
         */
        init {
            initKeys()
        }

        // Counters that only steer branching inside the decoders and accessors.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var flowCounterA = 0
        private var flowCounterB = 1
        /**
         * charTable is the source for decodeScrambled; pairTable and pairKey are the table and key
         * source for decodePairs.
         */
        private var charTable: CharArray? = charArrayOf()
        private var pairTable: CharArray? = charArrayOf()
        private var pairKey = '\u68ce'

        // Rebuilds a string from a slice of the character table, optionally reversed, rotated and shifted.
        private fun decodeScrambled(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            val bytes = if (text != null) (text as java.lang.String).getBytes("") else null
            val state = Geolocation()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Each table character is mapped through a one-argument reflective helper into a new
            // array, and later steps work on that copy.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ClassResolver.methodCache
                        var method = cache.get(-741071399)
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                1895 - AndroidCharacter.getMirror('0').code,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 46
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-741071399, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            // arraycopy throws IndexOutOfBoundsException when offset + length runs past the table,
            // so offset and length must describe a slice inside the table.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            // The transform is chained: each output character depends on the previous output, and
            // the byte at the same index picks one of two two-argument helpers, a byte of 1
            // choosing the first.
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    if (bytes[index].toInt() == 1) {
                        val c = chars[index]
                        decoded[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = c.code
                            val cache = ClassResolver.methodCache
                            var method = cache.get(-1630594109)
                            if (method == null) {
                                val classKey = Color.argb(0, 0, 0, 0) + 654
                                val classChar = TextUtils.indexOf("", "", 0, 0).toChar()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ClassResolver.resolveClass(
                                    classKey,
                                    classChar,
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 57
                                ) as Class<*>
                                val b = keyBytes!![3]
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, b, (b - 2).toByte(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1630594109, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = chars[index]
                        decoded[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = c.code
                            val cache = ClassResolver.methodCache
                            var method = cache.get(637854715)
                            if (method == null) {
                                val type = ClassResolver.resolveClass(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 1929,
                                    (53091 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 40
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x38, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(637854715, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // No index++ appears in this loop; the helper that receives state twice must
                    // advance state.index, or the loop would never reach length.
                    previous = decoded[state.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ClassResolver.methodCache
                        var method = cache.get(-1724945334)
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 1970,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                36 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 3, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1724945334, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Left rotation by rotation places. Example: length 5, rotation 2 gives split 3, so
            // "abcde" becomes "cdeab", with the first two characters moved to the end.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal writes reversed[i] from chars[length - i - 1]; for "cdeab" this gives
            // "baedc".
            if (reverse) {
                val step = decodeCounterB + 61
                decodeCounterA = step % 128
                val reversed: CharArray
                var index: Int
                if (step % 2 != 0) {
                    reversed = CharArray(length)
                    index = 1
                } else {
                    reversed = CharArray(length)
                    index = 0
                }
                while (true) {
                    state.index = index
                    index = state.index
                    if (index >= length) {
                        chars = reversed
                        break
                    }
                    val check = decodeCounterA + 45
                    decodeCounterB = check % 128
                    if (check % 2 == 0) {
                        reversed[index] = chars[(length * index) ushr 0]
                        index += 0
                        continue
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
            }
            // Every character of the result is lowered by params[2], the same number as shift, and
            // no range check applies, so a code below the shift wraps around the 16-bit Char
            // range.
            if (shift > 0) {
                val step = decodeCounterA + 49
                val next = step % 128
                decodeCounterB = next
                state.index = 0
                decodeCounterA = (next + 87) % 128
                while (true) {
                    var index = state.index
                    if (index >= length) {
                        break
                    }
                    decodeCounterA = (decodeCounterB + 119) % 128
                    chars[index] = chars[index] - params[2]
                    index++
                    state.index = index
                }
            }
            // The string is built from the final array, after whichever of the rotate, reverse and
            // shift steps ran.
            out[0] = String(chars)
        }

        // Rebuilds a string by decoding character pairs against the pair table.
        private fun decodePairs(text: String?, offset: Byte, length: Int, out: Array<Any?>) {
            val chars = text?.toCharArray()
            val camera = ResultCamera()
            var table = pairTable
            // The pair table is first mapped character by character through the same one-argument
            // reflective helper that later maps pairKey.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var index = 0
                while (index < size) {
                    val check = decodeCounterA + 109
                    decodeCounterB = check % 128
                    if (check % 2 == 0) {
                        val c = table[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ClassResolver.methodCache
                            var method = cache.get(-852166558)
                            if (method == null) {
                                val classKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1425
                                val classChar = (41065 - Color.alpha(0)).toChar()
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ClassResolver.resolveClass(
                                    classKey,
                                    classChar,
                                    (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 55
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x20, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-852166558, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index += 0
                        continue
                    }
                    val c = table[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ClassResolver.methodCache
                        var method = cache.get(-852166558)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ClassResolver.resolveClass(
                                1425 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (41065 - (android.os.Process.myPid() shr 22)).toChar(),
                                54 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0x20, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-852166558, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                table = decoded
            }
            // The mapped pairKey gives key, the table's side length; an entry at row r and column
            // c is read at r * key + c.
            val keyChar = try {
                val args = arrayOf<Any?>(pairKey.code)
                val cache = ClassResolver.methodCache
                var method = cache.get(-852166558)
                if (method == null) {
                    val classKey = ImageFormat.getBitsPerPixel(0) + 1426
                    val friction = ViewConfiguration.getScrollFriction()
                    val type = ClassResolver.resolveClass(
                        classKey,
                        (41066 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 55
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x20, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-852166558, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val key = keyChar.code
            val decoded = CharArray(length)
            val pairEnd: Int
            // For an odd length the last character takes no part in pairing and is just lowered by
            // offset; pairing then stops at the even index pairEnd.
            if (length % 2 == 0) {
                pairEnd = length
            } else {
                pairEnd = length - 1
                decoded[pairEnd] = (chars!![pairEnd].code - offset).toChar()
            }
            // A length of 0 or 1 skips pairing entirely, leaving only the trailing-character step
            // and the final xor.
            if (pairEnd > 1) {
                camera.position = 0
                while (true) {
                    val index = camera.position
                    if (index >= pairEnd) {
                        break
                    }
                    val check = decodeCounterA + 3
                    decodeCounterB = check % 128
                    camera.firstChar = chars!![index]
                    camera.secondChar = if (check % 2 == 0) chars[index ushr 0] else chars[index + 1]
                    // When both characters of a pair are the same, they are each lowered by offset
                    // instead of being looked up in the table.
                    if (camera.firstChar != camera.secondChar) {
                        val cache = ClassResolver.methodCache
                        // This helper receives the camera object several times together with key,
                        // returns a column, and fills firstRow, secondRow, firstColumn and
                        // secondColumn on camera, which the branches below read.
                        val column = try {
                            val args = arrayOf<Any?>(
                                camera, camera, key, camera, camera, key, camera,
                                camera, key, camera, camera, key, camera
                            )
                            var method = cache.get(-1316062875)
                            if (method == null) {
                                val type = ClassResolver.resolveClass(
                                    KeyEvent.keyCodeFromString("") + 343,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 36
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = type.getMethod("", *types)
                                cache.put(-1316062875, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = camera.secondColumn
                        if (column != secondColumn) {
                            val firstRow = camera.firstRow
                            val secondRow = camera.secondRow
                            // Same row: each column moves one place left with wrap-around. With
                            // key 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2,
                            // both on the shared row.
                            if (firstRow == secondRow) {
                                decodeCounterB = (decodeCounterA + 25) % 128
                                camera.firstColumn = (camera.firstColumn + key - 1) % key
                                val first = camera.firstColumn
                                camera.secondColumn = (secondColumn + key - 1) % key
                                val second = camera.secondColumn
                                val position = camera.position
                                decoded[position] = table!![firstRow * key + first]
                                decoded[position + 1] = table[secondRow * key + second]
                            } else {
                                val second = secondRow * key + camera.firstColumn
                                val position = camera.position
                                decoded[position] = table!![firstRow * key + secondColumn]
                                decoded[position + 1] = table[second]
                            }
                        } else {
                            // Same column: a second helper returns the first output's table index,
                            // while the second is computed here from camera's secondRow and
                            // secondColumn.
                            decodeCounterA = (decodeCounterB + 31) % 128
                            val first = try {
                                val args = arrayOf<Any?>(
                                    camera, camera, key, key, camera, camera,
                                    key, key, camera, key, camera
                                )
                                var method = cache.get(-1139171801)
                                if (method == null) {
                                    val type = ClassResolver.resolveClass(
                                        711 - TextUtils.indexOf("", '0', 0, 0),
                                        (TextUtils.indexOf("", "", 0, 0) + 64743).toChar(),
                                        66 - TextUtils.getOffsetAfter("", 0)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0x23, 0, name)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = type.getMethod(name[0] as String, *types)
                                    cache.put(-1139171801, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val second = camera.secondRow * key + camera.secondColumn
                            val position = camera.position
                            decoded[position] = table!![first]
                            decoded[position + 1] = table[second]
                            decodeCounterA = (decodeCounterB + 7) % 128
                        }
                    } else {
                        decoded[index] = (camera.firstChar.code - offset).toChar()
                        decoded[index + 1] = (camera.secondChar.code - offset).toChar()
                    }
                    // position advances by two, so the loop reads pairs starting at 0, 2, 4 and so
                    // on up to pairEnd.
                    camera.position += 2
                }
            }
            // xor with 0x359a is its own inverse; for example 0x359b becomes 0x0001. It is applied
            // to every character, including the trailing one and the offset-lowered pairs.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        // The selector expression evaluates to first + second.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val notSecond = second.inv()
            val notHash = hash.inv()
            val notFirst = first.inv()
            val result: Any?
            if (first * -958 + second * -958 +
                ((notSecond or notHash).inv() or (notFirst or hash).inv() or (notHash or first).inv()) * 959 +
                (second or first).inv() * -959 +
                ((first or hash).inv() or ((notFirst or notHash).inv() or (notSecond or hash).inv())) * 959 != 1
            ) {
                // args[0] must be a CaptureInfo; the companion may read its private sessionId.
                // flowCounterA and flowCounterB are stepped around the read.
                val info = args[0] as CaptureInfo
                val step = flowCounterB + 1
                val next = step % 128
                flowCounterA = next
                result = info.sessionId
                flowCounterB = (next + 11) % 128
            } else {
                result = readFaceInference(args)
            }
            return result
        }

        /**
         * Returns the faceInference field of args[0], stepping flowCounterA from one snapshot of
         * flowCounterB so that only (flowCounterB + 25) % 128 remains.
         */
        private fun readFaceInference(args: Array<Any?>): Any? {
            val info = args[0] as CaptureInfo
            val counter = flowCounterB
            flowCounterA = (counter + 29) % 128
            val value = info.faceInference
            val check = counter + 25
            flowCounterA = check % 128
            if (check % 2 != 0) {
                val quotient = 36 / 0
                return value
            }
            return value
        }

        // Builds a reflective member name from the key bytes.
        private fun decodeName(sourceSeed: Byte, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
            val length = 1 - lengthSeed * 2
            var value = valueSeed + 66
            var source = 3 - sourceSeed * 4
            val bytes = keyBytes
            val result = ByteArray(length)
            var index = 0
            // With keyBytes null the first byte becomes source + length, and any length above 1
            // then fails on the `!!` read below.
            if (bytes == null) {
                value = source + length
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == length) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                source++
                value += bytes!![source]
                index = next
            }
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyBase = 221
        }
    }
}
