package io.unico.sdk.capture

/**
 * A capture repository as the service locator registers and hands it on ([CaptureRepositoryImpl]
 * over a data source). The first commit calls no member on it under this name.
 */
interface CaptureRepository
