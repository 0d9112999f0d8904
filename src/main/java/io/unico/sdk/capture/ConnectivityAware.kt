package io.unico.sdk.capture

/** The system-service holder that [ActiveNetworkProvider] extends under this name. */
typealias ConnectivityAware = SystemServiceProvider
