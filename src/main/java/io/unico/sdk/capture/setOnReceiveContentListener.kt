package io.unico.sdk.capture

/** The content listener that the service locator hands out. */
interface setOnReceiveContentListener
