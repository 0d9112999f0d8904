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
import java.util.Date
import kotlin.math.min

public abstract class BaseRecorder : OzLocalizationCodeCompanion.Recorder, ErrorHandler {

    private val analysisRequest: OzLocalizationCodeCompanion.AnalysisRequest
    private val scope: CoroutineScope
    private val folderId: String
    private val licenseCode: LicenseCode
    private val context: Context
    private val errorHandler: DispatcherProvider
    private var duration: Long? = null
    private var lastStatusChange: Long = 0
    private var copy: String? = null
    private var mediaCount: Int = 0
    private var hash: PreviewSettings? = null

    private suspend fun createVideoMedia(file: File): OzAbstractMedia {
        val previewPath = runCatching {
            val s = hash?.previewTimeMs() ?: return@runCatching null
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(file.absolutePath)
            val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val durationMs = if (durationText == null) {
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
            val bitmap = retriever.getFrameAtTime(
                min(s * 1000L, durationMs * 1000L)
            )
            retriever.release()
            if (bitmap != null) {
                PreviewFrames.saveBitmapToCache(context, bitmap)
            } else {
                analysisIndex = (metaIndex + 3) % 128
                null
            }
        }.getOrNull()

        val archivedFile = scope.async(errorHandler.background()) {
            MediaFiles.prepareFile(run(), file)
        }.await()

        val threadTime = SystemClock.currentThreadTimeMillis()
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
            ozMediaTag = getMedia()?.getOzMediaTag() ?: OzMediaTag.Blank,
            mediaPath = archivedFile.absolutePath,
            previewPath = previewPath,
            picturePath = copy,
            contentHash = MediaFileInfo.fileInfo(archivedFile, infoKey),
            size = MediaFileInfo.fileInfo(archivedFile),
            createdAt = MediaFileInfo.timestamp(Date())
        )
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var counter: Int = 0
        private var counterB: Int = 0
        private var analysisIndex: Int = 0
        private var metaIndex: Int = 0
    }
}
