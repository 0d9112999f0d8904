/*
 * Implements CaptureRepository by forwarding request to the CaptureDataSource passed in. Each of
 * the four public constructors fills a different subset of the lateinit fields. request reads only
 * dataSource, so it works only on instances built with one of the first two constructors.
 */
package io.unico.sdk.capture

class CaptureRepositoryImpl private constructor() : CaptureRepository {
    private lateinit var dataSource: CaptureDataSource
    private lateinit var cacheDir: CacheDataSource
    private lateinit var remote: CaptureRemoteDataSource
    private lateinit var local: CaptureLocalDataSource
    private lateinit var storage: CaptureStorage

    constructor(dataSource: CaptureDataSource) : this() {
        this.dataSource = dataSource
    }

    constructor(dataSource: CaptureDataSource, storage: CaptureStorage) : this() {
        this.dataSource = dataSource
        this.storage = storage
    }

    constructor(cacheDir: CacheDataSource) : this() {
        this.cacheDir = cacheDir
    }

    constructor(remote: CaptureRemoteDataSource, local: CaptureLocalDataSource) : this() {
        this.remote = remote
        this.local = local
    }

    /**
     * The three strings are passed through unchanged and in the same order. On an instance whose
     * dataSource was never set, Kotlin throws UninitializedPropertyAccessException here.
     */
    override suspend fun request(first: String, second: String, third: String) = dataSource.request(first, second, third)
}
