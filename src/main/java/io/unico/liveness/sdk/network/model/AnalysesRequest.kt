package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The analyses that the client asks the server to run on the media of a folder. */
data class AnalysesRequest(
    @SerializedName("analyses")
    val analyses: List<AnalyseRequest>,
) {
    data class AnalyseRequest(
        @SerializedName("type")
        val type: String,
        @SerializedName("meta_data")
        val metaData: Map<String, Any>? = null,
        @SerializedName("source_media")
        val sourceMedia: List<String>? = null,
        @SerializedName("params")
        val params: Map<String, Any>? = null,
    )
}
