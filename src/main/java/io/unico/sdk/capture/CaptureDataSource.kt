package io.unico.sdk.capture

/** Where captures come from; [CaptureRepositoryImpl] is made over it. */
interface CaptureDataSource {
    suspend fun request(first: String, second: String, third: String): CaptureResult<Any?>
}
