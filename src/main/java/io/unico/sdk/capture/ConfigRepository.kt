package io.unico.sdk.capture

/** The capture configuration as the service locator hands it out. */
interface ConfigRepository
