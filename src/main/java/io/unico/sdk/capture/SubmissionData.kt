package io.unico.sdk.capture

/** What [CaptureFlow] sends after a capture: the app's key, the user's data, the app's id and the captured result. */
data class SubmissionData(
    val appKey: String,
    val userData: String,
    val appId: String,
    val captured: String?
)
