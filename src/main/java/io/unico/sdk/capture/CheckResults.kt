package io.unico.sdk.capture

/** What each check of [CollectChecksUseCase] found, null where it found nothing. */
data class CheckResults(
    val faceInference: Boolean?,
    val accessibilityClassName: Boolean?,
    val receiveContent: Boolean?,
    val nodeInfo: Boolean?,
    val structure: Boolean?
)
