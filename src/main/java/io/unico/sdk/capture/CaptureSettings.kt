/*
 * Holds capture configuration in one of three shapes, one per secondary constructor: eleven camera
 * and permission values, a server enabled flag with properties, or the host context with a sandbox
 * flag and a certificate. Every constructor first runs the primary one. That one registers the
 * capture module with ServiceLocator and sets up lazy CaptureQuery and CaptureView holders, filled
 * by QueryFactory and ViewFactory, which isEnabled and setEnabled use. The getters, equals,
 * hashCode and toString read the eleven-value fields and step two shared counters, stateA and
 * stateB, whose parity at call time picks the branch taken, so results depend on the order of
 * earlier calls. toString labels come from decodeString and decodeChars, which look up their
 * helper methods by reflection and cache them.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The no-argument primary constructor is the one every other constructor delegates to, so each new
 * instance runs the init block below.
 */
class CaptureSettings() : CaptureModel {

    /**
     * Resolved at most once per instance, on the first query() call, by QueryFactory.invoke;
     * lazy() in its default mode runs the initializer once per holder.
     */
    private val queryHolder: Lazy<CaptureQuery>

    private val viewHolder: Lazy<CaptureView>

    init {
        // Runs for each instance, because each secondary constructor calls this(), so module
        // loading repeats on every construction.
        ServiceLocator.loadModules(listOf(CaptureModule()))
        // Passing the factory objects as lazy initializers defers the ServiceLocator lookups until
        // first use, which is after the module load on the line above.
        queryHolder = lazy(QueryFactory)
        viewHolder = lazy(ViewFactory)
    }

    private fun view(): CaptureView = viewHolder.value

    private fun query(): CaptureQuery = queryHolder.value

    /**
     * Reads through the resolved CaptureQuery, not through the _enabled field that the server
     * constructor sets.
     */
    fun isEnabled(): Boolean {
        return query().isEnabled()
    }

    fun setEnabled(enabled: Boolean) {
        // Writes go to the CaptureView while reads come from the CaptureQuery; this class keeps no
        // copy and does not touch _enabled here.
        view().setEnabled(enabled)
    }

    /**
     * The eleven lateinit fields below are set only by the eleven-argument constructor; reading
     * one on an instance built by another constructor raises UninitializedPropertyAccessException,
     * and hashCode and toString read all of them.
     */
    private lateinit var _userClosedCamera: String
    private lateinit var _secondaryText: String
    private lateinit var _closedCameraSession: String
    private lateinit var _auxiliaryText: String
    private lateinit var _changedTypeCameraFaceInference: String
    private lateinit var _permissionsResult: String
    private var _flagValue: Boolean = false
    private lateinit var _defaultAccess: String
    private lateinit var _activity: CaptureActivityInfo
    private var _permissionCode: Int = 0
    private lateinit var _orientationManager: OrientationConfig

    /**
     * Delegates to this() first, so module registration and the lazy holders exist before any
     * field is assigned.
     */
    constructor(
    userClosedCamera: String,
    secondaryText: String,
    closedCameraSession: String,
    auxiliaryText: String,
    changedTypeCameraFaceInference: String,
    permissionsResult: String,
    flagValue: Boolean,
    defaultAccess: String,
    activity: CaptureActivityInfo,
    permissionCode: Int,
    orientationManager: OrientationConfig
    ) : this() {
        _userClosedCamera = userClosedCamera
        _secondaryText = secondaryText
        _closedCameraSession = closedCameraSession
        _auxiliaryText = auxiliaryText
        _changedTypeCameraFaceInference = changedTypeCameraFaceInference
        _permissionsResult = permissionsResult
        _flagValue = flagValue
        _defaultAccess = defaultAccess
        _activity = activity
        _permissionCode = permissionCode
        _orientationManager = orientationManager
    }

    /**
     * Set only by the server-settings constructor; isEnabled does not consult it.
     */
    private var _enabled: Boolean = false
    private var _properties: Properties? = null

    /** The settings that the server's [CaptureSettingsResponse] gives. */
    constructor(enabled: Boolean, properties: Properties) : this() {
        _enabled = enabled
        _properties = properties
    }

    /** The named value of settings from the server. */
    class Properties(val value: String)

    /** The capture's feature flags. */
    class Flags {
        companion object {
            /** Face scans with empty scan data and liveness captures with no media are turned away; the guard has no off switch yet. */
            @JvmStatic
            fun isSessionGuardEnabled(): Boolean = true
        }
    }

    /**
     * Set only by the dependency constructor below; the other constructors leave them null or
     * false.
     */
    private var _context: Context? = null
    private var _isSandbox: Boolean = false
    private var _certificate: String? = null

    /** The settings that the capture dependencies register: the host's context, the sandbox flag and the certificate. */
    constructor(context: Context, isSandbox: Boolean, certificate: String) : this() {
        _context = context
        _isSandbox = isSandbox
        _certificate = certificate
    }

    /**
     * Returns _activity only when stateB is odd on entry, because counter + 83 is then even and
     * the selector is 73; for example stateB = 1 sets stateA to 80, then 84, and returns.
     */
    val activity: CaptureActivityInfo
        get() {
            val counter = stateB
            val i = counter + 79
            stateA = i % 128
            val result = _activity
            val i2 = counter + 83
            stateA = i2 % 128
            if ((if (i2 % 2 != 0) 24 else 73) != 73) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

    /**
     * Needs stateB odd so that i is even: with stateB = 1, i = 110, stateA becomes 110 and then (1
     * + 57) % 128 = 58 before _permissionCode is returned.
     */
    val permissionCode: Int
        get() {
            var counter = stateB
            val i = counter + 109
            stateA = i % 128
            if ((if (i % 2 != 0) 0 else 1) != 0) {
                val result = _permissionCode
                counter += 57
                stateA = counter % 128
                return result
            }
            throw NullPointerException()
        }

    /**
     * Needs stateA even, since i = stateA + 23 must be odd to pick 7; from stateA = 0, stateB
     * becomes 23 and stateA (23 + 55) % 128 = 78.
     */
    val changedTypeCameraFaceInference: String
        get() {
            val i = stateA + 23
            var counter = i % 128
            stateB = counter
            if ((if (i % 2 == 0) 72 else 7) == 7) {
                val result = _changedTypeCameraFaceInference
                counter += 55
                stateA = counter % 128
                return result
            }
            throw NullPointerException()
        }

    val userClosedCamera: String
        get() = dispatchStatic(arrayOf(this), -1345474751, 1345474752, System.identityHashCode(this)) as String

    val flagValue: Boolean
        get() = dispatchStatic(arrayOf(this), -1748621580, 1748621580, System.identityHashCode(this)) as Boolean

    /**
     * Returns when stateA is even, which makes i = stateA + 35 odd; for example stateA = 0 leaves
     * stateB = 35.
     */
    val closedCameraSession: String
        get() {
            val i = stateA + 35
            stateB = i % 128
            val result: String
            if ((if (i % 2 == 0) 1 else 0) != 0) {
                result = _closedCameraSession
                throw ArithmeticException("/ by zero")
            } else {
                result = _closedCameraSession
            }
            return result
        }

    val orientationManager: OrientationConfig
        get() {
            // Needs stateB odd: stateB = 1 gives stateA = 78, then i3 = 97 and stateB = 97, and
            // the odd i3 yields 0, which differs from 1, so the field is returned.
            val i = stateB + 77
            val counter = i % 128
            stateA = counter
            val result = _orientationManager
            val i3 = counter + 19
            stateB = i3 % 128
            if ((if (i3 % 2 == 0) 1 else 0) != 1) {
                return result
            }
            throw NullPointerException()
        }

    val defaultAccess: String
        get() {
            // Both writes go to stateB and only the second, (stateA + 59) % 128, survives; it must
            // be odd, which holds when stateA is even, so stateA = 0 leaves stateB = 59 and
            // returns.
            val counter = stateA
            val i = counter + 85
            stateB = i % 128
            val result = _defaultAccess
            val i2 = counter + 59
            stateB = i2 % 128
            if ((if (i2 % 2 == 0) 3 else 16) == 16) {
                return result
            }
            throw NullPointerException()
        }

    val permissionsResult: String
        get() {
            // Needs stateB odd so that i = stateB + 1 is even; stateB = 1 gives stateA = 2 and
            // returns the field.
            val i = stateB + 1
            stateA = i % 128
            if ((if (i % 2 != 0) 1 else 0) != 1) {
                return _permissionsResult
            }
            throw NullPointerException()
        }

    val auxiliaryText: String
        get() {
            // The one getter with no branch: it always returns _auxiliaryText, and stateA ends at
            // (stateB + 79) % 128 because the first write is overwritten.
            val counter = stateB
            val i = counter + 71
            stateA = i % 128
            val result = _auxiliaryText
            val i2 = counter + 79
            stateA = i2 % 128
            return result
        }

    val secondaryText: String
        get() {
            // Needs stateB odd: stateB = 1 gives stateA = 6, then i3 = 129 and stateB = 1 again,
            // and the odd i3 picks 1, so the field is returned.
            val i = stateB + 5
            val counter = i % 128
            stateA = counter
            val result = _secondaryText
            val i3 = counter + 123
            stateB = i3 % 128
            if ((if (i3 % 2 == 0) 0 else 1) != 0) {
                return result
            }
            throw NullPointerException()
        }

    /**
     * Folds the eleven constructor fields in declaration order with multiplier 31, letting Int
     * overflow wrap. The flag adds 1 when true and 0 when false, and Integer.hashCode returns
     * _permissionCode unchanged. _enabled, _properties and the context fields take no part, as in
     * equals.
     */
    override fun hashCode(): Int {
        val i = stateA + 69
        stateB = i % 128
        val partial = (((((_userClosedCamera.hashCode() * 31
                + _secondaryText.hashCode()) * 31 + _closedCameraSession.hashCode()) * 31
                + _auxiliaryText.hashCode()) * 31 + _changedTypeCameraFaceInference.hashCode()) * 31
                + _permissionsResult.hashCode()) * 31
        var flag = if (_flagValue) 1 else 0
        // Only steps the counters: flag is already 1 on this branch, so the value fed into the
        // hash does not change.
        if ((if (flag != 0) 57 else 23) == 57) {
            val i3 = stateB + 3
            stateA = i3 % 128
            flag = 1
        }
        return ((((partial + flag) * 31 + _defaultAccess.hashCode()) * 31 + _activity.hashCode()) * 31
                + Integer.hashCode(_permissionCode)) * 31 + _orientationManager.hashCode()
    }

    /**
     * Goes on only when stateB is odd, which makes i even and the selector 45. It then checks
     * identity and type, and compares the eleven constructor fields in declaration order, stopping
     * at the first that differs; the server and context fields are never compared.
     */
    override fun equals(other: Any?): Boolean {
        val i = stateB + 65
        stateA = i % 128
        if ((if (i % 2 != 0) 20 else 45) == 45) {
            val matched = true
            if (this === other) {
                return true
            }
            if (other !is CaptureSettings) {
                return false
            }
            // The 68/90 selector is just the inequality: an unequal _userClosedCamera gives 68,
            // skips this block and reaches the final return false.
            if ((if (_userClosedCamera != other._userClosedCamera) 68 else 90) != 68) {
                if (_secondaryText != other._secondaryText) {
                    val i1 = stateA + 7
                    stateB = i1 % 128
                    return if (i1 % 2 != 0) false else matched
                }
                if ((if (_closedCameraSession != other._closedCameraSession) 0 else 1) != 1) {
                    val i1 = stateB + 45
                    stateA = i1 % 128
                    return false
                }
                // Equal auxiliary texts give 0 and enter this block; unequal ones skip to the
                // counter step after it and return false.
                if ((if (_auxiliaryText != other._auxiliaryText) 1 else 0) != 1) {
                    if (_changedTypeCameraFaceInference != other._changedTypeCameraFaceInference) {
                        val i1 = stateB + 27
                        stateA = i1 % 128
                        return false
                    }
                    if (_permissionsResult != other._permissionsResult) {
                        return false
                    }
                    // The Boolean fields must match before the remaining four comparisons run.
                    if ((if (_flagValue != other._flagValue) 1 else 0) != 1) {
                        if (_defaultAccess != other._defaultAccess) {
                            return false
                        }
                        if (_activity != other._activity) {
                            return false
                        }
                        if (_permissionCode != other._permissionCode) {
                            val i1 = stateA + 65
                            stateB = i1 % 128
                            return false
                        }
                        // The last field decides: equal orientation managers map to 1 and the
                        // method returns true.
                        return (if (_orientationManager != other._orientationManager) 0 else 1) == 1
                    }
                    return false
                }
                val i1 = stateB + 31
                stateA = i1 % 128
            }
            return false
        }
        throw NullPointerException()
    }

    /**
     * Builds label and value pairs for the eleven constructor fields in declaration order. Each
     * label is decoded into a one-slot array by decodeString or decodeChars and then interned, and
     * each value goes through StringBuilder's default conversion. The decoder arguments come from
     * framework calls on fixed inputs, and stateA is set from stateB + 83 once the string is
     * built.
     */
    public override fun toString(): String {
        val sb = StringBuilder()
        val userClosedCameraLabel = arrayOfNulls<Any>(1)
        decodeString("", -ExpandableListView.getPackedPositionChild(0L), userClosedCameraLabel)
        sb.append((userClosedCameraLabel[0] as String).intern())
        sb.append(_userClosedCamera)
        val secondaryTextLabel = arrayOfNulls<Any>(1)
        decodeString("", -TextUtils.indexOf("", '0'), secondaryTextLabel)
        sb.append((secondaryTextLabel[0] as String).intern())
        sb.append(_secondaryText)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val closedCameraSessionLabel = arrayOfNulls<Any>(1)
        decodeChars(
            1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            Color.rgb(0, 0, 0) + 16777228,
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            closedCameraSessionLabel
        )
        sb.append((closedCameraSessionLabel[0] as String).intern())
        sb.append(_closedCameraSession)
        val auxiliaryTextLabel = arrayOfNulls<Any>(1)
        decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 1, auxiliaryTextLabel)
        sb.append((auxiliaryTextLabel[0] as String).intern())
        sb.append(_auxiliaryText)
        val changedTypeLabel = arrayOfNulls<Any>(1)
        decodeString("", 1 - TextUtils.getOffsetBefore("", 0), changedTypeLabel)
        sb.append((changedTypeLabel[0] as String).intern())
        sb.append(_changedTypeCameraFaceInference)
        val permissionsResultLabel = arrayOfNulls<Any>(1)
        decodeChars(
            12 - TextUtils.getTrimmedLength(""),
            5 - TextUtils.lastIndexOf("", '0', 0),
            (TextUtils.lastIndexOf("", '0', 0) + 33173).toChar(),
            permissionsResultLabel
        )
        sb.append((permissionsResultLabel[0] as String).intern())
        sb.append(_permissionsResult)
        val flagValueLabel = arrayOfNulls<Any>(1)
        decodeString("", Color.blue(0) + 1, flagValueLabel)
        sb.append((flagValueLabel[0] as String).intern())
        sb.append(_flagValue)
        val complexToFloat = TypedValue.complexToFloat(0)
        val defaultAccessStart = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 18
        val defaultAccessCount = Color.blue(0) + 8
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val defaultAccessLabel = arrayOfNulls<Any>(1)
        decodeChars(
            defaultAccessStart,
            defaultAccessCount,
            (23807 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
            defaultAccessLabel
        )
        sb.append((defaultAccessLabel[0] as String).intern())
        sb.append(_defaultAccess)
        val activityStart = ExpandableListView.getPackedPositionGroup(0L) + 26
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val activityLabel = arrayOfNulls<Any>(1)
        decodeChars(
            activityStart,
            12 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
            (9598 - TextUtils.indexOf("", '0', 0)).toChar(),
            activityLabel
        )
        sb.append((activityLabel[0] as String).intern())
        // _activity is appended through its own toString, so this part of the output follows
        // CaptureActivityInfo's format.
        sb.append(_activity.toString())
        val permissionCodeLabel = arrayOfNulls<Any>(1)
        decodeChars(
            36 - TextUtils.indexOf("", '0', 0, 0),
            TextUtils.indexOf("", '0', 0, 0) + 15,
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            permissionCodeLabel
        )
        sb.append((permissionCodeLabel[0] as String).intern())
        sb.append(_permissionCode)
        val orientationManagerLabel = arrayOfNulls<Any>(1)
        decodeString("", 1 - (ViewConfiguration.getJumpTapTimeout() shr 16), orientationManagerLabel)
        sb.append((orientationManagerLabel[0] as String).intern())
        sb.append(_orientationManager)
        sb.append("")
        val result = sb.toString()
        val i17 = stateB + 83
        stateA = i17 % 128
        return result
    }

    companion object {

        private var keyBase: Int = 0

        /**
         * The decoders' own pair of counters, stepped only by decodeString and decodeChars and
         * kept apart from stateA and stateB.
         */
        private var decodeStateA: Int = 0

        private var decodeStateB: Int = 0

        /**
         * Stepped by every getter, equals, hashCode and toString on any instance; both stay in
         * 0..127 because each write is a non-negative sum taken modulo 128.
         */
        private var stateA: Int = 0

        private var stateB: Int = 0

        /**
         * Mixed with a fixed constant to seed StringCipherState.decrypt, and passed unmixed to
         * each per-char helper call in decodeString.
         */
        private var seedLong: Long = 0

        /**
         * Read by decodeChars at index i plus the current position, so callers must keep i + count
         * within its size.
         */
        private var charTable: CharArray = charArrayOf()

        /**
         * Seed for the second reflective step that decodeChars applies to every table entry.
         */
        private var seedValueLong: Long = 0

        /**
         * Supplies the running-sum deltas for decodeKeyString, and decodeChars passes its length,
         * truncated to a byte, as i2; initKeys fills it.
         */
        private var xorKeyBytes: ByteArray? = null

        /**
         * Runs once when the class is first used; initKeys runs before the counters are set, so
         * xorKeyBytes exists before any decoder can run, and the counters start at 0 and 1, the
         * values the getter traces above assume.
         */
        init {
            initKeys()
            decodeStateA = 0
            decodeStateB = 1
            stateA = 0
            stateB = 1
            seedLong = 7329735456512818862L
            charTable = charArrayOf()
            seedValueLong = 6321092241952871140L
        }

        /**
         * Returns the field when stateA is even, because i = stateA + 125 is then odd; stateA = 0
         * leaves stateB = 125. The return type is Any so that dispatchStatic can hand back either
         * accessor's result.
         */
        private fun userClosedCameraOf(settings: CaptureSettings): Any {
            val i = stateA + 125
            stateB = i % 128
            val even = if (i % 2 == 0) 1 else 0
            val result: String = settings._userClosedCamera
            if (even != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        /**
         * Needs i3 odd, which holds when stateB is odd: stateB = 1 gives stateA = 112 and stateB =
         * (112 + 85) % 128 = 69. The Boolean is returned boxed as Any.
         */
        private fun flagValueOf(settings: CaptureSettings): Any {
            val i = stateB + 111
            val counter = i % 128
            stateA = counter
            val result = settings._flagValue
            val i3 = counter + 85
            stateB = i3 % 128
            if ((if (i3 % 2 == 0) 7 else 74) != 74) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        // Picks the accessor to run from the masked selector arguments.
        fun dispatchStatic(objArr: Array<Any?>, i: Int, i2: Int, i3: Int): Any {
            // objArr[0] must be a CaptureSettings, or this cast throws ClassCastException.
            val inst = objArr[0] as CaptureSettings
            val notI = i.inv()
            val notI3 = i3.inv()
            // The expression reduces to i + i2 whatever i3 is: ~i | (~i2 & i3) equals ~i plus (i &
            // i3 & ~i2), which cancels the other masked term. So a sum of 1 selects
            // userClosedCameraOf and any other sum selects flagValueOf, for example -1345474751 +
            // 1345474752 = 1. Int overflow does not change this, since the identity holds under
            // wrapping.
            return if (i * 784 + i2 * -782 + i2.inv() * -783 + (notI or notI3 or i2).inv() * -783
                + (notI or (i2 or notI3).inv()) * 783 != 1
            ) flagValueOf(inst) else userClosedCameraOf(inst)
        }

        // Decrypts an encoded literal; the first four decrypted chars are a header and are dropped.
        private fun decodeString(str: String?, i: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (str != null) {
                val i1 = decodeStateB + 115
                decodeStateA = i1 % 128
                if ((if (i1 % 2 != 0) 0 else 58) != 0) {
                    chars = str.toCharArray()
                } else {
                    chars = str.toCharArray()
                    throw ArithmeticException("/ by zero")
                }
                val i2 = decodeStateB + 27
                decodeStateA = i2 % 128
            } else {
                chars = null
            }
            val state = StringCipherState()
            // decrypt receives seedLong xored with a fixed constant and the caller's i, and
            // returns the working array that the loop below rewrites in place.
            val result = StringCipherState.decrypt(seedLong xor -0x61CC640212C1A489L, chars, i)
            // Positions 0 to 3 are the header: they stay unchanged and act as the four-char
            // rolling key read through result[index % 4].
            state.index = 4
            while (true) {
                val index = state.index
                if ((if (index < result.size) 1 else 0) == 0) {
                    break
                }
                val i2 = decodeStateA + 5
                decodeStateB = i2 % 128
                val offset = index - 4
                state.offset = offset
                // Each later char is xored with the header char at index % 4, so index 9 uses
                // result[1]. That value, its zero-based offset and seedLong go to the reflective
                // helper that yields the final char.
                val mixed = (result[index].code xor result[index % 4].code).toLong()
                val position = offset.toLong()
                val seed = seedLong
                val methodCache = ReflectionCache.methodCache
                val charValue = try {
                    val args = arrayOf<Any?>(mixed, position, seed)
                    // The helper Method is looked up once under a fixed cache id and reused by
                    // later calls and later decodes, so the class id, key and name arguments
                    // matter only on the first miss.
                    var method = methodCache.get(1091062713)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                            3162 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            37 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val b: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyString(b.toInt(), b, b.toInt(), nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(nameOut[0] as String, longType, longType, longType)
                        methodCache.put(1091062713, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's own exception, so its cause is rethrown when
                    // present; otherwise the reflection failure itself propagates.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                result[index] = charValue
                try {
                    // This second helper receives the state object twice; nothing else in the loop
                    // changes state.index, so the loop advances and ends only through this call.
                    val args = arrayOf<Any?>(state, state)
                    var method = methodCache.get(27327316)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3354,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 55
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(27327316, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Drops the header, so a ten-char result yields the six chars from index 4 on.
            out[0] = String(result, 4, result.size - 4)
        }

        // Decodes `count` chars of the char table starting at `i` with the given key.
        private fun decodeChars(i: Int, count: Int, key: Char, out: Array<Any?>) {
            val state = CharCipherState()
            val values = LongArray(count)
            state.index = 0
            val i2 = decodeStateA + 41
            decodeStateB = i2 % 128
            // Two passes: the first fills values from charTable through two reflective steps per
            // entry, and the second narrows each value to a Char. Both passes advance only through
            // the helper cached under -1691766329.
            while (true) {
                val index = state.index
                if (index >= count) {
                    val chars = CharArray(count)
                    state.index = 0
                    while (true) {
                        val charIndex = state.index
                        if ((if (charIndex < count) 0 else 1) != 0) {
                            out[0] = String(chars)
                            return
                        }
                        val i4 = decodeStateB + 93
                        decodeStateA = i4 % 128
                        if ((if (i4 % 2 != 0) 78 else 64) != 78) {
                            // Narrowing keeps only the low 16 bits of the Long, so any higher bits
                            // the helpers produced are dropped.
                            chars[charIndex] = values[charIndex].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(state, state)
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache.get(-1691766329)
                                if (method == null) {
                                    val classId = TextUtils.getOffsetAfter("", 0) + 1425
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val cls = ReflectionCache.loadClass(
                                        classId,
                                        (41065 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                                        53 - ExpandableListView.getPackedPositionChild(0L)
                                    ) as Class<*>
                                    val b: Byte = 0
                                    // The helper's name is built with the key length as i2,
                                    // truncated to a byte, so it changes if xorKeyBytes is
                                    // refilled with a different size before the first lookup.
                                    val keyLength = xorKeyBytes!!.size.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeKeyString(b.toInt(), b, keyLength.toInt(), nameOut)
                                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    methodCache.put(-1691766329, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        } else {
                            chars[charIndex] = values[charIndex].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(state, state)
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache.get(-1691766329)
                                if (method == null) {
                                    val classId = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1425
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val cls = ReflectionCache.loadClass(
                                        classId,
                                        ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 41065).toChar(),
                                        Color.green(0) + 54
                                    ) as Class<*>
                                    val b: Byte = 0
                                    val keyLength = xorKeyBytes!!.size.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeKeyString(b.toInt(), b, keyLength.toInt(), nameOut)
                                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    methodCache.put(-1691766329, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            throw ArithmeticException("/ by zero")
                        }
                    }
                } else {
                    val i4 = decodeStateB + 13
                    decodeStateA = i4 % 128
                    // Reads the table entry at i plus the current position; the first step turns
                    // its char code into a Long through the helper cached under -1954120275.
                    val tableChar = charTable[i + index]
                    val methodCache = ReflectionCache.methodCache
                    val tableValue = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        var method = methodCache.get(-1954120275)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 412,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // (0 or 7) is 7, so this helper name is built with i2 = 7.
                            decodeKeyString(b.toInt(), b, (b.toInt() or 7).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(-1954120275, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    val position = state.index.toLong()
                    val seed = seedValueLong
                    val decodedValue = try {
                        // The second step combines the table value with the position,
                        // seedValueLong and the caller's key char code.
                        val args = arrayOf<Any?>(tableValue, position, seed, key.code)
                        var method = methodCache.get(472202916)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val classId = 187 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val classKey = Drawable.resolveOpacity(0, 0).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                39 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = cls.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache.put(472202916, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Stored per position; conversion to Char waits for the second pass, which
                    // starts once every position is filled.
                    values[index] = decodedValue
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = methodCache.get(-1691766329)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                1425 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (41065 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                54 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val keyLength = xorKeyBytes!!.size.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyString(b.toInt(), b, keyLength.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-1691766329, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
            }
        }

        // Builds a name from running sums over the key bytes; each byte becomes one char.
        private fun decodeKeyString(i: Int, b: Byte, i2: Int, array: Array<Any?>) {
            // i = 0, which every call in this class passes, gives a one-char name, so the loop
            // writes the start value and returns before reading any key byte.
            val length = i * 2 + 1
            val key = xorKeyBytes
            var keyIndex = b * 3 + 4
            // The start value is 106 - i2, truncated to a byte when stored, so callers choose the
            // first char through i2.
            var value = 106 - i2
            val bytes = ByteArray(length)
            val last = length - 1
            var pos: Int
            // With no key array, the start value is shifted by keyIndex and keyIndex moves on by
            // one; with a key present, both stay as computed.
            if (key == null) {
                value = keyIndex + value
                keyIndex++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so negative bytes become
                    // chars 128 to 255.
                    array[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later char adds the next key byte as a signed value, starting at keyIndex b
                // * 3 + 4.
                value += key!![keyIndex]
                keyIndex++
                pos = next
            }
        }

        /**
         * Resets the key table and keyBase; Methods already in the cache keep the names built
         * before the reset.
         */
        fun initKeys() {
            xorKeyBytes = byteArrayOf()
            keyBase = 100
        }
    }
}
