package io.unico.sdk.capture

class CaptureRepositoryImpl private constructor() : CaptureRepository {
    private lateinit var dataSource: CaptureDataSource
    private lateinit var cacheDir: CacheDataSource

    constructor(dataSource: CaptureDataSource) : this() {
        this.dataSource = dataSource
    }

    constructor(cacheDir: CacheDataSource) : this() {
        this.cacheDir = cacheDir
    }
}
