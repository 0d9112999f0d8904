package io.unico.sdk.capture

/** The server side of the captures that a [CaptureRepositoryImpl] is made over. */
interface CaptureRemoteDataSource {
    companion object {
        /** The server side reached through [client]. */
        operator fun invoke(client: ApiClient): CaptureRemoteDataSource = object : CaptureRemoteDataSource {}
    }
}
