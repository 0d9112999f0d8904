package io.unico.sdk.capture

/** Fetches the [CaptureData]. */
interface CaptureDataRepository {
    suspend fun fetch(): CaptureData?
}
