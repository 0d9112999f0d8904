package io.unico.sdk.capture

/** The server side of the captures that a [CaptureRepositoryImpl] is made over. */
interface CaptureRemoteDataSource
