package io.unico.sdk.capture

/** A request callback that the capture screen hands on; its callers use no member of it. */
interface lockCanvas
