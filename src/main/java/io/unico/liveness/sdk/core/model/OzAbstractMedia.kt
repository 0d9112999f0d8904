package io.unico.liveness.sdk.core.model

import android.os.Parcelable
import java.io.File
import kotlinx.parcelize.Parcelize

/** A media that the liveness screen captured or that the host hands in for analysis. */
sealed class OzAbstractMedia : Parcelable {
    abstract val tag: OzMediaTag?
    abstract val additionalTags: List<String>
    abstract var metaData: Map<String, String>

    /** The file that is uploaded for this media. */
    abstract val mediaFile: File

    open val losslessFramePath: String?
        get() = null

    val mediaName: String
        get() = mediaFile.name

    /** A media can be analysed only while its file is there and not empty. */
    fun validate(): Boolean = mediaFile.isFile && mediaFile.length() > 0L

    @Parcelize
    data class OzVideo @JvmOverloads constructor(
        override val tag: OzMediaTag?,
        val videoPath: String,
        val bestShotPath: String? = null,
        val preferredMediaPath: String? = null,
        override val losslessFramePath: String? = null,
        override val additionalTags: List<String> = emptyList(),
        val hash: String? = null,
        val md5hash: String? = null,
        val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
    ) : OzAbstractMedia() {
        override val mediaFile: File
            get() = File(preferredMediaPath ?: videoPath)

        /** The video's best shot as a photo, where the capture kept one. */
        val bestShotMedia: OzDocumentPhoto?
            get() = bestShotPath?.let { OzDocumentPhoto(OzMediaTag.PhotoSelfie, it) }
    }

    @Parcelize
    data class OzShotSet @JvmOverloads constructor(
        override val tag: OzMediaTag?,
        val archivePath: String,
        override val additionalTags: List<String> = emptyList(),
        val hash: String? = null,
        val md5hash: String? = null,
        val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
        override val losslessFramePath: String? = null,
    ) : OzAbstractMedia() {
        override val mediaFile: File
            get() = File(archivePath)
    }

    @Parcelize
    data class OzDocumentPhoto @JvmOverloads constructor(
        override val tag: OzMediaTag?,
        val photoPath: String,
        override val additionalTags: List<String> = emptyList(),
        override var metaData: Map<String, String> = emptyMap(),
    ) : OzAbstractMedia() {
        override val mediaFile: File
            get() = File(photoPath)
    }
}
