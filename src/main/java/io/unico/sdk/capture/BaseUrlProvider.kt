package io.unico.sdk.capture

/** The callers' other name for [HostProvider]. */
typealias BaseUrlProvider = HostProvider
