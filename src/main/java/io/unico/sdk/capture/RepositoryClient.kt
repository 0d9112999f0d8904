package io.unico.sdk.capture

import lf.m_2

class RepositoryClient {
    init {
        // Registers the provided module with the service locator before the repository is resolved.
        ServiceLocator.loadModules(m_2.e(ModuleProvider.provide()))
    }

    private val repository: Repository by lazy(ServiceLookup)

    suspend fun fetch(value: String?): Outcome<Payload> {
        return repository.fetch(value ?: "")
    }
}
