/*
 * Runs one liveness analysis for a list of actions. Media reach the session through the companion
 * dispatch routine, a crop of a frame can be saved as PNG, and launchAnalysis awaits the session's
 * upload before closing the request with either an error code or the gathered media list. Status
 * changes and analysis requests are reported to EventLogger with the action names, the current
 * action and the attempts left from OzConfig. Per-run state lives in instance fields, while the
 * companion holds counters and decoding data shared by every session.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException

import java.io.FileOutputStream

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Deferred
import io.unico.internal.AnalyticsEvent as AnalyticsEvents
import io.unico.internal.AnalyticsEvent as Tracking
import io.unico.internal.EventLogger as AnalyticsTracker
import io.unico.internal.EventLogger as SessionLogger
import io.unico.internal.FrameProcessor as Pipeline
import io.unico.internal.OzLocalizationCodeCompanion as AnalysisApi
import io.unico.internal.OzLocalizationCodeCompanion as AnalysisContract

/**
 * The request receives the final shutDown call from launchAnalysis, and sourceId is only read back
 * through getMediaSource.
 */
abstract class AnalysisSession(
    private val request: AnalysisApi.AnalysisRequest,
    private val config: OzConfig,
    private var actions: List<OzAction>,
    private val sourceId: Int
) : AnalysisContract.AnalysisCallback, AnalysisApi.Controller, ErrorHandler {
    private var cancelable: Cancelable? = null
    private var timestamp: Long? = null
    /**
     * Cleared at the start of every saveBitmap call; code outside the instance reads it through
     * the companion isDone.
     */
    private var isDone = false
    /**
     * Holds the absolute path of the last PNG written by saveBitmap; a failed save leaves the
     * earlier path in place.
     */
    private var filePath: String? = null
    /**
     * Index into actions for currentAction; a value past the end yields no current action rather
     * than an error.
     */
    private var mediaIndex = 0
    /**
     * Exposed through requestHash, and when set its code() goes into the analysis-request event.
     */
    private var hash: MediaHash? = null
    /**
     * Subtracted from the common attempt limit in uploadState.
     */
    private var uploadedCount = 0
    private var folderId: String? = null
    private lateinit var analysisRequest: AnalysisContract.AnalysisRequest
    /**
     * Must be assigned before launchAnalysis runs; reading a lateinit field before assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var folderName: String
    private var resultCodeHandler: SessionLogger = SessionLogger
    /**
     * Counts status changes; each updateAnalysisStatus call adds one.
     */
    private var analysisStatus = 0
    private var from: Int = 0
    /**
     * Lazy, so the pipeline is built on the first getPipeline call and the same instance is reused
     * afterwards.
     */
    private lateinit var pipelines: Lazy<Pipeline>
    /**
     * Needed by saveBitmap to create the output file, and it follows the same lateinit rule as
     * scope.
     */
    private lateinit var context: Context
    /**
     * Subtracted from the per-action attempt limit in uploadState.
     */
    private var uploadIndex = 0
    /**
     * Time of the last status change, which is also sent as the update event's timestamp.
     */
    private var statusChangeTime = 0L
    /**
     * Awaited by launchAnalysis; while it is null, the run is closed as a success with the media
     * list.
     */
    private var upload: Deferred<Result<Unit>>? = null
    /**
     * Filled through dispatch key 6 and handed out uncopied through key 8, so holders of the list
     * see later additions.
     */
    private val mediaList = ArrayList<OzAbstractMedia>()

    private fun requestListener(): AnalysisApi.AnalysisRequest = request

    /**
     * With three actions, mediaIndex values 0 to 2 give an action and 3 gives null.
     */
    private fun currentAction(): OzAction? = actions.getOrNull(mediaIndex)

    private fun getMediaSource(): Int = sourceId

    /** Attempts left: [mediaIndex] media taken for the current action, [uploadedCount] uploaded for the screen. */
    private fun uploadState(): AnalyticsEvents.Payload.Attempts {
        // Without attemptSettings, all four values are null. With singleCount 3, uploadIndex 1,
        // commonCount 5 and uploadedCount 2, the payload reads 2 of 3 left and 3 of 5 left; the
        // remainders are not clamped, so they can drop below zero.
        val singleLimit = config.attemptSettings?.singleCount
        val commonLimit = config.attemptSettings?.commonCount
        return AnalyticsEvents.Payload.Attempts(
            singleLimit?.minus(uploadIndex), singleLimit, commonLimit?.minus(uploadedCount), commonLimit
        )
    }

    // Each change of the analysis status is journalled with its time.
    private fun updateAnalysisStatus() {
        // The stored time and the one sent with the update event are the same value, so the event
        // and statusChangeTime agree.
        analysisStatus++
        statusChangeTime = System.currentTimeMillis()
        trackEvent(statusChangeTime)
    }

    // Crops the centre of the frame to at most 512x512 and stores it as PNG.
    private fun saveBitmap(bitmap: Bitmap) {
        isDone = false
        try {
            val key = View.resolveSize(0, 0).toChar()
            val length = 13 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val offset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 646
            val decoded = arrayOfNulls<Any>(1)
            decodeString(key, length, offset, decoded)
            // The file name is folderId followed by the text that decodeString puts in decoded[0],
            // and MediaFiles creates the file under context.
            val file = MediaFiles.createFile(context, folderId + (decoded[0] as String).intern())
            // Example: a 1920x1080 frame gives a 512x512 crop starting at x 704, y 284, while a
            // 300x800 frame keeps its width of 300 and starts at x 0, y 144.
            val width = min(bitmap.width, 512)
            val height = min(bitmap.height, 512)
            val cropped = Bitmap.createBitmap(
                bitmap,
                (bitmap.width - width) / 2,
                (bitmap.height - height) / 2,
                width,
                height
            )
            // Declares every pixel of the crop opaque before it is encoded.
            cropped.setHasAlpha(false)
            FileOutputStream(file).use {
                // PNG is lossless, so the quality value 100 does not change the output; use closes
                // the stream even when compress throws.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            // Only reached after the write has finished, so filePath never names a file whose save
            // threw.
            filePath = file.absolutePath
        } catch (e: Exception) {
            // Any exception from file creation, cropping or writing is logged with its message and
            // swallowed here rather than rethrown.
            val handler = resultCodeHandler
            val key = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
            val length = TextUtils.indexOf("", "", 0, 0) + 31
            val offset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 659
            val decoded = arrayOfNulls<Any>(1)
            decodeString(key, length, offset, decoded)
            handler.record((decoded[0] as String).intern() + e.message)
        }
        val next = flowSeed + 13
        flowState = next % 128
        if (next % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    private fun launchAnalysis(): Job {
        // The job runs in the session's scope, so cancelling that scope also cancels the wait on
        // the upload; onStatusChange runs on the main dispatcher before the upload is awaited.
        val job = scope.launch {
            withContext(Dispatchers.Main) {
                onStatusChange()
            }
            // A missing upload gives null here, and the branch below treats null as success.
            val result = uploadAsync(this@AnalysisSession)?.await()
            if (result != null && result.isFailure) {
                val error = result.exceptionOrNull()
                val request = requestListener()
                // Example: an OzException carrying apiErrorCode 12 closes the request with 12,
                // while any other throwable, or a null apiErrorCode, closes it with 30 and the
                // throwable's message.
                val code = (error as? OzException)?.apiErrorCode ?: 30
                request.shutDown(code, null, error?.message)
            } else {
                // Success closes the request with code -1 and the session's media list; the keys
                // 357807658 and -357807650 sum to 8, which dispatch maps to mediaList.
                @Suppress("UNCHECKED_CAST")
                requestListener().shutDown(
                    -1,
                    dispatch(
                        arrayOf<Any?>(this@AnalysisSession),
                        357807658,
                        -357807650,
                        System.currentTimeMillis().toInt()
                    ) as List<Nothing>,
                    null
                )
            }
        }
        val next = flowState + 125
        flowSeed = next % 128
        if (next % 2 != 0) {
            return job
        }
        throw NullPointerException()
    }

    /**
     * Sends an ANALYSIS_REQUEST event with every action name, the current action name or null, the
     * hash code or null, and the attempts left; unlike trackEvent, it passes no timestamp.
     */
    private fun trackActions() {
        val eventType = Tracking.Type.ANALYSIS_REQUEST
        val next = flowSeed + 111
        flowState = next % 128
        val actionNames = actions.map { it.name }
        val media = currentAction()
        val mediaName: String?
        if (media != null) {
            mediaName = media.name
        } else {
            val state = flowSeed + 19
            flowState = state % 128
            mediaName = null
        }
        val hash = this.hash
        val hashValue: Int?
        if (hash == null) {
            hashValue = null
        } else {
            val before = flowSeed + 5
            flowState = before % 128
            hashValue = hash.code()
            val after = flowSeed + 77
            flowState = after % 128
        }
        val uploadInfo = uploadState()
        // The keys 1361562286 and -1361562286 sum to 0, the same pair that trackEvent uses; only
        // the event type, the payload and the trailing number 12 instead of 8 differ.
        SessionLogger.dispatch(
            arrayOf<Any?>(
                eventType,
                Tracking.Payload(actionNames, mediaName, uploadInfo, hash = hashValue),
                null,
                false,
                12,
                null
            ),
            1361562286,
            -1361562286,
            12
        )
    }

    /**
     * A set skipStatusUpdate suppresses exactly one status update, because the flag is cleared and
     * the next call goes through. The flag lives in the companion, so a skip requested by one
     * session applies to whichever session calls next.
     */
    private fun notifyStatus() {
        val seed = flowSeed
        val first = seed + 85
        flowState = first % 128
        if (!skipStatusUpdate) {
            updateAnalysisStatus()
        } else {
            val next = seed + 47
            flowState = next % 128
            if (next % 2 == 0) {
                skipStatusUpdate = false
            } else {
                skipStatusUpdate = false
            }
        }
    }

    /**
     * Forces the lazy pipeline; later calls get the same instance back.
     */
    private fun getPipeline(): Pipeline {
        val next = flowSeed + 87
        flowState = next % 128
        if (next % 2 == 0) {
            return pipelines.value
        }
        pipelines.value
        throw NullPointerException()
    }

    /**
     * Subclasses define what happens when analysis finishes; this class only declares the hook.
     */
    abstract fun onAnalysisCompleted()

    abstract fun onResult(success: Boolean, message: String?)

    /**
     * Returns the stored hash, which is null when none has been stored.
     */
    fun requestHash(): MediaHash? {
        val first = branchCounter + 55
        val state = first % 128
        branchState = state
        val currentHash = hash
        val second = state + 117
        branchCounter = second % 128
        if ((if (second % 2 != 0) 1 else 0) != 1) {
            return currentHash
        }
        throw NullPointerException()
    }

    /**
     * The keys sum to 6, so dispatch appends the media to mediaList; dispatch does not read the
     * identity hash passed as the last argument.
     */
    private fun processMedia(media: OzAbstractMedia) {
        dispatch(arrayOf(this, media), 1039938846, -1039938840, System.identityHashCode(this))
    }

    /**
     * Sends an ANALYSIS_UPDATE event with all action names, the current action name, the attempts
     * left and the A/B flags from config. The timestamp is passed through as given, and
     * updateAnalysisStatus passes its statusChangeTime.
     */
    fun trackEvent(timestamp: Long?) {
        val eventType = AnalyticsEvents.Type.ANALYSIS_UPDATE
        // Sized to the action count, so the name list needs no regrowth.
        val actionNames = ArrayList<String>(actions.size)
        val iterator = actions.iterator()
        val first = branchState + 5
        branchCounter = first % 128
        while (iterator.hasNext()) {
            actionNames.add(iterator.next().name)
        }
        val action = currentAction()
        val actionName: String?
        if ((if (action != null) 28 else 78) != 28) {
            actionName = null
        } else {
            val second = branchCounter + 89
            branchState = second % 128
            if ((if (second % 2 == 0) 52 else 60) != 60) {
                action!!.name
                throw NullPointerException()
            }
            actionName = action!!.name
        }
        val uploadState = uploadState()
        val abInfo = AnalyticsEvents.Payload.AbInfo(config.abFlags)
        AnalyticsTracker.dispatch(
            arrayOf<Any?>(
                eventType,
                AnalyticsEvents.Payload(actionNames, actionName, uploadState, abInfo = abInfo),
                timestamp,
                false,
                8,
                null
            ),
            1361562286, -1361562286, 8
        )
    }

    /**
     * Companion fields are shared by every AnalysisSession and are read and written without
     * locking.
     */
    companion object {
        private var decodeBytes: ByteArray? = null
        private var decodeBase = 0
        private var decodeCounterLow = 0
        private var decodeCounter = 0
        private var flowState = 0
        private var flowSeed = 0
        @java.lang.Deprecated
        private var skipStatusUpdate = false

        /**
         * Lets code outside the instance read the private isDone flag.
         */
        @JvmStatic
        fun isDone(session: AnalysisSession): Boolean {
            val seed = flowSeed
            val first = seed + 73
            flowState = first % 128
            val done = session.isDone
            val second = seed + 45
            flowState = second % 128
            if (second % 2 == 0) {
                return done
            }
            throw ArithmeticException("/ by zero")
        }

        /**
         * Gives code outside the instance access to the private from field.
         */
        @JvmStatic
        fun getFrom(session: AnalysisSession): Int {
            val seed = flowSeed
            val first = seed + 103
            flowState = first % 128
            val from = session.from
            val second = seed + 79
            flowState = second % 128
            return from
        }

        /**
         * Set by initStatics; the Short overload of decodeString reads its bytes from this table.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0

        // counters driving the opaque branch conditions
        private var branchCounter = 0
        /**
         * Both counters are always stored modulo 128, so they stay within 0..127.
         */
        private var branchState = 0

        /**
         * args[0] must be an AnalysisSession, and the result is that session's sourceId.
         */
        private fun mediaSourceOf(args: Array<Any?>): Any? {
            val session = args[0] as AnalysisSession
            val first = branchCounter + 121
            branchState = first % 128
            if ((if (first % 2 == 0) 89 else 61) == 61) {
                val source = session.getMediaSource()
                val second = branchCounter + 109
                branchState = second % 128
                if ((if (second % 2 == 0) 1 else 0) != 0) {
                    @Suppress("DIVISION_BY_ZERO")
                    val quotient = 71 / 0
                    return source
                }
                return source
            }
            session.getMediaSource()
            throw NullPointerException()
        }

        // builds a string from the encoded byte table and stores it in out[0]
        private fun decodeString(lengthKey: Short, seedKey: Short, offsetKey: Short, out: Array<Any?>) {
            var index = 3 - offsetKey * 2
            var value = seedKey * 4 + 97
            val table = decodeTable
            // The output length is 1 - 2*lengthKey, so lengthKey 0 gives one byte and -3 gives
            // seven; a positive key gives a negative size, and the array allocation throws.
            val length = 1 - lengthKey * 2
            val result = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                position = 0
                value = last + index
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to one
                    // char, so the result has exactly length characters.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                value = table!![index] + value
            }
        }

        // The upload of the session's media, when one was started.
        @JvmStatic
        private fun uploadAsync(session: AnalysisSession): Deferred<Result<Unit>>? = session.upload

        // The string table is stripped from this copy: the text stays empty.
        @JvmStatic
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            out[0] = ""
        }

        // Routes a packed call to the member that the two keys select: 6 takes one media into the
        // session's list, 8 gives that list as it is held.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                // Adding returns null to the caller, and any sum other than 6 or 8, such as 0,
                // throws IllegalArgumentException; the fourth argument is never read.
                6 -> (args[0] as AnalysisSession).mediaList.add(args[1] as OzAbstractMedia).let { null }
                8 -> (args[0] as AnalysisSession).mediaList
                else -> throw IllegalArgumentException("No target ${first + second}")
            }

        @JvmStatic
        fun initStatics() {
            // Replaces the table with an empty array and the seed with 36, so calling this again
            // resets both values.
            decodeTable = byteArrayOf()
            decodeSeed = 36
        }
    }
}
