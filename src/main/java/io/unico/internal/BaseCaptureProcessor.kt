package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.File
import java.util.Date

// Drives the capture screen from incoming capture events.
abstract class BaseCaptureProcessor internal constructor(
    private val context: Context,
    private val analysisRequest: CaptureContract.Screen,
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val folderId: String,
    private val errorSink: DispatcherProvider,
    private val statusReporter: EventLogger,
    private var actions: List<OzAction>
) : CaptureContract.Processor, ErrorHandler {
    private var file: File? = null
    private var tokenValue: String? = null
    private var mediaKey: String? = null

    private var hintHolder: FaceTracker? = null
    private var startTime: Long? = null
    private var attemptCount = 0
    private var uploadCount = 0
    private var hasStarted = false

    companion object

    private suspend fun handleEvent(event: CaptureEvent) {
        if (onSuccess()) return
        when (event) {
            CaptureEvent.Idle -> Unit
            is CaptureEvent.Hint -> {
                analysisRequest.setFaceValid(false)
                analysisRequest.showHint(event.title, event.subtitle
                )
            }
            CaptureEvent.NoFace -> {
                analysisRequest.setFaceValid(false)
                analysisRequest.showHintRes(R.string.action_hint_no_face)
            }
            CaptureEvent.FaceOk -> {
                analysisRequest.setFaceValid(true)
                analysisRequest.showHintRes(R.string.action_hint_OK_intermediate)
            }
            is CaptureEvent.NotCentered -> {
                analysisRequest.setFaceValid(false)
                if (currentAction() == OzAction.Scan) { analysisRequest.pauseScan() }
                analysisRequest.showHintRes(event.issue?.hintResId() ?: R.string.action_hint_not_centered)
                val tracker = hintHolder
                analysisRequest.setOvalScale(
                    if (tracker != null) FaceTracker.dispatch(arrayOf<Any?>(tracker), -950891974, 950891974,
                        System.identityHashCode(tracker)) as Float else 0.6f
                )
                val issue = event.issue
                reportStatus(false,
                    if (issue != null) FaceIssue.dispatch(arrayOf<Any?>(issue), -788459991, 788459991,
                        System.identityHashCode(issue)) as String else null
                )
            }
            CaptureEvent.Started -> {
                startTime = System.currentTimeMillis()
                analysisRequest.setFaceValid(true)
                currentAction()?.hint
                    ?.let { analysisRequest.showHint(it.title, it.subtitle) }
                val tracker = hintHolder
                analysisRequest.setOvalScale(
                    if (tracker != null) FaceTracker.dispatch(arrayOf<Any?>(tracker), -950891974, 950891974,
                        System.identityHashCode(tracker)) as Float else 0.6f
                )
                if (currentAction() == OzAction.Scan) { analysisRequest.startScan() }
                if (currentAction() == OzAction.OneShot) { scheduleCapture() } else { startRecording() }

                hasStarted = true
            }
            is CaptureEvent.FrameCaptured -> {
                val frameFile = FrameStorage.save(context, listOf(event.frame), tokenValue)
                if (frameFile == null) {
                    handleEvent(CaptureEvent.NotCentered())
                    return
                }
                stopCapture(false)
                showPreview(event.frame)
                val archive = scope.async(errorSink.io()) {
                    FrameArchiver.archive(appContext(), frameFile)
                }.await()

                val absolutePath = archive.absolutePath
                val minVolume = AudioTrack.getMinVolume()
                val attributeOut = arrayOfNulls<Any>(1)
                decodeString(
                    (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1).toChar(),
                    -16777209 - Color.rgb(0, 0, 0),
                    KeyEvent.getModifierMetaStateMask().toByte() + 195,
                    attributeOut
                )
                val primaryAttribute = MediaFiles.fileAttribute(archive, (attributeOut[0] as String).intern())
                val secondaryAttribute = MediaFiles.fileAttribute(archive)
                val timestamp = MediaFiles.timestampOf(Date())
                val shotSet = OzAbstractMedia.OzShotSet(
                    OzMediaTag.VideoSelfieOneShot,
                    absolutePath,
                    primaryAttribute = primaryAttribute,
                    secondaryAttribute = secondaryAttribute,
                    timestamp = timestamp,
                    mediaKey = mediaKey
                )

                val logHeadOut = arrayOfNulls<Any>(1)
                decodeString(
                    (27991 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                    android.os.Process.getGidForName("") + 31,
                    201 - Color.green(0),
                    logHeadOut
                )
                val logHead = (logHeadOut[0] as String).intern()
                val name = frameFile.name
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val logAfterNameOut = arrayOfNulls<Any>(1)
                decodeString(
                    ((if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) - 1).toChar(),
                    7 - TextUtils.indexOf("", '0'),
                    231 - Color.argb(0, 0, 0, 0),
                    logAfterNameOut
                )
                val logAfterName = (logAfterNameOut[0] as String).intern()
                val exists = frameFile.exists()
                val logAfterExistsOut = arrayOfNulls<Any>(1)
                decodeString(
                    (Color.green(0) + 7949).toChar(),
                    7 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    TextUtils.lastIndexOf("", '0', 0) + 240,
                    logAfterExistsOut
                )
                val logAfterExists = (logAfterExistsOut[0] as String).intern()
                val sizeKb = frameFile.length() / 1024
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val logTailOut = arrayOfNulls<Any>(1)
                decodeString(
                    (64586 - elapsedRealtime.compareTo(0L)).toChar(),
                    packedPosition.compareTo(0L) + 3,
                    246 - TextUtils.getOffsetBefore("", 0),
                    logTailOut
                )
                EventLogger.log(
                    folderId,
                    logHead + name + logAfterName + exists + logAfterExists + sizeKb + (logTailOut[0] as String).intern()
                )

                EventLogger.dispatch(
                    arrayOf<Any?>(
                        Telemetry.Event.VIDEO_CAPTURED,
                        Telemetry.Payload(actions = actions.map { it.name }, attempts = buildAttemptInfo()),
                        null,
                        false,
                        12,
                        null
                    ),
                    1361562286, -1361562286, 12
                )
                dispatch(arrayOf<Any?>(this, shotSet), 1039938846, -1039938840, System.identityHashCode(this))
            }
            CaptureEvent.VideoRecorded -> {
                val video = file?.takeIf { it.exists() && it.length() > 0 }
                if (video == null) {
                    handleEvent(CaptureEvent.NotCentered())
                    return
                }
                stopCapture(false)
                val stats = readVideoStats(video)
                val faceCount = stats?.faceCount
                if (faceCount != null && faceCount < 3) {
                    handleEvent(CaptureEvent.NotCentered())
                } else {
                    val media = prepareMedia(video)
                    dispatch(arrayOf<Any?>(this, media), 1039938846, -1039938840, System.identityHashCode(this))
                }
            }
            CaptureEvent.Processing -> {
                analysisRequest.setProgress(1f)
            }
            CaptureEvent.Timeout -> {
                hintHolder?.pause()
                analysisRequest.finishWithError(12)
            }
            CaptureEvent.AttemptFailed -> {
                hintHolder?.onAttemptFailed()
                attemptCount++
                uploadCount++
                val commonAttemptLimit = config.attemptSettings?.commonCount ?: Integer.MAX_VALUE
                val singleSubSectionAttemptLimit = config.attemptSettings?.singleCount ?: Integer.MAX_VALUE
                if (uploadCount >= commonAttemptLimit || attemptCount >= singleSubSectionAttemptLimit) {
                    analysisRequest.finishWithError(4)
                    return
                }
                val statusOut = arrayOfNulls<Any>(1)
                decodeString(
                    View.resolveSize(0, 0).toChar(),
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 7,
                    249 - Drawable.resolveOpacity(0, 0),
                    statusOut
                )
                reportStatus(false, (statusOut[0] as String).intern())
                analysisRequest.restart()
            }
            is CaptureEvent.Failure -> analysisRequest.finishWithError(3, message = event.error.message)
        }
    }

}
