package io.unico.sdk.capture

/** Loads the [CaptureData]. */
interface CaptureDataUseCase {
    suspend fun load(): CaptureData?
}
