package io.unico.sdk.capture

/** Watches the network; the service locator hands it out. */
interface NetworkMonitor
