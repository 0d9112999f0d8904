package io.unico.liveness.sdk.network.model

import bb.c_2
import io.unico.internal.ValueReceiver

data class AnalysesResponse(

    @c_2("time_created")
    val timeCreated: Double? = null,

    @c_2("time_updated")
    val timeUpdated: Double? = null,

    @c_2("analyse_id")
    val analyseId: String? = null,

    @c_2("folder_id")
    val folderId: String? = null,

    @c_2("type")
    val type: String? = null,

    @c_2("state")
    val state: String? = null,

    @c_2("results_data")
    val resultsData: ResultsDataResponse? = null,

    @c_2("source_media")
    val sourceMedia: List<SourceMediaResponse>? = null,

    @c_2("results_media")
    val resultsMedia: List<ResultsMediaResponse>? = null,

    @c_2("resolution_status")
    val resolutionStatus: String? = null,

    @c_2("meta_data")
    val metaData: Map<String, Any?>? = null,

    @c_2("resolution")
    val resolution: String? = null,

    @c_2("error_code")
    val errorCode: Int? = null,

    @c_2("error_message")
    val errorMessage: String? = null,

    @c_2("error_details")
    val errorDetails: String? = null
) {
    data class ResultsDataResponse(

        @c_2("time_created")
        val timeCreated: Double? = null,

        @c_2("time_updated")
        val timeUpdated: Double? = null,

        @c_2("confidence_spoofing")
        val confidenceSpoofing: Double? = null,

        @c_2("min_confidence")
        val confidenceBiometry: Double? = null
    )

    data class ResultsMediaResponse(

        @c_2("media_association_id")
        val mediaAssociationId: Int? = null,

        @c_2("analyse_id")
        val analyseId: String? = null,

        @c_2("media_association_type")
        val mediaAssociationType: String? = null,

        @c_2("source_image_id")
        val sourceImageId: String? = null,

        @c_2("source_video_id")
        val sourceVideoId: String? = null,

        @c_2("results_data")
        val resultsData: ResultsDataResponse? = null
    )

    data class SourceMediaResponse(

        @c_2("time_created")
        val timeCreated: Double? = null,

        @c_2("time_updated")
        val timeUpdated: Double? = null,

        @c_2("media_id")
        val mediaId: String? = null,

        @c_2("media_type")
        val mediaType: String? = null,

        @c_2("info")
        val info: Info? = null,

        @c_2("original_name")
        val originalName: String? = null,

        @c_2("image_id")
        val imageId: String? = null,

        @c_2("original_url")
        val originalUrl: String? = null,

        @c_2("thumb_url")
        val thumbUrl: String? = null
    )

    internal val isProcessing: Boolean
        get() = state == "".intern()

    companion object {
        // Packs both halves into one long and hands it, under code 200, to the receiver's shared instance.
        @JvmStatic
        fun setAnalyses(low: Long, high: Long) {
            val packed = low xor (high shl 32)
            val target = ValueReceiver::class.java.getField("").get(null)
            try {
                val boxed = Long::class.javaObjectType
                    .getMethod("".intern(), Long::class.javaPrimitiveType)
                    .invoke(null, packed)
                ValueReceiver::class.java
                    .getDeclaredMethod("", Int::class.javaPrimitiveType, Long::class.javaObjectType)
                    .invoke(target, 200, boxed)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
