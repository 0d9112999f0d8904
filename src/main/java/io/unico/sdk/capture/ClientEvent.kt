package io.unico.sdk.capture

/** An event of a capture's client. */
class ClientEvent
