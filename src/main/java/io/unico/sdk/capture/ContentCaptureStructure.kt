package io.unico.sdk.capture

/** The content capture structure that the service locator hands out. */
interface ContentCaptureStructure
