package io.unico.sdk.capture

/** A session that the server opened: the token that goes with its requests. */
class Session(val token: String)
