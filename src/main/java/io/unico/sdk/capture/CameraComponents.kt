package io.unico.sdk.capture

/** What the capture component's camera works with. */
class CameraComponents(
    private val cameraProvider: CameraProvider,
    private val frameAnalyzer: FrameAnalyzer,
    private val imageEncoder: ImageEncoder,
)
