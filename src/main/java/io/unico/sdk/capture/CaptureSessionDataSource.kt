package io.unico.sdk.capture

/** Where a [CaptureSession] that [CaptureSessionProvider] makes fetches its result. */
interface CaptureSessionDataSource {
    suspend fun fetch(): String
}
