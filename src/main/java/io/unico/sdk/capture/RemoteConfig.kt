package io.unico.sdk.capture

/** The remote configuration that the server sends; an empty one where it can't be had. */
class RemoteConfig
