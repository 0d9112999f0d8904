package io.unico.sdk.capture

/** The provider that [ServiceProviderFactory] supplies. */
interface ServiceProvider
