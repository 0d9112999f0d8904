package io.unico.sdk.capture

/** Checks a frame's quality; the service locator hands it out. */
interface QualityValidator
