package io.unico.sdk.capture

/** Finds a document in a frame; the service locator hands it out. */
interface DocumentDetector
