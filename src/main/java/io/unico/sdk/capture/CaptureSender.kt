package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureOutput as CaptureResult
import io.unico.sdk.capture.CaptureResponse as SendResponse

/** Sends a finished capture, with its images where there are any, to the server. */
interface CaptureSender {
    suspend fun send(s: String, immersive: CaptureResult, list: List<String>): ApiResult<SendResponse>
}
