package io.unico.sdk.capture

/** The best shot and the videos of a liveness capture, encoded for upload. */
data class MediaUploadPaths(
    val bestShot: String,
    val videos: Map<String, Map<String, String>>
)
