/*
 * Keeps the state of one liveness capture run and reports on it. startActions resets the counters,
 * makes the media cancelable the SDK-wide cancel target, then hands off to a subclass through
 * prepare and beginCapture. Several getters, and configure, do not read fields directly: they pass
 * a packed argument array and two keys to the companion dispatch, which picks a target from the
 * keys' sum. Analytics go to EventLogger as session-start, camera-size and session-info events.
 * Failures go through onError, which logs them, notifies the SDK's error callback and shuts the
 * analysis request down with a code, while onStatusChange releases the cancel target and pending
 * work.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.SizeF
import android.view.View
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.Deferred
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import io.unico.internal.OzLocalizationCodeCompanion as LivenessContract
import io.unico.liveness.sdk.core.ErrorHandler as ErrorReporter

/**
 * Subclasses supply beginCapture and share the rest of the behaviour here. The constructor's
 * mediaSet is the cancelable that getCancelable returns and that each startActions registers with
 * the SDK.
 */
abstract class LivenessSessionController internal constructor(
    private val analysisRequest: LivenessContract.AnalysisRequest,
    private val sessionToken: String,
    private val licenseCode: EventLogger,
    private val errorSink: ErrorReporter,
    private var actions: List<OzAction>,
    private val mediaSet: Cancelable,
    private val runContext: Context,
    private val screenEventHandler: (ScreenEvent) -> Unit,
) : LivenessContract.Controller, ErrorHandler {
    private var mediaSetDeferred: Deferred<Result<Unit>>? = null
    /**
     * Set only through setPreviewSize. Reading it earlier throws, and getPreviewSize passes that
     * exception on to its caller.
     */
    private lateinit var previewSize: Size
    private var lastUpdate: Long? = null
    private var mediaFile: File? = null
    /**
     * Also lateinit: getAnnotations reaches it through dispatch and throws until setAnnotations
     * has run.
     */
    private lateinit var annotations: LivenessScreen.Annotations
    private var status = 0
    private var hash: CameraConfig? = null
    private var uploadCount = 0
    private var getAction: String? = null
    private var captureState = 0
    /**
     * Index into actions; currentAction gives null when it is past the end, as it is with an empty
     * list.
     */
    private var actionIndex = 0
    private var started = false
    private var activeCancelable: Cancelable? = null

    /**
     * One fresh UUID serves as both session id and trace id, so events logged after this carry the
     * same identifier in both fields.
     */
    open fun renewSessionId() {
        val id = UUID.randomUUID().toString()
        EventLogger.setSessionId(id)
        EventLogger.setTraceId(id)
    }

    fun onSessionStarted() {
        val eventType = AnalyticsEvent.Type.SESSION_STARTED
        // The payload carries every action name, the name of the action at actionIndex (null if
        // there is none) and the attempts left from uploadInfo.
        val actionNames = actions.map { it.name }
        val actionName = currentAction()?.name
        val uploadInfo = uploadInfo()
        val decoded = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getOffsetBefore("", 0).toChar(),
            7 - ExpandableListView.getPackedPositionType(0L),
            Color.alpha(0) + 249,
            decoded
        )
        // Sends the event through the logger's indexed call table
        EventLogger.dispatch(
            arrayOf<Any?>(
                eventType,
                AnalyticsEvent.Payload(actionNames, actionName, uploadInfo, (decoded[0] as String).intern()),
                null,
                false,
                12,
                null
            ),
            1361562286,
            -1361562286,
            12
        )
        // Marked as started only after the event is dispatched, so an exception from the logger
        // leaves started false.
        setStarted(true)
    }

    fun getMaxSize(): Size {
        // The keys sum to 224037256 + (-224037255) = 1, so dispatch runs readMaxSize; the identity
        // hash in the last slot plays no part in the choice.
        return dispatch(arrayOf<Any?>(this), 224037256, -224037255, System.identityHashCode(this)) as Size
    }

    override fun getPreviewSize(): Size {
        // The keys sum to 888758409 - 888758407 = 2, which selects readPreviewSize; that reads the
        // lateinit field and throws if setPreviewSize has not run.
        return dispatch(arrayOf<Any?>(this), 888758409, -888758407, System.identityHashCode(this)) as Size
    }

    fun setPreviewSize(previewSize: Size) {
        this.previewSize = previewSize
    }

    fun configure(
        runContext: Context,
        fps: Int,
        deviceLandmark: SizeF?,
        deviceLandmarkWithLabels: FloatArray?,
        previewSize: Size,
        videoSize: Array<Size>,
        withEngine: Boolean,
        hash: String?,
        onSuccess: Int?,
        blurThresholdAndroid: Long?
    ) {
        // The keys sum to 7, so the arguments go to reportCamera, which reads them by position:
        // index 3 as sensor size, 4 as focal lengths, 5 (this previewSize parameter) as capture
        // size, 6 as supported sizes and 10 as timestamp. fps, withEngine, hash and onSuccess
        // travel along unread, and the previewSize field is not changed here.
        dispatch(
            arrayOf<Any?>(
                this, runContext, fps, deviceLandmark, deviceLandmarkWithLabels, previewSize, videoSize,
                withEngine, hash, onSuccess, blurThresholdAndroid
            ),
            1782887536,
            -1782887529,
            fps
        )
    }

    fun getAnalysisRequest(): LivenessContract.AnalysisRequest {
        return analysisRequest
    }

    override fun onError(e: Throwable) {
        val decodedSeparator = arrayOfNulls<Any>(1)
        decodeString(
            (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
            SystemClock.elapsedRealtimeNanos().compareTo(0L),
            484 - AndroidCharacter.getMirror('0').code,
            decodedSeparator
        )
        // Builds the text from the message (nothing when it is null), a newline, and the stack
        // frames joined by the decoded separator.
        val stackTraceString = (e.message ?: "") + '\n' +
                e.stackTrace.joinToString((decodedSeparator[0] as String).intern())

        // The same text goes both to the session log under sessionToken and to licenseCode's
        // record.
        EventLogger.log(sessionToken, stackTraceString)
        licenseCode.record(stackTraceString)

        // The SDK-level callback, if one is configured, sees the original throwable before the
        // session is shut down.
        OzLivenessSDK.config.livenessErrorCallback?.onError(e)

        // Code 3 is the default; only an IllegalStateException whose message contains the decoded
        // marker switches it to 5.
        var errorCode = 3
        if (e is IllegalStateException) {
            val message = e.message
            if (message != null) {
                val decodedMarker = arrayOfNulls<Any>(1)
                decodeString(
                    (ImageFormat.getBitsPerPixel(0) + 34068).toChar(),
                    12 - View.MeasureSpec.getSize(0),
                    436 - ImageFormat.getBitsPerPixel(0),
                    decodedMarker
                )
                if (message.contains((decodedMarker[0] as String).intern())) {
                    errorCode = 5
                }
            }
        }

        // The reason falls back to the class's simple name when the message is null. For example,
        // a bare IllegalStateException() keeps code 3 and gives the reason IllegalStateException.
        analysisRequest.shutDown(errorCode, null, e.message ?: e.javaClass.simpleName)
    }

    override fun onStatusChange() {
        // Clears the SDK-wide cancel target only when it still refers to this controller's
        // mediaSet, so a registration made by another controller, or an already cleared reference,
        // is left alone.
        if (OzLivenessSDK.currentLivenessCancelable?.get() == mediaSet) {
            OzLivenessSDK.currentLivenessCancelable = null
        }

        // Each release runs in its own try, so a failure in the first cancel does not stop the
        // second from running; a step whose field is null does nothing.
        val releaseSteps = listOf<() -> Unit?>(
            { activeCancelable?.cancel() },
            { mediaSetDeferred?.cancel() }
        )

        for (releaseStep in releaseSteps) {
            try {
                releaseStep()
            } catch (e: Exception) {
                val decoded = arrayOfNulls<Any>(1)
                decodeString(
                    View.combineMeasuredStates(0, 0).toChar(),
                    25 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                    622 - (android.os.Process.myPid() shr 22),
                    decoded
                )
                // Failures here are only logged, with a decoded prefix and the exception message,
                // and are not rethrown.
                EventLogger.log(sessionToken, (decoded[0] as String).intern() + e.message)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getScreenEventHandler(): (ScreenEvent) -> Unit {
        // The keys sum to 5, which returns the constructor's screenEventHandler as it is.
        return dispatch(arrayOf<Any?>(this), 2047505966, -2047505961, System.identityHashCode(this)) as (ScreenEvent) -> Unit
    }

    fun getAnnotations(): LivenessScreen.Annotations {
        // The keys sum to 4; the lateinit annotations field is read directly, so this throws
        // before setAnnotations has run.
        return dispatch(arrayOf<Any?>(this), -606257373, 606257377, System.identityHashCode(this)) as LivenessScreen.Annotations
    }

    fun setAnnotations(annotations: LivenessScreen.Annotations) {
        this.annotations = annotations
    }

    fun getRunContext(): Context {
        return runContext
    }

    fun getActionName(): String? {
        return getAction
    }

    override fun startActions(context: Context, actions: List<OzAction>) {
        // The order matters. reset first clears the previous run's counters and flags, then
        // actions is replaced, and mediaSet becomes the cancel target before the subclass hooks
        // run.
        reset()
        this.actions = actions
        register(context, mediaSet)
        prepare(context)
        beginCapture()
    }

    fun getCancelable(): Cancelable {
        return mediaSet
    }

    fun setMediaFile(mediaFile: File?) {
        this.mediaFile = mediaFile
    }

    fun setStarted(started: Boolean) {
        this.started = started
    }

    private fun currentAction(): OzAction? = actions.getOrNull(actionIndex)

    /** Attempts left: [captureState] counts the current action's, [uploadCount] the screen's. */
    private fun uploadInfo(): AnalyticsEvent.Payload.Attempts {
        // Example: singleCount 3 with captureState 1 gives 2 attempts left. With no attempt
        // settings, all four values are null.
        val settings = OzLivenessSDK.config.attemptSettings
        val singleLimit = settings?.singleCount
        val commonLimit = settings?.commonCount
        return AnalyticsEvent.Payload.Attempts(
            singleLimit?.minus(captureState), singleLimit, commonLimit?.minus(uploadCount), commonLimit
        )
    }

    /** Clears what the last run left, before a new list of actions starts. */
    private fun reset() {
        actionIndex = 0
        captureState = 0
        uploadCount = 0
        status = 0
        started = false
        mediaFile = null
        lastUpdate = null
        getAction = null
    }

    /** Makes [cancelable] the one that the SDK's cancel reaches. */
    private fun register(context: Context, cancelable: Cancelable) {
        // A WeakReference does not keep mediaSet from being collected, and onStatusChange clears
        // it only while it still points at this controller's mediaSet.
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)
    }

    // No-op by default.
    open fun prepare(context: Context) {
    }

    /** Opens the camera and starts the first action; the concrete camera controller does it. */
    protected abstract fun beginCapture()

    companion object {
        // The string table is stripped from this copy: the text stays empty.
        @JvmStatic
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            out[0] = ""
        }

        // Routes a packed call to the member that the two keys select.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                // Only the sum of first and second decides the target, and third is ignored. The
                // sums used above are 1, 2, 4, 5 and 7; any other sum throws
                // IllegalArgumentException.
                1 -> readMaxSize(args)
                2 -> readPreviewSize(args)
                4 -> (args[0] as LivenessSessionController).annotations
                5 -> (args[0] as LivenessSessionController).screenEventHandler
                7 -> reportCamera(args)
                else -> throw IllegalArgumentException("No target ${first + second}")
            }

        // Journals the camera's supported sizes, then the session's camera: args are the
        // controller, context, sensor orientation, sensor size, focal lengths, capture size,
        // supported sizes, camera flag, camera id, hardware level and timestamp.
        @JvmStatic
        private fun reportCamera(args: Array<Any?>): Any? {
            val controller = args[0] as LivenessSessionController
            val context = args[1] as Context
            val sensorSize = args[3] as SizeF?
            val focalLengths = args[4] as FloatArray?
            val size = args[5] as Size
            @Suppress("UNCHECKED_CAST")
            val sizes = args[6] as Array<Size>
            val timestamp = args[10] as Long?
            EventLogger.dispatch(
                arrayOf<Any?>(
                    AnalyticsEvent.Type.CAMERA_SIZES,
                    AnalyticsEvent.Payload(supportedResolutions = sizes.map { "${it.width}x${it.height}" }),
                    null, false, 12, null
                ),
                1361562286, -1361562286, 12
            )
            // The first resolution is the screen's, taken from the context's display metrics. The
            // second is configure's previewSize argument, and the third is the field set through
            // setPreviewSize.
            val metrics = context.resources.displayMetrics
            val camera = AnalyticsEvent.Payload.Camera(
                AnalyticsEvent.Payload.Camera.Resolution(metrics.widthPixels, metrics.heightPixels),
                AnalyticsEvent.Payload.Camera.Resolution(size.width, size.height),
                // A preview size not set yet is reported as 0x0.
                runCatching { controller.previewSize }.getOrNull()
                    .let { AnalyticsEvent.Payload.Camera.Resolution(it?.width ?: 0, it?.height ?: 0) },
                sensorSize?.let { AnalyticsEvent.Payload.Camera.Dimensions(it.width, it.height) },
                focalLengths?.toList() ?: emptyList()
            )
            // Sent after the supported sizes event, carrying the controller's action names, the
            // camera block built above and the possibly null timestamp.
            EventLogger.dispatch(
                arrayOf<Any?>(
                    AnalyticsEvent.Type.SESSION_INFO,
                    AnalyticsEvent.Payload(actions = controller.actions.map { it.name }, camera = camera),
                    timestamp, false, 8, null
                ),
                1361562286, -1361562286, 8
            )
            // Returns null, so configure's dispatch call has no result to use.
            return null
        }

        // Reached through the indexed call table; reading an unset preview size throws
        @JvmStatic
        private fun readPreviewSize(args: Array<Any?>): Any {
            val controller = args[0] as LivenessSessionController
            return controller.previewSize
        }

        // Reached through the indexed call table; falls back to 240x320 without a camera config size
        @JvmStatic
        private fun readMaxSize(args: Array<Any?>): Any {
            val controller = args[0] as LivenessSessionController
            return controller.hash?.preferredSize() ?: Size(240, 320)
        }
    }
}
