package io.unico.sdk.capture

internal class SessionRepositoryImpl(
    private val dataSource: SessionDataSource,
    private val storage: SessionStorage
) : SessionRepository {

}
