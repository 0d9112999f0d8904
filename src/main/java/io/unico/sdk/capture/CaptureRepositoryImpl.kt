package io.unico.sdk.capture

class CaptureRepositoryImpl private constructor() : CaptureRepository {
    private lateinit var dataSource: CaptureDataSource
    private lateinit var cacheDir: CacheDataSource
    private lateinit var remote: CaptureRemoteDataSource
    private lateinit var local: CaptureLocalDataSource

    constructor(dataSource: CaptureDataSource) : this() {
        this.dataSource = dataSource
    }

    constructor(cacheDir: CacheDataSource) : this() {
        this.cacheDir = cacheDir
    }

    constructor(remote: CaptureRemoteDataSource, local: CaptureLocalDataSource) : this() {
        this.remote = remote
        this.local = local
    }
}
