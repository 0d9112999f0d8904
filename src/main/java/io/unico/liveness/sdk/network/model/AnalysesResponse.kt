/*
 * Describes one analysis record that Gson reads from JSON, including its timing, state, result
 * scores, the media it was run on and any error fields. The nested types model the `results_data`,
 * `source_media` and `results_media` parts of that record. `isProcessing` reads `state`. The
 * companion's `setAnalyses` builds a 64-bit value from two longs and passes it through reflection
 * to a `ValueReceiver` instance.
 */
package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName
import io.unico.internal.ValueReceiver

/**
 * Every property is nullable and has a default, so Kotlin also generates a no-argument
 * constructor; any key missing from the JSON leaves its property null.
 */
data class AnalysesResponse(

    @SerializedName("time_created")
    val timeCreated: Double? = null,

    @SerializedName("time_updated")
    val timeUpdated: Double? = null,

    @SerializedName("analyse_id")
    val analyseId: String? = null,

    @SerializedName("folder_id")
    val folderId: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("state")
    val state: String? = null,

    @SerializedName("results_data")
    val resultsData: ResultsDataResponse? = null,

    @SerializedName("source_media")
    val sourceMedia: List<SourceMediaResponse>? = null,

    @SerializedName("results_media")
    val resultsMedia: List<ResultsMediaResponse>? = null,

    @SerializedName("resolution_status")
    val resolutionStatus: String? = null,

    @SerializedName("meta_data")
    val metaData: Map<String, Any?>? = null,

    @SerializedName("resolution")
    val resolution: String? = null,

    @SerializedName("error_code")
    val errorCode: Int? = null,

    @SerializedName("error_message")
    val errorMessage: String? = null,

    @SerializedName("error_details")
    val errorDetails: String? = null
) {
    /**
     * The JSON key `min_confidence` is stored in `confidenceBiometry`, not in a property with a
     * matching name.
     */
    data class ResultsDataResponse(

        @SerializedName("time_created")
        val timeCreated: Double? = null,

        @SerializedName("time_updated")
        val timeUpdated: Double? = null,

        @SerializedName("confidence_spoofing")
        val confidenceSpoofing: Double? = null,

        @SerializedName("min_confidence")
        val confidenceBiometry: Double? = null
    )

    /**
     * Each entry points back to its analysis through `analyseId` and to a source image or video,
     * and carries its own scores.
     */
    data class ResultsMediaResponse(

        @SerializedName("media_association_id")
        val mediaAssociationId: Int? = null,

        @SerializedName("analyse_id")
        val analyseId: String? = null,

        @SerializedName("media_association_type")
        val mediaAssociationType: String? = null,

        @SerializedName("source_image_id")
        val sourceImageId: String? = null,

        @SerializedName("source_video_id")
        val sourceVideoId: String? = null,

        @SerializedName("results_data")
        val resultsData: ResultsDataResponse? = null
    )

    /**
     * Holds one uploaded media item with its URLs and an optional `Info` block.
     */
    data class SourceMediaResponse(

        @SerializedName("time_created")
        val timeCreated: Double? = null,

        @SerializedName("time_updated")
        val timeUpdated: Double? = null,

        @SerializedName("media_id")
        val mediaId: String? = null,

        @SerializedName("media_type")
        val mediaType: String? = null,

        @SerializedName("info")
        val info: Info? = null,

        @SerializedName("original_name")
        val originalName: String? = null,

        @SerializedName("image_id")
        val imageId: String? = null,

        @SerializedName("original_url")
        val originalUrl: String? = null,

        @SerializedName("thumb_url")
        val thumbUrl: String? = null
    )

    /**
     * Kotlin's `==` calls `equals`, so interning has no effect on the result; a null `state` gives
     * false.
     */
    internal val isProcessing: Boolean
        get() = state == "".intern()

    companion object {
        // Packs both halves into one long and hands it, under code 200, to the receiver's shared instance.
        @JvmStatic
        fun setAnalyses(low: Long, high: Long) {
            // For example, high = 1 and low = 5 give 0x1_0000_0005; a negative low would also flip
            // the upper bits through the xor.
            val packed = low xor (high shl 32)
            // Calling `get(null)` means this must be a static field.
            val target = ValueReceiver::class.java.getField("").get(null)
            try {
                // The lookup finds a static method on `java.lang.Long` that takes a primitive
                // long, called here to box the packed value.
                val boxed = Long::class.javaObjectType
                    .getMethod("".intern(), Long::class.javaPrimitiveType)
                    .invoke(null, packed)
                ValueReceiver::class.java
                    .getDeclaredMethod("", Int::class.javaPrimitiveType, Long::class.javaObjectType)
                    .invoke(target, 200, boxed)
            } catch (e: Throwable) {
                // Reflection wraps a failure inside the called method in an
                // `InvocationTargetException`, so rethrowing its cause gives callers the original
                // exception.
                throw e.cause ?: e
            }
        }
    }
}
