/*
 * Builds a video media record from a finished recording file. A preview frame is taken at the time
 * set in `hash`, capped at the video's length, and saved to cache. If no preview time is set, or
 * any step throws, there is simply no preview. The file is then prepared on a background
 * dispatcher, and the result is returned as an `OzVideo` with keyed and plain hashes. The counters
 * in the companion object are shared by every instance.
 */
package io.unico.internal

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.File
import io.unico.internal.EventLogger as LicenseCode
import io.unico.liveness.sdk.core.ErrorHandler as DispatcherProvider
import java.util.Date
import kotlin.math.min

public abstract class BaseRecorder internal constructor(
    private val analysisRequest: OzLocalizationCodeCompanion.AnalysisRequest,
    private val scope: CoroutineScope,
    private val folderId: String,
    private val licenseCode: LicenseCode,
    private val context: Context,
    private val errorHandler: DispatcherProvider,
) : OzLocalizationCodeCompanion.Recorder, ErrorHandler {
    private var duration: Long? = null
    private var lastStatusChange: Long = 0
    /**
     * Passed through unchanged as the video's lossless frame path.
     */
    private var copy: String? = null
    private var mediaCount: Int = 0
    /**
     * Supplies the preview time in milliseconds; when null, no preview is made.
     */
    private var hash: PreviewSettings? = null

    private suspend fun createVideoMedia(file: File): OzAbstractMedia {
        val previewPath = runCatching {
            val s = hash?.previewTimeMs() ?: return@runCatching null
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(file.absolutePath)
            val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val durationMs = if (durationText == null) {
                // When the duration metadata is missing, the frame is taken at time zero.
                0L
            } else {
                // Rolling counter shared with the rest of the class; an odd step fails the preview.
                val step = metaIndex + 69
                analysisIndex = step % 128
                if (step % 2 != 0) {
                    durationText.toLong()
                    throw NullPointerException()
                }
                durationText.toLong()
            }
            // `getFrameAtTime` takes microseconds, so both values are scaled by 1000; for example,
            // a 2000 ms preview in a 1500 ms video becomes min(2,000,000, 1,500,000), so the frame
            // is taken at 1,500,000.
            val bitmap = retriever.getFrameAtTime(
                min(s * 1000L, durationMs * 1000L)
            )
            retriever.release()
            if (bitmap != null) {
                PreviewFrames.saveBitmapToCache(context, bitmap)
            } else {
                // Reduced modulo 128, so the counter stays in 0..127.
                analysisIndex = (metaIndex + 3) % 128
                null
            }
        }.getOrNull()

        // Suspends until the background preparation finishes; the record's path and hashes come
        // from the prepared file, not the input file.
        val archivedFile = scope.async(errorHandler.background()) {
            MediaFiles.prepareFile(context, file)
        }.await()

        val threadTime = SystemClock.currentThreadTimeMillis()
        // For a thread time of zero or more, this gives 1 - 1, which is character code 0.
        val keyChar = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
        val decoded = arrayOfNulls<Any>(1)
        decodeString(
            keyChar,
            7 - KeyEvent.getDeadChar(0, 0),
            194 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            decoded
        )
        val infoKey = (decoded[0] as String).intern()

        return OzAbstractMedia.OzVideo(
            tag = getMedia()?.getOzMediaTag() ?: OzMediaTag.Blank,
            videoPath = archivedFile.absolutePath,
            bestShotPath = previewPath,
            losslessFramePath = copy,
            hash = archivedFile.hashHex(infoKey),
            md5hash = archivedFile.hashHex(),
            iat = toTimeStep(Date())
        )
    }

    /** The media tag of what is being recorded; the concrete recorder knows it. */
    protected abstract fun getMedia(): MediaTagResolver?

    companion object {
        // The string table is stripped from this copy: the text stays empty.
        @JvmStatic
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Only slot 0 is written, and the caller reads the result from there.
            out[0] = ""
        }

        private var encodedBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var counter: Int = 0
        private var counterB: Int = 0
        // These live in the companion object, so all recorders read and update the same values.
        private var analysisIndex: Int = 0
        private var metaIndex: Int = 0
    }
}
