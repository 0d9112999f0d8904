/*
 * Holds the values of one capture session and exposes them through getters, a four-entry map and a
 * labelled string. Each of two constructors fills its own group of fields. asMap turns the
 * settings object and three EntryData lists into nested maps through toMap and toDataMaps, while
 * equals and hashCode cover all 22 fields in one fixed order. The map keys and toString labels are
 * decoded at call time by companion helpers from packed ints, byte deltas and char tables. Those
 * helpers call static methods found through ReflectionCache.loadClass and cached in Method slots
 * under fixed int keys. The companion's counters and tables are shared by every instance and
 * updated on each call, and its init block runs initTables before setting the counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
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
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ReflectionCache as ClassRegistry

/**
 * The private no-arg constructor runs every property initializer, including the two declared after
 * asMap, before either secondary constructor body runs, so the assignments in those bodies are
 * never overwritten by the later `= null` defaults.
 */
class CaptureData private constructor() {
    /**
     * settings is read only by asMap, equals and hashCode; toString leaves it and the three
     * directory lists out.
     */
    private var settings: SettingsData? = null
    /**
     * timeoutDirs, errorDirs and sessionDirs each become a list of maps through toDataMaps in
     * asMap, where a null list turns into an empty list rather than null.
     */
    private var timeoutDirs: List<EntryData>? = null
    private var errorDirs: List<EntryData>? = null
    private var sessionDirs: List<EntryData>? = null
    /**
     * This field and those below it are set only by the second constructor, as are
     * acessoBioListenerValue and cameraXBaseValue further down; the first constructor leaves every
     * one of them null.
     */
    private var timeoutSession: SessionTimeoutData? = null
    private var userClosedCamera: String? = null
    private var errorAcessoBio: String? = null
    private var systemChangedTimeout: String? = null
    /**
     * start has no getter, so it only reaches callers through equals, hashCode and toString.
     */
    private var start: Double? = null
    private var askPermission: PermissionData? = null
    private var startDefault: StartDefaultData? = null
    private var requestPermissionsResult: String? = null
    private var backPressed: Boolean? = null
    private var stopValue: StopData? = null
    private var selfieValue: Long? = null
    private var analizy: String? = null
    private var cameraBioManager: BioManagerData? = null
    private var heightPixels: HeightPixelsData? = null
    private var widthPixels: List<WidthPixelsItem>? = null
    private var resourcePath: ResourcePathData? = null

    /**
     * Fills only the four fields that asMap serializes, so an object built this way prints every
     * toString value as null.
     */
    constructor(settings: SettingsData?, timeoutDirs: List<EntryData>?, errorDirs: List<EntryData>?, sessionDirs: List<EntryData>?) : this() {
        this.settings = settings
        this.timeoutDirs = timeoutDirs
        this.errorDirs = errorDirs
        this.sessionDirs = sessionDirs
    }

    /**
     * acessoBioListener and cameraXValue land in acessoBioListenerValue and cameraXBaseValue,
     * which are declared after asMap; every other argument goes to the field of the same name, and
     * cameraXValue and acessoBioListener have no same-named field.
     */
    constructor(timeoutSession: SessionTimeoutData?, userClosedCamera: String?, acessoBioListener: String?, errorAcessoBio: String?, systemChangedTimeout: String?, cameraXValue: Double?, start: Double?, askPermission: PermissionData?, startDefault: StartDefaultData?, requestPermissionsResult: String?, backPressed: Boolean?, stopValue: StopData?, selfieValue: Long?, analizy: String?, cameraBioManager: BioManagerData?, heightPixels: HeightPixelsData?, widthPixels: List<WidthPixelsItem>?, resourcePath: ResourcePathData?) : this() {
        this.timeoutSession = timeoutSession
        this.userClosedCamera = userClosedCamera
        this.errorAcessoBio = errorAcessoBio
        this.systemChangedTimeout = systemChangedTimeout
        this.start = start
        this.askPermission = askPermission
        this.startDefault = startDefault
        this.requestPermissionsResult = requestPermissionsResult
        this.backPressed = backPressed
        this.stopValue = stopValue
        this.selfieValue = selfieValue
        this.analizy = analizy
        this.cameraBioManager = cameraBioManager
        this.heightPixels = heightPixels
        this.widthPixels = widthPixels
        this.resourcePath = resourcePath
        this.acessoBioListenerValue = acessoBioListener
        this.cameraXBaseValue = cameraXValue
    }

	/**
	 * Returns settings as a nested map, or null, followed by timeoutDirs, errorDirs and
	 * sessionDirs, each as a list of maps. Each key is decoded by decryptString into a one-slot
	 * holder array and then interned. mapOf keeps the last value for a repeated key, so keys that
	 * decoded alike would leave fewer than four entries.
	 */
	fun asMap(): Map<String, Any?> {
		// flagA is assigned only in the companion init, where it is set to 0, so this stores 15 on
		// every call.
		flagB = (flagA + 15) % 128
		// Slots 0 to 3 are all filled before the end, so requireNoNulls passes, and the resulting
		// map keeps this insertion order.
		val pairs = arrayOfNulls<Pair<String, Any?>>(4)
		val keyHolder = arrayOfNulls<Any>(1)
		// The second argument is how many decoded characters are kept; Color.blue(0) is 0, so 13
		// are kept here.
		decryptString(intArrayOf(), 13 - Color.blue(0), keyHolder)
		val settingsKey = (keyHolder[0] as String).intern()
		val settingsMap: Map<String, Any?>?
		if (settings == null) {
			settingsMap = null
		} else {
			// With flagA at 0 the counter is 71, which is odd, so the first branch builds the
			// nested map.
			val counter = flagA + 71
			flagB = counter % 128
			if (counter % 2 != 0) {
				settingsMap = settings!!.toMap()
			} else {
				settingsMap = settings!!.toMap()
				38 / 0
			}
		}
		pairs[0] = settingsKey to settingsMap
		val timeoutHolder = arrayOfNulls<Any>(1)
		// The kept length is 5 plus getScrollBarSize() shifted right by 8, and the shift adds
		// nothing for sizes under 256.
		decryptString(intArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 5, timeoutHolder)
		pairs[1] = (timeoutHolder[0] as String).intern() to toDataMaps(timeoutDirs)
		val errorHolder = arrayOfNulls<Any>(1)
		// Two packed ints form one block of four characters. The length, 4 minus the long-press
		// timeout shifted right by 16, keeps all four characters while that timeout is below
		// 65536.
		decryptString(intArrayOf(453512903, -1379282163), 4 - (ViewConfiguration.getLongPressTimeout() shr 16), errorHolder)
		pairs[2] = (errorHolder[0] as String).intern() to toDataMaps(errorDirs)
		val sessionHolder = arrayOfNulls<Any>(1)
		// This is again one block of four characters, with 3 of them kept while the maximum key
		// code stays below 65536.
		decryptString(intArrayOf(-127999710, -933405604), 3 - (KeyEvent.getMaxKeyCode() shr 16), sessionHolder)
		pairs[3] = (sessionHolder[0] as String).intern() to toDataMaps(sessionDirs)
		return mapOf(*pairs.requireNoNulls())
	}

    /**
     * Although declared after the constructors, this is initialized by the primary constructor,
     * before the second constructor body assigns acessoBioListener to it.
     */
    private var acessoBioListenerValue: String? = null
    private var cameraXBaseValue: Double? = null


    /**
     * The getters do not all return the field their name suggests, so go by each body. For
     * example, errorAcessoBioValue returns userClosedCamera and startText returns
     * requestPermissionsResult.
     */
    val sessionTimeout: SessionTimeoutData?
        get() = timeoutSession
    val askPermissionActivity: PermissionData?
        get() = askPermission
    val cameraXBaseActivityFlag: Boolean?
        get() = backPressed
    val selfieXActivity: Long?
        get() = selfieValue
    val resourcePathValue: ResourcePathData?
        get() = resourcePath
    val heightPixelsValue: HeightPixelsData?
        get() = heightPixels
    /**
     * Returns userClosedCamera; errorAcessoBio itself is exposed through
     * systemChangedTimeoutFaceInference.
     */
    val errorAcessoBioValue: String?
        get() = userClosedCamera
    /**
     * Typed StartDefaultData because it returns startDefault; requestPermissionsResult is reached
     * through startText.
     */
    val requestPermissionsResultValue: StartDefaultData?
        get() = startDefault
    /**
     * Returns the widthPixels list; the stopValue field is exposed by startDefaultValue.
     */
    val stopValueList: List<WidthPixelsItem>?
        get() = widthPixels
    /**
     * Returns acessoBioListenerValue, the field set from the acessoBioListener constructor
     * argument.
     */
    val systemClosedTimeout: String?
        get() = acessoBioListenerValue
    val cameraBioManagerValue: BioManagerData?
        get() = cameraBioManager
    val analizyValue: String?
        get() = analizy
    val startText: String?
        get() = requestPermissionsResult
    val startDefaultValue: StopData?
        get() = stopValue
    val systemChangedTimeoutFaceInference: String?
        get() = errorAcessoBio
    /**
     * Returns systemChangedTimeout, the field set from the argument of that name.
     */
    val userClosedCameraManually: String?
        get() = systemChangedTimeout

    /**
     * Compares all 22 fields with ==, so nested data types and lists use their own equals. The
     * field order matches hashCode, and a field added to one must be added to the other to keep
     * equal objects hashing alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is CaptureData)
            return false
        if (timeoutSession != other.timeoutSession)
            return false
        if (userClosedCamera != other.userClosedCamera)
            return false
        if (acessoBioListenerValue != other.acessoBioListenerValue)
            return false
        if (errorAcessoBio != other.errorAcessoBio)
            return false
        if (systemChangedTimeout != other.systemChangedTimeout)
            return false
        if (cameraXBaseValue != other.cameraXBaseValue)
            return false
        if (start != other.start)
            return false
        if (askPermission != other.askPermission)
            return false
        if (startDefault != other.startDefault)
            return false
        if (requestPermissionsResult != other.requestPermissionsResult)
            return false
        if (backPressed != other.backPressed)
            return false
        if (stopValue != other.stopValue)
            return false
        if (selfieValue != other.selfieValue)
            return false
        if (analizy != other.analizy)
            return false
        if (cameraBioManager != other.cameraBioManager)
            return false
        if (heightPixels != other.heightPixels)
            return false
        if (widthPixels != other.widthPixels)
            return false
        if (resourcePath != other.resourcePath)
            return false
        if (settings != other.settings)
            return false
        if (timeoutDirs != other.timeoutDirs)
            return false
        if (errorDirs != other.errorDirs)
            return false
        if (sessionDirs != other.sessionDirs)
            return false
        return true
    }

    /**
     * Folds the same 22 fields in the same order with the multiply-by-31 step, counting null as 0
     * and letting Int overflow wrap. An object with every field null hashes to 0, and one whose
     * only non-null field is sessionDirs hashes to sessionDirs.hashCode().
     */
    override fun hashCode(): Int {
        var result = timeoutSession?.hashCode() ?: 0
        result = result * 31 + (userClosedCamera?.hashCode() ?: 0)
        result = result * 31 + (acessoBioListenerValue?.hashCode() ?: 0)
        result = result * 31 + (errorAcessoBio?.hashCode() ?: 0)
        result = result * 31 + (systemChangedTimeout?.hashCode() ?: 0)
        result = result * 31 + (cameraXBaseValue?.hashCode() ?: 0)
        result = result * 31 + (start?.hashCode() ?: 0)
        result = result * 31 + (askPermission?.hashCode() ?: 0)
        result = result * 31 + (startDefault?.hashCode() ?: 0)
        result = result * 31 + (requestPermissionsResult?.hashCode() ?: 0)
        result = result * 31 + (backPressed?.hashCode() ?: 0)
        result = result * 31 + (stopValue?.hashCode() ?: 0)
        result = result * 31 + (selfieValue?.hashCode() ?: 0)
        result = result * 31 + (analizy?.hashCode() ?: 0)
        result = result * 31 + (cameraBioManager?.hashCode() ?: 0)
        result = result * 31 + (heightPixels?.hashCode() ?: 0)
        result = result * 31 + (widthPixels?.hashCode() ?: 0)
        result = result * 31 + (resourcePath?.hashCode() ?: 0)
        result = result * 31 + (settings?.hashCode() ?: 0)
        result = result * 31 + (timeoutDirs?.hashCode() ?: 0)
        result = result * 31 + (errorDirs?.hashCode() ?: 0)
        result = result * 31 + (sessionDirs?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints 18 label-value pairs and leaves out settings and the three directory lists. Each
     * label is decoded into a one-slot array and interned, and null fields print as the text null
     * through string concatenation.
     */
    override fun toString(): String {
        val timeoutSessionLabel = arrayOfNulls<Any>(1)
        // The offset is 127 whenever the fade duration is below 65536, because the shift then
        // yields 0. The other table-decoded labels compute offsets that also come to 127 under
        // ordinary platform values.
        decodeTableString(null, null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), "", timeoutSessionLabel)
        // elapsedRealtime is positive once the device has booted, so the sign test below gives 1
        // and the offset 128 - 1 = 127.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val userClosedCameraLabel = arrayOfNulls<Any>(1)
        decodeTableString(
            null, null,
            128 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
            "", userClosedCameraLabel
        )
        val acessoBioListenerLabel = arrayOfNulls<Any>(1)
        // Range-decoded labels take their slice description from the int array; false means the
        // slice is not reversed.
        decodeRangeString(intArrayOf(), false, "", acessoBioListenerLabel)
        val errorAcessoBioLabel = arrayOfNulls<Any>(1)
        decodeTableString(null, null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, "", errorAcessoBioLabel)
        val systemChangedTimeoutLabel = arrayOfNulls<Any>(1)
        decodeTableString(null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), "", systemChangedTimeoutLabel)
        val cameraXBaseLabel = arrayOfNulls<Any>(1)
        // true reverses the slice after any rotation and before the shift.
        decodeRangeString(intArrayOf(), true, "", cameraXBaseLabel)
        val startLabel = arrayOfNulls<Any>(1)
        // A process id below 2^22 shifts to 0, leaving the offset at 127.
        decodeTableString(null, null, (android.os.Process.myPid() shr 22) + 127, "", startLabel)
        val askPermissionLabel = arrayOfNulls<Any>(1)
        decodeRangeString(intArrayOf(), false, "", askPermissionLabel)
        val startDefaultLabel = arrayOfNulls<Any>(1)
        decodeRangeString(intArrayOf(), false, "", startDefaultLabel)
        val requestPermissionsResultLabel = arrayOfNulls<Any>(1)
        decodeTableString(null, null, (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127, "", requestPermissionsResultLabel)
        // A positive CPU time gives offset 127 through the same sign test.
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val backPressedLabel = arrayOfNulls<Any>(1)
        decodeTableString(
            null, null,
            128 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
            "", backPressedLabel
        )
        val stopValueLabel = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf returns -1 when the character is absent, so the offset is 128 - 1
        // = 127.
        decodeTableString(null, null, TextUtils.lastIndexOf("", '0', 0, 0) + 128, "", stopValueLabel)
        val selfieValueLabel = arrayOfNulls<Any>(1)
        decodeTableString(null, null, (ViewConfiguration.getDoubleTapTimeout() shr 16) + 127, "", selfieValueLabel)
        val analizyLabel = arrayOfNulls<Any>(1)
        decodeRangeString(intArrayOf(), false, "", analizyLabel)
        val cameraBioManagerLabel = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an Int, so adding
        // 16777343 gives 127.
        decodeTableString(null, null, Color.rgb(0, 0, 0) + 16777343, "", cameraBioManagerLabel)
        val heightPixelsLabel = arrayOfNulls<Any>(1)
        decodeRangeString(intArrayOf(), true, "", heightPixelsLabel)
        val widthPixelsLabel = arrayOfNulls<Any>(1)
        decodeRangeString(intArrayOf(), false, "", widthPixelsLabel)
        val resourcePathLabel = arrayOfNulls<Any>(1)
        decodeTableString(null, null, TextUtils.lastIndexOf("", '0', 0) + 128, "", resourcePathLabel)
        // The concatenation order sets the text layout, with each label placed directly before its
        // value.
        return (timeoutSessionLabel[0] as String).intern() + timeoutSession +
            (userClosedCameraLabel[0] as String).intern() + userClosedCamera +
            (acessoBioListenerLabel[0] as String).intern() + acessoBioListenerValue +
            (errorAcessoBioLabel[0] as String).intern() + errorAcessoBio +
            (systemChangedTimeoutLabel[0] as String).intern() + systemChangedTimeout +
            (cameraXBaseLabel[0] as String).intern() + cameraXBaseValue +
            (startLabel[0] as String).intern() + start +
            (askPermissionLabel[0] as String).intern() + askPermission +
            (startDefaultLabel[0] as String).intern() + startDefault +
            (requestPermissionsResultLabel[0] as String).intern() + requestPermissionsResult +
            (backPressedLabel[0] as String).intern() + backPressed +
            (stopValueLabel[0] as String).intern() + stopValue +
            (selfieValueLabel[0] as String).intern() + selfieValue +
            (analizyLabel[0] as String).intern() + analizy +
            (cameraBioManagerLabel[0] as String).intern() + cameraBioManager +
            (heightPixelsLabel[0] as String).intern() + heightPixels +
            (widthPixelsLabel[0] as String).intern() + widthPixels +
            (resourcePathLabel[0] as String).intern() + resourcePath + ""
    }

    /**
     * The decoding tables and counters here are shared by every instance and every call, so each
     * asMap, toString or decryptString call updates the same stateA, stateB and flagB.
     */
    companion object {
		/**
		 * byteTable supplies the deltas that createBuffer adds when building names; initTables
		 * sets it.
		 */
		private var byteTable: ByteArray? = null
		private var tableSeed: Int = 0
		private var stateA: Int = 0
		private var stateB: Int = 0
		/**
		 * flagA is assigned only in init, so the branch counters computed from it are the same on
		 * every call.
		 */
		private var flagA: Int = 0
		private var flagB: Int = 0
		/**
		 * encodedInts is what decryptString transforms into its round keys. Rounds use
		 * roundKeys[0] to roundKeys[17], so it must hold at least 18 values.
		 */
		private var encodedInts: IntArray = intArrayOf()

		/**
		 * Companion initializers run in textual order, so this block runs before methodNameTable,
		 * charTable and the other properties declared after it receive their values.
		 */
		init {
			initTables()
			stateA = 0
			stateB = 1
			flagA = 0
			flagB = 1
			encodedInts = intArrayOf()
		}

		// Decodes the packed characters in `encoded` and stores the first `length` of them in result[0].
		private fun decryptString(encoded: IntArray, length: Int, result: Array<Any?>) {
			// CipherState carries the two 32-bit halves and the block index between this method,
			// its static helpers and the reflectively loaded methods, which receive it as
			// arguments.
			val state = CipherState()
			val decryptedChars = CharArray(4)
			// Each pair of encoded ints yields four chars, so the buffer is twice the input length
			// and `length` must not exceed it.
			val actualResult = CharArray(encoded.size * 2)
			var tempResult = encodedInts

			// stateA and stateB are rewritten at fixed points, and their parities choose the
			// branches below.
			stateA = (stateB + 51) % 128
			val firstSize = tempResult.size
			val firstPass = IntArray(firstSize)
			var index = 0
			while (index < firstSize) {
				// The branch depends on stateB, which this loop does not change, so every element
				// takes the same branch on a given call. With stateB at its initial 1 the sum is
				// 88, which is even, and the else branch runs.
				val branch = stateB + 87
				stateA = branch % 128
				if (branch % 2 != 0) {
					val value = tempResult[index]
					val transformed = try {
						val args = arrayOf<Any?>(value)
						val cache = ReflectionCache.methods
						// All three lookups in this method share cache slot -420434226. Whichever
						// runs first stores its Method, and the others reuse it whatever class
						// arguments they would compute.
						var method = cache[-420434226]
						if (method == null) {
							val cls = ReflectionCache.loadClass(
								2999 - Gravity.getAbsoluteGravity(0, 0),
								(59855 - TextUtils.getOffsetBefore("", 0)).toChar(),
								45 - TextUtils.indexOf("", "")
							) as Class<*>
							val nameHolder = arrayOfNulls<Any>(1)
							createBuffer(0, 0, 0, nameHolder)
							// createBuffer builds the method name, and with zero counts that name
							// is a single character; the lookup expects one primitive int
							// parameter.
							method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
							cache[-420434226] = method
						}
						(method as Method).invoke(null, *args) as Int
					} catch (e: Throwable) {
						// Method.invoke wraps anything the target throws in
						// InvocationTargetException, so rethrowing the cause surfaces the original
						// error.
						throw e.cause ?: e
					}
					firstPass[index] = transformed
					index %= 0
				} else {
					val value = tempResult[index]
					val transformed = try {
						val args = arrayOf<Any?>(value)
						val cache = ReflectionCache.methods
						var method = cache[-420434226]
						if (method == null) {
							val classId = 2999 - (android.os.Process.myTid() shr 22)
							val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
							val cls = ReflectionCache.loadClass(
								classId,
								(59856 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
								ImageFormat.getBitsPerPixel(0) + 46
							) as Class<*>
							val nameHolder = arrayOfNulls<Any>(1)
							createBuffer(0, 0, 0, nameHolder)
							method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
							cache[-420434226] = method
						}
						(method as Method).invoke(null, *args) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					firstPass[index] = transformed
					index++
				}
			}
			// tempResult now holds the first-pass values, and its size sets the size of roundKeys
			// below.
			stateB = (stateA + 97) % 128
			tempResult = firstPass

			val size = tempResult.size
			val roundKeys = IntArray(size)
			var source = encodedInts
			// An odd parity starts the second pass at 0. An even one starts at 1 and leaves
			// transformedSource[0] as 0, which then becomes roundKeys[0].
			val parity = stateA + 67
			stateB = parity % 128
			val sourceSize: Int
			val transformedSource: IntArray
			val startPosition: Int
			if (parity % 2 == 0) {
				sourceSize = source.size
				transformedSource = IntArray(sourceSize)
				startPosition = 1
			} else {
				sourceSize = source.size
				transformedSource = IntArray(sourceSize)
				startPosition = 0
			}
			for (position in startPosition until sourceSize) {
				val value = source[position]
				val transformed = try {
					val args = arrayOf<Any?>(value)
					val cache = ReflectionCache.methods
					var method = cache[-420434226]
					if (method == null) {
						val classId = 3047 - AndroidCharacter.getMirror('0'.toChar()).code
						val classKey = (59855 - TextUtils.indexOf("", "", 0)).toChar()
						val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
						val cls = ReflectionCache.loadClass(
							classId, classKey,
							(if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 45
						) as Class<*>
						val nameHolder = arrayOfNulls<Any>(1)
						createBuffer(0, 0, 0, nameHolder)
						method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
						cache[-420434226] = method
					}
					(method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				transformedSource[position] = transformed
			}
			source = transformedSource
			// transformedSource and roundKeys both have the length of encodedInts, so this copies
			// every transformed value.
			System.arraycopy(source, 0, roundKeys, 0, size)

			state.index = 0
			// Blocks are read two ints at a time, so encoded needs an even length for
			// encoded[position + 1] to exist on the last block.
			while (state.index < encoded.size) {
				val position = state.index
				val word = encoded[position]
				// Splitting each int into its upper and lower 16 bits and joining them again at
				// the next steps reproduces the original int. For example, 0x00120034 splits into
				// 0x12 and 0x34 and rejoins as 0x00120034.
				decryptedChars[0] = (word shr 16).toChar()
				val high = decryptedChars[0]
				decryptedChars[1] = word.toChar()
				val low = decryptedChars[1]
				decryptedChars[2] = (encoded[position + 1] shr 16).toChar()
				val nextHigh = decryptedChars[2]
				decryptedChars[3] = encoded[position + 1].toChar()
				val nextLow = decryptedChars[3]
				state.left = (high.code shl 16) + low.code
				state.right = (nextHigh.code shl 16) + nextLow.code
				// permuteKeys receives roundKeys once before the rounds and once after the block
				// is written, so any change it makes carries into the next block.
				CipherState.permuteKeys(roundKeys)
				// Runs sixteen Feistel-style rounds. In each, the left half is mixed with the next
				// key and passed through roundFunction. The loaded method's result becomes the new
				// right half, and the old right half moves left.
				for (round in 0 until 16) {
					state.left = state.left xor roundKeys[round]
					val roundValue = CipherState.roundFunction(state.left)
					val next = try {
						val cache = ReflectionCache.methods
						// Cache slot -1131739624 holds the round-combining method, which takes the
						// state, the round value and the state twice and returns an int.
						var method = cache[-1131739624]
						if (method == null) {
							val classId = 142 - View.MeasureSpec.makeMeasureSpec(0, 0)
							val classKey = (MotionEvent.axisFromString("") + 1).toChar()
							val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
							method = (ReflectionCache.loadClass(
								classId, classKey,
								43 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
							) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
							cache[-1131739624] = method
						}
						(method as Method).invoke(null, state, roundValue, state, state) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					state.left = state.right
					state.right = next
				}
				val left = state.left
				val right = state.right
				// After the rounds the halves trade places, and each is mixed with roundKeys[16]
				// or roundKeys[17].
				val newRight = left xor roundKeys[16]
				state.right = newRight
				val newLeft = right xor roundKeys[17]
				state.left = newLeft
				// ushr keeps the shift unsigned, and toChar keeps the low 16 bits, so each char
				// holds exactly one half-word.
				decryptedChars[0] = (newLeft ushr 16).toChar()
				decryptedChars[1] = newLeft.toChar()
				decryptedChars[2] = (newRight ushr 16).toChar()
				decryptedChars[3] = newRight.toChar()
				CipherState.permuteKeys(roundKeys)
				// Output goes to twice the block index. If the loaded method below advances
				// state.index by 2, blocks at 0, 2 and 4 fill chars 0-3, 4-7 and 8-11.
				val outputIndex = state.index
				actualResult[outputIndex * 2] = decryptedChars[0]
				actualResult[outputIndex * 2 + 1] = decryptedChars[1]
				actualResult[outputIndex * 2 + 2] = decryptedChars[2]
				actualResult[outputIndex * 2 + 3] = decryptedChars[3]
				// The method in slot 257699308 receives the state twice. Nothing else in this loop
				// changes state.index, so the loop ends only through whatever that method does to
				// it.
				try {
					val cache = ReflectionCache.methods
					var method = cache[257699308]
					if (method == null) {
						val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
						method = (ReflectionCache.loadClass(
							73 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
							(52498 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
							Color.green(0) + 33
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						cache[257699308] = method
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Only the first `length` chars become the result, which drops any unused tail of the
			// buffer.
			result[0] = String(actualResult, 0, length)
		}

		/**
		 * Turns each entry into its map in list order. A null list yields an empty list, and the
		 * returned list is a read-only copy made by toList.
		 */
		private fun toDataMaps(list: List<EntryData>?): List<Map<String, Any?>> {
			val mapsList = ArrayList<Map<String, Any?>>()
			if (list == null) {
				flagB = (flagA + 67) % 128
			} else {
				// With flagA at 0 the counter is 19, which is odd, so iteration follows directly.
				val counter = flagA + 19
				flagB = counter % 128
				val iterator = list.iterator()
				if (counter % 2 == 0) {
					9 / 0
				}
				while (iterator.hasNext()) {
					mapsList.add(iterator.next().toMap())
				}
			}
			return mapsList.toList()
		}

		// Builds a reflective method name from byteTable and stores it in result[0].
		private fun createBuffer(
			base: Byte,
			count: Int,
			start: Byte,
			result: Array<Any?>
		) {
			// Size and starting values scale with the arguments: count 0 gives a one-byte result
			// and count -2 gives 9 bytes, while offset starts at 4 minus four times start.
			val size = 1 - count * 4
			var value = 104 - base * 4
			var offset = 4 - start * 4
			val table = byteTable
			val byteSink = ByteArray(size)
			var pos: Int
			// A null table only recomputes the first value. A one-byte result returns before the
			// table would be read.
			if (table == null) {
				val previousOffset = offset
				pos = 0
				offset++
				value = size + previousOffset
			} else {
				pos = 0
			}
			// Each later byte is the previous value plus the table delta at offset, truncated to a
			// byte when stored. The first byte is written before any delta is read.
			while (true) {
				byteSink[pos] = value.toByte()
				if (++pos == size) {
					// ISO_8859_1 maps each byte to the char with the same unsigned value, so
					// negative bytes become chars 128 to 255.
					result[0] = String(byteSink, Charsets.ISO_8859_1)
					return
				}
				val delta = table!![offset]
				offset++
				value += delta
			}
		}

		@JvmStatic
		fun initTables() {
			byteTable = byteArrayOf()
			tableSeed = 22
		}

        // Byte table from which the names of reflectively called methods are built
        private val methodNameTable: ByteArray? = byteArrayOf()
        /**
         * decodeTableString maps every char of this table through a loaded method before indexing
         * it with offset-adjusted codes.
         */
        private var charTable: CharArray = charArrayOf()
        /**
         * decodeTableString passes tableKey through a loaded int method and subtracts the result
         * from every char it looks up.
         */
        private var tableKey: Int = -765444889
        /**
         * Both input flags start true and are not reassigned in this class, so decodeTableString
         * takes its byte-source path.
         */
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true
        /**
         * Source table for decodeRangeString, which maps every char and then copies the slice from
         * start to start + length.
         */
        private var rangeTable: CharArray = charArrayOf()

        // Decodes a string by looking up each input code in the character table, read back to front
        private fun decodeTableString(codes: IntArray?, chars: String?, offset: Int, bytesSource: String?, out: Array<Any?>) {
            val bytes = bytesSource?.toByteArray(charset(""))
            val input = chars?.toCharArray()
            // TableCursor carries the length and index, so loaded methods can advance the index on
            // the char and byte paths.
            val cursor = TableCursor()
            var table = charTable
            val mapped = CharArray(table.size)
            // The whole table is mapped on every call, even when only a few entries are read
            // afterwards.
            for (index in table.indices) {
                mapped[index] = try {
                    val args = arrayOf<Any?>(table[index].code)
                    val cache = ClassRegistry.methodCache
                    var method = cache[568246513]
                    if (method == null) {
                        val classIndex = 2318 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val classKey = TextUtils.getOffsetBefore("", 0).toChar()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ClassRegistry.loadClass(
                            classIndex, classKey,
                            46 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Masking -1 with 6 leaves the seed at 6, and with a length of 0 the built
                        // name is one character long.
                        decodeMethodName(zero, minusOne.toInt(), (minusOne.toInt() and 6).toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[568246513] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            table = mapped
            val keyValue = try {
                val args = arrayOf<Any?>(tableKey)
                val cache = ClassRegistry.methodCache
                var method = cache[-851749484]
                if (method == null) {
                    val cls = ClassRegistry.loadClass(
                        1425 - TextUtils.getOffsetAfter("", 0),
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 41065).toChar(),
                        (ViewConfiguration.getTouchSlop() shr 8) + 54
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero, minusOne.toInt(), (minusOne.toInt() and 0xa).toByte(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-851749484] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // There are three input modes: int codes when both flags are false, chars when only
            // useCharInput is true, and bytes whenever useByteInput is true.
            if (!useByteInput) {
                if (!useCharInput) {
                    cursor.length = codes!!.size
                    val result = CharArray(cursor.length)
                    var index = 0
                    while (true) {
                        cursor.index = index
                        index = cursor.index
                        if (index >= cursor.length) {
                            break
                        }
                        // Codes are read from last to first, and offset is subtracted before
                        // indexing. For three codes, result[0] comes from codes[2] and result[2]
                        // from codes[0].
                        result[index] = (table[codes[cursor.length - 1 - index] - offset].code - keyValue).toChar()
                        index++
                    }
                    out[0] = String(result)
                    return
                }
                cursor.length = input!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    // Chars are handled the same way, but the index moves only when the loaded
                    // method in slot 1434593025 advances cursor.index.
                    result[index] = (table[input[cursor.length - 1 - index].code - offset].code - keyValue).toChar()
                    // The loaded method advances the cursor
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ClassRegistry.methodCache
                        var method = cache[1434593025]
                        if (method == null) {
                            val classIndex = KeyEvent.normalizeMetaState(0) + 105
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = (ClassRegistry.loadClass(
                                classIndex,
                                ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35617).toChar(),
                                37 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1434593025] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                out[0] = String(result)
                return
            }
            // The byte path adds offset instead of subtracting it, so a signed byte of -3 with
            // offset 127 reads table[124].
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= cursor.length) {
                    out[0] = String(result)
                    return
                }
                // Each looked-up char has keyValue subtracted, and toChar wraps the difference
                // into the 16-bit char range.
                result[index] = (table[bytes[cursor.length - 1 - index] + offset].code - keyValue).toChar()
                // The loaded method advances the cursor
                try {
                    // This branch and the char path share slot 1434593025, so the class chosen by
                    // whichever path runs first serves both.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ClassRegistry.methodCache
                    var method = cache[1434593025]
                    if (method == null) {
                        val classIndex = 105 - View.MeasureSpec.getMode(0)
                        val classKey = (35617 - KeyEvent.getDeadChar(0, 0)).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ClassRegistry.loadClass(
                            classIndex, classKey,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 37
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1434593025] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // Decodes a string from a slice of the range table: range = [start, length, shift flag, rotation]
        private fun decodeRangeString(range: IntArray, reverse: Boolean, flags: String?, out: Array<Any?>) {
            val flagBytes = flags?.toByteArray(charset(""))
            val cursor = RangeCursor()
            // range must hold four ints. Its third value is both the test for shifting and the
            // amount subtracted from each char.
            val start = range[0]
            val length = range[1]
            val shift = range[2]
            val rotation = range[3]
            var table = rangeTable
            val mapped = CharArray(table.size)
            // As in decodeTableString, the whole table is mapped before the slice is copied, so
            // start + length must fit within rangeTable.
            for (index in table.indices) {
                mapped[index] = try {
                    val args = arrayOf<Any?>(table[index].code)
                    val cache = ClassRegistry.methodCache
                    var method = cache[-741071399]
                    if (method == null) {
                        val cls = ClassRegistry.loadClass(
                            1847 - KeyEvent.normalizeMetaState(0),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 46
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero, minusOne.toInt(), (minusOne.toInt() and 0x38).toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-741071399] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            table = mapped
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (flagBytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    // A flag byte of exactly 1 selects the method in slot -1630594109, and any
                    // other value selects slot 637854715.
                    if (flagBytes[index].toInt() == 1) {
                        val current = chars[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassRegistry.methodCache
                            var method = cache[-1630594109]
                            if (method == null) {
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val classIndex = 654 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                                val classKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ClassRegistry.loadClass(
                                    classIndex, classKey,
                                    59 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                ) as Class<*>
                                val zero: Byte = 0
                                // Here the name seed comes from methodNameTable[1] rather than a
                                // masked constant.
                                val tableByte = methodNameTable!![1]
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(zero, (zero - 1).toByte().toInt(), tableByte, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    } else {
                        val current = chars[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassRegistry.methodCache
                            var method = cache[637854715]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val cls = ClassRegistry.loadClass(
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1928,
                                    (View.resolveSizeAndState(0, 0, 0) + 53091).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 40
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(zero, minusOne.toInt(), (minusOne + 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    // previous is read before the cursor moves, so it is the char just decoded at
                    // this index.
                    previous = decoded[cursor.index]
                    // The loaded method advances the cursor
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ClassRegistry.methodCache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val cls = ClassRegistry.loadClass(
                                TextUtils.lastIndexOf("", '0') + 1970,
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                36 - (android.os.Process.myPid() shr 22)
                            ) as Class<*>
                            val zero: Byte = 0
                            // The seed for this cursor-advancing method's name comes from
                            // methodNameTable[3].
                            val tableByte = methodNameTable!![3]
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(zero, (zero - 1).toByte().toInt(), tableByte, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            var position: Int
            // A positive rotation moves the first `rotation` chars to the end, so for length 5 and
            // rotation 2, a b c d e becomes c d e a b. rotation must not exceed length, since
            // split would then be negative.
            if (rotation > 0) {
                val copy = CharArray(length)
                position = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                position = 0
            }
            // Reversal runs after rotation, so rotating a b c d e by 2 and then reversing yields b
            // a e d c.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }
            // Subtracts range[2] from each char code, so with a value of 3 a code of 100 becomes
            // 97.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = (chars[index].code - range[2]).toChar()
                    index++
                }
            }
            out[0] = String(chars)
        }

        // Builds a method name by accumulating deltas from the method name table
        private fun decodeMethodName(length: Byte, start: Int, seed: Byte, out: Array<Any?>) {
            // value starts at 122 minus seed and size at 1 minus three times length, so a length
            // of 0 gives a one-character name and a length of -2 gives seven characters.
            var value = 122 - seed
            val size = 1 - length * 3
            // position begins at start + 4 and is incremented before each table read, so with
            // start -1 the first delta comes from methodNameTable[4].
            var position = start + 4
            val source = methodNameTable
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            // With a null table only the first value is adjusted, and a one-character name returns
            // before the table is dereferenced.
            if (source == null) {
                index = -1
                value = last + value
            }
            while (true) {
                index++
                result[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte becomes one character in the range 0..255
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each next value is the previous one plus a signed table delta, and storing it
                // with toByte keeps the low 8 bits.
                value = source!![position] + value
            }
        }
    }
}
