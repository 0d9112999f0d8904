package io.unico.sdk.capture

/** Gives a [ProviderResult], as a [MappedResultProvider] does from what its source fetched. */
interface FetchedResultProvider {
    suspend fun provide(): ProviderResult
}
