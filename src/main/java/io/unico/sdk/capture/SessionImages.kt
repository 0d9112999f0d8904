package io.unico.sdk.capture

/** The two images that [SessionParser] reads from a session's response. */
class SessionImages(val first: String, val second: String)
