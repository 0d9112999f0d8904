package io.unico.sdk.capture

/** Submits a capture for a transaction; [RemoteCaptureRepository] posts it to the server. */
interface CaptureSubmitRepository {
    suspend fun submit(s: String): ApiResult<CaptureResponse>
}
