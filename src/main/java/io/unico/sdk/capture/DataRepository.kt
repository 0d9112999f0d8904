package io.unico.sdk.capture

fun interface DataRepository {
    fun getData(): RepositoryData
}
