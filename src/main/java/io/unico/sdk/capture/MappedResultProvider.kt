/*
 * Implements the provider interface by fetching raw data from the injected source and converting
 * it through the result mapper.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureSessionDataSource as ResultSource
import io.unico.sdk.capture.FetchedResultProvider as ResultProvider
import io.unico.sdk.capture.ProviderResult.Mapper as ResultMapper

public class MappedResultProvider(
    private val source: ResultSource,
) : ResultProvider {
    override suspend fun provide(): ProviderResult {
        // Each call fetches again with no caching, and any exception from fetch or map propagates
        // to the caller.
        return ResultMapper.map(source.fetch())
    }
}
