package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo
import io.unico.liveness.sdk.exceptions.OzException
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Prepares the media that [AnalysisRunner] uploads. */
internal class MediaProcessor {
    /** A smaller copy of [video]; re-encoding needs a transcoder that this build lacks, so it fails and the original goes. */
    fun compressVideo(video: OzVideo): OzVideo = throw OzException("Video compression is not available")

    companion object {
        val DEFAULT = MediaProcessor()

        /** A zip archive of [frames] as JPEG images, in the cache folder. */
        fun createShotSetArchive(context: Context, frames: List<Bitmap>): File {
            val archive = File.createTempFile("shot_set", ".zip", context.cacheDir)
            ZipOutputStream(archive.outputStream()).use { zip ->
                frames.forEachIndexed { index, frame ->
                    zip.putNextEntry(ZipEntry("$index.jpg"))
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, zip)
                    zip.closeEntry()
                }
            }
            return archive
        }
    }
}
