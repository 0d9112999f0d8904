package io.unico.internal

/** Events of the SDK's analyses; a request's data tells what the request asked for. */
class SdkEvent {
    class AnalysisEvent {
        data class RequestData(
            val analyses: List<AnalysisData>,
            val media: List<MediaData>,
            val folderMeta: Map<String, String>,
            val folderId: String?,
        ) {
            data class AnalysisData(val type: String, val mode: String, val media: List<String>)

            data class MediaData(val tag: String, val path: String, val name: String)
        }
    }
}
