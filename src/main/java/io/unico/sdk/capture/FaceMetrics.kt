package io.unico.sdk.capture

/** What the selfie screen saw of the face during a capture. */
class FaceMetrics(
    val closedEyesCount: Int?,
    val headAnglesX: List<AngleSample>,
    val headAnglesZ: List<AngleSample>,
    val headAnglesY: List<AngleSample>,
)
