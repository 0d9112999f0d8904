package io.unico.sdk.capture

/** The cache that a [CaptureRepositoryImpl] may be made over. */
interface CacheDataSource
