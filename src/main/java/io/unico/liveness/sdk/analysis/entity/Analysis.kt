package io.unico.liveness.sdk.analysis.entity

import android.os.Parcelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** One analysis of a request: what is checked ([type]), where ([mode]) and on which media. */
@Parcelize
data class Analysis @JvmOverloads constructor(
    val type: Type,
    val mode: Mode,
    val mediaList: List<OzAbstractMedia>,
    val params: Map<String, @RawValue Any> = emptyMap(),
) : Parcelable {
    /** Results of media that need no further analysis, kept for the final result. */
    @IgnoredOnParcel
    var keepMedia: List<ResultMedia> = emptyList()

    /** What is uploaded of the analysis's video once it passed on the device. */
    @IgnoredOnParcel
    var strategy: SizeReductionStrategy = SizeReductionStrategy.UPLOAD_ORIGINAL

    enum class SizeReductionStrategy { UPLOAD_ORIGINAL, UPLOAD_COMPRESSED, UPLOAD_BEST_SHOT, UPLOAD_NOTHING }

    enum class Type { QUALITY, BIOMETRY, DOCUMENTS }

    enum class Mode { SERVER_BASED, HYBRID, ON_DEVICE }
}
