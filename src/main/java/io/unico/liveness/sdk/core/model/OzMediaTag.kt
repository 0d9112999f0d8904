package io.unico.liveness.sdk.core.model

/** What a captured media shows, as the analyses read it. */
enum class OzMediaTag {
    Blank,
    PhotoSelfie,
    VideoSelfieOneShot,
    VideoSelfieScan,
}
