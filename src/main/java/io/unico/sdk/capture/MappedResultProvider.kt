package io.unico.sdk.capture

public class MappedResultProvider(
    private val source: ResultSource,
) : ResultProvider {
    override suspend fun provide(): ProviderResult {
        return ResultMapper.map(source.fetch())
    }
}
