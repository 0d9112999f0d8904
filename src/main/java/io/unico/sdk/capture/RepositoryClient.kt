package io.unico.sdk.capture


class RepositoryClient {
    init {
        // Registers the provided module with the service locator before the repository is resolved.
        ServiceLocator.loadModules(listOf(ModuleProvider.provide()))
    }

    private val repository: Repository by lazy(ServiceLookup)

    suspend fun fetch(value: String?): Outcome<Payload> {
        return repository.fetch(value ?: "")
    }
}
