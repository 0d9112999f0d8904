package io.unico.sdk.capture

class CaptureRepositoryImpl(
    private val cacheDir: CacheDataSource,
) : CaptureRepository
