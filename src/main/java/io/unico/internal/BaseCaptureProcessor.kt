/*
 * Turns a stream of capture events into screen updates, camera commands and collected media for a
 * list of liveness actions, which are worked through in order. handleEvent is the single entry
 * point. A Started event shows the hint and either schedules one shot or starts a recording. A
 * FrameCaptured or VideoRecorded result is packaged as media, while a missing or rejected result
 * is fed back in as a plain NotCentered. Each accepted media goes through dispatch, which appends
 * it, advances actionIndex and resets the per-action attempt count; once the index runs past the
 * list, the screen finishes with every collected media.
 */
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
import io.unico.internal.ActionSession as FaceTracker
import io.unico.internal.AnalyticsEvent as Telemetry
import io.unico.internal.LivenessContract as CaptureContract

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
) : CaptureContract.Presenter, ErrorHandler {
    /**
     * Recording checked by VideoRecorded; it is accepted only if it exists and is non-empty.
     */
    private var file: File? = null
    private var tokenValue: String? = null
    /**
     * When set, this becomes the shot set's only additional tag; null adds none because of
     * listOfNotNull.
     */
    private var mediaKey: String? = null

    private var hintHolder: FaceTracker? = null
    /**
     * Wall-clock millis of the latest Started event.
     */
    private var startTime: Long? = null
    /**
     * Failed attempts for the current action; dispatch resets it to zero when the action advances.
     */
    private var attemptCount = 0
    /**
     * Failed attempts across the whole screen; nothing here resets it, so it keeps counting over
     * all actions.
     */
    private var uploadCount = 0
    private var hasStarted = false

    /**
     * Position in actions. currentAction uses getOrNull, so an index past the end yields null,
     * which is how dispatch detects that every action is done.
     */
    private var actionIndex = 0
    /**
     * Media accepted so far, one per completed action and in action order; the whole list is
     * passed to onFinished.
     */
    private val mediaList = ArrayList<OzAbstractMedia>()

    /** What a recorded video showed: the frames in which a face was found. */
    class VideoStats(val faceCount: Int?)

    private fun currentAction(): OzAction? = actions.getOrNull(actionIndex)

    // The hint an action starts with; no action has a text of its own, so it is the hold-still one.
    private val OzAction.hint: CaptureEvent.Hint
        get() = CaptureEvent.Hint(R.string.action_hint_OK_intermediate)

    /** Attempts left: [attemptCount] for the current action, [uploadCount] for the screen. */
    private fun buildAttemptInfo(): Telemetry.Payload.Attempts {
        // Both limits are optional, and with no attemptSettings every field of the result is null.
        // Example: singleCount 3 and attemptCount 1 give 2 attempts left for the action.
        val singleLimit = config.attemptSettings?.singleCount
        val commonLimit = config.attemptSettings?.commonCount
        return Telemetry.Payload.Attempts(
            singleLimit?.minus(attemptCount), singleLimit, commonLimit?.minus(uploadCount), commonLimit
        )
    }

    // Journals how the current action went; a failure carries its reason.
    private fun reportStatus(success: Boolean, message: String?) {
        // Success sends a null status, so the message travels only on failure. The payload names
        // all actions, the current one (null after the last) and the remaining attempts.
        EventLogger.dispatch(
            arrayOf<Any?>(
                Telemetry.Type.ANALYSIS_UPDATE,
                Telemetry.Payload(actions.map { it.name }, currentAction()?.name, buildAttemptInfo(),
                    status = if (success) null else message),
                null, false, 12, null
            ),
            1361562286, -1361562286, 12
        )
    }

    /** The recorded [video] as the current action's media. */
    private fun prepareMedia(video: File): OzAbstractMedia = OzAbstractMedia.OzVideo(
        if (currentAction() == OzAction.Scan) OzMediaTag.VideoSelfieScan else OzMediaTag.Blank,
        video.absolutePath,
        hash = MediaFiles.fileAttribute(video),
        iat = MediaFiles.timestampOf(Date())
    )

    // The camera work is the concrete processor's: one shot, a recording, stopping it, showing a frame.
    protected abstract fun scheduleCapture()

    protected abstract fun startRecording()

    /**
     * Every call in this class passes false, and each one comes just before the result is
     * packaged.
     */
    protected abstract fun stopCapture(restart: Boolean)

    protected abstract fun showPreview(frame: android.graphics.Bitmap)

    /**
     * A null result or a null face count lets the video through; only a count below 3 rejects it.
     */
    protected abstract fun readVideoStats(video: File): VideoStats?

    companion object {
        // The string table is stripped from this copy: the text stays empty.
        @JvmStatic
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Writes only out[0], whatever the arguments are; callers pass a one-slot array and
            // read that slot back.
            out[0] = ""
        }

        // Routes a packed call to the member that the two keys select: 6 takes the current action's
        // media and moves on to the next action, with its own attempts; after the last action the
        // screen finishes with all of them.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // Only the sum of the keys matters: callers pass 1039938846 and -1039938840, which add
            // to 6, and any other sum throws.
            if (first + second != 6) throw IllegalArgumentException("No target ${first + second}")
            val processor = args[0] as BaseCaptureProcessor
            processor.mediaList += args[1] as OzAbstractMedia
            // Advancing resets the per-action count but leaves uploadCount alone, so the
            // screen-wide limit spans all actions.
            processor.actionIndex++
            processor.attemptCount = 0
            // With two actions, the second accepted media moves actionIndex to 2, currentAction
            // becomes null, and the screen finishes with both media.
            if (processor.currentAction() == null) processor.analysisRequest.onFinished(-1, processor.mediaList)
            return null
        }
    }

    /**
     * Suspends while the FrameCaptured archive is prepared. Some branches call it again with a
     * plain NotCentered to reuse the retry handling.
     */
    private suspend fun handleEvent(event: CaptureEvent) {
        // Once the screen reports itself finished, every later event is dropped, including the
        // ones fed back recursively.
        if (isFinished()) return
        when (event) {
            CaptureEvent.Idle -> Unit
            is CaptureEvent.Hint -> {
                analysisRequest.setFaceFitted(false)
                analysisRequest.showHintText(event.title, event.subtitle
                )
            }
            CaptureEvent.NoFace -> {
                analysisRequest.setFaceFitted(false)
                analysisRequest.showHintText(R.string.action_hint_no_face)
            }
            CaptureEvent.FaceOk -> {
                analysisRequest.setFaceFitted(true)
                analysisRequest.showHintText(R.string.action_hint_OK_intermediate)
            }
            is CaptureEvent.NotCentered -> {
                analysisRequest.setFaceFitted(false)
                if (currentAction() == OzAction.Scan) { analysisRequest.stopScanAnimation() }
                // A NotCentered without an issue, as the internally raised ones are, falls back to
                // the generic hint and reports a null status.
                analysisRequest.showHintText(event.issue?.hintResId() ?: R.string.action_hint_not_centered)
                val tracker = hintHolder
                // Frame width comes from the tracker when one is held; otherwise a fixed 0.6 is
                // used.
                analysisRequest.updateFrameWidth(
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
                analysisRequest.setFaceFitted(true)
                currentAction()?.hint
                    ?.let { analysisRequest.showHintText(it.title, it.subtitle) }
                val tracker = hintHolder
                analysisRequest.updateFrameWidth(
                    if (tracker != null) FaceTracker.dispatch(arrayOf<Any?>(tracker), -950891974, 950891974,
                        System.identityHashCode(tracker)) as Float else 0.6f
                )
                if (currentAction() == OzAction.Scan) { analysisRequest.startScanAnimation() }
                // OneShot takes a single frame; every other action starts a recording instead.
                if (currentAction() == OzAction.OneShot) { scheduleCapture() } else { startRecording() }

                hasStarted = true
            }
            is CaptureEvent.FrameCaptured -> {
                // runCatching turns any exception from archiving into null, which is then handled
                // like a badly placed face rather than as a Failure.
                val frameFile = runCatching { MediaProcessor.createShotSetArchive(context, listOf(event.frame)) }.getOrNull()
                if (frameFile == null) {
                    handleEvent(CaptureEvent.NotCentered())
                    return
                }
                // The camera is stopped and the frame shown before the slower file preparation
                // starts.
                stopCapture(false)
                showPreview(event.frame)
                // prepareFile runs on the io dispatcher from errorSink. Because it is awaited at
                // once, handleEvent resumes only after the file is ready.
                val archive = scope.async(errorSink.io()) {
                    MediaFiles.prepareFile(context.applicationContext, frameFile)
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
                // The shot set carries two attributes of the prepared archive: one computed with
                // the decoded text and one with the default call.
                val primaryAttribute = MediaFiles.fileAttribute(archive, (attributeOut[0] as String).intern())
                val secondaryAttribute = MediaFiles.fileAttribute(archive)
                val timestamp = MediaFiles.timestampOf(Date())
                // The media points at the prepared archive's path, not at the frame file.
                val shotSet = OzAbstractMedia.OzShotSet(
                    OzMediaTag.VideoSelfieOneShot,
                    absolutePath,
                    hash = primaryAttribute,
                    md5hash = secondaryAttribute,
                    iat = timestamp,
                    additionalTags = listOfNotNull(mediaKey)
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
                // Integer division: a 2047-byte file logs as 1.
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
                // The log line is assembled under folderId from decoded pieces around the frame
                // file's name, whether it exists and its size in KB.
                EventLogger.log(
                    folderId,
                    logHead + name + logAfterName + exists + logAfterExists + sizeKb + (logTailOut[0] as String).intern()
                )

                // Capture telemetry carries the action list and remaining attempts, but no current
                // action or status.
                EventLogger.dispatch(
                    arrayOf<Any?>(
                        Telemetry.Type.VIDEO_CAPTURED,
                        Telemetry.Payload(actions = actions.map { it.name }, attempts = buildAttemptInfo()),
                        null,
                        false,
                        12,
                        null
                    ),
                    1361562286, -1361562286, 12
                )
                // Uses the same keys as the video path, since dispatch checks only their sum.
                dispatch(arrayOf<Any?>(this, shotSet), 1039938846, -1039938840, System.identityHashCode(this))
            }
            CaptureEvent.VideoRecorded -> {
                // A missing or zero-length recording is retried as NotCentered instead of being
                // sent.
                val video = file?.takeIf { it.exists() && it.length() > 0 }
                if (video == null) {
                    handleEvent(CaptureEvent.NotCentered())
                    return
                }
                stopCapture(false)
                val stats = readVideoStats(video)
                val faceCount = stats?.faceCount
                // Example: a face count of 2 retries, while 3 or more, or no count at all, is
                // accepted.
                if (faceCount != null && faceCount < 3) {
                    handleEvent(CaptureEvent.NotCentered())
                } else {
                    val media = prepareMedia(video)
                    dispatch(arrayOf<Any?>(this, media), 1039938846, -1039938840, System.identityHashCode(this))
                }
            }
            CaptureEvent.Processing -> {
                // Only the text changes here; the face-fitted state stays as it was.
                analysisRequest.showHintText(R.string.action_hint_OK_intermediate)
            }
            CaptureEvent.Timeout -> {
                // The tracker is paused before the screen closes with code 12.
                hintHolder?.pause()
                analysisRequest.onFinished(12)
            }
            CaptureEvent.AttemptFailed -> {
                hintHolder?.onAttemptFailed()
                // Both counters grow together on each failure.
                attemptCount++
                uploadCount++
                val commonAttemptLimit = config.attemptSettings?.commonCount ?: Integer.MAX_VALUE
                val singleSubSectionAttemptLimit = config.attemptSettings?.singleCount ?: Integer.MAX_VALUE
                // Checked after incrementing: with commonCount 3, the third failure finishes the
                // screen with code 4 instead of offering a repeat.
                if (uploadCount >= commonAttemptLimit || attemptCount >= singleSubSectionAttemptLimit) {
                    analysisRequest.onFinished(4)
                    return
                }
                val statusOut = arrayOfNulls<Any>(1)
                decodeString(
                    View.resolveSize(0, 0).toChar(),
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 7,
                    249 - Drawable.resolveOpacity(0, 0),
                    statusOut
                )
                // The decoded text is reported as the failure status before the repeat dialog is
                // shown.
                reportStatus(false, (statusOut[0] as String).intern())
                analysisRequest.showRepeatDialog()
            }
            is CaptureEvent.Failure -> analysisRequest.onFinished(3, errorMessage = event.error.message)
        }
    }

}
