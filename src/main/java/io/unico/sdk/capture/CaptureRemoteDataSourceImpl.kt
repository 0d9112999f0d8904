package io.unico.sdk.capture

/** The [CaptureRemoteDataSource] that reaches the server through the [CaptureApi]. */
class CaptureRemoteDataSourceImpl(private val api: CaptureApi) : CaptureRemoteDataSource
