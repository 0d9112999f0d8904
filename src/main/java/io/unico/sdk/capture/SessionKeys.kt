package io.unico.sdk.capture

/** The "keys" object of a [SessionResponse], as the server sends it. */
class SessionKeys
