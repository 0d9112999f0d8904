package io.unico.sdk.capture

/** The capture's parts, as [ScrollIndicatorsFactory] assembles them. */
class CaptureComponents(
    private val repository: CaptureRepository,
    private val validator: CaptureValidator,
    private val storage: CaptureStorage,
    private val uploader: CaptureUploader,
    private val api: CaptureApi,
    private val context: CaptureContext,
    private val session: CaptureSession,
)
