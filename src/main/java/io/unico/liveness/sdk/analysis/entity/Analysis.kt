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

    enum class Type { QUALITY, BIOMETRY, DOCUMENTS }

    enum class Mode { SERVER_BASED, HYBRID, ON_DEVICE }
}
