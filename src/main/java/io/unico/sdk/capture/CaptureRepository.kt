package io.unico.sdk.capture

/**
 * A capture repository as the service locator registers and hands it on ([CaptureRepositoryImpl]
 * over a data source).
 */
interface CaptureRepository {
    suspend fun request(first: String, second: String, third: String): CaptureResult<Any?>

    companion object {
        /** The repository over [dataSource]; the mapper passes its answers on as they are. */
        operator fun invoke(dataSource: CaptureDataSource, mapper: CaptureMapper): CaptureRepository = CaptureRepositoryImpl(dataSource)
    }
}
