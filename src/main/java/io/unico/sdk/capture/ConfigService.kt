package io.unico.sdk.capture

/** The configuration service that the service locator hands out. */
interface ConfigService
