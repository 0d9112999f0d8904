package io.unico.internal

/** What a session records about the device, the installation and the animations that it showed. */
data class SessionMetadata(
    val header: String,
    val osRelease: String,
    val sessionKey: String,
    val deviceLine: String,
    val installationId: String,
    val challengingAnimationUrl: String,
    val challengeFinishedAnimationUrl: String,
    val challengeStartAnimationUrl: String,
    val tag: String,
    val packageName: String,
    val trailer: String,
)
