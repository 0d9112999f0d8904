package io.unico.liveness.sdk.analysis.entity

/** Result of an analysis request: the folder the media went to, the worst resolution and each analysis' result. */
data class RequestResult(
    val folderId: String?,
    val resolution: Resolution,
    val analysisResults: List<AnalysisResult>,
)
