package io.unico.sdk.capture

class CaptureRepositoryImpl(
    private val dataSource: CaptureDataSource) : CaptureRepository {
}
