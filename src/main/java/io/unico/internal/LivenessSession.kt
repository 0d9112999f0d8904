/*
 * Runs a liveness check as an ordered list of actions. Each action is started on the shared
 * analysis request, and moving past the last index finishes the session as completed and passes
 * the whole media list to the request's shutDown. Many private members are reached through the
 * companion's dispatch, which takes an argument array and chooses a branch from a numeric
 * selector. One branch turns camera characteristics, display metrics and configuration into
 * camera-size and session-info analytics events. The companion counters flowState and flowSeed are
 * shared by every instance.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.SizeF
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.customization.UICustomization
import kotlinx.coroutines.Job
import io.unico.internal.AnalyticsEvent as Analytics
import io.unico.internal.FrameProcessor as ScreenState
import io.unico.internal.OzLocalizationCodeCompanion as AnalysisController
import io.unico.internal.ScreenEvent as SessionEvent

/**
 * Abstract base that keeps the action cursor, attempt counters and preview size for one session;
 * subclasses inherit the controller and error-handler contracts, and media reaches processMedia
 * through dispatch.
 */
abstract class LivenessSession internal constructor(
    private val analysisRequest: AnalysisController.AnalysisRequest,
    private val config: OzConfig,
    private val sessionOptions: SessionOptions,
    private val logTag: String,
    private val eventLogger: EventLogger,
    private var actions: List<OzAction>,
    private val mediaList: List<OzAbstractMedia>,
    private val eventHandler: (SessionEvent) -> Unit,
) : AnalysisController.Controller, ErrorHandler {

    private var cancelable: Cancelable? = null

    /**
     * Job of the running action; finish and nextAction cancel it before the session ends or moves
     * on.
     */
    private var actionJob: Job? = null

    /**
     * Attempts spent on the current action; startAction(true) sets it back to zero, and attempts()
     * subtracts it from the configured single count.
     */
    private var singleAttemptsUsed: Int = 0

    /**
     * Attempts counted across the whole session; attempts() subtracts it from the configured
     * common count.
     */
    private var commonAttemptsUsed: Int = 0

    /**
     * Position in actions; it only grows, and once it passes the last index currentAction yields
     * null, which ends the session.
     */
    private var actionIndex: Int = 0

    /**
     * Stays null until setPreviewSize runs; the reports then fall back to 240x320, 0x0 or the text
     * null, depending on the reader.
     */
    private var previewSize: Size? = null

    /**
     * Set only by finish, so a session that ended with completed false also reads false here.
     */
    private var finished = false

    /** Built on first use, like the capture session's frame processor. */
    private val screenState by lazy { ScreenState(config, analysisRequest.uiContext) }

    fun previewSize(): Size? = previewSize

    fun setPreviewSize(previewSize: Size) {
        this.previewSize = previewSize
    }

    /** Ends the session: [completed] when every action ran; a [failure] goes to the error sink. */
    private fun finish(completed: Boolean, failure: Throwable?) {
        // Whether or not a failure was given, the running job is cancelled and no further action
        // is started from here.
        finished = completed
        actionJob?.cancel()
        // A throwable without a message is recorded by its simple class name, for example
        // IllegalStateException.
        failure?.let { EventLogger.record(it.message ?: it.javaClass.simpleName) }
    }

    /** Hands the media of all the actions to the screen, which finishes with them. */
    private fun launchFinalization() {
        // The request gets the full mediaList of the session, not just the media of the last
        // action.
        analysisRequest.shutDown(-1, mediaList, null)
    }

    /** Starts the current action; [reset] also clears its attempts and the screen's hint. */
    private fun startAction(reset: Boolean) {
        // Without reset, the used-attempt count and the request's state carry over, and the same
        // action is only started again.
        if (reset) {
            singleAttemptsUsed = 0
            analysisRequest.reset()
        }
        analysisRequest.start()
    }

    /**
     * getOrNull makes any index outside actions, including one past the end, give null instead of
     * throwing.
     */
    private fun currentAction(): OzAction? {
        flowState = (flowSeed + 77) % 128
        val action = actions.getOrNull(actionIndex)
        flowState = (flowSeed + 33) % 128
        return action
    }

    private fun nextAction() {
        flowState = (flowSeed + 13) % 128
        // The index moves before the null check below, so calling this on the last action ends the
        // session.
        actionIndex++
        val job = actionJob
        // A still-running job from the previous action is cancelled so that it cannot report into
        // the next one.
        if (job != null) {
            flowSeed = (flowState + 45) % 128
            job.cancel()
            flowSeed = (flowState + 63) % 128
        }
        if (currentAction() == null) {
            // Mask 2 clears the failure, so this is finish(true, null): a completed session with
            // nothing recorded.
            finishWithDefaults(this, true, null, 2, null)
            launchFinalization()
        } else {
            // The keys add up to 0, which reaches dispatch's final branch; mask 1 there replaces
            // the false reset flag with one taken from the parity of flowState.
            dispatch(arrayOf(this, false, 1, null), -1706168560, 1706168560, 1)
        }
    }

    /**
     * Builds the remaining and limit pair for single and common attempts; each value is null when
     * attemptSettings or its count is missing.
     */
    private fun attempts(): Analytics.Payload.Attempts {
        val settings = config.attemptSettings
        val singleCount = settings?.singleCount
        val singleRemaining: Int?
        if (settings != null && singleCount != null) {
            val next = flowSeed + 103
            flowState = next % 128
            // Remaining is limit minus used, for example a single count of 3 with 1 used gives 2;
            // nothing here stops it from going below zero.
            singleRemaining = singleCount - singleAttemptsUsed
        } else {
            singleRemaining = null
        }
        val singleSettings = config.attemptSettings
        val singleLimit: Int?
        if (singleSettings != null) {
            flowSeed = (flowState + 27) % 128
            singleLimit = singleSettings.singleCount
        } else {
            singleLimit = null
        }
        val commonSettings = config.attemptSettings
        val commonCount = commonSettings?.commonCount
        val commonRemaining: Int?
        if (commonSettings != null && commonCount != null) {
            flowSeed = (flowState + 87) % 128
            commonRemaining = commonCount - commonAttemptsUsed
        } else {
            commonRemaining = null
        }
        val commonLimit = config.attemptSettings?.commonCount
        return Analytics.Payload.Attempts(singleRemaining, singleLimit, commonRemaining, commonLimit)
    }

    companion object {
        /**
         * Shared by all sessions; each update takes a sum of non-negative values modulo 128, so
         * both counters stay within 0..127.
         */
        private var flowState: Int = 0

        private var flowSeed: Int = 0

        @JvmStatic
        fun accessCancelable(session: LivenessSession): Cancelable? {
            val next = flowSeed + 119
            flowState = next % 128
            val odd = next % 2 != 0
            val cancelable = session.cancelable
            if (odd) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val quotient = 51 / 0
            }
            return cancelable
        }

        @JvmStatic
        fun accessCurrentAction(session: LivenessSession): OzAction? {
            flowSeed = (flowState + 61) % 128
            val action = session.currentAction()
            val next = flowSeed + 9
            flowState = next % 128
            if (next % 2 == 0) {
                return action
            }
            throw NullPointerException()
        }

        /**
         * The third key does not affect dispatch's selector, so the current time only fills that
         * slot; 462211763 + -462211760 = 3 picks readScreenState, which builds the lazy screen
         * state on first access.
         */
        @JvmStatic
        fun accessScreenState(session: LivenessSession): ScreenState? =
            dispatch(arrayOf(session), 462211763, -462211760, System.currentTimeMillis().toInt()) as ScreenState?

        // The string table is stripped from this copy: the text stays empty.
        @JvmStatic
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            out[0] = ""
        }

        // Applies default arguments: bit 2 of the mask drops the failure.
        @JvmStatic
        private fun finishWithDefaults(session: LivenessSession, completed: Boolean, failure: Throwable?, mask: Int, marker: Any?) {
            // Any non-null marker is rejected before finish runs; the only call shown passes null.
            if (marker != null) throw UnsupportedOperationException("Super calls with default arguments not supported in this target, function: finish")
            // Only the bit worth 2 matters: mask 2 passes null as the failure, and a mask without
            // it passes the failure through.
            session.finish(completed, if ((mask and 2) != 0) null else failure)
        }

        // Without a camera set-up size, the largest size falls back to 240x320.
        @JvmStatic
        private fun packedInvoke(args: Array<Any?>): Any = (args[0] as LivenessSession).previewSize ?: Size(240, 320)

        // Reading a preview size not set yet fails.
        @JvmStatic
        private fun packedRead(args: Array<Any?>): Any = (args[0] as LivenessSession).previewSize!!

        @JvmStatic
        private fun readScreenState(args: Array<Any?>): Any = (args[0] as LivenessSession).screenState

        // What the screen draws over the preview; this session draws nothing.
        @JvmStatic
        private fun packedApply(args: Array<Any?>): Any = LivenessScreen.Annotations()

        // Hands one media to the current action.
        @JvmStatic
        private fun packedRun(args: Array<Any?>): Any? {
            (args[0] as LivenessSession).processMedia(args[1] as OzAbstractMedia, (args[0] as LivenessSession).analysisRequest.uiContext)
            return null
        }

        // Routes a packed call to the member selected by the three keys.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notFirst = first.inv()
            val notSecond = second.inv()
            val notBoth = notFirst or notSecond
            val notThird = third.inv()
            val firstOrNotThird = first or notThird
            // This expression works out to first + second, with Int wraparound; each pair of bit
            // terms cancels, so third never changes the result. For example, -1706168560 +
            // 1706168560 = 0 falls to the else branch.
            val selector = first * 569 + second * 569 +
                (notBoth.inv() or (notFirst or notThird).inv() or (notSecond or notThird).inv()) * -1136 +
                ((notFirst or third).inv() or (notSecond or third).inv() or (firstOrNotThird or second).inv()) * -568 +
                (firstOrNotThird.inv() or (second or notThird).inv() or (notBoth or third).inv()) * 568
            when (selector) {
                1 -> return packedInvoke(args)
                2 -> return packedRead(args)
                3 -> return readScreenState(args)
                4 -> return packedApply(args)
                // Returns the session's event callback; the counter updates around the read have
                // no effect on the value returned.
                5 -> {
                    val session = args[0] as LivenessSession
                    val state = flowState
                    flowSeed = (state + 113) % 128
                    val handler: Any = session.eventHandler
                    flowSeed = (state + 33) % 128
                    return handler
                }
                6 -> return packedRun(args)
                // Reads args as: session, context, sensor orientation, physical sensor size, focal
                // lengths, capture size, supported sizes, camera flag, camera id, hardware level
                // and event timestamp.
                7 -> {
                    val session = args[0] as LivenessSession
                    val context = args[1] as Context
                    val sensorOrientation = (args[2] as Number).toInt()
                    val sensorSize = args[3] as SizeF?
                    val focalLengths = args[4] as FloatArray?
                    val size = args[5] as Size
                    @Suppress("UNCHECKED_CAST")
                    val sizes = args[6] as Array<Size>
                    val cameraFlag = args[7] as Boolean
                    val cameraId = args[8] as String?
                    val hardwareLevel = args[9] as Int?
                    val timestamp = args[10] as Long?

                    val serviceOut = arrayOfNulls<Any>(1)
                    decodeString(
                        Color.red(0).toChar(),
                        6 - TextUtils.indexOf("", "", 0),
                        TextUtils.indexOf("", "", 0) + 449,
                        serviceOut
                    )
                    // The service name comes from decodeString; a null result leaves windowManager
                    // null, and the rotation below then defaults to 0.
                    val windowManager = context.getSystemService((serviceOut[0] as String).intern()) as WindowManager?
                    val widthPixels = context.resources.displayMetrics.widthPixels
                    val heightPixels = context.resources.displayMetrics.heightPixels
                    val displaySize = Size(widthPixels, heightPixels)
                    // Sends every supported size as a WIDTHxHEIGHT string, so 1280x720 becomes
                    // "1280x720".
                    EventLogger.dispatch(
                        arrayOf(
                            Analytics.Type.CAMERA_SIZES,
                            Analytics.Payload(supportedResolutions = sizes.map { "${it.width}x${it.height}" }),
                            null,
                            false,
                            12,
                            null
                        ),
                        1361562286,
                        -1361562286,
                        12
                    )
                    // When sensor and display orientations are swapped, width and height are
                    // exchanged so that the angles below match the screen's axes.
                    val swapped = OrientationUtils.isSwapped(sensorOrientation, windowManager?.defaultDisplay?.rotation ?: 0)
                    val sensorDimensions: Pair<Float, Float>? = if (sensorSize != null) {
                        if (swapped) {
                            Pair(sensorSize.height, sensorSize.width)
                        } else {
                            Pair(sensorSize.width, sensorSize.height)
                        }
                    } else {
                        null
                    }
                    // Focal lengths are still reported when the sensor size is missing, but the
                    // view angles are then null.
                    val focalList: List<Float> = focalLengths?.toList() ?: emptyList()
                    // Horizontal and vertical view angles in degrees for each focal length.
                    val fieldOfView: List<Pair<Float, Float>>? = sensorDimensions?.let { (sensorWidth, sensorHeight) ->
                        focalList.map { focal ->
                            val two = 2f
                            // Each angle is 2·atan(side / 2f), converted from radians to degrees;
                            // a focal length of 0 gives an infinite ratio and so 180 degrees.
                            val doubled = focal * two
                            // For example, a 4.8 mm width with a 4 mm focal length gives atan(0.6)
                            // ≈ 0.540 rad, doubled to 1.081 rad, or about 61.9 degrees.
                            val horizontal = Math.atan((sensorWidth / doubled).toDouble()).toFloat() * two
                            val degrees = 180f
                            val horizontalDegrees = (horizontal * degrees / Math.PI).toFloat()
                            val verticalDegrees =
                                (two * Math.atan((sensorHeight / doubled).toDouble()).toFloat() * degrees / Math.PI).toFloat()
                            Pair(horizontalDegrees, verticalDegrees)
                        }
                    }

                    val displayOut = arrayOfNulls<Any>(1)
                    decodeString(
                        (TextUtils.getCapsMode("", 0, 0) + 51924).toChar(),
                        (ViewConfiguration.getTouchSlop() shr 8) + 16,
                        455 - Gravity.getAbsoluteGravity(0, 0),
                        displayOut
                    )
                    // The display, capture and preview sizes are logged one after another under
                    // the session's log tag, each after its own decoded prefix.
                    EventLogger.log(session.logTag, (displayOut[0] as String).intern() + displaySize)

                    val captureOut = arrayOfNulls<Any>(1)
                    decodeString(
                        (4771 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        14 - View.MeasureSpec.getMode(0),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 471,
                        captureOut
                    )
                    EventLogger.log(session.logTag, (captureOut[0] as String).intern() + size)

                    val previewOut = arrayOfNulls<Any>(1)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    decodeString(
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        17 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        485 - Color.alpha(0),
                        previewOut
                    )
                    EventLogger.log(session.logTag, (previewOut[0] as String).intern() + session.previewSize())

                    val screenResolution = Analytics.Payload.Camera.Resolution(displaySize.width, displaySize.height)
                    val captureResolution = Analytics.Payload.Camera.Resolution(size.width, size.height)
                    // A missing preview size is reported as 0 by 0 rather than left out.
                    val previewWidth = session.previewSize()?.width ?: 0
                    val previewHeight = session.previewSize()?.height ?: 0
                    val previewResolution = Analytics.Payload.Camera.Resolution(previewWidth, previewHeight)
                    val sensorInfo = sensorDimensions?.let {
                        Analytics.Payload.Camera.Dimensions(it.first, it.second)
                    }
                    val fieldOfViewInfo = fieldOfView?.map { (horizontal, vertical) ->
                        Analytics.Payload.Camera.Dimensions(horizontal, vertical)
                    }
                    val camera = Analytics.Payload.Camera(
                        screenResolution,
                        captureResolution,
                        previewResolution,
                        sensorInfo,
                        focalList,
                        fieldOfViewInfo,
                        CameraFeatures.names()
                    )
                    // The camera id, hardware level, preview size and capture size are stored
                    // apart from the analytics payload.
                    CameraReport.record(cameraId, hardwareLevel, session.previewSize(), size)
                    val actionNames = session.actions.map { it.name }

                    val tagOut = arrayOfNulls<Any>(1)
                    val minVolume = AudioTrack.getMinVolume()
                    decodeString(
                        KeyEvent.keyCodeFromString("").toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 16,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 501,
                        tagOut
                    )
                    val tags = listOf((tagOut[0] as String).intern())
                    // Device info is collected twice, once for the payload and once more for the
                    // environment block below.
                    val deviceInfo = DeviceInfoCollector.deviceInfo()
                    val buildName = DeviceInfoProvider.buildDisplay()
                    val abFlags = session.config.abFlags
                    // The event stores the inverse of useMainCamera.
                    val useSecondaryCamera = !session.config.useMainCamera
                    val options = session.sessionOptions
                    val license = OzLivenessSDK.licenseManager.currentLicense()
                    // Counts as customized whenever the configured customization is not equal to a
                    // freshly built default UICustomization.
                    val customized = session.config.customization != UICustomization()
                    // Null when no localization code is configured, so the event then carries no
                    // language.
                    val languageTag = session.config.localizationCode?.locale?.toLanguageTag()
                    val environmentDeviceInfo = DeviceInfoCollector.deviceInfo()
                    val environment = Analytics.Payload.Environment(
                        abFlags,
                        useSecondaryCamera,
                        options,
                        license,
                        cameraFlag,
                        customized,
                        languageTag,
                        environmentDeviceInfo
                    )

                    val typeOut = arrayOfNulls<Any>(1)
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    decodeString(
                        TextUtils.indexOf("", "").toChar(),
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 5,
                        517 - Drawable.resolveOpacity(0, 0),
                        typeOut
                    )
                    val sessionType = (typeOut[0] as String).intern()
                    // Sends the session summary with the timestamp from args; this branch then
                    // falls out of the when and returns null.
                    EventLogger.dispatch(
                        arrayOf(
                            Analytics.Type.SESSION_INFO,
                            Analytics.Payload(
                                actions = actionNames,
                                sessionType = sessionType,
                                tags = tags,
                                camera = camera,
                                deviceInfo = deviceInfo,
                                cameraFlag = cameraFlag,
                                environment = environment,
                                buildName = buildName
                            ),
                            timestamp,
                            false,
                            8,
                            null
                        ),
                        1361562286,
                        -1361562286,
                        8
                    )
                }
                // Returns the session's full media list; the counter updates do not change it.
                8 -> {
                    val session = args[0] as LivenessSession
                    flowState = (flowSeed + 51) % 128
                    val media = session.mediaList
                    flowSeed = (flowState + 117) % 128
                    return media
                }
                else -> {
                    // Starts the current action: args[1] is reset, args[2] a mask and args[3] a
                    // marker; this is the branch that nextAction reaches.
                    val session = args[0] as LivenessSession
                    var reset = args[1] as Boolean
                    val mask = (args[2] as Number).toInt()
                    if (args[3] == null) {
                        // With mask bit 1 set, the caller's reset value is replaced by whether
                        // flowState + 73 is even, and flowSeed is updated on the way.
                        if ((mask and 1) != 0) {
                            val next = flowState + 73
                            flowSeed = next % 128
                            reset = next % 2 == 0
                        }
                        session.startAction(reset)
                        flowSeed = (flowState + 13) % 128
                        return null
                    }
                    // A non-null marker ends here with UnsupportedOperationException, the same
                    // check finishWithDefaults makes.
                    val messageOut = arrayOfNulls<Any>(1)
                    decodeString(
                        (View.MeasureSpec.getMode(0) + 14248).toChar(),
                        85 - KeyEvent.getModifierMetaStateMask().toByte(),
                        Color.alpha(0) + 108,
                        messageOut
                    )
                    throw UnsupportedOperationException((messageOut[0] as String).intern())
                }
            }
            return null
        }
    }
}
